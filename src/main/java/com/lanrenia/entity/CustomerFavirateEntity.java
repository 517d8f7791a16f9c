/*
 * Holds a dish name that a customer has ordered at a restaurant, together with a count of how many
 * times.
 */
package com.lanrenia.entity;

public class CustomerFavirateEntity {

	/**
	 * id : 9
	 * restaurantId : 1
	 * cuisineName : 水果拼
	 * cuisineTimes : 1
	 */

	private int id;
	private int restaurantId;
	private String cuisineName;
	/**
	 * An int count; 1 in the sample, and 0 if never set.
	 */
	private int cuisineTimes;

	public void setId(int id) {
		this.id = id;
	}

	public void setRestaurantId(int restaurantId) {
		this.restaurantId = restaurantId;
	}

	public void setCuisineName(String cuisineName) {
		this.cuisineName = cuisineName;
	}

	public void setCuisineTimes(int cuisineTimes) {
		this.cuisineTimes = cuisineTimes;
	}

	public int getId() {
		return id;
	}

	public int getRestaurantId() {
		return restaurantId;
	}

	public String getCuisineName() {
		return cuisineName;
	}

	public int getCuisineTimes() {
		return cuisineTimes;
	}
}
