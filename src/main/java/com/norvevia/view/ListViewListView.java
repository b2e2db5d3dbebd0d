/*
 * A ListView measured with an effectively unbounded AT_MOST height, so it grows to show every row.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/** 嵌在列表项或滚动视图里、显示全部行的列表 */
public class ListViewListView extends ListView {
	public ListViewListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// MAX_VALUE >> 2 is the largest size that fits in the 30 size bits of a MeasureSpec.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
