/*
 * Shows one class member's profile page and the actions the current viewer may take on that
 * member. onActivityCreated finds views in the host activity, fills the header from the passed
 * UserMessage, then loads the member's details, linked parents (from the local FinalDb) and the
 * viewer's friend list, each first from ACache and then refreshed through PostAsyncTask. powerCon
 * hides or shows action buttons using static state in ClassRoomActivity and BanJiaApplication plus
 * the member type. Taps on the avatar or add icon open a dialog chosen by type, whose inner
 * listener classes switch fragments or post admin, default-parent, kick or transfer requests.
 * Fields filled by earlier loads (user, parents, isAdmin) are read later by those listeners.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Friends;
import com.norvevia.entity.UserMessage;
import com.norvevia.entity.UserSelf;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.ConfirmDialog;
import com.norvevia.util.DialogUtil.ThreeButtonCallBack;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.BottomScrollView;
import com.norvevia.view.ImageButton;
import com.norvevia.view.MemberDoDialog;
import com.norvevia.view.MemberDoDialog.MemberDoDialogListener;
import com.norvevia.view.ParentDialog;
import com.norvevia.view.ParentDialog.ParentDoDialogListener;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.TeacherDialog;
import com.norvevia.view.TeacherDialog.TeacherDialogListener;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Only the argument constructor sets cliclUser, type, title and userid, and onActivityCreated
 * reads all of them, so instances are expected to be built through it.
 */
