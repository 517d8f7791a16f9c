/*
 * Hosts a web-based quick-payment flow and routes its link clicks. Each URL the page tries to open
 * is matched by substring and then either loaded in place, opened as a native screen, or used to
 * close the activity. webPage records the current step (1 start, 2 intermediate, 3 after success).
 * The hardware back key and the title back button both use it to either step the WebView back or
 * finish. The first page loaded depends on whether a "Phone" extra was supplied.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.merchants.order.CreateOrderActivity;
import com.lanrenia.merchants.order.CreateStatementsActivity;
import com.lanrenia.merchants.order.OrderListActivity;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

/**
 * 快捷买单
 */
public class QuickBillAtivity extends BaseActivity implements View.OnClickListener{
	private WebView webView;
	private String UserPhone;
	/**
	 * Starts at 1 to match the entry page loaded in loadLocalHtml.
	 */
	private int webPage = 1;
	private ManageDetailEntity manageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_quick_bill);
		UserPhone = getIntent().getStringExtra("Phone");
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
	}

	private void initView() {
		setTitleStr("快捷买单");
		setBack(this);
		webView = (WebView) findViewById(R.id.webview);
		loadLocalHtml();
	}

	public void loadLocalHtml() {
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				MyApp.getLog().i(url);
				// Branches are tested top to bottom and the first match wins. A URL containing
				// both "quickPay" and "back" is loaded as step 1 rather than closing the screen.
				if (url.contains("chooseCoupon")) {
					webPage = 2;
					webView.loadUrl(url);
				} else if (url.contains("pushSuccess")) {
					webPage = 3;
					webView.loadUrl(url);
				} else if(url.contains("checkOrderList")){
					//跳转到订单列表
					Intent intent = new Intent(QuickBillAtivity.this, OrderListActivity.class);
					startActivity(intent);
					finish();
				} else if (url.contains("quickPay")) {
					webPage = 1;
					webView.loadUrl(url);
				} else if(url.contains("quicklist?t=1")){
					Intent intent = new Intent(QuickBillAtivity.this,CreateOrderActivity.class);
					startActivity(intent);
				} else if(url.contains("quicklist?t=0")){
					Intent intent = new Intent(QuickBillAtivity.this,CreateStatementsActivity.class);
					startActivity(intent);
				} else if(url.contains("back")){
					finish();
				} else {
					// Any unmatched URL is loaded in place and treated as an intermediate step.
					webPage = 2;
					webView.loadUrl(url);
				}
				// Returning true for every URL stops the WebView from loading anything on its own;
				// each load happens only through the explicit loadUrl calls above.
				return true;
			}});
		// A null or empty phone opens the general entry page; otherwise the pay page is opened
		// directly for that phone number.
		if (UserPhone != null && !UserPhone.equals("")) {
			webView.loadUrl(HttpUrl.server_head + "quickorder/quickPay?managerId=" + manageDetail.getId() + "&phone=" + UserPhone);
		} else {
			webView.loadUrl(HttpUrl.server_head + "quickpay/quick_index?managerId=" + manageDetail.getId());
		}
		

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			// From step 2, back goes to the previous web page and marks step 1, so a second press
			// closes the screen. From steps 1 and 3 it closes at once.
			if (webPage != 1 && webPage != 3) {
				webPage = 1;
				webView.goBack();
			} else {
				finish();
			}
			// The back key-down is handled here and never reaches super, so only the logic above
			// decides what back does.
			return false;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onClick(View v) {
		// The title back button uses the same step rules as the hardware back key.
		if (webPage != 1 && webPage != 3) {
			webPage = 1;
			webView.goBack();
		} else {
			finish();
		}
		MyApp.getInstance().setHide(v);	
	}
	
}
