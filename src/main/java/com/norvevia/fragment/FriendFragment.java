/*
 * Shows the signed-in user's friend list, loaded from a per-user cache and then from the
 * "/users/mbFriendList" endpoint, and sorted by the pinyin of each name. resultcontrul sorts the
 * server records into three sets. Records with checked == 0 are only counted as pending new
 * friends. Records with cgroup == 1 are classes, and the rest are friends. pinyincontrol then
 * builds or updates the SortAdapter. The list shows an optional new-friend row, an optional class
 * row, and then the friends, and the click handlers undo that offset to find the right friend.
 * SourceDateList is shared by the click, filter and delete code. init must run before control and
 * before any load, because those use the views and the cache that init sets up.
 */
package com.norvevia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatGroupActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectActivity;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.cache.ACache;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.PushMessages;
import com.norvevia.dao.PushMessagesAll;
import com.norvevia.entity.Friends;
import com.norvevia.entity.SelectBean;
import com.norvevia.fragment.invite.InviteFragment;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.Item;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.MyListView;
import com.norvevia.view.sortlistview.CharacterParser;
import com.norvevia.view.sortlistview.ClearEditText;
import com.norvevia.view.sortlistview.PinyinComparator;
import com.norvevia.view.sortlistview.SideBar;
import com.norvevia.view.sortlistview.SortAdapter;
import com.norvevia.view.sortlistview.SortModel;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the pull-to-refresh listener for the list and as the push-message callback target,
 * so incoming pushes refresh the list or show the warning badge.
 */
