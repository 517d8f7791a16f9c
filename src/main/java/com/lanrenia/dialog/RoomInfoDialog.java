/*
 * Shows a dialog with one text field and two buttons. Confirm passes the trimmed text to the
 * listener, and cancel only closes the dialog. The dialog is three quarters of the display wide,
 * and touches outside it do not close it.
 */
package com.lanrenia.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;

import com.lanrenia.merchants.R;

/**
 * 输入包厢信息（包厢名称/号码），确定后交给onSureClickListener.getRoomInfo。
 */
public class RoomInfoDialog extends Dialog {

	private onSureClickListener listener;
	private EditText et_room;

	public RoomInfoDialog(Context context, onSureClickListener listener) {
		super(context, R.style.myDateDialog);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_room_info);
		et_room = (EditText) findViewById(R.id.et_room);
		findViewById(R.id.tv_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		findViewById(R.id.tv_sure).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The text is read before dismiss, and an empty field gives an empty string rather
				// than null.
				String roomInfo = et_room.getText().toString().trim();
				dismiss();
				if (listener != null) {
					listener.getRoomInfo(roomInfo);
				}
			}
		});
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Integer arithmetic: a display 1080 pixels wide gives 1080 * 3 / 4 = 810.
		lp.width = display.getWidth() * 3 / 4; // 宽度
		getWindow().setAttributes(lp);
		setCanceledOnTouchOutside(false);
	}

	public interface onSureClickListener {
		public void getRoomInfo(String roomInfo);
	}
}
