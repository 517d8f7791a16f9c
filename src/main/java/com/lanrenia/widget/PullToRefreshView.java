/*
 * Moves the whole column by changing one value, the header's top margin. At rest the margin is
 * minus the header height. Raising it toward 0 pulls the header into view, and lowering it below
 * the rest value pushes the content up so that the footer, appended after the content, comes in
 * from the bottom. onInterceptTouchEvent takes a vertical drag away from the content only when the
 * content cannot scroll further that way and a matching listener is set; onTouchEvent then follows
 * the finger and, on release, either starts a refresh or returns to rest.
 */
package com.lanrenia.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * 下拉刷新、上拉加载的容器：竖直的LinearLayout，包着一个ListView（或其它可滚动的View）。
 * 头部和底部是自己加上的，平时藏在内容的上下两边；内容在顶部时下拉超过头部高度后松手触发
 * OnHeaderRefreshListener，在底部时上拉超过底部高度后松手触发OnFooterRefreshListener。
 * 刷新完成后调用onHeaderRefreshComplete / onFooterRefreshComplete收起。
 */
public class PullToRefreshView extends LinearLayout {

	private static final int PULL_NONE = 0;
	private static final int PULL_DOWN = 1;// 下拉（头部）
	private static final int PULL_UP = 2;// 上拉（底部）

	private View mHeaderView, mFooterView;
	private TextView mHeaderText, mHeaderUpdate, mFooterText;
	private ProgressBar mHeaderProgress, mFooterProgress;
	private View mContent;// 被包着的ListView
	private int mHeaderHeight, mFooterHeight;
	private int mTouchSlop;
	private float mLastY;
	/**
	 * Which edge the current drag moves; set once per gesture and cleared on release or cancel.
	 */
	private int mPullState = PULL_NONE;
	private boolean mRefreshing = false;
	private OnHeaderRefreshListener mOnHeaderRefreshListener;
	private OnFooterRefreshListener mOnFooterRefreshListener;

	public PullToRefreshView(Context context) {
		super(context);
		init();
	}

	public PullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
		float density = getResources().getDisplayMetrics().density;
		// Example: at density 2 the header is 120px and the footer 100px, so the rest margin is
		// -120 and the footer is fully shown at -220.
		mHeaderHeight = (int) (60 * density);
		mFooterHeight = (int) (50 * density);

		// 头部：进度圈 + 状态文字 + 更新时间
		LinearLayout header = new LinearLayout(getContext());
		header.setGravity(Gravity.CENTER);
		mHeaderProgress = new ProgressBar(getContext());
		mHeaderProgress.setVisibility(View.GONE);
		header.addView(mHeaderProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		LinearLayout texts = new LinearLayout(getContext());
		texts.setOrientation(VERTICAL);
		texts.setGravity(Gravity.CENTER);
		mHeaderText = newText("下拉刷新", 14);
		mHeaderUpdate = newText("", 12);
		mHeaderUpdate.setVisibility(View.GONE);
		texts.addView(mHeaderText);
		texts.addView(mHeaderUpdate);
		header.addView(texts);
		mHeaderView = header;
		LinearLayout.LayoutParams hp = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mHeaderHeight);
		// A negative top margin equal to the header's height puts the header just above the
		// visible area.
		hp.topMargin = -mHeaderHeight;
		// Index 0 puts the header before any children inflated from XML.
		addView(mHeaderView, 0, hp);

