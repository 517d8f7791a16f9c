/*
 * Shows one order's details to a merchant and lets them act on it. Every server call goes through
 * one HttpManager with an integer tag, and the single onComplete listener routes each reply by
 * that tag. A detail reply is parsed into orderDetail and drawn by setOrderDetail, which also
 * shows or hides the action bars based on order status. Pass, pickup and edits made in child
 * screens lead back to a fresh detail request; a successful cancel closes the screen. When the
 * screen opens with status "0", a pickup request is sent first, and the detail is loaded only
 * after it succeeds.
 */
package com.lanrenia.merchants.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.OrderMenuAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.InfoDialog;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.dialog.RoomInfoDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.net.URLEncoder;
import java.util.ArrayList;

public class OrderDetailActivity extends BaseActivity implements View.OnClickListener,
		RoomInfoDialog.onSureClickListener {

	/**
	 * Request tags given to startQueue and handed back in the callbacks, so onCompleteSu can tell
	 * which request finished; each value must be distinct.
	 */
	private final int ORDER_DETAIL = 0;
	private final int PASS_ORDER = 1;
	private final int CANCEL_ORDER = 2;
	private final int PICKUP = 3;

	private TextView tv_orderId, tv_name, tv_phone, tv_num, tv_dining, tv_budget1, tv_room, tv_ordermethod,
			tv_preparation, tv_budget, tv_allprice, tv_deposti, tv_create, tv_status, tv_other, tv_cancel,
			tv_sure,tv_pay, tv_modify, tv_tui;
	private ScrollView scroll;
	private LinearLayout ll_modify, ll_bottom, ll_lvtop, ll_menu, ll_sure;
	private ListView lv_menu;
	private LoaddingDialog loadDialog;
	private InfoDialog infoDialog;
	private RoomInfoDialog roomInfoDialog;

	/**
	 * orderStatus is read only once, in initView, to pick the first request; orderId is appended
	 * to the detail, pickup and cancel URLs.
	 */
	private String orderStatus, orderId;
	private HttpManager mHttpClient;
	private OrderMenuAdapter orderMenuAdapter;
	/**
	 * Parsed from the stored login JSON; its id is sent as managerId when an order is passed.
	 */
	private ManageDetailEntity manageDetail;
	/**
	 * Assigned only when an ORDER_DETAIL reply succeeds; the click handlers and PassOrder read it
	 * from here.
	 */
	private OrderDetailEntity orderDetail;
	private TextView tv_roomInfo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_order_detail);
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(),
				ManageDetailEntity.class);
		// Both extras are read before initView, because initView uses orderStatus to choose
		// between pickup and a detail fetch.
		orderId = getIntent().getStringExtra("OrderId");
		orderStatus = getIntent().getStringExtra("OrderStatus");
		initView();
		initListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Switches on resultCode, not requestCode, so any child started for a result (request 3 or
		// 10) that returns RESULT_OK triggers a reload of the detail.
		switch (resultCode) {
		case Activity.RESULT_OK:
			getOrderDetail();
			break;

		default:
			break;
		}
	}

	private void initView() {
		setTitleStr("订单详情");
		mHttpClient = new HttpManager(this);
		// onComplete is a field initializer, so it already exists here, and it is attached before
		// initView sends any request.
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		infoDialog = new InfoDialog(this);
		// This activity is passed as the confirm listener, so text entered in the room dialog
		// arrives in getRoomInfo.
		roomInfoDialog = new RoomInfoDialog(this, this);
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.smoothScrollBy(0, 0);
		ll_bottom = (LinearLayout) findViewById(R.id.ll_bottom);
		ll_lvtop = (LinearLayout) findViewById(R.id.ll_lvtop);
		ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
		ll_sure = (LinearLayout) findViewById(R.id.ll_sure);
		tv_tui = (TextView) findViewById(R.id.tv_tui);

		tv_orderId = (TextView) findViewById(R.id.tv_orderId);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_num = (TextView) findViewById(R.id.tv_num);
		tv_dining = (TextView) findViewById(R.id.tv_dining);
		tv_room = (TextView) findViewById(R.id.tv_room);
		tv_ordermethod = (TextView) findViewById(R.id.tv_ordermethod);
		tv_preparation = (TextView) findViewById(R.id.tv_preparation);
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		tv_deposti = (TextView) findViewById(R.id.tv_deposti);
		tv_create = (TextView) findViewById(R.id.tv_createtime);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_status = (TextView) findViewById(R.id.tv_status);
		
		tv_roomInfo = (TextView) findViewById(R.id.tv_roomInfo);
		lv_menu = (ListView) findViewById(R.id.lv_menu);
		orderMenuAdapter = new OrderMenuAdapter(this);
		lv_menu.setAdapter(orderMenuAdapter);

		tv_budget1 = (TextView) findViewById(R.id.tv_budget1);
		tv_budget = (TextView) findViewById(R.id.tv_budget);

		tv_cancel = (TextView) findViewById(R.id.tv_cancelTwo);
		tv_sure = (TextView) findViewById(R.id.tv_sure);
		
		tv_modify = (TextView) findViewById(R.id.tv_modify);
		tv_pay = (TextView) findViewById(R.id.tv_pay);
		// Status "0" sends pickup first; the PICKUP success branch then calls getOrderDetail, so
		// the detail is fetched either way.
		if (orderStatus.equals("0")) {
			pickUp();
		} else {
			getOrderDetail();
		}

	}

	/**
	 * 监听
	 */
	private void initListener() {
		tv_modify.setOnClickListener(this);
		tv_pay.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		tv_sure.setOnClickListener(this);
		tv_tui.setOnClickListener(this);
	}

	// http访问监听
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
			// The isShowing check stops the dialog from being shown twice when requests overlap.
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				// result == 1 means success and dispatches by tag; any other code toasts the
				// server's message, and a null result toasts a generic data error.
				if (result.result == 1) {
					switch (tag) {
					case ORDER_DETAIL:
						orderDetail = JSONUtils.getObjectByJson(result.data,
								OrderDetailEntity.class);
						setOrderDetail();
						break;

					case CANCEL_ORDER:
						MyApp.getInstance().ShowToast("订单取消成功！");
						finish();
						break;

					// Shows the modify bar at once, then refetches so setOrderDetail redraws the
					// buttons for the new status.
					case PASS_ORDER:
						ll_modify.setVisibility(View.VISIBLE);
						getOrderDetail();
						break;

					case PICKUP:
						getOrderDetail();
						break;
					}
				} else {
					MyApp.getInstance().ShowToast(result.message);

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
			// A toast appears only when there was no network response; a failure that has a
			// response just closes the loading dialog.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}

	};

	@Override
	public void onClick(View v) {
		MyApp.addDestoryActivity(this, "OrderDetailActivity");
		switch (v.getId()) {
		case R.id.tv_sure:
			// Order method 2 opens the recommendation list with request 10; other methods open the
			// room dialog, whose text flows through getRoomInfo into PassOrder.
			if (orderDetail.getOrderMethod()==2) {
				Intent intent = new Intent(this,RecomMenuListActivity.class);
				intent.putExtra("OrderDetail", orderDetail);
				startActivityForResult(intent, 10);
			} else {
				if (!roomInfoDialog.isShowing()) {
					roomInfoDialog.show();
				}
			}
			break;
		case R.id.tv_create:
			// The InfoDialog uses this activity as both its OK and cancel listener, so its tv_ok
			// and tv_cancel clicks return to this switch.
			infoDialog.showText("确认取消订单？");
			infoDialog.setOkClickListenr(this);
			infoDialog.setCancelClickListene(this);
			infoDialog.showCancel(true);
			break;
		case R.id.tv_cancel:
			infoDialog.dismiss();
			break;
		// Sends the cancel request; on success, onCompleteSu shows a toast and finishes the
		// activity.
		case R.id.tv_ok:
			CancelOrder();
			infoDialog.dismiss();
			break;
		case R.id.tv_pay:
			 Intent intent = new Intent(this,ModifyOrderTwoActivity.class);
			 intent.putExtra("OrderDetail", orderDetail);
			 startActivity(intent);
			break;
		case R.id.tv_back:
			Intent intent1 = new Intent(this, OrderListActivity.class);
			startActivity(intent1);
			finish();
		case R.id.tv_modify:
			Intent intentModify = new Intent(this, ModifyOrderActivity.class);
			intentModify.putExtra("OrderDetail", orderDetail);
			startActivityForResult(intentModify, 3);
			break;
		case R.id.tv_cancelTwo:
			Intent intent2 = new Intent(this, CancelOrderActivity.class);
			// The numeric id becomes a String by concatenation with an empty string.
			intent2.putExtra("orderId", orderDetail.getId()+"");
			startActivity(intent2);
			break;
		case R.id.tv_tui:
			Intent intent3 = new Intent(this, RecomMenuListActivity.class);
			intent3.putExtra("OrderDetail", orderDetail);
			startActivityForResult(intent3, 10);
			break;
		}

	}

	@Override
	public void getRoomInfo(String roomInfo) {
		PassOrder(roomInfo);
	}

	/**
	 * 获取订单详情
	 */
	private void getOrderDetail() {
		// The order id is appended to the base URL; the ORDER_DETAIL tag sends the reply to
		// setOrderDetail.
		mHttpClient.startQueue(HttpUrl.GET_ORDERDETAIL + orderId, ORDER_DETAIL);
	}

	/**
	 * 取单
	 */
	private void pickUp() {
		mHttpClient.startQueue(HttpUrl.pickUp + orderId, PICKUP);
	}

	/**
	 * 取消订单
	 */
	private void CancelOrder() {
		// The order id is appended, followed by an empty statusRemark and type=1.
		String url = HttpUrl.cancelOrder + orderId + "&statusRemark=&type=1";
		mHttpClient.startQueue(url, CANCEL_ORDER);
	}

	/**
	 * 通过订单
	 */
	private void PassOrder(String roomInfo) {
		// The room text is URL-encoded because it is free input; this uses orderDetail's id, not
		// the orderId extra.
		mHttpClient.startQueue(HttpUrl.passOrder + orderDetail.getId()
				+ "&roomInfo=" + URLEncoder.encode(roomInfo)+ "&managerId=" + manageDetail.getId(), PASS_ORDER);
	}

	/**
	 * 设置订单详情
	 */
	private void setOrderDetail() {
		tv_orderId.setText(orderDetail.getOrderNo());
		tv_name.setText(orderDetail.getUserName());
		tv_phone.setText(orderDetail.getPhone());
		tv_num.setText("" + orderDetail.getNumCustomer());
		tv_roomInfo.setText(orderDetail.getRoomInfo());
		if (!TextUtils.isEmpty(""+orderDetail.getDiningTime())) {
			tv_dining.setText(MyApp.getInstance().ConversionTime(orderDetail.getDiningTime()));
		}
		if (!TextUtils.isEmpty(""+ orderDetail.getCreateTime())) {
			tv_create.setText(MyApp.getInstance().ConversionTime(orderDetail.getCreateTime()));
		}
		// A roomRequirement of 1 shows "private room only"; any other value shows "private room or
		// hall".
		if (orderDetail.getRoomRequirement() == 1) {
			tv_room.setText("只接受包房");
		} else {
			tv_room.setText("包房或大厅");
		}

		// Method 1 and method 2 each show a preparation mode, 1 for in advance and anything else
		// for on arrival; only method 2 shows a budget; any other method shows "none" and a budget
		// of 0.
		int orderMethod = orderDetail.getOrderMethod();
		int preparationMethod = orderDetail.getPreparationMethod();
		if (orderMethod == 1) {
			tv_ordermethod.setText("自主点菜");
			if (preparationMethod == 1) {
				tv_preparation.setText("提前备菜");
			} else {
				tv_preparation.setText("到店备菜");
			}
			tv_budget.setText("0");
		} else if (orderMethod == 2) {
			tv_ordermethod.setText("推荐配菜");
			if (preparationMethod == 1) {
				tv_preparation.setText("提前备菜");
			} else {
				tv_preparation.setText("到店备菜");
			}
			tv_budget.setText("￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(orderDetail.getPriceBudget())));
		} else {
			tv_ordermethod.setText("到店点菜");
			tv_preparation.setText("无");
			tv_budget.setText("0");
		}

		// A zero total is shown as a bare "0" without the currency sign; any other value goes
		// through setFormat and then doubleTrans, with "￥" added in front.
		if (orderDetail.getTotalPrice() == 0.0) {
			tv_allprice.setText("0");
		} else {
			tv_allprice.setText("￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(orderDetail.getTotalPrice())));
		}
		double deposti = orderDetail.getDeposit();
		if (deposti == 0.0) {
			tv_deposti.setText("0");
		} else {
			tv_deposti.setText("￥"+MyApp.doubleTrans(MyApp.getInstance().setFormat(deposti)));
		}
		String other = orderDetail.getOtherRequirement();
		if (TextUtils.isEmpty(other)) {
			tv_other.setText("无");
		} else {
			tv_other.setText(other);
		}
		ArrayList<OrderDetailEntity.OrderItemsEntity> itemList = orderDetail.getOrderItems();
		// The menu header is hidden when the item list is null or empty; otherwise the adapter
		// gets the items and the header is shown.
		if (itemList == null || itemList.size() == 0) {
			ll_lvtop.setVisibility(View.GONE);
		} else {
			orderMenuAdapter.setData(orderDetail.getOrderItems());
			ll_lvtop.setVisibility(View.VISIBLE);
		}

		// ll_sure is hidden first so that only status 1 shows it; status 0 leaves ll_bottom's
		// visibility as it was.
		int status = orderDetail.getStatus();
		ll_sure.setVisibility(View.GONE);
		switch (status) {
		case 0:
			tv_status.setText("未处理");
			break;

		case 1:
			tv_status.setText("预订处理中");
			if (orderMethod == 2) {
				tv_sure.setText("推荐配菜");
			} else {
				tv_sure.setText("确认订单");
			}
			ll_sure.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
			break;

		case 2:
			// Pay status 1 (waiting for deposit) greys out and disables modify and pay; 0, 2, 3
			// and any other value enable them.
			if (orderDetail.getPayStatus()==1) {
				tv_status.setText("等待支付定金");
				setClickable(false);
			} else if(orderDetail.getPayStatus()==2){
				tv_status.setText("支付定金成功");
				setClickable(true);
			} else if(orderDetail.getPayStatus()==3){
				tv_status.setText("等待支付");
				setClickable(true);
			} else if(orderDetail.getPayStatus()==0){
				tv_status.setText("预订成功");
				setClickable(true);
			} else{
				tv_status.setText("支付成功");
				setClickable(true);
			}
			ll_modify.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
			break;

		case 3:
			tv_status.setText("预订失败");
			ll_bottom.setVisibility(View.GONE);
			break;

		case 4:
			tv_status.setText("已取消");
			ll_bottom.setVisibility(View.GONE);
			break;

		case 5:
			tv_status.setText("已完成");
			ll_bottom.setVisibility(View.GONE);
			break;
		case 6:
			tv_status.setText("待用户确认");
			ll_modify.setVisibility(View.VISIBLE);
			ll_bottom.setVisibility(View.VISIBLE);
		}
		// The cancel button is added through setOtherButton only when the server's flag is set,
		// with this activity as its click listener.
		if(orderDetail.isShowCancelBtn()){
			setOtherButton("取消订单", this);
		}
		
		// The scroll view is shown only after every field is filled.
		scroll.setVisibility(View.VISIBLE);
	}
	/**
	 * 设置按钮能否点击
	 * @param click
	 */
	private void setClickable(boolean click) {
		// Background and clickability change together, so a grey button is always one that cannot
		// be clicked.
		if (click) {
			tv_modify.setBackgroundResource(R.drawable.select_btn_yellow);
			tv_pay.setBackgroundResource(R.drawable.select_btn_red);
			tv_modify.setClickable(true);
			tv_pay.setClickable(true);
		} else {
			tv_modify.setBackgroundResource(R.drawable.shape_btn_select_gray);
			tv_pay.setBackgroundResource(R.drawable.shape_btn_select_gray);
			tv_modify.setClickable(false);
			tv_pay.setClickable(false);
		}
	}
}
