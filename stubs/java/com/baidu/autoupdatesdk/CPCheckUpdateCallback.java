/*
 * 百度自动更新 SDK 的替身(真 SDK 在这里拿不到): 检查结果回调, 没有更新时两个参数为 null。
 */
package com.baidu.autoupdatesdk;

public interface CPCheckUpdateCallback {
	void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall);
}
