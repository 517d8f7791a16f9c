/*
 * Shows a paged commission list (dataType=2) for the manager id passed in the arguments, with
 * pull-down refresh and pull-up paging. onCreate builds the HTTP client and attaches the
 * onComplete callback, and onCreateView sets up the list and its header and sends the first
 * request. The page and isRefresh fields are shared by the pull listeners and the callback: a
 * header pull resets page to 1, a footer pull increments it, and a failure rolls it back. A
 * first-page result replaces the list; later pages are appended, and the adapter receives the list
 * after each success.
 */
package com.lanrenia.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CommissionAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.OrderManagerEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.TcProfitEntity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CommissionFragment extends Fragment implements
		PullToRefreshView.OnHeaderRefreshListener, PullToRefreshView.OnFooterRefreshListener {

	private PullToRefreshView pullrefresh_lv;
	private CommissionAdapter commissionAdapter;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	private Context context;
	private String manageId;
	private ListView lv_content;
	private int page = 1;
	private boolean isRefresh = false;
	private ArrayList<TcProfitEntity> TcProfitList;
	private LinearLayout ll_hint;
	private TextView tv_saleprice;
	private TextView tv_service;
	private TextView tv_income;
	private int AdminType;
	
	/**
	 * onCreateView reads both values back from the arguments, so the fragment must be built here
	 * for getArguments to be non-null.
	 */
	public static CommissionFragment newInstance(String manageId,int AdminType) {
		CommissionFragment fragment = new CommissionFragment();
		Bundle bundle = new Bundle();
		bundle.putString("ManageId", manageId);
		bundle.putInt("AdminType", AdminType);
		fragment.setArguments(bundle);
		return fragment;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = getActivity().getApplicationContext();
		mHttpClient = new HttpManager(context);
		// The onComplete field is set by its initializer before onCreate runs, so the listener is
		// in place before onCreateView sends the first request.
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(getActivity());

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_service, container,false);
		manageId = getArguments().getString("ManageId");
		AdminType = getArguments().getInt("AdminType");
		ll_hint = (LinearLayout) view.findViewById(R.id.ll_hint);
		if(AdminType==4){
			ll_hint.setVisibility(View.GONE);
		}
		lv_content = (ListView) view.findViewById(R.id.lv_content);
		// The header takes ListView position 0, so ListView positions run one ahead of adapter
		// positions.
		View headView =LayoutInflater.from(context).inflate(R.layout.layout_commission_item, null);
		lv_content.addHeaderView(headView);

		// The adapter starts with null data; setData fills it after the first successful response.
		commissionAdapter = new CommissionAdapter(context, null, AdminType);
		lv_content.setAdapter(commissionAdapter);
		
		tv_saleprice =(TextView) headView.findViewById(R.id.tv_saleprice);
		tv_service =(TextView) headView.findViewById(R.id.tv_service);
		tv_income =(TextView) headView.findViewById(R.id.tv_income);

		if(AdminType==4){
			tv_saleprice.setText("预计收入");
			tv_service.setText("实际收入");
			tv_income.setText("我的收入");
		}
		pullrefresh_lv = (PullToRefreshView) view.findViewById(R.id.pullrefresh_lv);
		pullrefresh_lv.setOnHeaderRefreshListener(this);
		pullrefresh_lv.setOnFooterRefreshListener(this);
				
		getManagerProfit();
		return view;
	}

	// 初始化数据
	private void getManagerProfit() {

		// Page size is fixed at 30; for example, page 2 appends "&pageNo=2&pageSize=30&dataType=2"
		// after the manager id.
		mHttpClient.startQueue(HttpUrl.getManagerProfit
				+ manageId + "&pageNo=" + page + "&pageSize=30&dataType=2",
				1);
	}

	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int code) {
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}

		}

		@Override
		public void onCompleteSu(ResultBean result, int code) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				if (result.result==1) {

					// This branch replaces the whole list with the response's list; if parsing
					// returns null, the previous list stays, and a parsed entity with no list sets
					// it to null.
					if (page == 1 || isRefresh) {
						pullrefresh_lv.onHeaderRefreshComplete("更新于："
								+ new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
										.format(new Date()));
						// The footer is closed too, so neither indicator keeps spinning after a
						// refresh.
						pullrefresh_lv.onFooterRefreshComplete();
						if (isRefresh) {
							isRefresh = false;
						}
						OrderManagerEntity entity = JSONUtils.getObjectByJson(result.data,
								OrderManagerEntity.class);
						if (entity != null) {
							TcProfitList=	entity.getTcProfitList();
						}
					} else {
						pullrefresh_lv.onFooterRefreshComplete();
						OrderManagerEntity entity = JSONUtils.getObjectByJson(result.data,
								OrderManagerEntity.class);
						// An empty or unparsable page adds nothing; the list is created here if
						// the first page gave none.
						if (entity != null && entity.getTcProfitList() != null) {
							if (TcProfitList == null) {
								TcProfitList = new ArrayList<TcProfitEntity>();
							}
							TcProfitList.addAll(entity.getTcProfitList());
						}
					}
					commissionAdapter.setData(TcProfitList);
				} else {
					// A result other than 1 counts as a failure: the page is rolled back and the
					// server's message is shown.
					loadFailed();
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				loadFailed();
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}

		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int code) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			loadFailed();
			// A toast appears only when no HTTP response arrived at all; an HTTP error response
			// only rolls back the page.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}

		}
	};

	// 请求失败: 收起下拉、上拉, 页码退回(第1页失败时为0, 下次上拉重取第1页)
	private void loadFailed() {
		pullrefresh_lv.onHeaderRefreshComplete(null);
		pullrefresh_lv.onFooterRefreshComplete();
		// For example, if loading page 3 fails, page drops to 2, so the next pull-up asks for page
		// 3 again.
		page = page - 1;
	}

	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// The increment happens before the request; loadFailed undoes it if the request fails.
		page = page + 1;
		getManagerProfit();
	}

	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// isRefresh makes the success branch replace the list and refresh the header time, and is
		// cleared there.
		isRefresh = true;
		page = 1;
		getManagerProfit();
	}

}
