/*
 * Draws 27 labels, A to Z and "#", in bands of equal height and tracks a finger over them. Moving
 * into a new band sets choose, calls the listener with that label and shows it in the optional
 * TextView. Release or cancel resets choose to -1 and hides the TextView.
 */
package com.norvevia.view.sortlistview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

/** 右侧 A-Z 索引条，按住的字母显示在提示框里并回调 */
public class SideBar extends View {
	public interface OnTouchingLetterChangedListener {
		void onTouchingLetterChanged(String s);
	}

	private static final String[] LETTERS = { "A", "B", "C", "D", "E", "F", "G", "H", "I",
			"J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X",
			"Y", "Z", "#" };
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private OnTouchingLetterChangedListener listener;
	private TextView textDialog;
	private int choose = -1;

	public SideBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint.setTextSize(12 * getResources().getDisplayMetrics().density);
		paint.setTextAlign(Paint.Align.CENTER);
	}

	public void setOnTouchingLetterChangedListener(OnTouchingLetterChangedListener l) {
		listener = l;
	}

	public void setTextView(TextView dialog) {
		textDialog = dialog;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float h = getHeight() / (float) LETTERS.length;
		for (int i = 0; i < LETTERS.length; i++) {
			paint.setColor(i == choose ? 0xff3ac571 : 0xff666666);
			// The baseline sits at three quarters of each band. With height 540, bands are 20 tall
			// and "B" is drawn at 35.
			canvas.drawText(LETTERS[i], getWidth() / 2f, h * i + h * 0.75f, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent e) {
		// The band comes from y as a fraction of the height. Example: y 250 on a bar 540 tall
		// gives 250 / 540 * 27 = 12.5, so band 12, "M".
		int c = (int) (e.getY() / getHeight() * LETTERS.length);
		if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL) {
			choose = -1;
			if (textDialog != null) {
				textDialog.setVisibility(INVISIBLE);
			}
		} else if (c != choose && c >= 0 && c < LETTERS.length) {
			// Reached only for a band that changed and lies in range. Drags past either end are
			// ignored, and staying in one band does not repeat the callback.
			choose = c;
			if (listener != null) {
				listener.onTouchingLetterChanged(LETTERS[c]);
			}
			if (textDialog != null) {
				textDialog.setText(LETTERS[c]);
				textDialog.setVisibility(VISIBLE);
			}
		}
		invalidate();
		// Returning true keeps the rest of the gesture coming to this view.
		return true;
	}
}
