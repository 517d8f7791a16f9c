/*
 * 百度自动更新 SDK (BDAutoUpdateSDK) 的替身: 真 SDK 和它的更新服务在这里拿不到。
 * 应用自己的版本检查走后台的 sys/version/merchant/android;这里总是答"没有更新": 两个参数都为 null。
 */
package com.baidu.autoupdatesdk;

import android.content.Context;

public class BDAutoUpdateSDK {

	public static void cpUpdateCheck(Context context, CPCheckUpdateCallback callback) {
		if (callback != null) {
			callback.onCheckUpdateCallback(null, null);
		}
	}
}
