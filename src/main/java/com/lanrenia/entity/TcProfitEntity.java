/*
 * Read-only commission row whose five amounts are doubles that stay 0.0 when missing.
 * comsumptionTime keeps that spelling, which has to match the response key for parsing to fill it.
 */
package com.lanrenia.entity;

/**
 * 提成收益(profit/getManagerProfit dataType=2 的 tcProfitList 中的一条)。
 * tcType : 1 时收益用另一种颜色显示
 */
public class TcProfitEntity {

	private String managerName;
	private long comsumptionTime;
	private int tcType;
	private double serviceScore, totalAmount, tcAmount, preProfit, profit;

	public String getManagerName() {
		return managerName;
	}

	public long getComsumptionTime() {
		return comsumptionTime;
	}

	public int getTcType() {
		return tcType;
	}

	public double getServiceScore() {
		return serviceScore;
	}

	public double getTotalAmount() {
		return totalAmount;
	}

	public double getTcAmount() {
		return tcAmount;
	}

	public double getPreProfit() {
		return preProfit;
	}

	public double getProfit() {
		return profit;
	}
}
