/*
 * Binds a withdrawal account for the logged-in manager, whose details are parsed from MyApp's
 * stored login JSON. Two requests are told apart by tag: 0 sends a verification code to the
 * manager's phone and starts a 60-second countdown on the code button, and 1 posts the manager id,
 * account name, account and code. After the first successful code request an SmsContent observer
 * tied to et_code is registered on the SMS provider, and onDestroy unregisters it. A successful
 * bind closes the screen after one second and asks MyApp to destroy "WithdrawalManagerActivity".
 */
package com.lanrenia.merchants;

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
import com.lanrenia.entity.LoginCodeEntity;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.utils.SmsContent;

import java.util.HashMap;
import java.util.Map;

public class BindingActivity extends BaseActivity implements View.OnClickListener {

	private ManageDetailEntity manageDetail;
	private EditText et_name,et_username,et_code;
	private TextView tv_code;
	private TimeCount time;
	private String Code;
	private LoginCodeEntity loginCode;
	private SmsContent content;//短信监听, 只注册一个
	//online
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_binding_withdrawal);
		manageDetail = JSONUtils.getObjectByJson(
				MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
		initListener();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// content is only created after a successful code request, so it may still be null here.
		if (content != null) {
			getContentResolver().unregisterContentObserver(content);
		}
	}
	
	private void initView() {
		setTitleStr("支付宝绑定");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		// 60000 ms in total with a tick every 1000 ms, so the label counts down in whole seconds.
		time = new TimeCount(60000, 1000);
		et_name = (EditText)findViewById(R.id.et_name);
		et_username = (EditText)findViewById(R.id.et_username);
		et_code = (EditText)findViewById(R.id.et_code);
		tv_code = (TextView)findViewById(R.id.tv_code);
	}

	private void initListener() {
		tv_code.setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			Binding();
			break;
		case R.id.tv_code:
			getCode();
			break;
		default:
			break;
		}
	}

	/**
	 * 获取验证码
	 */
	private void getCode() {
		// The timer starts before the request, so the button stays locked for the full countdown
		// even if the request fails.
		time.start();
		mHttpClient.startQueue(HttpUrl.GETCODE
				+ manageDetail.getPhone(), 0);
	}

	/**
	 * 确定绑定
	 */
	private void Binding(){
		String withdrawalName = et_name.getText().toString().trim();
		String withdrawalAccount = et_username.getText().toString().trim();
		String code = et_code.getText().toString().trim();
		// Fields are checked in order and only the first empty one is reported; trim makes
		// whitespace-only input count as empty.
		if (TextUtils.isEmpty(withdrawalName)){
			MyApp.getInstance().ShowToast("请输入支付宝账号姓名！");
		}else if (TextUtils.isEmpty(withdrawalAccount)){
			MyApp.getInstance().ShowToast("请输入支付宝账户！");
		}else if (TextUtils.isEmpty(code)){
			MyApp.getInstance().ShowToast("请输入验证码！");
		}else{
			Map<String, String> mapPost = new HashMap<String, String>();
			mapPost.put("managerId", manageDetail.getId());
			mapPost.put("withdrawalName",withdrawalName);
			mapPost.put("withdrawalAccount",withdrawalAccount);
			mapPost.put("code", code);
			// Tag 1 separates this post from the code request, tag 0.
			mHttpClient.startQueuePost(HttpUrl.BINDWITHDRAWALACCOUNT,  mapPost, 1);
		}
	}
	
	class TimeCount extends CountDownTimer {
		public TimeCount(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			tv_code.setText("重新获取");
			// Re-enables the code button so a new code can be requested.
			tv_code.setClickable(true);
			tv_code.setTextColor(getResources().getColor(R.color.color_red));
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			tv_code.setClickable(false);
			tv_code.setTextColor(getResources().getColor(R.color.str_color_gray_h));
			// Integer division floors the seconds, e.g. 59999 ms shows as 59.
			tv_code.setText(millisUntilFinished / 1000 + "秒");
		}
	}

	/***
	 * 显示异步请求结果
	 */
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int Tag) {
			// Only the bind request, tag 1, shows the loading dialog; the code request runs
			// without it.
			if (!loadDialog.isShowing() &&  Tag == 1){
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int Tag) {
			if (loadDialog.isShowing() &&  Tag == 1){
				loadDialog.dismiss();
			}
			if (result != null) {
				if (result.result == 1) {
					switch (Tag) {
					case 0:
						loginCode = JSONUtils.getObjectByJson(
								result.data, LoginCodeEntity.class);
						// Assumes the reply parses to a non-null LoginCodeEntity.
						Code = loginCode.getCode();
						if (content == null) {
							content = new SmsContent(BindingActivity.this,
									new Handler(), et_code);
							getContentResolver().registerContentObserver(
									Uri.parse("content://sms/"), true, content);
						}
						break;
					case 1:
						Handler handler = new Handler();
						// Waits one second before closing this screen and the named withdrawal
						// manager screen.
						handler.postDelayed(new Runnable() {
							public void run() {
								finish();
								MyApp.getInstance().destoryActivity("WithdrawalManagerActivity");
							}
						}, 1000);
						break;
					default:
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
		public void onCompleteFail(VolleyError volleryError, int Tag) {
			if (loadDialog.isShowing() &&  Tag == 1){
				loadDialog.dismiss();
			}
			// Only errors with no HTTP response produce a toast.
			if (volleryError.networkResponse == null)
				MyApp.getInstance().ShowToast(R.string.network_error);

		}

	};
	
	
}
