/*
 * Shows the roster of the current class for the logged-in user: members are read from a local
 * FinalDb table, refreshed from the server, and students are listed in sorted sections with a
 * letter side bar and a search box. onActivityCreated runs init, then control, then getAdmin.
 * getAdmin fetches the admin count and calls getMessage when that count is cached as nonzero or
 * has changed. getMessage rebuilds the table only when the server's member response differs from
 * the copy kept in ACache. controlMember then links parents to students, counts members and passes
 * the list to pinyincontrol, and push messages rerun getAdmin.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectActivity;
import com.norvevia.adapter.UserAdapter;
import com.norvevia.cache.ACache;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.PushMessages;
import com.norvevia.entity.SelectBean;
import com.norvevia.entity.UserMessage;
import com.norvevia.fragment.invite.InviteFragment;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.StringUtils;
import com.norvevia.view.sortlistview.CharacterParser;
import com.norvevia.view.sortlistview.ClearEditText;
import com.norvevia.view.sortlistview.PinyinComparatorMember;
import com.norvevia.view.sortlistview.SideBar;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * Class description: 班级成员
 */

public class MemberFragment extends Fragment implements View.OnClickListener,IBtnCallListener ,PushMessages,AbsListView.OnScrollListener{

	private View rootView;
	private LinearLayout iv_back;
	private Button iv_add;
	private TextView tv_title;
	private ListView iv_friend;
	private IBtnCallListener mbtnListener;

	private SideBar sideBar;
	private TextView dialog;

	private UserAdapter userAdapter;

	private CharacterParser characterParser;
	/**
	 * Static, so the search watcher, the select screen and onActivityResult all read the list from
	 * the latest controlMember run; pinyincontrol sorts this same object in place, so indexes sent
	 * to SelectActivity match the shown order.
	 */
	private static ArrayList<UserMessage> stuAndLea;
	private PinyinComparatorMember pinyinComparatorMember = new PinyinComparatorMember();
	private ClearEditText mClearEditText;

	private TextView iv_member;

