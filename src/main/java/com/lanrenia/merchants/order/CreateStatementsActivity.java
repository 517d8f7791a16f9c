/*
 * Lets a manager create a settlement order for a customer identified by phone number. Typing an
 * 11-digit number fetches that customer's quota. The response decides whether the quota checkbox
 * area is shown, and may load the quota's time into the shared Calendar c. The date and time
 * pickers edit c and mirror its fields in Year through Minute, refusing past moments. The next
 * button validates the inputs and posts the order; every network result comes back through
 * onComplete, which switches on the request tag.
 */
package com.lanrenia.merchants.order;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.android.volley.VolleyError;
import com.google.gson.Gson;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.UserAmountEntity;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateStatementsActivity extends BaseActivity implements TextWatcher, View.OnClickListener, CompoundButton.OnCheckedChangeListener{
	/**
	 * Tag for the quota lookup; the order post uses tag 1, and onCompleteSu dispatches on these
	 * two values.
	 */
	public static final int GET_QUOTAFOR_MANAGERORDER = 0;
	private LinearLayout ll_limit;
	private RelativeLayout rl_check;
	private EditText et_phone, et_num, et_roominfo;
	private ImageView img_limit;
	private ImageView img_check;
	private TextView tv_limit, tv_date, tv_time;
	private CheckBox check;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	/**
	 * Null until a quota lookup returns parsable data, and reset to null at the start of each
	 * lookup; CreateOrder sends enterpriseQuota only while it is non-null.
	 */
	private UserAmountEntity userAmountEntity;
	private ManageDetailEntity manageDetail;
	private DatePickerDialog dateDialog;
	private TimePickerDialog timeDialog;
	/**
	 * Dining moment sent whenever the quota time is not used; both pickers and the quota response
	 * write into it.
	 */
	private Calendar c;
	/**
	 * Year through Minute copy c's fields so each picker can check the part it does not edit; the
	 * time picker reads the stored date, and the date picker reads the stored hour and minute.
	 */
	private int Year;
	private int MonthOfYear;
	private int DayOfMonth;
	private int HourOfDay;
	private int Minute;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_create_statements);
		// CreateOrder later reads the restaurant id and the manager id from this parsed login
		// data.
		manageDetail = JSONUtils.getObjectByJson(
				MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("生成结算单");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		ll_limit = (LinearLayout) findViewById(R.id.ll_limit);
		rl_check = (RelativeLayout) findViewById(R.id.rl_check);
		img_limit = (ImageView) findViewById(R.id.img_limit);
		img_check = (ImageView) findViewById(R.id.img_check);
		et_phone = (EditText) findViewById(R.id.et_phone);
		et_num = (EditText) findViewById(R.id.et_num);
		et_roominfo = (EditText) findViewById(R.id.et_roominfo);
		tv_limit = (TextView) findViewById(R.id.tv_limit);
		tv_date = (TextView) findViewById(R.id.tv_date);
		tv_time = (TextView) findViewById(R.id.tv_time);
		check = (CheckBox) findViewById(R.id.check);
		// c starts at the current moment, with seconds and milliseconds left as they are until a
		// time is picked.
		c = Calendar.getInstance();
	    Year = c.get(Calendar.YEAR);
	    MonthOfYear = c.get(Calendar.MONTH);
		DayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		HourOfDay = c.get(Calendar.HOUR_OF_DAY);
		Minute = c.get(Calendar.MINUTE);
		tv_date.setText(DateFormat.format("MM-dd", c));
		tv_time.setText(DateFormat.format("HH:mm", c));
	}
	
	private void initListener() {
		// Only the phone field is watched; the guest count and room fields are read once, in
		// CreateOrder.
		et_phone.addTextChangedListener(this);
		tv_date.setOnClickListener(this);
		tv_time.setOnClickListener(this);
		check.setOnCheckedChangeListener(this);
		findViewById(R.id.tv_next).setOnClickListener(this);
	}
	
    
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_time:
			// The picker opens at c's hour and minute in 24-hour mode.
			timeDialog = new TimePickerDialog(this,
					new onTimeSelect(), c
							.get(Calendar.HOUR_OF_DAY),
					c.get(Calendar.MINUTE), true);
			if (!timeDialog.isShowing()) {
				timeDialog.show();
			}
			break;
		case R.id.tv_date:
			// Calendar.MONTH is zero-based, as DatePickerDialog expects, so months pass through
			// without conversion.
			dateDialog = new DatePickerDialog(this,
					new onDateSelect(), c.get(Calendar.YEAR),
					c.get(Calendar.MONTH),
					c.get(Calendar.DAY_OF_MONTH));
			if (!dateDialog.isShowing()) {
				dateDialog.show();
			}
			break;
		case R.id.tv_next:
			CreateOrder();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// a complete 11-digit phone number triggers the quota lookup
		if (s.length() == 11) {
			// Any edit that leaves exactly 11 characters sends a new request, so deleting and
			// retyping the last digit queries again.
			getQuotaForManagerOrder(s.toString());
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	private class onTimeSelect implements TimePickerDialog.OnTimeSetListener{

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// The time is accepted if the stored date is after today, or if it is today and the
			// picked time is at or after the current minute. At 14:30 today, 14:30 passes and
			// 14:29 fails; with tomorrow stored, any time passes.
			Calendar calendar = Calendar.getInstance();
			// only accept a time that is not in the past
			if (Year > calendar.get(Calendar.YEAR)
					|| (Year == calendar.get(Calendar.YEAR) && MonthOfYear > calendar
							.get(Calendar.MONTH))
					|| (Year == calendar.get(Calendar.YEAR)&& MonthOfYear == calendar.get(Calendar.MONTH)
							&& DayOfMonth > calendar
									.get(Calendar.DAY_OF_MONTH))
					|| (Year == calendar.get(Calendar.YEAR)
							&& MonthOfYear == calendar.get(Calendar.MONTH)
							&& DayOfMonth == calendar
									.get(Calendar.DAY_OF_MONTH)
							&& hourOfDay > calendar
									.get(Calendar.HOUR_OF_DAY))
					|| (Year == calendar.get(Calendar.YEAR)
							&& MonthOfYear == calendar.get(Calendar.MONTH)
							&& DayOfMonth == calendar
									.get(Calendar.DAY_OF_MONTH)
							&& hourOfDay == calendar
									.get(Calendar.HOUR_OF_DAY) && minute >= calendar.get(Calendar.MINUTE))) {
				c.set(Calendar.HOUR_OF_DAY, hourOfDay);
				c.set(Calendar.MINUTE, minute);
				// Clearing seconds and milliseconds makes the millis sent as diningTime fall
				// exactly on the chosen minute.
				c.set(Calendar.SECOND, 0);
				c.set(Calendar.MILLISECOND, 0);
				tv_time.setText(DateFormat.format("HH:mm", c));
				HourOfDay = hourOfDay;
				Minute = minute;
			} else {
				// On rejection c is untouched, so the label falls back to the last accepted time.
				tv_time.setText(DateFormat.format("HH:mm", c));
				MyApp.getInstance().ShowToast("不能选择过去的时间");
			}
		}
	}
	
	private class onDateSelect implements DatePickerDialog.OnDateSetListener{
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			// Same comparison as the time picker, with the picked date joined to the stored
			// HourOfDay and Minute.
			Calendar calendar = Calendar.getInstance();
			// only accept a date that is not in the past
			if (year > calendar.get(Calendar.YEAR)
					|| (year == calendar.get(Calendar.YEAR) && monthOfYear > calendar
							.get(Calendar.MONTH))
					|| (year == calendar.get(Calendar.YEAR)
							&& monthOfYear == calendar.get(Calendar.MONTH) && dayOfMonth > calendar
							.get(Calendar.DAY_OF_MONTH))
					|| (year == calendar.get(Calendar.YEAR)
							&& monthOfYear == calendar.get(Calendar.MONTH)
							&& dayOfMonth == calendar
									.get(Calendar.DAY_OF_MONTH) && HourOfDay > calendar
							.get(Calendar.HOUR_OF_DAY))
					|| (year == calendar.get(Calendar.YEAR)
							&& monthOfYear == calendar.get(Calendar.MONTH)
							&& dayOfMonth == calendar
									.get(Calendar.DAY_OF_MONTH)
							&& HourOfDay == calendar
									.get(Calendar.HOUR_OF_DAY) && Minute >= calendar
							.get(Calendar.MINUTE))) {
				// set(year, month, day) keeps c's hour and minute, so the time label is refreshed
				// only to stay in step with c.
				c.set(year, monthOfYear, dayOfMonth);
				tv_date.setText(DateFormat.format("MM-dd", c));
				tv_time.setText(DateFormat.format("HH:mm", c));
				Year = year;
				MonthOfYear = monthOfYear;
				DayOfMonth = dayOfMonth;
			} else {
				tv_date.setText(DateFormat.format("MM-dd", c));
				MyApp.getInstance().ShowToast("不能选择过去的时间");
			}
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// 用企业额度且额度带时间时, 显示并发出额度的时间; 否则显示并发出 c
		if (isChecked && userAmountEntity != null && userAmountEntity.getTime() != 0) {
			// These labels are locked because CreateOrder sends the quota's own time when the box
			// is checked and that time is non-zero.
			tv_date.setText(DateFormat.format("MM-dd", userAmountEntity.getTime()));
			tv_time.setText(DateFormat.format("HH:mm", userAmountEntity.getTime()));
			tv_date.setEnabled(false);
			tv_time.setEnabled(false);
		}else {
			tv_date.setText(DateFormat.format("MM-dd", c));
			tv_time.setText(DateFormat.format("HH:mm", c));
			tv_date.setEnabled(true);
			tv_time.setEnabled(true);
		}
	}

	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
			// One dialog covers both requests, and the check stops a second show while it is
			// already visible.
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
				// A result of 1 means success; any other value shows the server's message.
				if (result.result == 1) {
					switch (tag) {
					case GET_QUOTAFOR_MANAGERORDER:
						userAmountEntity = JSONUtils.getObjectByJson(
								result.data, UserAmountEntity.class);
						if (userAmountEntity != null) {
							tv_limit.setText("￥"+MyApp.IntFormat(userAmountEntity.getUseAmount()));
							// A usable amount of zero or less hides the quota section and makes
							// the checkbox unclickable.
							if (!(userAmountEntity.getUseAmount() > 0)) {
								check.setClickable(false);
								ll_limit.setVisibility(View.GONE);
								rl_check.setVisibility(View.GONE);
								img_limit.setVisibility(View.GONE);
								img_check.setVisibility(View.GONE);
							}else {
								check.setClickable(true);
								ll_limit.setVisibility(View.VISIBLE);
								rl_check.setVisibility(View.VISIBLE);
								img_limit.setVisibility(View.VISIBLE);
								img_check.setVisibility(View.VISIBLE);
							}
							if (userAmountEntity.getTime() != 0) {
								// 额度的时间也放进 c: 不用额度时发出的是 c, 先显示额度的时间, 可以再改
								c.setTimeInMillis(userAmountEntity.getTime());
								Year = c.get(Calendar.YEAR);
								MonthOfYear = c.get(Calendar.MONTH);
								DayOfMonth = c.get(Calendar.DAY_OF_MONTH);
								HourOfDay = c.get(Calendar.HOUR_OF_DAY);
								Minute = c.get(Calendar.MINUTE);
							}
							// When checked, the quota time is shown and locked. When unchecked, it
							// stays editable, and a non-zero quota time has already been copied
							// into c above, so both sources agree.
							if (check.isChecked()) {
								if (userAmountEntity.getTime() == 0) {
									tv_date.setText(DateFormat.format("MM-dd", c));
									tv_date.setEnabled(true);
									tv_time.setText(DateFormat.format("HH:mm", c));
									tv_time.setEnabled(true);
								}else {
									tv_date.setText(DateFormat.format("MM-dd", userAmountEntity.getTime()));
									tv_date.setEnabled(false);
									tv_time.setText(DateFormat.format("HH:mm", userAmountEntity.getTime()));
									tv_time.setEnabled(false);
								}
							}else {
								if (userAmountEntity.getTime() == 0) {
									tv_date.setText(DateFormat.format("MM-dd", c));
									tv_date.setEnabled(true);
									tv_time.setText(DateFormat.format("HH:mm", c));
									tv_time.setEnabled(true);
								}else {
									tv_date.setText(DateFormat.format("MM-dd", userAmountEntity.getTime()));
									tv_date.setEnabled(true);
									tv_time.setText(DateFormat.format("HH:mm", userAmountEntity.getTime()));
									tv_time.setEnabled(true);
								}
							}
						}else {
							// Unparsable quota data leaves userAmountEntity null, so the order is
							// sent without enterpriseQuota and uses c for diningTime.
							tv_limit.setText("￥0");
							check.setClickable(false);
						}
						break;
					case 1:
						try {
							// The order response carries orderId, passed on as a string with
							// status "1"; finish() removes this screen so back does not return to
							// it. A parse failure is only logged.
							int orderId = new JSONObject(result.data).getInt("orderId");
							Intent intent = new Intent(CreateStatementsActivity.this, OrderDetailActivity.class);
							intent.putExtra("OrderId", orderId+"");
							intent.putExtra("OrderStatus", "1");
							startActivity(intent);
							finish();
						} catch (Exception e) {
							MyApp.getLog().e(e.toString());
						}
						break;
					default:
						break;
					}
				} else {
					// For a failed quota lookup the limit label and checkbox are reset, as in the
					// null-result branch below.
					if (tag == GET_QUOTAFOR_MANAGERORDER) {
						tv_limit.setText("￥0");
						check.setClickable(false);
					}
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				if (tag == GET_QUOTAFOR_MANAGERORDER) {
					tv_limit.setText("￥0");
					check.setClickable(false);
				}
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// A missing networkResponse means no HTTP reply arrived, as opposed to a reply with an
			// error status.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
	};
	
	private void getQuotaForManagerOrder(String phone){
		// 上一个手机号的额度不再算数: 这个号的额度没查到时就按没有额度
		userAmountEntity = null;
		// With the entity cleared, this call restores c's labels and unlocks both pickers until
		// the response arrives.
		onCheckedChanged(check, check.isChecked());
		// The phone number is appended directly to the lookup URL.
		String url = HttpUrl.getQuotaForManagerOrder + phone;
		mHttpClient.startQueue(url, GET_QUOTAFOR_MANAGERORDER);
	}
	
	
	private void CreateOrder(){
		String phone = et_phone.getText().toString().trim();
		String num = et_num.getText().toString().trim();
		String roomInfo = et_roominfo.getText().toString().trim();
		// Checks run in order and the first failure shows its toast; nothing is posted until all
		// of them pass.
		if(TextUtils.isEmpty(phone)){
			MyApp.getInstance().ShowToast("请输入手机号！");
		}else if(!MyApp.isMobileNO(phone)){
			MyApp.getInstance().ShowToast("请输入正确的手机号！");
		}else if(TextUtils.isEmpty(num)){
			MyApp.getInstance().ShowToast("请输入用餐人数！");
		}else if(num.equals("0")){
			MyApp.getInstance().ShowToast("用餐人数不能为0！");
		}else if(TextUtils.isEmpty(roomInfo)){
			MyApp.getInstance().ShowToast("请输入包房名称/号码或大厅！");
		}else {
			Map<String, String> mapPost = new HashMap<String, String>();
			mapPost.put("phone", phone);
			mapPost.put("numCustomer", num);
			mapPost.put("roomInfo", roomInfo);
			// The quota time becomes diningTime only when a quota exists, its time is non-zero and
			// the box is checked. With a quota time of 0, or the box unchecked, c's epoch millis
			// are sent instead.
			if (userAmountEntity != null) {
				mapPost.put("enterpriseQuota", userAmountEntity.getUseAmount()+"");
				if (userAmountEntity.getTime() == 0 || !check.isChecked()) {
					long diningTime = c.getTime().getTime();
					mapPost.put("diningTime", diningTime+"");
				}else {
					mapPost.put("diningTime", userAmountEntity.getTime()+"");				
				}
			} else {
				long diningTime = c.getTime().getTime();
				mapPost.put("diningTime", diningTime+"");
			}
			mapPost.put("roomRequirement", "1");
			mapPost.put("restaurantId", manageDetail.getRestaurantId());
			mapPost.put("managerId", manageDetail.getId());
			// orderType follows the checkbox alone, whether or not a quota was found.
			if (check.isChecked()) {
				mapPost.put("orderType", "1");
			} else {
				mapPost.put("orderType", "0");
			}
			MyApp.getLog().i(new Gson().toJson(mapPost));
			// Tag 1 routes the reply to the order branch of onCompleteSu.
			mHttpClient.startQueuePost(HttpUrl.addAfterOrder, mapPost, 1);
		}
	}
}
