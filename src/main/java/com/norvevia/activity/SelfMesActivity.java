/*
 * Shows a user's profile. It takes the user id from the launching intent and loads that user's
 * profile JSON, first from the cache and then from the server. Gson maps the JSON to UserSelf,
 * which fills the header and the detail rows. Unless type is 2 or the id is the signed-in user,
 * the friend list is loaded the same way (cache first, then server) to decide whether the bottom
 * bar offers a message or a friend request. Because each handler can run twice, the detail rows
 * are built only once. addFriend, sendMes and back take a View, matching Android's layout onClick
 * handler signature.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Friends;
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
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SelfMesActivity extends BaseActivity {

	private LinearLayout layout_message;
	private DisplayImageOptions imgOptions;
	private TextView tv_name;
	private ImageLoader imageLoader;
	private RoundAngleImageView iv_selfimg;
	private Button bt_send;
	private Button bt_addfriend;
	private View view_line;
	private LinearLayout layout_btn;
	/**
	 * Cleared on the first prefectSelfMes call, so rows built from cached data are not added a
	 * second time when the server reply arrives.
	 */
	private boolean isfristcomplete = true;
	private String id; // 帖子发布者的id或者人的id
	private String role; // 带入的参数，判断是老师还是家长
	/**
	 * Null until a profile has been parsed; sendMes checks this before opening a chat.
	 */
	private UserSelf user;
	/**
	 * Intent extra "type", default 0. Value 2 hides add-friend and skips the friend lookup; value
	 * 1 changes how friendcontrul arranges the bar.
	 */
	private int type = 0;
	private Dialog dialog;
	private ACache cache;
	private ImageView iv_sex;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the platform rejects the feature request.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selfmes);
		id = getIntent().getStringExtra("id");
		type = getIntent().getIntExtra("type", 0);
		role = getIntent().getStringExtra("role");
		// init must run first because control and getMessage use the views, cache and dialog it
		// sets up.
		init();
		control();
		getMessage();
		// For one's own profile, control has already hidden the whole bar, so the friend check
		// would only undo that.
		if (!(type == 2 || id.equals(BanJiaApplication.u_id))) {
			getFriend();
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		cache = ACache.get(this);
		dialog = DialogUtil.getWaitDialog(this, "加载中");
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		iv_selfimg = (RoundAngleImageView) findViewById(R.id.iv_selfimg);
		tv_name = (TextView) findViewById(R.id.tv_name);
		iv_sex = (ImageView) findViewById(R.id.iv_sex);
		layout_message = (LinearLayout) findViewById(R.id.layout_message);
		view_line = findViewById(R.id.view_line);
		layout_btn = (LinearLayout) findViewById(R.id.layout_btn);
		bt_addfriend = (ImageButton) findViewById(R.id.bt_addfriend);
		bt_send = (ImageButton) findViewById(R.id.bt_send);
		isfristcomplete = true;
	}

	private void control() {
		if (type == 2) {
			bt_addfriend.setVisibility(View.GONE);
			// Pads the bar by a quarter of the screen width on each side to centre the remaining
			// button; on a 1080 px wide screen that is 270 px left and right.
			layout_btn.setPadding(
					Utils.getSecreenWidth(SelfMesActivity.this) / 4, 0,
					Utils.getSecreenWidth(SelfMesActivity.this) / 4, 0);
		}
		if (id.equals(BanJiaApplication.u_id)) {
			view_line.setVisibility(View.GONE);
			layout_btn.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取别人信息
	 */
	public void getMessage() {
		// The cache key is the viewed id plus "mbGetUserInfo". A cache hit draws immediately, and
		// the wait dialog appears only when nothing is cached.
		JSONObject object = cache.getAsJSONObject(id + "mbGetUserInfo");
		if (object != null)
			controlselfMessage(object);
		else
			dialog.show();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("other_id", id);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(SelfMesActivity.this, map,
				"/users/mbGetUserInfo");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Only code 1 replaces the cache and redraws; any other code leaves the cached
					// view as it was.
					if (object.getInt("code") == 1) {
						cache.put(id + "mbGetUserInfo", object);
						controlselfMessage(object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success, a non-1 code or a parse failure alike, so the dialog never
				// stays open after a reply.
				if (dialog.isShowing())
					dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Expects the profile under "data"; any parse or view error is only printed, leaving the
	 * screen as it was.
	 */
	public void controlselfMessage(JSONObject object) {
		try {
			JSONObject objusers = object.getJSONObject("data");
			String json = objusers.toString();
			Gson gson = new Gson();
			user = gson.fromJson(json, UserSelf.class);

			// Sex 1 shows the male icon, -1 hides the icon, and any other value shows the female
			// icon.
			if (user.getSex() == 1) {
				iv_sex.setBackgroundResource(R.drawable.male);
			} else if (user.getSex() == -1) {
				iv_sex.setVisibility(View.GONE);
			} else {
				iv_sex.setBackgroundResource(R.drawable.female);
			}

			// These two fixed display names never show a sex icon; the second also relabels the
			// send button.
			if ("班家团队".equals(user.getR_name())
					|| "班级助手".equals(user.getR_name())) {
				iv_sex.setVisibility(View.GONE);
			}

			if ("班级助手".equals(user.getR_name())) {
				bt_send.setText("查看信息");
			}
			tv_name.setText(user.getR_name());
			// The image URL is Constant.UrlTop plus the server's icon path with "@200w.png"
			// appended.
			imageLoader.displayImage(Constant.UrlTop + user.getImg_icon()
					+ "@200w.png", iv_selfimg, imgOptions,
					new MyImageLoaderListener());

			prefectSelfMes(user);

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 改善信息，创建个人信息view,根据数据的有无来增减view
	 */
	private void prefectSelfMes(final UserSelf user) {
		// Rows are built only from the first profile parsed; a later, fresher reply updates the
		// header but not these rows.
		if (isfristcomplete) {
			isfristcomplete = false;
			View view = View.inflate(this, R.layout.inflater_self, null);
			RelativeLayout layout_selfmes = (RelativeLayout) view
					.findViewById(R.id.layout_selfmes);
			TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
			TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
			ImageView iv_sms = (ImageView) view.findViewById(R.id.iv_sms);
			ImageView iv_call = (ImageView) view.findViewById(R.id.iv_call);
			// The phone number is shown when viewing oneself, or when the caller passed role
			// "teachers"; a missing role or any other role hides it.
			if (!TextUtils.isEmpty(user.getPhone())) {
				boolean cansee = false;
				if (BanJiaApplication.u_id.equals(id)) { // 如果是自己
					cansee = true;
				} else if (TextUtils.isEmpty(role)) { // 如果查看人没有role，说明没有这项权限，直接看不到
					cansee = false;
				} else { // 如果查看人有role，那么看查看人有什么role
					if ("teachers".equals(role)) {
						cansee = true;
					} else {
						cansee = false;
					}
				}

				// 如果表达式为假则不显示
				if (cansee) {
					tv_title.setText("手机号");
					tv_content.setText(user.getPhone());
					// The call and SMS icons are hidden here; instead, tapping the whole row opens
					// a two-choice dialog.
					iv_sms.setVisibility(View.GONE);
					iv_call.setVisibility(View.GONE);
					layout_selfmes.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.MoreTwoDialog(SelfMesActivity.this,
									"打电话", "发短信",
									new DialogUtil.ThreeButtonCallBack() {

										@Override
										public void onButton3Click() {
										}

										@Override
										public void onButton2Click() {
											Intent intent = new Intent();
											intent.setAction(Intent.ACTION_SENDTO);
											intent.setData(Uri.parse("smsto:"
													+ user.getPhone()));
											startActivity(intent);
										}

										@Override
										public void onButton1Click() {
											// ACTION_CALL dials at once without the dialer screen,
											// and the platform requires the CALL_PHONE permission
											// for it.
											Intent phoneIntent = new Intent(
													"android.intent.action.CALL",
													Uri.parse("tel:"
															+ user.getPhone()));
											startActivity(phoneIntent);
										}
									}).show();
						}
					});
					// The phone row is added only when it is visible, so it never takes up an
					// empty slot.
					layout_message.addView(view);
				}
			}
			// A birthday row appears only for a non-empty value and has no tap action.
			if (!TextUtils.isEmpty(user.getBirth())) {
				View viewbi = View.inflate(this, R.layout.inflater_self, null);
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

			if (!TextUtils.isEmpty(user.getEmail())) {
				View viewbi = View.inflate(this, R.layout.inflater_self, null);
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
				tv_titlebi.setText("邮箱");
				tv_contentbi.setText(user.getEmail());
				viewbi.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The second label is passed as null, and only the first button has an
						// action.
						DialogUtil.MoreTwoDialog(SelfMesActivity.this,
								"发送邮件", null, new DialogUtil.ThreeButtonCallBack() {

									@Override
									public void onButton3Click() {
									}

									@Override
									public void onButton2Click() {
									}

									@Override
									public void onButton1Click() {
										// The recipient goes in EXTRA_EMAIL as a one-element
										// array, the form ACTION_SEND expects for addresses.
										Intent email = new Intent(
												android.content.Intent.ACTION_SEND);
										// 设置邮件格式
										email.setType("plain/text");
										// 设置邮件默认地址
										String[] emailReciver = { user
												.getEmail() };
										email.putExtra(
												android.content.Intent.EXTRA_EMAIL,
												emailReciver);
										// 调用系统的邮件系统
										startActivity(email);
									}
								}).show();
					}
				});
				layout_message.addView(viewbi);
			}

			// The section is hidden unless it holds two or more children after the rows are added.
			if (layout_message.getChildCount() <= 1) {
				layout_message.setVisibility(View.GONE);
			} else {
				layout_message.setVisibility(View.VISIBLE);
			}
		}

	}

	private void getFriend() {
		// The friend list is cached under the signed-in user's id plus "mbFriendList", so it is
		// shared across the profiles this user views.
		JSONArray ja = cache.getAsJSONArray(LeftDrawerSample.u_id
				+ "mbFriendList");
		if (ja != null)
			friendcontrul(ja);

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		PostAsyncTask task = new PostAsyncTask(SelfMesActivity.this, map,
				"/users/mbFriendList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						// Only the "data" array is cached, which is the same shape friendcontrul
						// receives on a cache hit.
						JSONArray objusers = object.getJSONArray("data");
						cache.put(LeftDrawerSample.u_id + "mbFriendList",
								objusers);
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
	 * Parses the friend array, keeps entries whose checked value is not 0, and then tests whether
	 * the viewed id is among them.
	 */
	private void friendcontrul(JSONArray objusers) {

		try {
			ArrayList<Friends> allfriends = new ArrayList<Friends>();
			String json = objusers.toString();
			Gson gson = new Gson();
			allfriends = gson.fromJson(json,
					new TypeToken<ArrayList<Friends>>() {
					}.getType());

			// 去掉没有通过的数据
			ArrayList<Friends> friends = new ArrayList<Friends>();
			for (int i = 0; i < allfriends.size(); i++) {
				if (allfriends.get(i).getChecked() != 0) {
					friends.add(allfriends.get(i));
				}
			}

			boolean isfr = false;
			for (int i = 0; i < friends.size(); i++) {
				if (id.equals(friends.get(i).get_id()))
					isfr = true;
			}
			// These two fixed ids count as friends even when they are not in the list.
			if (isfr || id.equals("YmFuamlh") || id.equals("YXNzaXN0YW50")) { // 是好友了，或者是固定的系统账号
				// A friend or fixed account with type 1 hides the bar; otherwise only the send
				// button shows, centred by quarter-width padding.
				if (type == 1) {
					view_line.setVisibility(View.GONE);
					layout_btn.setVisibility(View.GONE);
				} else {
					view_line.setVisibility(View.VISIBLE);
					layout_btn.setVisibility(View.VISIBLE);
					bt_send.setVisibility(View.VISIBLE);
					bt_addfriend.setVisibility(View.GONE);
					layout_btn
							.setPadding(
									Utils.getSecreenWidth(SelfMesActivity.this) / 4,
									0,
									Utils.getSecreenWidth(SelfMesActivity.this) / 4,
									0);
				}
			} else {
				// A non-friend with type 1 gets only the add-friend button, centred the same way.
				if (type == 1) {
					view_line.setVisibility(View.VISIBLE);
					layout_btn.setVisibility(View.VISIBLE);
					bt_send.setVisibility(View.GONE);
					bt_addfriend.setVisibility(View.VISIBLE);
					layout_btn
							.setPadding(
									Utils.getSecreenWidth(SelfMesActivity.this) / 4,
									0,
									Utils.getSecreenWidth(SelfMesActivity.this) / 4,
									0);
				} else {
					// For other types the bar is just shown, keeping the button visibility that
					// control left.
					view_line.setVisibility(View.VISIBLE);
					layout_btn.setVisibility(View.VISIBLE);

				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 申请好友
	 */
	public void addFriend(View view) {
		Map<String, Object> map = new HashMap<String, Object>();
		// The request carries the viewed id as f_id, plus the signed-in user's token and id.
		map.put("f_id", id);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(SelfMesActivity.this, map,
				"/users/mbApplyFriend");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {

					JSONObject object = new JSONObject(result);
					// Code 1 means the request was sent; every other code is reported as an
					// already-made request.
					if (object.getInt("code") == 1) {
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
	}

	/**
	 * 发送消息
	 */
	public void sendMes(View view) {
		// Until a profile has loaded, tapping send only shows a wait message, since the chat needs
		// the name and icon.
		if (user == null) {
			Utils.showShortToast("正在加载信息，请稍后");
		} else {
			Intent intent = new Intent(this, ChatActivity.class);
			intent.putExtra("u_id", BanJiaApplication.u_id);
			intent.putExtra("token", BanJiaApplication.token);
			// The chat screen receives both ids, the token, and the display name and icon from the
			// loaded profile.
			intent.putExtra("f_id", id);
			intent.putExtra("name", user.getR_name());
			intent.putExtra("img", user.getImg_icon());
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}

	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Called after super so the right-slide animation replaces the default exit transition.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reports the page start and the resume to the analytics agent; onPause sends the matching
		// end and pause.
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
