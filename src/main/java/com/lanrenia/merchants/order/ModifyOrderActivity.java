/*
 * Lets a merchant edit an existing order received in the intent as "OrderDetail": party size,
 * dining time, room requirement and the list of dishes. After the first layout pass, the room
 * popup and every label are filled from the order, and the date and time pickers are built around
 * calendar c. Choosing dishes happens in ModifyMenuListActivity, and its result replaces
 * orderItemList. Either submit button turns the current state into one JSON request, which runs on
 * a background thread. The outcome comes back through handler, which reads submitType to decide
 * whether to open the next step or close with RESULT_OK.
 */
package com.lanrenia.merchants.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;

import com.lanrenia.adapter.OrderMenuAdapter;
import com.lanrenia.adapter.PopWindowArrayAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CuisineCategoryEntity;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.InterFace;
import com.lanrenia.utils.JSONUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ModifyOrderActivity extends BaseActivity implements View.OnClickListener {
	// 布局控件
	private TextView tv_name, tv_phone, tv_dining, tv_room, tv_allprice,
			tv_deposti, tv_ordermethod, tv_preparation, tv_create, tv_other,
			tv_budget, tv_roomInfo;
	private EditText et_num;
	private ListView lv_menu;
	private OrderDetailEntity orderDetail;
	/**
	 * Dishes shown in the list and sent on submit; it starts as the order's own list and is
	 * replaced as a whole when the menu screen returns.
	 */
	ArrayList<OrderDetailEntity.OrderItemsEntity> orderItemList;
	private PopupWindow pop;
	private View popView;
	/**
	 * Labels for the room popup; position 0 is stored as roomRequirement 1 and position 1 as 2,
	 * and setOrderDetail shows the same strings.
	 */
	private String[] items = { "只接受包房", "包房或大厅" };
	private LoaddingDialog loadDialog;
	private OrderMenuAdapter orderMenuAdapter;
	DisplayMetrics dm;
	private ScrollView scroll;
	private LinearLayout ll_modify;
	private LinearLayout ll_lvtop;
	/**
	 * Dining time that gets submitted; setOrderDetail builds it from the order's diningTime, and
	 * onTimeSet changes it only when the picked moment is not in the past.
	 */
	private Calendar c;
	/**
	 * Date chosen in the date picker, held here until the time picker completes and the full value
	 * can be checked.
	 */
	private int Year, MonthOfYear, DayOfMonth;
	private DatePickerDialog dateDialog;
	private TimePickerDialog timeDialog;
	/**
	 * Set to 0 by tv_pay and 1 by tv_ok just before the request starts; the success branch of
	 * handler reads it to choose the next screen.
	 */
	private int submitType = 0;// 判断是提交还是确认提交

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_modify_order);
		dm = new DisplayMetrics();
		orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra(
				"OrderDetail");
		// This shares the order's own list object, so the activity starts with the dishes already
		// on the order.
		orderItemList = orderDetail.getOrderItems();
		initView();
		initListener();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK return carries a "MenuList" extra of CuisinesEntity; any other result
		// leaves the order unchanged, and the request code is not checked.
		if (resultCode == RESULT_OK) {
			@SuppressWarnings("unchecked")
			ArrayList<CuisineCategoryEntity.CuisinesEntity> cuisinesList = (ArrayList<CuisineCategoryEntity.CuisinesEntity>) data
					.getSerializableExtra("MenuList");
			// Each returned dish is mapped back field by field: productNum to num, name, price and
			// id to cuisineId.
			orderItemList = new ArrayList<OrderDetailEntity.OrderItemsEntity>();
			for (CuisineCategoryEntity.CuisinesEntity item : cuisinesList) {
				OrderDetailEntity.OrderItemsEntity orderItem = new OrderDetailEntity.OrderItemsEntity();
				orderItem.setNum(item.getProductNum());
				orderItem.setCuisineName(item.getName());
				orderItem.setPrice(item.getPrice());
				orderItem.setCuisineId(item.getId());
				orderItemList.add(orderItem);
			}
			orderDetail.setOrderItems(orderItemList);
			orderMenuAdapter.setData(orderItemList);
			// setOrderDetail 按订单重填人数和用餐时间: 用户已改的这两项留下
			String numCustomer = et_num.getText().toString();
			// setOrderDetail rebuilds c and both pickers from diningTime, so the currently
			// accepted pick is written into the order first; otherwise the original time would
			// come back.
			orderDetail.setDiningTime(c.getTimeInMillis());
			setOrderDetail();
			// Restores the party size the user typed and puts the cursor at its end.
			et_num.setText(numCustomer);
			et_num.setSelection(numCustomer.length());
		}
	}

	private void initView() {
		setTitleStr("修改订单");
		loadDialog = new LoaddingDialog(this);
		scroll = (ScrollView) findViewById(R.id.scroll);
		scroll.smoothScrollBy(0, 0);
		ll_modify = (LinearLayout) findViewById(R.id.ll_modify);
		ll_lvtop = (LinearLayout) findViewById(R.id.ll_lvtop);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		et_num = (EditText) findViewById(R.id.et_num);
		tv_dining = (TextView) findViewById(R.id.tv_dining);
		tv_room = (TextView) findViewById(R.id.tv_room);
		tv_ordermethod = (TextView) findViewById(R.id.tv_ordermethod);
		tv_preparation = (TextView) findViewById(R.id.tv_preparation);
		tv_allprice = (TextView) findViewById(R.id.tv_allprice);
		tv_deposti = (TextView) findViewById(R.id.tv_deposti);
		tv_create = (TextView) findViewById(R.id.tv_createtime);
		tv_other = (TextView) findViewById(R.id.tv_other);
		tv_budget = (TextView) findViewById(R.id.tv_budget);
		tv_roomInfo = (TextView) findViewById(R.id.tv_roomInfo);
		lv_menu = (ListView) findViewById(R.id.lv_menu);
		orderMenuAdapter = new OrderMenuAdapter(this);
		lv_menu.setAdapter(orderMenuAdapter);
		// tv_room has no width until it is laid out, so sizing the popup and filling the page wait
		// for the first global layout; c, dateDialog, timeDialog and pop are first created on this
		// path.
		ViewTreeObserver vto = tv_room.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// Removing the listener makes this run once; later relayouts would otherwise
				// rebuild the popup and overwrite the user's edits with the order's values.
				tv_room.getViewTreeObserver().removeGlobalOnLayoutListener(
						this);
				initPopupWindow1(tv_room.getWidth());
				setOrderDetail();
			}
		});
	}

	private void initListener() {
		findViewById(R.id.tv_modify).setOnClickListener(this);
		findViewById(R.id.tv_pay).setOnClickListener(this);
		findViewById(R.id.tv_ok).setOnClickListener(this);
		tv_dining.setOnClickListener(this);
		tv_room.setOnClickListener(this);
	}

	/**
	 * Builds a drop-down as wide as tv_room listing the two room options; picking one updates both
	 * the label and orderDetail's roomRequirement.
	 */
	private void initPopupWindow1(int viewWidht) {
		popView = View.inflate(this, R.layout.layout_list, null);
		pop = new PopupWindow(popView, viewWidht, LinearLayout.LayoutParams.WRAP_CONTENT);
		ListView lv_content = (ListView) popView.findViewById(R.id.lv_content);
		PopWindowArrayAdapter adapter = new PopWindowArrayAdapter(this, items);
		lv_content.setAdapter(adapter);
		lv_content.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				pop.dismiss();
				tv_room.setText(items[position]);
				if (position == 0) {
					orderDetail.setRoomRequirement(1);
				} else {
					orderDetail.setRoomRequirement(2);
				}
			}

		});
		pop.setOutsideTouchable(true);
		pop.setFocusable(true);
		// 获取焦点后，BACK键关闭，但没有背景
		pop.setBackgroundDrawable(new BitmapDrawable());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_room:
			// Tapping tv_room toggles the popup, showing it directly below the label.
			if (pop.isShowing()) {
				pop.dismiss();
			} else {
				pop.showAsDropDown(v);
			}
			break;
		case R.id.tv_ok:
			submitType = 1;
			setSubmit();
			MyApp.getInstance().setHide(v);
			break;
		case R.id.tv_pay:
			submitType = 0;
			setSubmit();
			MyApp.getInstance().setHide(v);
			break;
		case R.id.tv_dining:
			// Only the date picker opens here; onDateSet then opens the time picker, so a date is
			// always stored before a time is checked.
			if (!dateDialog.isShowing()) {
				dateDialog.show();
			}
			break;
		case R.id.tv_modify:
			// 跳转菜单页面
			intentToMenuList();
			break;
		}
	}

	/**
	 * 跳转至菜单列表页面
	 */
	private void intentToMenuList() {
		// Converts the current dishes into the menu screen's CuisinesEntity form, with the id
		// turned into text, so that screen opens with these dishes already selected.
		ArrayList<CuisineCategoryEntity.CuisinesEntity> cuisinesList = new ArrayList<CuisineCategoryEntity.CuisinesEntity>();
		for (OrderDetailEntity.OrderItemsEntity item : orderItemList) {
			CuisineCategoryEntity.CuisinesEntity cuisines = new CuisineCategoryEntity.CuisinesEntity();
			cuisines.setProductNum(item.getNum());
			cuisines.setName(item.getCuisineName());
			cuisines.setPrice(item.getPrice());
			cuisines.setId(item.getCuisineId() + "");
			cuisinesList.add(cuisines);
		}
		Intent intent = new Intent(this, ModifyMenuListActivity.class);
		intent.putExtra("MenuList", cuisinesList);
		intent.putExtra("restaurantId", orderDetail.getRestaurantId() + "");
		intent.putExtra("OrderDetail", orderDetail);
		// onActivityResult picks up the reply.
		startActivityForResult(intent, 3);
	}

	/**
	 * 确认修改按钮
	 */
	private void setSubmit() {
		// 就餐人数
		String numCustomer = et_num.getText().toString().trim();
		// Each dish becomes one JSON object carrying cuisineId, num, cuisineName, price and the
		// order id.
		ArrayList<Object> list = new ArrayList<Object>();
		for (OrderDetailEntity.OrderItemsEntity orderItem : orderItemList) {
			String id = orderItem.getCuisineId();
			String name = orderItem.getCuisineName();
			double num = orderItem.getNum();
			double price = orderItem.getPrice();
			JSONObject obj = new JSONObject();
			try {
				obj.put("cuisineId", id);
				obj.put("num", num);
				obj.put("cuisineName", name);
				obj.put("price", price);
				obj.put("orderId", orderDetail.getId() + "");
			} catch (JSONException e) {
			}
			list.add(obj);
		}
		JSONObject param = new JSONObject();
		try {
			param.put("orderId", orderDetail.getId() + "");
			// Party size is sent as the trimmed text from the field, not as a number.
			param.put("numCustomer", numCustomer);
			// Epoch milliseconds of c: either the last accepted pick or the order's original
			// dining time.
			param.put("diningTime", c.getTime().getTime());
			param.put("roomRequirement", orderDetail.getRoomRequirement());

			JSONArray jsonArray = new JSONArray(list);
			param.put("orderItems", jsonArray);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		MyApp.getLog().i(param);
		// The network call runs off the main thread; every outcome reaches the UI through handler.
		new EditOrderThread(param).start();
	}
	
	/**
	 * 页面信息展示并相关控件的初始化
	 */
	private void setOrderDetail() {
		// Fills every label from orderDetail and recreates c and both pickers from its dining
		// time; it runs after the first layout and again after each return from the menu screen.
		tv_name.setText(orderDetail.getUserName());
		tv_phone.setText(orderDetail.getPhone());
		et_num.setText(orderDetail.getNumCustomer() + "");
		String num = orderDetail.getNumCustomer() + "";
		et_num.setSelection(num.length());
		tv_roomInfo.setText(orderDetail.getRoomInfo());
		if (!TextUtils.isEmpty(orderDetail.getDiningTime() + "")) {
			tv_dining.setText(MyApp.getInstance().ConversionTime(
					orderDetail.getDiningTime()));
		}
		if (!TextUtils.isEmpty(orderDetail.getCreateTime() + "")) {
			tv_create.setText(MyApp.getInstance().ConversionTime(
					orderDetail.getCreateTime()));
		}
		// Any value other than 1 shows the "room or hall" label.
		int roomRequirement = orderDetail.getRoomRequirement();
		if (roomRequirement == 1) {
			tv_room.setText("只接受包房");
		} else {
			tv_room.setText("包房或大厅");
		}
		int orderMethod = orderDetail.getOrderMethod();
		int preparationMethod = orderDetail.getPreparationMethod();
		// orderMethod 1 and 2 show the preparation method, and only 2 shows a formatted budget;
		// any other value shows "无" for preparation and "0" for the budget.
		if (orderMethod == 1) {
			tv_ordermethod.setText("自主点菜");
			if (preparationMethod == 1) {
				tv_preparation.setText("提前备菜");
			} else {
				tv_preparation.setText("到店备菜");
			}
			tv_budget.setText("0");
		} else if (orderMethod == 2) {
			tv_ordermethod.setText("推荐点菜");

			if (preparationMethod == 1) {
				tv_preparation.setText("提前备菜");
			} else {
				tv_preparation.setText("到店备菜");
			}
			tv_budget.setText("￥" + MyApp.doubleTrans(
					MyApp.getInstance().setFormat(orderDetail.getPriceBudget())));
		} else {
			tv_ordermethod.setText("到店点菜");
			tv_preparation.setText("无");
			tv_budget.setText("0");
			
		}
		// A zero amount is shown as a bare "0" with no currency sign.
		if (orderDetail.getTotalPrice() == 0d) {
			tv_allprice.setText("0");
		} else {
			tv_allprice.setText("￥" + MyApp.getInstance().setFormat(orderDetail.getTotalPrice()));
		}
		double deposti = orderDetail.getDeposit();
		if (deposti == 0d) {
			tv_deposti.setText("0");
		} else {
			// The deposit is appended as a raw double, so 50 shows as "￥50.0".
			tv_deposti.setText("￥" + deposti);
		}
		String other = orderDetail.getOtherRequirement();
		if (TextUtils.isEmpty(other)) {
			tv_other.setText("无");
		} else {
			tv_other.setText(other);
		}

		// lv数据
		ArrayList<OrderDetailEntity.OrderItemsEntity> itemList = orderDetail
				.getOrderItems();
		// The dish list header is hidden when the order has no dishes.
		if (itemList == null || itemList.size() == 0) {
			ll_lvtop.setVisibility(View.GONE);
		} else {
			orderMenuAdapter.setData(orderDetail.getOrderItems());
			ll_lvtop.setVisibility(View.VISIBLE);
		}

		// 时间对话框
		Date d = new Date(orderDetail.getDiningTime());
		c = Calendar.getInstance();
		c.setTime(d);
		int year = c.get(Calendar.YEAR);
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DAY_OF_MONTH);
		int hour = c.get(Calendar.HOUR_OF_DAY);
		int minute = c.get(Calendar.MINUTE);
		dateDialog = new DatePickerDialog(this, new onDateSelect(), year, month,
				day);
		timeDialog = new TimePickerDialog(this, new onTimeSelect(), hour,
				minute, true);
		// The form and scroll area become visible only after their contents are filled.
		ll_modify.setVisibility(View.VISIBLE);
		scroll.setVisibility(View.VISIBLE);
	}

	private class onDateSelect implements DatePickerDialog.OnDateSetListener {
		/**
		 * Only stores the pick and leaves c alone, so cancelling the time picker keeps the
		 * previous dining time.
		 */
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			Year = year;
			MonthOfYear = monthOfYear;
			DayOfMonth = dayOfMonth;
			if (!timeDialog.isShowing()) {
				timeDialog.show();
			}
		}
	}

	private class onTimeSelect implements TimePickerDialog.OnTimeSetListener {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Current moment, split into fields for the field-by-field comparison below.
			Calendar calendar = Calendar.getInstance();
			int nowYear = calendar.get(Calendar.YEAR);
			int nowMonth = calendar.get(Calendar.MONTH);
			int nowDay = calendar.get(Calendar.DAY_OF_MONTH);
			int nowHour = calendar.get(Calendar.HOUR_OF_DAY);
			int nowMinute = calendar.get(Calendar.MINUTE);
			// 选择的时间早于当前时间
			if (Year <= nowYear
					&& (Year != nowYear || MonthOfYear <= nowMonth)
					&& (Year != nowYear || MonthOfYear != nowMonth
							|| DayOfMonth <= nowDay)
					&& (Year != nowYear || MonthOfYear != nowMonth
							|| DayOfMonth != nowDay || hourOfDay <= nowHour)
					&& (Year != nowYear || MonthOfYear != nowMonth
							|| DayOfMonth != nowDay || hourOfDay != nowHour
							|| minute < nowMinute)) {
				// The condition above holds only when the picked date and time is before now,
				// compared down to the minute. With now at 14:30, today 14:30 is accepted and
				// 14:29 is rejected. On rejection c keeps its earlier value, which is what gets
				// submitted, so the label shows that value.
				tv_dining.setText(DateFormat.format("MM-dd HH:mm", c));
				MyApp.getInstance().ShowToast("不能选择过去的时间");
			} else {
				// MonthOfYear is zero-based, as DatePicker delivers it. Seconds and milliseconds
				// are cleared, so a pick of 18:30 is submitted as exactly 18:30:00.000.
				c.set(Year, MonthOfYear, DayOfMonth);
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				tv_dining.setText(DateFormat.format("MM-dd HH:mm", c));
			}
		}
	}

	/**
	 * Created on the main thread, so handleMessage runs there. Codes: 0 shows the loader, -1 means
	 * the server returned a non-success result, -2 means no result at all, and 1 carries the
	 * parsed updated order.
	 */
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				if (!loadDialog.isShowing()) {
					loadDialog.show();
				}
				break;
			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				MyApp.getInstance().ShowToast(R.string.getdata_error);
				break;
			case -2:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				MyApp.getInstance().ShowToast(R.string.network_error);
				break;
			case 1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// This local copy comes from the server reply; the field of the same name is not
				// updated.
				OrderDetailEntity orderDetail = (OrderDetailEntity) msg.obj;
				// For tv_pay, this activity is registered with MyApp and stays open while the
				// second step starts with the returned order. For tv_ok, it closes and reports
				// RESULT_OK.
				if (submitType == 0) {
					MyApp.addDestoryActivity(ModifyOrderActivity.this, "ModifyOrderActivity");
					Intent intent = new Intent(ModifyOrderActivity.this,
							ModifyOrderTwoActivity.class);
					intent.putExtra("OrderDetail", orderDetail);
					startActivity(intent);
				} else {
					setResult(RESULT_OK);
					finish();
				}
				break;
			}
		}
	};

	/**
	 * Sends one edit request with the prepared JSON. A result of 1 counts as success, and its data
	 * is parsed into an OrderDetailEntity.
	 */
	private class EditOrderThread extends Thread {
		JSONObject json;

		public EditOrderThread(JSONObject json) {
			this.json = json;
		}

		@Override
		public void run() {
			// The loader is shown before the blocking call starts.
			handler.sendEmptyMessage(0);
			ResultBean result = InterFace.PostEditOrder(json);
			if (result != null) {
				if (result.result == 1) {
					OrderDetailEntity orderDetail = JSONUtils.getObjectByJson(
							result.data, OrderDetailEntity.class);
					Message msg = new Message();
					msg.what = 1;
					msg.obj = orderDetail;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			} else {
				handler.sendEmptyMessage(-2);
			}
		}
	}
}