	private RelativeLayout layout_member,relativeLayout1;
	/**
	 * Set when the search box is tapped and reused in onActivityResult to slide the layout back by
	 * the same distance.
	 */
	private int height;
	private ArrayList<UserMessage> classLeader ,students,users;
	/**
	 * newJoin counts members with checked == 0 of any role; teachers counts only checked members
	 * whose role is teachers.
	 */
	private int newJoin,teachers;
	private FinalDb db;
	private Dialog dia;	
	/**
	 * Last known admin count: compared with the server result to decide whether members must be
	 * reloaded, and passed to UserAdapter.
	 */
	private int adminSize = 0;
	private String len  = "";
	private ACache cache;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			default:
				break;
			}
		};
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view recreation and reused instead of being inflated
		// again.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_member, container, false);
		}
        // A reused view may still be attached to its old container, and a view with a parent
        // cannot be added to another one.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must come first because control and getAdmin use the views, database and cache it
		// assigns.
		init();
		control();
		getAdmin();
	}
	/**
	 * 
	 * Description：根据班级id和用户id获取成员信息
	 */
	private void getMessage(){
		// Rows are scoped by both the viewer's u_id and the class id, so two accounts on one
		// device keep separate rosters.
		users = (ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class, "u_id="+"\""+BanJiaApplication.u_id+"\""+" and c_id="+"\""+ClassRoomActivity.classid+"\"");
		if(users == null || users.isEmpty()){
			// Blanking the cached response makes the next server reply differ from it, so that
			// reply is always parsed into the empty table.
			cache.put(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbUsersListByClass", "");
			
			dia  = DialogUtil.getWaitDialog(getActivity(), "加载中");
			dia.show();
		}else{
			// Cached rows are shown right away, and the request below may replace them.
			controlMember();
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", ClassRoomActivity.classid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("role", "all");
		PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/classes/mbUsersListByClass");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {

					try {
						JSONObject object = new JSONObject(result);
						if(object.getInt("code") == 1){
							// The trailing "" turns a missing entry into the text "null", so old
							// and news can be compared with equals.
							String old = cache.getAsString(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbUsersListByClass")+"";
							cache.put(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbUsersListByClass", result);
							String news = cache.getAsString(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbUsersListByClass")+"";
							// An identical response skips the rebuild, so an unchanged roster is
							// not deleted and saved again.
							if(StringUtils.isBlank(news) || news.equals("null") || !news.equals(old)){
								users = new ArrayList<UserMessage>();
								JSONObject objusers = object.getJSONObject("data");
								Iterator<?> ite = objusers.keys(); 
								// Old rows for this user and class are removed before the new set
								// is saved, so members dropped on the server disappear here too.
								db.deleteByWhere(UserMessage.class, "u_id="+"\""+BanJiaApplication.u_id+"\""+" and c_id="+"\""+ClassRoomActivity.classid+"\"");
								while(ite.hasNext()){
									String key = (String)ite.next();
									String json = objusers.getJSONObject(key).toString();
									Gson gson = new Gson();
									UserMessage user = gson.fromJson(json, UserMessage.class);
									// Stamping u_id and c_id makes the saved rows match the where
									// clauses used in this class.
									user.setU_id(BanJiaApplication.u_id);
									user.setC_id(ClassRoomActivity.classid);
									try {
										db.save(user);
									} catch (Exception e) {

										// On a save failure the cache is blanked so the next reply
										// is parsed again, the table is dropped and the loop
										// stops; users keeps the members parsed so far and they
										// are still shown.
										cache.put(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbUsersListByClass", "");

										db.dropTable(UserMessage.class);
										break;
									}
									users.add(user);
								}

								controlMember();
							}
						}
					} catch (Exception e) {

						// Any parse or network error falls back to showing whatever users
						// currently holds.
						controlMember();
						
						e.printStackTrace();
					}
				// Runs on success and failure, so the wait dialog opened on an empty table is
				// always closed.
				if(dia != null && dia.isShowing()){
					dia.dismiss();
				}
			}
		});
		task.executeByCheckSDK();
	}
	/**
	 * 
	 * Description：获取管理员个数
	 */
	public void  getAdmin(){
		// With no cached size, or a cached "0", members are not loaded here and the server answer
		// decides; otherwise the cached count is used and members load at once.
		String size = cache.getAsString(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbAdminListSize");
		if(size == null || size.equals("0")){
			
		}else{
			adminSize = Integer.valueOf(size);
			getMessage();
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", ClassRoomActivity.classid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/classes/mbAdminList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				// Defaults to true, so a failed request or a code other than 1 still triggers a
				// member load.
				boolean isChange = true;
				try {
					JSONObject obj = new JSONObject( result);
					if( obj.getInt("code") == 1){
						cache.put(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbAdminList", obj);
						JSONObject data = obj.getJSONObject("data");
						int size = data.length();
						// Example: cached count 3 and the server returns 3 admin entries, so the
						// load already started above is not repeated; 4 entries triggers a reload.
						// With nothing cached and 0 entries returned, adminSize is already 0 and
						// getMessage is not called.
						if(size == adminSize){
							isChange = false;
						}
						
						else{
							isChange = true;
						}
						adminSize = size;
						cache.put(ClassRoomActivity.classid + BanJiaApplication.u_id + "mbAdminListSize",adminSize+"");
					}
				} catch (Exception e) {
					
					
					e.printStackTrace();
				}
				if(isChange){
					getMessage();
				}

			}
		});
		task.executeByCheckSDK();
	}
	/**
	 * 
	 * Description：排列成员
	 */
	private void controlMember(){

		// Finds checked parents not yet linked to a student, that is with re_id empty or null.
		ArrayList<UserMessage> unlinkedParents = (ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class, "u_id="+"\""+BanJiaApplication.u_id+"\""+" and c_id="+"\""+ClassRoomActivity.classid+"\""+" and role="+"\""+"parents"+"\""+" and (re_id="+"\""+"\""+" or re_id is null)"+" and checked=1");
		if (unlinkedParents != null && !unlinkedParents.isEmpty()) {
			for (int i = 0; i < unlinkedParents.size(); i++) {
				// Looks for a student whose name equals the parent's re_name; double quotes are
				// doubled so the name stays inside the SQL string literal.
				ArrayList<UserMessage> s = (ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class, "u_id="+"\""+BanJiaApplication.u_id+"\""+" and c_id="+"\""+ClassRoomActivity.classid+"\""+" and name="+"\""+String.valueOf(unlinkedParents.get(i).getRe_name()).replace("\"", "\"\"")+"\""+" and role="+"\""+"students"+"\"");
				if (s != null && !s.isEmpty()) {
					// The parent is linked to the first matching student's _id.
					unlinkedParents.get(i).setRe_id(s.get(0).get_id());
					db.update(unlinkedParents.get(i));
				} else {
					// With no student of that name, re_name itself becomes the link key.
					unlinkedParents.get(i).setRe_id(
							unlinkedParents.get(i).getRe_name());
					ArrayList<UserMessage> sers = (ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class, "u_id="+"\""+BanJiaApplication.u_id+"\""+" and c_id="+"\""+ClassRoomActivity.classid+"\""+" and _id="+"\""+String.valueOf(unlinkedParents.get(i).getRe_name()).replace("\"", "\"\"")+"\"");
					if (sers == null || sers.isEmpty()) {
						// If no row has that key as _id, a placeholder student named after re_name
						// is saved and added to users, so it is counted and listed below.
						UserMessage dummyUser = new UserMessage();
						dummyUser.set_id(unlinkedParents.get(i)
								.getRe_name());
						dummyUser.setName(unlinkedParents.get(i)
								.getRe_name());
						dummyUser.setRole("students");
						dummyUser.setChecked(1);
						dummyUser.setU_id(BanJiaApplication.u_id);
						dummyUser.setC_id(ClassRoomActivity.classid);
						dummyUser.setTitle("");
						db.save(dummyUser);
						users.add(dummyUser);
					}
					db.update(unlinkedParents.get(i));
				}
			}
		}
		
		// Counters and lists are reset because controlMember runs again after every refresh.
		newJoin = 0;
		teachers= 0;
		students = new ArrayList<UserMessage>();
		classLeader = new ArrayList<UserMessage>();
		stuAndLea = new ArrayList<UserMessage>();
		ArrayList<UserMessage> stuNoPar = new ArrayList<UserMessage>();
		// Pending members (checked 0) are only counted; checked teachers are only counted;
		// students and unin_students are listed, those with a title also go to classLeader.
		// Parents are not listed.
		for(int i=0;i<users.size();i++){
			if (users.get(i).getChecked() == 0) {
				newJoin ++;
			} else if ("teachers".equals(users.get(i).getRole())) {
				teachers ++;
			} else if ("students".equals(users.get(i).getRole()) || "unin_students".equals(users.get(i).getRole())) {
				if(!TextUtils.isEmpty(users.get(i).getTitle())){
					classLeader.add(users.get(i));
				}
				else
				{
					students.add(users.get(i));
				}
				stuNoPar.add(users.get(i));
				stuAndLea.add(users.get(i));
			}
		}
		// 根据a-z进行排序源数据
		if(stuNoPar != null && !stuNoPar.isEmpty()){
			// filledUser assigns each listed member its section letter before sorting.
			stuAndLea = filledUser(stuAndLea);
		}
		// Example: 25 listed students and 2 checked teachers give the title "班级成员(27)".
		tv_title.setText("班级成员"+"("+(stuAndLea.size()+teachers)+")");

		pinyincontrol(stuAndLea,newJoin,teachers,0);

		// The badge shows the number of pending members and is hidden when there are none.
		if(newJoin <= 0){
			iv_member.setVisibility(View.GONE);
		}else{
			iv_member.setVisibility(View.VISIBLE);
			iv_member.setText(newJoin+"");
		}
		// The first-time prompt appears only to users allowed to invite, and only once, because
		// the flag is then stored as false.
		if(iv_add.getVisibility() == View.VISIBLE){
			boolean isFirstMem = SharedUtils.getBoolean("isFirstMem", true);
			if(isFirstMem){
				DialogUtil.promptDialog(getActivity(), 6, null).show();
				SharedUtils.setBoolean("isFirstMem", false);
			}
		}

	}
	/**
	 * 
	 * Description：拼音控制
	 * @param stuAndLea
	 * @param newJoin
	 * @param teachers
	 * @param stuNoParNu
	 */
	private void pinyincontrol(List<UserMessage> stuAndLea,int newJoin,int teachers,int stuNoParNu){
		sideBar.setTextView(dialog);

		sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

			@Override
			public void onTouchingLetterChanged(String s) {
				// The adapter maps the touched letter's first character to a row position; -1
				// means no section for that letter, so the list is not moved.
				int position = userAdapter.getPositionForSection(s.charAt(0));
				if(position != -1){
					iv_friend.setSelection(position);
				}
			}
		});
	
		if(stuAndLea != null){
			// Sorts the caller's list in place with PinyinComparatorMember; a null list becomes an
			// empty one.
			Collections.sort(stuAndLea, pinyinComparatorMember);
		}else{
			stuAndLea = new ArrayList<UserMessage>();
		}
		// The adapter is rebuilt on each call; the side bar listener reads the userAdapter field
		// at touch time, so it always uses the newest adapter.
		userAdapter = new UserAdapter(getActivity(), stuAndLea,newJoin,teachers,stuNoParNu,adminSize);
		
		// The letter bar appears only when at least 20 entries are listed.
		if(stuAndLea.size() >= 20){
			sideBar.setVisibility(View.VISIBLE);
		}else{
			sideBar.setVisibility(View.GONE);
		}
		
		iv_friend.setAdapter(userAdapter);
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				if (TextUtils.isEmpty(s.toString())) {
					// An empty query restores the full list together with its counts.
					userAdapter.updateListView(MemberFragment.stuAndLea,newJoin,teachers,stuNoParNu,adminSize);
				} else {
					ArrayList<UserMessage> selUser = new ArrayList<UserMessage>();
					// A member matches when the query occurs anywhere in the name or begins the
					// converted text of the name; the filtered list is shown with all counts set
					// to zero.
					for (UserMessage sortModel : MemberFragment.stuAndLea) {
						String name = sortModel.getName();
						if (name.indexOf(s.toString()) != -1
								|| characterParser.getSelling(name).startsWith(
										s.toString())) {
							selUser.add(sortModel);
						}
					}
					Collections.sort(selUser, pinyinComparatorMember);
					userAdapter.updateListView(selUser,0,0,0,0);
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
		// 监听输入框
		mClearEditText.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the search box slides the member layout up by the header's height over
				// 500 ms, and fillAfter keeps it there until onActivityResult slides it back.
				height = relativeLayout1.getHeight();
				TranslateAnimation animation = new TranslateAnimation(0, 0, 0, -height);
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
						
						// Each SelectBean takes its index in stuAndLea as its first value, which
						// is the position that comes back in onActivityResult.
						ArrayList<SelectBean> beans = new ArrayList<SelectBean>();
						if(MemberFragment.stuAndLea != null && !MemberFragment.stuAndLea.isEmpty()){
							for(int i=0;i<MemberFragment.stuAndLea.size();i++){
								SelectBean bean = new SelectBean(i,MemberFragment.stuAndLea.get(i).getName(), MemberFragment.stuAndLea.get(i).getImg_icon(),MemberFragment.stuAndLea.get(i).getTitle());
								beans.add(bean);
								
							}
						}
						Intent intent = new Intent();
						intent.putExtra("arrayList", beans);
						intent.setClass(getActivity(), SelectActivity.class);
						// Request code 2 is the one onActivityResult handles.
						startActivityForResult(intent,2);
						getActivity().overridePendingTransition(R.anim.show, 0);
					}
				});
				layout_member.startAnimation(animation);
				
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(requestCode == 2){
			// The returned position indexes stuAndLea; -1 means nothing was picked, and the list
			// is only slid back.
			int position = data.getExtras().getInt("position");
			if(position != -1){
				// The chosen member opens in SelfFragment with the value 3 and the member's title.
				ClassRoomActivity.changeFragment(new SelfFragment(stuAndLea.get(position),3,stuAndLea.get(position).getTitle()));
			}
			// Reverses the upward slide from -height back to 0.
			TranslateAnimation animation = new TranslateAnimation(0, 0, -height,0);
			animation.setDuration(500);
			animation.setFillAfter(true);
			layout_member.startAnimation(animation);
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void init() {
		adminSize = 0;
		// Registers this fragment so incoming push messages reach getPushMessages and refresh the
		// roster.
		PushMessageReceiver.setPushMessageCallBack(this);
		db = FinalDb.create(getActivity());
		cache = ACache.get(getActivity());
		// Views are looked up through the activity, so this only works once the layout is
		// attached, which is why it runs from onActivityCreated.
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		iv_add = (Button) getActivity().findViewById(R.id.iv_add);
		tv_title = (TextView) getActivity().findViewById(R.id.tv_title);
		iv_friend = (ListView) getActivity().findViewById(R.id.iv_friend);
		sideBar = (SideBar) getActivity().findViewById(R.id.sidrbar);
		dialog = (TextView) getActivity().findViewById(R.id.dialog);
		mClearEditText = (ClearEditText) getActivity().findViewById(R.id.filter_edit);
		// 实例化汉字转拼音类
		characterParser = CharacterParser.getInstance();
		relativeLayout1 = (RelativeLayout) getActivity().findViewById(R.id.relativeLayout1);
		layout_member = (RelativeLayout) getActivity().findViewById(R.id.layout_member);
		mClearEditText = (ClearEditText) getActivity().findViewById(R.id.filter_edit);
		iv_member = (TextView) getActivity().findViewById(R.id.iv_member);
	}
	private void control() {
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_friend.setOnScrollListener(this);
		// The invite button is hidden for parents or students whose invite permission is not 1.
		if(ClassRoomActivity.role.equals("parents") && ClassRoomActivity.power.getP_i_m() != 1){
			iv_add.setVisibility(View.INVISIBLE);
		}else if(ClassRoomActivity.role.equals("students") && ClassRoomActivity.power.getS_i_m() != 1){
			iv_add.setVisibility(View.INVISIBLE);		
		}
		// The admin check is separate, so an admin without the admin invite permission loses the
		// button even if the role check allowed it.
		if(ClassRoomActivity.admin == 1 && ClassRoomActivity.power.getA_i_m() != 1){
			iv_add.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * 为ListView填充数据
	 * 
	 * @param user
	 * @return
	 */
	private ArrayList<UserMessage> filledUser(ArrayList<UserMessage> user) {
		for (int i = 0; i < user.size(); i++) {
			// 汉字转换成拼音
			if(user.get(i).getTitle() != null && !user.get(i).getTitle().equals("")){
				user.get(i).setSortLetters("班干部");
			}else{
				// Example: if getSelling returns text starting with "z", the section is "Z"; a
				// first character outside A-Z, such as a digit, gives "#".
				String sortString = characterParser
						.getSelling(user.get(i).getName()).substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					user.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					user.get(i).setSortLetters("#");
				}
			}

		}
		return user;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			// Back is handed to the host activity as the message "classroom"; mbtnListener was set
			// in onAttach.
			mbtnListener.transfermsg("classroom");
			break;
		case R.id.iv_add:
			// 邀请好友
			Intent intent = new Intent(getActivity(), InviteFragment.class);
			Bundle mBundle = new Bundle();
			// The current class object is passed as a serializable extra to the invite screen.
			mBundle.putSerializable("userClass", ClassRoomActivity.userclass);
			intent.putExtras(mBundle);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;

		default:
			break;
		}
	}
	@Override
	public void onAttach(Activity activity) {
		try {
			// A cast failure is caught and ignored, leaving mbtnListener null.
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {
			
		}
		super.onAttach(activity);
	}
	@Override
	public void transfermsg(String msg) {
	}
	@Override
	public void getPushMessages(String str) {
		// Any push message reruns the full refresh, starting from the admin count.
		getAdmin();
	}
	@Override
	public void onResume() {
		// The flag is true only while this screen is in the foreground and is cleared again in
		// onPause.
		BanJiaApplication.isOtherClass=true;
		super.onResume();
	}
	@Override
	public void onPause() {
		BanJiaApplication.isOtherClass=false;
		super.onPause();
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		InputMethodManager imm = (InputMethodManager) getActivity()
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Any change of scroll state hides the soft keyboard, for example after typing in the
		// search box.
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}

}
