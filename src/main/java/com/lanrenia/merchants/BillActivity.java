/*
 * Runs cash settlement for one restaurant, whose id comes from the "RestaurantId" extra. Startup
 * requests the unsettled periods (CASH_SETTLEMENT); the response fills the gallery and selects the
 * last period. Each gallery selection stores CheckPosition and requests that period's order list
 * (FINISH_ORDER_LIST), whose status enables or disables the settle button. Tapping settle sends
 * SETTLE_BATCH_ORDER for the checked period, and on success that period is dropped and the gallery
 * reselects the last one. Every reply arrives in onComplete and is routed by its tag;
 * unClearSumEntity is filled by the first reply and read by selection and settling.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.BillTimeAdapter;
import com.lanrenia.adapter.UnClearBillAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.OrderListEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.entity.UnClearSumEntity;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;
import com.lanrenia.widget.GalleryItem;
import com.lanrenia.widget.HeaderListView;

import java.util.ArrayList;

import org.json.JSONObject;

public class BillActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Tags passed to startQueue and handed back to onComplete to choose how each reply is handled.
	 */
	private static final int CASH_SETTLEMENT = 0, FINISH_ORDER_LIST = 1,
			SETTLE_BATCH_ORDER = 2;
	private String restaurantId;
	private GalleryItem gallery;
	private BillTimeAdapter billTimeAdapter;
	private UnClearBillAdapter unClearAdapter;
	private HeaderListView listView;
	private TextView tv_title;
	private ArrayList<UnClearSumEntity> unClearSumEntity;
	private RelativeLayout rl_bottom,rl_content;
	private LinearLayout ll_top,ll_nodata;
	/**
	 * Index into unClearSumEntity of the selected gallery item, set in onItemSelected and used
	 * when settling and removing a period.
	 */
	private int CheckPosition = 0;
	// online
	private HttpManager mHttpClient;
	private LoaddingDialog loadDialog;
	private ImageView img_click;

	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		setbodyView(R.layout.activity_bills);
		restaurantId = getIntent().getStringExtra("RestaurantId");
		setView();
	}

	private void setView() {
		setTitleStr("收银结算");
		setHistory(this);
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		rl_content = (RelativeLayout)findViewById(R.id.rl_content);
		rl_bottom = (RelativeLayout) findViewById(R.id.rl_bottom);
		ll_top = (LinearLayout)findViewById(R.id.ll_top);
		ll_nodata = (LinearLayout)findViewById(R.id.ll_nodata);
		tv_title = (TextView) findViewById(R.id.tv_time);
		gallery = (GalleryItem) findViewById(R.id.item_gallery);
		// Selection callbacks also fire during a fling, so merFinishOrderList can run for several
		// positions in a row; it calls stopQueue before each new request.
		gallery.setCallbackDuringFling(true);
		img_click = (ImageView) findViewById(R.id.img_click);
		img_click.setOnClickListener(this);
		billTimeAdapter = new BillTimeAdapter(this);
		gallery.setAdapter(billTimeAdapter);
		gallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				CheckPosition = position;
				billTimeAdapter.setPosition(position);
				// Relies on unClearSumEntity being filled, which happens before the adapter gets
				// any data.
				tv_title.setText(unClearSumEntity.get(position).getTitle());
				merFinishOrderList(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
		});
		listView = (HeaderListView) findViewById(R.id.section_list_view);
		cashSettlement();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// img_message is the header icon that setHistory(this) made visible.
		case R.id.img_message:
			Intent intent = new Intent(this, OrderHistoryActivity.class);
			startActivity(intent);
			break;
		case R.id.img_click:
			cashierCheckSettleBatchOrder();
			break;
		default:
			break;
		}
	}

	/**
	 * 收银结算
	 */
	private void cashSettlement() {
		mHttpClient.startQueue(
				HttpUrl.cashSettlement
						+ restaurantId, CASH_SETTLEMENT);
	}

	/**
	 * 确认结算
	 */
	private void cashierCheckSettleBatchOrder() {
		// Spaces are removed from the start date before it goes into the URL, e.g. "a b" becomes
		// "ab".
		String startTime = unClearSumEntity.get(CheckPosition).getStartDate()
				.replaceAll(" ", "");
		mHttpClient.startQueue(HttpUrl.cashierCheckSettleBatchOrder
				+ restaurantId + "&startDate=" + startTime, SETTLE_BATCH_ORDER);
	}

	/**
	 * 未结算账单列表
	 * 
	 * @param position
	 */
	private void merFinishOrderList(int position) {

		String startTime = unClearSumEntity.get(position).getStartDate();
		// The end date is cut to its first 10 characters, so it must be at least 10 long or
		// substring throws; the start date is sent unchanged.
		String endTime = unClearSumEntity.get(position).getEndDate();
		mHttpClient.stopQueue();
		mHttpClient.startQueue(HttpUrl.merFinishUnclearOrderList
				+ restaurantId + "&startDate=" + startTime + "&endDate="
				+ endTime.substring(0, 10), FINISH_ORDER_LIST);
	}
	/***
	 * 显示异步请求结果
	 */
	HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {

		@Override
		public void onQueueStart(int Tag) {
			// One dialog serves every request, so it is shown only if not already visible.
			if (!loadDialog.isShowing())
				loadDialog.show();
		}

		@Override
		public void onCompleteSu(ResultBean result, int Tag) {
			if (loadDialog.isShowing())
				loadDialog.dismiss();
			if (result != null) {
				if (result.result == 1) {
					switch (Tag) {
					case CASH_SETTLEMENT:
						String unClearSum = null;
						// If data is not JSON or lacks "unClearSum", the exception is swallowed
						// and unClearSum stays null.
						try {
							JSONObject jsonObject = new JSONObject(result.data);
							unClearSum = jsonObject.getString("unClearSum");
						} catch (Exception e) {
						}
						unClearSumEntity = JSONUtils.getListByJson(unClearSum,
								UnClearSumEntity.class);
						if (unClearSumEntity.size() != 0) {
							billTimeAdapter.setData(unClearSumEntity);
							// Selects the last period, e.g. index 2 of 3; the selection listener
							// then sets CheckPosition and loads that period's orders.
							gallery.setSelection(unClearSumEntity.size() - 1);
							tv_title.setText(unClearSumEntity.get(unClearSumEntity.size() -1).getTitle());
							DataToVisible();
						} else {
							DataToGone();
						}
						break;
					case FINISH_ORDER_LIST:
						 OrderListEntity orderListEntity =
						 JSONUtils.getObjectByJson(result.data,
						 OrderListEntity.class);
						 if (orderListEntity != null){
							 // A new adapter is built for each reply, replacing the previous
							 // period's list.
							 unClearAdapter = new UnClearBillAdapter(BillActivity.this, orderListEntity.getOrderList());
							 listView.setAdapter(unClearAdapter);
							 // Settling is only possible when the server reports status true;
							 // otherwise the button shows the grey image and ignores taps.
							 if (orderListEntity.isStatus()){
								 img_click.setImageResource(R.mipmap.on_click);
								 img_click.setClickable(true);
							 }else{
								 img_click.setImageResource(R.mipmap.un_click);
								 img_click.setClickable(false);
							 }
						 }
						break;
					case SETTLE_BATCH_ORDER:
						// Drops the settled period, e.g. with 3 periods and CheckPosition 2, two
						// remain and the selection moves to index 1.
						unClearSumEntity.remove(CheckPosition);
						if (unClearSumEntity.size() == 0){
							DataToGone();
							// Returns before setData, so the gallery keeps the old list but is
							// hidden by DataToGone.
							return;
						}
						billTimeAdapter.setData(unClearSumEntity);
						gallery.setSelection(unClearSumEntity.size() - 1);
						tv_title.setText(unClearSumEntity.get(unClearSumEntity.size() -1).getTitle());
						
						break;
					default:
						break;
					}
				} else {
					// Any result code other than 1 shows the server's message.
					MyApp.getInstance().ShowToast(result.message);
				}
			} else {
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}

		@Override
		public void onCompleteFail(VolleyError volleryError, int Tag) {
			if (loadDialog.isShowing()){
					loadDialog.dismiss();
			}
				
			// A toast appears only when no HTTP response came back; errors that carry a response
			// show nothing.
			if (volleryError.networkResponse == null){
				MyApp.getInstance().ShowToast(R.string.network_error);
			}

		}

	};
	/**
	 * Shows the no-data placeholder and hides the period header, bottom bar and order list.
	 */
	private void DataToGone() {
		rl_content.setVisibility(View.VISIBLE);
		ll_nodata.setVisibility(View.VISIBLE);
		ll_top.setVisibility(View.GONE);
		rl_bottom.setVisibility(View.GONE);
		listView.setVisibility(View.GONE);
	}
	
	private void DataToVisible(){
		rl_content.setVisibility(View.VISIBLE);
		ll_nodata.setVisibility(View.GONE);
		ll_top.setVisibility(View.VISIBLE);
		rl_bottom.setVisibility(View.VISIBLE);
		listView.setVisibility(View.VISIBLE);
	}
}
