/*
 * Holds the token string parsed from the inner JSON text.
 */
package com.lanrenia.entity;

/**
 * 融云token (RongResultEntity.result 解析出来的)。
 */
public class TokenEntity {

	private String token;

	public String getToken() {
		return token;
	}
}
