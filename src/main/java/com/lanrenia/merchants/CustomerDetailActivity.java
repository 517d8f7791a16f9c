/*
 * Shows one customer's profile, taste and dish history and a memo to the logged-in manager, and
 * lets the manager edit and save that memo. onCreate reads the stored manager login and the
 * "userId" extra, then initView binds the views and calls getData, which queues four requests
 * tagged 0 to 3. The shared onComplete callback sends each response to the views that match its
 * tag. The memo button switches isSubmit: the first tap unlocks the memo field, and the second
 * sends a save request tagged 4, whose success locks the field again. The loading dialog opens on
 * tag 0 or 4 and closes on tag 3 or 4.
 */
package com.lanrenia.merchants;

import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CustomerDetailsEntity;
import com.lanrenia.entity.CustomerFavirateEntity;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.RemerberEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class CustomerDetailActivity extends BaseActivity implements View.OnClickListener {

	private LoaddingDialog loadDialog;
	private HttpManager mHttpClient;
	private ImageLoader imageLoader;
	private ScrollView sc_content;

	// 基本信息
	private ImageView img_logo;
	private TextView tv_name, tv_phone, tv_birth, tv_hobby;
	private TextView tv_type, tv_all, tv_one, tv_earnings, tv_time;
	private TextView tv_cuisine, tv_favirate;

	// 备注信息
	private TextView tv_add;
	private EditText et_remark;

	/**
	 * Manager parsed from the stored login JSON; its id starts the query of every request this
	 * screen sends.
	 */
	private ManageDetailEntity manageDetail;
	/**
	 * Customer id from the launching intent, sent as the userId parameter of all five requests.
	 */
	private String userId;
	/**
	 * False while the memo is read-only. The first tap on tv_add sets it, and a successful save
	 * (tag 4) clears it, so onClick alternates between unlocking and submitting.
	 */
	private boolean isSubmit = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_customer_detail);
		manageDetail = JSONUtils.getObjectByJson(MyApp.getInstance().getLogin(),
				ManageDetailEntity.class);
		userId = getIntent().getStringExtra("userId");

		initView();

	}

	private void initView() {
		setTitleStr("客户详情");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		imageLoader = MyApp.initImageLoader(this);

		sc_content = (ScrollView) findViewById(R.id.scroll);

		img_logo = (ImageView) findViewById(R.id.img_logo);// 头像
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		tv_birth = (TextView) findViewById(R.id.tv_birth);
		tv_hobby = (TextView) findViewById(R.id.tv_hobby);

		tv_type = (TextView) findViewById(R.id.tv_type);
		tv_all = (TextView) findViewById(R.id.tv_all);
		tv_one = (TextView) findViewById(R.id.tv_one);
		tv_earnings = (TextView) findViewById(R.id.tv_earnings);
		tv_time = (TextView) findViewById(R.id.tv_time);

		tv_cuisine = (TextView) findViewById(R.id.tv_cuisine);
		tv_favirate = (TextView) findViewById(R.id.tv_favirate);
		tv_add = (TextView) findViewById(R.id.tv_add);
		tv_add.setOnClickListener(this);
		et_remark = (EditText) findViewById(R.id.et_remark);
		// The memo starts read-only and is unlocked only through onClick.
		et_remark.setFocusableInTouchMode(false);

		// On KITKAT and later, the scroll view's bottom margin follows the soft keyboard height so
		// the memo field is not covered. Example: root height 1920 and visible frame bottom 1200
		// give a 720 margin; when the keyboard closes, bottom 1920 gives 0.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll);
			final View decorView = getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				@Override
				public void onGlobalLayout() {
					Rect r = new Rect();
					decorView.getWindowVisibleDisplayFrame(r);
					int screenHeight = decorView.getRootView().getHeight();
					// r.bottom is the position above soft keypad or device
					// button.
					// if keypad is shown, the r.bottom is smaller than that
					// before.
					int keypadHeight = screenHeight - r.bottom;
					// The cast needs the scroll view's parent to be a LinearLayout.
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) scrollView.getLayoutParams();
					// 边距没变就不再请求布局, 否则每次布局都会再触发一次布局
					if (params.bottomMargin != keypadHeight) {
						params.setMargins(0, 0, 0, keypadHeight);
						scrollView.requestLayout();
					}
				}
			});
		}

		getData();

	}

	@Override
	public void onClick(View v) {
		// If the field is already unlocked, the tap submits; otherwise it unlocks and focuses the
		// field and relabels the button "完成" so the next tap saves.
		if (isSubmit) {
			submit();
			MyApp.getInstance().setHide(v);
		} else {
			et_remark.setFocusableInTouchMode(true);
			et_remark.requestFocus();
			et_remark.setFocusable(true);
			tv_add.setText("完成");
			isSubmit = true;
			MyApp.getInstance().setShow(v);
		}
	}

	private void submit() {
		String remark = et_remark.getText().toString();
		// An empty memo only shows a toast and sends nothing, so isSubmit stays true and the field
		// stays editable.
		if (TextUtils.isEmpty(remark)) {
			MyApp.getInstance().ShowToast("请输入您的备忘内容！");
		} else {
			// The memo text is URL-encoded into the recoder parameter, and tag 4 marks this as the
			// save request for both callbacks.
			mHttpClient.startQueue(HttpUrl.AddRemerber + manageDetail.getId()
					+ "&userId=" + userId + "&recoder=" + URLEncoder.encode(remark), 4);
		}
	}

	/**
	 * Each tag 0 to 3 maps to the case of the same number in onCompleteSu, which fills that
	 * section.
	 */
	private void getData() {
		// 客户基本信息
		mHttpClient.startQueue(HttpUrl.customerDetails + manageDetail.getId()
				+ "&userId=" + userId, 0);
		// 用户口味
		mHttpClient.startQueue(HttpUrl.customerFavirate + manageDetail.getId()
				+ "&userId=" + userId, 1);
		// 用户菜品
		mHttpClient.startQueue(HttpUrl.customerCuisine + manageDetail.getId()
				+ "&userId=" + userId, 2);
		// 用户备忘
		mHttpClient.startQueue(HttpUrl.getRemerber + manageDetail.getId()
				+ "&userId=" + userId, 3);
	}

	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int what) {
			// The dialog opens for the detail request (tag 0) if it is not already showing, and
			// for every save (tag 4); tags 1 to 3 open nothing of their own.
			if ((!loadDialog.isShowing() && what == 0) || what == 4) {
				loadDialog.show();
			}
		}

		@Override
		public void onCompleteSu(ResultBean result, int what) {
			// Closed on success of the memo request (tag 3, queued last in getData) or of a save;
			// success of tags 0 to 2 leaves it showing.
			if ((loadDialog.isShowing() && what == 3) || what == 4) {
				loadDialog.dismiss();
			}
			if (result != null) {
				// result 1 means success; any other value shows the server's message, and a null
				// result shows the generic data error.
				if (result.result == 1) {
					switch (what) {
					case 0:
						CustomerDetailsEntity entity = JSONUtils.getObjectByJson(result.data,
								CustomerDetailsEntity.class);
						if (entity != null) {
							setDetail(entity);
						}
						break;
					case 1:
						ArrayList<CustomerFavirateEntity> favirateList = JSONUtils.getListByJson(result.data,
								CustomerFavirateEntity.class);
						// Names are joined with "、", so A and B show "A、B"; a null or empty list
						// shows "无".
						if (favirateList != null && favirateList.size() != 0) {
							String title = null;
							for (CustomerFavirateEntity cuisine : favirateList) {
								String cuisineName = cuisine.getCuisineName();
								if (title == null) {
									title = cuisineName;
								} else {
									title = title + "、" + cuisineName;
								}
							}
							tv_favirate.setText(title);
						} else {
							tv_favirate.setText("无");
						}
						break;
					case 2:
						ArrayList<CustomerFavirateEntity> list = JSONUtils.getListByJson(result.data,
								CustomerFavirateEntity.class);
						// Each dish carries its count, so A eaten 3 times and B once show
						// "A(3)、B(1)".
						if (list != null && list.size() != 0) {
							String title = null;
							for (CustomerFavirateEntity cuisine : list) {
								String cuisineName = cuisine.getCuisineName();
								int cuisineTimes = cuisine.getCuisineTimes();
								if (title == null) {
									title = cuisineName + "(" + cuisineTimes + ")";
								} else {
									title = title + "、" + cuisineName + "(" + cuisineTimes + ")";
								}
							}
							tv_cuisine.setText(title);
						} else {
							tv_cuisine.setText("无");
						}
						break;
					case 3:
						RemerberEntity remerberEntity = JSONUtils.getObjectByJson(result.data,
								RemerberEntity.class);
						if (remerberEntity != null) {
							et_remark.setText(remerberEntity.getRecoder());
						}
						// The content becomes visible only when the memo request succeeds, even if
						// it returns no memo.
						sc_content.setVisibility(View.VISIBLE);
						break;
					case 4:
						// After a successful save, the button and field return to read-only mode
						// so the next tap unlocks again.
						isSubmit = false;
						tv_add.setText("添加");
						et_remark.setFocusableInTouchMode(false);
						et_remark.setFocusable(false);
						MyApp.getInstance().ShowToast("添加成功！");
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
		public void onCompleteFail(VolleyError volleryError, int what) {
			if (loadDialog.isShowing()) {
				loadDialog.dismiss();
			}
			// Only a failure with no HTTP response shows a toast; one with a response only closes
			// the dialog.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};

	/**
	 * Fills the profile section from the tag 0 response. realname is used when it is not null,
	 * otherwise userName. Time fields are read as epoch milliseconds, and 0 means unset.
	 */
	private void setDetail(CustomerDetailsEntity entity) {
		imageLoader.displayImage(entity.getHeadrealUrl(), img_logo);
		String nickName;
		if (entity.getRealname() != null) {
			nickName = entity.getRealname();
		} else {
			nickName = entity.getUserName();
		}
		tv_name.setText(nickName);
		tv_phone.setText("手机:" + entity.getPhone());
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy.MM.dd");
		// A birthday of 0 shows "未填写"; any other value is formatted as yyyy.MM.dd.
		if (entity.getBirthday() != 0) {
			tv_birth.setText("生日:" + formatter.format(new Date(entity.getBirthday())));
		} else {
			tv_birth.setText("生日:" + "未填写");
		}
		ArrayList<CustomerDetailsEntity.HobbyEntity> hobbyList = entity.getHobby();
		// Hobby names are joined with a comma, so A and B show "A,B"; a null or empty list shows
		// "未填写".
		if (entity.getHobby() != null && entity.getHobby().size() != 0) {
			String title = null;
			for (CustomerDetailsEntity.HobbyEntity hobbyEntity : hobbyList) {
				String hobby = hobbyEntity.getName();
				if (title == null) {
					title = hobby;
				} else {
					title = title + "," + hobby;
				}
			}
			tv_hobby.setText(title);

		} else {
			tv_hobby.setText("未填写");
		}
		int type = entity.getUsertype();
		// usertype 0 shows a service customer with no effective time; any other value shows a
		// recommended customer with its effective date.
		if (type == 0) {
			tv_type.setText("服务客户");
			tv_time.setText("无");
		} else {
			tv_type.setText("推荐客户");
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			tv_time.setText(sdf.format(new Date(entity.getEffectiveTime())));
		}

		// Amounts go through MyApp's setFormat and doubleTrans before "元" is appended.
		tv_all.setText(
				MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(entity.getTotalCost())) + "元");

		tv_earnings.setText(
				MyApp.getInstance().doubleTrans(MyApp.getInstance().setFormat(entity.getBenfits())) + "元");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd ");
		String date = "";
		// A cost time of 0 leaves the last-spend field blank.
		if (entity.getCostTime() != 0) {
			date = sdf.format(new Date(entity.getCostTime()));
		}
		tv_one.setText(date);

	}

}
