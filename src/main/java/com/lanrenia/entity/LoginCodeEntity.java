/*
 * Holds the single code value parsed from the verification-code response.
 */
package com.lanrenia.entity;

/**
 * 获取验证码接口的data。
 */
public class LoginCodeEntity {

	private String code;

	public String getCode() {
		return code;
	}
}
