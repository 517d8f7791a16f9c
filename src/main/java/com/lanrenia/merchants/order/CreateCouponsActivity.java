/*
 * Builds a set of discount coupons or cash vouchers for an order, submits them, and then places
 * the order itself. Two preset lists share one adapter, switched by the radio buttons, and
 * AddCouponsActivity can append custom entries to whichever list couponType names. setSubmit
 * gathers the checked entries into a JSON body and starts GenCouponThread. The worker threads
 * report through the handler: its case 1 chains into OrderBillsThread with the OrderJson extra,
 * and its case 10 closes the related order screens and this one. The expiry date lives in the
 * Calendar c and defaults to a week ahead.
 */
package com.lanrenia.merchants.order;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrenia.adapter.NewCouponsAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.NewCouponsEntity;
import com.lanrenia.entity.OrderResultEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.InterFace;
import com.lanrenia.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

//开优惠券
public class CreateCouponsActivity extends BaseActivity implements View.OnClickListener {

	private TextView tv_orderid, tv_payprice, tv_time;
	private EditText et_rules;
	private RadioGroup rg;
	private ListView lv_coupons;
	private NewCouponsAdapter newCouponsAdapter;
	
	private int couponType=0;//0优惠券 1代金券
	/**
	 * OrderJson is the raw text of a second request body, parsed only after coupon generation
	 * succeeds.
	 */
	private String OrderNo,OrderJson;//订单号,订单请求json
	/**
	 * Holds the chosen expiry date. Both the date text and endTime in the submitted JSON read from
	 * it.
	 */
	private Calendar c;
	private DatePickerDialog dateDialog;// 日期选择器
	private OrderResultEntity resultEntity;
	
