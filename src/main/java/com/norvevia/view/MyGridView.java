/*
 * Measures the grid with an AT_MOST height of Integer.MAX_VALUE >> 2, so it reports the full
 * height of every row instead of scrolling inside its parent.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** 嵌在列表项或滚动视图里、显示全部格子的网格 */
public class MyGridView extends GridView {
	public MyGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The shift keeps the size inside the bits a MeasureSpec leaves below its two mode bits.
		super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(
				Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
