/*
 * Mutable pair of a remembered username and password. Its setters let it be built in code and
 * saved locally, not only parsed.
 */
package com.lanrenia.entity;

/**
 * 记住的登录帐号和密码(MyApp.remeberMe 保存, getRemeber / getUsername 取出)。
 */
public class ManagerRemberEntity {

	private String username;
	private String pwd;

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}
}
