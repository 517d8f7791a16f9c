/*
 * Shared holder for three shapes of order-list response, so each use fills only its own fields and
 * leaves the rest null, zero or false. The paged form reads dataList, while the other two read
 * orderList.
 */
package com.lanrenia.entity;

import java.util.ArrayList;

/**
 * 订单列表。三处用法:
 * 分页订单列表 : totalPage, dataList
 * 已结算历史(按月一组) : month, monthTotalAmount(当月平台佣金), orderList
 * 收银未结算订单 : orderList, status(true 可以结算)
 */
public class OrderListEntity {

	private int totalPage;
	private ArrayList<OrderDetailEntity> dataList;
	private String month;
	private double monthTotalAmount;
	private ArrayList<OrderDetailEntity> orderList;
	private boolean status;

	public int getTotalPage() {
		return totalPage;
	}

	public ArrayList<OrderDetailEntity> getDataList() {
		return dataList;
	}

	public String getMonth() {
		return month;
	}

	public double getMonthTotalAmount() {
		return monthTotalAmount;
	}

	public ArrayList<OrderDetailEntity> getOrderList() {
		return orderList;
	}

	public boolean isStatus() {
		return status;
	}
}
