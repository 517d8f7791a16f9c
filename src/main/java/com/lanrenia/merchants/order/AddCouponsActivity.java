/*
 * Collects the amounts for one new coupon and returns them to the calling screen as result extras.
 * The couponType extra is read before initView runs, and it decides which input block stays
 * visible and which fields the confirm button checks. Values go back as raw strings under
 * "minAmount" and "discountAmount", and only the caller parses them.
 */
package com.lanrenia.merchants.order;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.lanrenia.config.MyApp;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;

public class AddCouponsActivity extends BaseActivity implements View.OnClickListener {
	
	private LinearLayout ll_cash,ll_coupons;
	private EditText et_cash,et_min,et_dis;
	
	/**
	 * Read from the intent in onCreate. initView hides the cash block only for 0, and onClick acts
	 * only on 0 and 1.
	 */
	private int couponType=0;//0优惠券 1代金券
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_add_coupons);
		couponType=getIntent().getIntExtra("couponType", 0);
		initView();
		initListener();
	}
	
	private void initView() {
		ll_cash=(LinearLayout)findViewById(R.id.ll_cash);
		ll_coupons=(LinearLayout)findViewById(R.id.ll_coupons);
		et_cash=(EditText)findViewById(R.id.et_cash);
		et_min=(EditText)findViewById(R.id.et_min);
		et_dis=(EditText)findViewById(R.id.et_dis);
		if(couponType==0){
			setTitleStr("优惠券");
			ll_cash.setVisibility(View.GONE);
		}else{
			setTitleStr("代金券");
			ll_coupons.setVisibility(View.GONE);
		}
	}
	
	private void initListener() {
		findViewById(R.id.tv_sure).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		String cash=et_cash.getText().toString();
		String min=et_min.getText().toString();
		String dis=et_dis.getText().toString();
		Intent intent=new Intent();
		// A cash voucher's single amount travels under "discountAmount", the same key a discount
		// coupon uses, so the caller tells them apart by its own couponType.
		switch (couponType) {
		case 0://优惠券
			if(TextUtils.isEmpty(min)){
				MyApp.getInstance().ShowToast("请输入需要达到的最小总金额");
			}else if(TextUtils.isEmpty(dis)){
				MyApp.getInstance().ShowToast("请输入减免金额");
			}else{
				intent.putExtra("minAmount", min);
				intent.putExtra("discountAmount", dis);
				setResult(RESULT_OK, intent);
				MyApp.getInstance().setHide(v);
				finish();
			}
			break;
		case 1://代金券
			if(TextUtils.isEmpty(cash)){
				MyApp.getInstance().ShowToast("请输入代金券金额");
			}else{
				intent.putExtra("discountAmount", cash);
				setResult(RESULT_OK, intent);
				MyApp.getInstance().setHide(v);
				finish();
			}
			break;
		}
	}

}
