/*
 * Holds a paged customer-list response in which only one of the four lists is filled, and the
 * unused lists are left null by the parser. Callers must read the getter that matches the
 * requested type and null-check it. The nested entry type serves both customers and managers, so
 * each entry sets only the fields for its kind.
 */
package com.lanrenia.entity;

import java.util.ArrayList;

/**
 * 我的客户(user/getMyCustomers 的data), 按 dataType 只填其中一个列表:
 * 0 allCustomerList  1 serviceCustomerList  2 recommendCustomerList  3 managerList
 */
public class CustomerListEntity {

	private int totalPage;
	private ArrayList<CustomerEntity> allCustomerList;
	private ArrayList<CustomerEntity> serviceCustomerList;
	private ArrayList<CustomerEntity> recommendCustomerList;
	private ArrayList<CustomerEntity> managerList;

	public int getTotalPage() {
		return totalPage;
	}

	public ArrayList<CustomerEntity> getAllCustomerList() {
		return allCustomerList;
	}

	public ArrayList<CustomerEntity> getServiceCustomerList() {
		return serviceCustomerList;
	}

	public ArrayList<CustomerEntity> getRecommendCustomerList() {
		return recommendCustomerList;
	}

	public ArrayList<CustomerEntity> getManagerList() {
		return managerList;
	}

	/**
	 * 一个客户或经理。
	 * 经理 : realName, userName, managerUrl, avgService(服务分), totalTC(提成收益)
	 * 客户 : realname, name, headrealUrl
	 * registerTime, effectiveTime : 推荐有效期(毫秒)
	 */
	public static class CustomerEntity {

		private int id;
		private String phone;
		/**
		 * realName and realname are separate fields, mapped from differently cased response keys
		 * for managers and customers. Reading the wrong one for an entry returns null.
		 */
		private String realName;
		private String userName;
		private String managerUrl;
		private String realname;
		private String name;
		private String headrealUrl;
		/**
		 * Doubles stay 0.0 when absent, so a customer entry reports zero for these manager-only
		 * figures.
		 */
		private double avgService;
		private double totalTC;
		private long registerTime;
		private long effectiveTime;

		public int getId() {
			return id;
		}

		public String getPhone() {
			return phone;
		}

		public String getRealName() {
			return realName;
		}

		public String getUserName() {
			return userName;
		}

		public String getManagerUrl() {
			return managerUrl;
		}

		public String getRealname() {
			return realname;
		}

		public String getName() {
			return name;
		}

		public String getHeadrealUrl() {
			return headrealUrl;
		}

		public double getAvgService() {
			return avgService;
		}

		public double getTotalTC() {
			return totalTC;
		}

		public long getRegisterTime() {
			return registerTime;
		}

		public long getEffectiveTime() {
			return effectiveTime;
		}
	}
}
