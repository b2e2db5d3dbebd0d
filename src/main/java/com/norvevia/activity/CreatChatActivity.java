/*
 * Lets the user pick class members for a new group chat and passes the picks to
 * CreatChatActivity2. Members come from the local FinalDb store or, when none are stored, from a
 * server request whose result is saved back to the store. filledUser then filters them and sets
 * their sort letters, and pinyincontrol sorts and binds them, adding search and side-bar jumps.
 * The selection is kept in three places that must change together: each UserMessage checked flag,
 * the choiceUser list and the imgs list of icon paths shown in the head strip. Row taps and the
 * per-role check boxes both update these three, and each keeps the other's display in step.
 */
package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.UserMessage;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.view.HorizontalListView;
import com.norvevia.view.ImageButton;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.sortlistview.CharacterParser;
import com.norvevia.view.sortlistview.ClearEditText;
import com.norvevia.view.sortlistview.PinyinComparatorMember;
import com.norvevia.view.sortlistview.SideBar;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * ClassName: CreatChatActivity<br>
 * Function: 邀请界面<br>
 * 
 */
public class CreatChatActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	/**
	 * Role check boxes: their row is shown only for the teachers role, and each one selects or
	 * clears every loaded member of that role.
	 */
	private CheckBox cb_par, cb_stu, cb_tea;
	private ClearEditText filter_edit;
	private ListView iv_friend;
	private HorizontalListView hlv_selecte;
	private Button bt_invite;
	private RelativeLayout layout_select;
	private SideBar f_sidrbar;
	private TextView f_dialog;
	private CharacterParser characterParser;
	private PinyinComparatorMember pinyinComparatorMember = new PinyinComparatorMember();
	/**
	 * users holds the filtered, sorted class members; choiceUser holds the members picked for the
	 * chat and is passed on by invite.
	 */
	private ArrayList<UserMessage> users, choiceUser;
	/**
	 * Null until pinyincontrol first runs; onCheckedChanged uses that to tell that no members are
	 * loaded yet.
	 */
	private MyAdapter adapter;
	private ImageLoader imageLoader;
	/**
	 * Static reference set in onCreate so that other screens can reach this activity.
	 */
	public static Activity createChatActivity;
	private DisplayImageOptions imgOptions;
	private FinalDb db;
	private ACache cache;
	private LinearLayout layout_checkbox;
	/**
	 * Icon paths of the selected members, bound to the head strip; onCheckedChanged also treats a
	 * path's presence here as meaning its member is already chosen.
	 */
	private ArrayList<String> imgs;
	private HeadAdapter headAdapter;
	/**
	 * Set while a row tap sets the role boxes in code, so that onCheckedChanged skips the callback
	 * those calls cause instead of reapplying a role-wide selection.
	 */
	private boolean isSetChecked = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_chat);
		createChatActivity = this;
		// The order matters: init binds the views and opens the stores that control and getMessage
		// then use.
		init();
		control();
		getMessage();
	}

	/**
	 * 控件初始化
	 * 
	 */
	private void init() {
		cb_stu = (CheckBox) findViewById(R.id.cb_stu);
		cb_par = ((CheckBox) findViewById(R.id.cb_par));
		cb_tea = ((CheckBox) findViewById(R.id.cb_tea));
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		iv_friend = (ListView) findViewById(R.id.iv_friend);
		layout_select = (RelativeLayout) findViewById(R.id.layout_select);
		hlv_selecte = (HorizontalListView) findViewById(R.id.hlv_selecte);
		bt_invite = (ImageButton) findViewById(R.id.bt_invite);
		f_sidrbar = (SideBar) findViewById(R.id.f_sidrbar);
		f_dialog = (TextView) findViewById(R.id.f_dialog);
		layout_checkbox = (LinearLayout) findViewById(R.id.layout_checkbox);
		// FinalDb keeps members as rows tagged with u_id and c_id; ACache keeps the last server
		// reply as a string.
		db = FinalDb.create(this);
		cache = ACache.get(this);
		characterParser = CharacterParser.getInstance();
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
	}

	/**
	 * 界面控制
	 * 
	 */
	private void control() {
		// A null role is treated like a non-teacher and hides the role box row.
		if (ClassRoomActivity.role != null && ClassRoomActivity.role.equals("teachers")) {
			layout_checkbox.setVisibility(View.VISIBLE);
		} else {
			layout_checkbox.setVisibility(View.GONE);
		}
		// The selection lists are created before any members load, so the listeners below never
		// see them as null.
		choiceUser = new ArrayList<UserMessage>();
		imgs = new ArrayList<String>();
		headAdapter = new HeadAdapter(imgs);
		hlv_selecte.setAdapter(headAdapter);
		cb_stu.setOnCheckedChangeListener(this);
		cb_par.setOnCheckedChangeListener(this);
		cb_tea.setOnCheckedChangeListener(this);
		iv_friend.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Any change of scroll state hides the soft keyboard.
				Utils.hideSoftInput(CreatChatActivity.this);
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	/**
	 * 获取联系人
	 * 
	 */
	private void getMessage() {
		// 从本地数据库中找联系人信息
		users = (ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class,
				"u_id=\"" + BanJiaApplication.u_id + "\" and c_id=\""
						+ ClassRoomActivity.classid + "\"");
		// If the store already has members for this user and class, no server request is made at
		// all.
		if (users != null && !users.isEmpty()) {
			controlMember();
		} else {
			// 本地没有联系人时清掉缓存的应答，以便解析服务器返回的联系人
			cache.put(ClassRoomActivity.classid + BanJiaApplication.u_id
					+ "mbUsersListByClass", "");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("c_id", ClassRoomActivity.classid);
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			// role "all" asks the server for members of every role; filtering by role happens
			// later in filledUser.
			map.put("role", "all");
			PostAsyncTask task = new PostAsyncTask(this, map,
					"/classes/mbUsersListByClass");
			// taskFinish gets the raw reply text; it parses the reply with JSONObject and throws
			// on text that is not JSON, which the catch below handles.
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

				@Override
				public void taskFinish(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// Only code 1 is used; with any other code controlMember is not called, so
						// adapter stays null and the role boxes undo themselves when tapped.
						if (object.getInt("code") == 1) {
							// The reply is read from the cache before and after storing the new
							// one, and the list is rebuilt only if the two differ. The "" + prefix
							// turns a null read into the text "null" so equals never runs on null.
							String os = ""
									+ cache.getAsString(ClassRoomActivity.classid
											+ BanJiaApplication.u_id
											+ "mbUsersListByClass");
							cache.put(ClassRoomActivity.classid
									+ BanJiaApplication.u_id
									+ "mbUsersListByClass", result);
							String ns = ""
									+ cache.getAsString(ClassRoomActivity.classid
											+ BanJiaApplication.u_id
											+ "mbUsersListByClass");
							// 本地数据是否最新
							if (!os.equals(ns)) {
								users = new ArrayList<UserMessage>();
								JSONObject objusers = object
										.getJSONObject("data");
								// data is an object whose values are member records; the keys are
								// only used to reach those values.
								Iterator<?> ite = objusers.keys();
								// 先在数据库中清空之前的联系人
								db.deleteByWhere(UserMessage.class, "u_id=\""
										+ BanJiaApplication.u_id
										+ "\" and c_id=\""
										+ ClassRoomActivity.classid + "\"");
								while (ite.hasNext()) {
									String key = (String) ite.next();
									String json = objusers.getJSONObject(key)
											.toString();
									Gson gson = new Gson();
									// 转成javabean
									UserMessage user = gson.fromJson(json,
											UserMessage.class);
									// Stamping u_id and c_id makes these rows match the where
									// clause in getMessage next time, so the next load skips the
									// server.
									user.setU_id(BanJiaApplication.u_id);
									user.setC_id(ClassRoomActivity.classid);
									// 本地保留联系人
									db.save(user);
									users.add(user);
								}
								// Called once, after all records are parsed and saved.
								controlMember();
							}
						}
					} catch (Exception e) {
						// A parse or store failure still shows the list with whatever users holds
						// at that point, which may be a part-filled list.
						controlMember();
						e.printStackTrace();
					}

				}
			});
			task.executeByCheckSDK();
		}
	}

	/**
	 * 联系人控制
	 * 
	 */
	protected void controlMember() {
		// Teachers keep teacher members (isAll true); for any other role, filledUser drops them.
		if (ClassRoomActivity.role != null && ClassRoomActivity.role.equals("teachers")) {
			if (users != null && !users.isEmpty()) {
				users = filledUser(users, true);
			}
		} else {
			if (users != null && !users.isEmpty()) {
				users = filledUser(users, false);
			}
		}
		if(ClassRoomActivity.role!=null){
			if (ClassRoomActivity.role.equals("teachers")) {
				boolean hasstu = false;
				boolean hastea = false;
				boolean haspar = false;
				// Each role box is shown only if at least one member left after filtering has that
				// role.
				for (int i = 0; i < users.size(); i++) {
					if (users.get(i).getRole().equals("parents")) {
						haspar = true;
					}
					if (users.get(i).getRole().equals("students")) {
						hasstu = true;
					}
					if (users.get(i).getRole().equals("teachers")) {
						hastea = true;
					}
				}
				if (hasstu) {
					cb_stu.setVisibility(View.VISIBLE);
				} else {
					cb_stu.setVisibility(View.GONE);
				}
				if (hastea) {
					cb_tea.setVisibility(View.VISIBLE);
				} else {
					cb_tea.setVisibility(View.GONE);
				}
				if (haspar) {
					cb_par.setVisibility(View.VISIBLE);
				} else {
					cb_par.setVisibility(View.GONE);
				}
			}
		}
		pinyincontrol();
	}

	/**
	 * 拼音首字母控制
	 * 
	 */
	private void pinyincontrol() {
		f_sidrbar.setTextView(f_dialog);
		// A side-bar touch jumps to the first row whose sort letter is the touched letter's first
		// character; -1 means no such row, so the list stays put.
		f_sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				int position = adapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					iv_friend.setSelection(position);
				}
			}
		});
		// A null or empty list is replaced by a new empty one, so the size checks and the adapter
		// below never see null.
		if (users != null && !users.isEmpty()) {
			Collections.sort(users, pinyinComparatorMember);
		} else {
			users = new ArrayList<UserMessage>();
		}
		// The side bar appears at 20 or more members, but getView shows letter headers only above
		// 20: with exactly 20 the side bar shows and no headers do.
		if (users.size() >= 20) {
			f_sidrbar.setVisibility(View.VISIBLE);
		} else {
			f_sidrbar.setVisibility(View.GONE);
		}

		// Reusing the adapter keeps its click handlers bound to the same outer fields.
		if (adapter != null) {
			adapter.refresh(users);
		} else {
			adapter = new MyAdapter(users);
		}
		iv_friend.setAdapter(adapter);
		filter_edit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// An empty query restores the full list and, for teachers, the role boxes. A
				// non-empty query hides them while the list shows only a subset.
				if (TextUtils.isEmpty(s.toString())) {
					adapter.refresh(users);
					if(ClassRoomActivity.role!=null){
						if (ClassRoomActivity.role.equals("teachers")) {
							layout_checkbox.setVisibility(View.VISIBLE);
						}
					}
				} else {
					if(ClassRoomActivity.role!=null){
						if (ClassRoomActivity.role.equals("teachers")) {
							layout_checkbox.setVisibility(View.GONE);
						}
					}
					ArrayList<UserMessage> selUser = new ArrayList<UserMessage>();
					for (UserMessage sortModel : users) {
						// A member matches if the query is part of the name, or if the name's
						// pinyin from getSelling starts with it. For example, "zh" matches a name
						// whose spelling begins "zh…".
						String name = sortModel.getName();
						if (name.indexOf(s.toString()) != -1
								|| characterParser.getSelling(name).startsWith(
										s.toString())) {
							selUser.add(sortModel);
						}
					}
					// The subset is sorted and shown on its own; users is left whole, so clearing
					// the query restores every member.
					Collections.sort(selUser, pinyinComparatorMember);
					adapter.refresh(selUser);
				}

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

	/**
	 * 联系人填充
	 * 
	 * @param user
	 *            联系人
	 * @param isAll
	 *            是否保留老师
	 * @return 填充后的联系人
	 */
	@SuppressLint("DefaultLocale")
	private ArrayList<UserMessage> filledUser(ArrayList<UserMessage> user,
			boolean isAll) {
		// The sort letter is the first character of the name's pinyin, in upper case: a spelling
		// "wang" gives "W". A first character outside A–Z gives "#", which getPositionForSection
		// and getSectionForPosition later read.
		for (int i = 0; i < user.size(); i++) {
			String sortString = characterParser.getSelling(
					user.get(i).getName()).substring(0, 1).toUpperCase();
			if (sortString.matches("[A-Z]")) {
				if (sortString.toUpperCase() != null) {
					user.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					user.get(i).setSortLetters("#");
				}
			} else {
				user.get(i).setSortLetters("#");
			}
			// Every member starts unselected on each load.
			user.get(i).setChecked(0);
			// A member without an icon falls back to its _id for the image path.
			if (user.get(i).getImg_icon() == null
					|| TextUtils.isEmpty(user.get(i).getImg_icon())) {
				user.get(i).setImg_icon(user.get(i).get_id());
			}
			// 去掉不可邀请的联系人：自己、无效id、unin_students，以及不保留时的老师
			if ((!isAll && user.get(i).getRole().equals("teachers"))
					|| user.get(i).get_id().equals(BanJiaApplication.u_id)
					|| user.get(i).get_id().length() < 20
					|| user.get(i).getRole().equals("unin_students")) {
				// Removing in place shifts the next member into slot i, so i is stepped back to
				// check that slot too; the same list object is both changed and returned.
				user.remove(i);
				i--;
			}
		}
		return user;
	}

	/**
	 * 返回
	 * 
	 * @param view
	 *            控件
	 */
	public void back(View view) {
		onBackPressed();
	}

	/**
	 * 取消
	 * 
	 * @param view
	 *            控件
	 */
	public void cancle(View view) {
		onBackPressed();
	}

	/**
	 * 邀请
	 * 
	 * @param view
	 *            控件
	 */
	public void invite(View view) {
		// Needs at least two picks; filledUser always removes the current user's own id, and the
		// toast gives the group minimum as three.
		if (choiceUser != null && choiceUser.size() >= 2) {
			Intent intent = new Intent(this, CreatChatActivity2.class);
			// The chosen members are passed under the key "users".
			intent.putExtra("users", choiceUser);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		} else {
			Utils.showShortToast("群聊人数不能少于3人！");
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide-out animation runs after the screen closes.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Binds either the full users list or a search subset; its own users field can be a different
	 * list from the activity's, which the row handler tells apart by size.
	 */
	public class MyAdapter extends BaseAdapter implements SectionIndexer {

		private ArrayList<UserMessage> users;

		public MyAdapter(ArrayList<UserMessage> users) {
			this.users = users;
		}

		@Override
		public int getCount() {
			return users.size();
		}

		/**
		 * Keeps the given list by reference, so later changes made to that list appear on the next
		 * redraw.
		 */
		public void refresh(ArrayList<UserMessage> users2) {
			this.users = users2;
			notifyDataSetChanged();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final UserMessage mContent = users.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(CreatChatActivity.this)
						.inflate(R.layout.item_phone, null);
				viewHolder.tvTitle = (TextView) convertView
						.findViewById(R.id.title);
				viewHolder.tvLetter = (TextView) convertView
						.findViewById(R.id.catalog);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.iv_head = (RoundAngleImageView) convertView
						.findViewById(R.id.iv_head);
				viewHolder.ck_invite = (CheckBox) convertView
						.findViewById(R.id.ck_invite);
				viewHolder.iv_add = (ImageView) convertView
						.findViewById(R.id.iv_add);
				viewHolder.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				viewHolder.layout_invit = (LinearLayout) convertView
						.findViewById(R.id.layout_invit);
				viewHolder.layout_line = (RelativeLayout) convertView
						.findViewById(R.id.layout_line);
				convertView.setTag(viewHolder);
			} else
				viewHolder = (ViewHolder) convertView.getTag();
			viewHolder.tv_state.setVisibility(View.GONE);
			viewHolder.iv_add.setVisibility(View.GONE);
			// The row check box cannot take taps, so taps reach layout_invit and the box only
			// mirrors the member's checked flag.
			viewHolder.ck_invite.setFocusable(false);
			viewHolder.ck_invite.setClickable(false);
			// The last row's divider runs the full width; the others start 70dp in.
			if (position == users.size() - 1) {
				viewHolder.layout_line.setPadding(0, 0, 0, 0);
			} else {
				viewHolder.layout_line.setPadding(
						Utils.dip2px(CreatChatActivity.this, 70), 0, 0, 0);
			}
			// The section is the char code of the sort letter. A header shows on the first row of
			// each letter, and only when more than 20 rows are bound. For example, with letters A,
			// A, B, row 2 is the first B and gets header "B".
			int section = getSectionForPosition(position);
			if (position == getPositionForSection(section) && users.size() > 20) {
				viewHolder.tvLetter.setVisibility(View.VISIBLE);
				viewHolder.tvLetter.setText(mContent.getSortLetters());
			} else {
				viewHolder.tvLetter.setVisibility(View.GONE);
			}
			if (mContent.getChecked() == 1) {
				viewHolder.ck_invite.setChecked(true);
			} else {
				viewHolder.ck_invite.setChecked(false);
			}
			if (mContent.getTitle() == null || mContent.getTitle().equals("")) {
				viewHolder.tvTitle.setText(mContent.getName());
			} else {
				viewHolder.tvTitle.setText(mContent.getName() + "("
						+ mContent.getTitle() + ")");
			}
			// The image URL is Constant.UrlTop followed by the icon path, which may be the member
			// id set by filledUser.
			imageLoader.displayImage(Constant.UrlTop + mContent.getImg_icon(),
					viewHolder.iv_head, imgOptions, new MyImageLoaderListener());
			viewHolder.layout_invit.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// If this adapter holds as many rows as the activity's list, position is used
					// on that list directly. Otherwise a subset is shown, and the member is found
					// in the full list by _id.
					if (users.get(position).getChecked() == 1) {
						if (users.size() == CreatChatActivity.this.users.size()) {
							CreatChatActivity.this.users.get(position)
									.setChecked(0);
							choiceUser.remove(CreatChatActivity.this.users
									.get(position));
						} else {
							for (int i = 0; i < CreatChatActivity.this.users
									.size(); i++) {
								if (CreatChatActivity.this.users.get(i).get_id()
										.equals(users.get(position).get_id())) {
									CreatChatActivity.this.users.get(i)
											.setChecked(0);
									choiceUser.remove(CreatChatActivity.this.users
											.get(i));
								}
							}
						}
						users.get(position).setChecked(0);
						// Removes the first matching path string, which must be the one added for
						// this member.
						imgs.remove(mContent.getImg_icon());
					} else {
						if (users.size() == CreatChatActivity.this.users.size()) {
							CreatChatActivity.this.users.get(position)
									.setChecked(1);
							choiceUser.add(CreatChatActivity.this.users
									.get(position));
						} else {
							for (int i = 0; i < CreatChatActivity.this.users
									.size(); i++) {
								if (CreatChatActivity.this.users.get(i).get_id()
										.equals(users.get(position).get_id())) {
									CreatChatActivity.this.users.get(i)
											.setChecked(1);
									choiceUser.add(CreatChatActivity.this.users
											.get(i));
								}
							}
						}
						users.get(position).setChecked(1);
						imgs.add(mContent.getImg_icon());
					}
					// With nothing selected the strip is hidden; otherwise the button shows the
					// count, for example "提交(3)" for three picks.
					if (imgs.isEmpty()) {
						layout_select.setVisibility(View.GONE);
					} else {
						layout_select.setVisibility(View.VISIBLE);
						headAdapter.refresh(imgs);
						bt_invite.setText("提交(" + imgs.size() + ")");
					}
					// A role counts as all checked unless one member of it is unchecked, so a role
					// with no members stays true.
					boolean isAllTea = true;
					boolean isAllStu = true;
					boolean isAllPar = true;
					// Suppresses onCheckedChanged for these set-in-code calls; it is cleared again
					// right after.
					isSetChecked = true;
					for (int i = 0; i < CreatChatActivity.this.users.size(); i++) {
						if (CreatChatActivity.this.users.get(i).getRole()
								.equals("teachers")
								&& CreatChatActivity.this.users.get(i)
										.getChecked() == 0) {
							isAllTea = false;
						}
						if (CreatChatActivity.this.users.get(i).getRole()
								.equals("students")
								&& CreatChatActivity.this.users.get(i)
										.getChecked() == 0) {
							isAllStu = false;
						}
						if (CreatChatActivity.this.users.get(i).getRole()
								.equals("parents")
								&& CreatChatActivity.this.users.get(i)
										.getChecked() == 0) {
							isAllPar = false;
						}
					}
					cb_stu.setChecked(isAllStu);
					cb_par.setChecked(isAllPar);
					cb_tea.setChecked(isAllTea);
					isSetChecked = false;
					// Redraws with this adapter's current list, so an active search stays in
					// place.
					refresh(users);
				}
			});
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		/**
		 * Scans the rows in order and returns the first whose sort letter matches the section
		 * code, or -1; every row needs a non-empty sort letter, which filledUser sets.
		 */
		@SuppressLint("DefaultLocale")
		@Override
		public int getPositionForSection(int sectionIndex) {
			for (int i = 0; i < users.size(); i++) {
				String sortStr = users.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == sectionIndex) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			// Returns the letter's char code, for example 'B' gives 66, which
			// getPositionForSection compares against.
			return users.get(position).getSortLetters().charAt(0);
		}

		/**
		 * Gives the first non-space character in upper case if it is A–Z, otherwise "#".
		 */
		private String getAlpha(String str) {
			String sortStr = str.trim().substring(0, 1).toUpperCase();
			if (sortStr.matches("[A-Z]")) {
				return sortStr;
			} else {
				return "#";
			}
		}

		class ViewHolder {
			TextView tvTitle;
			TextView tvLetter;
			TextView tv_title;
			TextView tv_state;
			RoundAngleImageView iv_head;
			CheckBox ck_invite;
			ImageView iv_add;
			LinearLayout layout_invit;
			RelativeLayout layout_line;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The first callback that arrives while the flag is set is skipped and clears the flag.
		if (isSetChecked) {
			isSetChecked = false;
			return;
		}
		if (adapter == null) {// 联系人尚未加载，撤销这次勾选
			buttonView.setChecked(!isChecked);
			return;
		}
		// The role box acts on the full users list, never on a search subset. A member whose icon
		// path is already in imgs is not added to choiceUser a second time.
		switch (buttonView.getId()) {
		case R.id.cb_stu:
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getRole().equals("students")) {
					if (isChecked) {
						users.get(i).setChecked(1);
						if (!imgs.contains(users.get(i).getImg_icon())) {
							imgs.add(users.get(i).getImg_icon());
							choiceUser.add(users.get(i));
						}

					} else {
						users.get(i).setChecked(0);
						if (imgs.contains(users.get(i).getImg_icon())) {
							imgs.remove(users.get(i).getImg_icon());
							choiceUser.remove(users.get(i));
						}
					}
				}
			}
			break;
		case R.id.cb_par:
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getRole().equals("parents")) {
					if (isChecked) {
						users.get(i).setChecked(1);
						if (!imgs.contains(users.get(i).getImg_icon())) {
							imgs.add(users.get(i).getImg_icon());
							choiceUser.add(users.get(i));
						}
					} else {
						users.get(i).setChecked(0);
						if (imgs.contains(users.get(i).getImg_icon())) {
							imgs.remove(users.get(i).getImg_icon());
							choiceUser.remove(users.get(i));
						}
					}
				}
			}
			break;
		case R.id.cb_tea:
			for (int i = 0; i < users.size(); i++) {
				if (users.get(i).getRole().equals("teachers")) {
					if (isChecked) {
						users.get(i).setChecked(1);
						if (!imgs.contains(users.get(i).getImg_icon())) {
							imgs.add(users.get(i).getImg_icon());
							choiceUser.add(users.get(i));
						}
					} else {
						users.get(i).setChecked(0);
						if (imgs.contains(users.get(i).getImg_icon())) {
							imgs.remove(users.get(i).getImg_icon());
							choiceUser.remove(users.get(i));
						}
					}
				}
			}
			break;
		}
		// Same strip and button update as the row tap path.
		if (imgs.isEmpty()) {
			layout_select.setVisibility(View.GONE);
		} else {
			layout_select.setVisibility(View.VISIBLE);
			headAdapter.refresh(imgs);
			bt_invite.setText("提交(" + imgs.size() + ")");
		}
		headAdapter.refresh(imgs);
		// Shows the full list again with the new checked flags.
		adapter.refresh(users);
	}

	/**
	 * Head strip adapter: each call inflates a new view and loads one selected member's icon.
	 */
	public class HeadAdapter extends BaseAdapter {
		private ArrayList<String> imgs;

		public HeadAdapter(ArrayList<String> imgs) {
			this.imgs = imgs;
		}

		/**
		 * Keeps the list it is given by reference; the activity always passes its own imgs list.
		 */
		public void refresh(ArrayList<String> imgs) {
			this.imgs = imgs;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return imgs.size();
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
		public View getView(int position, View convertView, ViewGroup parent) {
			View inflate = View.inflate(CreatChatActivity.this,
					R.layout.item_head, null);
			RoundAngleImageView img = (RoundAngleImageView) inflate
					.findViewById(R.id.img);
			imageLoader.displayImage(Constant.UrlTop + imgs.get(position), img,
					imgOptions, new MyImageLoaderListener());
			return inflate;
		}

	}
}
