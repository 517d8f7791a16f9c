/*
 * Shows a settlement summary for one order and lets the user confirm settlement now or after this
 * week. onCreate reads the order id, builds the views and requests the order detail through one
 * HttpManager whose single callback tells responses apart by tag. A successful detail response
 * fills the screen through setData and only then requests the coupon list, so both lists load in
 * that order. Confirming settlement sends a third request, and its success closes the screen. A
 * loading dialog is shown when a request starts and dismissed when it succeeds or fails.
 */
package com.lanrenia.merchants.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CouponsTwoAdapter;
import com.lanrenia.adapter.FoodItemAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CouponsEntity;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.util.ArrayList;

/**
 * 结算清单
 */
public class PayOrderActivity extends BaseActivity implements View.OnClickListener{
	/**
	 * Shared request queue; every request reports back to onComplete with one of the three tags
	 * below.
	 */
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	/**
	 * Tags passed to startQueue and echoed back to onComplete, where the switch uses them to
	 * decide how to read result.data.
	 */
	private static final int GET_ORDER_DETAIL=0;
	private static final int USER_GETCONPOUS=1;
	private static final int CHECKSETTLEORDER=2;
	private RelativeLayout rl_content;
	//数据对象
	private OrderDetailEntity orderDetail;
	
	private TextView tv_orderid,tv_name,tv_service,tv_deposit,tv_allprice,tv_need,tv_preprice,tv_numc,tv_dining,tv_room,
	tv_ordermethod,tv_preparation,tv_ctime,tv_deposit2,tv_status,tv_roomInfo,tv_contact,tv_manager,tv_coupons,tv_menuprice,
	tv_distance,tv_offline,tv_other,tv_remark,tv_budget1,tv_budget;
	
	private ImageView img1,img2;
	
	private ListView lv_food,lv_coupons;
	// 参数
	private String OrderId;
	private RelativeLayout rl_offline;

	private RelativeLayout rl_coupons;

	private RelativeLayout rl_use;

	private RelativeLayout rl_service,rl_other,rl_distance;

	private View line_coupons;

	private LinearLayout ll_bottom;

