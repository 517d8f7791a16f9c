/*
 * 融云 IM 界面库 (RongIM) 的替身: 真 SDK 和聊天服务器在这里拿不到。
 * 不画聊天界面,只记下被要求的事(连接用的 token、是否打开了会话列表、是否退出)。
 * connect: token 非空时回调 onSuccess, 用户 id 取 token 中第一个 ':' 之前的部分(替代后台发的
 * token 是 "用户id:随机串";没有 ':' 时就是整个 token);token 为空时回调 onTokenIncorrect。
 */
package io.rong.imkit;

import android.content.Context;

import io.rong.imlib.RongIMClient;
import io.rong.imlib.model.UserInfo;

public class RongIM {

	private static final RongIM instance = new RongIM();

	/** 最近一次 connect 的 token, 连接成功的用户 id (未连接或已退出为 null) */
	public static String lastToken;
	public static String connectedUserId;
	/** 打开会话列表的次数 */
	public static int conversationListCount;

	public static RongIM getInstance() {
		return instance;
	}

	public static RongIM connect(String token, RongIMClient.ConnectCallback callback) {
		lastToken = token;
		if (token == null || token.length() == 0) {
			connectedUserId = null;
			if (callback != null) {
				callback.onTokenIncorrect();
			}
		} else {
			int i = token.indexOf(':');
			connectedUserId = i > 0 ? token.substring(0, i) : token;
			if (callback != null) {
				callback.onSuccess(connectedUserId);
			}
		}
		return instance;
	}

	public void startConversationList(Context context) {
		conversationListCount++;
	}

	public void setCurrentUserInfo(UserInfo userInfo) {
	}

	public void setMessageAttachedUserInfo(boolean state) {
	}

	public void logout() {
		connectedUserId = null;
	}
}
