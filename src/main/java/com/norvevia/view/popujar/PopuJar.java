/*
 * A focusable popup, dismissed by touches outside it, holding a LinearLayout with one text row per
 * added PopuItem. Each row keeps the index it had when added. On click it dismisses the popup
 * first, then passes the popup, that index and the item's actionId to the listener. show drops the
 * popup below the anchor.
 */
package com.norvevia.view.popujar;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

/** 标题栏“+”弹出的菜单，点击一项回调其序号与 id */
public class PopuJar extends PopupWindow {
	public interface OnPopuItemClickListener {
		void onItemClick(PopuJar source, int pos, int actionId);
	}

	private final LinearLayout box;
	private OnPopuItemClickListener listener;

	/** orientation: 0 横排，1 竖排 */
	public PopuJar(Context context, int orientation) {
		super(context);
		box = new LinearLayout(context);
		// The orientation value goes straight to LinearLayout: 0 is horizontal, 1 is vertical.
		box.setOrientation(orientation);
		setContentView(box);
		setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable has to be set for outside touches to dismiss the popup on older
		// platform versions.
		setBackgroundDrawable(new ColorDrawable(0xee333333));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public void addPopuItem(final PopuItem item) {
		// The position is the child count before adding, so the first item gets 0 and the second
		// gets 1.
		final int pos = box.getChildCount();
		TextView tv = new TextView(box.getContext());
		int p = (int) (12 * tv.getResources().getDisplayMetrics().density);
		tv.setPadding(p, p, p * 2, p);
		tv.setCompoundDrawablePadding(p);
		tv.setGravity(Gravity.CENTER_VERTICAL);
		tv.setTextColor(Color.WHITE);
		tv.setText(item.title);
		tv.setCompoundDrawablesWithIntrinsicBounds(item.icon, null, null, null);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) {
					listener.onItemClick(PopuJar.this, pos, item.actionId);
				}
			}
		});
		box.addView(tv);
	}

	public void setOnPopuItemClickListener(OnPopuItemClickListener l) {
		listener = l;
	}

	public void show(View anchor) {
		// Gravity.RIGHT lines up the popup's right edge with the anchor's right edge.
		showAsDropDown(anchor, 0, 0, Gravity.RIGHT);
	}
}
