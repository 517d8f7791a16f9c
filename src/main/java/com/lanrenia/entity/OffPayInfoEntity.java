package com.lanrenia.entity;

import java.io.Serializable;

/**
 * 一笔线下支付(order/payInfo, OrderDetailEntity.offlinePayList)。
 * OrderDetailEntity 随 Intent 传递, 所以这里要 Serializable。
 */
public class OffPayInfoEntity implements Serializable {

	private String methodName;
	private double amount;

	public String getMethodName() {
		return methodName;
	}

	public double getAmount() {
		return amount;
	}
}
