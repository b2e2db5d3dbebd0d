/*
 * Holds one menu entry's action id, title and icon. The fields are package-private and read by
 * PopuJar.
 */
package com.norvevia.view.popujar;

import android.graphics.drawable.Drawable;

/** PopuJar 菜单的一项 */
public class PopuItem {
	final int actionId;
	final String title;
	final Drawable icon;

	public PopuItem(int actionId, String title, Drawable icon) {
		this.actionId = actionId;
		this.title = title;
		this.icon = icon;
	}
}
