/*
 * Lists users who have read a notice, with one letter header above each group. Every row shows the
 * same state text given to the constructor. Grouping relies on the list already being sorted by
 * sort letter, so that each letter's users sit together.
 */
package com.norvevia.adapter;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevia.activity.R;
import com.norvevia.entity.UserMessage;

/**
 * 通知已读名单，按拼音首字母分组
 */
public class NoticeReadAdapter extends BaseAdapter {
	private Context context;
	private List<UserMessage> users;
	private String state;

	public NoticeReadAdapter(Context context, List<UserMessage> users, String state) {
		this.context = context;
		this.users = users;
		this.state = state;
	}

	@Override
	public int getCount() {
		return users.size();
	}

	@Override
	public Object getItem(int position) {
		return users.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Linear scan for the first user whose sort letter starts with the given character; -1 when
	 * none do.
	 */
	public int getPositionForSection(char section) {
		for (int i = 0; i < users.size(); i++) {
			if (users.get(i).getSortLetters().charAt(0) == section) {
				return i;
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView == null ? View.inflate(context, R.layout.item_noticeread, null) : convertView;
		UserMessage user = users.get(position);
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		String letter = user.getSortLetters();
		// The header shows only on the first row of its letter group; each letter needs a
		// non-empty sortLetters.
		catalog.setVisibility(position == getPositionForSection(letter.charAt(0)) ? View.VISIBLE : View.GONE);
		catalog.setText(letter);
		((TextView) view.findViewById(R.id.tv_name)).setText(user.getName());
		((TextView) view.findViewById(R.id.tv_state)).setText(state);
		return view;
	}
}
