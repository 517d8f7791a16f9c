/*
 * Blocking HTTP POST helpers: one multipart avatar upload and three JSON submissions that share
 * postJson. open sets up each POST connection with one-minute timeouts. read returns the UTF-8
 * body, or throws when the status is not 200. uploadImage passes failures on to its caller, while
 * postJson prints them and returns null.
 */
package com.lanrenia.utils;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.ResultBean;

import org.apache.http.HttpEntity;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 需要在子线程中调用的接口（上传图片、提交json）
 */
public class InterFace {

	/**
	 * 60 * 1000 ms = 60 seconds, used for both the connect and the read timeout.
	 */
	private static final int TIME_OUT = 60 * 1000;

	/**
	 * 上传头像
	 * 
	 * @param adminId 管理员id
	 * @param path 图片路径
	 * @return 接口返回的json
	 */
	public static String uploadImage(String adminId, String path)
			throws ClientProtocolException, IOException {
		HttpEntity entity = MultipartEntityBuilder.create()
				.addBinaryBody("file", new File(path)).build();
		HttpURLConnection conn = open(HttpUrl.fileUploadAdmin + adminId);
		try {
			// The content type comes from the built entity because it carries the multipart
			// boundary that the body is written with.
			conn.setRequestProperty("Content-Type", entity.getContentType().getValue());
			OutputStream out = conn.getOutputStream();
			entity.writeTo(out);
			out.close();
			return read(conn);
		} finally {
			// Disconnects on every path, including when writing or reading throws.
			conn.disconnect();
		}
	}

	/** 订单结账 */
	public static ResultBean PostorderBills(JSONObject json) {
		return postJson(HttpUrl.orderBills, json);
	}

	/** 修改订单 */
	public static ResultBean PostEditOrder(JSONObject json) {
		return postJson(HttpUrl.EditOrder, json);
	}

	/** 使用用户优惠券后授权优惠券 */
	public static ResultBean PostGenCoupon(JSONObject json) {
		return postJson(HttpUrl.gen_coupon, json);
	}

	/**
	 * 提交json，网络错误时返回null
	 */
	private static ResultBean postJson(String url, JSONObject json) {
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.toString().getBytes("UTF-8"));
			out.close();
			String result = read(conn);
			MyApp.getLog().d(url + "-->" + result);
			// A body that is not a valid result object also gives null, through getResult.
			return JSONUtils.getResult(result);
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIME_OUT);
		conn.setReadTimeout(TIME_OUT);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		return conn;
	}

	/**
	 * 读取返回内容（UTF-8），状态码不是200时抛出异常
	 */
	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		if (code != HttpURLConnection.HTTP_OK) {
			throw new ClientProtocolException("HTTP " + code + " " + conn.getURL());
		}
		InputStream in = conn.getInputStream();
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len;
		// Reads in 1024-byte chunks until the stream ends, then decodes once, so multi-byte
		// characters split across chunks stay intact.
		while ((len = in.read(buffer)) != -1) {
			bos.write(buffer, 0, len);
		}
		in.close();
		return bos.toString("UTF-8");
	}
}
