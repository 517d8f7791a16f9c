/*
 * Logs staff in. The screen prefills the username that MyApp remembers, then posts the username
 * and password to the server. On success it stores the returned login data and the credentials,
 * and opens HomePageActivity for admin types 1, 2 and 5 or VirtualActivity for any other type. It
 * then starts an update check and finishes. A global-layout listener keeps the scroll area above
 * the soft keyboard on KitKat and later, and clearing the username also clears the password. Back
 * is intercepted: the first press shows a toast and opens a 2-second window, and a second press
 * within it goes to the home screen and ends the process.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.baidu.autoupdatesdk.AppUpdateInfo;
import com.baidu.autoupdatesdk.AppUpdateInfoForInstall;
import com.baidu.autoupdatesdk.BDAutoUpdateSDK;
import com.baidu.autoupdatesdk.CPCheckUpdateCallback;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ManagerRemberEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 登录界面
 * 
 * 
 */
public class LoginActivity extends BaseActivity
		implements View.OnClickListener, TextWatcher {
	private EditText et_phone;
	private EditText et_password;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	/**
	 * Remembered credentials from MyApp; only the username is used here, to prefill et_phone.
	 */
	private ManagerRemberEntity managerInfo;
	/**
	 * These hold the values from the last Login call and are read in the success callback for
	 * remeberMe; the fields themselves are not read again there.
	 */
	private String phone;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// ADJUST_RESIZE lets the window shrink when the keyboard opens, and STATE_HIDDEN keeps the
		// keyboard closed when the screen first appears.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
		setbodyView(R.layout.activity_login);
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("登录");
		setBackGone();

		loadDialog = new LoaddingDialog(this);

		et_phone = (EditText) findViewById(R.id.et_phone);
		et_password = (EditText) findViewById(R.id.et_password);
		managerInfo = MyApp.getInstance().getUsername();
		if (managerInfo != null) {
			et_phone.setText(managerInfo.getUsername());
			// Puts the cursor after the prefilled username.
			et_phone.setSelection(managerInfo.getUsername().length());
		}
		// 键盘弹出时给滚动区域留出键盘高度的底边距
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			final ScrollView scrollView = (ScrollView)findViewById(R.id.scroll);
			final View decorView = getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect rect = new Rect();
					decorView.getWindowVisibleDisplayFrame(rect);
					//计算出可见屏幕的高度
					int displayHight = rect.bottom;
					//获得屏幕整体的高度
					int hight = decorView.getRootView().getHeight();
					//获得键盘高度
					int keyboardHeight = hight - displayHight;
					// Example: a root height of 1920 and a visible-frame bottom of 1100 give an
					// 820-pixel bottom margin; when the keyboard closes, the bottom nears the root
					// height and the margin shrinks back toward 0.
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
					// 边距没变就不再请求布局, 否则每次布局都会再触发一次布局
					if (layoutParams.bottomMargin != keyboardHeight) {
						layoutParams.setMargins(0, 0, 0, keyboardHeight);
						scrollView.requestLayout();
					}
				}
			});
		}
	}

	private void initListener() {
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.tv_forget).setOnClickListener(this);
		et_phone.addTextChangedListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure: // 登录
			Login();
			MyApp.getInstance().setHide(v);
			break;
		case R.id.tv_forget: // 忘记密码
			toActivity(FindPswActivity.class);
			break;
		}
	}

	/**
	 * Request tag passed to startQueuePost and matched in onCompleteSu; no other tag is handled.
	 */
	private static final int LOGIN = 1;
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int WhatSend) {
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int WhatSend) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				if (result.result == 1) {
					switch (WhatSend) {
					case LOGIN:
						// saveLogin must run before getLogin two lines below, because manageDetail
						// is parsed back from the data just stored.
						MyApp.getInstance().saveLogin(result.data);
						MyApp.getInstance().remeberMe(phone, password);
						ManageDetailEntity manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
						// Types 1, 2 and 5 lead to HomePageActivity; every other type, 3 included,
						// leads to VirtualActivity.
						if (manageDetail.getAdminType() == 1 || manageDetail.getAdminType() == 2) {
							toActivity(HomePageActivity.class);
						} else if (manageDetail.getAdminType() == 5) {
                            toActivity(HomePageActivity.class);
                        } else {
							toActivity(VirtualActivity.class);
						}
						BDAutoUpdateSDK.cpUpdateCheck(LoginActivity.this,new MyCPCheckUpdateCallback());
						// Finishing removes the login screen from the back stack, so Back on the
						// next screen does not return here.
						finish();
						break;
					}
				} else {
					// A rejected login clears only the password; the username stays for the next
					// try.
					et_password.setText("");
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int WhatSend) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// As on the other screens, only failures with no HTTP response produce a toast.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}

		}
	};

	/**
	 * Empty handler: the update check runs, but nothing is done with its result here.
	 */
	private class MyCPCheckUpdateCallback implements CPCheckUpdateCallback {
		@Override
		public void onCheckUpdateCallback(AppUpdateInfo appUpdateInfo, AppUpdateInfoForInstall appUpdateInfoForInstall) {

		}
	}
	/* 登录操作 */
	private void Login() {
		phone = et_phone.getText().toString().trim();
		password = et_password.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			MyApp.getInstance().ShowToast("请输入用户名！");
		} else if (TextUtils.isEmpty(password)) {
			MyApp.getInstance().ShowToast("请输入用户密码！");
		} else {
			Map<String, String> mapPost = new HashMap<String, String>();
			mapPost.put("username", phone);
			mapPost.put("password", password);
			// The credentials go as POST form fields rather than in the URL query string.
			mHttpClient.startQueuePost(HttpUrl.LOGIN, mapPost, LOGIN);
		}
	}

	private void toActivity(Class<?> targetActivity) {
		Intent intent = new Intent(this, targetActivity);
		startActivity(intent);

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Only an empty username, for example after deleting it all, wipes the password; partial
		// edits leave it as it is.
		if (s.length() == 0) {
			et_password.setText("");
		}

	}

	private static Boolean isExit = false;

	@Override

	public boolean dispatchKeyEvent(KeyEvent event) {

		// A Back key-down goes to exitBy2Click and returns false without calling super; every
		// other event, including the Back key-up, goes through normal dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			exitBy2Click(); // 调用双击退出函数
		} else {

			return super.dispatchKeyEvent(event);
		}
		return false;

	}

	/**
	 * 双击返回键，退出程序
	 * 
	 */

	private void exitBy2Click() {

		Timer tExit = null;

		// isExit is static, so the armed state belongs to the class and not to one activity
		// instance.
		if (isExit == false) {

			isExit = true; // 准备退出

			Toast.makeText(this, getResources().getString(R.string.app_double_exite), Toast.LENGTH_SHORT).show();

			tExit = new Timer();

			// The task runs on the Timer's own thread after 2000 ms and only resets the flag.
			tExit.schedule(new TimerTask() {

				@Override
				public void run() {

					isExit = false; // 取消退出
				}

			}, 2000); // 如果2秒钟内没有按下返回键，则启动定时器取消掉刚才执行的任务

		} else {

			// A second press inside the window brings up the launcher, then System.exit(0) ends
			// the process.
			Intent startMain = new Intent(Intent.ACTION_MAIN);
			startMain.addCategory(Intent.CATEGORY_HOME);
			startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(startMain);
			System.exit(0);

		}

	}
}