		// 底部：进度圈 + 状态文字
		LinearLayout footer = new LinearLayout(getContext());
		footer.setGravity(Gravity.CENTER);
		mFooterProgress = new ProgressBar(getContext());
		mFooterProgress.setVisibility(View.GONE);
		footer.addView(mFooterProgress, new LinearLayout.LayoutParams((int) (24 * density), (int) (24 * density)));
		mFooterText = newText("上拉加载更多", 14);
		footer.addView(mFooterText);
		mFooterView = footer;
	}

	private TextView newText(String text, int sp) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(sp);
		tv.setTextColor(Color.parseColor("#666666"));
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(8, 0, 8, 0);
		return tv;
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// 头部在第0位，布局里写的第一个子View就是内容
		if (getChildCount() > 1) {
			mContent = getChildAt(1);
		}
		// Appended last, after the content, so it starts below the visible area when the content
		// fills the container.
		addView(mFooterView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mFooterHeight));
	}

	/** 内容已滚到顶部（不能再往上滚） */
	private boolean isContentTop() {
		// canScrollVertically(-1) is false once the content cannot scroll up any further, that is,
		// when its top is shown.
		return mContent == null || !mContent.canScrollVertically(-1);
	}

	/** 内容已滚到底部（不能再往下滚） */
	private boolean isContentBottom() {
		return mContent == null || !mContent.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// No interception while a refresh runs, so the content keeps scrolling normally.
			if (mRefreshing) {
				return false;
			}
			float dy = ev.getY() - mLastY;
			// The finger must move more than the touch slop before the drag is taken; shorter
			// moves, such as a tap on a row, stay with the content.
			if (dy > mTouchSlop && mOnHeaderRefreshListener != null && isContentTop()) {
				mPullState = PULL_DOWN;
				// Resetting mLastY here keeps the slop distance from being added to the header
				// when onTouchEvent applies the next delta.
				mLastY = ev.getY();
				return true;
			}
			if (dy < -mTouchSlop && mOnFooterRefreshListener != null && isContentBottom()) {
				mPullState = PULL_UP;
				mLastY = ev.getY();
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRefreshing) {
			return false;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = event.getY();
			// Returning true for DOWN keeps the later MOVE and UP events coming when no child took
			// the touch.
			return true;
		case MotionEvent.ACTION_MOVE:
			float dy = event.getY() - mLastY;
			// dy is measured per event, so each MOVE applies only the distance since the previous
			// one.
			mLastY = event.getY();
			if (mPullState == PULL_NONE) {
				// When the gesture reached this view without interception, the first move chooses
				// the direction instead.
				if (dy > 0 && mOnHeaderRefreshListener != null && isContentTop()) {
					mPullState = PULL_DOWN;
				} else if (dy < 0 && mOnFooterRefreshListener != null && isContentBottom()) {
					mPullState = PULL_UP;
				}
			}
			if (mPullState == PULL_DOWN) {
				// 拉动距离减半，手感更重
				int margin = Math.max(-mHeaderHeight, getHeaderMargin() + (int) (dy / 2));
				setHeaderMargin(margin);
				mHeaderText.setText(margin >= 0 ? "松开刷新" : "下拉刷新");
			} else if (mPullState == PULL_UP) {
				// Capped at the rest value so an up pull can never reveal the header; the footer
				// is fully shown once the margin reaches minus the header height minus the footer
				// height.
				int margin = Math.min(-mHeaderHeight, getHeaderMargin() + (int) (dy / 2));
				setHeaderMargin(margin);
				mFooterText.setText(margin <= -mHeaderHeight - mFooterHeight ? "松开加载" : "上拉加载更多");
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			int margin = getHeaderMargin();
			// On release, a header pulled fully into view starts a refresh and a fully shown
			// footer starts loading; anything less snaps back to rest.
			if (mPullState == PULL_DOWN && margin >= 0) {
				headerRefreshing();
			} else if (mPullState == PULL_UP && margin <= -mHeaderHeight - mFooterHeight) {
				footerRefreshing();
			} else {
				setHeaderMargin(-mHeaderHeight);
			}
			mPullState = PULL_NONE;
			return true;
		}
		return false;
	}

	private int getHeaderMargin() {
		return ((LinearLayout.LayoutParams) mHeaderView.getLayoutParams()).topMargin;
	}

	private void setHeaderMargin(int margin) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) mHeaderView.getLayoutParams();
		lp.topMargin = margin;
		// Setting the params again requests a new layout, which moves the header and everything
		// below it.
		mHeaderView.setLayoutParams(lp);
	}

	/** 头部完全露出，开始刷新 */
	private void headerRefreshing() {
		mRefreshing = true;
		setHeaderMargin(0);
		mHeaderText.setText("正在刷新...");
		mHeaderProgress.setVisibility(View.VISIBLE);
		if (mOnHeaderRefreshListener != null) {
			// Called synchronously, so a listener that calls onHeaderRefreshComplete at once
			// collapses the header before the next frame.
			mOnHeaderRefreshListener.onHeaderRefresh(this);
		}
	}

	/** 底部完全露出，开始加载 */
	private void footerRefreshing() {
		mRefreshing = true;
		// Keeps the content pushed up by the footer's full height while loading.
		setHeaderMargin(-mHeaderHeight - mFooterHeight);
		mFooterText.setText("正在加载...");
		mFooterProgress.setVisibility(View.VISIBLE);
		if (mOnFooterRefreshListener != null) {
			mOnFooterRefreshListener.onFooterRefresh(this);
		}
	}

	/**
	 * 下拉刷新完成，收起头部
	 * @param lastUpdated 显示在头部的更新时间
	 */
	public void onHeaderRefreshComplete(CharSequence lastUpdated) {
		mHeaderUpdate.setText(lastUpdated);
		// A null time hides the second line instead of showing an empty one.
		mHeaderUpdate.setVisibility(lastUpdated != null ? View.VISIBLE : View.GONE);
		mHeaderText.setText("下拉刷新");
		mHeaderProgress.setVisibility(View.GONE);
		setHeaderMargin(-mHeaderHeight);
		// The flag is cleared last, so drags work again only once the header is back at rest.
		mRefreshing = false;
	}

	/** 上拉加载完成，收起底部 */
	public void onFooterRefreshComplete() {
		mFooterText.setText("上拉加载更多");
		mFooterProgress.setVisibility(View.GONE);
		setHeaderMargin(-mHeaderHeight);
		mRefreshing = false;
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		mOnHeaderRefreshListener = listener;
	}

	public void setOnFooterRefreshListener(OnFooterRefreshListener listener) {
		mOnFooterRefreshListener = listener;
	}

	public interface OnHeaderRefreshListener {
		public void onHeaderRefresh(PullToRefreshView view);
	}

	public interface OnFooterRefreshListener {
		public void onFooterRefresh(PullToRefreshView view);
	}
}
