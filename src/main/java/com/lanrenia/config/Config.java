/*
 * Holds app-wide constants read by other classes: a developer-mode switch, status codes for
 * background work shown with a loading animation, image picker request codes and MIME filter,
 * order create/modify modes, and a deposit ratio.
 */
package com.lanrenia.config;

/**
 * 参数配置
 */
public class Config {
	
	// 是否是开发者模式
	public static final boolean developer_mode = false;    

	/** 加载动画：开始执行 **/
	public static final int THREAD_BEGIN = 0;
	/** 加载动画：执行成功 **/
	public static final int THREAD_OK = 1;
	/** 加载动画：执行成功 **/
	public static final int THREAD_OK1 = 10;
	/** 加载动画：执行失败 **/
	public static final int THREAD_FAILE = -2;
	/** 加载动画：无数据 **/
	public static final int THREAD_NODATA = -1;
	
	public static final String IMAGE_UNSPECIFIED = "image/*";
	public static final int FROMGALLERYREQUEST = 10;//相册
	public static final int FROMCAMERAREQUEST = 11;// 相机

	public final static int CREATE_ORDER = 0;
	public final static int MODIFY_ORDER = 1;
	
	
	
	
	/**
	 * Deposit as a fraction of an amount: for an amount of 500, 500 * 0.2 gives a deposit of 100.
	 */
	public static final double Deposit=0.2; //订金
}
