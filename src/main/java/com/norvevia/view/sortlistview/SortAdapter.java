/*
 * Places up to two fixed rows ahead of the friend list: a new-friend count row when newFriends >
 * 0, then a group-chat row when groups > 0. top() counts these rows, and every list index is
 * shifted by that count. A friend row shows a letter header only when its sort letters differ from
 * the previous friend's, so the list must arrive sorted. Two view types keep the count row's
 * layout from being reused for friend rows.
 */
package com.norvevia.view.sortlistview;

import java.util.List;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.util.Constant;

/** 好友列表：有新好友时先是“新的朋友”行，有群聊时再是“群聊”行，然后是按字母分组的好友 */
public class SortAdapter extends BaseAdapter {
	private final Context context;
	private int groups, newFriends;
	private List<SortModel> list;

	public SortAdapter(Context context, int groups, int newFriends, List<SortModel> list) {
		this.context = context;
		this.groups = groups;
		this.newFriends = newFriends;
		this.list = list;
	}

	/**
	 * The argument order here is newFriends, groups, the reverse of the constructor's.
	 */
	public void updateListView(int newFriends, int groups, List<SortModel> list) {
		this.newFriends = newFriends;
		this.groups = groups;
		this.list = list;
		notifyDataSetChanged();
	}

	private int top() {
		return (newFriends > 0 ? 1 : 0) + (groups > 0 ? 1 : 0);
	}

	@Override
	public int getCount() {
		return top() + list.size();
	}

	@Override
	public Object getItem(int position) {
		// Fixed rows have no item and return null.
		return position < top() ? null : list.get(position - top());
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public int getItemViewType(int position) {
		// Only the new-friend row uses type 0. The group-chat row shares type 1 with friend rows,
		// which is why getView checks i < 0.
		return position == 0 && newFriends > 0 ? 0 : 1;
	}

	/** 首字母为 section 的第一项的位置，没有时为 -1 */
	public int getPositionForSection(char section) {
		// Compares only the first character of each sort-letters string.
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).getSortLetters().charAt(0) == section) {
				// Example: with both fixed rows present and the first "B" friend at list index 3,
				// this returns 5.
				return i + top();
			}
		}
		return -1;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (getItemViewType(position) == 0) {
			if (view == null) {
				view = View.inflate(context, R.layout.newfriendnum, null);
			}
			((TextView) view.findViewById(R.id.tv_count)).setText(String.valueOf(newFriends));
			return view;
		}
		if (view == null) {
			view = View.inflate(context, R.layout.sortlist_item, null);
		}
		TextView catalog = (TextView) view.findViewById(R.id.catalog);
		ImageView head = (ImageView) view.findViewById(R.id.iv_head);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		int i = position - top();
		// A negative index here can only be the group-chat row, a type-1 position before top().
		if (i < 0) {
			catalog.setVisibility(View.GONE);
			// Cancels any pending load on a reused view, so an earlier avatar request cannot
			// replace the group icon.
			BanJiaApplication.getImageLoader().cancelDisplayTask(head);
			head.setImageResource(R.drawable.icon_groupchat);
			name.setText("群聊");
			return view;
		}
		SortModel m = list.get(i);
		String letter = m.getSortLetters();
		// The letter header appears on the first friend of each run of equal letters.
		boolean first = i == 0 || !letter.equals(list.get(i - 1).getSortLetters());
		catalog.setVisibility(first ? View.VISIBLE : View.GONE);
		catalog.setText(letter);
		name.setText(m.getName());
		BanJiaApplication.getImageLoader().displayImage(Constant.UrlTop + m.getImg_icon(), head,
				BanJiaApplication.getHeadImgOptions());
		return view;
	}
}
