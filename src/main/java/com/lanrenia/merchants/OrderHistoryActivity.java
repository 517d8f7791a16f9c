/*
 * Loads one list of orders for the logged-in manager's restaurant as soon as the screen opens,
 * keyed by the restaurant id from the stored login JSON. The parsed OrderListEntity list goes into
 * an OrderHistoryAdapter shown by a PinnedHeaderListView. A loading dialog covers the request. An
 * empty result reveals a no-data layout instead.
 */
package com.lanrenia.merchants;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.OrderHistoryAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.ManageDetailEntity;
import com.lanrenia.entity.OrderListEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.PinnedHeaderListView;

import java.util.ArrayList;

/*
 * 账单记录
 */
public class OrderHistoryActivity extends BaseActivity{
	private PinnedHeaderListView lv_history;
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	private LinearLayout ll_nodata;
	private OrderHistoryAdapter orderHistoryAdapter;
	private ManageDetailEntity manageDetail;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_order_history);
		manageDetail = JSONUtils.getObjectByJson(
				MyApp.getInstance().getLogin(), ManageDetailEntity.class);
		initView();
	}

	private void initView() {
		setTitleStr("账单记录");
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		ll_nodata = (LinearLayout) findViewById(R.id.ll_nodata);
		lv_history = (PinnedHeaderListView) findViewById(R.id.lv_history);
		orderHistoryAdapter = new OrderHistoryAdapter(this);
		// The adapter is attached before the request starts, so the callback only has to hand it
		// data.
		lv_history.setAdapter(orderHistoryAdapter);
		getHistoryList();
	}
	private void getHistoryList(){
	    // The restaurant id is appended to the endpoint. Tag 0 is not read by the callbacks.
	    mHttpClient.startQueue(
	    		HttpUrl.merFinishClearHistoryOrderList + manageDetail.getRestaurantId(),0);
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
				if (result.result == 1) {
					ArrayList<OrderListEntity> OrderList = JSONUtils.getListByJson(
							result.data, OrderListEntity.class);
					// A null list, from data that could not be parsed, is treated the same as an
					// empty one. The list is loaded only once per screen, so the no-data view is
					// never hidden again.
					if(OrderList == null || OrderList.size() == 0){
						ll_nodata.setVisibility(View.VISIBLE);
					}else{
						orderHistoryAdapter.setData(OrderList);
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
			// Only errors with no HTTP response show a message; others just close the dialog.
			if (volleryError.networkResponse == null) {
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};
  
}
