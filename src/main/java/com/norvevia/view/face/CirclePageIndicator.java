/*
 * Draws one dot per page of a ViewPager in the current page's colour or a grey, and measures its
 * height as four radii plus padding. setViewPager makes this view the pager's page-change
 * listener. All three callbacks are then passed on to the listener given through
 * setOnPageChangeListener, since the pager holds only this one. onPageSelected stores the new
 * index and redraws.
 */
package com.norvevia.view.face;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/** 翻页器下方的圆点页码，当前页为绿色 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float radius;
	private ViewPager pager;
	private ViewPager.OnPageChangeListener listener;
	private int current;

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The radius is 3 dp.
		radius = 3 * getResources().getDisplayMetrics().density;
	}

	public void setViewPager(ViewPager vp) {
		pager = vp;
		// Replaces any listener already on the pager; others must go through
		// setOnPageChangeListener.
		vp.setOnPageChangeListener(this);
		current = vp.getCurrentItem();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener l) {
		listener = l;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width takes whatever the parent's spec allows. The height asks for four radii plus
		// the vertical padding.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec),
				resolveSize((int) (radius * 4) + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Nothing is drawn until a pager with an adapter has been set.
		if (pager == null || pager.getAdapter() == null) {
			return;
		}
		int n = pager.getAdapter().getCount();
		// Dots sit four radii apart and are centred. Example: width 300, 5 pages and gap 12 put
		// the first centre at (300 - 48) / 2 = 126 and the last at 174.
		float gap = radius * 4, x = (getWidth() - (n - 1) * gap) / 2, y = getHeight() / 2f;
		for (int i = 0; i < n; i++) {
			paint.setColor(i == current ? 0xff3ac571 : 0xffcccccc);
			canvas.drawCircle(x + i * gap, y, radius, paint);
		}
	}

	@Override
	public void onPageSelected(int position) {
		current = position;
		invalidate();
		if (listener != null) {
			listener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrolled(int position, float offset, int offsetPixels) {
		if (listener != null) {
			listener.onPageScrolled(position, offset, offsetPixels);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (listener != null) {
			listener.onPageScrollStateChanged(state);
		}
	}
}
