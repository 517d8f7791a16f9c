/*
 * com.google.myjson.Gson 的替身: 应用原来带的是改了包名的 Gson, 这里拿不到;交给 com.google.gson.Gson 做。
 */
package com.google.myjson;

public class Gson {

	private final com.google.gson.Gson gson = new com.google.gson.Gson();

	public String toJson(Object src) {
		return gson.toJson(src);
	}
}