@SuppressLint("ValidFragment")
public class SelfFragment extends Fragment implements OnClickListener {
	private LinearLayout iv_back, layout_message, layout_parent, layout_btn;
	private ImageView iv_add;
	private RoundAngleImageView iv_selfimg;
	private ImageView iv_sex;
	private TextView tv_name;
	private TextView tv_job;
	private Button bt_send, bt_addfriend;
	/**
	 * Member being displayed; supplies the header name, image and title, the id kept in userid,
	 * the re_id compared in powerCon, and the default-parent flag that setdefpar updates.
	 */
	private UserMessage cliclUser;
	/**
	 * Drives both the load path in onActivityCreated and the dialog chosen on avatar or add-icon
	 * taps; the code checks 1, 2, 3 and 4.
	 */
	private int type;
	private View view_line;// 分隔线
	private RelativeLayout layout_selfmes;// 个人信息布局
	private String userid;// 用户id
	private FinalDb db;
	/**
	 * Set true in onClick when userid is a key of the cached admin list; only init sets it back to
	 * false, so once true it stays true for this instance.
	 */
	private boolean isAdmin = false;// 是否为管理员
	private DisplayImageOptions imgOptions;
	private ImageLoader imageLoader;
	private ACache cache;
	private ParentDialog parentdialog;
	private TeacherDialog teacherdialog;
	/**
	 * Parsed member details; null until controlselfMessage succeeds, and every dialog listener
	 * reads user.getR_name() or passes user on.
	 */
	private UserSelf user;
	/**
	 * Created lazily and appended to by every parsed parent reply; a parent that arrives from
	 * cache and then from the network is added twice, and MyOnClickListener keeps the last match.
	 */
	private ArrayList<UserSelf> parents;
	private String title;
	private BottomScrollView scrollview;
	private TextView tv_defpar, tv_par, tv_selfmes;// 默认家长
	private MemberDoDialog dialog;
	private Dialog dialogdo;
	@SuppressLint({ "HandlerLeak", "HandlerLeak" })
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				// The hint flag defaults to true and is stored false only when the hint is
				// actually shown, so until then every message 0 retries the position check.
				boolean isFirstDef = SharedUtils.getBoolean(
						"isFirstDef", true);
				if (isFirstDef) {

					// tv_defpar is non-null only when a checked parent row with def == 1 was
					// inflated; isAdded guards the getActivity calls below once the fragment is
					// detached.
					if (tv_defpar != null && isAdded()
							&& tv_defpar.getVisibility() == View.VISIBLE) {
						int[] location = new int[2];
						tv_defpar.getLocationOnScreen(location);
						// The label's top y must lie above the screen height minus the pixel size
						// of 116 dp; otherwise nothing is shown and the flag stays true so a later
						// scroll-to-bottom message can try again.
						if (location[1] < Utils.getSecreenHeight(getActivity())
								- Utils.dip2px(getActivity(), 116)) {
							SharedUtils.setBoolean("isFirstDef", false);
							DialogUtil.promptSelfDialog(getActivity(),
									location[0], location[1], null).show();
						}
					}
				} else {
					return;
				}
				break;
			}
			super.handleMessage(msg);
		}
	};

	/**
	 * Guards prefectSelfMes so detail rows are added once, even though controlselfMessage can run
	 * twice (cached object, then network reply).
	 */
	private boolean isfristcomplete = true;

	public SelfFragment() {
		super();
	}

	/**
	 * cliclUser must be non-null with a non-null role, since get_id and getRole().equals are
	 * called on it here.
	 */
	public SelfFragment(UserMessage cliclUser, int type, String title) {
		super();
		this.cliclUser = cliclUser;
		this.type = type;
		this.title = title;
		userid = cliclUser.get_id();
		if (cliclUser.getRole().equals("unin_students")) {
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Child views are not looked up on this inflated view; init finds them through
		// getActivity().findViewById, which only succeeds once this view is attached, hence init
		// runs in onActivityCreated.
		View view = inflater.inflate(R.layout.fragment_selfmessage, container,
				false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must come first: control and every loader use the views, db, cache and imageLoader
		// it assigns.
		init();
		control();
		// For type 4 or ids shorter than 20 characters, all action buttons and the sex icon are
		// hidden and only linked parents and permissions are processed; no profile or friend
		// request is made.
		if (type == 4 || userid.length() < 20) {
			// 旁听生或非注册用户
			bt_send.setVisibility(View.GONE);
			view_line.setVisibility(View.GONE);
			bt_addfriend.setVisibility(View.GONE);
			layout_btn.setVisibility(View.GONE);
			iv_add.setVisibility(View.GONE);

			tv_selfmes.setVisibility(View.GONE);
			iv_sex.setVisibility(View.GONE);
			getParentMessage();
			powerCon();
			return;

		} else {
			// These VISIBLE settings undo what the powerCon call inside control may have hidden,
			// which is why powerCon runs again at the end.
			bt_send.setVisibility(View.VISIBLE);
			view_line.setVisibility(View.VISIBLE);
			bt_addfriend.setVisibility(View.VISIBLE);
			iv_add.setVisibility(View.VISIBLE);

			tv_selfmes.setVisibility(View.VISIBLE);
			iv_sex.setVisibility(View.VISIBLE);
		}
		// Profile details are fetched for every full-path member, linked parents only for type 3,
		// then the friend list decides whether add-friend stays visible.
		getMessage();
		if (type == 3) {
			getParentMessage();
		}
		getFriend();

		powerCon();
	}

	/**
	 * Queries local rows for the current user and class whose re_id is this member, i.e. entries
	 * linked to the member; only rows with checked == 1 are drawn, each triggering a details fetch
	 * into parents and getting one shared click handler on the row, call icon and SMS icon.
	 */
	private void getParentMessage() {

		List<UserMessage> par = db.findAllByWhere(
				UserMessage.class,
				"u_id=\"" + BanJiaApplication.u_id + "\" and c_id=\""
						+ ClassRoomActivity.classid + "\" and re_id=\"" + userid
						+ "\"");// 查询子表用户
		if (par != null && !par.isEmpty()) {
			// Reset so the label only points at a row inflated in this pass; if several rows have
			// def == 1, the last one wins.
			tv_defpar = null;
			for (int i = 0; i < par.size(); i++) {
				if (par.get(i).getChecked() == 1) {
					tv_par.setVisibility(View.VISIBLE);

					final UserMessage use = par.get(i);

					getparMessage(use.get_id());
					View view = View.inflate(getActivity(),
							R.layout.inflater_parents, null);
					RoundAngleImageView iv_head = (RoundAngleImageView) view
							.findViewById(R.id.iv_head);
					TextView tv_name = (TextView) view
							.findViewById(R.id.tv_name);
					TextView tv_type = (TextView) view
							.findViewById(R.id.tv_type);
					final TextView tv_def = (TextView) view
							.findViewById(R.id.tv_def);
					ImageView iv_call = (ImageView) view
							.findViewById(R.id.iv_call);
					ImageView iv_send = (ImageView) view
							.findViewById(R.id.iv_send);
					View view_line = view.findViewById(R.id.view_line);
					if (use.getDef() == 1) {
						tv_def.setVisibility(View.VISIBLE);
						tv_defpar = tv_def;
					} else {
						tv_def.setVisibility(View.GONE);
					}
					// Divider is hidden for index 0 of the query result, which is the first drawn
					// row only when that row is checked.
					if (i == 0) {
						view_line.setVisibility(View.GONE);
					} else {
						view_line.setVisibility(View.VISIBLE);
					}
					tv_name.setText(use.getName());
					tv_type.setText(use.getRe_type());
					imageLoader
							.displayImage(Constant.UrlTop + use.getImg_icon(),
									iv_head, imgOptions,
									new MyImageLoaderListener());

					iv_call.setOnClickListener(new MyOnClickListener(i, use));
					iv_send.setOnClickListener(new MyOnClickListener(i, use));
					view.setOnClickListener(new MyOnClickListener(i, use));
					layout_parent.addView(view);
				}

			}
			// Posted after the rows are added so the hint check runs once layout has positioned
			// tv_defpar; it is posted even when no row was checked.
			handler.sendEmptyMessageDelayed(0, 1000);
		} else {
			tv_par.setVisibility(View.GONE);
		}
	}

	/*
	 * 获取家长信息
	 */
	private void getparMessage(final String id) {
		// A cached object is applied at once, then the network reply with code 1 is cached under
		// id + "mbGetUserInfo" and applied again; other codes and parse errors leave the cache
		// unchanged.
		JSONObject object = cache.getAsJSONObject(id
				+ "mbGetUserInfo");
		if (object != null) {

			controlparMessage(object);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("other_id", id);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbGetUserInfo");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						cache.put(id + "mbGetUserInfo", object);
						controlparMessage(object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * 处理家长信息
	 */
	public void controlparMessage(JSONObject object) {

		// Each call appends one parsed entry; a missing "data" object or a parse failure is logged
		// and nothing is added.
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
	 * 获取好友列表
	 */
	private void getFriend() {
		// Uses the u_id and token held by LeftDrawerSample, not BanJiaApplication, both for the
		// request and the cache key.
		JSONArray ja = cache.getAsJSONArray(LeftDrawerSample.u_id
				+ "mbFriendList");
		if (ja != null) {
			friendcontrul(ja);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);

		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbFriendList");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						JSONArray objusers = object
								.getJSONArray("data");
						cache.put(LeftDrawerSample.u_id + "mbFriendList", objusers);
						friendcontrul(objusers);

					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();

	}

	/**
	 * Keeps friends whose checked value is non-zero; if the member is among them, add-friend is
	 * hidden and layout_btn gets a quarter of the screen width as left and right padding, e.g. 270
	 * px each side on a 1080 px wide screen, centring the remaining button. A non-friend result
	 * never re-shows the button.
	 */
	private void friendcontrul(JSONArray objusers) {

		try {
			ArrayList<Friends> allfriends = new ArrayList<Friends>();
			String json = objusers.toString();
			Gson gson = new Gson();
			allfriends = gson.fromJson(json,
					new TypeToken<ArrayList<Friends>>() {
					}.getType());
			ArrayList<Friends> friends = new ArrayList<Friends>();
			for (int i = 0; i < allfriends.size(); i++) {
				if (allfriends.get(i).getChecked() != 0) {
					friends.add(allfriends.get(i));
				}
			}
			for (int i = 0; i < friends.size(); i++) {

				if (userid.equals(friends.get(i).get_id())) {
					bt_addfriend.setVisibility(View.GONE);
					layout_btn.setPadding(
							Utils.getSecreenWidth(getActivity()) / 4, 0,
							Utils.getSecreenWidth(getActivity()) / 4, 0);
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/*
	 * 获取信息
	 */
	private void getMessage() {

		// With a cached profile the page renders immediately and no wait dialog appears; otherwise
		// the wait dialog stays until the reply arrives and is dismissed whatever the outcome,
		// including parse failures.
		JSONObject object = cache.getAsJSONObject(userid
				+ "mbGetUserInfo");
		if (object != null) {

			controlselfMessage(object);
		} else {
			dialogdo = DialogUtil.getWaitDialog(getActivity(), "加载中");
			dialogdo.show();
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("other_id", userid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbGetUserInfo");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {

				try {

					JSONObject object = new JSONObject(result);

					int code = object.getInt("code");
					if (code == 1) {
						cache.put(userid + "mbGetUserInfo", object);
						controlselfMessage(object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (dialogdo != null && dialogdo.isShowing()) {
					dialogdo.dismiss();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * title and r_name from the server are overwritten with the constructor's title and the list
	 * name. Sex 1 uses the male drawable, -1 hides the icon, and any other value such as 0 or 2
	 * uses the female drawable.
	 */
	private void controlselfMessage(JSONObject object) {
		try {

			JSONObject objusers = object.getJSONObject("data");
			String json = objusers.toString();
			Gson gson = new Gson();
			user = gson.fromJson(json, UserSelf.class);
			user.setTitle(title);
			user.setR_name(cliclUser.getName());
			if (user.getSex() == 1) {
				iv_sex.setBackgroundResource(R.drawable.male);
			} else if (user.getSex() == -1) {
				iv_sex.setVisibility(View.GONE);
			} else {
				iv_sex.setBackgroundResource(R.drawable.female);
			}
			prefectSelfMes(user);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 完善用户个人信息
	 */
	private void prefectSelfMes(final UserSelf user) {
		// tv_job is refreshed on every call, but the detail rows below are built only on the first
		// call after init.
		tv_job.setText(user.getTitle());
		if (isfristcomplete) {

			View view = View.inflate(getActivity(), R.layout.inflater_self,
					null);
			layout_selfmes = (RelativeLayout) view
					.findViewById(R.id.layout_selfmes);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			ImageView iv_sms = (ImageView) view.findViewById(R.id.iv_sms);
			ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);

			if (!TextUtils.isEmpty(user.getPhone())) {
				boolean cansee = false;
				// The phone row is shown when the viewer's id ends with the member id (covering
				// viewing oneself), when the viewer's class role is "teachers", or when
				// ClassRoomActivity.admin is 2; otherwise no phone row is added at all.
				if (BanJiaApplication.u_id.endsWith(userid)) {
					cansee = true;
				} else if ("teachers".equals(ClassRoomActivity.role)
						|| ClassRoomActivity.admin == 2) {
					cansee = true;
				}
				if (cansee) {
					tv_title.setText("手机号");
					tv_content.setText(user.getPhone());

					iv_sms.setVisibility(View.GONE);
					iv_call.setVisibility(View.GONE);
					layout_selfmes.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View arg0) {

							// Tapping the phone row offers call or SMS only when viewing someone
							// else; on one's own profile the tap does nothing.
							if (!userid.equals(BanJiaApplication.u_id)) {
								DialogUtil.MoreTwoDialog(getActivity(), "打电话",
										"发短信", new ThreeButtonCallBack() {
											@Override
											public void onButton3Click() {

											}

											@Override
											public void onButton2Click() {
												Intent intent = new Intent();
												intent.setAction(Intent.ACTION_SENDTO);
												intent.setData(Uri
														.parse("smsto:"
																+ user.getPhone()));
												startActivity(intent);
											}

											@Override
											public void onButton1Click() {

												// ACTION_CALL places the call directly rather than
												// opening the dialer, so it needs the CALL_PHONE
												// permission at runtime.
												Intent phoneIntent = new Intent(
														Intent.ACTION_CALL, Uri
																.parse("tel:"
																		+ user.getPhone()));
												startActivity(phoneIntent);
											}
										}).show();
							}

						}
					});
					layout_message.addView(view);
				}

			}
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
			// Visibility follows the child count after the rows are added: zero or one child hides
			// the container, two or more show it.
			if (layout_message.getChildCount() <= 1) {
				layout_message.setVisibility(View.GONE);
			} else {
				layout_message.setVisibility(View.VISIBLE);
			}
			isfristcomplete = false;
		}
	}

	/**
	 * All views come from the activity's hierarchy, so these ids must be unique within it; isAdmin
	 * and isfristcomplete are reset so a re-created view starts with no rows and no admin state.
	 */
	private void init() {
		db = FinalDb.create(getActivity());
		cache = ACache.get(getActivity());
		layout_message = (LinearLayout) getActivity().findViewById(
				R.id.layout_message);
		layout_parent = (LinearLayout) getActivity().findViewById(
				R.id.layout_parent);
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		iv_add = (ImageView) getActivity().findViewById(R.id.iv_add);
		iv_selfimg = (RoundAngleImageView) getActivity().findViewById(
				R.id.iv_selfimg);
		iv_sex = (ImageView) getActivity().findViewById(R.id.iv_sex);
		tv_name = (TextView) getActivity().findViewById(R.id.tv_name);
		tv_job = (TextView) getActivity().findViewById(R.id.tv_job);
		bt_send = (ImageButton) getActivity().findViewById(R.id.bt_send);
		bt_addfriend = (ImageButton) getActivity().findViewById(
				R.id.bt_addfriend);
		view_line = getActivity().findViewById(R.id.view_line);

		tv_par = (TextView) getActivity().findViewById(R.id.tv_par);
		tv_selfmes = (TextView) getActivity().findViewById(R.id.tv_selfmes);
		layout_btn = (LinearLayout) getActivity().findViewById(R.id.layout_btn);
		scrollview = (BottomScrollView) getActivity().findViewById(
				R.id.scrollview);
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		isAdmin = false;

		isfristcomplete = true;
	}

	/**
	 * The header is filled from cliclUser before any network reply, so name, image and title
	 * appear immediately.
	 */
	private void control() {

		imageLoader.displayImage(Constant.UrlTop + cliclUser.getImg_icon(),
				iv_selfimg, imgOptions, new MyImageLoaderListener());
		tv_name.setText(cliclUser.getName());

		tv_job.setText(cliclUser.getTitle());
		iv_back.setOnClickListener(this);

		iv_add.setOnClickListener(this);
		bt_send.setOnClickListener(this);
		bt_addfriend.setOnClickListener(this);
		iv_selfimg.setOnClickListener(this);
		powerCon();
		// Every time the scroll view reaches the bottom a delayed message 0 is posted, giving the
		// default-parent hint another chance once the label has scrolled into view.
		scrollview
				.setOnScrollToBottomLintener(new BottomScrollView. OnScrollToBottomListener() {

					@Override
					public void onScrollBottomListener(boolean isBottom) {
						if (isBottom) {
							handler.sendEmptyMessageDelayed(0, 1000);
						}
					}
				});
	}

	/*
	 * 权限控制
	 */
	public void powerCon() {
		// Rules run in order and later ones override earlier ones. Viewing oneself hides every
		// action; a viewer with admin other than 2 loses the add icon and avatar taps; then the
		// add icon is re-shown for a type 2 member who shares the viewer's re_id and is not yet
		// default, even when admin is not 2, though the avatar stays unclickable.
		if (userid.equals(BanJiaApplication.u_id)) {// 查看自己，看不到加好友和发消息
			bt_send.setVisibility(View.INVISIBLE);
			view_line.setVisibility(View.INVISIBLE);
			bt_addfriend.setVisibility(View.INVISIBLE);
			iv_add.setVisibility(View.INVISIBLE);
			iv_selfimg.setClickable(false);
			layout_btn.setVisibility(View.GONE);
		}
		if (ClassRoomActivity.admin != 2) {
			iv_add.setVisibility(View.INVISIBLE);
			iv_selfimg.setClickable(false);
		}
		try {
			// Looks up the viewer's own row in this class; an empty result makes get(0) throw,
			// which is caught and skips the re-show rule only, so the role checks below still run.
			List<UserMessage> users = db.findAllByWhere(
					UserMessage.class,
					"u_id=\"" + BanJiaApplication.u_id + "\" and c_id=\""
							+ ClassRoomActivity.classid + "\" and _id=\""
							+ BanJiaApplication.u_id + "\"");// 查询子表用户
			UserMessage um = users.get(0);
			if (um.getRe_id().equals(cliclUser.getRe_id()) && type == 2) {
				if (cliclUser.getDef() != 1) {

					iv_add.setVisibility(View.VISIBLE);
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// ClassRoomActivity.role must be non-null here, and power and userclass must be loaded
		// when the member is type 1.
		if (ClassRoomActivity.role.equals("parents") && type == 1) {// 家长

			if (ClassRoomActivity.power.getP_t_f() != 1) {
				bt_addfriend.setVisibility(View.INVISIBLE);
			}
			if (ClassRoomActivity.userclass.getOptions() != null
					&& ClassRoomActivity.userclass.getOptions().getU_c_t() == 0) {
				bt_send.setVisibility(View.GONE);
				// Same quarter-screen padding as in friendcontrul, centring the button that
				// remains.
				layout_btn.setPadding(
						Utils.getSecreenWidth(getActivity()) / 4, 0,
						Utils.getSecreenWidth(getActivity()) / 4, 0);
			}
		}
		if (ClassRoomActivity.role.equals("students") && type == 1) {// 学生
			if (ClassRoomActivity.power.getS_t_f() != 1) {
				bt_addfriend.setVisibility(View.INVISIBLE);
			}
		}

	}

	/**
	 * Handles the member dialog; every branch ends by dismissing dialog, including the confirm
	 * branch, which shows its own confirmation first.
	 */
	public class DialogListener implements MemberDoDialogListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button1:

				ClassRoomActivity.changeFragment(new InviteParentFragment(user));
				break;
			case R.id.button2:

				ClassRoomActivity.changeFragment(new PowerToFragment(user,
						"student"));
				break;
			case R.id.button3:
				// This local title shadows the field title, so the field is untouched.
				String title;
				if (isAdmin) {
					title = "解除管理员任命后" + user.getR_name()
							+ "将不再拥有处理班级成员申请、审核班级空间、发布班级通知等权限";
				} else {
					title = "设置为管理员后，" + user.getR_name()
							+ "可以进行处理班级成员申请、审核班级空间、发布班级通知等操作";

				}
				DialogUtil.confirmDialog(getActivity(), title, "确定", "取消",
						new ConfirmDialog() {

							@Override
							public void onOKClick() {
								// isAdmin is not changed after either request, so the dialog label
								// is only refreshed by the next tap re-reading the cached admin
								// list, which can set it true but never false.
								if (isAdmin) {
									removeAdmin();
								} else {
									// The success toast shows immediately, before the request
									// finishes, and setAdmin shows a second one on code 1.
									setAdmin();
									Utils.showShortToast(user.getR_name()
											+ "被设为管理员");
								}
							}

							@Override
							public void onCancleClick() {
							}
						}).show();

				break;

			case R.id.button4:
				ClassRoomActivity.changeFragment(new SpeakPowerFragment(user));
				break;
			case R.id.button5:
				mbTickMember("students");
				break;
			default:
				break;
			}
			dialog.dismiss();
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;
		case R.id.bt_addfriend:
			// Code 1 shows the waiting-for-reply toast; every other code is reported as an earlier
			// application already made.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("f_id", userid);
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			PostAsyncTask task = new PostAsyncTask(getActivity(), map,
					"/users/mbApplyFriend");
			task.setTaskCallBack(new PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 1) {
							Utils.showShortToast("申请成功，正在等待对方答复！");
						} else {
							Utils.showShortToast("您已经申请过了！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			task.executeByCheckSDK();
			break;

		case R.id.iv_selfimg:
			if (type == 4 || userid.length() < 20) {
				// 旁听生或非注册用户，不可点击查看资料
				return;
			}
			if (type == 3) {
				// Reads the admin list cached under class id + viewer id + "mbAdminList"; if it is
				// missing, the null object throws, the error is caught and isAdmin keeps its
				// previous value.
				JSONObject asJSONObject = cache
						.getAsJSONObject(ClassRoomActivity.classid
								+ BanJiaApplication.u_id + "mbAdminList");
				try {
					JSONObject data = asJSONObject.getJSONObject("data");

					// 遍历json对象的key，判断是否包含该用户id
					Iterator ito = data.keys();
					while (ito.hasNext()) {
						String key = ito.next().toString();
						if (userid.equals(key)) {
							isAdmin = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isAdmin) {
					dialog = new MemberDoDialog(getActivity(), R.style.Dialog,
							new DialogListener(), "解除管理员");

				} else {
					dialog = new MemberDoDialog(getActivity(), R.style.Dialog,
							new DialogListener(), "设为管理员");
				}
				dialog.show();
			} else if (type == 2) {
				parentdialog = new ParentDialog(getActivity(), R.style.Dialog,
						new ParentDialogListener(), cliclUser.getDef());
				parentdialog.show();
			} else if (type == 1) {
				if (userid.equals(BanJiaApplication.u_id)) {
					teacherdialog = new TeacherDialog(getActivity(),
							R.style.Dialog, new TeachDialog(), "2");
				} else {
					teacherdialog = new TeacherDialog(getActivity(),
							R.style.Dialog, new TeachDialog(), "3");
				}
				teacherdialog.show();
			}

			break;
		case R.id.iv_add:
			// Same admin-list check and dialog as the avatar tap.
			if (type == 3) {// 代表学生

				JSONObject asJSONObject = cache
						.getAsJSONObject(ClassRoomActivity.classid
								+ BanJiaApplication.u_id + "mbAdminList");
				try {
					JSONObject data = asJSONObject.getJSONObject("data");

					// 遍历json对象的key，判断是否包含该用户id
					Iterator ito = data.keys();
					while (ito.hasNext()) {
						String key = ito.next().toString();
						if (userid.equals(key)) {
							isAdmin = true;
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (isAdmin) {
					dialog = new MemberDoDialog(getActivity(), R.style.Dialog,
							new DialogListener(), "解除管理员");

				} else {
					dialog = new MemberDoDialog(getActivity(), R.style.Dialog,
							new DialogListener(), "设为管理员");
				}
				dialog.show();
			} else if (type == 2) {
				// When the viewer shares the member's re_id and the member is not yet default, a
				// one-option menu leads to a confirm and setdefpar, and the break leaves the
				// switch; in every other case, including a failed query swallowed by the empty
				// catch, the parent dialog opens instead.
				try {
					List<UserMessage> users = db.findAllByWhere(
							UserMessage.class,
							"u_id=\"" + BanJiaApplication.u_id
									+ "\" and c_id=\""
									+ ClassRoomActivity.classid
									+ "\" and _id=\"" + BanJiaApplication.u_id
									+ "\"");// 查询子表用户
					UserMessage um = users.get(0);
					if (um.getRe_id().equals(cliclUser.getRe_id())
							&& type == 2) {
						if (cliclUser.getDef() != 1) {

							DialogUtil.MoreTwoDialog(getActivity(), "设为默认家长",
									"", new ThreeButtonCallBack() {

										@Override
										public void onButton3Click() {

										}

										@Override
										public void onButton2Click() {

										}

										@Override
										public void onButton1Click() {
											DialogUtil.confirmDialog(
													getActivity(),
													"您确定设置"
															+ cliclUser
																	.getName()
															+ "为默认家长吗?",
													"确定", "取消",
													new ConfirmDialog() {

														@Override
														public void onOKClick() {
															setdefpar();

														}

														@Override
														public void onCancleClick() {

														}
													}).show();
										}
									}).show();
							break;

						}
					}
				} catch (Exception e) {

				}

				parentdialog = new ParentDialog(getActivity(), R.style.Dialog,
						new ParentDialogListener(), cliclUser.getDef());
				parentdialog.show();
			} else if (type == 1) {
				if (userid.equals(BanJiaApplication.u_id)) {
					teacherdialog = new TeacherDialog(getActivity(),
							R.style.Dialog, new TeachDialog(), "2");
				} else {
					teacherdialog = new TeacherDialog(getActivity(),
							R.style.Dialog, new TeachDialog(), "3");
				}
				teacherdialog.show();
			}

			break;
		case R.id.bt_send:
			// Opens the chat with the viewer's credentials and the member's id, name and image;
			// the transition must be set right after startActivity to apply to it.
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("u_id", BanJiaApplication.u_id);
			intent.putExtra("token", BanJiaApplication.token);
			intent.putExtra("f_id", userid);
			intent.putExtra("name", cliclUser.getName());
			intent.putExtra("img", cliclUser.getImg_icon());
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;

		default:
			break;
		}

	}

	/**
	 * Handles the teacher dialog: one option opens PowerToFragment in teacher mode, one confirms
	 * and transfers the head-teacher role, one kicks the member as a teacher; teacherdialog is
	 * dismissed after every choice.
	 */
	public class TeachDialog implements TeacherDialogListener {

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button1:
				ClassRoomActivity.changeFragment(new PowerToFragment(user,
						"teacher"));
				break;
			case R.id.button2:
				String title = "任命" + user.getR_name() + "为班主任后,您的班主任权利将完全移交给"
						+ user.getR_name() + "是否确认移交班主任权利？";

				DialogUtil.confirmDialog(getActivity(), title, "确定", "取消",
						new ConfirmDialog() {

							@Override
							public void onOKClick() {
								changePower();
							}

							@Override
							public void onCancleClick() {
							}
						}).show();
				break;
			case R.id.button3:
				mbTickMember("teachers");
				break;
			}
			teacherdialog.dismiss();
		}

	}

	/**
	 * Asks for confirmation and passes the role string ("students", "teachers" or "parents")
	 * through to mbTick only on OK.
	 */
	public void mbTickMember(final String role) {
		DialogUtil.confirmDialog(getActivity(),
				"确定要将" + user.getR_name() + "踢出班级吗？", "确定", "取消",
				new ConfirmDialog() {

					@Override
					public void onOKClick() {
						mbTick(role);
					}

					@Override
					public void onCancleClick() {

					}
				}).show();
	}

	/**
	 * Posts the member id and role to mbTickMember; code 1 replaces this page with MemberFragment,
	 * any other code shows a failure toast and keeps the page.
	 */
	public void mbTick(final String role) {

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		map.put("m_id", userid);// 成员id
		map.put("role", role);

		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbTickMember");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("mbTickMember" + result);
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						ClassRoomActivity.changeFragment(new MemberFragment());

					} else {
						Utils.showShortToast("操作失败！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * On code 1 the member's def flag is set to 1 locally, so later add-icon taps open the parent
	 * dialog instead of the set-default menu; powerCon is not re-run, so the add icon keeps its
	 * current visibility.
	 */
	public void setdefpar() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);

		map.put("o_id", userid);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbSetDefParent");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {

					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						Utils.showShortToast("设置成功");
						cliclUser.setDef(1);
					} else {
						Utils.showShortToast("您没有该操作权限！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Sends the same token, viewer id, class id and member id as setAdmin and changePower; only
	 * the endpoint and toasts differ.
	 */
	public void removeAdmin() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);

		map.put("o_id", userid);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbRmAdmin");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("removechange" + result);
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						Utils.showShortToast("解除" + user.getR_name()
								+ "管理员任命成功");
					} else {
						Utils.showShortToast("您没有该操作权限！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	public void setAdmin() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);

		map.put("o_id", userid);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbSetAdmin");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("change" + result);
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						Utils.showShortToast(user.getR_name() + "被设为管理员");

					} else {
						Utils.showShortToast("您没有该操作权限！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Unlike the other requests, a parse failure here shows the permission toast instead of only
	 * logging.
	 */
	public void changePower() {
		Map<String, Object> map = new HashMap<String, Object>();

		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);

		map.put("o_id", userid);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbTransferAdmin");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("change" + result);
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						Utils.showShortToast("任命班主任成功");

					} else {
						Utils.showShortToast("您没有该操作权限！");
					}
				} catch (Exception e) {

					Utils.showShortToast("您没有该操作权限！");
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Handles the parent dialog: relation editing, speak permission, kicking as a parent, or
	 * setting as default after confirmation; parentdialog is dismissed after every choice.
	 */
	public class ParentDialogListener implements ParentDoDialogListener {

		@SuppressLint("ShowToast")
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.button1:

				ClassRoomActivity.changeFragment(new SetRelationParAndStu(user));
				break;
			case R.id.button2:
				ClassRoomActivity.changeFragment(new ParentSpeakPowerFragment(
						user));
				break;
			case R.id.button3:
				mbTickMember("parents");
				break;
			case R.id.button4:
				DialogUtil.confirmDialog(getActivity(),
						"您确定设置" + cliclUser.getName() + "为默认家长吗?", "确定", "取消",
						new ConfirmDialog() {

							@Override
							public void onOKClick() {
								setdefpar();

							}

							@Override
							public void onCancleClick() {

							}
						}).show();

				break;
			}
			parentdialog.dismiss();
		}

	}

	/**
	 * Shared by each drawn parent row, its call icon and its SMS icon; use identifies which parent
	 * row was tapped.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int i;
		private UserMessage use;

		public MyOnClickListener(int i, UserMessage use) {
			super();
			this.i = i;
			this.use = use;
		}

		@Override
		public void onClick(View v) {
			UserSelf parent = null;
			// Scans the loaded details for this parent's id; if none has arrived yet, a loading
			// toast is shown and the tap is ignored.
			for (int k = 0; parents != null && k < parents.size(); k++) {
				if (use.get_id().equals(parents.get(k).get_id())) {
					parent = parents.get(k);
				}
			}
			if (parent == null) {
				Utils.showShortToast("正在努力加载家长信息！");
				return;
			}

			String phonenu = parent.getPhone();
			// The action is chosen by the clicked view's id: the row or head opens that parent's
			// profile as a type 2 SelfFragment, the call icon dials and the send icon opens SMS.
			switch (v.getId()) {
			case R.id.iv_head:
				ClassRoomActivity.changeFragment(new SelfFragment(use, 2, use
						.getTitle()));
			case R.id.layout_par:
				ClassRoomActivity.changeFragment(new SelfFragment(use, 2, use
						.getTitle()));
				break;
			case R.id.iv_call:
				// A null or blank phone makes the call tap do nothing.
				if (phonenu != null && phonenu.trim().length() != 0) {
					Intent phoneIntent = new Intent(Intent.ACTION_CALL, Uri
							.parse("tel:" + phonenu));
					startActivity(phoneIntent);
				}
				break;
			case R.id.iv_send:
				Intent intent = new Intent();
				intent.setAction(Intent.ACTION_SENDTO);
				intent.setData(Uri.parse("smsto:" + phonenu));
				startActivity(intent);
				break;
			}
		}

	}
}
