/*
 * Wraps one page of records, and dataList is null when the response leaves it out.
 */
package com.lanrenia.entity;

import java.util.ArrayList;

/**
 * 兑换记录分页(user/getRecordInfo 的data)。
 */
public class PageEntity {

	private ArrayList<WithdrawalListEntity> dataList;

	public ArrayList<WithdrawalListEntity> getDataList() {
		return dataList;
	}
}
