/*
 * A horizontal scroll view wrapping one LinearLayout row. The row is rebuilt from the adapter
 * whenever the adapter reports a change, and every item view is created anew on each rebuild.
 */
package com.norvevia.view;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/** 横向排列适配器各项的列表 */
public class HorizontalListView extends HorizontalScrollView {
	private final LinearLayout row;
	private ListAdapter adapter;
	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			fill();
		}

		@Override
		public void onInvalidated() {
			fill();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setHorizontalScrollBarEnabled(false);
		row = new LinearLayout(context);
		addView(row);
	}

	public void setAdapter(ListAdapter a) {
		if (adapter != null) {
			// Unhooks the old adapter so its later changes no longer rebuild this row.
			adapter.unregisterDataSetObserver(observer);
		}
		adapter = a;
		a.registerDataSetObserver(observer);
		fill();
	}

	private void fill() {
		row.removeAllViews();
		for (int i = 0; i < adapter.getCount(); i++) {
			// No view is offered for reuse, so the adapter must build each item view itself.
			row.addView(adapter.getView(i, null, row));
		}
	}
}
