/*
 * Draws one pinned header over a ListView without adding it as a child. The header is inflated
 * unattached, measured in onMeasure, placed in onLayout or configureHeaderView, and painted in
 * dispatchDraw after the rows so that it covers them. configureHeaderView asks the adapter for the
 * state of a position and, when the header shows, lets the adapter fill it. It runs on every
 * layout with the first visible position, and again on scroll when the adapter is also the scroll
 * listener. An adapter that is not a PinnedHeaderAdapter leaves the header hidden.
 */
package com.lanrenia.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.lanrenia.merchants.R;

/**
 * 带悬浮标题的列表：顶部固定一条标题（layout_pinned_header），内容由适配器按当前第一条可见的
 * 条目填写（PinnedHeaderAdapter.configurePinnedHeader）；适配器同时是OnScrollListener时，
 * 滚动时由它调用configureHeaderView。
 */
public class HeaderListView extends ListView {

	/** 标题状态：不显示 */
	public static final int PINNED_HEADER_GONE = 0;
	/** 标题状态：固定在顶部 */
	public static final int PINNED_HEADER_VISIBLE = 1;
	/** 标题状态：固定在顶部，下一条到来时被推上去 */
	public static final int PINNED_HEADER_PUSHED_UP = 2;

	public interface PinnedHeaderAdapter {
		int getPinnedHeaderState(int position);

		void configurePinnedHeader(View header, int position);
	}

	private PinnedHeaderAdapter mAdapter;
	private View mHeaderView;
	private boolean mHeaderVisible;
	private int mHeaderWidth, mHeaderHeight;

	public HeaderListView(Context context) {
		super(context);
		init(context);
	}

	public HeaderListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		// Passing the list as root without attaching gives the header its LayoutParams from the
		// layout file while keeping it out of the list's children.
		mHeaderView = LayoutInflater.from(context).inflate(R.layout.layout_pinned_header, this, false);
		setFadingEdgeLength(0);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		// Reset so that a header from the previous adapter is not drawn before the next
		// configureHeaderView.
		mAdapter = adapter instanceof PinnedHeaderAdapter ? (PinnedHeaderAdapter) adapter : null;
		mHeaderVisible = false;
		if (adapter instanceof AbsListView.OnScrollListener) {
			setOnScrollListener((AbsListView.OnScrollListener) adapter);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Measured with the list's own specs so the header gets the list's width; the cached size
		// is reused by every later layout and draw.
		measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
		mHeaderWidth = mHeaderView.getMeasuredWidth();
		mHeaderHeight = mHeaderView.getMeasuredHeight();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
		configureHeaderView(getFirstVisiblePosition());
	}

	/**
	 * 按position处的条目更新悬浮标题
	 */
	public void configureHeaderView(int position) {
		ListAdapter adapter = getAdapter();
		// Positions outside the adapter, such as -1 or a position equal to a count that just
		// shrank, hide the header without querying the adapter.
		if (mAdapter == null || adapter == null || position < 0 || position >= adapter.getCount()) {
			mHeaderVisible = false;
			return;
		}
		switch (mAdapter.getPinnedHeaderState(position)) {
		case PINNED_HEADER_GONE:
			mHeaderVisible = false;
			break;
		case PINNED_HEADER_VISIBLE:
			mAdapter.configurePinnedHeader(mHeaderView, position);
			mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
			mHeaderVisible = true;
			break;
		case PINNED_HEADER_PUSHED_UP:
			View first = getChildAt(0);
			int y = 0;
			// Example: a 40px header over a first row whose bottom is at 25 gives y = -15, so the
			// header's bottom lines up with that row's bottom and slides off as the row scrolls
			// away.
			if (first != null && first.getBottom() < mHeaderHeight) {
				y = first.getBottom() - mHeaderHeight;
			}
			mAdapter.configurePinnedHeader(mHeaderView, position);
			// Lays out again only when the offset changed, which avoids a relayout on every scroll
			// step.
			if (mHeaderView.getTop() != y) {
				mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
			}
			mHeaderVisible = true;
			invalidate();
			break;
		}
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		if (mHeaderVisible) {
			canvas.save();
			// View.draw paints at the canvas origin, so the canvas is moved to the header's top
			// and clipped to its size; a negative top draws only the part still inside the list.
			canvas.translate(0, mHeaderView.getTop());
			canvas.clipRect(0, 0, mHeaderWidth, mHeaderHeight);
			mHeaderView.draw(canvas);
			canvas.restore();
		}
	}
}
