/*
 * Lists the offline payments recorded for one order, whose id arrives as the "OrderId" extra.
 * initView builds an HttpManager wired to onComplete and immediately requests off_payInfo with the
 * id appended. The callback shows a loading dialog while the request runs. On result code 1 it
 * parses the data into offPayInfoList and calls setData, which fills the list and shows the summed
 * amount.
 */
package com.lanrenia.merchants.order;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.lanrenia.adapter.OffLineAdapter;
import com.lanrenia.config.MyApp;
import com.lanrenia.dialog.LoaddingDialog;
import com.lanrenia.entity.OffPayInfoEntity;
import com.lanrenia.entity.ResultBean;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;
import com.lanrenia.utils.HttpManager;
import com.lanrenia.utils.HttpUrl;
import com.lanrenia.utils.JSONUtils;

import java.util.ArrayList;

/**
 * 线下支付明细
 */
public class OffLineActivity extends BaseActivity {
	
    private TextView tv_all;
    private RelativeLayout rl_all;
    private ListView lv_content;
    
    private HttpManager mHttpClient;
    private LoaddingDialog loadDialog;
    
    private String orderId;//订单编号
    private ArrayList<OffPayInfoEntity> offPayInfoList;
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_off_line);
		
		orderId = this.getIntent().getStringExtra("OrderId");
		initView();
	}
	
	
	private void initView(){
		setTitleStr("线下支付");
		
		mHttpClient = new HttpManager(this);
		mHttpClient.setOnQueueCompleteListener(onComplete);
		loadDialog = new LoaddingDialog(this);
		
		tv_all = (TextView) this.findViewById(R.id.tv_all);
		rl_all = (RelativeLayout) this.findViewById(R.id.rl_all);
		lv_content = (ListView) this.findViewById(R.id.lv_content);
		
		getOffPayInfo();
	}
	
    /**
     * This field initializer runs when the activity is constructed, so onComplete already exists
     * when initView registers it.
     */
    HttpManager.OnQueueComplete onComplete = new HttpManager.OnQueueComplete() {
		
		@Override
		public void onQueueStart(int asyncTaskTag) {
			if(!loadDialog.isShowing()){
				loadDialog.show();
			}
		}
		
		@Override
		public void onCompleteSu(ResultBean result, int asyncTaskTag) {
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			if(result != null){
				// A code of 1 means success; other codes show the server's message, and a null
				// result shows a generic error.
				if(result.result == 1){
					offPayInfoList = JSONUtils.getListByJson(result.data, OffPayInfoEntity.class);
					setData();
				}else{
					MyApp.getInstance().ShowToast(result.message);
				}
			}else{
				MyApp.getInstance().ShowToast(R.string.getdata_error);
			}
		}
		
		@Override
		public void onCompleteFail(VolleyError volleryError, int asyncTaskTag) {
			if(loadDialog.isShowing()){
				loadDialog.dismiss();
			}
			// A toast appears only when there is no HTTP response; failures that carry a response
			// just close the dialog.
			if(volleryError.networkResponse == null){
				MyApp.getInstance().ShowToast(R.string.network_error);
			}
		}
	};
	
	private void getOffPayInfo(){
		String url = HttpUrl.off_payInfo+orderId;
		// Tag 0 is passed, and the callbacks ignore the tag because this is the only request.
		mHttpClient.startQueue(url, 0);
	}
	
	
	private void setData(){
		OffLineAdapter adapter = new OffLineAdapter(this, offPayInfoList);
		lv_content.setAdapter(adapter);
		
		// The amounts are summed directly; for example, 30 and 20.5 give 50.5. The total row is
		// made visible only after a successful load.
		double priceAll = 0;
		for(OffPayInfoEntity item : offPayInfoList){
			double price = item.getAmount();
			priceAll += price;
		}
		tv_all.setText("￥"+MyApp.getInstance().doubleTrans(priceAll));
		rl_all.setVisibility(View.VISIBLE);
	}
}
