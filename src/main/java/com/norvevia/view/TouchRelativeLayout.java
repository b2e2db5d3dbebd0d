/*
 * Sets alpha to 0.6 while pressed and to 1 otherwise, recomputed on every drawable state change,
 * so the layout and its children dim together.
 */
package com.norvevia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/** 按下时变暗的可点击布局 */
public class TouchRelativeLayout extends RelativeLayout {
	public TouchRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();
		setAlpha(isPressed() ? 0.6f : 1f);
	}
}
