/*
 * Lets a merchant edit an order's final bill: it takes the order, its amount and fees from the
 * launching Intent, then loads the accepted payment methods (request tag 1) and the customer's
 * usable coupons (tag 0) through one HttpManager, whose onComplete callback fills the adapters.
 * The three coupon lists are shared between the adapters, the tap handler and the totals, and
 * every coupon toggle recomputes the amount still owed. Submitting builds a JSON bill from the
 * stored fees, the selected coupons and the checked payment methods, and posts it on a worker
 * thread. That thread reports back through a main-thread Handler, which on success closes the
 * related order screens and this one.
 */
package com.lanrenia.merchants.order;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CouponsAdapter;
import com.lanrenia.adapter.SelectPayTypeAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CouponsAllEntity;
import com.lanrenia.entity.CouponsEntity;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.entity.OrderResultEntity;
import com.lanrenia.entity.PayMethodEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.InterFace;
import com.lanrenia.utils.JSONUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 确认账单
 * 
 */
public class EditOrderDetailActivity extends BaseActivity implements OnClickListener, OnItemClickListener {
	/**
	 * Login data parsed in onCreate; only its restaurant id is used, to query coupons.
	 */
	private ManageDetailEntity manageDetail;
	private OrderDetailEntity orderDetail;
	private JSONObject orderJson;
	/**
	 * Order total passed in by the caller; the deposit and coupon discounts are subtracted from
	 * it.
	 */
	private double orderAmount;
	/**
	 * The fee strings below are copied straight into the submitted JSON without parsing.
	 */
	private String servicePrice;
	private String otherPrice;
	private String remark;
	private String discount;
	/**
	 * Amount still owed, orderAmount minus deposit minus couponPrice; it is only shown, never
	 * submitted.
	 */
	private double needPrice = 0;
	/**已选优惠券总金额**/
	private double couponPrice = 0;
	private LoaddingDialog loadDialog;
	/**
	 * Single HTTP client for both startup requests; the tag given to startQueue tells onComplete
	 * which response it is handling.
	 */
	private HttpManager mHttpClient;

	/**
	 * Stays null until the tag 1 response arrives, so setSubmit checks for null before reading it.
	 */
	private ArrayList<PayMethodEntity> paymethodList;
	private ListView lv_paytype;
	private SelectPayTypeAdapter payTypeAdapter;
	private TextView tv_need;
	private TextView tv_des;
	private TextView tv_coupons;

	private TextView tv_general;
	private ImageView img_general;
	private ListView lv_general;
	/**
	 * Each coupon list must stay the same object its adapter shows, because onItemClick indexes
	 * into the field with the adapter position.
	 */
	private ArrayList<CouponsEntity> generalList = new ArrayList<CouponsEntity>();
	private CouponsAdapter generalAdapter;

	private TextView tv_experience;
	private ImageView img_experience;
	private ListView lv_experience;
	private ArrayList<CouponsEntity> experienceList = new ArrayList<CouponsEntity>();
	private CouponsAdapter experienceAdapter;

