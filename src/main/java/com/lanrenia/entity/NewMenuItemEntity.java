/*
 * Read-only dish line for an edited order, with no setters. num is a double, so quantities are not
 * limited to whole numbers.
 */
package com.lanrenia.entity;

/**
 * 修改订单时提交的一道菜(EditOrderEntity.orderItems), 键与 ModifyOrderActivity 提交的一致。
 */
public class NewMenuItemEntity {

	private String orderId;
	private String cuisineId;
	private String cuisineName;
	private double price;
	private double num;

	public String getOrderId() {
		return orderId;
	}

	public String getCuisineId() {
		return cuisineId;
	}

	public String getCuisineName() {
		return cuisineName;
	}

	public double getPrice() {
		return price;
	}

	public double getNum() {
		return num;
	}
}
