/*
 * Shows the current user's friends on a class invite screen, split into friends already in the
 * class and friends not yet in it, and sends invite chat messages. Once the views are bound, the
 * friend list is shown from cache first and then refreshed by a POST. resultcontrul filters that
 * list, labels each friend by checking the local class-member table, sorts it and binds MyAdapter.
 * Tapping a row's add icon posts one invite and marks the row invited. The checkbox path collects
 * friends into inviteFriends, which MyHListView shows, and the invite button posts one message for
 * each of them.
 */
package com.norvevia.fragment.invite;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Friends;
import com.norvevia.entity.UserClass;
import com.norvevia.entity.UserMessage;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.view.HorizontalListView;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 班级邀请好友页
 * 
 */
public class FriendIFragment extends Fragment
{
	private View rootView;
	private Button bt_inviteIn;
	private LinearLayout layout_selectIn;
	private ListView iv_friendIn;
	private HorizontalListView hlv_selecteIn;
	private ACache cache;
	private FinalDb db;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private MyAdapter adapter;
	private MyHListView hlvadapter;
	/**
	 * Count of checked rows; it drives the invite button label and whether the selection bar is
	 * shown, and is changed only by the checkbox listener in MyAdapter.
	 */
	private int selectnumber;
	private UserClass userclass;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The inflated view is kept in a field, so a later onCreateView on the same fragment
		// reuses it instead of inflating again.
		if (rootView == null)
        {
			rootView = inflater.inflate(R.layout.fragment_invite_friend, container, false);
        }
        // 缓存的rootView需要判断是否已经被加过parent，
        // 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null)
        {
            parent.removeView(rootView);
        }
        return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Order matters: init sets up cache, db, views and the selection list, which getMessage
		// and its callbacks use, and control then configures those same views.
		init();
		getMessage();
		control();
	}

	//控件初始化
	private void init() 
	{
		//今后直接引用ImageLoader中的图片需要配置的参数
		imageLoader=BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		
		userclass=ClassRoomActivity.userclass;
		cache = ACache.get(getActivity());
		db = FinalDb.create(getActivity());
		// Views are looked up through the activity rather than rootView, which is why this runs
		// from onActivityCreated, when the fragment's view is already attached.
		iv_friendIn=(ListView) getActivity().findViewById(R.id.iv_friendIn);
		layout_selectIn=(LinearLayout) getActivity().findViewById(R.id.layout_selectIn);
		hlv_selecteIn=(HorizontalListView) getActivity().findViewById(R.id.hlv_selecteIn);
		bt_inviteIn=(Button) getActivity().findViewById(R.id.bt_inviteIn);
		inviteFriends=new ArrayList<Friends>();
		// The adapter is given the same list instance as inviteFriends, so adding or removing
		// selections here shows up after notifyDataSetChanged.
		hlvadapter=new MyHListView(inviteFriends);
		hlv_selecteIn.setAdapter(hlvadapter);
	}
	
	//控件控制
	private void control() 
	{
		// The selection bar starts hidden and is shown only once a checkbox is clicked.
		layout_selectIn.setVisibility(View.GONE);
		bt_inviteIn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				inviteFriend();
			}
		});
		iv_friendIn.setDivider(null);
		iv_friendIn.setSelector(new ColorDrawable(Color.TRANSPARENT));
	}
	
	public void inviteFriend()
	{
		// Sends one separate chat request per selected friend; an empty or null selection sends
		// nothing.
		if (inviteFriends != null && !inviteFriends.isEmpty()) {
			for (int i=0;i<inviteFriends.size();i++)
			{
				// Message id is the user id with the current Unix time in seconds appended,
				// Base64-encoded without line breaks.
				String m_id = Base64.encodeToString((BanJiaApplication.u_id + (int) (System.currentTimeMillis() / 1000)).getBytes(), Base64.NO_WRAP);
				String sname=InviteFragment.userclass.getS_name();
				if("未指定学校班级".equals(userclass.getS_name()))
				{
					sname="";
				}
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("token", BanJiaApplication.token);
				map.put("u_id", BanJiaApplication.u_id);
				map.put("m_id", m_id);
				map.put("t_id", inviteFriends.get(i).get_id());
				// The content starts with the class id, then the "$!#" separator, then the
				// readable invite text built from the sender name, school name and class name.
				map.put("content", userclass.get_id()+"$!#"+"我是" +BanJiaApplication.r_name+",我在["+sname+userclass.getName()+"],你也一起加入吧！");// 邀请的私聊内容
				PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/chats/mbChat");
				task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
					@Override
					public void taskFinish(String result) {
						try {
							JSONObject object = new JSONObject(result);
							int code = object.getInt("code");// 1所有请求成功
							if (code == 1) {
								Utils.showShortToast("邀请成功，正在等待好友答复！");
							} else {
								Utils.showShortToast("发送失败！");
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				});
				task.executeByCheckSDK();
			}
		}
	}
	// 获取好友列表
		private ArrayList<Friends> allfriends;
		/**
		 * Friends checked for invitation; shared with MyHListView and filled or emptied by the row
		 * checkbox listener.
		 */
		private ArrayList<Friends> inviteFriends;
		private void getMessage() 
		{
			// Cached data is shown at once if present; the request below then refreshes it, so
			// resultcontrul may run twice and rebuild the adapter each time.
			JSONArray ja = cache.getAsJSONArray(LeftDrawerSample.u_id+"mbFriendList");
			if (ja != null) {
				resultcontrul(ja);
			}
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", LeftDrawerSample.token);
			map.put("u_id", LeftDrawerSample.u_id);
			PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/users/mbFriendList");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try
					{
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 1)
						{
							JSONArray objusers = object.getJSONArray("data");
							// An empty result is not written to the cache, so an older non-empty
							// cached list stays available, but it is still passed on for display.
							if (objusers.length() != 0)
							{

								cache.put(LeftDrawerSample.u_id+"mbFriendList", objusers);
							}
							resultcontrul(objusers);
						}
					} catch (JSONException e1)
					{
						// Only JSON parse errors reach here; a null array makes resultcontrul
						// throw at toString, which its outer catch absorbs, leaving the current
						// list as is.
						resultcontrul(null);
						e1.printStackTrace();
					}

				}
			});
			task.executeByCheckSDK();
			
		}
		
		private void resultcontrul(JSONArray objusers) 
		{
			String json;
			try 
			{
				json = objusers.toString();
				Gson gson = new Gson();
				// Gson maps each JSON object to a Friends entity by field name.
				allfriends = gson.fromJson(json, new TypeToken<ArrayList<Friends>>() {
				}.getType());
				try 
				{
					// Drops friends with checked 0, the two fixed ids and those with cgroup 1; i
					// is stepped back after each removal so the element shifted into slot i is
					// still tested, e.g. removing index 2 of [a,b,c,d] checks d next at index 2.
					for (int i = 0; i < allfriends.size(); i++) 
					{
						if (allfriends.get(i).getChecked()==0||allfriends.get(i).get_id().equals("YmFuamlh")||allfriends.get(i).get_id().equals("YXNzaXN0YW50")||allfriends.get(i).getCgroup()==1) 
						{
							allfriends.remove(i);
							i--;
						}
					}
				} catch (Exception e) 
				{
					e.printStackTrace();
				}
				if (allfriends != null && !allfriends.isEmpty()) 
				{
					// Loads the locally stored members of the current class for this user; a
					// friend whose id matches any of them counts as joined.
					ArrayList<UserMessage> users=(ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class, "u_id=\""+ BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\"");
					if (users!=null) 
					{
						for (int i=0;i<allfriends.size();i++) 
						{
							boolean isJoin=false;
							for (int j=0;j<users.size();j++) 
							{
								if (allfriends.get(i).get_id().equals(users.get(j).get_id())) 
								{
									isJoin=true;
								}
							}
							if (isJoin) 
							{
								// The sort label doubles as the section title shown in the list
								// header.
								allfriends.get(i).setSortLetters("已加入班级的好友");
							}else {
								allfriends.get(i).setSortLetters("未加入班级的好友");
							}
						}
					}
					// Puts friends not in the class before those in it: lhs "未加入班级的好友" against rhs
					// "已加入班级的好友" passes the first test and returns -1, the reverse pair fails it
					// and returns 1, and equal labels return 0.
					Collections.sort(allfriends, new Comparator<Friends>() 
					{
						@Override
						public int compare(Friends lhs, Friends rhs) 
						{
							if (!lhs.getSortLetters().equals("已加入班级的好友") && !rhs.getSortLetters().equals("未加入班级的好友")) 
							{
								return -1;
							}
							return lhs.getSortLetters().equals(rhs.getSortLetters()) ? 0 : 1;
						}
					});
					adapter=new MyAdapter(allfriends);
					iv_friendIn.setAdapter(adapter);
				}
			} catch (Exception e) 
			{
				e.printStackTrace();
			}
		}
	
	/**
	 * Holds a row's child views so a recycled row skips findViewById.
	 */
	static final class ViewHolder
	{
		TextView tvTitle;
		TextView tvLetter;
		RoundAngleImageView iv_head;
		CheckBox ck_invite;
		TextView tv_state;
		ImageView iv_add;
	}
	
	/**
	 * Binds the filtered, sorted friend list; each row shows a section header when it is the first
	 * of its group.
	 */
	public class MyAdapter extends BaseAdapter 
	{
		private ArrayList<Friends> allfriends;
		public MyAdapter(ArrayList<Friends> allfriends2) 
		{
			allfriends=allfriends2;
		}
		@Override
		public int getCount() 
		{
			return allfriends.size();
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
		public View getView(final int position, View view, ViewGroup parent) 
		{
			final Friends mContent = allfriends.get(position);
			final ViewHolder holder;
			// A null view means a new row is inflated and its holder stored as the tag; otherwise
			// the recycled row's holder is reused.
			if (view == null) 
			{
				holder = new ViewHolder();
	            view = LayoutInflater.from(getActivity()).inflate(R.layout.item_phone, null);
				holder.tvTitle = (TextView) view.findViewById(R.id.title);
				holder.tvLetter = (TextView) view.findViewById(R.id.catalog);
	            holder.iv_head = (RoundAngleImageView) view.findViewById(R.id.iv_head);
	            holder.ck_invite=(CheckBox) view.findViewById(R.id.ck_invite);
	            holder.iv_add=(ImageView) view.findViewById(R.id.iv_add);
	            holder.tv_state=(TextView) view.findViewById(R.id.tv_state);
				view.setTag(holder);
			} else 
			{
				holder = (ViewHolder) view.getTag();
			}

			// 获取当前位置所属的分组名
			String section = getSectionForPosition(position);
			// 如果当前位置等于该分组第一次出现的位置，则显示分组标题
			if (position == getPositionForSection(section)) {
				holder.tvLetter.setVisibility(View.VISIBLE);
				holder.tvLetter.setText(mContent.getSortLetters());
				holder.tvLetter.setBackgroundResource(R.color.colgre);
				holder.tvLetter.setTextColor(Color.WHITE);
			} else {
				holder.tvLetter.setVisibility(View.GONE);
			}
			// Joined friends get no action controls; the rest show only the add icon, and the
			// checkbox stays hidden in both cases.
			if (section.equals("已加入班级的好友")) 
			{
				holder.tv_state.setVisibility(View.GONE);
				holder.iv_add.setVisibility(View.GONE);
				holder.ck_invite.setVisibility(View.GONE);
			} else 
			{
				holder.tv_state.setVisibility(View.GONE);
				holder.iv_add.setVisibility(View.VISIBLE);
				holder.ck_invite.setVisibility(View.GONE);
			}
			
			holder.tvTitle.setText(mContent.getName());
			imageLoader.displayImage(Constant.UrlTop+ mContent.getImg_icon(),holder.iv_head, imgOptions,new MyImageLoaderListener());
			// A friend with type 1 has been invited, so the status text replaces the add icon;
			// this is checked after the section branch so it overrides it.
			if (mContent.getType()==1) 
			{
				holder.tv_state.setVisibility(View.VISIBLE);
				holder.iv_add.setVisibility(View.GONE);
				holder.tv_state.setText("已邀请");
			}else 
			{
				holder.tv_state.setText("");
			}
			holder.ck_invite.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					// Checking adds the friend to inviteFriends and sets checked to 1, unchecking
					// reverses both, and selectnumber tracks the count; both adapters are
					// refreshed, and the bar hides again when the count reaches 0.
					layout_selectIn.setVisibility(View.VISIBLE);
					if (holder.ck_invite.isChecked()) 
					{
						selectnumber++;
						inviteFriends.add(allfriends.get(position));
						allfriends.get(position).setChecked(1);
					}else {
						selectnumber--;
						inviteFriends.remove(allfriends.get(position));
						allfriends.get(position).setChecked(0);
					}
					bt_inviteIn.setText("邀请("+selectnumber+")");
					hlvadapter.notifyDataSetChanged();
					adapter.notifyDataSetChanged();
					if (selectnumber<=0) 
					{
						layout_selectIn.setVisibility(View.GONE);
					}
				}
			});
			
			holder.iv_add.setOnClickListener(new View.OnClickListener() 
			{
				
				@Override
				public void onClick(View v) 
				{
					inviteFriend(position);
				}
			});

			return view;
		}
		
		/**
		 * Sends a single invite to the friend at this position; on code 1 the friend's type
		 * becomes 1, so the refreshed row shows "已邀请" and hides the add icon.
		 */
		public void inviteFriend(final int position)
		{
			Friends user = allfriends.get(position);
			String m_id = Base64.encodeToString((BanJiaApplication.u_id + (int) (System.currentTimeMillis() / 1000)).getBytes(), Base64.NO_WRAP);
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("m_id", m_id);
			map.put("t_id", user.get_id());
			// Here the content starts with a JSON header carrying t and the class id, then "$!#",
			// then text naming the school and class joined by a dash.
			map.put("content", "{\"t\":\"c_i\",\"c_id\":\""+InviteFragment.userclass.get_id()+"\"}$!#"+ "我是" +BanJiaApplication.r_name+",我在["+InviteFragment.userclass.getS_name()+"—"+InviteFragment.userclass.getName()+"],你也一起加入吧！");// 邀请的私聊内容
			PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/v11/chats/mbchat");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() 
			{
				@Override
				public void taskFinish(String result) 
				{
					try 
					{
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");// 1所有请求成功
						if (code == 1) 
						{
							allfriends.get(position).setType(1);
							notifyDataSetChanged();
						} else 
						{
							Utils.showShortToast("发送失败！");
						}
					} catch (Exception e) 
					{
						e.printStackTrace();
					}
				}
			});
			task.executeByCheckSDK();
		}
		/**
		 * 根据ListView的当前位置获取所属分组名
		 */
		public String getSectionForPosition(int position) {
			return allfriends.get(position).getSortLetters();
		}

		/**
		 * 根据分组名获取该分组第一次出现的位置
		 */
		public int getPositionForSection(String section) {
			// Scans from the top and returns the first index whose label is the same String
			// instance as section, or -1 if none matches.
			for (int i = 0; i < getCount(); i++) {
				String sortStr = allfriends.get(i).getSortLetters();
				if (sortStr==section) {
					return i;
				}
			}

			return -1;
		}
	}
	
	/**
	 * Adapter for the horizontal strip of selected friends, reading the same list as the
	 * fragment's inviteFriends.
	 */
	public class MyHListView extends BaseAdapter
	{
		private ArrayList<Friends> inviteFriends;
		
		public MyHListView(ArrayList<Friends> inviteFriends2) {
			inviteFriends=inviteFriends2;
		}
		@Override
		public int getCount() 
		{
			return inviteFriends.size();
		}

		@Override
		public Object getItem(int position) 
		{
			return inviteFriends.get(position);
		}

		@Override
		public long getItemId(int position) 
		{
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) 
		{
			// A fresh row is inflated on every call and convertView is not reused; it shows only
			// the first character of the friend's name.
			View view=View.inflate(getActivity(), R.layout.item_phoneselect, null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			String sho=inviteFriends.get(position).getName().substring(0, 1);
			tv_name.setText(sho);
			return view;
		}
		
	}
}
