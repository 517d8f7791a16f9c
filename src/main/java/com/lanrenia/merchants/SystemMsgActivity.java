/*
 * Shows a paged list of messages fetched over HTTP, with pull-down refresh and pull-up loading of
 * more pages. onCreate builds the views, hooks this activity up as the pull and click listener,
 * and starts the first request; every request goes through getMessageList with the current page
 * number. Results come back to the onComplete callbacks, which either replace or extend
 * messageList, feed it to the adapter and switch to the empty view when there is nothing to show.
 * The shared page and isRefresh fields decide which path a result takes, and the category tabs
 * only show a toast.
 */
package com.lanrenia.merchants;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.SystemMsgAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.MessageEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SystemMsgActivity extends BaseActivity implements View.OnClickListener,PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener{
	private ListView lv_content;//显示数据
	SystemMsgAdapter systemMsgAdapter;//适配器
	/**
	 * Page numbers start at 1 and are sent as pageNo; a failed later page is rolled back by one.
	 */
	private int page = 1;//页数
	private boolean isRefresh = false;//是否刷新
	/**
	 * Null until the first successful load, and null again if a page-one result cannot be parsed;
	 * replaced on page one or refresh, appended otherwise.
	 */
	private ArrayList<MessageEntity> messageList;//消息
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	private PullToRefreshView pullrefresh_lv;
	private LinearLayout ll_nodata; //没数据时显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_system_msg);
		initView();
		initListener();
	}

	private void initView() {
		mHttpClient = new HttpManager(this);
		// The listener must be set here because the first request starts at the end of this
		// method; onComplete is a field initializer, so it is already non-null.
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		pullrefresh_lv = (PullToRefreshView) findViewById(R.id.pullrefresh_lv);
		pullrefresh_lv.setOnHeaderRefreshListener(this);
		pullrefresh_lv.setOnFooterRefreshListener(this);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		lv_content = (ListView) findViewById(R.id.lv_content);
		systemMsgAdapter = new SystemMsgAdapter(SystemMsgActivity.this);
		lv_content.setAdapter(systemMsgAdapter);
		// With page 1 and isRefresh false, this first result takes the replace branch.
		getMessageList();
	}

	private void initListener() {
		findViewById(R.id.tv_all).setOnClickListener(this);//全部
		findViewById(R.id.tv_pre).setOnClickListener(this);//预订
		findViewById(R.id.tv_pay).setOnClickListener(this);//支付
		findViewById(R.id.tv_back).setOnClickListener(this);//退单
		findViewById(R.id.tv_other).setOnClickListener(this);//其他
	}

	@Override
	public void onClick(View v) {
		// Tapping a tab only toasts its label; no filtered request is made.
		switch (v.getId()) {
		case R.id.tv_all:
			MyApp.getInstance().ShowToast("全部");
			break;
		case R.id.tv_pay:
			MyApp.getInstance().ShowToast("支付");
			break;
		case R.id.tv_other:
			MyApp.getInstance().ShowToast("其他");
			break;
		case R.id.tv_pre:
			MyApp.getInstance().ShowToast("预订");
			break;
		case R.id.tv_back:
			MyApp.getInstance().ShowToast("退单");
			break;
		default:
			break;
		}
	}

	/**
	 * The tag argument is ignored, as every request is started with tag 0.
	 */
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {
		public void onQueueStart(int tag) {
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		};

		@SuppressWarnings("unchecked")
		public void onCompleteSu(ResultBean result, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				// Appends only for a later page that is not a pull-down refresh; a later page is asked
				// for only once messageList holds a first-page result.
				if (page != 1 && !isRefresh) {// 非首次加载,上拉加载更多
					pullrefresh_lv.onFooterRefreshComplete();
					@SuppressWarnings("static-access")
					ArrayList<MessageEntity> list = JSONUtils.getListByJson(result.data, MessageEntity.class);
					if (list != null) {
						messageList.addAll(list);
					}
				} else {
					pullrefresh_lv.onHeaderRefreshComplete("更新于："
							+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
									.format(new Date()));
					pullrefresh_lv.onFooterRefreshComplete();
					if (isRefresh) {// 刷新首页
						isRefresh = false;
					}
					messageList = JSONUtils.getListByJson(result.data, MessageEntity.class);
				}
				// A null or empty list hides the pull view and shows ll_nodata instead.
				if (messageList == null || messageList.size() == 0) {
						pullrefresh_lv.setVisibility(View.GONE);
						ll_nodata.setVisibility(View.VISIBLE);
				} else {
					systemMsgAdapter.setData(messageList);
					ll_nodata.setVisibility(View.GONE);
				}
			} else {
				// A null result toasts an error but leaves page and isRefresh as they were.
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}

		};

		public void onCompleteFail(VolleyError volleryError, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// 加载失败, 页数退回
			isRefresh = false;
			// For example, a failing page 3 sets page back to 2, so the next pull-up asks for page
			// 3 again; page 1 is never lowered.
			if (page > 1) {
				page--;
			}
			// Only a failure with no HTTP response is reported; an error response shows no toast
			// here.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		};

	};

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// page is raised before the request starts, so the success callback sees page != 1 and
		// takes the append path; with no list yet the first page is asked for again.
		if (messageList != null) {
			page++;
		}
		getMessageList();
		// The indicators are closed right away, before the response, and onCompleteSu closes them
		// again.
		pullrefresh_lv.onHeaderRefreshComplete("更新于："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pullrefresh_lv.onFooterRefreshComplete();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		// isRefresh makes the next success replace the list. It is cleared on success and when the
		// request fails.
		isRefresh = true;
		getMessageList();
		pullrefresh_lv.onHeaderRefreshComplete("更新于："
				+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		pullrefresh_lv.onFooterRefreshComplete();
	}
	
	/**
	 * 获取消息列表
	 */
	private void getMessageList(){
		// For page 2 this requests HttpUrl.MESSAGE + "?pageNo=2".
		mHttpClient.startQueue(HttpUrl.MESSAGE + "?pageNo=" + page, 0);
	}
}
