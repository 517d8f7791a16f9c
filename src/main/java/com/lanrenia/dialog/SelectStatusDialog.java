/*
 * Shows a dialog with three choices and routes each click through its own onClick, which dismisses
 * first and then forwards the clicked view to the caller's listener. Unlike the duty dialog, this
 * one closes when the user touches outside it.
 */
package com.lanrenia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.lanrenia.merchants.R;

/**
 * 选择餐厅包厢状态：rl_hava 有包厢，rl_nervous 包厢紧张，rl_full 包厢已满。
 * 点击后关闭对话框，再交给传入的监听。
 */
public class SelectStatusDialog extends Dialog implements View.OnClickListener {

	private View.OnClickListener listener;

	public SelectStatusDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.myDateDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_status);
		findViewById(R.id.rl_hava).setOnClickListener(this);
		findViewById(R.id.rl_nervous).setOnClickListener(this);
		findViewById(R.id.rl_full).setOnClickListener(this);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth() * 3 / 4; // 宽度
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(true);
	}

	@Override
	public void onClick(View v) {
		// Dismissing before forwarding means the listener never has to close the dialog, and with
		// a null listener a click only closes it.
		dismiss();
		if (listener != null) {
			listener.onClick(v);
		}
	}
}
