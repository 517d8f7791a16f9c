/*
 * Holds one customer's details. It exposes only getters and no constructor, so its values come
 * from the parsed response rather than from code. Numeric fields that the response leaves out stay
 * at zero.
 */
package com.lanrenia.entity;

import java.util.ArrayList;

/**
 * 客户详情(user/customerDetails 的data)。
 * usertype : 0 服务客户  其他 推荐客户(effectiveTime 为推荐有效期)
 * birthday, effectiveTime, costTime : 毫秒, 0 表示没有
 */
public class CustomerDetailsEntity {

	private String headrealUrl;
	private String realname;
	private String userName;
	private String phone;
	private long birthday;
	/**
	 * Null when the response has no hobby array, so callers must check it before iterating.
	 */
	private ArrayList<HobbyEntity> hobby;
	private int usertype;
	private long effectiveTime;
	private double totalCost;
	/**
	 * The field keeps the spelling benfits, which has to match the response key for parsing to
	 * fill it.
	 */
	private double benfits;
	private long costTime;

	public String getHeadrealUrl() {
		return headrealUrl;
	}

	public String getRealname() {
		return realname;
	}

	public String getUserName() {
		return userName;
	}

	public String getPhone() {
		return phone;
	}

	public long getBirthday() {
		return birthday;
	}

	public ArrayList<HobbyEntity> getHobby() {
		return hobby;
	}

	public int getUsertype() {
		return usertype;
	}

	public long getEffectiveTime() {
		return effectiveTime;
	}

	public double getTotalCost() {
		return totalCost;
	}

	public double getBenfits() {
		return benfits;
	}

	public long getCostTime() {
		return costTime;
	}

	/**
	 * 爱好
	 */
	public static class HobbyEntity {

		private String name;

		public String getName() {
			return name;
		}
	}
}
