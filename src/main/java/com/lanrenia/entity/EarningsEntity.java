/*
 * Holds one earnings record tied to an order. It has the order number and id, the user and user
 * type, the consumption time, and several amounts held as doubles, among them service fees,
 * recommendation commission, the platform share and order totals. Each field is set and read
 * through its own plain setter and getter, and none of them computes anything.
 */
package com.lanrenia.entity;

public class EarningsEntity {

	/**
	 * amountCount :
	 * comsumptionTime :
	 * consumptionAmount : 消费金额
	 * orderId : 1142
	 * proRecommendCount : 红包提成
	 * proServiceCount : 服务费
	 * recommendCount :
	 * service : 订单服务费
	 * serviceCount :
	 * totalAmount : 订单总额
	 * userId :
	 * usertype :
	 * 
	 * <br>
	 * "consumptionId":1,<br>
	 * "platformCount":1,<br>
	 * "amountCount":5,<br>
	 * "orderNo":"05751474613492863"<br>
	 * 
	 */
	private String orderNo;
	private int orderId;
	private int userId;
	/**
	 * Spelled comsumption in the field, setter and getter alike; a name-based mapper would look
	 * for this exact spelling.
	 */
	private long comsumptionTime;
	private int usertype;
	/**
	 * The amounts are double and default to 0.0, so a missing value looks the same as a real zero.
	 */
	private double amountCount;
	private double serviceCount;
	private double recommendCount;
	private double platformCount;
	private double proRecommendCount;
	private double proServiceCount;
	private double service;
	private double consumptionAmount;
	/**
	 * totalAmount is the order total, while consumptionAmount is the amount spent, per the comment
	 * above.
	 */
	private double totalAmount;
	 
	
	 
	
	

	public double getTotalAmount() {
		return totalAmount;
	}

	public void setTotalAmount(double totalAmount) {
		this.totalAmount = totalAmount;
	}

	public double getConsumptionAmount() {
		return consumptionAmount;
	}

	public void setConsumptionAmount(double consumptionAmount) {
		this.consumptionAmount = consumptionAmount;
	}

	public double getService() {
		return service;
	}

	public void setService(double service) {
		this.service = service;
	}

	public double getProRecommendCount() {
		return proRecommendCount;
	}

	public void setProRecommendCount(double proRecommendCount) {
		this.proRecommendCount = proRecommendCount;
	}

	public double getProServiceCount() {
		return proServiceCount;
	}

	public void setProServiceCount(double proServiceCount) {
		this.proServiceCount = proServiceCount;
	}

	public String getOrderNo() {
		return orderNo;
	}

	public void setOrderNo(String orderNo) {
		this.orderNo = orderNo;
	}

	public void setOrderId(int orderId) {
		this.orderId = orderId;
	}

	public void setUserId(int userId) {
		this.userId = userId;
	}

	public void setComsumptionTime(long comsumptionTime) {
		this.comsumptionTime = comsumptionTime;
	}

	public void setUsertype(int usertype) {
		this.usertype = usertype;
	}

	public void setAmountCount(double amountCount) {
		this.amountCount = amountCount;
	}

	public void setServiceCount(double serviceCount) {
		this.serviceCount = serviceCount;
	}

	public void setRecommendCount(double recommendCount) {
		this.recommendCount = recommendCount;
	}

	public void setPlatformCount(double platformCount) {
		this.platformCount = platformCount;
	}

	public int getOrderId() {
		return orderId;
	}

	public int getUserId() {
		return userId;
	}

	public long getComsumptionTime() {
		return comsumptionTime;
	}

	public int getUsertype() {
		return usertype;
	}

	public double getAmountCount() {
		return amountCount;
	}

	public double getServiceCount() {
		return serviceCount;
	}

	public double getRecommendCount() {
		return recommendCount;
	}

	public double getPlatformCount() {
		return platformCount;
	}
}
