/*
 * Provides the shared screen shell for other activities: onCreate makes the status bar
 * translucent, sets a layout with a header bar and an empty content frame, looks up the header
 * views and wires the back button. Subclasses call setbodyView after super.onCreate to put their
 * own layout into the frame, then call the protected setters to show and set up header items.
 * setToAdd, setMessage and setHistory all act on the same img_message view, so the last of them
 * called decides its icon and click handler.
 */
package com.lanrenia.merchants;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanrenia.config.MyApp;
import com.lanrenia.utils.SystemStatusManager;

public class BaseActivity extends FragmentActivity {

	private LinearLayout ll_back, ll_duty;
	private TextView tv_title, tv_create,daty_data;
	private FrameLayout fLayout;
	private ImageView img_message, img_arrow;
	private TextView tv_sys;
	@Override
	protected void onCreate(Bundle onSavedInstance) {
		super.onCreate(onSavedInstance);
		// Window flags are set first; initView must run after setContentView because findViewById
		// only finds views in the layout already set.
		setTranslucentStatus();
		 setContentView(R.layout.activity_base);
		initView();
		initListener();
	}

	private void initView() {
		tv_sys = (TextView) findViewById(R.id.tv_sys);
		// Below KitKat no translucent flag is set, so tv_sys is hidden on exactly those versions.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			tv_sys.setVisibility(View.GONE);
		}
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_duty = (LinearLayout) findViewById(R.id.ll_duty);
		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_create = (TextView) findViewById(R.id.tv_create);
		daty_data = (TextView) findViewById(R.id.daty_data);
		img_message = (ImageView) findViewById(R.id.img_message);
		img_arrow = (ImageView) findViewById(R.id.img_arrow);
		fLayout = (FrameLayout) findViewById(R.id.fl_content);
	}

	private void initListener() {
		// Default back action; setBack can replace this listener.
		ll_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MyApp.getInstance().setHide(v);
				finish();
			}
		});
	}

	/**
	 * Inflating with a null root drops the layout's own root params, so MATCH_PARENT is applied
	 * here; each call adds one more child to the frame.
	 */
	protected void setbodyView(int id) {
		View view = LayoutInflater.from(this).inflate(id,
				null);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.MATCH_PARENT);
		fLayout.addView(view, params);
	}

	protected void setTitleStr(String title) {
		tv_title.setText(title);
		tv_title.setVisibility(View.VISIBLE);
	}

	/**
	 * A null listener keeps whatever listener tv_create already had, while the text and visibility
	 * are still updated.
	 */
	protected void setOtherButton(String title,View.OnClickListener listener) {
		tv_create.setText(title);
		if (listener != null){
			tv_create.setOnClickListener(listener);
		}
		tv_create.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Unlike setMessage and setHistory, the listener is set even when null, which clears any
	 * earlier click handler on img_message.
	 */
	protected void setToAdd(View.OnClickListener listener){
		img_message.setVisibility(View.VISIBLE);
		img_message.setImageResource(R.mipmap.icon_add);
		img_message.setOnClickListener(listener);
	}
	
	protected void setBackGone(){
		ll_back.setVisibility(View.GONE);
	}
	protected void setDuty(View.OnClickListener listener){
		if (listener != null)
			ll_duty.setOnClickListener(listener);
		ll_duty.setVisibility(View.VISIBLE);
	}
	
	protected void setDutyData(String data){
		daty_data.setText(data);
	}
	protected void setMessage(View.OnClickListener listener) {
		if (listener != null)
			img_message.setOnClickListener(listener);
		img_message.setVisibility(View.VISIBLE);
	}
	protected void setHistory(View.OnClickListener listener){
		img_message.setImageResource(R.mipmap.img_history);
		if (listener != null)
			img_message.setOnClickListener(listener);
		img_message.setVisibility(View.VISIBLE);
	}
	protected void setBack(View.OnClickListener onBack) {
		if (onBack != null)
			ll_back.setOnClickListener(onBack);
		ll_back.setVisibility(View.VISIBLE);
	}
	
	/**
	 * 0 shows the down arrow; any other value, such as 1 or -1, shows the up arrow.
	 */
	protected void setArrow(int i){
		if (i == 0){
			img_arrow.setImageResource(R.mipmap.arrow_down);
		}else{
			img_arrow.setImageResource(R.mipmap.arrow_up);
		}
	}

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void setTranslucentStatus() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			Window win = getWindow();
			WindowManager.LayoutParams winParams = win.getAttributes();
			final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			// OR-ing keeps every flag the window already has and only adds the translucent-status
			// bit.
			winParams.flags |= bits;
			win.setAttributes(winParams);
		}

		// Runs on every API level, outside the version check above.
		SystemStatusManager tintManager = new SystemStatusManager(this);
		tintManager.setStatusBarTintEnabled(true);
		tintManager.setStatusBarTintResource(0);
	}
}
