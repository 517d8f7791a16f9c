/*
 * Holds one menu category with its id, name and owning restaurant, along with the dishes listed
 * under it. Each dish is a CuisinesEntity. Besides the server fields, a dish has two fields that
 * the client fills in itself: realUrl for an image address and productNum for a quantity. Only the
 * nested dish class is Serializable, so a dish can be passed through Java serialization on its
 * own, but a whole category cannot.
 */
package com.lanrenia.entity;

import java.io.Serializable;
import java.util.ArrayList;

public class CuisineCategoryEntity {//菜单分类

	/**
	 * cuisines : [{"id":"5c7aaf31df0623d60174ccfc8f610145","restaurantId":2,"name":"水果拼","price":"25.0","description":"哈哈哈哈哈哈哈哈哈哈","recommended":true,"recommendReason":"???????????????????????????","specialOffer":true,"originalPrice":"0.0","offerStartTime":1487405288000,"offerEndTime":1488182888000,"categoryId":"cat1","cuisineCategoryName":"辣椒","tagName":"","photoUrl":null}]
	 * id : cat1
	 * name : 辣椒
	 * restaurantId : 2
	 */

	private String id;
	private String name;
	/**
	 * A String here, while the same key in CuisinesEntity is an int; the two are never compared or
	 * converted in this class.
	 */
	private String restaurantId;
	/**
	 * Null until setCuisines is called; the getter returns this same list, not a copy.
	 */
	private ArrayList<CuisinesEntity> cuisines;

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setRestaurantId(String restaurantId) {
		this.restaurantId = restaurantId;
	}

	public void setCuisines(ArrayList<CuisinesEntity> cuisines) {
		this.cuisines = cuisines;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getRestaurantId() {
		return restaurantId;
	}

	public ArrayList<CuisinesEntity> getCuisines() {
		return cuisines;
	}

	/**
	 * Serializable so single dishes can travel through Java serialization, for example in an
	 * Android Bundle; every field is a String, a primitive or a boxed-free type, so the whole
	 * object serializes.
	 */
	public static class CuisinesEntity implements Serializable{
		/**
		 * id : 5c7aaf31df0623d60174ccfc8f610145
		 * restaurantId : 2
		 * name : 水果拼
		 * price : 25.0
		 * description : 哈哈哈哈哈哈哈哈哈哈
		 * recommended : true
		 * recommendReason : ???????????????????????????
		 * specialOffer : true
		 * originalPrice : 0.0
		 * offerStartTime : 1487405288000
		 * offerEndTime : 1488182888000
		 * categoryId : cat1
		 * cuisineCategoryName : 辣椒
		 * tagName : 
		 * photoUrl : null
		 */

		private String id;
		private int restaurantId;
		private String name;
		/**
		 * A double, although the sample shows "25.0" as a string, so a converter has to parse it
		 * into a number.
		 */
		private double price;
		private String description;
		private boolean recommended;
		private String recommendReason;
		private boolean specialOffer;
		/**
		 * In the sample originalPrice is 0.0 while specialOffer is true, so a zero originalPrice
		 * does not mean there is no offer.
		 */
		private double originalPrice;
		private long offerStartTime;
		private long offerEndTime;
		private String categoryId;
		private String cuisineCategoryName;
		private String tagName;
		/**
		 * May be null, as in the sample; realUrl is kept separately and is not derived from it
		 * here.
		 */
		private String photoUrl;
		private String realUrl;
		/**
		 * productNum is a double and defaults to 0 until it is set; no bounds are enforced.
		 */
		public double getProductNum() {
			return productNum;
		}

		public void setProductNum(double productNum) {
			this.productNum = productNum;
		}

		private double productNum;  
		
		
		
		
		public String getRealUrl() {
			return realUrl;
		}

		public void setRealUrl(String realUrl) {
			this.realUrl = realUrl;
		}

		public String getPhotoUrl() {
			return photoUrl;
		}

		public void setPhotoUrl(String photoUrl) {
			this.photoUrl = photoUrl;
		}

		/**
		 * isSpecialOffer/getSpecialOffer and isRecommended/getRecommended are pairs of accessors
		 * that read the same field.
		 */
		public boolean isSpecialOffer() {
			return specialOffer;
		}

		public boolean isRecommended() {
			return recommended;
		}

		public void setId(String id) {
			this.id = id;
		}

		public void setRestaurantId(int restaurantId) {
			this.restaurantId = restaurantId;
		}

		public void setName(String name) {
			this.name = name;
		}

		public void setPrice(double price) {
			this.price = price;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setRecommended(boolean recommended) {
			this.recommended = recommended;
		}

		public void setRecommendReason(String recommendReason) {
			this.recommendReason = recommendReason;
		}

		public void setSpecialOffer(boolean specialOffer) {
			this.specialOffer = specialOffer;
		}

		public void setOriginalPrice(double originalPrice) {
			this.originalPrice = originalPrice;
		}

		public void setOfferStartTime(long offerStartTime) {
			this.offerStartTime = offerStartTime;
		}

		public void setOfferEndTime(long offerEndTime) {
			this.offerEndTime = offerEndTime;
		}

		public void setCategoryId(String categoryId) {
			this.categoryId = categoryId;
		}

		public void setCuisineCategoryName(String cuisineCategoryName) {
			this.cuisineCategoryName = cuisineCategoryName;
		}

		public void setTagName(String tagName) {
			this.tagName = tagName;
		}

		public String getId() {
			return id;
		}

		public int getRestaurantId() {
			return restaurantId;
		}

		public String getName() {
			return name;
		}

		public double getPrice() {
			return price;
		}

		public String getDescription() {
			return description;
		}

		public boolean getRecommended() {
			return recommended;
		}

		public String getRecommendReason() {
			return recommendReason;
		}

		public boolean getSpecialOffer() {
			return specialOffer;
		}

		public double getOriginalPrice() {
			return originalPrice;
		}

		public long getOfferStartTime() {
			return offerStartTime;
		}

		public long getOfferEndTime() {
			return offerEndTime;
		}

		public String getCategoryId() {
			return categoryId;
		}

		public String getCuisineCategoryName() {
			return cuisineCategoryName;
		}

		public String getTagName() {
			return tagName;
		}


	}
}
