/*
 * Read-only record of an amount, a creation time and a status.
 */
package com.lanrenia.entity;

/**
 * 一条兑换记录。
 * status : 0 申请中  1 已处理
 */
public class WithdrawalListEntity {

	private double money;
	/**
	 * 毫秒时间
	 */
	private long createTime;
	private int status;

	public double getMoney() {
		return money;
	}

	public long getCreateTime() {
		return createTime;
	}

	public int getStatus() {
		return status;
	}
}
