/*
 * 极光推送(JPush) Android SDK 的替身: 真 SDK 在这里拿不到。设置别名/标签的结果回调。
 */
package cn.jpush.android.api;

import java.util.Set;

public interface TagAliasCallback {
	void gotResult(int code, String alias, Set<String> tags);
}
