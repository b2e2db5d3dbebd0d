/*
 * Keeps a clear icon in the right compound drawable slot only while the field is focused and not
 * empty, and rechecks this on focus and text changes. A touch released over the right padding
 * area, where the icon sits, empties the text, and onTextChanged then hides the icon.
 */
package com.norvevia.view.sortlistview;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/** 有焦点且有内容时右侧显示清除图标，点它清空内容 */
public class ClearEditText extends EditText {
	private Drawable clear;

	public ClearEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Index 2 is the right drawable. One set in XML is reused; otherwise a platform close icon
		// is used.
		clear = getCompoundDrawables()[2];
		if (clear == null) {
			clear = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
		}
		// The icon is 1.5 times the text size: 16 px text gives a 24 px square.
		int size = (int) (getTextSize() * 1.5f);
		clear.setBounds(0, 0, size, size);
		showClear(false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// getTotalPaddingRight includes the icon's width, so an x past width minus that value
		// lands on the icon.
		if (e.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
				&& e.getX() > getWidth() - getTotalPaddingRight()) {
			setText("");
		}
		return super.onTouchEvent(e);
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previous) {
		super.onFocusChanged(focused, direction, previous);
		showClear(focused && length() > 0);
	}

	@Override
	protected void onTextChanged(CharSequence text, int start, int before, int after) {
		super.onTextChanged(text, start, before, after);
		showClear(hasFocus() && text.length() > 0);
	}

	private void showClear(boolean visible) {
		// onTextChanged can run during the superclass constructor, before clear is assigned, so a
		// null icon is skipped.
		if (clear == null) {
			return;
		}
		Drawable[] d = getCompoundDrawables();
		setCompoundDrawables(d[0], d[1], visible ? clear : null, d[3]);
	}
}
