/*
 * No-op callbacks that SwipeListView calls for front-view clicks and dismissals.
 */
package com.norvevia.view.swipelistview;

/** SwipeListView 的回调，按需覆盖；位置含列表头 */
public class BaseSwipeListViewListener {
	public void onClickFrontView(int position) {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}
}
