/*
 * 融云 IM SDK (RongIMClient) 的替身: 真 SDK 在这里拿不到。只有应用用到的连接回调和错误码。
 */
package io.rong.imlib;

public class RongIMClient {

	public enum ErrorCode {
		/** token 为空或无效 */
		RC_CONN_USER_OR_PASSWD_ERROR
	}

	/** 连接结果: token 错误 / 成功(当前 token 对应的用户 id) / 失败 */
	public static abstract class ConnectCallback {
		public abstract void onTokenIncorrect();

		public abstract void onSuccess(String userid);

		public abstract void onError(ErrorCode errorCode);
	}
}
