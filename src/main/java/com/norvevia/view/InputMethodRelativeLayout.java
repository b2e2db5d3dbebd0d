/*
 * Tracks the tallest height seen for the current width. On each later size change it reports the
 * keyboard as shown when the height has shrunk by more than a fifth of that tallest height.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 高度变化时告诉监听者软键盘是否占用了空间 */
public class InputMethodRelativeLayout extends RelativeLayout {
	public interface OnSizeChangedListenner {
		void onSizeChange(boolean keyboardShown, int w, int h);
	}

	private OnSizeChangedListenner listener;
	private int fullHeight;

	public InputMethodRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnSizeChangedListenner(OnSizeChangedListenner l) {
		listener = l;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w != oldw) {
			// A width change, such as rotation, resets the reference height.
			fullHeight = h;
		}
		fullHeight = Math.max(fullHeight, h);
		if (listener != null && oldh != 0) {
			// With fullHeight 1000, h 700 reports shown and h 850 does not. The first layout (oldh
			// 0) is not reported.
			listener.onSizeChange(fullHeight - h > fullHeight / 5, w, h);
		}
	}
}
