/*
 * Lets the user adjust an order's pricing before editing its details: service charge, discount
 * percent, other expenses and a remark, with a live total. onCreate reads the order from the
 * "OrderDetail" extra. initView fills the fields and computes a first total. initListener then
 * attaches watchers so that edits to the three amount fields recompute totlePrice through
 * getNeedPrice, with discount edits range-checked first. Tapping next passes the order, the last
 * computed total and the raw field texts on to EditOrderDetailActivity.
 */
package com.lanrenia.merchants.order;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.entity.OrderDetailEntity;
import com.lanrenia.merchants.BaseActivity;
import com.lanrenia.merchants.R;

public class ModifyOrderTwoActivity extends BaseActivity implements View.OnClickListener,TextWatcher{
	
	private OrderDetailEntity orderDetail;
	private TextView tv_total,tv1;
	private EditText et_service,et_distance,et_other,et_remark;
	/**
	 * getNeedPrice overwrites this on each recalculation, and setSubmit sends it as OrderAmount
	 * without recomputing it.
	 */
	double totlePrice=0.00;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_modify_order_two);
		// The caller must supply this extra, since initView reads from it straight away.
		orderDetail = (OrderDetailEntity) this.getIntent().getSerializableExtra("OrderDetail");
        
		// Listeners are attached after initView prefills the fields, so those setText calls
		// trigger no watcher; initView computes the first total itself.
		initView();
		initListener();
	}

	private void initView() {
		setTitleStr("修改订单");
		et_service =(EditText) this.findViewById(R.id.et_service);
		// A stored zero shows as an empty field, and getNeedPrice counts an empty field as 0.
		et_service.setText(orderDetail.getServiceCharge()!=0?MyApp.getInstance().doubleTrans(orderDetail.getServiceCharge()):"");
		
		et_distance =(EditText) this.findViewById(R.id.et_distance);
		// A stored discount of 0 is shown as 100, which leaves the total unchanged.
		et_distance.setText(orderDetail.getDiscount()!=0?MyApp.getInstance().doubleTrans(orderDetail.getDiscount()):"100");
		
		et_other =(EditText) this.findViewById(R.id.et_other);
		et_other.setText(orderDetail.getOtherExpenses()!=0?MyApp.getInstance().doubleTrans(orderDetail.getOtherExpenses()):"");
		
		et_remark =(EditText) this.findViewById(R.id.et_remark);
		et_remark.setText(orderDetail.getExpenseRemark()!=null?orderDetail.getExpenseRemark():"");

		tv_total = (TextView) this.findViewById(R.id.tv_total);
		tv1 =(TextView) this.findViewById(R.id.tv1);
		
		// The service field is only hidden, so its prefilled text still enters the total.
		if(orderDetail.isOneClickOrder()){
			tv1.setVisibility(View.GONE);
			et_service.setVisibility(View.GONE);
		}
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		//监听虚拟键盘变化
		{
			final ScrollView scrollView = (ScrollView) findViewById(R.id.scroll); 
			final View decorView = getWindow().getDecorView();
			decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener(){
				public void onGlobalLayout() {
					//获取当前显示的应用工作窗口
					Rect r = new Rect(); 
					decorView.getWindowVisibleDisplayFrame(r);
					int screenHeight = decorView.getRootView().getHeight();
					// This is the part of the root view below the visible frame, which is where
					// the soft keyboard sits: a root of 1920 with a visible bottom of 1100 gives a
					// margin of 820, so the scroll view ends above the keyboard.
					int heightDifference = screenHeight - (r.bottom); 
					// This cast requires the scroll view's parent to be a RelativeLayout.
					RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams)scrollView.getLayoutParams();
					// 边距没变就不再请求布局, 否则每次布局都会再触发一次布局
					if (params.bottomMargin != heightDifference) {
						params.setMargins(0, 0, 0, heightDifference);
						scrollView.requestLayout();//请求重新布局
					}
				}
			});
		}
		getNeedPrice();
	}


	private void initListener(){
		findViewById(R.id.tv_next).setOnClickListener(this);//订单下一步
		
		// Discount edits go through this activity's own validating watcher. Service and other
		// edits recompute unconditionally after each change.
		et_distance.addTextChangedListener(this);
		et_service.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				getNeedPrice();
			}
		});
		et_other.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				getNeedPrice();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_next:
			setSubmit();
			MyApp.getInstance().setHide(v);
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
		// An empty field (or a lone point) skips recalculation, so the total keeps its last value
		// until a digit is typed. Resetting the field to "100" fires this watcher again, which then
		// recalculates. A stored discount may have decimals, so it is read as a double.
		if(!s.toString().equals("")&&!s.toString().equals(".")){
			// Values above 100, or exactly 0, are replaced by 100. Anything else, such as 0.5 or
			// 80, goes straight to recalculation.
			if(Double.parseDouble(s.toString())>100){
				MyApp.getInstance().ShowToast("折扣范围为1-100之间");
				et_distance.setText("100");
			}else if(Double.parseDouble(s.toString())==0){
				MyApp.getInstance().ShowToast("折扣范围为1-100之间");
				et_distance.setText("100");
			}else {
				getNeedPrice();
			}
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		
	}
	
	/**
	 * 提交数据
	 */
	private void setSubmit(){
		String servicePrice = et_service.getText().toString().trim();
        String discount = et_distance.getText().toString().trim();
        String otherPrice = et_other.getText().toString().trim();
        String remark = et_remark.getText().toString().trim();
        
        MyApp.getInstance().addDestoryActivity(this, "ModifyOrderTwoActivity");
        Intent intent = new Intent(this,EditOrderDetailActivity.class);
        intent.putExtra("OrderDetail", orderDetail);
        // The amounts below are sent as raw trimmed text, so an empty field arrives as "", not as
        // the 0 or 100 that getNeedPrice assumes.
        intent.putExtra("OrderAmount", totlePrice);
        intent.putExtra("ServicePrice", servicePrice);
        intent.putExtra("Discount", discount);
        intent.putExtra("OtherPrice", otherPrice);
        intent.putExtra("Remark", remark);
        startActivity(intent);
	}
	
	/**
	 * 计算价格
	 */
	private void getNeedPrice(){
		// The subtotal starts as the sum of price times quantity over the order items; for
		// example, items 20×2 and 10×1 give 50.
		totlePrice = 0.00;
		for(OrderDetailEntity.OrderItemsEntity item : orderDetail.getOrderItems()){
			totlePrice = totlePrice + item.getPrice()*item.getNum();
		}
		String ServiceCharge = "";
		String Other="";
		String discount = "";
		if(et_service.getText().toString().equals("")||et_service.getText().toString().equals("."))
			ServiceCharge = "0";
		else ServiceCharge = et_service.getText().toString();
		if(et_other.getText().toString().equals("")||et_other.getText().toString().equals("."))
			Other = "0";
		else Other = et_other.getText().toString();
		if(et_distance.getText().toString().equals("")||et_distance.getText().toString().equals("."))
			discount = "100";
		else discount = et_distance.getText().toString();
		// Empty fields (or a lone point) count as 0, and an empty discount counts as 100. For
		// example, items 50, service 10, other 0 and discount 80 give (50+10+0)*80/100 = 48.
		totlePrice = (totlePrice+Double.parseDouble(ServiceCharge)+Double.parseDouble(Other))*Double.parseDouble(discount)/100;
		
		// The stored total is the value returned by setFormat, so setSubmit sends the same figure
		// that is displayed.
		totlePrice = MyApp.getInstance().setFormat(totlePrice);
		tv_total.setText("￥"+MyApp.getInstance().doubleTrans(totlePrice));
	}
}
