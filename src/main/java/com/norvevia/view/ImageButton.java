/*
 * A Button whose whole view is drawn at 60% opacity while pressed and returns to full opacity on
 * release.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/** 按下时变暗的按钮（常以图片为背景） */
public class ImageButton extends Button {
	public ImageButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
