/*
 * Lists the manager's customers or subordinate managers, 20 per page, with the visible tabs chosen
 * by the AdminType extra. A tab click, pull-down refresh or pull-up load each calls getList, which
 * sends the current page and type as one request tagged 0. onCompleteSu then replaces customerList
 * on page 1 or a refresh, or appends to it on later pages, taking the sub-list that matches type.
 * The customer tabs (type 0 to 2 for admin types 1, 2 and 5) show CustomerAdapter and open
 * CustomerDetailActivity on tap; all other cases show a ManagerAdapter. Because page, type,
 * isRefresh and isManager are shared with the callback, they are set before getList runs.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CustomerAdapter;
import com.lanrenia.adapter.ManagerAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CustomerListEntity;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PullToRefreshView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomerListActivity extends BaseActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener, PullToRefreshView.OnHeaderRefreshListener,
		PullToRefreshView.OnFooterRefreshListener, CustomerAdapter.OnClick {

	private RadioGroup radiogroup;
	private RadioButton radio01, radio02, radio03, radio04, radio05;

	private PullToRefreshView pullrefresh_lv;
	private ListView lv_coustomer;
	private TextView tv_nodata;
	/**
	 * Rows currently shown. It stays null until the first successful response, then is either
	 * replaced or extended by each page.
	 */
	private ArrayList<CustomerListEntity.CustomerEntity> customerList;
	private LoaddingDialog loadDialog;
	private CustomerAdapter customerAdapter;
	/**
	 * Last parsed response; its total page count limits pull-up loading.
	 */
	private CustomerListEntity ListEntity;
	private ManagerAdapter managerAdapter;

	private HttpManager mHttpClient;
	private ManageDetailEntity manageDetail;
	/**
	 * Defaults to 1 when the extra is missing; it picks the visible tabs, the initial type and
	 * which adapter is used.
	 */
	private int AdminType;
	/**
	 * One-based page number. Pull-up raises it, tabs and pull-down reset it to 1, and a failed
	 * load lowers it again.
	 */
	private int page = 1;
	private boolean isRefresh = false;
	/**
	 * Selects ManagerAdapter mode 0 when true and 1 when false; radio_04 sets it, radio_05 and
	 * AdminType 3 clear it.
	 */
	private boolean isManager = true;
	/**
	 * Sent as dataType and used to pick the sub-list: 0 all customers, 1 service, 2 recommended,
	 * any other value the manager list.
	 */
	int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_customer_list);
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(),
				ManageDetailEntity.class);
		AdminType = getIntent().getIntExtra("AdminType", 1);

		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("我的客户");

		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);

		radiogroup = (RadioGroup) findViewById(R.id.radiogroup);
		radio01 = (RadioButton) findViewById(R.id.radio_01);
		radio02 = (RadioButton) findViewById(R.id.radio_02);
		radio03 = (RadioButton) findViewById(R.id.radio_03);
		radio04 = (RadioButton) findViewById(R.id.radio_04);
		radio05 = (RadioButton) findViewById(R.id.radio_05);

		// Admin types 1 and 5 keep tabs 1 to 3 on type 0, type 2 keeps tabs 2 to 4 on type 1, type
		// 4 keeps tabs 4 and 5 on type 3, and type 3 hides the group.
		if (AdminType == 1 || AdminType == 5) {
			type = 0;
			// 按钮显示

			radio04.setVisibility(View.GONE);
			radio05.setVisibility(View.GONE);
			radiogroup.check(R.id.radio_01);
		} else if (AdminType == 2) {
			// 按钮显示
			type = 1;
			radiogroup.check(R.id.radio_02);
			radio01.setVisibility(View.GONE);
			radio05.setVisibility(View.GONE);
		} else if (AdminType == 4) {
			// 按钮显示
			type = 3;
			radiogroup.check(R.id.radio_04);

			radio01.setVisibility(View.GONE);
			radio02.setVisibility(View.GONE);
			radio03.setVisibility(View.GONE);
		} else if (AdminType == 3) {
			type = 0;
			isManager = false;
			// 按钮显示
			radiogroup.setVisibility(View.GONE);
		}

		tv_nodata = (TextView) findViewById(R.id.tv_nodata);
		pullrefresh_lv = (PullToRefreshView) findViewById(R.id.pullrefresh_lv);
		lv_coustomer = (ListView) findViewById(R.id.lv_customer);
		// The adapter starts with a null list; rows arrive later through setData.
		customerAdapter = new CustomerAdapter(this, customerList, this);
		lv_coustomer.setAdapter(customerAdapter);
		getList();
	}

	private void initListener() {
		lv_coustomer.setOnItemClickListener(this);
		pullrefresh_lv.setOnHeaderRefreshListener(this);
		pullrefresh_lv.setOnFooterRefreshListener(this);
		findViewById(R.id.radio_01).setOnClickListener(this);
		findViewById(R.id.radio_02).setOnClickListener(this);
		findViewById(R.id.radio_03).setOnClickListener(this);
		findViewById(R.id.radio_04).setOnClickListener(this);
		findViewById(R.id.radio_05).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each tab restarts at page 1 with its own type. The manager tabs also set isManager and
		// stop row taps; the customer tabs turn row taps back on.
		switch (v.getId()) {
			case R.id.radio_01:
				lv_coustomer.setClickable(true);
				page = 1;
				type = 0;
				break;
			case R.id.radio_02:
				lv_coustomer.setClickable(true);
				page = 1;
				type = 1;
				break;
			case R.id.radio_03:// 推荐客户
				lv_coustomer.setClickable(true);
				page = 1;
				type = 2;
				break;
			case R.id.radio_04:
				isManager = true;
				page = 1;
				type = 3;
				lv_coustomer.setClickable(false);
				break;
			case R.id.radio_05:
				isManager = false;
				page = 1;

				type = 0;
				lv_coustomer.setClickable(false);
				break;
		}
		getList();
	}

	// ------------接口-------------

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Detail opens only in the same admin type and tab cases where onCompleteSu shows
		// CustomerAdapter; the row id is passed as a string extra.
		if (AdminType == 1 || AdminType == 2 || AdminType == 5)
			if (type == 0 || type == 1 || type == 2) {
				Intent intent = new Intent(this, CustomerDetailActivity.class);
				intent.putExtra("userId", "" + customerList.get(position).getId());
				startActivity(intent);
			}

	}

	/**
	 * 上拉加载更多
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// 还没有取到列表时重取第一页
		if (ListEntity != null) {
			page++;
		}
		// Example: with totalPage 3 and page 1, page becomes 2 and is requested; once page passes
		// totalPage, only the last-page toast is shown.
		if (ListEntity == null || ListEntity.getTotalPage() >= page) {
			getList();
		} else {
			MyApp.getInstance().ShowToast("已加载至最后一页");
			pullrefresh_lv.onFooterRefreshComplete();
		}
	}

	/**
	 * 下拉刷新
	 */
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		page = 1;
		isRefresh = true;
		getList();
	}

	/**
	 * Page size is fixed at 20, and tag 0 is the only tag this screen uses.
	 */
	private void getList() {
		mHttpClient.startQueue(HttpUrl.getMyCustomers + manageDetail.getId()
				+ "&pageNo=" + page + "&dataType=" + type + "&pageSize=" + 20, 0);
	}

	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int what) {
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int what) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				if (result.result == 1) {
					// A page 1 or refresh result stamps the header with the current time and
					// replaces the list.
					if (page == 1 || isRefresh) {
						pullrefresh_lv
								.onHeaderRefreshComplete("更新于：" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
						pullrefresh_lv.onFooterRefreshComplete();
						if (isRefresh) {
							isRefresh = false;
						}
						ListEntity = JSONUtils.getObjectByJson(result.data, CustomerListEntity.class);
						if (ListEntity != null) {
							if (type == 0) {
								customerList = ListEntity.getAllCustomerList();
							} else if (type == 1) {
								customerList = ListEntity.getServiceCustomerList();
							} else if (type == 2) {
								customerList = ListEntity.getRecommendCustomerList();
							} else {
								customerList = ListEntity.getManagerList();
							}

						}
					} else {
						// Appends the new page to the list loaded earlier.
						pullrefresh_lv.onFooterRefreshComplete();
						ListEntity = JSONUtils.getObjectByJson(result.data, CustomerListEntity.class);
						if (ListEntity != null) {
							if (type == 0) {
								customerList.addAll(ListEntity.getAllCustomerList());
							} else if (type == 1) {
								customerList.addAll(ListEntity.getServiceCustomerList());
							} else if (type == 2) {
								customerList.addAll(ListEntity.getRecommendCustomerList());
							} else {

								customerList.addAll(ListEntity.getManagerList());
							}

						}
					}

					if ((AdminType == 1 || AdminType == 2 || AdminType == 5) && (type == 0 || type == 1 || type == 2)) {
						// The customer adapter is set again if a manager tab had swapped in a
						// ManagerAdapter.
						if (lv_coustomer.getAdapter() != customerAdapter) {
							lv_coustomer.setAdapter(customerAdapter);
						}
						customerAdapter.setData(customerList);
						if (customerList != null && customerList.size() != 0) {
							tv_nodata.setVisibility(View.GONE);
						} else {
							tv_nodata.setVisibility(View.VISIBLE);
						}
					} else {
						// 加载更多时接着用同一个适配器, 列表不跳回顶部
						if (page == 1) {
							// A new ManagerAdapter is built only on page 1, in mode 0 or 1
							// depending on isManager.
							if (isManager) {
								managerAdapter = new ManagerAdapter(CustomerListActivity.this, customerList, AdminType, 0);
							} else {
								managerAdapter = new ManagerAdapter(CustomerListActivity.this, customerList, AdminType, 1);
							}
							lv_coustomer.setAdapter(managerAdapter);
						}
						managerAdapter.setData(customerList);
						if (customerList != null && customerList.size() != 0) {
							tv_nodata.setVisibility(View.GONE);
						} else {
							tv_nodata.setVisibility(View.VISIBLE);
						}
					}

				} else {
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int what) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// 刷新或加载失败: 收起头部和底部 (没有更新, 不写更新时间), 页数退回
			pullrefresh_lv.onHeaderRefreshComplete(null);
			pullrefresh_lv.onFooterRefreshComplete();
			isRefresh = false;
			// Undoes the pull-up increment. Example: loading page 3 fails, page goes back to 2,
			// and the next pull-up asks for page 3 again.
			if (page > 1) {
				page--;
			}
			// Only a failure with no HTTP response shows a toast.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};

	@Override
	public void onCreateOrder(int position) {
		Intent intent = new Intent(this, QuickBillAtivity.class);
		intent.putExtra("Phone", customerList.get(position).getPhone());
		startActivity(intent);
	}

}
