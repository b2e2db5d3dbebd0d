/*
 * Shows a header row followed by one row per notice, so position 0 is the header and position p
 * shows the notice at index p - 1. Two view types keep recycled header and notice rows apart, each
 * with its own holder in the view tag. A notice row shows the content, publisher and publish time,
 * read and unread counts, and a section tag above the first notice of each read state, found
 * through getPositionForSection. The header shows the current class name from ClassRoomActivity
 * and, in one case, a warning that opens SelectSchoolActivity.
 */
package com.norvevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectSchoolActivity;
import com.norvevia.entity.Notice;
import com.norvevia.util.DateUtils;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {
	private ArrayList<Notice> notices;

	private Context context;
	private LayoutInflater inflater;
	final int TYPE_1 = 0; // 正常项
	final int TYPE_2 = 1; // 头项

	public NoticeAdapter(Context context, ArrayList<Notice> notices) {
		this.context = context;
		this.notices = notices;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		// One extra slot for the header, so an empty list still yields one row.
		return notices.size() + 1;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public int getItemViewType(int position) {
		return position == 0 ? TYPE_2 : TYPE_1;
	}

	@Override
	public int getViewTypeCount() {
		// Must match the two values getItemViewType returns, so a recycled view only comes back to
		// a position of its own type and the holder cast below matches.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder1 = null;
		ViewHolder2 holder2 = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				holder1 = new ViewHolder();
				convertView = inflater.inflate(R.layout.inflate_notice, null,
						false);
				holder1.iv_point = (ImageView) convertView
						.findViewById(R.id.iv_point);
				holder1.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder1.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder1.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder1.tv_tag = (TextView) convertView
						.findViewById(R.id.tv_tag);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = View.inflate(context, R.layout.noticehead, null);
				holder2 = new ViewHolder2();
				holder2.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder2.tv_warn = (TextView) convertView
						.findViewById(R.id.tv_warn);
				convertView.setTag(holder2);
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			}
		}
		
		switch (type) {
		case TYPE_1:
			Notice notic = notices.get(position - 1);
			// Content with the "$!#" marker shows only the piece after the first marker; with
			// limit -1 trailing empty pieces are kept. Example: "a$!#b$!#c" splits to
			// ["a","b","c"] and shows "b"; "a$!#" splits to ["a",""] and shows an empty text.
			if (notic.getContain().contains("$!#")) {
				String ss[]=notic.getContain().split("\\$\\!\\#", -1);
				try{			
					holder1.tv_content.setText(ss[1]);
				}catch(Exception e){
					e.printStackTrace();
				}
			}else {
				holder1.tv_content.setText(notic.getContain());
			}
			
			String name = notic.getPublisher();
			// getDate is scaled by 1000, and the long literal 1000l makes the product a long
			// before DateUtils formats it.
			String tim = DateUtils.publishedTime2(notic.getDate() * 1000l);
			holder1.tv_time.setText(name + "发布于" + tim);
			holder1.tv_state.setText(notic.getRead_num() + "人已读"
					+ notic.getUnread_num() + "未读");
			// show the section tag only on the first notice of its read state
			if ((position - 1) == getPositionForSection(notic.getIsNew())) {
				holder1.tv_tag.setVisibility(View.VISIBLE);
			} else {
				holder1.tv_tag.setVisibility(View.GONE);
			}
			// isNew 1 marks an unread notice and shows the point; any other value is labelled as
			// read and hides the point.
			if (notices.get(position - 1).getIsNew() == 1) {
				holder1.tv_tag.setText("未读通知");
				holder1.iv_point.setVisibility(View.VISIBLE);
			} else {
				holder1.tv_tag.setText("已读通知");
				holder1.iv_point.setVisibility(View.GONE);
			}
			break;
		case TYPE_2:
			// The header is rebound from ClassRoomActivity's static fields on every call, so it
			// reflects their current values.
			holder2.tv_name.setText(ClassRoomActivity.userclass.getName());
			if (ClassRoomActivity.userclass.getS_id().equals("sid")
					&& ClassRoomActivity.admin == 2) {
				holder2.tv_warn.setVisibility(View.VISIBLE);
			} else {
				holder2.tv_warn.setVisibility(View.GONE);
			}
			holder2.tv_warn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					Intent intent = new Intent(context,
							SelectSchoolActivity.class);
					// The flag is set before the activity is launched.
					BanJiaApplication.isSelectSchool = true;
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			break;
		}
		return convertView;
	}

	/**
	 * Returns the list index, not the adapter position, of the first notice whose isNew equals
	 * section, or -1 if none matches; it scans linearly and is called on each notice bind.
	 */
	public int getPositionForSection(int section) {
		for (int i = 0; i < notices.size(); i++) {
			if (notices.get(i).getIsNew() == section) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Stores the new list and redraws; the header slot stays at position 0.
	 */
	public void refresh(ArrayList<Notice> notices) {
		this.notices = notices;
		notifyDataSetChanged();
	}

	public static class ViewHolder {
		ImageView iv_point;
		TextView tv_content;
		TextView tv_time;
		TextView tv_state;
		TextView tv_tag;
	}

	public static class ViewHolder2 {
		TextView tv_name;
		TextView tv_warn;

	}
}
