/*
 * Loading indicator dialog whose layout is set in its constructor and which ignores taps outside
 * its window.
 */
package com.lanrenia.dialog;

import android.app.Dialog;
import android.content.Context;

import com.lanrenia.merchants.R;

public class LoaddingDialog extends Dialog{

	public LoaddingDialog(Context context) {
		super(context,R.style.loading_dialog);
		setContentView(R.layout.loading_dialog);
		setCanceledOnTouchOutside(false);
	}

}
