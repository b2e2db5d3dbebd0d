/*
 * A ScrollView that reports, on each scroll change, whether the bottom of its first child is in
 * view.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/** 滚动时告诉监听者是否已到底部 */
public class BottomScrollView extends ScrollView {
	public interface OnScrollToBottomListener {
		void onScrollBottomListener(boolean isBottom);
	}

	private OnScrollToBottomListener listener;

	public BottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnScrollToBottomLintener(OnScrollToBottomListener l) {
		listener = l;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (listener != null && getChildCount() > 0) {
			// t is the top scroll offset: with a 500 px view over a 1200 px child, bottom is
			// reported from t = 700.
			listener.onScrollBottomListener(t + getHeight() >= getChildAt(0).getHeight());
		}
	}
}
