/*
 * Shows the platform coupons that were used on one order, read from the order id passed in the
 * starting intent. initView wires the request manager and dialog, finds the views, then fires a
 * single GET; the listener's success callback parses the reply, sorts coupons into three lists by
 * type code and fills one section per non-empty list with an adapter and a red deduction total.
 * The loading dialog is shown when the request starts and dismissed on success or failure.
 */
package com.lanrenia.merchants.order;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CouponsTwoAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CouponsEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.util.ArrayList;

public class UsedCouponsActivity extends BaseActivity {

	private RelativeLayout rl_coupons;
	private RelativeLayout rl_experience;
	private RelativeLayout rl_vip;
	private ListView lv_coupons;
	private ListView lv_experience;
	private ListView lv_vip;
	private TextView tv_couponsPrice;
	private TextView tv_experience;
	private TextView tv_vip;

	private String orderId;

	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	/**
	 * Holds the full parsed reply; it is only read while sorting in the success callback.
	 */
	private ArrayList<CouponsEntity> couponsListAll;

	/**
	 * These three buckets start empty and are only appended to; the activity issues one request,
	 * so each holds one reply's coupons.
	 */
	private ArrayList<CouponsEntity> couponsList = new ArrayList<CouponsEntity>();
	private ArrayList<CouponsEntity> couponsExperienceList = new ArrayList<CouponsEntity>();
	private ArrayList<CouponsEntity> couponsVipList = new ArrayList<CouponsEntity>();

	/**
	 * The tag is ignored because getCouponsList is the only caller and always passes 0.
	 */
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
			// Guards against showing the same dialog twice if a second request starts before the
			// first returns.
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int tag) {
			// Closed before anything else so every outcome, including an error toast, leaves no
			// spinner behind.
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (result != null) {
				if (result.result == 1) {
					couponsListAll = JSONUtils
							.getListByJson(result.data, CouponsEntity.class);
					for (CouponsEntity item : couponsListAll) {
						// Type 0 goes to the experience section, 1 to the coupons section, and 2,
						// 3 and 4 all go to the VIP section; any other code matches no case and
						// the coupon is dropped.
						switch (item.getTypeCode()) {
						case 0:
							couponsExperienceList.add(item);
							break;
						case 1:
							couponsList.add(item);
							break;
						case 2:
						case 3:
						case 4:
							couponsVipList.add(item);
							break;
						}
					}
					// A section is only made visible when its list has items; otherwise it keeps
					// whatever visibility the layout gives it.
					if (couponsList.size() != 0) {
						CouponsTwoAdapter couponsAdapter = new CouponsTwoAdapter(
								UsedCouponsActivity.this, couponsList);
						lv_coupons.setAdapter(couponsAdapter);
						// Worked example: discount amounts 10 and 20 give priceAll 30 and the text
						// "抵扣￥30".
						int priceAll = 0;
						for (CouponsEntity item : couponsList) {
							priceAll += item.getDiscountAmount();
						}
						SpannableString spanString = new SpannableString("抵扣￥"
								+ priceAll);
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.RED);
						// Index 2 skips the two leading characters, so in "抵扣￥30" only "￥30" is
						// drawn red; the span runs to the end of the text.
						spanString.setSpan(span, 2, spanString.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_couponsPrice.setText(spanString);
						rl_coupons.setVisibility(View.VISIBLE);
					}
					if (couponsExperienceList.size() != 0) {
						CouponsTwoAdapter couponsAdapter = new CouponsTwoAdapter(
								UsedCouponsActivity.this,
								couponsExperienceList);
						lv_experience.setAdapter(couponsAdapter);
						int priceAll = 0;
						for (CouponsEntity item : couponsExperienceList) {
							priceAll += item.getDiscountAmount();
						}
						// Unlike the coupons section, this total is halved with integer division:
						// amounts 15 and 20 give 35, shown as 17.
						SpannableString spanString = new SpannableString("抵扣￥"
								+ (priceAll / 2));
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.RED);
						spanString.setSpan(span, 2, spanString.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_experience.setText(spanString);
						rl_experience.setVisibility(View.VISIBLE);
					}
					if (couponsVipList.size() != 0) {
						CouponsTwoAdapter couponsAdapter = new CouponsTwoAdapter(
								UsedCouponsActivity.this, couponsVipList);
						lv_vip.setAdapter(couponsAdapter);
						int priceAll = 0;
						for (CouponsEntity item : couponsVipList) {
							priceAll += item.getDiscountAmount();
						}
						// Also halved: a VIP total of 9 displays as 4.
						SpannableString spanString = new SpannableString("抵扣￥"
								+ (priceAll / 2));
						ForegroundColorSpan span = new ForegroundColorSpan(
								Color.RED);
						spanString.setSpan(span, 2, spanString.length(),
								Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						tv_vip.setText(spanString);
						rl_vip.setVisibility(View.VISIBLE);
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
			// A toast appears only when no HTTP response came back, such as on a timeout or
			// dropped connection; a reply with an error status closes the dialog silently.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_coupons);
		// If the extra is missing, orderId is null and the URL concatenation appends the text
		// "null".
		orderId = getIntent().getStringExtra("OrderId");
		initView();
	}

	/**
	 * Order matters: the listener and dialog must exist before getCouponsList, because startQueue
	 * calls onQueueStart, which uses loadDialog, and all views must be found before any reply
	 * arrives.
	 */
	private void initView() {
		setTitleStr("使用优惠券");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		rl_coupons = (RelativeLayout) findViewById(R.id.rl_coupons);
		rl_experience = (RelativeLayout) findViewById(R.id.rl_experience);
		rl_vip = (RelativeLayout) findViewById(R.id.rl_vip);
		lv_coupons = (ListView) findViewById(R.id.lv_coupons);
		lv_experience = (ListView) findViewById(R.id.lv_experience);
		lv_vip = (ListView) findViewById(R.id.lv_vip);
		tv_couponsPrice = (TextView) findViewById(R.id.tv_couponsPrice);
		tv_experience = (TextView) findViewById(R.id.tv_experience);
		tv_vip = (TextView) findViewById(R.id.tv_vip);
		getCouponsList();
	}

	@Override
	protected void onDestroy() {
		// 离开界面时取消还没回来的请求, 回调就不会再去关已经不在的对话框
		mHttpClient.stopQueue();
		super.onDestroy();
	}

	private void getCouponsList() {
		// The order id is appended directly to the query string ending in "orderId=".
		mHttpClient.startQueue(HttpUrl.consumed_user_coupon + orderId, 0);
	}
}
