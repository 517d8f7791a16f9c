/*
 * Lets a restaurant manager fill in a reservation form and either submit it or continue to menu
 * selection. The date and time pickers write into one shared Calendar `c`, and its millisecond
 * value becomes the dining time. The Year…Minute fields mirror what the pickers last accepted, so
 * each picker can reject a moment in the past. On submit, `CreateOrder` validates the inputs and
 * builds a parameter map. It then either passes the map to `MenuListActivity` or posts it through
 * `HttpManager`, whose queue callbacks drive the loading dialog and the result toasts.
 */
package com.lanrenia.merchants.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.io.Serializable;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

public class CreateOrderActivity extends BaseActivity implements View.OnClickListener {

	private  DatePickerDialog dateDialog;
	private TimePickerDialog timeDialog;
	private	TextView tv_date,tv_time;
	private LinearLayout ll_price;
	private EditText et_username,et_phone,et_num,et_price,et_room;
	private RadioGroup rg_room,rg_method;
	private ImageView image;
	/**
	 * These defaults are overwritten from the checked radio buttons each time `CreateOrder` runs.
	 * Only the values computed there are sent.
	 */
	private int roomMethod=1,orderMethod=2,preparationMethod=2;
	private Calendar c;
	/**
	 * These mirror the date and time last accepted into `c`. The date check uses the stored hour
	 * and minute, and the time check uses the stored year, month and day, so each check tests the
	 * full moment.
	 */
	private int  Year,MonthOfYear,DayOfMonth,HourOfDay,Minute;
	private ManageDetailEntity manageDetail;
	private  HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_create_order2);
		// Parsed from the stored login JSON. It supplies the restaurant and manager ids for the
		// request, so submitting needs a logged-in manager.
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
		initListener();
	}

	private void initView(){
		setTitleStr("生成预订单");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog =new LoaddingDialog(this);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		rg_room = (RadioGroup) findViewById(R.id.rg_room);
		rg_room.check(R.id.radio0);
		rg_method = (RadioGroup) findViewById(R.id.rg_method);
		rg_method.check(R.id.radio_arrive);
		et_username = (EditText) findViewById(R.id.et_username);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_num = (EditText) findViewById(R.id.et_num);
		et_price = (EditText) findViewById(R.id.et_price);
		et_room = (EditText) findViewById(R.id.et_room);
		ll_price = (LinearLayout) findViewById(R.id.ll_price);
		image = (ImageView) findViewById(R.id.image);
		// From KITKAT up, a global layout listener measures how much of the root view lies below
		// the visible window frame, which is where the soft keyboard is. It uses that height as
		// the scroll view's bottom margin, so the form can scroll above the keyboard.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
			final View decorView = getWindow().getDecorView();
			ViewTreeObserver.OnGlobalLayoutListener onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect rect = new Rect();
					decorView.getWindowVisibleDisplayFrame(rect);
					int rootInvisibleHeight = decorView.getRootView().getHeight() - rect.bottom;
					LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
					// 边距没变就不再请求布局, 否则每次布局都会再触发一次布局
					if (layoutParams.bottomMargin != rootInvisibleHeight) {
						layoutParams.setMargins(0, 0, 0, rootInvisibleHeight);
						// 重新请求布局，使键盘弹起
						scrollView.requestLayout();
					}
				}
			};
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(onGlobalLayoutListener);
		}
		// `c` starts at the current moment, including its seconds and milliseconds. Those stay in
		// `diningTime` until a time is picked.
		c =Calendar.getInstance();
		Year =c.get(Calendar.YEAR);
		MonthOfYear =c.get(Calendar.MONTH);
		DayOfMonth=c.get(Calendar.DAY_OF_MONTH);
		HourOfDay = c.get(Calendar.HOUR_OF_DAY);
		Minute = c.get(Calendar.MINUTE);
		tv_date.setText(DateFormat.format("MM-dd", c));
		tv_time.setText(DateFormat.format("HH:mm", c));
	}

	private void initListener(){
		findViewById(R.id.tv_next).setOnClickListener(this);
		findViewById(R.id.radio0).setOnClickListener(this);
		findViewById(R.id.radio1).setOnClickListener(this);
		findViewById(R.id.radio_all).setOnClickListener(this);
		findViewById(R.id.radio_rec).setOnClickListener(this);
		findViewById(R.id.radio_arrive).setOnClickListener(this);
		tv_time.setOnClickListener(this);
		tv_date.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_time:
				// Each picker is created fresh on every click and is seeded from `c`, so it opens
				// on the last accepted value.
				timeDialog = new TimePickerDialog(CreateOrderActivity.this, new onTimeSelect(), c.get(Calendar.HOUR_OF_DAY),c.get(Calendar.MINUTE), true);
				if(!timeDialog.isShowing())
					timeDialog.show();
				break;
			case R.id.tv_date:
				dateDialog = new DatePickerDialog(CreateOrderActivity.this,	new onDateSelect(), c.get(Calendar.YEAR),
						c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
				if(!dateDialog.isShowing())
					dateDialog.show();
				break;
			// The all and rec choices both lead to menu selection, where a price budget is
			// required. They show the price row, and arrive hides it.
			case R.id.radio_all:
				ll_price.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				break;
			case R.id.radio_rec:
				ll_price.setVisibility(View.VISIBLE);
				image.setVisibility(View.VISIBLE);
				break;
			case R.id.radio_arrive:
				ll_price.setVisibility(View.GONE);
				image.setVisibility(View.GONE);
				break;
			case R.id.tv_next:
				CreateOrder();
				MyApp.getInstance().setHide(v);
				break;
		}
	}

	private void CreateOrder(){
		String phone = et_phone.getText().toString().trim();
		String num =et_num.getText().toString().trim();
		String price=et_price.getText().toString().trim();
		String room = et_room.getText().toString().trim();
		long diningTime = c.getTime().getTime();
		// If no known button is checked, the previous `roomMethod` value is kept.
		switch (rg_room.getCheckedRadioButtonId()) {
			case R.id.radio0:
				roomMethod=1;
				break;
			case R.id.radio1:
				roomMethod=2;
				break;
		}
		// Mapping: all gives order method 2 with preparation 1, rec gives 2 with 2, and arrive
		// gives 3 with 0. Only method 2 later needs a price and goes to the menu screen.
		switch (rg_method.getCheckedRadioButtonId()) {
			case R.id.radio_all:
				orderMethod=2;
				preparationMethod=1;
				break;
			case R.id.radio_rec:
				orderMethod=2;
				preparationMethod=2;
				break;
			case R.id.radio_arrive:
				orderMethod=3;
				preparationMethod=0;
				break;
		}

		// Checks run in order, and only the first failure shows a toast. Nothing is sent or opened
		// unless every check passes.
		if(TextUtils.isEmpty(phone))/**手机号**/
			MyApp.getInstance().ShowToast("请输入手机号！");
		else if(!MyApp.getInstance().isMobileNO(phone))
			MyApp.getInstance().ShowToast("请输入正确的手机号！");
		else if(TextUtils.isEmpty(num))/**用餐人数**/
			MyApp.getInstance().ShowToast("请输入用餐人数！");
		else if(num.equals("0"))
			MyApp.getInstance().ShowToast("用餐人数不能为0！");
		else if(TextUtils.isEmpty(room))/**包房或大厅信息**/
			MyApp.getInstance().ShowToast("请输入包房名称/号码或大厅！");
		else if(roomMethod==0)/**包房要求**/
			MyApp.getInstance().ShowToast("请选择包房要求！");
		else if(orderMethod==0)/**点菜方式**/
			MyApp.getInstance().ShowToast("请选择点菜方式！");
		else if(orderMethod==2&&preparationMethod==0)
			MyApp.getInstance().ShowToast("请选择备菜方式！");
		else if(orderMethod==2&&TextUtils.isEmpty(price))/**选择点菜**/
			MyApp.getInstance().ShowToast("请输入价格预算！");
		else{
			// Every value is a string. The deposit, menu ids and requirement fields are left empty
			// at this point.
			Map<String,String> mapPost=new HashMap<>();
			mapPost.put("generateSource", "1");/** 下单来源 **/
			mapPost.put("restaurantId",manageDetail.getRestaurantId());
			mapPost.put("managerId", manageDetail.getId()); /** 经理ID **/
			mapPost.put("phone", phone);
			mapPost.put("numCustomer", num);/** 用餐人数 **/
			mapPost.put("roomInfo",room);/** 包房或大厅信息 **/
			mapPost.put("diningTime",diningTime+"");/**要求用餐时间**/
			mapPost.put("roomRequirement", roomMethod+"");/** 包房要求 **/
			mapPost.put("orderMethod",orderMethod+"");/**点菜方式**/
			mapPost.put("preparationMethod",preparationMethod+"");/**备菜方式**/
			mapPost.put("deposit","");/**订金**/
			mapPost.put("caidanIds","");/**菜单对应ID**/
			mapPost.put("priceBudget",price);/**价格预算**/
			mapPost.put("dishesRequirement","");/**菜品要求**/
			mapPost.put("otherRequirement","");/**其他要求**/
			// For order method 2, no request is sent here. The whole map goes to
			// `MenuListActivity` as a Serializable extra. For other methods, the map is posted
			// directly to `ADDORDER` with request code 1.
			if(orderMethod==2){/**点菜**/
				Intent it =new Intent(this,MenuListActivity.class);
				it.putExtra("OrderMap",(Serializable)mapPost);
				startActivity(it);
			}else{
				mHttpClient.startQueuePost(HttpUrl.ADDORDER, mapPost, 1);
			}
		}
	}
	/**
	 * Shared by every request from `mHttpClient`. Start shows the loading dialog, and each
	 * completion path dismisses it before showing a toast.
	 */
	HttpManager.OnQueueComplete onComplete =new HttpManager.OnQueueComplete() {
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
				// A result of 1 is success. The screen then finishes after a 1000 ms delay, not
				// immediately. Any other result shows the server's message.
				if (result.result == 1) {
					MyApp.getInstance().ShowToast("订单生成成功");
					Handler mHandler=new Handler();
					mHandler.postDelayed(new Runnable() {
						@Override
						public void run() {
							finish();
						}
					}, 1000);
				} else {
					MyApp.getInstance().ShowToast( result.message);
				}
			} else {
				MyApp.getInstance().ShowToast( R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int what) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// With no response at all the network error is shown; an error carrying a server
			// response shows the get-data error.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast( R.string.network_error);
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
	};

	private class onDateSelect implements DatePickerDialog.OnDateSetListener {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Calendar cnow =Calendar.getInstance();
			// Rejects when the picked date plus the stored hour and minute is earlier than now.
			// The tuple (year, month, day, hour, minute) is compared field by field. Example:
			// today, with a stored time of 14:29 and now 14:30, it is rejected. A stored 14:30
			// passes because the minute test is strict.
			if(year<=cnow.get(Calendar.YEAR)&&(year!=cnow.get(Calendar.YEAR)||monthOfYear<=cnow.get(Calendar.MONTH))
					&&(year!=cnow.get(Calendar.YEAR)||monthOfYear!=cnow.get(Calendar.MONTH)||dayOfMonth<=cnow.get(Calendar.DAY_OF_MONTH))
					&&(year!=cnow.get(Calendar.YEAR)||monthOfYear!=cnow.get(Calendar.MONTH)||dayOfMonth!=cnow.get(Calendar.DAY_OF_MONTH)||HourOfDay<=cnow.get(Calendar.HOUR_OF_DAY))
					&&(year!=cnow.get(Calendar.YEAR)||monthOfYear!=cnow.get(Calendar.MONTH)||dayOfMonth!=cnow.get(Calendar.DAY_OF_MONTH)||HourOfDay!=cnow.get(Calendar.HOUR_OF_DAY)||Minute<cnow.get(Calendar.MINUTE))) {
				// On rejection, `c` is left unchanged, and the label is reset to its date.
				tv_date.setText(DateFormat.format("MM-dd", c));
				MyApp.getInstance().ShowToast("不能选择过去的时间");
			} else {
				// Only the year, month and day change, and the month is zero-based as in Calendar.
				// The time of day is kept, but the time label is refreshed too.
				c.set(year, monthOfYear, dayOfMonth);
				tv_date.setText(DateFormat.format("MM-dd", c));
				tv_time.setText(DateFormat.format("HH:mm", c));
				Year=year;
				MonthOfYear =monthOfYear;
				DayOfMonth=dayOfMonth;
			}
		}
	}

	private class onTimeSelect implements TimePickerDialog.OnTimeSetListener {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			Calendar cnow =Calendar.getInstance();
			// The same field-by-field past check, with the stored date and the newly picked hour
			// and minute. For example, picking 09:00 today when it is 10:15 is rejected.
			if(Year<=cnow.get(Calendar.YEAR)&&(Year!=cnow.get(Calendar.YEAR)||MonthOfYear<=cnow.get(Calendar.MONTH))
					&&(Year!=cnow.get(Calendar.YEAR)||MonthOfYear!=cnow.get(Calendar.MONTH)||DayOfMonth<=cnow.get(Calendar.DAY_OF_MONTH))
					&&(Year!=cnow.get(Calendar.YEAR)||MonthOfYear!=cnow.get(Calendar.MONTH)||DayOfMonth!=cnow.get(Calendar.DAY_OF_MONTH)||hourOfDay<=cnow.get(Calendar.HOUR_OF_DAY))
					&&(Year!=cnow.get(Calendar.YEAR)||MonthOfYear!=cnow.get(Calendar.MONTH)||DayOfMonth!=cnow.get(Calendar.DAY_OF_MONTH)||hourOfDay!=cnow.get(Calendar.HOUR_OF_DAY)||minute<cnow.get(Calendar.MINUTE))) {
				tv_time.setText(DateFormat.format("HH:mm", c));
				MyApp.getInstance().ShowToast("不能选择过去的时间");
			} else {
				// Seconds and milliseconds are zeroed so `diningTime` falls exactly on the chosen
				// minute.
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE,minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				tv_time.setText(DateFormat.format("HH:mm", c));
				HourOfDay=hourOfDay;
				Minute=minute;
			}
		}
	}
}