public class FriendFragment extends Fragment implements View.OnClickListener,
		IBtnCallListener, MyListView.OnRefreshListener, PushMessages, PushMessagesAll {
	private ImageView menue;
	private IBtnCallListener mbtnListener;
	/**
	 * Holds only accepted non-class records, in server order; the search screen and
	 * onActivityResult index into this list directly.
	 */
	private ArrayList<Friends> friends;// 好友数据集
	private ArrayList<Friends> allfriends;// 所有数据集
	/**
	 * Class records (cgroup == 1); its size tells the adapter and the click handlers whether the
	 * class row is present.
	 */
	private ArrayList<Friends> groups;// 班级数据集
	private View rootView;
	private RelativeLayout layout_head;
	private LinearLayout layout_list;
	private Button btn_invite;
	private TextView iv_warn;
	private CharacterParser characterParser;
	private PinyinComparator pinyinComparator;
	private Button iv_add;
	/**
	 * Static, so every instance of this fragment shares the same sorted friend rows; it is
	 * replaced on each load and changed in place by deleteFriend.
	 */
	private static List<SortModel> SourceDateList;
	private SortAdapter adapter;
	private TextView dialog;
	private MyListView sortListView;
	private SideBar sideBar;
	private RelativeLayout rl_activity;
	private ClearEditText mClearEditText;
	/**
	 * height keeps the header height measured when the search box is tapped, so onActivityResult
	 * can slide the layout back by the same distance.
	 */
	private int height, newfriendcount = 0;
	private Dialog dialogwa;
	private ACache cache;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// The inflated view is kept across view recreations, so state bound to it survives being
		// switched away from and back.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_friend, container,
					false);
		}
		// A reused view may still be attached to its previous container; it is detached first
		// because a view can have only one parent.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must come first, because control attaches listeners to the views that init looks
		// up.
		init();
		control();

	}

	/**
	 * 加载网络数据
	 */
	private void getMessage() {

		// The cached copy is shown at once, and the wait dialog appears only when there is no
		// cache; the network request below runs in both cases.
		JSONArray ja = cache.getAsJSONArray(BanJiaApplication.u_id
				+ "mbFriendList");
		if (ja != null) {
			resultcontrul(ja);
		} else {
			dialogwa = DialogUtil.getWaitDialog(getActivity(), "加载中");
			dialogwa.show();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbFriendList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {

				try {
					JSONArray objusers = null;
					JSONObject object = new JSONObject(result);
					// Only code == 1 changes anything. An empty array is still cached, which hides
					// the list and shows the invite button instead.
					if (object.getInt("code") == 1) {
						objusers = object.getJSONArray("data");
						if (!(objusers.length() == 0)) {
							cache.put(BanJiaApplication.u_id
									+ "mbFriendList", objusers);
							layout_list.setVisibility(View.VISIBLE);
							btn_invite.setVisibility(View.GONE);
						} else {
							cache.put(BanJiaApplication.u_id
									+ "mbFriendList", objusers);
							layout_list.setVisibility(View.GONE);
							btn_invite.setVisibility(View.VISIBLE);
						}
						resultcontrul(objusers);
					}
				} catch (JSONException e) {
					// On malformed JSON, resultcontrul(null) only resets newfriendcount and leaves
					// the current rows as they are.
					resultcontrul(null);
					e.printStackTrace();
				}
				// The wait dialog is closed on both success and failure, but only if this call
				// opened it.
				if (dialogwa != null && dialogwa.isShowing()) {
					dialogwa.dismiss();
				}

			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * 网络数据处理
	 * 
	 * @param objusers
	 */
	private void resultcontrul(JSONArray objusers) {
		// The count is reset first, so repeated loads recount from zero rather than adding to the
		// last total.
		newfriendcount = 0;
		if (objusers != null) {
			try {
				String json = objusers.toString();
				Gson gson = new Gson();
				allfriends = gson.fromJson(json,
						new TypeToken<ArrayList<Friends>>() {
						}.getType());
				friends = new ArrayList<Friends>();
				groups = new ArrayList<Friends>();
				for (int i = 0; i < allfriends.size(); i++) {
					// An unchecked record is counted but not shown; the check order means an
					// unchecked class also counts as a new friend. For example, five records with
					// one unchecked, one class and three others give newfriendcount 1, one group
					// and three friends.
					if (allfriends.get(i).getChecked() == 0) {
						newfriendcount++;
					} else if (allfriends.get(i).getCgroup() == 1) {
						groups.add(allfriends.get(i));
					} else {
						friends.add(allfriends.get(i));
					}
				}
				if (!friends.isEmpty()) {
					// The names array is built in the same order as friends, and filledData relies
					// on that to copy each id and icon from friends.get(i).
					String[] names = new String[friends.size()];
					for (int i = 0; i < friends.size(); i++) {
						names[i] = friends.get(i).getName();
					}
					SourceDateList = filledData(names);
				} else {
					SourceDateList = new ArrayList<SortModel>();
				}
				pinyincontrol(SourceDateList, newfriendcount);
				// 更新头部新好友信息
				if (BaseListSample.items != null) {
					if (newfriendcount <= 0) {
						BaseListSample.items.set(5, new Item("我的好友", 0));
						SharedUtils.setInt(BanJiaApplication.u_id
								+ "newfriends", 0);
					} else {
						SharedUtils.setInt(BanJiaApplication.u_id
								+ "newfriends", 1);
						BaseListSample.items.set(5, new Item("我的好友", 1));
					}
					BaseListSample.mAdapter.notifyDataSetChanged();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 初始化
	 */

	private void init() {
		PushMessageReceiver.setPushMessageCallBack(this);
		PushMessageReceiver.setPushMessageAllCallBack(this);
		cache = ACache.get(getActivity());
		// These lookups go through the activity rather than rootView, so they only resolve once
		// the fragment's view is attached; that is why init runs from onActivityCreated.
		menue = (ImageView) getActivity().findViewById(R.id.menue);
		characterParser = CharacterParser.getInstance();
		pinyinComparator = new PinyinComparator();
		sideBar = (SideBar) getActivity().findViewById(R.id.sidrbar);
		dialog = (TextView) getActivity().findViewById(R.id.dialog);
		iv_add = (Button) getActivity().findViewById(R.id.iv_add);
		rl_activity = (RelativeLayout) getActivity().findViewById(
				R.id.rl_activity);
		layout_head = (RelativeLayout) getActivity().findViewById(
				R.id.layout_head);
		layout_list = (LinearLayout) getActivity().findViewById(
				R.id.layout_list);
		btn_invite = (Button) getActivity().findViewById(R.id.btn_invite);
		iv_warn = (TextView) getActivity().findViewById(R.id.iv_warn);
	}

	/**
	 * 监听
	 */
	private void control() {
		menue.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		btn_invite.setOnClickListener(this);

	}

	/**
	 * 拼音排序
	 * 
	 * @param SourceDateList2
	 * @param number
	 */

	public void pinyincontrol(List<SortModel> SourceDateList2, int number) {
		// 设置右侧触摸监听
		sideBar.setTextView(dialog);

		// Rebinds every list and side-bar listener on each call; pinyincontrol runs after every
		// load and refresh.
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				if (!TextUtils.isEmpty(s)) {
					// List positions run one ahead of adapter positions, the same offset that
					// onItemClick removes first, so the adapter index is shifted by one before it
					// is selected.
					int position = adapter.getPositionForSection(s.charAt(0));
					if (position != -1) {
						sortListView.setSelection(position + 1);
					}
				}

			}
		});
		sortListView = (MyListView) getActivity().findViewById(R.id.iv_friend);
		sortListView.setonRefreshListener(this);
		sortListView.setDivider(null);
		sortListView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false lets the list still scroll and click normally after the keyboard
				// is hidden.
				Utils.hideSoftInput(getActivity());
				return false;
			}
		});
		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void openFriend(int position) {
				Intent intent = new Intent(getActivity(),
						SelfMesActivity.class);
				intent.putExtra("id", SourceDateList.get(position).get_id());
				intent.putExtra("type", 2);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			public void openNewFriends() {
				Intent intent = new Intent(getActivity(),
						NewFriendFragment.class);
				startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			public void openGroups() {
				Intent in = new Intent(getActivity(), ChatGroupActivity.class);
				in.putExtra("groups", groups);
				startActivity(in);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Strips the list offset and then skips the optional new-friend and class rows.
				// For example, with new friends and classes, list position 3 becomes 2, then 0
				// after two more steps, which is the first friend.
				position = position - 1;
				if (newfriendcount == 0) {
					if (groups.size() == 0) {
						openFriend(position);
					} else {
						if (position == 0) {
							openGroups();
						} else {
							position = position - 1;
							openFriend(position);
						}
					}
				} else {// 有新好友
					if (groups.size() == 0) {
						if (position == 0) {
							openNewFriends();
						} else {
							position = position - 1;
							openFriend(position);
						}
					} else {
						if (position == 0) {
							openNewFriends();
						} else if (position == 1) {
							openGroups();
						} else {
							position = position - 1;
							position = position - 1;
							openFriend(position);
						}
					}
				}
			}

		});
		sortListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			// Stored in a field so that the bubble and confirm callbacks created in controlItem
			// read the index computed during this long press.
			private int position;

			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View arg1,
					int pos, long arg3) {
				position = pos;
				position = position - 1;
				if (newfriendcount == 0) {
					if (groups.size() == 0) {
						// Entries with either of these two fixed ids never get the delete/detail
						// bubble.
						if (!SourceDateList.get(position).get_id()
								.equals("YmFuamlh")
								&& !SourceDateList.get(position).get_id()
										.equals("YXNzaXN0YW50")) {
							controlItem(pos, arg1);
						}
					} else if (position != 0) {
						position = position - 1;
						if (!SourceDateList.get(position).get_id()
								.equals("YmFuamlh")
								&& !SourceDateList.get(position).get_id()
										.equals("YXNzaXN0YW50")) {
							controlItem(pos, arg1);
						}
					}
				} else {// 有新好友
					if (groups.size() == 0) {
						if (position != 0) {
							position = position - 1;
							if (!SourceDateList.get(position).get_id()
									.equals("YmFuamlh")
									&& !SourceDateList.get(position).get_id()
											.equals("YXNzaXN0YW50")) {
								controlItem(pos, arg1);
							}
						}
					} else {
						if (position != 0 && position != 1) {
							position = position - 1;
							position = position - 1;
							if (!SourceDateList.get(position).get_id()
									.equals("YmFuamlh")
									&& !SourceDateList.get(position).get_id()
											.equals("YXNzaXN0YW50")) {
								controlItem(pos, arg1);
							}
						}
					}
				}
				// Returns false, so the long-press event is not consumed.
				return false;
			}

			private void controlItem(int pos, View view) {
				// The first button asks for confirmation and then deletes the friend at the stored
				// index. The second button opens the same friend's profile with type 2.
				DialogUtil.bubbleBtn(getActivity(), "删除", "详情", view,
						new DialogUtil.TwoButtonCallBack() {

							@Override
							public void onButton2Click() {
								Intent intent = new Intent(getActivity(),
										SelfMesActivity.class);
								intent.putExtra("id", SourceDateList.get(
										position).get_id());
								intent.putExtra("type", 2);
								getActivity().startActivity(intent);
								getActivity().overridePendingTransition(
										R.anim.push_left_in,
										R.anim.push_left_out);

							}

							@Override
							public void onButton1Click() {
								Dialog dlg = DialogUtil.confirmDialog(
										getActivity(), "您确定要删除该好友吗？", "确定",
										"取消", new DialogUtil.ConfirmDialog() {

											@Override
											public void onOKClick() {
												deleteFriend(SourceDateList
														.get(position).get_id());
											}

											@Override
											public void onCancleClick() {

											}
										});

								dlg.show();
							}
						}).show();
			}
		});

		// When called from resultcontrul, this list is the shared SourceDateList itself, so the
		// sort reorders the rows that the click handlers index into.
		if (SourceDateList2 != null) {
			Collections.sort(SourceDateList2, pinyinComparator);
		} else {
			SourceDateList2 = new ArrayList<SortModel>();
		}
		// The letter index bar is shown only for 20 or more rows; with 19 rows it stays hidden.
		if (SourceDateList2.size() >= 20) {
			sideBar.setVisibility(View.VISIBLE);
		} else {
			sideBar.setVisibility(View.GONE);
		}
		// The adapter is created only once. Note that its constructor takes the group count before
		// the new-friend count, while updateListView takes them the other way round.
		if (adapter == null) {
			adapter = new SortAdapter(getActivity(), groups.size(),
					number, SourceDateList2);
			sortListView.setAdapter(adapter);
		} else {
			adapter.updateListView(number, groups.size(), SourceDateList2);
		}
		mClearEditText = (ClearEditText) getActivity().findViewById(
				R.id.filter_edit);
		// 根据输入框输入值的改变来过滤搜索
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mClearEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Slides the whole layout up by the header height and keeps it there. When the
				// slide ends, the search screen is opened for a result.
				height = layout_head.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0,
						-height);
				animation.setDuration(500);
				animation.setFillAfter(true);
				animation.setAnimationListener(new Animation.AnimationListener() {

					@Override
					public void onAnimationStart(Animation animation) {

					}

					@Override
					public void onAnimationRepeat(Animation animation) {

					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Each bean carries its index in friends, so the position that
						// SelectActivity returns can be used directly as friends.get(position).
						ArrayList<SelectBean> beans = new ArrayList<SelectBean>();
						if (friends != null && !friends.isEmpty()) {
							for (int i = 0; i < friends.size(); i++) {
								SelectBean bean = new SelectBean(i, friends.get(
										i).getName(), friends.get(i)
										.getImg_icon(), friends.get(i)
										.getSortLetters());
								beans.add(bean);
							}
						}
						Intent intent = new Intent();
						intent.putExtra("arrayList", beans);
						intent.setClass(getActivity(), SelectActivity.class);
						// Request code 2 is the one onActivityResult checks for.
						startActivityForResult(intent, 2);
						getActivity().overridePendingTransition(R.anim.show, 0);
					}
				});
				rl_activity.startAnimation(animation);
			}
		});

	}

	// 删除好友
	public void deleteFriend(final String f_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("f_id", f_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbRmFriend");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						// Removes the deleted friend's rows from the shared list, then redraws the
						// list with the current new-friend and class counts.
						for (int i = 0; i < SourceDateList.size(); i++) {
							if (f_id.equals(SourceDateList.get(i).get_id())) {
								SourceDateList.remove(i);
							}
						}
						adapter.updateListView(newfriendcount, groups.size(),
								SourceDateList);
						Utils.showShortToast("删除好友成功！");
					} else {
						Utils.showShortToast("删除好友失败！");
					}
				} catch (Exception e) {

				}
			}
		});
		task.executeByCheckSDK();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 2) {
			// A position of -1 means nothing was picked. The slide-back animation runs either way,
			// reversing the upward move started from the search box.
			int position = data.getExtras().getInt("position");

			if (position != -1) {
				Intent intent = new Intent(getActivity(),
						SelfMesActivity.class);
				intent.putExtra("id", friends.get(position).get_id());
				intent.putExtra("type", 2);
				getActivity().startActivity(intent);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			TranslateAnimation animation = new TranslateAnimation(0, 0,
					-height, 0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			rl_activity.startAnimation(animation);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 为ListView填充数据
	 * 
	 * @param date
	 * @return
	 */
	private List<SortModel> filledData(String[] date) {
		List<SortModel> mSortList = new ArrayList<SortModel>();

		// Builds one row per name, taking its id and icon from the same index in friends. For
		// example, a name whose pinyin starts with "z" gets the letter "Z", and one starting with
		// a digit gets "#".
		for (int i = 0; i < date.length; i++) {
			SortModel sortModel = new SortModel();
			sortModel.setName(date[i]);
			sortModel.set_id(friends.get(i).get_id());
			sortModel.setImg_icon(friends.get(i).getImg_icon());
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			String sortString = pinyin.substring(0, 1).toUpperCase();

			// 正则表达式，判断首字母是否是英文字母
			if (sortString.matches("[A-Z]")) {
				sortModel.setSortLetters(sortString.toUpperCase());
			} else {
				sortModel.setSortLetters("#");
			}

			mSortList.add(sortModel);
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<SortModel> filterDateList = new ArrayList<SortModel>();

		// When there are no rows at all, the filter leaves the list unchanged.
		if (SourceDateList != null && !SourceDateList.isEmpty()) {
			// An empty filter restores the full list. Otherwise a row matches when its name
			// contains the text or its pinyin starts with it; the result is sorted again before
			// display.
			if (TextUtils.isEmpty(filterStr)) {
				filterDateList = SourceDateList;
			} else {
				filterDateList.clear();
				for (SortModel sortModel : SourceDateList) {
					String name = sortModel.getName();
					if (name.indexOf(filterStr.toString()) != -1
							|| characterParser.getSelling(name).startsWith(
									filterStr.toString())) {
						filterDateList.add(sortModel);
					}
				}
			}

			// 根据a-z进行排序
			Collections.sort(filterDateList, pinyinComparator);
			adapter.updateListView(newfriendcount, groups.size(),
					filterDateList);
		}
	}

	/**
	 * 监听点击事件
	 */

	@Override
	public void onClick(View v) {
		// The add button and the invite button both open the invite screen. The menu button asks
		// the host activity, through transfermsg("open"), to open the drawer.
		switch (v.getId()) {
		case R.id.iv_add:
			invite();
			break;
		case R.id.menue:
			mbtnListener.transfermsg("open");
			break;
		case R.id.btn_invite:
			invite();
			break;
		default:
			break;
		}
	}

	/**
	 * 好友邀请
	 */
	public void invite() {
		Intent intent = new Intent(getActivity(), InviteFragment.class);
		startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	@Override
	public void transfermsg(String msg) {

	}

	@Override
	public void onAttach(Activity activity) {
		// The host activity must implement IBtnCallListener; otherwise attaching fails with a
		// ClassCastException.
		try {
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	/**
	 * 刷新监听
	 */

	@Override
	public void onRefresh() {
		// Unlike getMessage, this passes true to PostAsyncTask and shows no wait dialog. It also
		// ignores an empty array, so the current rows stay in that case.
		newfriendcount = 0;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbFriendList", true);
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					// An "OOT" result ends the pull-to-refresh state without touching the data.
					if (result.equals("OOT")) {
						if (sortListView != null) {
							sortListView.onRefreshComplete();
						}
						return;
					}
					JSONArray objusers = null;
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						objusers = object.getJSONArray("data");
						if (!(objusers.length() == 0)) {
							cache.put(LeftDrawerSample.u_id
									+ "mbFriendList", objusers);
							layout_list.setVisibility(View.VISIBLE);
							btn_invite.setVisibility(View.GONE);
							resultcontrul(objusers);
						}
					}
				} catch (Exception e) {
					Utils.showShortToast("刷新失败！请检查网络");
					e.printStackTrace();
				}
				// The refresh state is ended after success, failure or an empty result.
				if (sortListView != null) {
					sortListView.onRefreshComplete();
				}
			}
		});
		task.executeByCheckSDK();

	}

	@Override
	public void onResume() {
		// The warning badge follows Utils.hasNewMes on every resume.
		if (Utils.hasNewMes(5)) {
			iv_warn.setVisibility(View.VISIBLE);
		} else {
			iv_warn.setVisibility(View.GONE);
		}

		// 更新头部新好友信息
		if (BaseListSample.items != null) {
			// Pushes the last known new-friend count to the drawer badge before getMessage reloads
			// and sets it again.
			if (newfriendcount <= 0) {
				SharedUtils.setInt(BanJiaApplication.u_id
						+ "newfriends", 0);
				BaseListSample.items.set(5, new Item("我的好友", 0));
			} else {
				SharedUtils.setInt(BanJiaApplication.u_id
						+ "newfriends", 1);
				BaseListSample.items.set(5, new Item("我的好友", 1));
			}
			BaseListSample.mAdapter.notifyDataSetChanged();
		}
		// Registers this instance again as the single-message push callback, and then reloads.
		PushMessageReceiver.setPushMessageCallBack(this);
		getMessage();
		// isFriendPage is true only between onResume and onPause.
		BanJiaApplication.isFriendPage = true;
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	@Override
	public void onPause() {
		BanJiaApplication.isFriendPage = false;
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	@Override
	public void getPushMessages(String str) {
		// Any single push message triggers a full refresh of the list.
		onRefresh();
	}

	@Override
	public void getPushMessagesAll(String type) {
		// Only "chat", "c_apply" and "notice" pushes show the warning; this callback never hides
		// it, which is left to onResume.
		if (type != null
				&& (type.equals("chat") || type.equals("c_apply") || type
						.equals("notice"))) {
			iv_warn.setVisibility(View.VISIBLE);
		}
	}
}
