/*
 * Adds only a constructor to SwipeListView, which already carries MyListView's pull header.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;

import com.norvevia.view.swipelistview.SwipeListView;

/** 可下拉刷新的左滑列表 */
public class SwipPushListView extends SwipeListView {
	public SwipPushListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