	private TextView tv_merchant;
	private ImageView img_merchant;
	private ListView lv_merchant;
	private ArrayList<CouponsEntity> merchantList = new ArrayList<CouponsEntity>();
	private CouponsAdapter merchantAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_edit_order_detail);

		// Parsed before valid_coupons runs, which reads its restaurant id.
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(), ManageDetailEntity.class);

		// Must run before initView, which reads orderDetail and orderAmount to compute the first
		// total and build both request URLs.
		getIntentInfo();

		initView();

		initListener();
	}

	private void getIntentInfo() {
		orderDetail = (OrderDetailEntity) getIntent().getSerializableExtra("OrderDetail");
		orderJson = (JSONObject) getIntent().getSerializableExtra("OrderJson");
		// Defaults to 0 if the caller sent no amount, which would make the owed amount the
		// negative deposit.
		orderAmount = getIntent().getDoubleExtra("OrderAmount", 0);
		servicePrice = getIntent().getStringExtra("ServicePrice");
		discount = getIntent().getStringExtra("Discount");
		otherPrice = getIntent().getStringExtra("OtherPrice");
		remark = getIntent().getStringExtra("Remark");
	}

	private void initView() {
		setTitleStr("修改订单");

		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);

		payTypeAdapter = new SelectPayTypeAdapter(this);
		lv_paytype = (ListView) findViewById(R.id.lv_paytype);
		lv_paytype.setAdapter(payTypeAdapter);

		tv_need = (TextView) findViewById(R.id.tv_need);
		tv_des = (TextView) findViewById(R.id.tv_des);
		tv_coupons = (TextView) findViewById(R.id.tv_coupons);
		// No coupon is selected yet, so the first owed amount only removes the deposit, e.g. 300 -
		// 50 = 250.
		needPrice = orderAmount - orderDetail.getDeposit();
		tv_need.setText("￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(needPrice)));
		tv_des.setText("扣除定金：￥" + orderDetail.getDeposit());

		tv_general = (TextView) findViewById(R.id.tv_general);
		img_general = (ImageView) findViewById(R.id.img_general);
		lv_general = (ListView) findViewById(R.id.lv_general);
		generalAdapter = new CouponsAdapter(this, generalList);
		lv_general.setAdapter(generalAdapter);

		tv_experience = (TextView) findViewById(R.id.tv_experience);
		img_experience = (ImageView) findViewById(R.id.img_experience);
		lv_experience = (ListView) findViewById(R.id.lv_experience);
		experienceAdapter = new CouponsAdapter(this, experienceList);
		lv_experience.setAdapter(experienceAdapter);

		tv_merchant = (TextView) findViewById(R.id.tv_merchant);
		img_merchant = (ImageView) findViewById(R.id.img_merchant);
		lv_merchant = (ListView) findViewById(R.id.lv_merchant);
		merchantAdapter = new CouponsAdapter(this, merchantList);
		lv_merchant.setAdapter(merchantAdapter);

		payMethod();
		// Both requests are queued at once; their responses can return in either order because
		// onComplete handles each by its tag.
		valid_coupons();

		// 键盘弹出顶起布局
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
			final View decorView = getWindow().getDecorView();
			// Added on KitKat and later only; on older versions the ScrollView's bottom margin is
			// never adjusted for the keyboard.
			ViewTreeObserver.OnGlobalLayoutListener _onGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					decorView.getWindowVisibleDisplayFrame(r);
					int height_decor = decorView.getRootView().getHeight();

					// With no keyboard the visible bottom equals the root height and diff is 0;
					// with a keyboard, e.g. root 1920 and visible bottom 1100, diff is 820, so the
					// ScrollView is lifted above it.
					int diff = height_decor - r.bottom;

					RelativeLayout.LayoutParams parames = (RelativeLayout.LayoutParams) scrollView.getLayoutParams();
					// 边距没变就不再请求布局, 否则每次布局都会再触发一次布局
					if (parames.bottomMargin != diff) {
						parames.setMargins(0, 0, 0, diff);// 这里的0,0,0,diff是指View的左上右下边缘扩展多少个像素
						scrollView.requestLayout();
					}
				}
			};
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(_onGlobalLayoutListener);
		}
	}

	private void initListener() {
		findViewById(R.id.tv_next).setOnClickListener(this);

		findViewById(R.id.rl_general).setOnClickListener(this);
		findViewById(R.id.rl_experience).setOnClickListener(this);
		findViewById(R.id.rl_merchant).setOnClickListener(this);

		lv_general.setOnItemClickListener(this);
		lv_experience.setOnItemClickListener(this);
		lv_merchant.setOnItemClickListener(this);
	}

	/**
	 * Toggles the tapped coupon in whichever of the three lists was tapped; any number of coupons
	 * per list may be selected together.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		switch (parent.getId()) {
		case R.id.lv_general:
			if (generalList.get(position).isSelected()) {
				generalList.get(position).setSelected(false);
			} else {
				generalList.get(position).setSelected(true);
			}
			generalAdapter.notifyDataSetChanged();
			break;

		case R.id.lv_experience:
			if (experienceList.get(position).isSelected()) {
				experienceList.get(position).setSelected(false);
			} else {
				experienceList.get(position).setSelected(true);
			}
			experienceAdapter.notifyDataSetChanged();
			break;

		case R.id.lv_merchant:
			if (merchantList.get(position).isSelected()) {
				merchantList.get(position).setSelected(false);
			} else {
				merchantList.get(position).setSelected(true);
			}
			merchantAdapter.notifyDataSetChanged();
			break;
		}
		// Runs after every toggle so the discount and owed labels always match the current
		// selection.
		getNeedPrice();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			setSubmit();
			// Hides the soft keyboard after the submit thread has already been started.
			MyApp.getInstance().setHide(v);
			break;

		// Each header row expands or collapses its own list and flips its arrow icon; the three
		// sections work independently.
		case R.id.rl_general:
			if (lv_general.getVisibility() == View.VISIBLE) {
				lv_general.setVisibility(View.GONE);
				img_general.setImageResource(R.mipmap.img_arrow_down);
			} else {
				lv_general.setVisibility(View.VISIBLE);
				img_general.setImageResource(R.mipmap.img_arrow_up);
			}
			break;

		case R.id.rl_experience:
			if (lv_experience.getVisibility() == View.VISIBLE) {
				lv_experience.setVisibility(View.GONE);
				img_experience.setImageResource(R.mipmap.img_arrow_down);
			} else {
				lv_experience.setVisibility(View.VISIBLE);
				img_experience.setImageResource(R.mipmap.img_arrow_up);
			}
			break;

		case R.id.rl_merchant:
			if (lv_merchant.getVisibility() == View.VISIBLE) {
				lv_merchant.setVisibility(View.GONE);
				img_merchant.setImageResource(R.mipmap.img_arrow_down);
			} else {
				lv_merchant.setVisibility(View.VISIBLE);
				img_merchant.setImageResource(R.mipmap.img_arrow_up);
			}
			break;
		}
	}

	/** 支付方式 */
	private void payMethod() {
		String url = HttpUrl.payMethod + orderDetail.getId();
		// Tag 1 routes this response to the payment-method branch of onComplete.
		mHttpClient.startQueue(url, 1);
	}

	/**
	 * Collects selected coupons from all three lists, in general, experience, merchant order, into
	 * id=amount pairs joined by commas; ids 12 and 15 with amounts a and b give "12=a,15=b".
	 */
	private void setSubmit() {
		String couponsId = null;
		for (CouponsEntity entity : generalList) {
			if (entity.isSelected()) {
				String source = entity.getId() + "";
				String price = entity.getDiscountAmount() + "";
				if (couponsId == null) {
					couponsId = source + "=" + price;
				} else {
					couponsId = couponsId + "," + source + "=" + price;
				}
			}
		}
		for (CouponsEntity entity : experienceList) {
			if (entity.isSelected()) {
				String source = entity.getId() + "";
				String price = entity.getDiscountAmount() + "";
				if (couponsId == null) {
					couponsId = source + "=" + price;
				} else {
					couponsId = couponsId + "," + source + "=" + price;
				}
			}
		}
		for (CouponsEntity entity : merchantList) {
			if (entity.isSelected()) {
				String source = entity.getId() + "";
				String price = entity.getDiscountAmount() + "";
				if (couponsId == null) {
					couponsId = source + "=" + price;
				} else {
					couponsId = couponsId + "," + source + "=" + price;
				}
			}
		}

		try {
			// Builds a fresh object, replacing any JSON received through the Intent.
			orderJson = new JSONObject();
			orderJson.put("orderId", orderDetail.getId());
			orderJson.put("serviceCharge", servicePrice);
			orderJson.put("otherExpenses", otherPrice);
			orderJson.put("expenseRemark", remark);
			orderJson.put("discount", discount);
			// couponsId stays null when nothing is selected; org.json's put with a null value
			// drops the key, so no coupon field is sent.
			orderJson.put("kehuCoupons", couponsId);

			// Each checked method adds its code as a key with its price; the method coded offOther
			// also sends its remark.
			if (paymethodList != null) {
				for (int i = 0; i < paymethodList.size(); i++) {
					PayMethodEntity entity = paymethodList.get(i);
					if (entity.isChecked()) {
						orderJson.put(entity.getCode(), entity.getPrice());
						if (entity.getCode().equals("offOther")) {
							orderJson.put("offOtherRemark", entity.getRemark());
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		MyApp.getLog().i(orderJson);
		// Network work runs off the main thread; all UI changes go through handler.
		new OrderBillsThread(orderJson).start();
	}

	/**
	 * Created during activity construction on the main thread, so its messages run there. Codes: 0
	 * show loading, 1 success, -1 server error text, -2 no result.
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

			case 1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				// On success the earlier screens of the edit flow are closed along with this one,
				// so the user does not go back into a stale order.
				MyApp.destoryActivity("ModifyOrderActivity");
				MyApp.destoryActivity("OrderDetailActivity");
				MyApp.destoryActivity("ModifyOrderTwoActivity");
				finish();
				break;

			case -1:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// Code -1 carries the server's message string in obj.
				String message = (String) msg.obj;
				MyApp.getInstance().ShowToast(message);
				break;

			case -2:
				if (loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				MyApp.getInstance().ShowToast(R.string.network_error);
				break;
			}
		}
	};

	/**
	 * Posts the bill once; the parsed OrderResultEntity is sent with code 1 but the handler does
	 * not read it.
	 */
	private class OrderBillsThread extends Thread {
		JSONObject json;

		public OrderBillsThread(JSONObject json) {
			this.json = json;
		}

		@Override
		public void run() {
			// Shows the loading dialog before the blocking post starts.
			handler.sendEmptyMessage(0);
			ResultBean resultBean = InterFace.PostorderBills(json);

			if (resultBean != null) {
				MyApp.getLog().i(resultBean.data);
				// A result of 1 means success; any other value sends the server's message as code
				// -1.
				if (resultBean.result == 1) {
					OrderResultEntity entity = JSONUtils.getObjectByJson(resultBean.data,
							OrderResultEntity.class);

					Message msg = new Message();
					msg.what = 1;
					msg.obj = entity;
					handler.sendMessage(msg);
				} else {
					Message msg = new Message();
					msg.what = -1;
					msg.obj = resultBean.message;
					handler.sendMessage(msg);
				}
			} else {
				// A null ResultBean is treated as a network failure.
				handler.sendEmptyMessage(-2);
			}
		}
	}

	/** 获取账单所有可用优惠券 */
	private void valid_coupons() {
		// Includes the order amount so the server can filter coupons valid for this bill; tag 0
		// routes the reply to the coupon branch.
		String url = HttpUrl.useful_coupons + orderDetail.getUserId() + "&restaurantId="
				+ manageDetail.getRestaurantId() + "&orderAmount=" + orderAmount;
		mHttpClient.startQueue(url, 0);
	}

	/** 获取所需金额 */
	private void getNeedPrice() {
		// Reset first because the sum is rebuilt from all three lists each time rather than
		// changed by one toggle.
		couponPrice = 0;
		for (CouponsEntity entity : generalList) {
			if (entity.isSelected()) {
				double amount = entity.getDiscountAmount();
				couponPrice = couponPrice + amount;
			}
		}
		for (CouponsEntity entity : experienceList) {
			if (entity.isSelected()) {
				double amount = entity.getDiscountAmount();
				couponPrice = couponPrice + amount;
			}
		}
		for (CouponsEntity entity : merchantList) {
			if (entity.isSelected()) {
				double amount = entity.getDiscountAmount();
				couponPrice = couponPrice + amount;
			}
		}
		tv_coupons.setText("优惠券抵扣：￥" + couponPrice);
		// e.g. amount 300, deposit 50 and coupons 20 + 10 leave 220; nothing stops the result
		// going negative.
		needPrice = orderAmount - orderDetail.getDeposit() - couponPrice;
		tv_need.setText("￥" + MyApp.doubleTrans(MyApp.getInstance().setFormat(needPrice)));
	}

	/**
	 * Shared by both startup requests; the loading dialog is shown and dismissed for each one.
	 */
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
			if (!loadDialog.isShowing()) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean resultInfo, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}

			// A null result shows a generic data error; a non-1 result shows the server's message;
			// only result 1 updates the lists.
			if (resultInfo != null) {
				if (resultInfo.result == 1) {
					switch (tag) {
					case 0:
						CouponsAllEntity couponsAll = JSONUtils.getObjectByJson(resultInfo.data,
								CouponsAllEntity.class);
						// Replaces the list field and the adapter data together, keeping tap
						// positions and the selection sums on the same list.
						generalList = couponsAll.getGeneral();
						generalAdapter.setData(generalList);
						tv_general.setText("会员通用券（" + generalList.size() + "张）");

						experienceList = couponsAll.getExperience();
						experienceAdapter.setData(experienceList);
						tv_experience.setText("会员体验券（" + experienceList.size() + "张）");

						merchantList = couponsAll.getMerchant();
						merchantAdapter.setData(merchantList);
						tv_merchant.setText("商家优惠券（" + merchantList.size() + "张）");

						// Recomputes totals so coupons that arrive already selected are counted
						// straight away.
						getNeedPrice();
						break;

					case 1:
						// Loaded into the adapter, where the user checks methods and enters prices
						// that setSubmit reads later.
						paymethodList = JSONUtils
								.getListByJson(resultInfo.data, PayMethodEntity.class);
						payTypeAdapter.setData(paymethodList);
						break;
					}
				} else {
					MyApp.getInstance().ShowToast(resultInfo.message);
				}

			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		// Shows a toast only when no HTTP response came back; a failure that has a response just
		// closes the dialog.
		@Override
		public void onCompleteFail(VolleyError volleyError, int tag) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			if (volleyError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}

	};

}