	/**
	 * Kept as separate lists so each tab keeps its own entries and check states while the adapter
	 * switches between them.
	 */
	private ArrayList<NewCouponsEntity> CashList=new ArrayList<NewCouponsEntity>();
	private ArrayList<NewCouponsEntity> CouponsList=new ArrayList<NewCouponsEntity>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_create_coupons);
		resultEntity=(OrderResultEntity)getIntent().getSerializableExtra("OrderResult");
		OrderNo=getIntent().getStringExtra("OrderNo");
		OrderJson=getIntent().getStringExtra("OrderJson");
		initView();
		initListener();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not compared, so any OK result is filed under the current
		// couponType. The strings from AddCouponsActivity are parsed with Integer.parseInt, and
		// the grown list is passed back to the adapter so the new row shows.
		if(resultCode==RESULT_OK){
			if(couponType==0){
				String min=data.getStringExtra("minAmount");
				String dis=data.getStringExtra("discountAmount"); 
				CouponsList.add(new NewCouponsEntity(
						0, 
						Integer.parseInt(min),
						Integer.parseInt(dis),
						1));
				newCouponsAdapter.setData(CouponsList);
			}else{
				String dis=data.getStringExtra("discountAmount"); 
				CashList.add(new NewCouponsEntity(1, 0,Integer.parseInt(dis), 1));
				newCouponsAdapter.setData(CashList);
			}
		}
	}
	
	private void initView() {
		setTitleStr("生成优惠券");
		loadDialog = new LoaddingDialog(this);
		
		rg = (RadioGroup)findViewById(R.id.rg);
		rg.check(R.id.rb_coupons);
		
		tv_orderid = (TextView) findViewById(R.id.tv_orderid);
		tv_orderid.setText(OrderNo);
		tv_payprice = (TextView) findViewById(R.id.tv_payprice);
		// resultEntity comes from the OrderResult extra and is dereferenced here, so that extra
		// must be present.
		tv_payprice.setText(resultEntity.getConsAmount()+"");
		tv_time = (TextView) findViewById(R.id.tv_time);	
		et_rules=(EditText)findViewById(R.id.et_rules);
		lv_coupons = (ListView) findViewById(R.id.lv_coupons);
		
		CouponsList.add(new NewCouponsEntity(0, 100, 10, 1));
		CouponsList.add(new NewCouponsEntity(0, 200, 50, 1));
		CouponsList.add(new NewCouponsEntity(0, 500, 100, 1));
		CashList.add(new NewCouponsEntity(1, 0,10, 1));
		CashList.add(new NewCouponsEntity(1, 0, 50, 1));
		CashList.add(new NewCouponsEntity(1, 0, 100, 1));
		newCouponsAdapter = new NewCouponsAdapter(this, CouponsList);
		lv_coupons.setAdapter(newCouponsAdapter);

		
		// On each layout pass, sets the scroll view's bottom margin to the keyboard height so the
		// scrolled content stays above the keyboard. For example, a 1920 px root view with its
		// visible bottom at 1200 gives a 720 px margin, and the margin returns to 0 once the
		// keyboard closes.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
			final View decorView = getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					// 获取当前界面可视部分
					decorView.getWindowVisibleDisplayFrame(r);
					// 获取屏幕的高度
					int screenHeight = decorView.getRootView().getHeight();
					// 此处就是用来获取键盘的高度的，在键盘没有弹出的时候 此高度为0 键盘弹出的时候为一个正数
					int heightDifference = screenHeight - r.bottom;
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
					// 边距没变就不再请求布局, 否则每次布局都会再触发一次布局
					if (params.bottomMargin != heightDifference) {
						params.setMargins(0, 0, 0, heightDifference);
						scrollView.requestLayout();
					}
				}
			});
		}
		
		c = Calendar.getInstance();
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		// Adding 7 to the day may pass the end of the month. The lenient Calendar rolls it over,
		// so day 35 of a 31-day month becomes the 4th of the next month.
		int day = c.get(Calendar.DAY_OF_MONTH)+7;
		c.set(year, month, day);
		tv_time.setText(DateFormat.format("yyyy-MM-dd", c));
		dateDialog=new DatePickerDialog(this, new onDateSelect(), year, month, day);

	}

	private void initListener() {
		findViewById(R.id.tv_cancel).setOnClickListener(this);
		findViewById(R.id.tv_sure).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
		findViewById(R.id.rb_cash).setOnClickListener(this);
		findViewById(R.id.rb_coupons).setOnClickListener(this);
		tv_time.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_sure:// 提交
			setSubmit();
			MyApp.getInstance().setHide(v);
			break;
		case R.id.tv_time://有效时间
			// The dialog is rebuilt from c each time, so it opens on the currently chosen date
			// rather than the one set in initView.
			dateDialog=new DatePickerDialog(this, new onDateSelect(), c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
			if(!dateDialog.isShowing())dateDialog.show();
			break;
		case R.id.tv_cancel:// 返回上一级
			// Opens PayOrderActivity with the order id passed as a string; this activity is not
			// finished.
			Intent intent = new Intent(this, PayOrderActivity.class);
			intent.putExtra("OrderId", resultEntity.getOrderId()+"");
			startActivity(intent);
			break;
		// Switching tabs swaps the adapter's list and sets couponType, which both tv_add and
		// onActivityResult use to pick the list.
		case R.id.rb_coupons://优惠券
			newCouponsAdapter.setData(CouponsList);
			couponType=0;
			break;
		case R.id.rb_cash://代金券
			newCouponsAdapter.setData(CashList);
			couponType=1;
			break;
		case R.id.tv_add://添加优惠券
			Intent intent_coupons=new Intent(this,AddCouponsActivity.class);
			intent_coupons.putExtra("couponType", couponType);
			startActivityForResult(intent_coupons, 3);
			break;
		default:
			break;
		}
	}
	
	private boolean hasCoupons=false;
	private void setSubmit(){
		String rule=et_rules.getText().toString().trim();//有效规则
		// Reset on every submit so an earlier call's result does not carry over. It turns true as
		// soon as either list has one checked entry.
		hasCoupons=false;
		ArrayList<Object> list=new ArrayList<Object>();
		// Checked entries from both lists are serialized in the same shape into one array,
		// discount coupons first, then vouchers.
		for(NewCouponsEntity item:CouponsList){
			if(item.isCheck()){
				JSONObject obj=new JSONObject();
				try {
					obj.put("couponType", item.getCouponType());
					obj.put("minAmount", item.getMinAmount());
					obj.put("discountAmount", item.getDiscountAmount());
					obj.put("num", item.getNum());
				} catch (JSONException e) {}
				list.add(obj);
				hasCoupons=true;
			}
		}
		for(NewCouponsEntity item:CashList){
			if(item.isCheck()){
				JSONObject obj=new JSONObject();
				try {
					obj.put("couponType", item.getCouponType());
					obj.put("minAmount", item.getMinAmount());
					obj.put("discountAmount", item.getDiscountAmount());
					obj.put("num", item.getNum());
				} catch (JSONException e) {}
				list.add(obj);
				hasCoupons=true;
			}
		}
		if(!hasCoupons){
			MyApp.getInstance().ShowToast("请选择要生成的优惠券或代金券！");
		}else if(TextUtils.isEmpty(rule)){
			MyApp.getInstance().ShowToast("请输入优惠券或代金券的使用规则！");
		}else{
			JSONObject param=new JSONObject();
			try {
				param.put("orderId", resultEntity.getOrderId());
				param.put("genType", 0);
				param.put("rule", rule);
				// startTime is sent empty and endTime as c's epoch milliseconds, so the expiry
				// keeps the time of day at which the Calendar was created.
				param.put("startTime", "");
				param.put("endTime", c.getTime().getTime());
				
				JSONArray jsonArray=new JSONArray(list); 
				param.put("coupons", jsonArray);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// The network work runs off the main thread, and results come back only through
			// handler messages.
			new GenCouponThread(param).start();
		}
	}
	
	
	private class GenCouponThread extends Thread{
		JSONObject json;
		public GenCouponThread(JSONObject json){
			this.json=json;
		}
		@Override
		public void run() {
			// Message 0 opens the loading dialog before the blocking post. Then 1 is sent on
			// success, -1 with the ResultBean on a result other than 1, and -2 when no result came
			// back.
			handler.sendEmptyMessage(0);      
			ResultBean result=InterFace.PostGenCoupon(json);
			if(result!=null){
				if(result.result==1){
					handler.sendEmptyMessage(1);
				}else{
					Message msg=new Message();
					msg.what=-1;
					msg.obj=result;
					handler.sendMessage(msg);
				}
			}else{
				handler.sendEmptyMessage(-2);
			}
		}
	}
	
	private class OrderBillsThread extends Thread{
		JSONObject json;
		public OrderBillsThread(JSONObject json){
			this.json=json;
		}
		@Override
		public void run() {
			handler.sendEmptyMessage(0);      
			// Reports through the same codes, except that success is code 10 carrying the parsed
			// OrderResultEntity.
			ResultBean result=InterFace.PostorderBills(json);
			if(result!=null){
				MyApp.getLog().i(result.data);
				if(result.result==1){
					final OrderResultEntity resultEntity=JSONUtils.getObjectByJson(result.data,OrderResultEntity.class);
					Message msg=new Message();
					msg.what=10;
					msg.obj=resultEntity;
					handler.sendMessage(msg);
				}else{
					Message msg=new Message();
					msg.what=-1;
					msg.obj=result;
					handler.sendMessage(msg);
				}
			}else{
				handler.sendEmptyMessage(-2);
			}
		}
	}
	
	private LoaddingDialog loadDialog;

	/**
	 * Created on the main thread with no Looper argument, so handleMessage runs on the UI thread
	 * and may touch views and dialogs.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing())
					loadDialog.show();
				break;
			case -1:
				if (loadDialog.isShowing())loadDialog.dismiss();
				MyApp.getInstance().ShowToast(R.string.getdata_error);
				break;
			case -2:
				if (loadDialog.isShowing())loadDialog.dismiss();
				MyApp.getInstance().ShowToast(R.string.network_error);
				break;
			case 10://下单成功
				if (loadDialog.isShowing())loadDialog.dismiss();	
				// Asks MyApp to close the order screens registered under these names, then
				// finishes this one.
				MyApp.getInstance().destoryActivity("ModifyOrderActivity");
				MyApp.getInstance().destoryActivity("OrderDetailActivity");
				MyApp.getInstance().destoryActivity("ModifyOrderTwoActivity");
				finish();
				break;
			case 1://下单
				// The dialog is left open here because OrderBillsThread sends 0 at once and keeps
				// the dialog up until its own reply.
				try {
					new OrderBillsThread(new JSONObject(OrderJson)).start();
				} catch (JSONException e) {
					e.printStackTrace();
				}
				break;
			}
		}
	};
	
	
	private class onDateSelect implements DatePickerDialog.OnDateSetListener {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			Calendar calendar = Calendar.getInstance();
			// Accepts a date only if it is today or later, comparing the year, then the month,
			// then the day. For example, in the same year and month, a day one below today's fails
			// all three tests. A rejected pick leaves c unchanged and writes its current date back
			// into tv_time.
			if (year > calendar.get(Calendar.YEAR)
					|| (year == calendar.get(Calendar.YEAR) && monthOfYear > calendar
							.get(Calendar.MONTH))
					|| (year == calendar.get(Calendar.YEAR)
							&& monthOfYear == calendar.get(Calendar.MONTH) && dayOfMonth >= calendar
							.get(Calendar.DAY_OF_MONTH))) {
				c.set(year, monthOfYear, dayOfMonth);
				tv_time.setText(DateFormat.format("yyyy-MM-dd", c));
			} else {
				tv_time.setText(DateFormat.format("yyyy-MM-dd", c));
				MyApp.getInstance().ShowToast("不能选择过去的时间");
			}
		}
	}
}
