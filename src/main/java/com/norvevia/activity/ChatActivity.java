/*
 * Shows one conversation and sends messages in it. onCreate reads the peer from the intent, loads
 * the newest page of local history and asks the server for the latest unread message; older pages
 * load when the list is scrolled to the top. Messages arrive from local storage, push callbacks
 * and that server request, and the mids set records each message id once across all three. While
 * the screen is in front it takes push callbacks, and markRead and keep hold the conversation's
 * unread count at zero and its last message in the message list.
 */
package com.norvevia.activity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

import org.json.JSONObject;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.norvevia.adapter.MessageAdapter;
import com.norvevia.dao.PushMessages;
import com.norvevia.entity.ChatGroup;
import com.norvevia.entity.ChatLog;
import com.norvevia.entity.Message;
import com.norvevia.entity.UserSelf;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.service.ChatDbService;
import com.norvevia.service.NewMessagDbService;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.NotificationUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;

/**
 * 聊天窗口：type 0 与好友f_id私聊，1 群聊（f_id为群ID，groupMessage为群信息）。
 * 记录存在本地，新消息来自推送和/chats/mbNewChatList
 */
public class ChatActivity extends BaseActivity implements PushMessages {
	/**
	 * The chat screen currently open, for other code to reach; onDestroy clears it only if no
	 * newer chat screen has replaced it.
	 */
	public static ChatActivity chatactivity;
	private static final int SIZE = 20;
	private String u_id, f_id, name, img;
	/**
	 * Next local page to read, starting at 1; loadHistory moves it forward after each read.
	 */
	private int type, page = 1;
	/**
	 * False once a page comes back short, which stops further loads on scrolling to the top.
	 */
	private boolean more = true;
	private ChatGroup group;
	private ListView lv_chat;
	private EditText et_content;
	private MessageAdapter adapter;
	private ArrayList<Message> messages = new ArrayList<Message>();
	/**
	 * Message ids already in the list, so the same message from history, push or the server is
	 * shown once.
	 */
	private HashSet<String> mids = new HashSet<String>();
	private ChatDbService cds;
	private NewMessagDbService nmds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_chat);
		chatactivity = this;
		Intent intent = getIntent();
		u_id = BanJiaApplication.u_id;
		f_id = intent.getStringExtra("f_id");
		name = intent.getStringExtra("name");
		img = intent.getStringExtra("img");
		type = intent.getIntExtra("type", 0);
		if (type != 0) {
			group = new Gson().fromJson(intent.getStringExtra("groupMessage"), ChatGroup.class);
			findViewById(R.id.tv_group).setVisibility(View.VISIBLE);
		}
		((TextView) findViewById(R.id.tv_title)).setText(name);
		et_content = (EditText) findViewById(R.id.et_content);
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		cds = new ChatDbService(this);
		nmds = new NewMessagDbService(this);
		adapter = new MessageAdapter(this, messages, f_id, type);
		lv_chat.setAdapter(adapter);
		lv_chat.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int state) {
				// Loads the next older page only when scrolling stops with the first row visible
				// and more pages may exist.
				if (state == SCROLL_STATE_IDLE && view.getFirstVisiblePosition() == 0 && more) {
					loadHistory();
				}
			}

			@Override
			public void onScroll(AbsListView view, int first, int visible, int total) {
			}
		});
		loadHistory();
		getNewChat();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PushMessageReceiver.setPushMessageCallBack(this);
		BanJiaApplication.isMessagePage = true;
		// Removes the chat notification (id 0), since its messages are now on screen.
		NotificationUtil.deleteById(0, this);
		markRead();
	}

	@Override
	protected void onPause() {
		BanJiaApplication.isMessagePage = false;
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		adapter.stopMidea();
		if (chatactivity == this) {
			chatactivity = null;
		}
		super.onDestroy();
	}

	// 本地记录，每次往前取一页
	private void loadHistory() {
		// Both loops reverse the order the store returns: each log here is inserted at index 0,
		// and getPushMessages walks its list from the end while appending. With SIZE 20, a page of
		// 13 logs sets more to false.
		ArrayList<ChatLog> logs = cds.getChatLogByComiId(u_id, f_id, page++, SIZE);
		more = logs.size() == SIZE;
		int added = 0;
		for (ChatLog log : logs) {
			if (mids.add(log.getMid())) {
				messages.add(0, toMessage(log));
				added++;
			}
		}
		adapter.notifyDataSetChanged();
		// The first load (page now 2) jumps to the newest message; later loads select the count
		// just added, e.g. 15 new rows put the former top message back at the top of the view.
		lv_chat.setSelection(page == 2 ? messages.size() - 1 : added);
	}

	@Override
	public void getPushMessages(String m) {
		if ("chat".equals(m)) {
			// Rereads the newest local page after a "chat" push and appends only ids not seen yet.
			ArrayList<ChatLog> logs = cds.getChatLogByComiId(u_id, f_id, 1, SIZE);
			for (int i = logs.size() - 1; i >= 0; i--) {
				if (mids.add(logs.get(i).getMid())) {
					messages.add(toMessage(logs.get(i)));
				}
			}
			showNew();
		}
	}

	private void getNewChat() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", u_id);
		PostAsyncTask task = new PostAsyncTask(this, map, "/chats/mbNewChatList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					// Looks up this peer's entry in the server's new-chat data; if any key is
					// missing, the exception ends the callback without change.
					JSONObject con = new JSONObject(result).getJSONObject("data").getJSONObject(f_id);
					JSONObject l_n = con.getJSONObject("l_n");
					// Stores the last unread message locally as incoming from the peer, and only
					// when the server reports new messages and its id is unseen.
					if (con.getInt("new") > 0 && mids.add(l_n.getString("_id"))) {
						ChatLog log = new ChatLog(l_n.getString("_id"), u_id, f_id, f_id, l_n.getString("t"),
								l_n.getString("msg"), 1);
						cds.addChatLog(log);
						messages.add(toMessage(log));
						showNew();
					}
				} catch (Exception e) {
				}
			}
		});
		task.executeByCheckSDK();
	}

	private void showNew() {
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(messages.size() - 1);
		markRead();
	}

	// 自己的消息名字取会话名（气泡显示本人姓名），MessageAdapter重发时以它记入消息列表
	private Message toMessage(ChatLog log) {
		// Outgoing messages use the conversation name and the user's own avatar.
		if (log.getIscome() != 1) {
			return new Message(u_id, name, BanJiaApplication.img, log.getTime(),
					log.getMessage(), null, false);
		}
		// In a private chat the peer's name and image are used; in a group they start empty and
		// are replaced by those of the member whose id matches the sender.
		String n = group == null ? name : "", h = group == null ? img : "";
		if (group != null && group.getUsers() != null) {
			for (UserSelf u : group.getUsers()) {
				if (u.get_id().equals(log.getPusherid())) {
					n = u.getR_name();
					h = u.getImg_icon();
				}
			}
		}
		return new Message(log.getPusherid(), n, h, log.getTime(), log.getMessage(), null, true);
	}

	// 本会话的未读清零，会话以最后一条消息留在消息列表
	private void markRead() {
		// Takes this conversation's unread count off the stored total for the menu badge, then
		// deletes those unread rows.
		Utils.upMenue(SharedUtils.getInt(u_id, 0) - nmds.getCountByComeId(u_id, f_id));
		nmds.deleteByComeId(u_id, f_id);
		if (!messages.isEmpty()) {
			Message last = messages.get(messages.size() - 1);
			keep(last.getMessage(), last.getTime(), "");
		}
	}

	private void keep(String content, String time, String m_id) {
		try {
			JSONObject con = new JSONObject();
			con.put("content", content);
			con.put("time", time);
			// Group entries get no icon and the id "u_id@f_id", so a group and a friend with the
			// same id stay apart in the message list.
			con.put("f_img_icon", type != 0 ? "" : img);
			con.put("f_name", name);
			con.put("f_id", type != 0 ? u_id + "@" + f_id : f_id);
			con.put("mi_d", m_id);
			con.put("type", "chat");
			nmds.addNewMessage(u_id, "21", con.toString(), f_id);
		} catch (Exception e) {
		}
	}

	public void send(View view) {
		final String text = et_content.getText().toString().trim();
		if (text.isEmpty()) {
			return;
		}
		et_content.setText("");
		// The message is shown at once with state "0"; the callback then sets it to "1" on success
		// or "-1" on failure.
		final Message mes = new Message(u_id, name, BanJiaApplication.img,
				System.currentTimeMillis() + "", text, "0", false);
		messages.add(mes);
		adapter.notifyDataSetChanged();
		lv_chat.setSelection(messages.size() - 1);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", u_id);
		// Square brackets become colons before sending, e.g. "[微笑]" is sent as ":微笑:".
		map.put("content", text.replace("[", ":").replace("]", ":"));
		map.put(type != 0 ? "g_id" : "t_id", f_id);
		PostAsyncTask task = new PostAsyncTask(this, map, type != 0 ? "/chats/mbGroupChat" : "/v11/chats/mbchat");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject o = new JSONObject(result);
					if (o.getInt("code") != 1) {
						throw new Exception();
					}
					JSONObject data = o.getJSONObject("data");
					String m_id = data.getString("m_id");
					// Uses the server time in seconds, or the time taken from the message id when
					// it is missing; it is multiplied by 1000 for the stored date.
					String tim = data.optString("time", Utils.mongoIDToTime(m_id) + "");
					cds.addChatLog(new ChatLog(m_id, u_id, f_id, f_id, new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss").format(new Date(Long.valueOf(tim) * 1000)), text, 0));
					mids.add(m_id);
					nmds.deleteByComeId(u_id, f_id);
					// Appending "000" turns the seconds string into milliseconds, matching the
					// millisecond times used for new outgoing messages.
					keep(text, tim + "000", m_id);
					mes.setState("1");
				} catch (Exception e) {
					mes.setState("-1");
					Utils.showShortToast("发送失败！");
				}
				adapter.notifyDataSetChanged();
			}
		});
		task.executeByCheckSDK();
	}

	public void groupInfo(View view) {
		Intent intent = new Intent(this, GroupMessageActivity.class);
		intent.putExtra("g_id", f_id);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftInput(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
