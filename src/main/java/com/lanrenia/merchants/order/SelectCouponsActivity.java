/*
 * Shows the coupons that can be used: on create it sends one request to the useful-coupons
 * endpoint, and the callback parses the reply and fills the single list with the general coupons.
 * The loading dialog opens when the request starts and is dismissed on success or failure. Pending
 * requests are stopped in onDestroy.
 */
package com.lanrenia.merchants.order;

import android.os.Bundle;
import android.widget.ListView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.CouponsAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.CouponsAllEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

/**
 * 选择优惠券
 */
public class SelectCouponsActivity extends BaseActivity {

	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;

	private ListView lv_merchant;
	private ListView lv_general;
	private ListView lv_experience;
	private CouponsAdapter couponsAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_select_coupons);
		initView();
	}

	private void initView() {
		setTitleStr("体验券/商家优惠券");
		// 网络连接类
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		// dialog
		loadDialog = new LoaddingDialog(this);

		lv_general = (ListView) findViewById(R.id.lv_general);
		couponsAdapter = new CouponsAdapter(this, null);
		lv_general.setAdapter(couponsAdapter);

		valid_coupons();
	}

	@Override
	protected void onDestroy() {
		// 离开界面时取消还没回来的请求, 回调就不会再去关已经不在的对话框
		mHttpClient.stopQueue();
		super.onDestroy();
	}

	// 请求数据
	private void valid_coupons() {
		// The tag is 0, but the callback ignores tags, since this screen sends only this one
		// request.
		mHttpClient.startQueue(HttpUrl.useful_coupons, 0);
	}

	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int tag) {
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
				// Only result 1 counts as success; if the parse returns null, the list keeps its
				// current data.
				if (result.result == 1) {
					CouponsAllEntity allCoupon = JSONUtils.getObjectByJson(result.data,
							CouponsAllEntity.class);
					// 列表只有 lv_general 一个, 显示通用券
					if (allCoupon != null) {
						// Only the general part of the parsed result is shown; the adapter
						// replaces its data with that list.
						couponsAdapter.setData(allCoupon.getGeneral());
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
			// Failures with no HTTP response show the network error; failures that carry a server
			// response show the get-data error.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
	};
}
