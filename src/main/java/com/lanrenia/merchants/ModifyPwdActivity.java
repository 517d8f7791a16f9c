/*
 * Lets a merchant either change a password by entering the old one, or set a new password for a
 * phone number passed in the intent. The integer "type" extra picks the mode. Input is checked
 * locally first, then posted through HttpManager with a tag. The shared onComplete listener shows
 * a loading dialog while the request runs. On a result of 1 it opens LoginActivity and closes this
 * screen.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改密码
 */
public class ModifyPwdActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * These tags go to startQueuePost, but onComplete ignores the tag, so both requests get the
	 * same success and failure handling.
	 */
	private final static int UPDATE_PASSWORD = 0; //商户修改密码
	private final static int FIND_PASSWORD = 1; //重置密码

	private EditText et_old,et_new,et_again;
	private TextView tv_old,tv_forget;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	private int type;
	private ManageDetailEntity manageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_modify);
		manageDetail = JSONUtils.getObjectByJson(
				MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		// A missing extra defaults to 1, the change-with-old-password mode.
		type = getIntent().getIntExtra("type", 1);
		initView();
		initListener();
	}

	private void initView() {
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
		et_again = (EditText) findViewById(R.id.et_again);
		tv_old = (TextView) findViewById(R.id.tv_old);
		tv_forget = (TextView) findViewById(R.id.tv_forget);
		tv_forget.setOnClickListener(this);
		// Only type 2 hides the old-password fields; every other type keeps them visible.
		if(type == 2){
			tv_old.setVisibility(View.GONE);
			tv_forget.setVisibility(View.GONE);
			et_old.setVisibility(View.GONE);
			setTitleStr("重置密码");
		}else{
			setTitleStr("修改密码");
		}
	}

	private void initListener() {
		findViewById(R.id.tv_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure: //修改/重置 密码
			// Only type 1 takes the old-password path; every other value, including 2, sends the
			// phone-based reset.
			if(type==1){
				updatePassword();
			}else{
				modifyPassword();
			}
			// This runs after either path, whether or not validation passed and a request was
			// sent.
			MyApp.getInstance().setHide(v);
			break;
		case R.id.tv_forget:
			Intent intent = new Intent(ModifyPwdActivity.this,FindPswActivity.class);
			startActivity(intent);
			break;
		}
	}
	/**
	 * 跟据接口获取参数 修改密码
	 */
	private void updatePassword() {
		// All three inputs are trimmed, so "  abc " is checked and sent as "abc", and input made
		// only of spaces counts as empty.
		String oldPwd = et_old.getText().toString().trim();
		String newPwd = et_new.getText().toString().trim();
		String again = et_again.getText().toString().trim();
		// Checks run in order and only the first failure is shown, so an empty old password is
		// reported even if the new ones also mismatch.
		if(TextUtils.isEmpty(oldPwd)){
			MyApp.getInstance().ShowToast("请输入旧密码！");
		}else if(TextUtils.isEmpty(newPwd)){
			MyApp.getInstance().ShowToast("请输入新密码！");
		}else if(TextUtils.isEmpty(again)){
			MyApp.getInstance().ShowToast("请再次输入新密码！");
		}else if(!newPwd.equals(again)){
			MyApp.getInstance().ShowToast("两次输入的新密码不一致！");
		}else{
			Map<String, String> mapPost = new HashMap<String, String>();
			mapPost.put("oldPassword", oldPwd);
			mapPost.put("newPassword", newPwd);
			// The manager's id is appended directly to the endpoint path; the passwords travel as
			// form fields.
			mHttpClient.startQueuePost(HttpUrl.updatePassword + manageDetail.getId(), mapPost, UPDATE_PASSWORD);
		}
	}
	//重置密码
	private void modifyPassword() {
		String newPwd = et_new.getText().toString().trim();
		String again = et_again.getText().toString().trim();
		if(TextUtils.isEmpty(newPwd)){
			MyApp.getInstance().ShowToast("请输入新密码！");
		}else if(TextUtils.isEmpty(again)){
			MyApp.getInstance().ShowToast("请再次输入新密码！");
		}else if(!newPwd.equals(again)){
			MyApp.getInstance().ShowToast("两次输入的新密码不一致！");
		}else{
			Map<String, String> mapPost = new HashMap<String, String>();
			// The phone comes from the launching intent; if that extra is absent, getStringExtra
			// yields null for this field.
			mapPost.put("phone", getIntent().getStringExtra("phone"));
			mapPost.put("password", newPwd);
			mHttpClient.startQueuePost(HttpUrl.modifyPassword, mapPost, FIND_PASSWORD);
		}
	}
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// A null result means the response could not be turned into a ResultBean, so only the
			// generic error is shown.
			if (result != null) {
				if (result.result == 1) {
					MyApp.getInstance().ShowToast("密码修改成功！");
					Intent intent = new Intent(ModifyPwdActivity.this,LoginActivity.class);
					startActivity(intent);
					finish();
				} else {
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// A network error message appears only when no HTTP response arrived; an error with a
			// response just closes the dialog.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};

}
