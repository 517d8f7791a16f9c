/*
 * Shows the member's exchange records in a pull-to-refresh list, one page per request. Pulling
 * down resets page to 1 and sets isRefresh so the reply replaces the list; pulling up asks for the
 * next page and the reply is appended. A failed request clears isRefresh and steps page back, so
 * the next pull asks for the same page again.
 */
package com.lanrenia.merchants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.WithdrawalAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.PageEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.WithdrawalListEntity;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class WithdrawalListActivity extends BaseActivity implements PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener {
	private LoaddingDialog loadDialog;
	private PullToRefreshView pullrefresh_lv;
	private ListView lv_content;
	private HttpManager mHttpClient;
	private WithdrawalAdapter withdrawalAdapter;
	private ArrayList<WithdrawalListEntity> withdrawalList;
	private ManageDetailEntity manageDetail;
	/**
	 * One-based page number sent as pageNo in the next request.
	 */
	private int page = 1;
	/**
	 * Set by a pull-down so its reply replaces the list instead of appending; cleared when the
	 * reply or a failure arrives.
	 */
	private boolean isRefresh = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_withdrawal_list);
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(),
				ManageDetailEntity.class);
		initView();
	}
	
	private void initView() {
		setTitleStr("兑换记录");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		pullrefresh_lv = (PullToRefreshView) findViewById(R.id.pullrefresh_lv);
		pullrefresh_lv.setOnHeaderRefreshListener(this);
		pullrefresh_lv.setOnFooterRefreshListener(this);
		lv_content = (ListView) findViewById(R.id.lv_content);
		View headView = LayoutInflater.from(this).inflate(R.layout.layout_withdrawal_list_head, null);
		lv_content.addHeaderView(headView);
		// withdrawalList is still null here; the adapter gets real rows through setData once the
		// first page arrives.
		withdrawalAdapter = new WithdrawalAdapter(WithdrawalListActivity.this, withdrawalList);
		lv_content.setAdapter(withdrawalAdapter);
		getWithdrawalList();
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
			// A null result only closes the loader and leaves the list unchanged.
			if (result != null) {
				if (result.result == 1) {
					PageEntity entity = JSONUtils.getObjectByJson(result.data,PageEntity.class);
					// Page 1 or a refresh replaces the list; a later page is appended, so 10 rows
					// from page 2 added to 10 from page 1 gives 20.
					if (page == 1 || isRefresh) {
						pullrefresh_lv.onHeaderRefreshComplete("更新于："
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.format(new Date()));
						pullrefresh_lv.onFooterRefreshComplete();
						if (isRefresh) {
							isRefresh = false;
						}
						if (entity != null) {
							withdrawalList = entity
									.getDataList();
						}
					} else {
						pullrefresh_lv.onFooterRefreshComplete();
						if (entity != null) {
							withdrawalList.addAll(entity
									.getDataList());
						}
					}
					// An empty result shows the server's message instead of rows.
					if (withdrawalList == null || withdrawalList.size() == 0) {
						MyApp.getInstance().ShowToast(result.message);
					}
					withdrawalAdapter.setData(withdrawalList);
				} else {
					MyApp.getInstance().ShowToast(R.string.getdata_error);
				}
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// 加载失败, 页数退回
			isRefresh = false;
			// A failed page 3 returns to 2, so the next pull-up asks for page 3 again; page 1 is
			// never lowered.
			if (page > 1) {
				page--;
			}
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 还没有取到记录时重取第一页
		if (withdrawalList != null) {
			page++;
		}
		// Both indicators are closed right after the request is queued rather than when the reply
		// lands.
		getWithdrawalList();
		pullrefresh_lv.onHeaderRefreshComplete("更新于："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()));
		pullrefresh_lv.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		isRefresh = true;
		// a pull-down refresh reloads from the first page
		page = 1;
		getWithdrawalList();
		pullrefresh_lv.onHeaderRefreshComplete("更新于："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
						.format(new Date()));
		pullrefresh_lv.onFooterRefreshComplete();
	}
	
	/**
	 * Member id and page are appended to the HttpUrl.getRecordInfo prefix; the handlers ignore tag
	 * 0.
	 */
	private void getWithdrawalList(){
		String url =HttpUrl.getRecordInfo+manageDetail.getId()
				+ "&pageNo=" + page;
		mHttpClient.startQueue(url, 0);
	}

}
