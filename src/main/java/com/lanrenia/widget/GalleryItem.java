/*
 * Gallery whose setSelection clamps positions past the end to the last item.
 */
package com.lanrenia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 账单时间段的横向选择条
 */
@SuppressWarnings("deprecation")
public class GalleryItem extends Gallery {

	public GalleryItem(Context context) {
		super(context);
	}

	public GalleryItem(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 超出末尾的位置选最后一项, 和 Gallery 布局时一样 (Robolectric 的 setSelection 直接按原位置回调) */
	@Override
	public void setSelection(int position) {
		// Example: with 5 items, setSelection(9) selects position 4.
		super.setSelection(Math.min(position, getCount() - 1));
	}
}
