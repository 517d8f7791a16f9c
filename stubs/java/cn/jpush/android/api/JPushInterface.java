/*
 * 极光推送(JPush) Android SDK 的替身: 真 SDK 在这里拿不到。
 * 不连推送服务器,只记下被要求的事(别名、标签、前后台),并像 SDK 一样回调设置结果(0 = 成功)。
 */
package cn.jpush.android.api;

import android.content.Context;

import java.util.Set;

public class JPushInterface {

	/** 最近一次设置的别名 / 标签 */
	public static String alias;
	public static Set<String> tags;
	/** onResume 之后为 true, onPause 之后为 false */
	public static boolean resumed;

	public static void onResume(Context context) {
		resumed = true;
	}

	public static void onPause(Context context) {
		resumed = false;
	}

	public static void setAliasAndTags(Context context, String alias, Set<String> tags, TagAliasCallback callback) {
		JPushInterface.alias = alias;
		JPushInterface.tags = tags;
		if (callback != null) {
			callback.gotResult(0, alias, tags);
		}
	}
}
