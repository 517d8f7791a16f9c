/*
 * Lets the merchant pick a cancellation reason for one order and sends it to the server as query
 * parameters appended to HttpUrl.cancelOrder. The radio buttons only update remarkType and
 * statusRemark. The confirm button checks them and calls CancelOrder, which starts request tag 0
 * on the HttpManager created in initView. Its queue listener shows the loading dialog when a
 * request starts and closes it on completion. On result 1 it opens the order list after half a
 * second.
 */
package com.lanrenia.merchants.order;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;

import com.android.volley.VolleyError;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;

import java.net.URLEncoder;

/**
 * 取消订单
 */
public class CancelOrderActivity extends BaseActivity implements View.OnClickListener {
	private RadioGroup rg_reason;
	private EditText et_other;

	private String orderId;//订单id
	/**
	 * Starts on the same reason that initView pre-checks, so confirming without touching the radio
	 * group still sends a valid remark.
	 */
	private String statusRemark = "包间已满"; //未选择理由传"包间已满"
	private int remarkType = 0;//选择其他理由为1，其他为0
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_cancel_order);
		orderId=getIntent().getStringExtra("orderId");
		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("取消订单");
		mHttpClient=new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog=new LoaddingDialog(this);
		
		et_other=(EditText)findViewById(R.id.et_other);
		rg_reason=(RadioGroup)findViewById(R.id.rg_reason);
		rg_reason.check(R.id.rb_full);
	}

	private void initListener() {
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.rb_full).setOnClickListener(this);
		findViewById(R.id.rb_no).setOnClickListener(this);
		findViewById(R.id.rb_time).setOnClickListener(this);
		findViewById(R.id.rb_other).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure://确定
			// For the free-text reason, the typed text is trimmed and replaces statusRemark. An
			// empty entry only shows a toast, and no request is sent.
			if(remarkType==1){//选择其他理由
				statusRemark=et_other.getText().toString().trim();
				if(TextUtils.isEmpty(statusRemark)){
					MyApp.getInstance().ShowToast("请输入拒绝原因");
				}else{
					CancelOrder();
				}
			}else{//选择默认理由
				CancelOrder();
			}
			MyApp.getInstance().setHide(v);
			break;
		case R.id.rb_full://包间已满
			remarkType=0;
			statusRemark="包间已满";
			break;
		case R.id.rb_time://非营业时间
			remarkType=0;
			statusRemark="非营业时间";
			break;
		case R.id.rb_no://无包厢符合要求
			remarkType=0;
			statusRemark="无包厢符合要求";
			break;
		case R.id.rb_other://其他理由
			remarkType=1;
			break;
		}
	}
	private HttpManager mHttpClient; 
	
	private LoaddingDialog loadDialog;
	/**
	 * Assigned at construction but reads loadDialog only when a request fires, by which time
	 * initView has created it.
	 */
	HttpManager.OnQueueComplete onComplete=new HttpManager.OnQueueComplete() {		
		@Override
		public void onQueueStart(int tag) {
			if(!loadDialog.isShowing())loadDialog.show();
		}
		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			if(loadDialog.isShowing())loadDialog.dismiss();
			if(result!=null){
				if(result.result==1){
					MyApp.getInstance().ShowToast("订单已取消");
					Handler handler=new Handler();
					// The 500 ms delay lets the success toast show before OrderListActivity
					// starts; this activity is not finished here.
					handler.postDelayed(new Runnable() {					
						@Override
						public void run() {
							Intent intent=new Intent(CancelOrderActivity.this,OrderListActivity.class);
							startActivity(intent);
						}
					},500);
				}else{
					MyApp.getInstance().ShowToast(result.message);
				}
			}else{
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if(loadDialog.isShowing())loadDialog.dismiss();
			// Failures that did carry an HTTP response close the dialog without a toast.
			if(volleryError.networkResponse==null){
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};
	
	/**
	 * Both branches build the same query: the encoded orderId, the encoded statusRemark and a
	 * fixed type=1. A null orderId becomes the text "null" through String.valueOf. In the
	 * free-text branch the untrimmed text is read again, so spaces the user typed at either end
	 * are sent.
	 */
	private void CancelOrder(){
		if(remarkType==0){
			String url= HttpUrl.cancelOrder+URLEncoder.encode(String.valueOf(orderId))+
					"&statusRemark="+URLEncoder.encode(statusRemark)+"&type=1";
			mHttpClient.startQueue(url,0);
		}else{
			statusRemark=et_other.getText().toString();
			if(TextUtils.isEmpty(statusRemark)){
				MyApp.getInstance().ShowToast("请输入其他理由！");
			}else{
				String url= HttpUrl.cancelOrder+URLEncoder.encode(String.valueOf(orderId))+
						"&statusRemark="+URLEncoder.encode(statusRemark)+"&type=1";
				mHttpClient.startQueue(url,0);
			}
		}
	}
}
