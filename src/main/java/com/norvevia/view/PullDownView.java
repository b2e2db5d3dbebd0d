/*
 * A vertical container with a PullHeader on top, a list filling the rest, and an optional "加载更多"
 * footer row. Touches reach the header first; as in MyListView, START cancels the list's gesture
 * and any result other than PASS keeps the event from the list. A footer click starts loading
 * more. With auto mode on, loading also starts when scrolling stops near the end. The loading flag
 * blocks repeats until notifyDidMore clears it.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/** 下拉刷新、滑到底部加载更多的列表容器 */
public class PullDownView extends LinearLayout {
	public interface OnPullDownListener {
		void onRefresh();

		void onMore();
	}

	private final PullHeader header;
	private final ListView list;
	private final TextView footer;
	private OnPullDownListener listener;
	private boolean autoMore, loading;
	private int moreIndex;

	public PullDownView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		header = new PullHeader(context, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
		addView(header);
		list = new MoreList(context);
		// Height 0 with weight 1 gives the list all the space left after the header.
		addView(list, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int p = (int) (12 * getResources().getDisplayMetrics().density);
		footer.setPadding(0, p, 0, p);
		footer.setText("加载更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				more();
			}
		});
	}

	public ListView getListView() {
		return list;
	}

	public void setOnPullDownListener(final OnPullDownListener l) {
		listener = l;
		header.action = new Runnable() {
			@Override
			public void run() {
				l.onRefresh();
			}
		};
	}

	/** 滑到倒数第 index 行时自动加载更多 */
	public void enableAutoFetchMore(boolean enable, int index) {
		autoMore = enable;
		moreIndex = index;
		// The footer is removed before it is added, so repeated calls leave at most one footer.
		list.removeFooterView(footer);
		if (enable) {
			list.addFooterView(footer, null, false);
		}
	}

	public void notifyDidLoad() {
		header.done();
	}

	public void notifyDidRefresh() {
		header.done();
	}

	public void notifyDidMore() {
		loading = false;
		footer.setText("加载更多");
	}

	private void more() {
		// loading blocks a second onMore until the caller calls notifyDidMore. Nothing starts
		// before a listener is set.
		if (!loading && listener != null) {
			loading = true;
			footer.setText("正在加载...");
			listener.onMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// Unlike MyListView, an empty list also counts as being at the top.
		int r = header.track(e, list.getFirstVisiblePosition() == 0
				&& (list.getChildCount() == 0 || list.getChildAt(0).getTop() >= 0));
		if (r == PullHeader.START) {
			MotionEvent cancel = MotionEvent.obtain(e);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		return r != PullHeader.PASS || super.dispatchTouchEvent(e);
	}

	/** 调用方设置的滚动监听照常收到事件，停止滚动时检查是否到底 */
	private class MoreList extends ListView implements AbsListView.OnScrollListener {
		private OnScrollListener user;

		MoreList(Context context) {
			super(context);
			// super is called because the override below only stores the caller's listener, so
			// MoreList stays the list's real scroll listener.
			super.setOnScrollListener(this);
		}

		@Override
		public void setOnScrollListener(OnScrollListener l) {
			user = l;
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int state) {
			if (user != null) {
				user.onScrollStateChanged(view, state);
			}
			// getCount includes the footer row and nothing else, since the header sits outside the
			// list. Example: 20 rows plus the footer gives 21, and with moreIndex 2 any last
			// visible position of 19 or more calls more().
			if (state == SCROLL_STATE_IDLE && autoMore
					&& getLastVisiblePosition() >= getCount() - moreIndex) {
				more();
			}
		}

		@Override
		public void onScroll(AbsListView view, int first, int visible, int total) {
			if (user != null) {
				user.onScroll(view, first, visible, total);
			}
		}
	}
}
