package com.norvevia;

import static com.norvevia.ChatActivityTest.message;
import static com.norvevia.ChatActivityTest.waitFor;
import static com.norvevia.MemberFragmentTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

import android.view.View;
import backend.BackendServer;

import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.ChatGroupActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.CreatChatActivity;
import com.norvevia.activity.CreatChatActivity2;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class ChatGroupActivityTest extends AppTest {
	/**
	 * Static and overwritten by each groups() call, so only the latest call's values are valid.
	 */
	static String[] wang, li, zhao;
	static String g_id;
	static LeftDrawerSample main;

	/** 王老师 heads 三年二班 with the student 李明 and the teacher 赵老师 (and the group 家校群 of the three, where 李明 said 大家好); one logs in and opens the class's 群聊. */
	static ChatGroupActivity groups(String phone, boolean withGroup) throws Exception {
		wang = user("13800000001", "王老师");
		li = user("13800000002", "李明");
		zhao = user("13800000003", "赵老师");
		String c_id = classOf(wang, "三年二班", new String[] { li[0], li[1], "students" }, new String[] { zhao[0], zhao[1], "teachers" });
		if (withGroup) {
			// The created group's id comes back as data. The name is passed here already carrying
			// its member count.
			g_id = api("/chats/mbcreateGroupChat", "u_id", wang[0], "token", wang[1], "c_id", c_id, "name", "家校群(3人)", "users", li[0] + "," + zhao[0])
					.getString("data");
			api("/chats/mbGroupChat", "u_id", li[0], "token", li[1], "g_id", g_id, "content", "大家好");
		}
		ClassRoomActivity room = enterClass(main = login(phone), "三年二班");
		room.findViewById(R.id.button4).performClick();
		tap(await(room.getWindow().getDecorView(), "群聊"), "群聊");
		return next(room, ChatGroupActivity.class);
	}

	static ChatActivity open(ChatGroupActivity list, String name) throws Exception {
		tap(await(list.getWindow().getDecorView(), name), name);
		return next(list, ChatActivity.class);
	}

	/** The row around this view: its nearest parent that holds a view of this id. */
	static View row(View v, int id) {
		// Climbs parents until one holds a view of this id. The view must lie inside such a row.
		while (v.findViewById(id) == null)
			v = (View) v.getParent();
		return v;
	}

	@Test
	public void createsAGroupChatOfClassMembers() throws Exception {
		ChatGroupActivity list = groups("13800000001", false);
		says("没有群聊！马上点击右上角创建吧！");
		list.findViewById(R.id.ib_add).performClick();
		CreatChatActivity pick;
		synchronized (BackendServer.class) { // the class's members are still on their way
			pick = next(list, CreatChatActivity.class);
			// This first 学生 tap lands before the member list has arrived; 李明 must still appear
			// once it does.
			click(pick, "学生");
		}
		View s = pick.getWindow().getDecorView();
		await(s, "李明");
		click(pick, "学生");
		// One student picked plus the creator makes 2 people, under the minimum of 3.
		click(pick, "提交(1)");
		says("群聊人数不能少于3人！");
		// The filter "zhao" must match 赵老师 and hide 李明.
		type(pick, R.id.filter_edit, "zhao");
		await(s, "赵老师");
		assertNull(seen(s, "李明"));
		tap(s, "赵老师");
		click(pick, "提交(2)");
		CreatChatActivity2 name = next(pick, CreatChatActivity2.class);
		assertEquals("王老师,李明,赵老师等", text(name.getWindow().getDecorView(), R.id.et_name));
		// A name of only a space counts as empty.
		type(name, R.id.et_name, " ");
		click(name, "完成");
		says("群聊名不能为空！");
		type(name, R.id.et_name, "家校群");
		click(name, "完成");
		until(() -> name.isFinishing() && pick.isFinishing());
		// The name typed, 家校群, is stored with the count appended: 家校群(3人).
		assertEquals("家校群(3人)", api("/chats/mbGetGroupChatList", "u_id", zhao[0], "token", zhao[1]).getJSONArray("data").getJSONObject(0).getString("name"));
	}

	@Test
	public void sendsAndReceivesGroupMessages() throws Exception {
		ChatGroupActivity list = groups("13800000001", true);
		View row = row(await(list.getWindow().getDecorView(), "大家好"), R.id.tv_newnu);
		// 李明's 大家好 is unread for 王老师, so the row shows 1 new.
		assertEquals("1", text(row, R.id.tv_newnu));
		assertEquals("(3人)", text(row, R.id.tv_groupnu));
		ChatActivity chat = open(list, "家校群");
		type(chat, R.id.et_content, "明天春游");
		click(chat, "发送");
		waitFor(chat, 1);
		// The group message reaches the other members' chat lists, keyed by the group id.
		assertEquals("明天春游", api("/chats/mbNewChatList", "u_id", li[0], "token", li[1]).getJSONObject("data").getJSONObject(g_id).getJSONObject("l_n")
				.getString("msg"));

		api("/chats/mbGroupChat", "u_id", zhao[0], "token", zhao[1], "g_id", g_id, "content", "收到");
		waitFor(chat, 2);
		assertEquals("收到", message(chat, 1).getMessage());
		assertEquals("赵老师", message(chat, 1).getName());
	}
}
