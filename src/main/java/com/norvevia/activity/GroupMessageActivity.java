/*
 * Shows a group chat's members and settings and lets the user leave or disband it, remove members
 * if they built the group, and flip two group options. getGropuMessage draws the cached group JSON
 * first, then refreshes it from /chats/mbGetGroupInfo. controlMessage rebuilds the group field,
 * the grid adapter, the exit-button label and the switch states from that JSON. Leaving,
 * disbanding and removal all post to /chats/mbOffGroupChat, where a null o_id stands for the
 * current user and a set one names the member to drop. Switch changes go to /chats/mbSetGroupChat
 * unless controlMessage is the one setting them, which isSelfChang marks.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.ChatGroup;
import com.norvevia.entity.UserSelf;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.ImageButton;
import com.norvevia.view.MyGridView;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.switchbtn.SwitchButton;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class GroupMessageActivity extends BaseActivity implements
		CompoundButton.OnCheckedChangeListener {

	private MyGridView gv_user;
	private MyAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private Button bt_exit;
	private ACache cache;
	/**
	 * Group currently shown; it stays null until cached or fetched info has been parsed, and
	 * outOfGroup and the adapter both read it.
	 */
	private ChatGroup group;
	/**
	 * True when the group's builder id equals the current user id; the adapter uses it to decide
	 * whether to show delete icons.
	 */
	private boolean isBuilder;
	private SwitchButton tb_1;
	private SwitchButton tb_2;
	private String g_id;
	/**
	 * Raised while controlMessage sets the switches, so onCheckedChanged does not send those
	 * programmatic changes back to the server.
	 */
	private boolean isSelfChang = false;
	private ImageView iv_qrcode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_message_group);
		
		init();
		control();
		g_id = getIntent().getStringExtra("g_id");
		try {
			// The QR image encodes Constant.ADD with the group id as a groupid query parameter; a
			// failure only leaves the image empty.
			iv_qrcode.setImageBitmap(Utils.Create2DCode(Constant.ADD + "?groupid=" + g_id));
		}catch (Exception e){
			e.printStackTrace();
		}
		getGropuMessage(g_id);
	}

	private void init() {
		iv_qrcode = (ImageView) findViewById(R.id.iv_qrcode);
		tb_1 = (SwitchButton) findViewById(R.id.tb_1);
		tb_2 = (SwitchButton) findViewById(R.id.tb_2);
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		cache = ACache.get(this);
		bt_exit = (ImageButton) findViewById(R.id.bt_exit);
		gv_user = (MyGridView) findViewById(R.id.gv_user);
	}

	private void control() {
		gv_user.setSelector(new ColorDrawable(Color.TRANSPARENT));// 设置点击颜色为透明
		tb_1.setOnCheckedChangeListener(this);
		tb_2.setOnCheckedChangeListener(this);
	}

	/**
	 * 
	 * 函数功能描述：获取群聊详情
	 * 
	 * @param g_id
	 */
	public void getGropuMessage(final String g_id) {
		// Cached info, stored under "mbGetGroupInfo" plus the group id, is drawn right away so the
		// screen fills before the request returns; the network result then draws it again.
		String groupInfo = cache.getAsString("mbGetGroupInfo" + g_id);
		if (groupInfo != null) {
			controlMessage(groupInfo);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("g_id", g_id);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/chats/mbGetGroupInfo");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String string) {
				try {
					JSONObject object = new JSONObject(string);
					if (object.getInt("code") == 1) {
						Gson gson = new Gson();
						JSONObject data = object.getJSONObject("data");
						ChatGroup group = gson.fromJson(data.toString(),
								ChatGroup.class);
						// The id is set on the parsed group before it is cached, so the cached
						// JSON holds it as well.
						group.set_id(g_id);
						cache.put("mbGetGroupInfo" + g_id, gson.toJson(group));
						controlMessage(gson.toJson(group));
					}

				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		task.executeByCheckSDK();
	}

	private void controlMessage(String groupInfo) {
		Gson gson = new Gson();
		// Each call replaces group with a fresh object; the adapter reads the field, so
		// notifyDataSetChanged is enough after the first call sets the adapter.
		group = gson.fromJson(groupInfo, ChatGroup.class);
		if (adapter == null) {
			adapter = new MyAdapter();
			gv_user.setAdapter(adapter);
		} else {
			adapter.notifyDataSetChanged();
		}
		if (group.getBuilder().equals(BanJiaApplication.u_id)) {
			isBuilder = true;
			bt_exit.setText("解散群聊");
		} else {
			isBuilder = false;
			bt_exit.setText("退出群聊");
		}
		try {
			// The flag is cleared after the try, so it also drops back to false when reading the
			// options throws and the remaining switches are left unchanged.
			isSelfChang = true;
			if (group.getOpt().getG_r_a() == 0) {
				tb_1.setChecked(false);
			} else {
				tb_1.setChecked(true);
			}
			if (group.getOpt().getG_a_f() == 0) {
				tb_2.setChecked(false);
			} else {
				tb_2.setChecked(true);
			}
		} catch (Exception e) {
		}
		isSelfChang = false;
	}

	/**
	 * 
	 * 函数功能描述：退出群聊
	 */
	public void exit(View view) {
		// A null o_id makes outOfGroup act on the current user: it leaves the group, or disbands
		// it when the user is the builder.
		outOfGroup(null);
	}

	/**
	 * 
	 * 函数功能描述：踢出群聊
	 * 
	 * @param o_id
	 */
	public void removePeople(final String o_id) {
		// Posts the same request as outOfGroup with a member id but no confirmation dialog; the
		// adapter's delete icon asks for confirmation before calling this.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("g_id", g_id);
		map.put("o_id", o_id);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/chats/mbOffGroupChat");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String string) {
				try {
					JSONObject object = new JSONObject(string);
					if (object.getInt("code") == 1) {
						// With a member id, only that member's grid cell is removed; without one,
						// this screen and any open ChatActivity are closed.
						if (o_id != null) {
							for (int i = 0; i < group.getUsers().size(); i++) {
								if (o_id.equals(group.getUsers().get(i)
										.get_id())) {
									group.getUsers().remove(i);
									adapter.notifyDataSetChanged();
								}
							}
						} else {
							if (ChatActivity.chatactivity != null) {
								ChatActivity.chatactivity.finish();
							}
							finish();
							overridePendingTransition(R.anim.push_right_in,
									R.anim.push_right_out);
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	public void outOfGroup(final String o_id) {
		// The dialog text depends on the builder, so nothing happens until group info has loaded.
		if (group == null) {// 群信息尚未加载
			return;
		}
		String mesage = "";
		if (group.getBuilder().equals(BanJiaApplication.u_id)) {
			mesage = "你确定要解散群聊吗？";
		} else {
			mesage = "你确定要退出群聊吗？";
		}
		DialogUtil.confirmDialog(this, mesage, "确定", "取消",
				new DialogUtil.ConfirmDialog() {

					@Override
					public void onOKClick() {
						Map<String, Object> map = new HashMap<String, Object>();
						map.put("token", BanJiaApplication.token);
						map.put("u_id", BanJiaApplication.u_id);
						map.put("g_id", g_id);
						// o_id is only added when given; without it the request covers the current
						// user.
						if (o_id != null) {
							map.put("o_id", o_id);
						}
						PostAsyncTask task = new PostAsyncTask(
								GroupMessageActivity.this, map,
								"/chats/mbOffGroupChat");
						task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
							@Override
							public void taskFinish(String string) {
								try {
									JSONObject object = new JSONObject(string);
									if (object.getInt("code") == 1) {
										if (o_id != null) {
											for (int i = 0; i < group
													.getUsers().size(); i++) {
												if (o_id.equals(group.getUsers()
														.get(i).get_id())) {
													group.getUsers().remove(i);
													adapter.notifyDataSetChanged();
												}
											}
										} else {
											if (ChatActivity.chatactivity != null) {
												ChatActivity.chatactivity
														.finish();
											}
											finish();
											overridePendingTransition(
													R.anim.push_right_in,
													R.anim.push_right_out);
										}
									}

								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						});
						task.executeByCheckSDK();
					}

					@Override
					public void onCancleClick() {
					}
				}).show();
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// One cell more than the member count: with 3 members there are 4 cells, and position
			// 3 is the add tile.
			return group.getUsers().size() + 1;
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
			View view = View.inflate(GroupMessageActivity.this,
					R.layout.layout_item_more2, null);
			RoundAngleImageView iv = (RoundAngleImageView) view
					.findViewById(R.id.iv_pic);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			ImageView iv_del = (ImageView) view.findViewById(R.id.iv_del);
			// The last position is the add tile: no delete icon, no name, and a tap opens
			// CreatChatActivity.
			if (position == group.getUsers().size()) {
				iv_del.setVisibility(View.GONE);
				iv.setImageResource(R.drawable.icon_addpic_unfocused);
				tv_content.setText("");
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupMessageActivity.this,
								CreatChatActivity.class);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
			} else {
				final UserSelf user = group.getUsers().get(position);
				iv.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(GroupMessageActivity.this,
								SelfMesActivity.class);
						intent.putExtra("id", user.get_id());
						// The member's id and a type of 0 go to SelfMesActivity to open that
						// member's profile.
						intent.putExtra("type", 0);
						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in,
								R.anim.push_left_out);
					}
				});
				// A delete icon appears only for the builder, and never on the builder's own cell,
				// so the builder cannot remove themself here.
				if (isBuilder && !user.get_id().equals(BanJiaApplication.u_id)) {
					iv_del.setVisibility(View.VISIBLE);
					iv_del.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							DialogUtil.confirmDialog(GroupMessageActivity.this,
									"您确定要将" + user.getR_name() + "踢出群聊吗？",
									"确定", "取消", new DialogUtil.ConfirmDialog() {

										@Override
										public void onOKClick() {
											removePeople(user.get_id());
										}

										@Override
										public void onCancleClick() {
										}

									}).show();

						}
					});
				} else {
					iv_del.setVisibility(View.GONE);
				}
				// Avatar URL is Constant.UrlTop plus the member's img_icon path.
				imageLoader.displayImage(Constant.UrlTop + user.getImg_icon(),
						iv, imgOptions, new MyImageLoaderListener());
				tv_content.setText(user.getR_name());
			}
			return view;
		}

	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!isSelfChang) {
			// The checked state is sent as 1 or 0, and the switch id chooses the key: tb_1 is
			// g_r_a and tb_2 is g_a_f, the same fields controlMessage reads from the group
			// options.
			int isChecking = isChecked ? 1 : 0;
			switch (buttonView.getId()) {
			case R.id.tb_1:
				powerChange("g_r_a", isChecking);
				break;
			case R.id.tb_2:
				powerChange("g_a_f", isChecking);
				break;
			}
		}
	}

	/**
	 * 
	 * 函数功能描述：权限改变
	 * 
	 * @param s_k
	 *            字段
	 * @param s_v
	 *            值
	 */
	public void powerChange(String s_k, int s_v) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("g_id", g_id);
		map.put("s_k", s_k);
		map.put("s_v", s_v);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/chats/mbSetGroupChat");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String string) {
				try {
					JSONObject object = new JSONObject(string);
					// On a non-1 code only a toast is shown; the switch keeps the state the user
					// set and is not moved back.
					if (object.getInt("code") != 1) {
						Utils.showShortToast("设置失败！");
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}
}
