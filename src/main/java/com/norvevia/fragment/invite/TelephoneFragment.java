/*
 * Lists the phone's contacts so the user can pick some and invite them by SMS, either to the app
 * in general or, when InviteFragment.userclass is set, to that class. On each resume an
 * AsyncQueryHandler reads the contacts provider. Its callback keeps valid mobile numbers and
 * passes them to registPhone, which shows any cached server answer first and then asks the server
 * which numbers belong to registered users. controlPhone merges that answer with the contacts and
 * drops the current user plus class members or real friends; filledData then gives each entry a
 * section title and pinyincontrol sorts and shows the list. Checkbox callbacks fill the names list
 * shown in the horizontal strip, and the invite button sends the SMS and reports the numbers to
 * the server.
 */
package com.norvevia.fragment.invite;

import android.annotation.SuppressLint;
import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.adapter.PhoneAdapter;
import com.norvevia.cache.ACache;
import com.norvevia.entity.Friends;
import com.norvevia.entity.UserMessage;
import com.norvevia.entity.UserSelf;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.regex.Matcher;
import com.norvevia.view.HorizontalListView;
import com.norvevia.view.ImageButton;
import com.norvevia.view.sortlistview.CharacterParser;
import com.norvevia.view.sortlistview.ClearEditText;
import com.norvevia.view.sortlistview.SideBar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/*
 * @category 手机联系人列表
 */
