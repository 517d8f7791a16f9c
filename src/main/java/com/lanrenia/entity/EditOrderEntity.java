/*
 * Holds the data for editing an existing order: its id, an id list string, the number of diners,
 * the dining time, the room requirement and the ordered items. The scalar values are kept as
 * Strings, so any parsing or validation happens outside this class. The item list is held by
 * reference, and it stays null until it is set.
 */
package com.lanrenia.entity;

import java.util.ArrayList;

public class EditOrderEntity {


	private String orderId;
	/**
	 * A single String rather than a list, so any separator between ids is decided by the code that
	 * builds or reads it.
	 */
	private String caidanIds;

	/**
	 * Kept as a String, so "0" or an empty value is stored without any check.
	 */
	private String numCustomer;
	private String diningTime;
	private String roomRequirement;

	/**
	 * Items are NewMenuItemEntity; the getter returns this same list, so changes the caller makes
	 * are kept here.
	 */
	private ArrayList<NewMenuItemEntity> orderItems;
	 
 
 
 

	public String getOrderId() {
		return orderId;
	}

	public void setOrderId(String orderId) {
		this.orderId = orderId;
	}

	public String getCaidanIds() {
		return caidanIds;
	}

	public void setCaidanIds(String caidanIds) {
		this.caidanIds = caidanIds;
	}

	public String getNumCustomer() {
		return numCustomer;
	}

	public void setNumCustomer(String numCustomer) {
		this.numCustomer = numCustomer;
	}

	public String getDiningTime() {
		return diningTime;
	}

	public void setDiningTime(String diningTime) {
		this.diningTime = diningTime;
	}

	public String getRoomRequirement() {
		return roomRequirement;
	}

	public void setRoomRequirement(String roomRequirement) {
		this.roomRequirement = roomRequirement;
	}

	public ArrayList<NewMenuItemEntity> getOrderItems() {
		return orderItems;
	}

	public void setOrderItems(ArrayList<NewMenuItemEntity> orderItems) {
		this.orderItems = orderItems;
	}






}
