/*
 * Resets a forgotten password in two server steps: first it asks the server to text a code to the
 * entered phone, then it has the server check that code and opens ModifyPwdActivity with type 2
 * and the phone. Both requests share one HttpManager. The callback tells them apart by the tag
 * passed to startQueue, SEND_CODE or VARPASSWORDCODE. After the first successful send, an
 * SmsContent observer is registered on the SMS provider together with et_code, and onDestroy
 * unregisters it. A 60-second TimeCount locks the send button while it counts down.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.SmsContent;

/**
 * 找回密码
 * 
 * 
 */
public class FindPswActivity extends BaseActivity implements View.OnClickListener {
	private EditText et_phone, et_code;
	private TextView tv_code;
	private TimeCount time;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	/**
	 * Request tags handed to startQueue and matched against WhatSend in onCompleteSu.
	 */
	private final static int SEND_CODE = 0;
	private final static int VARPASSWORDCODE = 1;

	private SmsContent content; // 读短信里验证码的监听

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_find_psw);
		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("找回密码");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);

		// 60 000 ms in all with one tick per 1 000 ms; for example, 45 000 ms left shows 45秒 on
		// the button.
		time = new TimeCount(60000, 1000);
		tv_code = (TextView) findViewById(R.id.tv_code);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_code = (EditText) findViewById(R.id.et_code);

	}

	private void initListener() {
		findViewById(R.id.tv_next).setOnClickListener(this);
		tv_code.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_code: // 发送验证码
			sendCode();
			break;

		case R.id.tv_next: // 下一步
			varPasswordCode();
			// The keyboard is hidden after the check runs, even when validation stopped the
			// request.
			MyApp.getInstance().setHide(v);
			break;
		}
	}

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
					case SEND_CODE: // 发送验证码
						// The observer is registered only once; later resends reuse it, so
						// onDestroy has just one to unregister.
						if (content == null) {
							content = new SmsContent(FindPswActivity.this, new Handler(), et_code);
							getContentResolver().registerContentObserver(Uri.parse("content://sms/"),true, content);
						}
						break;

					case VARPASSWORDCODE: // 验证码校验
						Intent intent = new Intent(FindPswActivity.this, ModifyPwdActivity.class);
						intent.putExtra("type", 2);
						// The phone is read again from the field when the reply arrives, so
						// whatever the field holds then is what gets passed on.
						intent.putExtra("phone", et_phone.getText().toString().trim());
						startActivity(intent);
						break;
					}
				} else {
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
			// No HTTP response gives the network toast; a server response that still failed gives
			// the generic data-error toast.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}

		}
	};

	/* 发送验证码 */
	private void sendCode() {
		String phone = et_phone.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			MyApp.getInstance().ShowToast("请输入手机号！");
		} else if (!MyApp.getInstance().isMobileNO(phone)) {
			MyApp.getInstance().ShowToast("请输入有效的手机号！");
		} else {
			mHttpClient.startQueue(HttpUrl.sendCode + phone, SEND_CODE);
			// The countdown starts as soon as the request is queued rather than on the server's
			// reply, so the button is locked even if sending fails.
			time.start();
		}
	}

	/* 验证码验证 */
	private void varPasswordCode() {
		String phone = et_phone.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(phone)) {
			MyApp.getInstance().ShowToast("请输入手机号！");
		} else if (!MyApp.getInstance().isMobileNO(phone)) {
			MyApp.getInstance().ShowToast("请输入有效的手机号！");
		} else if (TextUtils.isEmpty(code)) {
			MyApp.getInstance().ShowToast("请输入验证码！");
		} else { // 验证码由服务器校验
			// The time parameter carries the current millisecond clock, so no two verification
			// URLs are the same.
			mHttpClient.startQueue(HttpUrl.varPasswordCode + phone + "&code=" + code + "&time="
					+ System.currentTimeMillis(), VARPASSWORDCODE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops pending ticks, so onTick and onFinish no longer touch tv_code after the
		// activity is destroyed.
		time.cancel();
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
	}

	/* 验证码定时器 */
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);// 参数依次为总时长,和计时的时间间隔
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_code.setText("重新获取");
			// Restores the clickability that every onTick removes.
			tv_code.setClickable(true);
			tv_code.setTextColor(getResources().getColor(R.color.white_background));
			tv_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.select_btn_red));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_code.setClickable(false);
			tv_code.setBackgroundDrawable(getResources().getDrawable(R.drawable.shape_text_grey));
			tv_code.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			tv_code.setText(millisUntilFinished / 1000 + "秒");

		}
	}
}
