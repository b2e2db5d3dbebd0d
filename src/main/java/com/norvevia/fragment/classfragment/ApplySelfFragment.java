/*
 * Shows a pending request to join a class from a teacher, parent or student, fills in the
 * applicant's profile from the server, and lets the class owner accept or refuse it.
 * onActivityCreated binds views from the host activity, fills name, title and avatar from the
 * passed UserMessage, then posts /users/mbGetUserInfo to fill the request text, sex icon, phone
 * row and birthday row. For type 3 it reads the applicant's parents from the local FinalDb, draws
 * a row per parent, and fetches each parent's profile into the shared parents list that the row
 * click listeners search. Accept goes through searchStu, which either calls agreeApplay or opens
 * ConfirmStudentActivity; refuse posts /classes/mbRefuseJoin. Both successful outcomes decrement
 * the class's pending-member count and return to MemberFragment.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.ConfirmStudentActivity;
import com.norvevia.activity.R;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Student;
import com.norvevia.entity.UserMessage;
import com.norvevia.entity.UserSelf;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.ImageButton;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

 /**
  * The three-argument constructor is what supplies the applicant, type and title; the annotation
  * silences the lint check on non-default fragment constructors.
  */
 @SuppressLint("ValidFragment")
 public class ApplySelfFragment extends Fragment implements IBtnCallListener,View.OnClickListener {

	private Button bt_accept, bt_ignore;

	private IBtnCallListener mbtnListener;

	private LinearLayout iv_back,layout_message,layout_parent;

	private TextView iv_member, tv_name, tv_job, tv_message,tv_par;

	private RoundAngleImageView iv_selfimg;

	private UserMessage cliclUser;

	private String userid;

	private int type;// 1 老师 2 家长 3 学生

	private ImageView iv_sex;

	private ImageLoader imageLoader;

	private DisplayImageOptions imgOptions;

	private String title;

	private ArrayList<Student> students;

	/**
	 * Applicant profile parsed in getMessage's callback; it stays null until that response
	 * arrives, so a type 3 accept tap before then does nothing.
	 */
	private UserSelf user;

	/**
	 * Created lazily in controlparMessage and filled in the order parent responses arrive, not the
	 * order of the local rows, which is why MyOnClickListener looks entries up by id.
	 */
	private ArrayList<UserSelf> parents;

	/**
	 * Shared by accept and refuse; each request replaces the reference and its callback dismisses
	 * whatever dialog the field holds at that moment.
	 */
	private Dialog dialogwait;

	private FinalDb db;

	public ApplySelfFragment() {

	}

	/**
	 * cliclUser must be non-null because its id is read here and its role, name and icon are read
	 * later.
	 */
	public ApplySelfFragment(UserMessage cliclUser, int type, String title) {
		this.cliclUser = cliclUser;
		this.userid = cliclUser.get_id();
		this.type = type;// 1 老师 2 家长 3 学生
		this.title = title;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return inflater
				.inflate(R.layout.fragment_applyselfmessage, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first: control and the network callbacks use the views, image loader and
		// database that init assigns.
		init();// 初始化
		control();// 设置点击事件
		getMessage();
		if (type == 3) {// 显示成员的家长信息
			getParentMessage();
		}

	}

	/**
	 * Fetches the applicant's profile; for the "unin_students" role the lookup uses getCb_id
	 * rather than the applicant's own id.
	 */
	private void getMessage() {
		String other_id = userid;
		if (cliclUser.getRole().equals("unin_students")) {
			// 孩子，获取孩子信息
			other_id = cliclUser.getCb_id();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("other_id", other_id);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbGetUserInfo");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// Any code other than 1 is ignored, and parse errors are only printed, leaving
					// the views as control set them.
					if (code == 1) {
						JSONObject objusers = object.getJSONObject("data");
						String json = objusers.toString();
						Gson gson = new Gson();
						user = gson.fromJson(json, UserSelf.class);
						// 获取数据后填入数据
						if (type == 1) {
							tv_message.setText(user.getR_name() + "老师申请加入您的班级！");
						} else if (type == 2) {
							tv_message.setText(user.getR_name() + "申请成为" + title);
						} else if (type == 3) {
							tv_message.setText(user.getR_name() + "申请成为您班中的学生");
						}

						// 1 shows the male icon, -1 hides the icon, and any other value (0, 2,
						// ...) falls to the female icon.
						if (user.getSex() == 1) {// 男
							iv_sex.setBackgroundResource(R.drawable.male);
						} else if (user.getSex() == -1) {// 未设置性别
							iv_sex.setVisibility(View.GONE);
						} else {// 女

							iv_sex.setBackgroundResource(R.drawable.female);
						}
						prefectSelfMes(user);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			// Appends rows to layout_message, so a repeated response would add the phone and
			// birthday rows a second time.
			private void prefectSelfMes(final UserSelf user) {

				tv_job.setText(user.getTitle());
				// 添加信息
				View view = View.inflate(getActivity(),
						R.layout.inflater_self, null);
				TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
				TextView tv_content = (TextView) view
						.findViewById(R.id.tv_content);
				RelativeLayout layout_selfmes = (RelativeLayout) view
						.findViewById(R.id.layout_selfmes);
				// 加载图片
				imageLoader.displayImage(Constant.UrlTop + user.getImg_icon(),
						iv_selfimg, imgOptions, new MyImageLoaderListener());

				// The inflated row is added only when a phone exists; tapping it offers call or
				// SMS, and the third dialog button does nothing.
				if (!TextUtils.isEmpty(user.getPhone())) {
					tv_title.setText("移动电话");
					tv_content.setText(user.getPhone());
					layout_selfmes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							DialogUtil.MoreTwoDialog(getActivity(), "打电话",
									"发短信", new DialogUtil.ThreeButtonCallBack() {

										@Override
										public void onButton3Click() {
										}

										@Override
										public void onButton2Click() {
											// 发短信
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_SENDTO);
											intent.setData(Uri.parse("smsto:"
													+ user.getPhone()));
											startActivity(intent);
										}

										@Override
										public void onButton1Click() {
											// 打电话
											Intent phoneIntent = new Intent(
													Intent.ACTION_CALL,
													Uri.parse("tel:"
															+ user.getPhone()));
											// 启动
											startActivity(phoneIntent);
										}
									}).show();
						}
					});
					layout_message.addView(view);
				}
				// Birthday rows reuse the same layout but hide both action icons, since there is
				// nothing to call or text.
				if (!TextUtils.isEmpty(user.getBirth())) {
					View viewbi = View.inflate(getActivity(),
							R.layout.inflater_self, null);
					TextView tv_titlebi = (TextView) viewbi
							.findViewById(R.id.tv_title);
					TextView tv_contentbi = (TextView) viewbi
							.findViewById(R.id.tv_content);
					ImageView iv_smsbi = (ImageView) viewbi
							.findViewById(R.id.iv_sms);
					ImageView iv_callbi = (ImageView) viewbi
							.findViewById(R.id.iv_call);
					iv_smsbi.setVisibility(View.GONE);
					iv_callbi.setVisibility(View.GONE);
					tv_titlebi.setText("生日");
					tv_contentbi.setText(user.getBirth());
					layout_message.addView(viewbi);
				}
			}
		});
		task.executeByCheckSDK();
	}

	// 获取该成员的家长信息
	private void getParentMessage() {
		// Values go through sqlLiteral before being joined into the where clause; the query
		// selects parents stored for the current user and class whose re_id is the applicant.
		List<UserMessage> par = db.findAllByWhere(
				UserMessage.class,
				"u_id="
						+ sqlLiteral(BanJiaApplication.u_id)
						+ " and c_id="
						+ sqlLiteral(ClassRoomActivity.classid)
						+ " and re_id="
						+ sqlLiteral(userid));
		if (par != null && !par.isEmpty()) {
			tv_par.setVisibility(View.VISIBLE);
			for (int i = 0; i < par.size(); i++) {
				UserMessage use = par.get(i);
				// Starts an asynchronous profile fetch per parent while the row is built at once
				// from local data, so phone numbers become available only later.
				getparMessage(use.get_id());
				View view = View.inflate(getActivity(),
						R.layout.inflater_parents, null);
				RoundAngleImageView iv_head = (RoundAngleImageView) view
						.findViewById(R.id.iv_head);
				TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
				TextView tv_type = (TextView) view.findViewById(R.id.tv_type);
				ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
				ImageView iv_send = (ImageView) view.findViewById(R.id.iv_send);
				View view_line = view.findViewById(R.id.view_line);
				// The first row hides its separator line so the list has no line above its first
				// entry.
				if (i == 0) {
					view_line.setVisibility(View.GONE);
				} else {
					view_line.setVisibility(View.VISIBLE);
				}
				tv_name.setText(use.getName());
				tv_type.setText(use.getRe_type());
				imageLoader.displayImage(Constant.UrlTop + use.getImg_icon(),
						iv_head, imgOptions, new MyImageLoaderListener());
				// One listener class serves all three views and picks the action from the clicked
				// view's id.
				iv_call.setOnClickListener(new MyOnClickListener(i, use));
				iv_send.setOnClickListener(new MyOnClickListener(i, use));
				view.setOnClickListener(new MyOnClickListener(i, use));
				layout_parent.addView(view);
			}

		} else {
			tv_par.setVisibility(View.GONE);
		}
	}

	/**
	 * sqlEscapeString wraps the text in single quotes and doubles any inner quote, so abc'd
	 * becomes 'abc''d'; String.valueOf turns null into the text "null".
	 */
	private static String sqlLiteral(Object value) {
		return DatabaseUtils.sqlEscapeString(String.valueOf(value));
	}

	// 获取家长信息
	private void getparMessage(String id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("other_id", id);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbGetUserInfo");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						controlparMessage(object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	// 获取家长list
	public void controlparMessage(JSONObject object) {
		if (parents == null) {
			parents = new ArrayList<UserSelf>();
		}
		try {
			JSONObject objusers = object.getJSONObject("data");
			String json = objusers.toString();
			Gson gson = new Gson();
			UserSelf ser = gson.fromJson(json, UserSelf.class);
			parents.add(ser);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Views are found through the activity's window, which includes this fragment's inflated
	 * layout once it is attached.
	 */
	private void init() {
		db = FinalDb.create(getActivity());
		layout_message = (LinearLayout) getActivity().findViewById(
				R.id.layout_message);
		layout_parent = (LinearLayout) getActivity().findViewById(
				R.id.layout_parent);
		tv_par = (TextView) getActivity().findViewById(R.id.tv_par);
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		iv_member = (TextView) getActivity().findViewById(R.id.iv_member);
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		iv_selfimg = (RoundAngleImageView) getActivity().findViewById(
				R.id.iv_selfimg);
		iv_sex = (ImageView) getActivity().findViewById(R.id.iv_sex);
		tv_name = (TextView) getActivity().findViewById(R.id.tv_name);
		tv_job = (TextView) getActivity().findViewById(R.id.tv_job);
		tv_message = (TextView) getActivity().findViewById(R.id.tv_message);
		// The cast to the custom ImageButton compiles into a Button field, so that view type has
		// to extend Button.
		bt_accept = (ImageButton) getActivity().findViewById(R.id.bt_accept);
		bt_ignore = (ImageButton) getActivity().findViewById(R.id.bt_ignore);
	}

	// 初始化和监听
	private void control() {
		// The header is first filled from the locally passed UserMessage; getMessage later
		// overwrites the title with the server value.
		iv_back.setOnClickListener(this);
		bt_accept.setOnClickListener(this);
		bt_ignore.setOnClickListener(this);
		// 加载图片
		imageLoader.displayImage(Constant.UrlTop + cliclUser.getImg_icon(),
				iv_selfimg, imgOptions, new MyImageLoaderListener());
		// 设置姓名和头衔
		tv_name.setText(cliclUser.getName());
		tv_job.setText(cliclUser.getTitle());

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		// Relies on the host activity implementing IBtnCallListener, captured in onAttach.
		case R.id.iv_back:
			mbtnListener.transfermsg("classmember");

			break;
		case R.id.bt_accept:
			// 同意加入班级
			if (cliclUser.getRole().equals("unin_students")) {
				// 孩子不用匹配，直接加入
				agreeApplay(null, null);

			} else {
				if (type == 1) {
					// 老师申请加入班级
					agreeApplay(null, null);
				} else if (type == 2) {
					// For a parent request the student name is the part of the title before the
					// first dot, e.g. "Ann.mother" gives "Ann".
					String name = title.split("\\.")[0];
					searchStu(name);
				} else if (type == 3 && user != null) {
					searchStu(user.getR_name());
				}
			}
			break;

		case R.id.bt_ignore:
			// 拒绝加入班级
			dialogwait = DialogUtil.getWaitDialog(getActivity(), "处理中");
			dialogwait.show();
			Map<String, Object> map2 = new HashMap<String, Object>();
			map2.put("j_id", userid);
			map2.put("token", BanJiaApplication.token);
			map2.put("u_id", BanJiaApplication.u_id);
			map2.put("c_id", ClassRoomActivity.classid);
			// Types 1 and 2 send fixed roles, type 3 sends the applicant's own role, and any other
			// type sends "all".
			switch (type) {
			case 1:
				map2.put("role", "teachers");
				break;
			case 2:
				map2.put("role", "parents");
				break;
			case 3:
				map2.put("role", cliclUser.getRole());
				break;

			default:
				map2.put("role", "all");
				break;
			}

			PostAsyncTask task2 = new PostAsyncTask(getActivity(), map2,
					"/classes/mbRefuseJoin");
			task2.setTaskCallBack(new PostAsyncTask.PostCallBack() {

				@Override
				public void taskFinish(String result) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 1) {
							// The pending count lives on ClassRoomActivity.userclass; the badge is
							// hidden at zero and otherwise shows the new number.
							ClassRoomActivity
									.changeFragment(new MemberFragment());
							ClassRoomActivity.userclass
									.setUcmember(ClassRoomActivity.userclass
											.getUcmember() - 1);
							if (ClassRoomActivity.userclass.getUcmember() == 0) {
								iv_member.setVisibility(View.GONE);
							} else {
								iv_member.setText(""
										+ ClassRoomActivity.userclass
												.getUcmember());
							}
						} else {
							Utils.showShortToast("申请处理异常！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after success, a non-1 code or an exception, so the wait dialog always
					// closes once a response is handled.
					dialogwait.dismiss();
				}
			});
			task2.executeByCheckSDK();
			break;
		default:
			break;
		}
	}

	// 模糊匹配学生：无匹配则直接同意，能确定则直接同意，否则前往选择
	public void searchStu(String name) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", ClassRoomActivity.classid);
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("name", name);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbMemberAutoCom");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					students = new ArrayList<Student>();
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						Gson gson = new Gson();
						students = gson
								.fromJson(
										object.getJSONArray("data").toString(),
										new TypeToken<ArrayList<Student>>() {
										}.getType());
						if (students.isEmpty()) {
							// 为空是直接同意加入班级
							agreeApplay(null, null);
						} else {
							
							// Serial number handed to the confirmation screen: re_sn for parent
							// requests, sn otherwise.
							String classnu="";
							// 不为空时前往确认学生
							if (type == 2) {
								// 家长已在某个学生的家长列表中则直接同意，否则前往确定
								classnu = cliclUser.getRe_sn();
								// A parent is approved directly only if its id is already in some
								// matched student's parents list; otherwise control falls through
								// to the confirmation screen.
								for (int i = 0; i < students.size(); i++) {
									ArrayList<Student> pa = students.get(i)
											.getParents();
									if (pa != null && !pa.isEmpty()) {
										for (int k = 0; k < pa.size(); k++) {
											if (pa.get(k).get_id()
													.equals(cliclUser.get_id())) {
												// 才算通过匹配
												agreeApplay(null, null);
												return;
											}
										}
									}
								}
							} else {
								// Starts from all matches and removes each "students" entry whose
								// sn differs from the applicant's. Example: applicant sn "12",
								// matches A(sn "12") and B(empty sn) gives size 1 and the
								// confirmation screen; if A had sn "15", size drops to 0 and the
								// request is approved. Entries with any other role are never
								// removed.
								int size = students.size();
								classnu = cliclUser.getSn();
								for (int i = 0; i < students.size(); i++) {
									if (students.get(i).getRole()
											.equals("students")) {
										if (TextUtils.isEmpty(students.get(i)
												.getSn())) {
											if (!TextUtils.isEmpty(cliclUser
													.getSn())) {
												size--;
											}
										} else {
											if (!students.get(i).getSn()
													.equals(cliclUser.getSn())) {
												size--;
											}
										}

									}
								}
								if (size <= 0) {// 同意加入
									agreeApplay(null, null);
									return;
								}
							}

							ClassRoomActivity.changeFragment(new ConfirmStudentActivity(students,classnu,type==2,cliclUser));
						}
					} else {
						// A non-1 lookup code also approves the request directly, the same as an
						// empty match list.
						agreeApplay(null, null);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();// 获取最新数据
	}

	/**
	 * With nulls the applicant joins under its own id and role; a given student supplies j_id and
	 * role instead, and num adds an sn. Every call in this class passes null for both.
	 */
	public void agreeApplay(String num, Student student) {

		dialogwait = DialogUtil.getWaitDialog(getActivity(), "处理中");
		dialogwait.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		if (student != null) {// 如果要选择
			map.put("j_id", student.get_id());
			map.put("role", student.getRole());
		} else {
			map.put("j_id", userid);
			map.put("role", cliclUser.getRole());
		}
		if (num != null) {
			map.put("sn", num);
		}
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbAllowJoin");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						ClassRoomActivity
								.changeFragment(new MemberFragment());
						ClassRoomActivity.userclass
								.setUcmember(ClassRoomActivity.userclass
										.getUcmember() - 1);
						if (ClassRoomActivity.userclass.getUcmember() == 0) {
							iv_member.setVisibility(View.GONE);
						} else {
							iv_member.setText(""
									+ ClassRoomActivity.userclass
											.getUcmember());
						}
					} else {
						Utils.showShortToast("申请处理异常！");
					}
				} catch (Exception e) {
					// Parse failures get a different toast from a non-1 code.
					Utils.showShortToast("申请处理异常！稍候再试");
					e.printStackTrace();
				}

				dialogwait.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Handles clicks on a parent row; its phone number comes from the asynchronously fetched
	 * parents list, not from the local UserMessage.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		private int i;

		private UserMessage use;

		public MyOnClickListener(int i, UserMessage use) {
			this.i = i;
			this.use = use;
		}

		@Override
		public void onClick(View v) {
			// 家长信息是异步加载的，对应条目未加载时提示
			UserSelf parent = null;
			// Scans the whole list and keeps the last entry whose id matches.
			for (int k = 0; parents != null && k < parents.size(); k++) {
				if (use.get_id().equals(parents.get(k).get_id())) {
					parent = parents.get(k);
				}
			}
			if (parent == null) {
				Utils.showShortToast("正在努力加载家长信息！");
			} else {
				String phonenu = parent.getPhone();
				switch (v.getId()) {
				case R.id.iv_head:
					ClassRoomActivity
							.changeFragment(new SelfFragment(use, 2, use
									.getTitle()));
					// 继续执行 layout_par 分支
				case R.id.layout_par:

					// Both the avatar and the row open SelfFragment for the parent, with type 2
					// and the parent's title.
					ClassRoomActivity
							.changeFragment(new SelfFragment(use, 2, use
									.getTitle()));
					break;
				case R.id.iv_call:
					// A call is not started when the phone number is empty or only whitespace.
					if (phonenu == null || phonenu.trim().length() == 0) {
						return;
					}
					// 打电话
					Intent phoneIntent = new Intent(
							Intent.ACTION_CALL, Uri.parse("tel:"
									+ phonenu));
					// 启动
					startActivity(phoneIntent);
					break;
				case R.id.iv_send:
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_SENDTO);
					// The SMS intent is built with whatever number the parent profile holds.
					intent.setData(Uri.parse("smsto:" + phonenu));
					startActivity(intent);
					break;

				default:
					break;
				}
			}
		}
	}

	@Override
	public void onAttach(Activity activity) {
		// If the activity does not implement IBtnCallListener the cast exception is swallowed and
		// mbtnListener stays null.
		try {
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {
		}
		super.onAttach(activity);
	}

	@Override
	public void transfermsg(String msg) {
	}
}
