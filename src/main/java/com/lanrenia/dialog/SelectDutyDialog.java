/*
 * Shows a dialog with two choices whose clicks go straight to the caller's listener. Nothing here
 * dismisses on a click, so that listener must close the dialog itself. The dialog is three
 * quarters of the display wide and does not close on outside touches.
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
 * 选择上下班状态：tv_type1 上班，tv_type2 下班。点击交给传入的监听（由它关闭对话框）。
 */
public class SelectDutyDialog extends Dialog {

	private View.OnClickListener listener;

	public SelectDutyDialog(Context context, View.OnClickListener listener) {
		super(context, R.style.myDateDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_select_duty);
		// Both views share one listener, which has to tell them apart by view id.
		findViewById(R.id.tv_type1).setOnClickListener(listener);
		findViewById(R.id.tv_type2).setOnClickListener(listener);
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.width = display.getWidth() * 3 / 4; // 宽度
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(false);
	}
}
