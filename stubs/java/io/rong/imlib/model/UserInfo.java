/*
 * 融云 IM SDK 用户信息 (UserInfo) 的替身: 真 SDK 在这里拿不到。
 */
package io.rong.imlib.model;

import android.net.Uri;

public class UserInfo {

	public UserInfo(String userId, String name, Uri portraitUri) {
	}
}
