/*
 * Coupon entry built in code through its constructor. Only num and the selection flag can change
 * later, and the flag starts false.
 */
package com.lanrenia.entity;

/**
 * 送给客户的优惠券(本地生成, 提交到 coupon/gen_coupon)。
 * couponType : 0 满减券  1 代金券
 * isCheck : 是否选中
 */
public class NewCouponsEntity {

	/**
	 * Amounts are ints, so fractional values cannot be held.
	 */
	private int couponType;
	private int minAmount;
	private int discountAmount;
	private int num;
	private boolean isCheck;

	public NewCouponsEntity(int couponType, int minAmount, int discountAmount, int num) {
		this.couponType = couponType;
		this.minAmount = minAmount;
		this.discountAmount = discountAmount;
		this.num = num;
	}

	public int getCouponType() {
		return couponType;
	}

	public int getMinAmount() {
		return minAmount;
	}

	public int getDiscountAmount() {
		return discountAmount;
	}

	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public boolean isCheck() {
		return isCheck;
	}

	/**
	 * The setter name setIsCheck differs from the getter isCheck, and callers must use these exact
	 * names.
	 */
	public void setIsCheck(boolean check) {
		isCheck = check;
	}
}
