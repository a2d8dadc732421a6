// Stand-in for the andbase library's pull-to-refresh layout: a vertical LinearLayout that puts a
// header row above its list. A pull down on the list while it is at its top, or headerRefreshing(),
// shows the header and calls the listener; onHeaderRefreshFinish() hides it again.
package com.ab.view.pullview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;

public class AbPullToRefreshView extends LinearLayout {

	public interface OnHeaderRefreshListener {
		void onHeaderRefresh(AbPullToRefreshView view);
	}

	private final AbListViewHeader headerView;
	private final int touchSlop;
	private final int pullDistance;
	private OnHeaderRefreshListener headerRefreshListener;
	private boolean refreshing;
	private float downY;

	public AbPullToRefreshView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		headerView = new AbListViewHeader(context);
		headerView.setVisibility(GONE);
		addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (60 * getResources().getDisplayMetrics().density);
	}

	public void setOnHeaderRefreshListener(OnHeaderRefreshListener listener) {
		headerRefreshListener = listener;
	}

	public void setLoadMoreEnable(boolean enable) {
		// this stand-in has no load-more footer, so there is nothing to switch
	}

	public AbListViewHeader getHeaderView() {
		return headerView;
	}

	public void headerRefreshing() {
		refreshing = true;
		headerView.setVisibility(VISIBLE);
		if (headerRefreshListener != null) {
			headerRefreshListener.onHeaderRefresh(this);
		}
	}

	public void onHeaderRefreshFinish() {
		refreshing = false;
		headerView.setVisibility(GONE);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		}
		return event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing
				&& event.getY() - downY > touchSlop && contentAtTop();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			downY = event.getY();
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !refreshing
				&& event.getY() - downY > pullDistance && contentAtTop()) {
			headerRefreshing();
		}
		return true;
	}

	private boolean contentAtTop() {
		for (int i = 1; i < getChildCount(); i++) {
			if (getChildAt(i).canScrollVertically(-1)) {
				return false;
			}
		}
		return true;
	}
}
