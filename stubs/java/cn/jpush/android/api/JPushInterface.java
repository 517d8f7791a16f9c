/*
 * 极光推送(JPush) Android SDK 的替身: 真 SDK 在这里拿不到。
 * 不连推送服务器, 记下设的别名, 像 SDK 一样回调设置别名/标签的结果(0 = 成功)。
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	/** 最近一次设置的别名 (推送按它找到这台设备) */
	public static String alias;

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