	private TextView tv_dHint;
	private RelativeLayout rl_deposit;
	private RelativeLayout rl_allPrice;
	/**
	 * Filled from the coupon response; when it is null or empty, the coupon row and its divider
	 * are hidden instead of showing an empty list.
	 */
	private ArrayList<CouponsEntity> couponsList;//优惠券List
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_pay_order);
		// Order id from the launching Intent; every request URL below appends it as is.
		OrderId=getIntent().getStringExtra("OrderId");
		initView();
		initListener();
	}
	/**
	 * Besides binding views, this starts the first request, so the detail load begins while
	 * onCreate is still running.
	 */
	private void initView() {
		setTitleStr("结算清单");
		mHttpClient=new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog=new LoaddingDialog(this);
		rl_content=(RelativeLayout)findViewById(R.id.rl_content);
		// Content stays hidden until setData has filled every field, so the layout's placeholder
		// values are never shown.
		rl_content.setVisibility(View.GONE);
		tv_name=(TextView)findViewById(R.id.tv_name);
		tv_orderid=(TextView)findViewById(R.id.tv_orderid);
		lv_food=(ListView)findViewById(R.id.lv_food);
		tv_service=(TextView)findViewById(R.id.tv_service);
		tv_other=(TextView)findViewById(R.id.tv_other);
		tv_remark=(TextView)findViewById(R.id.tv_remark);
		tv_distance=(TextView)findViewById(R.id.tv_distance);
		tv_deposit=(TextView)findViewById(R.id.tv_deposit);
		tv_offline=(TextView)findViewById(R.id.tv_offline);
		tv_coupons=(TextView)findViewById(R.id.tv_coupons);
		tv_allprice=(TextView)findViewById(R.id.tv_allPrice);
		tv_need=(TextView)findViewById(R.id.tv_need);
		tv_preprice=(TextView)findViewById(R.id.tv_preprice);
		tv_numc=(TextView)findViewById(R.id.tv_numc);
		tv_dining=(TextView)findViewById(R.id.tv_dining);
		tv_room=(TextView)findViewById(R.id.tv_room);
		tv_roomInfo=(TextView)findViewById(R.id.tv_roomInfo);
		tv_ordermethod=(TextView)findViewById(R.id.tv_ordermethod);
		tv_preparation=(TextView)findViewById(R.id.tv_preparation);
		tv_ctime=(TextView)findViewById(R.id.tv_ctime);
		tv_deposit2=(TextView)findViewById(R.id.tv_deposit2);
		tv_dHint=(TextView)findViewById(R.id.tv_dHint);
		tv_budget=(TextView)findViewById(R.id.tv_budget);
		tv_budget1=(TextView)findViewById(R.id.tv_budget1);
		tv_status=(TextView)findViewById(R.id.tv_status);
		tv_contact=(TextView)findViewById(R.id.tv_contact);
		tv_manager=(TextView)findViewById(R.id.tv_manager);
		tv_menuprice=(TextView)findViewById(R.id.tv_menuprice);
		lv_coupons=(ListView)findViewById(R.id.lv_coupons);
		rl_coupons=(RelativeLayout)findViewById(R.id.rl_coupons);
		rl_offline=(RelativeLayout)findViewById(R.id.rl_offline);
		rl_use=(RelativeLayout)findViewById(R.id.rl_use);
		rl_service=(RelativeLayout)findViewById(R.id.rl_service);
		rl_other=(RelativeLayout)findViewById(R.id.rl_other);
		rl_deposit=(RelativeLayout)findViewById(R.id.rl_deposit);
		rl_distance=(RelativeLayout)findViewById(R.id.rl_distance);
		rl_allPrice=(RelativeLayout)findViewById(R.id.rl_allPrice);
		ll_bottom=(LinearLayout)findViewById(R.id.ll_bottom);
		//箭头
		img1=(ImageView)findViewById(R.id.img1);
		// Both arrows start pointing down; onClick flips them as the food and coupon lists are
		// collapsed or expanded.
		img1.setBackgroundResource(R.mipmap.img_arrow_down);
		img2=(ImageView)findViewById(R.id.img2);
		img2.setBackgroundResource(R.mipmap.img_arrow_down);
		line_coupons=findViewById(R.id.line_coupons);
		//获取订单详情
		getOrderDetail();
	}

	private void initListener() {
		findViewById(R.id.rl_menu).setOnClickListener(this);
		findViewById(R.id.rl_coupons).setOnClickListener(this);
		findViewById(R.id.rl_use).setOnClickListener(this);
		findViewById(R.id.rl_offline).setOnClickListener(this);
		findViewById(R.id.tv_now).setOnClickListener(this);
		findViewById(R.id.tv_week).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Each list toggle flips between VISIBLE and GONE and swaps its arrow: the arrow points up
		// while the list is hidden and down while it is shown.
		switch (v.getId()) {
		case R.id.rl_menu://菜品列表
			if(lv_food.getVisibility()==View.VISIBLE){
				lv_food.setVisibility(View.GONE);
				img1.setBackgroundResource(R.mipmap.img_arrow_up);
			}else{
				lv_food.setVisibility(View.VISIBLE);
				img1.setBackgroundResource(R.mipmap.img_arrow_down);
			}
			break;
		case R.id.rl_coupons://优惠券
			if(lv_coupons.getVisibility()==View.VISIBLE){
				lv_coupons.setVisibility(View.GONE);
				img2.setBackgroundResource(R.mipmap.img_arrow_up);
			}else{
				lv_coupons.setVisibility(View.VISIBLE);
				img2.setBackgroundResource(R.mipmap.img_arrow_down);
			}
			break;
		// The offline-payment and used-coupon screens get the id from orderDetail, so these rows
		// need the detail response to have arrived first.
		case R.id.rl_offline://线下支付
			Intent intent=new Intent(this, OffLineActivity.class);
			intent.putExtra("OrderId", orderDetail.getId()+"");
			startActivity(intent);
			break;
		case R.id.rl_use://已使用优惠券
			Intent intent2=new Intent(this, UsedCouponsActivity.class);
			intent2.putExtra("OrderId", orderDetail.getId()+"");
			startActivity(intent2);
			break;
		case R.id.tv_back:
			Intent i=new Intent(this, OrderListActivity.class);
			startActivity(i);
			finish();
		case R.id.tv_week://本周后结算
			checkSettleOrder(2);
			break;
		case R.id.tv_now://立即结算
			checkSettleOrder(1);
			break;
		
		default:
			break;
		}
	}


	
	
	/** 获取订单详情 */
	private void getOrderDetail(){
		// The detail request, tagged GET_ORDER_DETAIL; its success handler is what triggers the
		// coupon request.
		String url=HttpUrl.settleOrder+OrderId;
		mHttpClient.startQueue(url, GET_ORDER_DETAIL);
	}
	
	/** 获取优惠券列表 */
	private void getCouponsList(){
		String url=HttpUrl.platform_coupon_gift+OrderId;
		mHttpClient.startQueue(url, USER_GETCONPOUS);
	}
	
	/** 确认清单  type=1 立即结算，type=2 本周后结算*/
	private void checkSettleOrder(int type){
		// Adds type as a second query parameter: 1 settles now and 2 settles after this week,
		// matching the tv_now and tv_week handlers.
		String url=HttpUrl.checkSettleOrder+OrderId+"&type="+type;
		mHttpClient.startQueue(url, CHECKSETTLEORDER);
	}
	
	
	/**
	 * One callback for all three requests; tag picks how a successful result is handled.
	 */
	HttpManager.OnQueueComplete onComplete=new HttpManager.OnQueueComplete() {
		
		@Override
		public void onQueueStart(int tag) {
			// Shows the dialog only if it is not already up, so starting a request never stacks a
			// second dialog.
			if(!loadDialog.isShowing()){
				loadDialog.show();
			}
		}
		
		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			// The dialog is dismissed before result is checked, so it closes even when the server
			// reports an error.
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			if(result!=null){
				// Only result == 1 counts as success; any other value shows the server's message
				// and leaves the screen as it is.
				if(result.result==1){
					switch (tag) {
					case GET_ORDER_DETAIL://订单详情
						// Parsing and display happen before the coupon request starts, so the
						// coupon callback always finds the views already filled.
						orderDetail=JSONUtils.getObjectByJson(result.data, OrderDetailEntity.class);
						setData();
						getCouponsList();
						break;
					case USER_GETCONPOUS://已获得优惠券
						couponsList=JSONUtils.getListByJson(result.data, CouponsEntity.class);
						if(couponsList!=null && couponsList.size()!=0){
							CouponsTwoAdapter couponsAdapter=new CouponsTwoAdapter(PayOrderActivity.this, couponsList);
							lv_coupons.setAdapter(couponsAdapter);
						}else{
							rl_coupons.setVisibility(View.GONE);
							line_coupons.setVisibility(View.GONE);
						}
						break;
					case CHECKSETTLEORDER://确认清单
						// Closing the screen is the only response to a confirmed settlement;
						// nothing on screen is refreshed.
						finish();
						break;

					default:
						break;
					}
				}else{
					MyApp.getInstance().ShowToast(result.message);
				}
			}else{
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
		
		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			// Failures that carry an HTTP response show no toast; only failures with no response
			// show the network error.
			if(volleryError.networkResponse==null){
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};

	/** 显示数据 */
	private void setData(){
		tv_name.setText(orderDetail.getRestaurantName());
		tv_orderid.setText("订单号："+orderDetail.getOrderNo());
		//菜品
		FoodItemAdapter foodItemAdapter=new FoodItemAdapter(this, orderDetail.getOrderItems());
		lv_food.setAdapter(foodItemAdapter);
		//菜品总额
		double menuPrice=0;
		// Sums price times quantity over every item, e.g. 12.5 × 2 plus 8 × 1 gives 33.0, which is
		// then formatted with setFormat and doubleTrans.
		if(orderDetail.getOrderItems()!=null && orderDetail.getOrderItems().size()!=0){
			for(OrderDetailEntity.OrderItemsEntity entity:orderDetail.getOrderItems()){
				double price=entity.getPrice();
				double num=entity.getNum();
				menuPrice+=price*num;
			}
			tv_menuprice.setText("￥"+MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(menuPrice)));
		}else{
			tv_menuprice.setText("0");
		}
		//服务费
		if(orderDetail.getServiceCharge()!=0){
			// A zero service charge hides its whole row instead of showing a zero amount; other
			// charges and the discount follow the same rule.
			tv_service.setText("￥"+MyApp.getInstance().doubleTrans(orderDetail.getServiceCharge()));
		}else{
			rl_service.setVisibility(View.GONE);
		}
		//其他费用
		if(orderDetail.getOtherExpenses()!=0){
			tv_other.setText("￥"+MyApp.getInstance().doubleTrans(orderDetail.getOtherExpenses()));
			tv_remark.setText("其他费用（"+orderDetail.getExpenseRemark()+")");
		}else{
			rl_other.setVisibility(View.GONE);
		}
		//折扣
		if(orderDetail.getDiscount()!=0){
			// The discount is shown raw with a percent sign, so a value of 85 appears as "85%".
			tv_distance.setText(orderDetail.getDiscount()+"%");
		}else{
			rl_distance.setVisibility(View.GONE);
		}

		//订金
		tv_deposit.setText(orderDetail.getDeposit()!=0?"￥"+MyApp.getInstance().doubleTrans(orderDetail.getDeposit()):"0");
		// Both deposit views get the same text; the second one is hidden below unless preparation
		// method is 1.
		tv_deposit2.setText(orderDetail.getDeposit()!=0?"￥"+MyApp.getInstance().doubleTrans(orderDetail.getDeposit()):"0");
		//线下支付
		String offPrice=orderDetail.getOfflinePay();
		// The offline amount is a string, so null, "" and "0" hide the row; any other text such as
		// "20" is shown as "-￥20".
		if(offPrice!=null && !offPrice.equals("0") && !offPrice.equals("")){
			tv_offline.setText("-￥"+offPrice);
			rl_offline.setVisibility(View.VISIBLE);
		}else{
			tv_offline.setText("0");
			rl_offline.setVisibility(View.GONE);
		}
		//优惠券总额
		String couponPay=orderDetail.getCouponPay();
		// Same string test as the offline amount; a non-zero coupon total also shows the row that
		// opens the used-coupon screen.
		if(couponPay!=null && !couponPay.equals("0") && !couponPay.equals("")){
			tv_coupons.setText("-￥"+couponPay);
			rl_use.setVisibility(View.VISIBLE);
		}else{
			tv_coupons.setText("0");
			rl_use.setVisibility(View.GONE);
		}
		//平台佣金
		String prePrice=orderDetail.getPlatformCommission()!=0?MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(orderDetail.getPlatformCommission())):"0";
		// Commission is formatted like the menu total; zero is shown as a bare "0" with the label
		// prefix still in front.
		tv_preprice.setText("平台佣金：￥"+prePrice);
		//总额
		tv_allprice.setText(orderDetail.getTotalPrice()!=0?"￥"+MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(orderDetail.getTotalPrice())):"0");	
		//还需支付
		tv_need.setText(orderDetail.getNeedPay()!=0?"￥"+MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(orderDetail.getNeedPay())):"0");
		tv_numc.setText(orderDetail.getNumCustomer()+"");
		if (!TextUtils.isEmpty(orderDetail.getDiningTime()+"")) {
			tv_dining.setText(MyApp.getInstance().ConversionTime(orderDetail.getDiningTime()));

		}
		// Only value 1 gets the first label; every other value, including 0, falls to the default
		// text.
		switch (orderDetail.getRoomRequirement()) {
		case 1:
			tv_room.setText("只接受包房");
			break;
		default:
			tv_room.setText("接受包房或大厅");
			break;
		}
		// Only method 2 keeps the two budget views; method 1 and every other value hide them.
		switch (orderDetail.getOrderMethod()) {
		case 1:
			tv_ordermethod.setText("自主点菜");//删除-平均消费
			tv_budget.setVisibility(View.GONE);
			tv_budget1.setVisibility(View.GONE);
			break;
		case 2://推荐点菜
			tv_ordermethod.setText("推荐点菜");	
			break;

		default:
			tv_ordermethod.setText("到店点菜");//删除-平均消费
			tv_budget.setVisibility(View.GONE);
			tv_budget1.setVisibility(View.GONE);
			break;
		}
		// Only method 1 keeps the deposit row, the deposit hint and the second deposit view; any
		// other value hides all three.
		switch (orderDetail.getPreparationMethod()) {
		case 1:
			tv_preparation.setText("提前备菜");
			break;

		default:
			tv_preparation.setText("到店备菜");
			rl_deposit.setVisibility(View.GONE);//删除-订金，删除-押金
			tv_dHint.setVisibility(View.GONE);
			tv_deposit2.setVisibility(View.GONE);
			break;
		}
		if (!TextUtils.isEmpty(orderDetail.getCreateTime()+"")) {
			tv_ctime.setText(MyApp.getInstance().ConversionTime(orderDetail.getCreateTime()));

		}
		// Codes 0 to 6 each map to a label; any other code leaves whatever text tv_status already
		// had.
		switch (orderDetail.getStatus()) {
		case 0:
			tv_status.setText("未处理");
			break;
		case 1:
			tv_status.setText("预订处理中");
			break;
		case 2:
			tv_status.setText("预订成功");
			break;
		case 3:
			tv_status.setText("预订失败");
			break;
		case 4:
			tv_status.setText("已取消");
			break;
		case 5:
			tv_status.setText("已完成");
			break;
		case 6:
			tv_status.setText("待用户确认");
			break;

		default:
			break;
		}
		tv_roomInfo.setText(orderDetail.getRoomInfo());
		tv_contact.setText(orderDetail.getUserName()+"  "+orderDetail.getPhone());
		String manage_name;
		// Falls back to the customer's name when no manager name is set, but the phone shown is
		// still the manager phone.
		if(orderDetail.getManageName()!=null){
			manage_name=orderDetail.getManageName(); 
		}else{
			manage_name=orderDetail.getUserName();
		}
		tv_manager.setText(manage_name+"  "+orderDetail.getManagePhone());
		//平均费用
		tv_budget.setText(orderDetail.getPriceBudget()!=0?"￥"+MyApp.getInstance().doubleTrans(orderDetail.getPriceBudget()):"0");
		
		// Revealed last, after every field and visibility rule above has been applied.
		rl_content.setVisibility(View.VISIBLE);
	}
	

	/**
	 * Starts cls with no extras and leaves this screen open.
	 */
	private void toActivity(Class cls){
		Intent intent=new Intent(this,cls);
		startActivity(intent);
	}
}
