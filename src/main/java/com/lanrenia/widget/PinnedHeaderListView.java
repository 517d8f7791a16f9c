/*
 * dispatchDraw does all the work. After the rows are drawn, it finds the section of the first
 * visible adapter row and gets that section's header view from the adapter, reusing the previous
 * one as the convert view. It then measures and lays the header out by hand and paints it at the
 * top, shifted up when the next section's header row comes close. The header is never a child of
 * the list, and views added with addHeaderView are subtracted before positions go to the adapter.
 */
package com.lanrenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrenia.adapter.SectionedBaseAdapter;

/**
 * 分组列表：适配器是SectionedBaseAdapter（每组先一行组标题，再是该组的条目）。
 * 当前顶部所在组的标题固定画在列表最上面，下一组的标题顶上来时把它推出去。
 */
public class PinnedHeaderListView extends ListView {

	private SectionedBaseAdapter mAdapter;
	private View mHeader;// 固定在顶部的组标题

	public PinnedHeaderListView(Context context) {
		super(context);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PinnedHeaderListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		mAdapter = adapter instanceof SectionedBaseAdapter ? (SectionedBaseAdapter) adapter : null;
		// Cleared so that a header view made by the previous adapter is not passed to the new one
		// as a convert view.
		mHeader = null;
		super.setAdapter(adapter);
	}

	/** 第section组标题行在适配器中的位置 */
	private int headerPosition(int section) {
		int position = 0;
		for (int i = 0; i < section; i++) {
			// Each earlier section takes its item count plus one header row. Example: sections of
			// 3 and 2 items put section 1's header at position 4 and section 2's at 7.
			position += mAdapter.getCountForSection(i) + 1;
		}
		return position;
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mAdapter == null || getChildCount() == 0 || mAdapter.getCount() == 0) {
			return;
		}
		int first = getFirstVisiblePosition() - getHeaderViewsCount();
		// When the first visible row is one of the list's own header or footer views, it falls
		// outside the adapter range and no pinned header is drawn.
		if (first < 0 || first >= mAdapter.getCount()) {
			return;
		}
		int section = mAdapter.getSectionForPosition(first);
		mHeader = mAdapter.getSectionHeaderView(section, mHeader, this);
		if (mHeader.getLayoutParams() == null) {
			// 没有父布局的标题也要有LayoutParams，否则复用时TextView重新排版会出错
			mHeader.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
		}
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		ViewGroup.LayoutParams lp = mHeader.getLayoutParams();
		// A fixed positive height in the LayoutParams is measured exactly; MATCH_PARENT and
		// WRAP_CONTENT are negative constants, so they measure unbounded.
		int heightSpec = (lp != null && lp.height > 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
				: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		mHeader.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightSpec);
		int height = mHeader.getMeasuredHeight();
		mHeader.layout(0, 0, width, height);

		// 下一组的标题行已经顶到固定标题时，固定标题跟着往上移
		int offset = 0;
		if (section + 1 < mAdapter.getSectionCount()) {
			// Turns the next section's header from an adapter position into a child index; the
			// index is only usable when that row is on screen.
			int index = headerPosition(section + 1) + getHeaderViewsCount() - getFirstVisiblePosition();
			if (index >= 0 && index < getChildCount()) {
				int top = getChildAt(index).getTop();
				if (top < height + getPaddingTop()) {
					// Example: a 40px header, no top padding and the next header row's top at 30
					// give offset -10, so the pinned header ends exactly where that row begins.
					offset = top - height - getPaddingTop();
				}
			}
		}
		canvas.save();
		canvas.translate(getPaddingLeft(), getPaddingTop() + offset);
		canvas.clipRect(0, 0, width, height);
		mHeader.draw(canvas);
		canvas.restore();
	}
}
