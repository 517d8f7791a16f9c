/*
 * Paints a colored strip behind a translucent status bar. The constructor adds a hidden view, as
 * tall as the status bar, to the top of the activity's decor view; the two setters then show it
 * and set its background. The strip exists only on API 19+ and only when the window already
 * carries FLAG_TRANSLUCENT_STATUS while this class is built, so that flag must be set first;
 * otherwise every setter does nothing.
 */
package com.lanrenia.utils;

import android.app.Activity;
import android.content.res.Resources;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

/**
 * 沉浸式状态栏：在状态栏位置放一个状态栏高度的着色视图
 */
public class SystemStatusManager {

	private boolean mStatusBarAvailable;
	private View mStatusBarTintView;

	public SystemStatusManager(Activity activity) {
		Window win = activity.getWindow();
		ViewGroup decorViewGroup = (ViewGroup) win.getDecorView();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 状态栏设置为透明时才需要着色视图
			int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
			mStatusBarAvailable = (win.getAttributes().flags & bits) != 0;
		}
		if (mStatusBarAvailable) {
			mStatusBarTintView = new View(activity);
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, getStatusBarHeight(activity.getResources()));
			params.gravity = Gravity.TOP;
			mStatusBarTintView.setLayoutParams(params);
			// Hidden until setStatusBarTintEnabled(true), so adding the view does not change the
			// screen by itself.
			mStatusBarTintView.setVisibility(View.GONE);
			decorViewGroup.addView(mStatusBarTintView);
		}
	}

	/**
	 * 是否显示状态栏着色
	 */
	public void setStatusBarTintEnabled(boolean enabled) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setVisibility(enabled ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * 状态栏着色资源，0为透明
	 */
	public void setStatusBarTintResource(int res) {
		if (mStatusBarAvailable) {
			mStatusBarTintView.setBackgroundResource(res);
		}
	}

	private int getStatusBarHeight(Resources res) {
		// Looks up the platform's status_bar_height dimension by name; if it is absent, the height
		// is 0 and the strip stays invisible even when enabled.
		int resourceId = res.getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			return res.getDimensionPixelSize(resourceId);
		}
		return 0;
	}
}
