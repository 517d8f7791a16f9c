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
}
