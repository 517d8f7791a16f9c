/*
 * Lets a merchant exchange points from the stored balance: amount and password are checked
 * locally, then posted, and a successful reply writes the new balance into the saved login JSON
 * before the screen closes with RESULT_OK. The balance shown and checked comes from the login JSON
 * parsed once in onCreate. A reply asking the user to bind an account opens the account management
 * screen.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.WithdrawalEntity;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.util.HashMap;
import java.util.Map;

public class WithdrawalActivity extends BaseActivity implements View.OnClickListener {
	private LoaddingDialog loadDialog;
	private EditText et_price, et_pwd;
	private TextView tv_price;
	private Handler handler;
	private HttpManager mHttpClient;
	private ManageDetailEntity manageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_withdrawal);
		// Parsed before initView because the balance label and every check in onClick read
		// manageDetail.
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(),
				ManageDetailEntity.class);
		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("兑换");
		setOtherButton("兑换记录", this);
		handler = new Handler();
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		tv_price = (TextView)findViewById(R.id.tv_price);
		tv_price.setText("可兑换积分：￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(manageDetail.getRest())));
		et_price=(EditText)findViewById(R.id.et_price);
		et_pwd=(EditText)findViewById(R.id.et_pwd);
	}

	private void initListener() {
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.tv_type).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:
			String price = et_price.getText().toString().trim();
			String pwd = et_pwd.getText().toString().trim();
			double rest = manageDetail.getRest();
			// The pattern accepts forms such as "12", "12.", "12.5" and ".5", so the parseDouble
			// calls below always get a parsable number.
			if (TextUtils.isEmpty(price) || !price.matches("\\d+\\.?\\d*|\\.\\d+")) {
				MyApp.getInstance().ShowToast("请输入兑换数量");
			}else if(Double.parseDouble(price)>rest){
				MyApp.getInstance().ShowToast("兑换数量不能大于当前可兑换积分，当前可兑换积分为"+MyApp.doubleTrans(MyApp.getInstance().setFormat(rest)));
			}else if(Double.parseDouble(price)<200){
				MyApp.getInstance().ShowToast("可兑换积分大于等于200，方可兑换");
			}else if (TextUtils.isEmpty(pwd)) {
				MyApp.getInstance().ShowToast("请输入确认密码");
			}else{
				recodMoney(price,pwd);
			}
			break;
		case R.id.tv_create:
			Intent intent = new Intent(WithdrawalActivity.this,
					WithdrawalListActivity.class);
			startActivity(intent);
			break;
		case R.id.tv_type:
			Intent intent1 = new Intent(WithdrawalActivity.this,
					WithdrawalManagerActivity.class);
			startActivity(intent1);
			break;
		default:
			break;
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
			// Each reply closes the loader opened in onQueueStart.
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				if (result.result == 1) {
					MyApp.getInstance().ShowToast("兑换申请成功，稍后客服会与您联系！");
					WithdrawalEntity entity = JSONUtils.getObjectByJson(result.data, WithdrawalEntity.class);
					// The reply's money field becomes the new balance and is saved back as the
					// login JSON, so screens that parse getLogin later show it.
					manageDetail.setRest(entity.getMoney());
					Gson gson = new Gson();
					MyApp.getInstance().saveLogin(gson.toJson(manageDetail));
					// The 2 s delay lets the success toast show before returning RESULT_OK to the
					// caller.
					handler.postDelayed(new Runnable() {
						
						@Override
						public void run() {
							setResult(RESULT_OK);
							finish();
						}
					}, 2000);
				}else{
					MyApp.getInstance().ShowToast(result.message);
					// Matches the exact server message; after 1.5 s the manager screen opens while
					// this one stays on the stack.
					if(result.message.equals("请先绑定提现帐号")){
						handler.postDelayed(new Runnable() {
							
							@Override
							public void run() {
								Intent intent = new Intent(WithdrawalActivity.this, WithdrawalManagerActivity.class);
								startActivity(intent);
							}
						}, 1500);
					}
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
			// Only failures without an HTTP response get the network toast; other failures just
			// close the loader.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};
	
	/**
	 * Member id and amount go in the query string after the HttpUrl.recodMoney prefix; the
	 * handlers here ignore tag 0.
	 */
	private void recodMoney(String price,String pwd){
		String url =HttpUrl.recodMoney+manageDetail.getId()+"&rest="+price;
		// 密码放在请求体里, 不进地址
		Map<String, String> mapPost = new HashMap<String, String>();
		mapPost.put("password", pwd);
		mHttpClient.startQueuePost(url, mapPost, 0);
	}

}
