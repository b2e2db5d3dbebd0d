package com.norvevia.mainmenuedraw;

/** 主菜单的一行：标题和未读数 */
public class Item {
	private final String mTitle;
	private final int mIconRes;

	public Item(String title, int count) {
		mTitle = title;
		mIconRes = count;
	}

	public String getmTitle() {
		return mTitle;
	}

	public int getmIconRes() {
		return mIconRes;
	}
}
