/*
 * Builds one page of the face panel from getFaceMap's drawable ids, in map order. The grid always
 * has NUM + 1 cells: the page's faces, blank disabled cells for a short last page, and a delete
 * cell in the final position.
 */
package com.norvevia.adapter;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.util.Utils;

/**
 * 表情面板的一页：BanJiaApplication.NUM个表情，最后一格为删除
 */
public class FaceAdapter extends BaseAdapter {
	private Context context;
	private List<Integer> faces;

	public FaceAdapter(Context context, int page) {
		this.context = context;
		List<Integer> all = new ArrayList<Integer>(BanJiaApplication.getInstance().getFaceMap().values());
		// With NUM 20 and 45 faces, page 2 starts at 40 and holds 5 faces; page 3 starts at
		// min(60, 45) = 45 and is empty.
		int start = Math.min(page * BanJiaApplication.NUM, all.size());
		faces = all.subList(start, Math.min(start + BanJiaApplication.NUM, all.size()));
	}

	@Override
	public int getCount() {
		return BanJiaApplication.NUM + 1;
	}

	@Override
	public boolean isEnabled(int position) {
		// Blank cells after the page's last face cannot be tapped; the delete cell always can.
		return position == BanJiaApplication.NUM || position < faces.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ImageView iv = convertView == null ? new ImageView(context) : (ImageView) convertView;
		iv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
				Utils.dip2px(context, 40)));
		iv.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		if (position == BanJiaApplication.NUM) {
			iv.setImageResource(android.R.drawable.ic_input_delete);
		} else if (position < faces.size()) {
			iv.setImageResource(faces.get(position));
		} else {
			iv.setImageDrawable(null);
		}
		return iv;
	}
}
