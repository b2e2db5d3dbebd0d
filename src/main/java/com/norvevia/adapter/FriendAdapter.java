/*
 * Lists friends by name. When there are new friend requests, one extra first row shows how many,
 * and friend rows move down by one.
 */
package com.norvevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevia.activity.R;
import com.norvevia.entity.Friends;

import java.util.ArrayList;

public class FriendAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Friends> friends;
	/**
	 * Count of new friend requests; zero hides the header row.
	 */
	private int newnumber;

	public FriendAdapter(Context context, int newnumber,
			ArrayList<Friends> friends) {
		this.context = context;
		this.friends = friends;
		this.newnumber = newnumber;
	}

	@Override
	public int getCount() {
		// an extra header row shows the number of new friend requests
		if (newnumber == 0) {
			return friends.size();
		}
		return friends.size() + 1;
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call; convertView is not reused.
		View view = null;
		if (newnumber == 0) {
			view = View.inflate(context, R.layout.classmember, null);
			TextView name = (TextView) view.findViewById(R.id.tv_name);
			TextView post = (TextView) view.findViewById(R.id.tv_post);
			name.setText(friends.get(position).getName());		
		} else {
			// With requests pending, position 0 is the count row.
			if (position == 0) {
				view = View.inflate(context, R.layout.newfriendnum, null);
				TextView tv_count = (TextView) view.findViewById(R.id.tv_count);
				tv_count.setText(newnumber + "");
				
			} else {
				view = View.inflate(context, R.layout.classmember, null);
				TextView name = (TextView) view.findViewById(R.id.tv_name);
				TextView post = (TextView) view.findViewById(R.id.tv_post);

				// Shifts back by one past the header, so position 1 shows friends[0] and position
				// 3 shows friends[2].
				name.setText(friends.get(position - 1).getName());
			}
		}
		
		return view;
	}

}
