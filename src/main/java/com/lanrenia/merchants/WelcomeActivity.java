/*
 * Runs the launch screen: with a network connection and a remembered login it posts the saved
 * username and password and routes by admin type; otherwise it waits on a handler countdown and
 * opens the login screen. Replies come back through the onComplete listener keyed by tag, 0 for
 * the version check and 1 for the automatic login. A failed login, whether a null result, a non-1
 * result or a request error, falls back to the same countdown. The update branch shows a dialog,
 * downloads the package on a worker thread into app storage, and hands it to the installer only
 * when its package name and signatures match the installed app.
 */
package com.lanrenia.merchants;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import cn.jpush.android.api.JPushInterface;

import com.android.volley.VolleyError;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.InfoDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ManagerRemberEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.VersionEntity;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.utils.SystemStatusManager;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public class WelcomeActivity extends Activity implements View.OnClickListener {
	private Handler myHandler;
	private HttpManager mHttpClient;
	private InfoDialog infoDialog;
	/**
	 * Tick counter for myRunnable; the countdown ends when it reaches 2.
	 */
	private int progeress = 0;
	/**
	 * Download address taken from the version reply, used both for the browser intent and for the
	 * in-app download.
	 */
	private String URL;
	private ManagerRemberEntity managerInfo;

	/**
	 * The first run comes after the 300 ms post that starts it, bumps the counter to 1 and reposts
	 * in 1000 ms; the second run reaches 2 and opens the login screen, so the splash lasts about
	 * 1.3 s.
	 */
	private Runnable myRunnable = new Runnable() {
		@Override
		public void run() {
			progeress++;
			if (progeress == 2) {
				myHandler.removeCallbacks(myRunnable);
				gotoActivity(LoginActivity.class);
			} else {
				myHandler.postDelayed(myRunnable, 1000);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTranslucentStatus();
		setContentView(R.layout.activity_welcome);
		managerInfo = MyApp.getInstance().getRemeber();
		init();
	}

	/**
	 * On KitKat and later sets the translucent status flag so the layout draws under the status
	 * bar, then enables a status-bar tint with resource 0.
	 */
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}

		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);

	}

	@Override
	protected void onResume() {
		super.onResume();
		JPushInterface.onResume(getApplicationContext());
	}

	@Override
	protected void onPause() {
		super.onPause();
		JPushInterface.onPause(getApplicationContext());
	}

	/**
	 * Relies on managerInfo being read in onCreate first, since it decides between the automatic
	 * login and the countdown.
	 */
	private void init() {
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		infoDialog = new InfoDialog(this);
		myHandler = new Handler();
		boolean hasNetWork = MyApp.getInstance().isNetworkConnected(this);
		if (hasNetWork) {
			if (managerInfo != null) {
				reLoad();
			} else {
				myHandler.postDelayed(myRunnable, 300);
			}
		} else {
			MyApp.getInstance().ShowToast("无网络连接");
			myHandler.postDelayed(myRunnable, 300);
		}
	}

	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {

		}

		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			if (result != null) {
				if (result.result == 1) {
					switch (tag) {
					case 0:// 获取版本
						VersionEntity bean = JSONUtils.getObjectByJson(
								result.data, VersionEntity.class);
						// Only a server code strictly greater than the local one shows the update
						// dialog: local 5 with server 6 prompts, while server 5 continues to the
						// login screen after 300 ms.
						if (bean != null && !bean.equals("")) {
							int versionCode = MyApp.getInstance().getVersion();
							if (bean.getCode() > versionCode) {
								URL = bean.getDownurl();
								infoDialog.showText("检查到新版本，请更新版本");
								infoDialog.setOkClickListenr(WelcomeActivity.this);
								infoDialog.setCancelClickListene(WelcomeActivity.this);
								infoDialog.showCancel(true);
							} else {
								myHandler.postDelayed(myRunnable, 300);
							}
						} else {
							myHandler.postDelayed(myRunnable, 300);
						}
						break;
					case 1:// 记住密码登录
						// The raw login JSON is saved first and then read back, so later screens
						// that parse getLogin see the same data.
						MyApp.getInstance().saveLogin(result.data);
						ManageDetailEntity manageDetail = JSONUtils
								.getObjectByJson(MyApp.getInstance().getLogin(),
										ManageDetailEntity.class);
						// Admin types 1, 2 and 5 open the home page; any other type, such as 3,
						// opens VirtualActivity.
						if (manageDetail.getAdminType() == 1
								|| manageDetail.getAdminType() == 2) {
							gotoActivity(HomePageActivity.class);
						} else if(manageDetail.getAdminType() == 5){
							gotoActivity(HomePageActivity.class);
						}else {
							gotoActivity(VirtualActivity.class);
						}
						finish();
						break;
					}
				} else {
					if (tag == 1) {// 自动登录失败
						// A fresh Handler replaces the field before posting; myRunnable reposts
						// its next tick through whatever myHandler holds at that moment.
						myHandler = new Handler();
						myHandler.postDelayed(myRunnable, 300);
					}
				}
			} else {
				if (tag == 1) {// 自动登录失败
					myHandler = new Handler();
					myHandler.postDelayed(myRunnable, 300);
				}
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if (tag == 1) {// 自动登录失败
				myHandler = new Handler();
				myHandler.postDelayed(myRunnable, 300);
			}
			if (volleryError.networkResponse == null) {
			}
		}
	};

	/**
	 * Finishing after the start keeps Back from returning to the splash.
	 */
	private void gotoActivity(Class targetClass) {
		Intent intent = new Intent(this, targetClass);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Declining the update resumes the normal countdown.
		case R.id.tv_cancel:
			infoDialog.dismiss();
			myHandler.postDelayed(myRunnable, 300);
			break;
		// Accepting both opens the download address in a viewer and starts the in-app download
		// with a progress dialog.
		case R.id.tv_ok:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_VIEW);
			intent.setData(Uri.parse(URL));
			startActivity(intent);
			downLoadApk();
			infoDialog.dismiss();
			break;
		default:
			break;
		}
	}

	/**
	 * Tag 1 marks this as the automatic login in onComplete.
	 */
	private void reLoad() {
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("username", managerInfo.getUsername());
		mapPost.put("password", managerInfo.getPwd());
		mHttpClient.startQueuePost(HttpUrl.LOGIN, mapPost, 1);
	}

	private void getVersion() {
		mHttpClient.startQueue(HttpUrl.getVersion, 0);
	}

	/**
	 * The dialog is shown on the UI thread and updated from the worker thread; the 3 s pause sits
	 * between the finished download and the install step, and any exception only dismisses the
	 * dialog.
	 */
	protected void downLoadApk() {
		final ProgressDialog pd; // 进度条对话框
		pd = new ProgressDialog(this);
		pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		pd.setMessage("正在下载更新");
		pd.show();
		new Thread() {
			@Override
			public void run() {
				try {
					File file = getFileFromServer(URL, pd);
					sleep(3000);
					installApk(file);
					pd.dismiss();
				} catch (Exception e) {
					pd.dismiss();
					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Returns null unless external storage reports MEDIA_MOUNTED; the file itself is written to
	 * the app's files directory as shop_user.apk, replacing any earlier download. The bar's
	 * maximum is the reported content length, and each read of up to 1024 bytes adds its length to
	 * the running total shown.
	 */
	public static File getFileFromServer(String path, ProgressDialog pd)
			throws Exception {
		// 如果相等的话表示当前的sdcard挂载在手机上并且是可用的
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			URL url = new URL(path);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(5000);
			// 获取到文件的大小
			pd.setMax(conn.getContentLength());
			InputStream is = conn.getInputStream();
			File file = new File(pd.getContext().getFilesDir(),
					"shop_user.apk");
			FileOutputStream fos = new FileOutputStream(file);
			BufferedInputStream bis = new BufferedInputStream(is);
			byte[] buffer = new byte[1024];
			int len;
			int total = 0;
			while ((len = bis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				total += len;
				// 获取当前下载量
				pd.setProgress(total);
			}
			fos.close();
			bis.close();
			is.close();
			file.setReadable(true, false); // 在应用自己的目录里: 安装程序要能读到 (别的应用不能改)
			return file;
		} else {
			return null;
		}
	}

	/**
	 * A package that fails the check is deleted and no installer is started.
	 */
	protected void installApk(File file) {
		if (!isSignedAsInstalled(file)) {
			file.delete();
			return;
		}
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 执行的数据类型
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	// 校验安装包的包名与签名是否与当前应用一致
	private boolean isSignedAsInstalled(File file) {
		PackageManager pm = getPackageManager();
		PackageInfo archive = pm.getPackageArchiveInfo(file.getAbsolutePath(), PackageManager.GET_SIGNATURES);
		if (archive == null || archive.signatures == null || !getPackageName().equals(archive.packageName)) {
			return false;
		}
		try {
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			return installed.signatures != null && installed.signatures.length > 0
					&& Arrays.equals(archive.signatures, installed.signatures);
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
