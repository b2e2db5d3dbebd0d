package com.norvevia.view.face;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/** 表情面板的翻页器 */
public class JazzyViewPager extends ViewPager {
	public JazzyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
