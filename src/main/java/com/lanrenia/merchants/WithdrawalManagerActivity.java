/*
 * Shows the exchange account management screen, where tapping rl_alipay registers this activity
 * with MyApp under its name and opens BindingActivity.
 */
package com.lanrenia.merchants;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.lanrenia.config.MyApp;

public class WithdrawalManagerActivity extends BaseActivity implements View.OnClickListener{

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setbodyView(R.layout.activity_withdrawal_manager);
		setTitleStr("兑换管理");
		findViewById(R.id.rl_alipay).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Any click lands here, as rl_alipay is the only view given this listener.
		MyApp.addDestoryActivity(this,
				"WithdrawalManagerActivity");
		Intent intent = new Intent(this, BindingActivity.class);
		startActivity(intent);
	}

}
