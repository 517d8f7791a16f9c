/*
 * Parsing helpers built on Gson that return null instead of throwing on blank or malformed input,
 * and they share one Gson instance. getResult splits a response envelope into result, message and
 * data. It keeps data as text so that getObjectByJson or getListByJson can parse it later.
 */
package com.lanrenia.utils;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lanrenia.entity.ResultBean;

import java.util.ArrayList;

/**
 * json解析
 */
public class JSONUtils {

	private static Gson gson = new Gson();

	/**
	 * 解析接口返回 {"result":1,"message":"","data":...}
	 * data为对象或数组时保存其json文本，为字符串时保存字符串本身
	 * 
	 * @return 格式不对时返回null
	 */
	public static ResultBean getResult(String json) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			JsonElement element = JsonParser.parseString(json);
			if (!element.isJsonObject()) {
				return null;
			}
			JsonObject object = element.getAsJsonObject();
			ResultBean bean = new ResultBean();
			JsonElement result = object.get("result");
			if (result != null && !result.isJsonNull()) {
				// A missing or null result leaves bean.result unassigned. A non-numeric value
				// throws, and the whole call returns null.
				bean.result = result.getAsInt();
			}
			bean.message = getString(object.get("message"));
			bean.data = getString(object.get("data"));
			return bean;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	private static String getString(JsonElement element) {
		if (element == null || element.isJsonNull()) {
			return null;
		}
		// A primitive gives its plain text, so the string "abc" becomes abc without quotes and the
		// number 5 becomes 5. Objects and arrays keep their JSON text.
		if (element.isJsonPrimitive()) {
			return element.getAsString();
		}
		return element.toString();
	}

	/**
	 * json转对象，格式不对时返回null
	 */
	public static <T> T getObjectByJson(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * json数组转列表，格式不对时返回null
	 */
	public static <T> ArrayList<T> getListByJson(String json, Class<T> clazz) {
		if (json == null || json.trim().length() == 0) {
			return null;
		}
		try {
			// A top-level value that is not an array throws and gives null, and one element that
			// fails to convert discards the whole list.
			JsonArray array = JsonParser.parseString(json).getAsJsonArray();
			ArrayList<T> list = new ArrayList<T>();
			for (JsonElement element : array) {
				list.add(gson.fromJson(element, clazz));
			}
			return list;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
