/*
 * Shows a message dialog at three quarters of the screen width. It has an OK button and a Cancel
 * button, and by default both only dismiss the dialog. The views are looked up in onCreate, which
 * the platform runs when the dialog is first shown or created. Because of that, showText,
 * showCancel and the listener setters all depend on the dialog having been shown first.
 */
package com.lanrenia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.lanrenia.merchants.R;

public class InfoDialog extends Dialog {

	private TextView tvInfo;
	private TextView tvOk;
	private TextView tvCancel;

	public InfoDialog(Context context) {
		// Uses the project's dialog style; the layout and size are applied later in onCreate, not
		// here.
		super(context, R.style.myDateDialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_info);
		init();
		// Runs after setContentView so the window already has its content when its width is
		// changed.
		setWidows();
	}

	private void init() {
		tvInfo = (TextView) findViewById(R.id.tv_info);
		tvOk = (TextView) findViewById(R.id.tv_ok);
		tvCancel = (TextView) findViewById(R.id.tv_cancel);

		// Default handlers only dismiss the dialog; the setters below replace them.
		tvCancel.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					InfoDialog.this.dismiss();
				}
			}
		});
		tvOk.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isShowing()) {
					InfoDialog.this.dismiss();
				}
			}
		});
	}

	/**
	 * Calls show() before setText because tvInfo is assigned in onCreate; on a never-shown dialog
	 * it is still null until show() runs.
	 */
	public void showText(String text) {
		if (!isShowing()) {
			show();
		}
		tvInfo.setText(text);
	}

	/**
	 * Swaps the OK background to match the layout: the right-side drawable when Cancel sits beside
	 * it, the plain one when OK is alone.
	 */
	public void showCancel(boolean isShow) {
		if (isShow) {
			tvCancel.setVisibility(View.VISIBLE);
			tvOk.setBackgroundResource(R.drawable.select_dialog_btn_right);
		} else {
			tvCancel.setVisibility(View.GONE);
			tvOk.setBackgroundResource(R.drawable.select_dialog_btn);
		}
	}

	/**
	 * A non-null listener replaces the default dismiss handler, so the new listener must dismiss
	 * the dialog itself if it should close; null keeps the current handler.
	 */
	public void setOkClickListenr(View.OnClickListener okClick) {
		if (okClick != null) {
			tvOk.setOnClickListener(okClick);
		}
	}

	/**
	 * Also forces Cancel visible, even after showCancel(false).
	 */
	public void setCancelClickListene(View.OnClickListener cancelClick) {
		if (cancelClick != null) {
			tvCancel.setVisibility(View.VISIBLE);
			tvCancel.setOnClickListener(cancelClick);
		}
	}

	private void setWidows() {
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Integer arithmetic on the display width, e.g. 1080 * 3 / 4 = 810 pixels; the multiply
		// comes first so the fraction is not truncated to 0.
		lp.width = display.getWidth() * 3 / 4; // 宽度
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(false);
	}
}
