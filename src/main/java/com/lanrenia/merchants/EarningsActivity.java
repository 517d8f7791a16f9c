/*
 * Shows the logged-in staff member's profit records in a pull-to-refresh list, fetched from the
 * server 30 per page. onCreate parses the stored login JSON into manageDetail. Its id goes into
 * every request, and its admin type decides whether the hint is shown and how the adapter is set
 * up. A header pull resets page to 1, and a footer pull advances it; both then call getList. The
 * shared onComplete callback either replaces SrProfitList (first page or refresh) or appends to
 * it. A failed load steps page back, so the next footer pull asks for that page again.
 */
package com.lanrenia.merchants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.EarningsAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.OrderManagerEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.SrProfitEntity;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 工作人员收益明细
 *
 */
public class EarningsActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pullrefresh_lv; //上啦下拉 自定义ListView
	private ListView lv_content;  //页面列表
	private EarningsAdapter earningsAdapter;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	private ManageDetailEntity manageDetail;
	private OrderManagerEntity orderManger;
	private ArrayList<SrProfitEntity> SrProfitList;
	/**
	 * 1-based page number sent as pageNo: reset to 1 by a header pull, raised by a footer pull
	 * once a list exists, and lowered again when that request fails.
	 */
	private int page = 1;
	private LinearLayout ll_hint;
	/**
	 * Set by a header pull and cleared by the next response, whether that response succeeds or
	 * fails, so one refresh marks at most one reply.
	 */
	private boolean isRefresh = false;
	private int AdminType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_earnings);
		// 登录人员的信息
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
	}

	private void initView() {
		setTitleStr("收益明细");

		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);

		ll_hint = (LinearLayout) findViewById(R.id.ll_hint);

		// Admin type 3 hides the hint block; every other type leaves it as the layout declares it.
		if (manageDetail.getAdminType() == 3) {
			ll_hint.setVisibility(View.GONE);
		}

		pullrefresh_lv = (PullToRefreshView) findViewById(R.id.pullrefresh_lv);
		pullrefresh_lv.setOnHeaderRefreshListener(this);
		pullrefresh_lv.setOnFooterRefreshListener(this);
		lv_content = (ListView) findViewById(R.id.lv_content);
		//添加头部创建的层
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_earning_item, null);
		// The header row is added before setAdapter, and the adapter starts with null data until
		// the first successful response calls setData.
		lv_content.addHeaderView(headView);
		earningsAdapter = new EarningsAdapter(this, null, manageDetail.getAdminType());
		lv_content.setAdapter(earningsAdapter);

		getList();
	}

	private void getList() {
		// Example: with page 2 the request ends in the manager id followed by
		// &pageNo=2&pageSize=30&dataType=1; tag 0 is not checked by the callback.
		mHttpClient.startQueue(HttpUrl.getManagerProfit + manageDetail.getId() + "&pageNo=" + page + "&pageSize=30&dataType=1", 0);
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
					// A first-page or refresh reply closes both pull indicators, stamps the header
					// with the current time and replaces the whole list with the reply's records.
					if (page == 1 || isRefresh) {
						pullrefresh_lv.onHeaderRefreshComplete("更新于：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						pullrefresh_lv.onFooterRefreshComplete();
						if (isRefresh) {
							isRefresh = false;
						}
						OrderManagerEntity entity = JSONUtils.getObjectByJson(result.data, OrderManagerEntity.class);
						if (entity != null) {
							SrProfitList = entity.getSrProfitList();
						}
					} else {
						// Later pages only close the footer and append their records to the list
						// already held.
						pullrefresh_lv.onFooterRefreshComplete();
						OrderManagerEntity entity = JSONUtils.getObjectByJson(result.data, OrderManagerEntity.class);
						if (entity != null) {
							SrProfitList.addAll(entity.getSrProfitList());
						}
					}
					// After an append the adapter receives the same list object, now longer, so
					// earlier rows stay in place.
					earningsAdapter.setData(SrProfitList);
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
			// 刷新或加载失败: 收起头部和底部 (没有更新, 不写更新时间), 页数退回
			pullrefresh_lv.onHeaderRefreshComplete(null);
			pullrefresh_lv.onFooterRefreshComplete();
			isRefresh = false;
			// Example: a footer pull moved page from 2 to 3 and the load failed, so page returns
			// to 2; page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			// Only failures with no HTTP response get a toast; a server error response just closes
			// the indicators silently.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}

		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 还没有取到列表时重取第一页
		if (SrProfitList != null) {
			page++;
		}
		getList();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		isRefresh = true;
		getList();
	}

}
