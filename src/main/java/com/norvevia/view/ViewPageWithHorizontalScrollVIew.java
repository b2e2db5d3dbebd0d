/*
 * When a HorizontalScrollView lies under the drag, the pager asks it whether it can still scroll
 * against the drag, and leaves the drag to it if so.
 */
package com.norvevia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;

/** 页内横向滚动的视图先滚动，滚不动时才翻页 */
public class ViewPageWithHorizontalScrollVIew extends ViewPager {
	public ViewPageWithHorizontalScrollVIew(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
		if (v instanceof HorizontalScrollView) {
			// Example: dx 10 (finger moving right) checks canScrollHorizontally(-10), that is,
			// whether the view can still scroll toward its start.
			return v.canScrollHorizontally(-dx);
		}
		return super.canScroll(v, checkV, dx, x, y);
	}
}
