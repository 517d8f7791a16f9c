/*
 * Shows a question-and-answer web page loaded from the server. Its address carries the logged-in
 * manager's admin type, so the server decides which content to return.
 */
package com.lanrenia.merchants;

import android.os.Bundle;
import android.webkit.WebView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

/*
 * 常见问题
 */
public class ProblemActivity extends BaseActivity {
	private WebView webView;
	private ManageDetailEntity manageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_problem);
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
	}

	private void initView() {
		setTitleStr("常见问题");
		webView = (WebView) findViewById(R.id.webview);
		loadLocalHtml();
	}

	/**
	 * The name says local, but the page is fetched from the remote address built from
	 * HttpUrl.server_head.
	 */
	public void loadLocalHtml() {
		// JavaScript is turned on before the load so the page's scripts run from the first
		// request.
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(HttpUrl.server_head + "qa/qaBusiness?adminType=" + manageDetail.getAdminType());
	}
	
}
