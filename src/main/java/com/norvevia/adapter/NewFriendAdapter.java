/*
 * Lists pending friend requests, each row showing the requester's name and avatar with an accept
 * and an ignore button. A button click posts the requester's id, with a token and user id, to a
 * server endpoint; when the JSON reply has code 1, that request is removed from the shared list
 * and the list is redrawn. When a removal leaves the list empty, the hosting context is told
 * through isBack.isback(true). refresh swaps in a whole new list.
 */
package com.norvevia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.dao.AdapterRefresh;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Friends;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.view.ImageButton;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class NewFriendAdapter extends BaseAdapter {

	private AdapterRefresh refresh;
	private Context context;
	private ArrayList<Friends> friends;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	/**
	 * Host that is told when the last request has been handled; it is the same object as context.
	 */
	private isBack isba;

	public NewFriendAdapter(Context context, ArrayList<Friends> friends) {
		this.context = context;
		this.friends = friends;
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		// The cast throws ClassCastException unless the context implements isBack.
		isba = (isBack) context;
	}

	/**
	 * Later removals by the click handlers act on the list stored here.
	 */
	public void refresh(ArrayList<Friends> friends) {
		this.friends = friends;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return friends.size();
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
		// A fresh row is inflated on every call and convertView is not reused, so no state from an
		// earlier row carries over.
		View view = View.inflate(context, R.layout.newfriend, null);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		TextView post = (TextView) view.findViewById(R.id.tv_post);
		RoundAngleImageView iv_head = (RoundAngleImageView) view
				.findViewById(R.id.iv_head);
		Button bt_agree = (ImageButton) view.findViewById(R.id.bt_agree);
		Button bt_ignore = (ImageButton) view.findViewById(R.id.bt_ignore);
		// Both buttons share one listener class bound to this row's position; onClick picks the
		// action by the clicked view's id.
		bt_agree.setOnClickListener(new MyOnClickListener(position));
		bt_ignore.setOnClickListener(new MyOnClickListener(position));

		name.setText(friends.get(position).getName());

		// The avatar URL is Constant.UrlTop followed by the friend's image path.
		imageLoader.displayImage(Constant.UrlTop
				+ friends.get(position).getImg_icon(), iv_head, imgOptions,
				new MyImageLoaderListener());

		return view;
	}

	// notified when the list of requests has become empty
	public interface isBack {
		public void isback(boolean back);
	}

	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Row position captured when the row was built; it is read back at click time.
		 */
		private int position;
		public MyOnClickListener(int position){
			this.position=position;
		}
		
		@Override
		public void onClick(View v) {
			// The Friends object is captured now, so the callback removes this request and not
			// whatever sits at position when the reply arrives, after other rows may already have
			// been removed.
			final Friends friend = friends.get(position);
			switch (v.getId()) {
			case R.id.bt_agree:
				Map<String,Object> map=new HashMap<String,Object>();
				map.put("token", BanJiaApplication.token);
				map.put("u_id", BanJiaApplication.u_id);
				map.put("f_id", friends.get(position).get_id());
				// Posts token, u_id and f_id to /users/mbAddFriend; the reply is handled
				// asynchronously in taskFinish.
				PostAsyncTask task = new PostAsyncTask(context, map, "/users/mbAddFriend");

				task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

					@Override
					public void taskFinish(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							int code = jo.getInt("code");
							// Only code 1 removes the request; any other code leaves the list
							// unchanged, and a reply that fails to parse only prints the stack
							// trace.
							if (code == 1) {
								friends.remove(friend);
								notifyDataSetChanged();
								// isback(true) is sent only when this removal leaves the list
								// empty.
								if (friends.isEmpty()) {
									isba.isback(true);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				task.executeByCheckSDK();
				break;
			case R.id.bt_ignore:
				Map<String,Object> map2=new HashMap<String,Object>();
				// Same request shape as accept, sent to /users/mbRefuseFriend; here token and user
				// id are read from LeftDrawerSample.
				map2.put("token", LeftDrawerSample.token);
				map2.put("u_id", LeftDrawerSample.u_id);
				map2.put("f_id", friends.get(position).get_id());
				PostAsyncTask task2 = new PostAsyncTask(context, map2, "/users/mbRefuseFriend");

				task2.setTaskCallBack(new PostAsyncTask.PostCallBack() {

					@Override
					public void taskFinish(String result) {
						try {
							JSONObject jo = new JSONObject(result);
							int code = jo.getInt("code");
							// Same success rule as accept: code 1 removes the request and may
							// notify the host.
							if (code == 1) {
								friends.remove(friend);
								notifyDataSetChanged();
								if (friends.isEmpty()) {
									isba.isback(true);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});

				task2.executeByCheckSDK();				
				break;

			default:
				break;
			}
			

		}

	}
}
