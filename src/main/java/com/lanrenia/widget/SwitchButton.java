/*
 * Replaces CompoundButton's drawing with a pill-shaped track and a round knob, both chosen by
 * isChecked(). Clicks toggle the state through CompoundButton, and setChecked invalidates so the
 * new state gets painted.
 */
package com.lanrenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * 开关按钮：点一下切换选中状态。选中（开）时蓝色底、圆钮在右；未选中（关）时灰色底、圆钮在左。
 */
public class SwitchButton extends CompoundButton {

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private RectF rect = new RectF();

	public SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setChecked(boolean checked) {
		super.setChecked(checked);
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// The default size is 52x30 dp; resolveSize keeps an exact size from the parent and
		// shrinks to an AT_MOST limit.
		setMeasuredDimension(resolveSize((int) (52 * density), widthMeasureSpec),
				resolveSize((int) (30 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth();
		float h = getHeight();
		// A corner radius of half the height turns the rounded rectangle into a pill.
		float r = h / 2;
		// 底
		paint.setColor(isChecked() ? Color.parseColor("#2E8BEF") : Color.parseColor("#BBBBBB"));
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		// 圆钮
		float pad = h / 10;
		float cx = isChecked() ? w - r : r;
		paint.setColor(Color.WHITE);
		// Example: at 104x60 px, r = 30 and pad = 6, so the knob has radius 24 and its center is
		// at x 74 when checked and x 30 when not.
		canvas.drawCircle(cx, r, r - pad, paint);
	}
}
