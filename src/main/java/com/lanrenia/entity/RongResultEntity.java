package com.lanrenia.entity;

/**
 * 融云取token接口的data: result 是一段JSON文本(含 token),由 TokenEntity 解析。
 */
public class RongResultEntity {

	private String result;

	public String getResult() {
		return result;
	}
}
