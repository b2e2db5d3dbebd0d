/*
 * Extends MyListView with a clickable "查看更多" footer that calls onLoadMore. setXListViewListener
 * registers one listener for both the footer and pull refresh, and stopRefresh ends the refresh
 * through onRefreshComplete.
 */
package com.norvevia.view.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.norvevia.view.MyListView;

/** 下拉刷新、底部“查看更多”加载的消息列表 */
public class MsgListView extends MyListView {
	public interface IXListViewListener extends OnRefreshListener {
		void onLoadMore();
	}

	private final TextView footer;
	private IXListViewListener listener;

	public MsgListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		footer = new TextView(context);
		footer.setGravity(Gravity.CENTER);
		int p = (int) (12 * getResources().getDisplayMetrics().density);
		footer.setPadding(0, p, 0, p);
		footer.setText("查看更多");
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clicks made before a listener is set do nothing.
				if (listener != null) {
					listener.onLoadMore();
				}
			}
		});
	}

	public void setXListViewListener(IXListViewListener l) {
		listener = l;
		setonRefreshListener(l);
	}

	public void setPullLoadEnable(boolean enable) {
		// The footer is removed before it is added, so enabling twice never adds a second footer.
		removeFooterView(footer);
		if (enable) {
			addFooterView(footer, null, false);
		}
	}

	public void stopRefresh() {
		onRefreshComplete();
	}
}
