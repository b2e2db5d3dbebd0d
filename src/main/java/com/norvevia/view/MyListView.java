/*
 * A ListView that adds a PullHeader of zero starting height as a non-selectable row 0 and passes
 * every touch through it before the list sees it. setonRefreshListener wraps the listener in the
 * header's action Runnable, and onRefreshComplete calls header.done().
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListView;

/** 下拉刷新的列表，第 0 行是刷新提示头 */
public class MyListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	private final PullHeader header;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		header = new PullHeader(context, new AbsListView.LayoutParams(
				LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
	}

	public void setonRefreshListener(final OnRefreshListener listener) {
		header.action = new Runnable() {
			@Override
			public void run() {
				listener.onRefresh();
			}
		};
	}

	public void onRefreshComplete() {
		header.done();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent e) {
		// The header is told whether the list is at its top: the first row is visible and its top
		// edge has not scrolled above the list.
		int r = header.track(e, getFirstVisiblePosition() == 0
				&& getChildCount() > 0 && getChildAt(0).getTop() >= 0);
		// On START the list gets a cancelled copy of the event, which ends its own press or
		// scroll. Any result other than PASS keeps the event from the list.
		if (r == PullHeader.START) {
			MotionEvent cancel = MotionEvent.obtain(e);
			cancel.setAction(MotionEvent.ACTION_CANCEL);
			super.dispatchTouchEvent(cancel);
			cancel.recycle();
		}
		return r != PullHeader.PASS || super.dispatchTouchEvent(e);
	}
}
