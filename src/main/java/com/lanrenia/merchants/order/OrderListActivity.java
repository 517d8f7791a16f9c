/*
 * Shows the merchant's orders in a paged pull-to-refresh list, filtered by one of three status
 * tabs and an optional search keyword. Tab clicks, search submission, clearing the search, header
 * pulls and footer pulls all set the shared page, status and queryField fields and then call
 * getOrderList, which queues a request tagged GET_ORDERLIST. The onComplete listener parses the
 * reply and either replaces the rows (first page or refresh) or appends them, then hands the rows
 * to the adapter. Tapping a row opens the payment or detail screen depending on the order's
 * status, and a sliding line under the tabs follows the selected tab.
 */
package com.lanrenia.merchants.order;

import android.content.Intent;
import android.graphics.Matrix;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.OrderAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.entity.OrderListEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PullToRefreshView;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

/**
 * 订单管理
 *
 */
public class OrderListActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener,
		PullToRefreshView.OnHeaderRefreshListener,PullToRefreshView.OnFooterRefreshListener,TextWatcher,TextView.OnEditorActionListener{

	/**
	 * Login record parsed in onCreate; its id is part of every order-list request URL.
	 */
	private ManageDetailEntity manageDetail;
	
	private RadioGroup radioGroup;
	private EditText et_search;			//搜索
	private ImageView img_delete;
	
	private LinearLayout ll_more;
	
	/**
	 * Request tags passed to startQueue and handed back to the onComplete callbacks so replies can
	 * be told apart.
	 */
	private final int GET_ORDERLIST = 0;
	private final int PICKUP = 1;
	private LoaddingDialog loadDialog;
	private HttpManager mHttpClient;
	
	private PullToRefreshView pullrefresh_lv;
	private ListView lv_order;
	private OrderAdapter orderAdapter;
	/**
	 * Rows shown by the adapter: replaced by the server's list for page 1 or a refresh, appended
	 * to for later pages.
	 */
	private ArrayList<OrderDetailEntity> orderList = new ArrayList<OrderDetailEntity>();
	
	/**
	 * Last parsed list reply; its total page count decides whether a footer pull may load another
	 * page.
	 */
	private OrderListEntity orderListEntity;
	
	/**
	 * Page sent with the next list request; reset to 1 whenever the tab or search changes and
	 * raised by footer pulls.
	 */
	private int page = 1;
	/**
	 * Set by a header pull so the reply replaces the rows; cleared once that reply or its failure
	 * is handled.
	 */
	private boolean isRefresh = false;
	private String queryField = "";			//搜索字段
	/**
	 * Status value sent to the server: 0, 1 or 2 for the three tabs.
	 */
	private int status = 0;
	
	private int offset = 0;				//水平间隔
	private int bmpW;					//图片宽度
	private ImageView imgLine;			//标线
	private int currIndex = 0; 			//当前页卡编号
	
	/**
	 * Mark which tab the line already sits under, so clicking the current tab reloads without
	 * animating again.
	 */
	private boolean animRadio1 = true;
	private boolean animRadio2 = false;
	private boolean animRadio3 = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_order_list);
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
		initListener();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Reloads page 1 each time the screen becomes visible, so changes made in screens opened
		// from here appear on return.
		page = 1;
		getOrderList(status);
	}
	
	private void initView() {
		setTitleStr("订单管理");
		setToAdd(this);
		setBack(this);
		
		mHttpClient = new HttpManager(OrderListActivity.this);
		// The callback is registered before any request is queued; the first request comes from
		// onResume.
		mHttpClient.setOnQueueCompleteListener(onComplete);
		
		loadDialog = new LoaddingDialog(OrderListActivity.this);
		
		pullrefresh_lv = (PullToRefreshView) findViewById(R.id.pullrefresh_lv);
		
		initImg();
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		
		et_search = (EditText) findViewById(R.id.et_search);
		
		img_delete = (ImageView) findViewById(R.id.img_delete);
		
		ll_more = (LinearLayout) findViewById(R.id.ll_more);
		
		lv_order = (ListView) findViewById(R.id.lv_order);
		orderAdapter = new OrderAdapter(OrderListActivity.this);
		lv_order.setAdapter(orderAdapter);
	}

	private void initListener() {
		pullrefresh_lv.setOnHeaderRefreshListener(this);
		pullrefresh_lv.setOnFooterRefreshListener(this);

		lv_order.setOnItemClickListener(this);
		
		et_search.addTextChangedListener(this);
		img_delete.setOnClickListener(this);
		et_search.setOnEditorActionListener(this);
		
		findViewById(R.id.radio_01).setOnClickListener(this);
		findViewById(R.id.radio_02).setOnClickListener(this);
		findViewById(R.id.radio_03).setOnClickListener(this);
		
		findViewById(R.id.ll_state).setOnClickListener(this);
		findViewById(R.id.ll_order).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();			
			break;
		case R.id.img_message:
			// The title-bar button toggles the popup holding the statement and order-entry items.
			if (ll_more.getVisibility()==View.VISIBLE) {
				ll_more.setVisibility(View.GONE);
			}else {
				ll_more.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.radio_01:
			status = 0;
			page = 1;
			// The rows are cleared at once so the old tab's orders are not shown while the new
			// tab's request is pending.
			orderList.clear();
			orderAdapter.setData(orderList);
			getOrderList(status);
			// The line is moved only when a different tab is picked.
			if (!animRadio1) {
				animImgLine(0);
				{
					animRadio1 = true;
					animRadio2 = false;
					animRadio3 = false;
				}
			}
			break;
		case R.id.radio_02:
			status = 1;
			page = 1;
			orderList.clear();
			orderAdapter.setData(orderList);
			getOrderList(status);
			if (!animRadio2) {
				animImgLine(1);
				{
					animRadio1 = false;
					animRadio2 = true;
					animRadio3 = false;
				}
			}
			break;
		case R.id.radio_03:
			status = 2;
			page = 1;
			orderList.clear();
			orderAdapter.setData(orderList);
			getOrderList(status);
			if (!animRadio3) {
				animImgLine(2);
				{
					animRadio1 = false;
					animRadio2 = false;
					animRadio3 = true;
				}
			}
			break;
		case R.id.ll_state:
			toActivity(CreateStatementsActivity.class);	 //生成对账单
			ll_more.setVisibility(View.GONE);
			break;
		case R.id.img_delete:
			// Clearing the search drops the keyword and reloads page 1 of the current tab.
			et_search.setText("");
			queryField = "";
			page = 1;
			getOrderList(status);
			break;
		case R.id.ll_order:
			toActivity(CreateOrderActivity.class);		 //录订单
			ll_more.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		// Status 5 orders open the payment screen with just the id; any other status opens the
		// detail screen with the id and status, both as strings.
		if (orderList.get(position).getStatus()==5) {
			Intent intent = new Intent(OrderListActivity.this, PayOrderActivity.class);
			intent.putExtra("OrderId", orderList.get(position).getId()+"");
			startActivity(intent);
		}else {
			Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
			intent.putExtra("OrderId", orderList.get(position).getId()+"");
			intent.putExtra("OrderStatus", orderList.get(position).getStatus()+"");
			startActivity(intent);
		}
	}
	/**
	 * 获取订单列表
	 */
	private void getOrderList(int status) {
		mHttpClient.stopQueue();
		// The URL joins the manager id, the URL-encoded keyword, the page and the status; for
		// example page 2, status 1 and no keyword end in "&queryField=&page=2&status=1".
		mHttpClient.startQueue(HttpUrl.GET_ORDERLIST + manageDetail.getId() + "&queryField=" + URLEncoder.encode(queryField) +"&page=" + page + "&status=" + status, GET_ORDERLIST);
	}
	/**
	 * 确认取货
	 * @param position
	 */
	private void pickUp(int position) {
		// Uses the id of the row at position and the PICKUP tag, which skips the loading dialog.
		mHttpClient.startQueue(HttpUrl.pickUp+orderList.get(position).getId(), PICKUP);
	}
	/**
	 * 页面跳转
	 */
	private void toActivity(Class activityClass) {
		Intent intent = new Intent(OrderListActivity.this, activityClass);
		startActivity(intent);
	}
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		queryField = et_search.getText().toString().trim();
		// The page is raised before the check; with a total of 3 pages and page 3 loaded, page
		// becomes 4, 3 >= 4 fails and the last-page toast is shown.
		page++;
		if (orderListEntity!=null&&orderListEntity.getTotalPage()>=page) {
			getOrderList(status);			
		} else {
			MyApp.getInstance().ShowToast("已加载至最后一页");
			pullrefresh_lv.onFooterRefreshComplete();
		}
	}
	@Override
	public void onHeaderRefresh(PullToRefreshView view) {
		// Reads the current search text, so a typed but unsubmitted keyword also applies to the
		// refresh.
		queryField = et_search.getText().toString().trim();
		page = 1;
		isRefresh = true;
		getOrderList(status);
	}
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The clear icon is visible only while the field holds text.
		if (s.length()>0) {
			img_delete.setVisibility(View.VISIBLE);
		}else {
			img_delete.setVisibility(View.INVISIBLE);
		}
	}
	@Override
	public void afterTextChanged(Editable s) {
		
	}
	@Override
	public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
		// Only the keyboard's search action triggers a query; an empty keyword shows a toast and
		// sends nothing.
		if (actionId == EditorInfo.IME_ACTION_SEARCH) {
			queryField = et_search.getText().toString().trim();
			if (queryField.equals("")) {
				MyApp.getInstance().ShowToast("您还未输入关键字！");
			}else {
				page = 1;
				getOrderList(status);
			}
		}
		return false;
	}
	/**
	 * 导航栏动画
	 * @param pageIndex
	 */
	private void animImgLine(int pageIndex) {
		// Indicator shift per tab; for a 1080-pixel screen bmpW is 360 and offset 0, so one is 360
		// and two is 720.
		int one = offset * 2 + bmpW;// 页卡1 -> 页卡2 偏移量
		int two = one * 2;// 页卡1 -> 页卡3 偏移量
		
		System.out.println(pageIndex + "currenIndex:" + currIndex);
		Animation animation = null;
		switch (pageIndex) {
		case 0:				//移动至第一页
			radioGroup.check(R.id.radio_01);
			if (currIndex == 1) {
				animation = new TranslateAnimation(one, 0, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, 0, 0, 0);
			}
			break;
			
		case 1:				//移动至第二页
			radioGroup.check(R.id.radio_02);
			// From the first tab the animation starts at offset, where initImg placed the line.
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, one, 0, 0);
			} else if (currIndex == 2) {
				animation = new TranslateAnimation(two, one, 0, 0);
			}
			break;
			
		case 2:				//移动至第三页
			radioGroup.check(R.id.radio_03);
			if (currIndex == 0) {
				animation = new TranslateAnimation(offset, two, 0, 0);
			} else if (currIndex == 1) {
				animation = new TranslateAnimation(one, two, 0, 0);
			}
			break;
		default:
			break;
			
		}
		// currIndex is updated so the next call knows where the line starts; fill-after keeps it
		// at the end position.
		currIndex = pageIndex;
		animation.setFillAfter(true);// True:图片停在动画结束位置
		animation.setDuration(300);
		imgLine.startAnimation(animation);
	}
	/**
	 * 初始化导航栏
	 */
	private void initImg(){
		imgLine = (ImageView) findViewById(R.id.img_line);
		
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;// 获取分辨率宽度

		// The line is one third of the screen wide, so the centering gap in offset works out to
		// zero.
		bmpW = screenW / 3;
		offset = (screenW / 3 - bmpW) / 2;

		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);

		System.out.println("offset:" + offset);
		imgLine.setImageMatrix(matrix);// 设置动画初始位置
	}
	/**
	 * 网络请求返回监听
	 */
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {
		@Override
		public void onQueueStart(int tag) {
			// The loading dialog is shown only for list requests.
			if(!loadDialog.isShowing()&&tag==GET_ORDERLIST){
				loadDialog.show();
			}
		}
		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			if (result!=null) {
				if (result.result==1) {
					switch (tag) {
					case GET_ORDERLIST:
						// Page 1 or a refresh replaces the rows with the parsed list object; later
						// pages append to the existing rows.
						if (page==1||isRefresh) {
							pullrefresh_lv.onHeaderRefreshComplete("更新于："+new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
							pullrefresh_lv.onFooterRefreshComplete();
							if (isRefresh) {
								isRefresh = false;
							}
							orderListEntity = JSONUtils.getObjectByJson(result.data, OrderListEntity.class);
							if (orderListEntity!=null) {
								orderList = orderListEntity.getDataList();
							}
						}else {
							pullrefresh_lv.onFooterRefreshComplete();
							orderListEntity = JSONUtils.getObjectByJson(result.data, OrderListEntity.class);
							if (orderListEntity!=null) {
								orderList.addAll(orderListEntity.getDataList());
							}
						}
						// Guards against a reply whose data list is null before it reaches the
						// adapter.
						if (orderList!=null) {
							orderAdapter.setData(orderList);
						}
						break;
					}
				}else {
					MyApp.getInstance().ShowToast(result.message);
				}
			}else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
		@Override
		public void onCompleteFail(VolleyError volleyError, int tag) {
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			if (tag==GET_ORDERLIST) {
				// 刷新或加载失败: 收起头部和底部, 刷新标记和页码退回请求前
				if (page==1||isRefresh) {
					pullrefresh_lv.onHeaderRefreshComplete(null);
					isRefresh = false;
				}else {
					page--;
				}
				pullrefresh_lv.onFooterRefreshComplete();
			}
			// The network-error toast appears only when no HTTP response was received at all.
			if (volleyError.networkResponse==null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The back key finishes the screen on any key action instead of going through the default
		// back handling.
		if (event.getKeyCode()==KeyEvent.KEYCODE_BACK) {
			finish();
			return false;
		}
		return super.dispatchKeyEvent(event);
	}
}
