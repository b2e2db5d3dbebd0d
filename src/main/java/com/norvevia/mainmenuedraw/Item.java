/*
 * Immutable menu row pairing a title with a count; BaseListSample shows the count only when it is
 * above zero.
 */
package com.norvevia.mainmenuedraw;

/** 主菜单的一行：标题和未读数 */
public class Item {
	private final String mTitle;
	private final int mCount;

	public Item(String title, int count) {
		mTitle = title;
		mCount = count;
	}

	public String getmTitle() {
		return mTitle;
	}

	public int getmCount() {
		return mCount;
	}
}
