/*
 * Groups coupons into three lists named general, merchant and experience, and each list holds
 * CouponsEntity items. The class only stores and returns the references it is given. A list that
 * was never set stays null, so callers must check each one before iterating it.
 */
package com.lanrenia.entity;

import java.util.ArrayList;

public class CouponsAllEntity {

	/**
	 * general :	[{"id":7,"name":"满68用11","source":1,"couponType":2,"createTime":1480343461000,
	 * 				"creator":{"id":1,"username":null,"password":null,"realname":null,"phone":null,
	 * 					"status":2,"deleteflag":0,"restaurantId":null,"commissionRate":0,
	 * 					"totalIncome":0,"balance":0,"onDuty":0,"usertype":50},"startTime":1480099200000,
	 * 					"minAmount":68,"discountAmount":11,"endTime":1480271999000,"rule":"","used":false}]
	 * 
	 * merchant	:	[{"id":16,"name":"开业优惠券","source":1,"couponType":2,"createTime":1489145984000,
	 * 				"creator":{"id":1,"username":null,"password":null,"realname":null,"phone":null,
	 * 					"status":2,"deleteflag":0,"restaurantId":null,"commissionRate":0,
	 * 					"totalIncome":0,"balance":0,"onDuty":0,"usertype":50},"startTime":1489081500000,
	 * 					"minAmount":1000,"discountAmount":1,"endTime":1489685399000,"rule":"","used":false}]
	 * 
	 * experience : [{"id":9,"name":null,"source":2,"couponType":1,
	 * 				"creator":{"id":1,"username":null,"password":null,"realname":null,"phone":null,
	 * 					"status":2,"deleteflag":0,"restaurantId":null,"commissionRate":0,
	 * 					"totalIncome":0,"balance":0,"onDuty":0,"usertype":50},"endTime":1480616001000,
	 * 					"restaurantId":2,"typeCode":1,"minAmount":55,"discountAmount":1,"used":false}]
	 */

	
	private ArrayList<CouponsEntity> general;
	/**
	 * Same element type as general; the sample entries differ only in their field values, such as
	 * source and couponType.
	 */
	private ArrayList<CouponsEntity> merchant;
	/**
	 * In the sample these entries carry restaurantId and typeCode and have no startTime, so those
	 * fields keep their defaults (0) in CouponsEntity.
	 */
	private ArrayList<CouponsEntity> experience;
	
	/**
	 * Returns the stored list itself, so any change the caller makes to it is visible through this
	 * object.
	 */
	public ArrayList<CouponsEntity> getGeneral() {
		return general;
	}
	public void setGeneral(ArrayList<CouponsEntity> general) {
		this.general = general;
	}
	public ArrayList<CouponsEntity> getMerchant() {
		return merchant;
	}
	public void setMerchant(ArrayList<CouponsEntity> merchant) {
		this.merchant = merchant;
	}
	public ArrayList<CouponsEntity> getExperience() {
		return experience;
	}
	public void setExperience(ArrayList<CouponsEntity> experience) {
		this.experience = experience;
	}
	
	
	
}
