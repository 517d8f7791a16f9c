/*
 * 百度自动更新 SDK 的替身(真 SDK 在这里拿不到): 已下载可安装的新版本信息。替身从不答有更新, 所以没有成员。
 */
package com.baidu.autoupdatesdk;

public class AppUpdateInfoForInstall {
}