public class TelephoneFragment extends Fragment implements View.OnClickListener,
		PhoneAdapter.GetChecked {
	private View rootView;
	private SideBar sideBar;
	private TextView dialog;
	private HorizontalListView hlv_selecte;
	private RelativeLayout layout_select;
	/** 手机联系人 */
	private AsyncQueryHandler asyncQuery;
	/**
	 * Contacts read from the provider whose number passed Matcher.verifyPhoneNumber, with dashes
	 * and spaces removed; _id holds the provider contact id, not a server id.
	 */
	private ArrayList<UserSelf> contacts;
	private Gson gson;
	private FinalDb db;
	/**
	 * Working list built by controlPhone: registered users first, then unmatched contacts
	 * appended; filledData reads it by the same index as the names array.
	 */
	private ArrayList<UserSelf> users;
	/**
	 * Full sorted list backing the adapter; filterData filters and re-sorts it.
	 */
	private static List<UserSelf> SourceDateList;
	private PhoneAdapter adapter;
	private ListView sortListView;
	private ClearEditText mClearEditText;

	private CharacterParser characterParser;
	/**
	 * List the adapter currently shows; checkCallBack positions index into it, so it must stay the
	 * same list the adapter was last given.
	 */
	private List<UserSelf> filterDateList;

	private Button bt_invite;
	/**
	 * Count of checked entries, shown on the invite button; reset to 0 in onResume.
	 */
	private int selectnumber = 0;
	private ACache cache;
	private MyHListView hlvadapter;
	/**
	 * Checked entries, newest first; must be the same list instance hlvadapter holds so
	 * notifyDataSetChanged shows changes.
	 */
	private ArrayList<UserSelf> names;
	private ArrayList<Friends> allfriends;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and reused when the fragment's view is recreated.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_telephone, container,
					false);
		}

		ViewGroup parent = (ViewGroup) rootView.getParent();

		// A view cannot be added to a second parent, so it is detached from the old container
		// before being returned again.
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before control, which uses the views and adapter that init finds and
		// creates.
		init();
		control();
	}

	@Override
	public void onResume() {
		// Re-queries contacts on every resume; selection state is cleared so it cannot point at
		// entries of the old list.
		readContacts();
		names = new ArrayList<UserSelf>();
		// Hands the new empty list to the strip adapter, keeping the names field and the adapter's
		// list the same object.
		hlvadapter.refresh(names);
		selectnumber = 0;
		layout_select.setVisibility(View.GONE);
		super.onResume();
	}

	private void readContacts() {
		Uri uri = Uri.parse("content://com.android.contacts/data/phones");
		String[] projection = { "display_name", "data1",
				"sort_key", "contact_id", "photo_id" };
		// Sorted by the provider's sort key; the result arrives in
		// MyAsyncQueryHandler.onQueryComplete on the handler's thread.
		asyncQuery.startQuery(0, null, uri, projection, null, null,
				"sort_key COLLATE LOCALIZED asc");
	}

	/**
	 * 获取并解析已注册了班家手机号码
	 */
	private void registPhone() {
		if (!contacts.isEmpty()) {
			String phone = "";
			// Builds a comma list of numbers, e.g. two valid contacts give "A,B," and the trailing
			// comma is cut below to "A,B".
			for (int i = 0; i < contacts.size(); i++) {
				String ponenu = contacts.get(i).getPhone()
						.replace("-", "").replace(" ", "");
				if (Matcher.verifyPhoneNumber(ponenu))
					phone += ponenu + ",";
			}

			if (!TextUtils.isEmpty(phone)) {
				phone = phone.substring(0, phone.length() - 1);

				JSONObject data = cache.getAsJSONObject(BanJiaApplication.u_id
						+ "mbCheckContacts");
				// The cached answer is shown at once; the list is rebuilt a second time when the
				// network reply arrives.
				if (data != null) {
					// 先用缓存的数据显示
					controlPhone(data);
				}

				Map<String, Object> map = new HashMap<String, Object>();
				map.put("token", BanJiaApplication.token);
				map.put("u_id", BanJiaApplication.u_id);
				map.put("contacts", phone);

				PostAsyncTask task = new PostAsyncTask(getActivity(), map,
						"/users/mbCheckContacts");
				task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
					@Override
					public void taskFinish(String result) {
						try {
							JSONObject object = new JSONObject(result);
							if (object.getInt("code") == 1) {
								users = new ArrayList<UserSelf>();
								JSONObject data = object.getJSONObject("data");
								Iterator<?> ito = data.keys();
								// Only a non-empty data object is cached, so an empty reply does
								// not overwrite earlier cached results.
								if (ito.hasNext()) {
									cache.put(BanJiaApplication.u_id
											+ "mbCheckContacts", data);
								}
								controlPhone(data);
							} else {
								// Any non-success code or parse error still calls controlPhone
								// with no registered users, so plain contacts are still listed.
								controlPhone(new JSONObject());
							}
						} catch (Exception e) {
							e.printStackTrace();
							controlPhone(new JSONObject());
						}
					}
				});
				task.executeByCheckSDK();
			}
		}
	}

	private void controlPhone(JSONObject data) {
		try {
			users = new ArrayList<UserSelf>();
			Iterator<?> ito = data.keys();
			while (ito.hasNext()) {
				String key = (String) ito.next();
				// Each value of the data object is one registered user; entries Gson cannot map
				// are skipped silently.
				JSONObject us = data.getJSONObject(key);
				try {
					UserSelf user = gson.fromJson(us.toString(), UserSelf.class);
					// This title marks registered users; filledData keeps it and the comparator
					// sorts this group before letter sections.
					user.setTitle("已注册班家的成员");
					users.add(user);
				} catch (Exception e) {
				}
			}
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).get_id().equals(BanJiaApplication.u_id)) {
					users.remove(i);
				}
			}

			// 邀请人
			if (InviteFragment.userclass == null) {
				controlMember();
			} else {
				// 邀请班级成员
				controlMemberClass();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 邀请已注册了班家班级好友
	 */
	private void controlMemberClass() {
		// Local members of the current class for this user, matched below by id so they are not
		// offered again.
		List<UserMessage> cuser = db.findAllByWhere(UserMessage.class,
				"u_id=\"" + BanJiaApplication.u_id + "\" and c_id=\""
						+ ClassRoomActivity.classid + "\"");
		ArrayList<UserSelf> userse = new ArrayList<UserSelf>();
		if (users != null && !users.isEmpty()) {
			for (int i = 0; i < users.size(); i++) {
				boolean isdouble = false;
				for (int j = 0; j < cuser.size(); j++) {
					if (users.get(i).get_id().equals(cuser.get(j).get_id())) {
						isdouble = true;
					}
				}
				if (!isdouble) {
					userse.add(users.get(i));
				}
			}
		}
		users = userse;
		if (users != null) {
			// Merges contacts by exact phone text: a registered match takes the contact's display
			// name, an unmatched contact is appended as a plain entry.
			for (int j = 0; j < contacts.size(); j++) {
				boolean has = false;
				for (int i = 0; i < users.size(); i++) {
					if (contacts.get(j).getPhone().equals(users.get(i).getPhone())) {
						users.get(i).setR_name(contacts.get(j).getR_name());
						has = true;
					}
				}
				if (!has) {
					users.add(contacts.get(j));
				}
			}
		}
		// Nothing is sorted or shown when both lists are empty, so the previous list stays on
		// screen.
		if (!users.isEmpty()) {
			String[] names = new String[users.size()];
			for (int i = 0; i < users.size(); i++) {
				names[i] = users.get(i).getR_name();
			}
			// 根据a-z进行排序源数据
			SourceDateList = filledData(names);
			pinyincontrol(SourceDateList);
		}
	}

	/**
	 * 邀请人
	 */
	private void controlMember() {
		if (users != null) {
			for (int j = 0; j < contacts.size(); j++) {
				boolean has = false;
				for (int i = 0; i < users.size(); i++) {
					if (contacts.get(j).getPhone().equals(users.get(i).getPhone())) {
						users.get(i).setR_name(contacts.get(j).getR_name());
						has = true;
					}
				}
				if (!has) {
					users.add(contacts.get(j));
				}
			}
		}
		if (users != null) {
			JSONArray objusers = cache.getAsJSONArray(LeftDrawerSample.u_id
					+ "mbFriendList");
			String json = "";
			if (objusers != null) {
				json = objusers.toString();
			}
			// When nothing is cached the json text stays empty, and the null check below covers
			// the case where Gson yields no list.
			allfriends = gson.fromJson(json,
					new TypeToken<ArrayList<Friends>>() {
					}.getType());
			if (allfriends != null && !allfriends.isEmpty()) {
				for (int i = 0; i < users.size(); i++) {
					for (int j = 0; j < allfriends.size(); j++) {
						// Friends are matched by server id, so only registered entries can match;
						// appended contacts carry provider ids.
						if (users.get(i).get_id()
								.equals(allfriends.get(j).get_id())) {
							// 是否是真实好友
							if (allfriends.get(j).getChecked() == 0) {
								// 虚拟好友
								users.get(i).setSex(3);
							} else {
								// 真实好友移除
								users.remove(i);
								// Stepping i back keeps the next element, which shifted into slot
								// i, from being skipped; break leaves the inner friend loop for
								// the removed user.
								i--;
								break;
							}
						}
					}
				}
			}

			// names[i] and users[i] stay aligned; filledData relies on that index pairing.
			String[] names = new String[users.size()];
			for (int i = 0; i < users.size(); i++) {
				names[i] = users.get(i).getR_name();
			}
			// 根据a-z进行排序源数据
			SourceDateList = filledData(names);
			pinyincontrol(SourceDateList);
		}
	}

	private void init() {
		gson = new Gson();
		// The cache, database and view lookups all need the host activity, which is why init runs
		// from onActivityCreated.
		cache = ACache.get(getActivity());
		db = FinalDb.create(getActivity());

		characterParser = CharacterParser.getInstance();
		// Views are looked up through the activity, so these ids must exist in the attached
		// hierarchy by this point.
		sideBar = (SideBar) getActivity().findViewById(R.id.f_sidrbar);
		dialog = (TextView) getActivity().findViewById(R.id.f_dialog);
		hlv_selecte = (HorizontalListView) getActivity().findViewById(
				R.id.hlv_selecte);
		layout_select = (RelativeLayout) getActivity().findViewById(
				R.id.layout_select);
		// Assigned to a Button field, so this ImageButton type must extend Button.
		bt_invite = (ImageButton) getActivity().findViewById(R.id.bt_invite);

		mClearEditText = (ClearEditText) getActivity().findViewById(
				R.id.filter_edit);

		sortListView = (ListView) getActivity().findViewById(R.id.iv_friend);

		asyncQuery = new MyAsyncQueryHandler(getActivity()
				.getContentResolver());
	}

	private void control() {
		layout_select.setVisibility(View.GONE);
		names = new ArrayList<UserSelf>();
		hlvadapter = new MyHListView(names);
		hlv_selecte.setAdapter(hlvadapter);
		bt_invite.setOnClickListener(this);
	}

	/**
	 * 对数据排序，并设置侧边栏、列表和搜索框
	 * 
	 * @param SourceDateList
	 */
	public void pinyincontrol(List<UserSelf> SourceDateList) {
		/** 设置右侧触摸监听 */
		sideBar.setTextView(dialog);
		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					sortListView.setSelection(position);
				}
			}
		});

		sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});

		/*
		 * 对数据进行排序  
		 */
		if (SourceDateList != null) {
			// Order: "@" first, then registered users, then A–Z by compareTo, then "#" last; e.g.
			// "B" vs the registered title hits the fourth branch and returns 1, so "B" sorts after
			// it.
			Collections.sort(SourceDateList, new Comparator<UserSelf>() {
				@Override
				public int compare(UserSelf o1, UserSelf o2) {
					int i = -1;
					if (o1.getTitle().equals(o2.getTitle())) {
						i = 0;
					} else if (o1.getTitle().equals("@") || o2.getTitle().equals("#")) {
						i = -1;
					} else if (o1.getTitle().equals("#")
							|| o2.getTitle().equals("@")) {
						i = 1;
					} else if (o1.getTitle().equals("@")
							|| o2.getTitle().equals("已注册班家的成员")) {
						i = 1;
					} else if (o1.getTitle().equals("已注册班家的成员")
							|| o2.getTitle().equals("@")) {
						i = -1;
					} else {
						i = o1.getTitle().compareTo(o2.getTitle());
					}
					return i;
				}
			});
		} else {
			// Assigns the parameter, which hides the static field of the same name.
			SourceDateList = new ArrayList<UserSelf>();
		}

		// The letter sidebar is shown only for 20 or more entries.
		if (SourceDateList.size() >= 20) {
			sideBar.setVisibility(View.VISIBLE);
		} else {
			sideBar.setVisibility(View.GONE);
		}
		/*
		 * 需要传过去数据
		 */
		if (adapter == null) {
			adapter = new PhoneAdapter(getActivity(), SourceDateList, this);
		} else {
			adapter.updateListView(SourceDateList);
		}
		filterDateList = SourceDateList;
		sortListView.setAdapter(adapter);
		// A new watcher is registered each time this method runs.
		mClearEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 根据输入框输入值的改变来过滤搜索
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

	}

	private List<UserSelf> filledData(String[] date) {
		List<UserSelf> mSortList = new ArrayList<UserSelf>();
		for (int i = 0; i < date.length; i++) {
			// Index i reads users while date[i] holds the same user's name, so users must not
			// change between building names and this call.
			if (users.get(i).getBitimg() == null) {
				users.get(i).setImg_icon(users.get(i).getImg_icon());
			} else {
				users.get(i).setBitimg(users.get(i).getBitimg());
			}
			// 汉字转换成拼音
			String pinyin = characterParser.getSelling(date[i]);
			// First pinyin letter picks the section, e.g. a name whose pinyin starts with "w" gets
			// "W"; non-letters go to "#".
			String sortString = pinyin.substring(0, 1).toUpperCase();
			// 正则表达式，判断首字母是否是英文字母
			if (users.get(i).getTitle() != null
					&& users.get(i).getTitle().equals("已注册班家的成员")) {
				users.get(i).setTitle("已注册班家的成员");
			} else if (sortString.matches("[A-Z]")) {
				users.get(i).setTitle(sortString.toUpperCase());
			} else {
				users.get(i).setTitle("#");
			}
			mSortList.add(users.get(i));
		}
		return mSortList;

	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<UserSelf>();
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList = SourceDateList;
		} else {
			filterDateList.clear();
			// Keeps entries whose name contains the text, or whose pinyin starts with it; e.g.
			// typing one character of a name matches that name.
			for (UserSelf sortModel : SourceDateList) {
				String name = sortModel.getR_name();
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSelling(name).startsWith(
								filterStr.toString())) {
					filterDateList.add(sortModel);
				}
			}
		}
		// 根据a-z进行排序
		Collections.sort(SourceDateList, new Comparator<UserSelf>() {
			@Override
			public int compare(UserSelf o1, UserSelf o2) {
				int i = -1;
				if (o1.getTitle().equals(o2.getTitle())) {
					i = 0;
				} else if (o1.getTitle().equals("@") || o2.getTitle().equals("#")) {
					i = -1;
				} else if (o1.getTitle().equals("#")
						|| o2.getTitle().equals("@")) {
					i = 1;
				} else if (o1.getTitle().equals("@")
						|| o2.getTitle().equals("已注册班家的成员")) {
					i = 1;
				} else if (o1.getTitle().equals("已注册班家的成员")
						|| o2.getTitle().equals("@")) {
					i = -1;
				} else {
					i = o1.getTitle().compareTo(o2.getTitle());
				}
				return i;
			}
		});
		adapter.updateListView(filterDateList);
	}

	@SuppressLint("HandlerLeak")
	private class MyAsyncQueryHandler extends AsyncQueryHandler {
		
		public MyAsyncQueryHandler(ContentResolver cr) {
			super(cr);
		}

		@Override
		protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
			// An empty or null cursor leaves contacts and the shown list unchanged and skips the
			// server check.
			if (cursor != null && cursor.getCount() > 0) {
				cursor.moveToFirst();
				contacts = new ArrayList<UserSelf>();
				for (int i = 0; i < cursor.getCount(); i++) {
					cursor.moveToPosition(i);
					String name = cursor.getString(0);
					// Dashes and spaces are stripped here as in registPhone, so the phone
					// comparisons in the merge loops see the same format.
					String number = cursor.getString(1)
							.replace("-", "").replace(" ", "");
					/*
					 * sortKey就是联系人的拼音  
					 */
					String sortKey = cursor.getString(2);
					int contactId = cursor.getInt(3);
					/*
					 * 只保留有效的手机号码
					 */
					if (Matcher.verifyPhoneNumber(number)) {
						UserSelf modle = new UserSelf();
						modle.setR_name(name);
						modle.setPhone(number);
						// Provider sort key used as a provisional title; filledData replaces it
						// for every entry it processes.
						modle.setTitle(sortKey);
						modle.set_id(contactId + "");
						contacts.add(modle);
					}
				}
				registPhone();
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_invite:
			String pho = "";
			String phone = "";
			// Numbers are joined with ";" for the smsto URI and with "," for the server, e.g.
			// "A;B" and "A,B" after trimming.
			for (int i = 0; i < names.size(); i++) {
				pho += names.get(i).getPhone() + ";";
				phone += names.get(i).getPhone() + ",";
			}

			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_SENDTO);
			// Trimming the last separator needs at least one selected entry; with none, length - 1
			// is -1 and substring throws.
			intent.setData(Uri.parse("smsto:" + pho.substring(0, pho.length() - 1)));
			if (InviteFragment.userclass == null) {
				String tem1 = "班家是一个方便老师，家长，学生有效沟通的平台，在这里你可以找到属于你的班级家庭，你可以和班级成员无间隙沟通，你可以随时随地分享班级生活，快来一起加入吧！"
						+ Constant.ADD;
				SharedUtils.getString("tem1", tem1);
				intent.putExtra("sms_body", tem1);
			} else {
				try {
					// 邀请成员加入班级
					if (InviteFragment.userclass.getNumber() != 0) {
						intent.putExtra("sms_body", "我在"
								+ InviteFragment.userclass.getName()
								+ "(班号:"
								+ InviteFragment.userclass.getNumber()
								+ ")"
								+ "等你呢，快来加入吧！" + Constant.ADD);
					} else {
						intent.putExtra("sms_body", "我在"
								+ InviteFragment.userclass.getName()
								+ "班等你呢，快来加入吧！" + Constant.ADD);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			startActivity(intent);
			// 提交已发送邀请的好友注册状态
			registRet(phone.substring(0, phone.length() - 1));
			break;
		}
	}

	/**
	 * 提交已发送邀请的好友注册状态
	 */
	public void registRet(String phone) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("phone", phone);

		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbInvite");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Only parses the code; the result is not used further.
					object.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		task.executeByCheckSDK();
	}

	@Override
	public void checkCallBack(int position, boolean ischeck) {
		// Called by PhoneAdapter with a position in filterDateList, so it must match the list the
		// adapter shows.
		layout_select.setVisibility(View.VISIBLE);
		if (ischeck) {
			selectnumber++;
			names.add(0, filterDateList.get(position));
			// Sex doubles as a state flag here: 1 checked, 0 unchecked; controlMember sets 3 for
			// non-real friends.
			filterDateList.get(position).setSex(1);
		} else {
			selectnumber--;
			// Removes by object, so the entry must be the same instance that was added when
			// checked.
			names.remove(filterDateList.get(position));
			filterDateList.get(position).setSex(0);
		}
		bt_invite.setText("邀请(" + selectnumber + ")");
		hlvadapter.notifyDataSetChanged();
		adapter.updateListView(filterDateList);
		// The selection strip is hidden again once the count drops to zero.
		if (selectnumber <= 0) {
			layout_select.setVisibility(View.GONE);
		}
	}

	public class MyHListView extends BaseAdapter {
		private ArrayList<UserSelf> names;

		public MyHListView(ArrayList<UserSelf> names) {
			this.names = names;
		}

		public void refresh(ArrayList<UserSelf> names) {
			// Replaces the list reference; callers pass the fragment's names so both keep pointing
			// at one list.
			this.names = names;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return names.size();
		}

		@Override
		public Object getItem(int position) {
			return names.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row is inflated for each call; convertView is not reused.
			View view = View.inflate(getActivity(),
					R.layout.item_phoneselect, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			String name = names.get(position).getR_name();
			// 只显示名字的最后一个字
			String sho = name.substring(name.length() - 1, name.length());
			tv_name.setText(sho);
			return view;
		}
	}
}
