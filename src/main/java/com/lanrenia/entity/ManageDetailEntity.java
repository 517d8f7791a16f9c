/*
 * Holds the logged-in manager's record. Only the avatar URL and the rest balance have setters, so
 * these two fields can change locally after login. The others keep the values parsed from the
 * login response.
 */
package com.lanrenia.entity;

/**
 * 登录的经理信息(登录接口的data),保存在本地,各页面用 MyApp.getLogin() 取出。
 * adminType : 1、2、5 进 HomePageActivity, 3、4 进 VirtualActivity
 * onDuty : 0 上班 1 下班
 */
public class ManageDetailEntity {

	/**
	 * The two ids are strings here, while the customer entries hold their id as an int.
	 */
	private String id;
	private String restaurantId;
	private int adminType;
	private int onDuty;
	private String username;
	private String realname;
	private String phone;
	private String adminRealUrl;
	private double totalIncome;
	private double rest;

	public String getId() {
		return id;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public int getAdminType() {
		return adminType;
	}

	public int getOnDuty() {
		return onDuty;
	}

	public String getUsername() {
		return username;
	}

	public String getRealname() {
		return realname;
	}

	public String getPhone() {
		return phone;
	}

	public String getAdminRealUrl() {
		return adminRealUrl;
	}

	public void setAdminRealUrl(String adminRealUrl) {
		this.adminRealUrl = adminRealUrl;
	}

	public double getTotalIncome() {
		return totalIncome;
	}

	public double getRest() {
		return rest;
	}

	public void setRest(double rest) {
		this.rest = rest;
	}
}
