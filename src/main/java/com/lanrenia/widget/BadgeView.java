/*
 * Keeps the badge lined up with its target without any layout pass from the overlay. Each change
 * of target layout, text or corner runs place(), which measures the badge itself and lays it out
 * over the chosen corner in the parent's coordinates. The target must already have a ViewGroup
 * parent when the badge is built.
 */
package com.lanrenia.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * 角标：贴在目标View角上的小TextView（如购物车上的数量）。
 * 角标画在目标View父布局的浮层(overlay)上，不改动原布局；创建后先隐藏，show()后显示。
 * 位置：1 左上，2 右上，3 左下，4 右下。
 */
public class BadgeView extends TextView {

	private View target;
	private int badgePosition = 2;

	public BadgeView(Context context, View target) {
		super(context);
		float density = getResources().getDisplayMetrics().density;
		setTextColor(Color.WHITE);
		setBackgroundColor(Color.RED);
		setGravity(Gravity.CENTER);
		setSingleLine(true);
		setPadding((int) (5 * density), 0, (int) (5 * density), 0);
		setMinWidth((int) (18 * density));
		setVisibility(View.GONE);
		this.target = target;
		((ViewGroup) target.getParent()).getOverlay().add(this);
		// 目标View位置或大小变化时跟着移动
		target.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
			@Override
			public void onLayoutChange(View v, int left, int top, int right, int bottom,
					int oldLeft, int oldTop, int oldRight, int oldBottom) {
				place();
			}
		});
	}

	public void setBadgePosition(int position) {
		badgePosition = position;
		place();
	}

	public void show() {
		setVisibility(View.VISIBLE);
		place();
	}

	public void hide() {
		setVisibility(View.GONE);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
		super.onTextChanged(text, start, lengthBefore, lengthAfter);
		// 浮层不替子View排版，文字变宽时自己重新量一次
		place();
	}

	/** 按目标View在父布局里的位置放置角标 */
	private void place() {
		// Covers calls that come before the constructor assigns target, such as a text change made
		// while TextView is still being constructed.
		if (target == null) {
			return;
		}
		// Measured with no limits so the width follows the text; the 18dp minimum width still
		// applies.
		measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		// Any value outside 1 to 4 leaves both flags false, so it lands at bottom-right.
		boolean left = badgePosition == 1 || badgePosition == 3;
		boolean top = badgePosition == 1 || badgePosition == 2;
		// The overlay has the parent's coordinates, the same ones getLeft/getRight use. Example: a
		// target spanning x 100 to 200 with a 30px badge at position 2 gives x = 170, so the
		// badge's right edge meets the target's right edge.
		int x = left ? target.getLeft() : target.getRight() - w;
		int y = top ? target.getTop() : target.getBottom() - h;
		layout(x, y, x + w, y + h);
		invalidate();
	}
}
