/*
 * Holds one payment method. code and name come from the server, while checked, price and remark
 * are set in the list before the bill is submitted. remark stays null until it is set.
 */
package com.lanrenia.entity;

/**
 * 支付方式(order/payMethod 列表中的一条)。
 * code : 提交账单时作为键, "offOther" 为其他线下支付(要带备注)
 * checked, price, remark : 在列表里选中、填写
 */
public class PayMethodEntity {

	private String code;
	private String name;
	private boolean checked;
	private double price;
	private String remark;

	public String getCode() {
		return code;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public double getPrice() {
		return price;
	}

	public void setPrice(double price) {
		this.price = price;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}
}
