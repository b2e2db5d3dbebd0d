/*
 * Exercises private chat between two seeded users: a teacher signs in, opens the other user's
 * profile and starts a chat; messages go out through the UI and replies come back through direct
 * api calls made as the other user. The helpers read the chat list's adapter rather than its drawn
 * rows, and waitFor polls until the list holds the expected count and the newest message has left
 * state "0". As the tests assert, a Message's state ends as "1" once sent and "-1" when sending
 * failed. One test also stores an exam in Classes.exams and sends messages whose JSON header makes
 * their row open another screen.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;
import backend.Classes;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.BindTelephone;
import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.JoinClass;
import com.norvevia.activity.R;
import com.norvevia.activity.ReportDetailActivity;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.entity.Message;

public class ChatActivityTest extends AppTest {
	/**
	 * Each holds a user's id at index 0 and token at index 1, as user returns them.
	 */
	private String[] me, li;

	/** I (王老师) log in and open the chat with 李家长 from his profile. */
	private ChatActivity chatWithLi() throws Exception {
		me = user("13800000001", "王老师");
		li = user("13800000002", "李家长");
		login("13800000001");
		// Overwritten with the app's token after login, so api calls made as the teacher use the
		// session the app holds.
		me[1] = BanJiaApplication.token;
		final SelfMesActivity profile = open(SelfMesActivity.class, new Intent().putExtra("id", li[0]));
		// Waits until the profile shows the other user's name, meaning its data has loaded, before
		// tapping 发消息.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return ((TextView) profile.findViewById(R.id.tv_name)).getText().toString().equals("李家长");
			}
		});
		click(profile, "发消息");
		return next(profile, ChatActivity.class);
	}

	static Message message(ChatActivity chat, int i) {
		return (Message) ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter().getItem(i);
	}

	static View row(ChatActivity chat, int i) {
		ListView lv = (ListView) chat.findViewById(R.id.lv_chat);
		// Asks the adapter for a fresh row with no recycled view, so the row exists whatever the
		// ListView has laid out.
		return lv.getAdapter().getView(i, null, lv);
	}

	static void waitFor(final ChatActivity chat, final int count) throws Exception {
		until(new Callable<Boolean>() {
			public Boolean call() {
				ListAdapter a = ((ListView) chat.findViewById(R.id.lv_chat)).getAdapter();
				// Count must be at least 1, or getItem(-1) is called; waitFor(chat, 1) returns
				// once the single message is either sent ("1") or failed ("-1").
				return a.getCount() == count && !"0".equals(((Message) a.getItem(count - 1)).getState());
			}
		});
	}

	@Test
	public void sendsAndReceivesPrivateMessagesInOrder() throws Exception {
		ChatActivity chat = chatWithLi();
		type(chat, R.id.et_content, "你好");
		click(chat, "发送");
		waitFor(chat, 1);
		assertEquals("1", message(chat, 0).getState());
		// The receiver's unread list is keyed by sender id; l_n holds the latest message and new
		// the unread count, here 1.
		JSONObject his = api("/chats/mbNewChatList", "u_id", li[0], "token", li[1]).getJSONObject("data").getJSONObject(me[0]);
		assertEquals("你好", his.getJSONObject("l_n").getString("msg"));
		assertEquals(1, his.getInt("new"));

		// The reply is posted as the other user straight to the server; the open chat must show it
		// with no tap.
		api("/v11/chats/mbchat", "u_id", li[0], "token", li[1], "t_id", me[0], "content", "在的");
		waitFor(chat, 2);
		assertTrue(message(chat, 1).isComMeg());
		assertEquals("在的", message(chat, 1).getMessage());

		// Reopening with the same intent must list both messages in sending order, so the history
		// outlives the activity instance.
		ChatActivity again = open(ChatActivity.class, chat.getIntent());
		assertEquals(Arrays.asList("你好", "在的"), Arrays.asList(message(again, 0).getMessage(), message(again, 1).getMessage()));
	}

	@Test
	public void resendsAMessageThatFailed() throws Exception {
		ChatActivity chat = chatWithLi();
		// With the server stopped the send fails: the message stays in the list with state "-1"
		// and a failure toast.
		stopServer();
		type(chat, R.id.et_content, "明天家长会");
		click(chat, "发送");
		waitFor(chat, 1);
		assertEquals("-1", message(chat, 0).getState());
		assertEquals("发送失败！", toast());
		startServer();

		// The row's failure icon offers a resend; after 重发 the count stays 1 and that same message
		// turns to state "1".
		row(chat, 0).findViewById(R.id.iv_fai).performClick();
		answer("重发");
		waitFor(chat, 1);
		assertEquals("1", message(chat, 0).getState());
		assertEquals("明天家长会", api("/chats/mbNewChatList", "u_id", li[0], "token", li[1]).getJSONObject("data").getJSONObject(me[0])
				.getJSONObject("l_n").getString("msg"));
	}

	@Test
	public void opensTheExamTheClassInvitationAndTheBindPhoneRequest() throws Exception {
		ChatActivity chat = chatWithLi();
		// Adds the teacher to a class headed by the other user, with the role given as the array's
		// last entry.
		String c_id = classOf(li, "三年二班", new String[] { me[0], me[1], "students" });
		Map<String, Object> exam = new LinkedHashMap<String, Object>();
		exam.put("_id", "e1");
		exam.put("name", "期中考试");
		exam.put("c_id", c_id);
		exam.put("publishedBy", Map.of("name", "李家长"));
		// pTime.sec is a Unix time in seconds; details holds one student's per-subject scores, one
		// of them left blank.
		exam.put("pTime", Map.of("sec", "1700000000"));
		exam.put("details", Arrays.asList(Map.of("index", "王老师|", "scores", Arrays.asList(Map.of("name", "语文", "score", "90"),
				Map.of("name", "数学", "score", "")))));
		Classes.exams.put("e1", exam);
		// Each message is a JSON header, the separator $!# and the display text: e_id links an
		// exam, t c_i a class invitation, t noPone a request to bind a phone.
		for (String m : new String[] { "{\"e_id\":\"e1\"}$!#期中考试成绩已发布", "{\"t\":\"c_i\",\"c_id\":\"" + c_id + "\"}$!#我是李家长,我在[实验小学—四年一班],你也一起加入吧！",
				"{\"t\":\"noPone\"}$!#请绑定手机号" })
			api("/v11/chats/mbchat", "u_id", li[0], "token", li[1], "t_id", me[0], "content", m);
		waitFor(chat, 3);

		TextView text = (TextView) row(chat, 0).findViewById(R.id.textView2);
		assertTrue(text.getText().toString().matches("期中考试成绩已发布\\s点击查看详情..."));
		text.performClick();
		ReportDetailActivity report = next(chat, ReportDetailActivity.class);
		assertEquals("期中考试", ((TextView) report.findViewById(R.id.tv_testname)).getText().toString());
		ListView scores = (ListView) report.findViewById(R.id.lv_rep);
		// Report row 1 shows the blank score as 未录入 and row 2 shows 90.
		assertFalse(find(scores.getAdapter().getView(1, null, scores), "未录入") == null);
		assertFalse(find(scores.getAdapter().getView(2, null, scores), "90") == null);

		row(chat, 1).findViewById(R.id.textView2).performClick();
		JoinClass join = next(chat, JoinClass.class);
		// The bracketed school and class text, with its dash dropped, becomes the class label; the
		// header's c_id becomes the classid extra.
		assertEquals("实验小学四年一班", ((TextView) join.findViewById(R.id.tv_class)).getText().toString());
		assertEquals(c_id, join.getIntent().getStringExtra("classid"));

		row(chat, 2).findViewById(R.id.textView2).performClick();
		next(chat, BindTelephone.class);
	}
}
