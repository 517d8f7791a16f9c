/*
 * Holds one coupon's data: its identity, origin and type codes, validity times, spending threshold
 * and discount, its creator, and used/selected flags. The nested CreatorEntity holds the creating
 * account's record, and several of its fields are typed Object because the sample values are null.
 * The plain setters accept any value without checks, so codes outside the ranges listed in the
 * comment are stored unchanged.
 */
package com.lanrenia.entity;

public class CouponsEntity {

	/**
	 * id : 进店礼券
	 * name : 
	 * source : 1 全局优惠券(进店礼券)     2 餐厅优惠券          3 自己体验优惠券
	 * couponType : 1 体验券    2 优惠券
	 * createTime : 
	 * creator : 
	 * minAmount : 68.00           无门槛
	 * discountAmount : 11     
	 * startTime : 
	 * endTime : 
	 * used : true  已使用    false   未使用
	 * restaurantId (体验券所属) : 6
	 * typeCode	: 	1 商家体验券    2 平台体验券 
	 * rule : 规则/备注  
	 * selected: 选中后变成true
	 */
	
	private int id;
	private String name;
	private int source;
	private int couponType;
	private String rule;
	/**
	 * The times are long because the sample values, such as 1480343461000, exceed the int range.
	 * Unset times stay 0.
	 */
	private long startTime;
	private long endTime;
	private long createTime;
	private CreatorEntity creator;
	/**
	 * A separate flag from couponType (1 = experience coupon) and not listed in the sample fields;
	 * the two are not linked in this class.
	 */
	private boolean experience;
	private boolean used;
	/**
	 * Client-side state: a selection toggle, false until setSelected(true) is called.
	 */
	private boolean selected;
	/**
	 * In the sample named 满68用11, minAmount is 68 and discountAmount is 11: the threshold and the
	 * discount amount.
	 */
	private double minAmount;
	private double discountAmount;
	private int typeCode;
	
	
	
	
	
	public int getTypeCode() {
		return typeCode;
	}
	public void setTypeCode(int typeCode) {
		this.typeCode = typeCode;
	}
	public double getMinAmount() {
		return minAmount;
	}
	public void setMinAmount(double minAmount) {
		this.minAmount = minAmount;
	}
	public double getDiscountAmount() {
		return discountAmount;
	}
	public void setDiscountAmount(double discountAmount) {
		this.discountAmount = discountAmount;
	}
	/**
	 * Both isUsed() and getUsed() return the same used field.
	 */
	public boolean isUsed() {
		return used;
	}
	public boolean isExperience() {
		return experience;
	}
	public void setExperience(boolean experience) {
		this.experience = experience;
	}
	public boolean isSelected() {
		return selected;
	}
	public void setSelected(boolean selected) {
		this.selected = selected;
	}
	public void setId(int id) {
		this.id = id;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setSource(int source) {
		this.source = source;
	}
	public void setCouponType(int couponType) {
		this.couponType = couponType;
	}
	public void setRule(String rule) {
		this.rule = rule;
	}
	public void setStartTime(long startTime) {
		this.startTime = startTime;
	}
	public void setEndTime(long endTime) {
		this.endTime = endTime;
	}
	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	public void setCreator(CreatorEntity creator) {
		this.creator = creator;
	}
	public void setUsed(boolean used) {
		this.used = used;
	}
	public int getId() {
		return id;
	}
	public String getName() {
		return name;
	}
	public int getSource() {
		return source;
	}
	public int getCouponType() {
		return couponType;
	}
	public String getRule() {
		return rule;
	}
	public long getStartTime() {
		return startTime;
	}
	public long getEndTime() {
		return endTime;
	}
	public long getCreateTime() {
		return createTime;
	}
	public CreatorEntity getCreator() {
		return creator;
	}
	public boolean getUsed() {
		return used;
	}
	/**
	 * The creating account's record as it appears inside a coupon; in the samples it has id 1 and
	 * usertype 50.
	 */
	public static class CreatorEntity {
		/**
		 * id : 1
		 * username : 
		 * password : 
		 * realname : 
		 * phone : 
		 * status : 2
		 * deleteflag : 0
		 * restaurantId : 
		 * commissionRate : 0
		 * totalIncome : 6007
		 * balance : 5735
		 * onDuty : 0
		 * usertype : 50
		 */

		private int id;
		/**
		 * Typed Object because the sample values are null; whatever value is set, String or
		 * otherwise, is stored and returned as is.
		 */
		private Object username;
		private Object password;
		private Object realname;
		private Object phone;
		private int status;
		private int deleteflag;
		/**
		 * An Object here, while restaurantId in CouponsEntity's samples is a number; callers must
		 * cast or convert it.
		 */
		private Object restaurantId;
		private int commissionRate;
		/**
		 * totalIncome and balance are int, so a value with a fractional part cannot be held here.
		 */
		private int totalIncome;
		private int balance;
		private int onDuty;
		private int usertype;

		public void setId(int id) {
			this.id = id;
		}

		public void setUsername(Object username) {
			this.username = username;
		}

		public void setPassword(Object password) {
			this.password = password;
		}

		public void setRealname(Object realname) {
			this.realname = realname;
		}

		public void setPhone(Object phone) {
			this.phone = phone;
		}

		public void setStatus(int status) {
			this.status = status;
		}

		public void setDeleteflag(int deleteflag) {
			this.deleteflag = deleteflag;
		}

		public void setRestaurantId(Object restaurantId) {
			this.restaurantId = restaurantId;
		}

		public void setCommissionRate(int commissionRate) {
			this.commissionRate = commissionRate;
		}

		public void setTotalIncome(int totalIncome) {
			this.totalIncome = totalIncome;
		}

		public void setBalance(int balance) {
			this.balance = balance;
		}

		public void setOnDuty(int onDuty) {
			this.onDuty = onDuty;
		}

		public void setUsertype(int usertype) {
			this.usertype = usertype;
		}

		public int getId() {
			return id;
		}

		public Object getUsername() {
			return username;
		}

		public Object getPassword() {
			return password;
		}

		public Object getRealname() {
			return realname;
		}

		public Object getPhone() {
			return phone;
		}

		public int getStatus() {
			return status;
		}

		public int getDeleteflag() {
			return deleteflag;
		}

		public Object getRestaurantId() {
			return restaurantId;
		}

		public int getCommissionRate() {
			return commissionRate;
		}

		public int getTotalIncome() {
			return totalIncome;
		}

		public int getBalance() {
			return balance;
		}

		public int getOnDuty() {
			return onDuty;
		}

		public int getUsertype() {
			return usertype;
		}
	}
}
