/*
 * Shows a bottom popup holding a DatePicker and a confirm button. Confirming writes the picked
 * date into the given TextView and closes the popup. The same TextView is the anchor used by
 * show().
 */
package com.norvevia.sysappopen;

import java.util.Calendar;
import java.util.Date;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** 底部弹出的日期选择，确定后把“yyyy年MM月dd日”写进 tv */
public class SelectTimePopWindow extends PopupWindow {
	private final TextView tv;

	/** mode 目前只有 "all"（年月日）；日期不晚于今天 */
	public SelectTimePopWindow(Activity activity, TextView tv, String mode, String min, String max, Date date) {
		super(activity);
		this.tv = tv;
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		final DatePicker picker = new DatePicker(activity);
		Calendar c = Calendar.getInstance();
		// The maximum is taken from the current time before c may be moved to the preset date, so
		// today stays the upper limit.
		picker.setMaxDate(c.getTimeInMillis());
		if (date != null) {
			c.setTime(date);
		}
		// With no preset date, the picker opens on today.
		picker.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		box.addView(picker);
		Button ok = new Button(activity);
		ok.setText("确定");
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// DatePicker months are zero-based, hence the +1: month index 0 and day 5 give
				// 01月05日, with both fields zero-padded to two digits.
				SelectTimePopWindow.this.tv.setText(String.format("%d年%02d月%02d日",
						picker.getYear(), picker.getMonth() + 1, picker.getDayOfMonth()));
				dismiss();
			}
		});
		box.addView(ok, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		setContentView(box);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
	}

	public void show() {
		showAtLocation(tv, Gravity.BOTTOM, 0, 0);
	}
}
