/*
 * Sets up three conversations for 王老师: direct messages from 李明 and 张三, and a message from 李明 in a
 * class group chat. It then checks the chat list on 聊天记录. Rows show the last message and unread
 * count, and open ChatActivity with the peer or group id. Rows are deleted either by a
 * right-to-left swipe or by long-press selection followed by 删除.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class MessageFragmentTest extends AppTest {
	/**
	 * User arrays from conversations(); index 0 is the id and index 1 the token, as the API calls
	 * use them.
	 */
	static String[] me, li, zhang;
	static String group;

	/** 李明 and 张三 write to me (王老师), and 李明 to 家长群, a group of my class. */
	static LeftDrawerSample conversations() throws Exception {
		me = user("13800000001", "王老师");
		li = user("13800000002", "李明");
		zhang = user("13800000003", "张三");
		String c = classOf(me, "三年二班", new String[] { li[0], li[1], "parents" });
		// Creating the group returns its id in data, which later identifies the group chat in
		// ChatActivity's extras.
		group = api("/chats/mbcreateGroupChat", "u_id", me[0], "token", me[1], "c_id", c, "name", "家长群", "users", li[0]).getString("data");
		api("/v11/chats/mbchat", "u_id", li[0], "token", li[1], "t_id", me[0], "content", "你好");
		api("/chats/mbGroupChat", "u_id", li[0], "token", li[1], "g_id", group, "content", "明天开会");
		api("/v11/chats/mbchat", "u_id", zhang[0], "token", zhang[1], "t_id", me[0], "content", "在吗");
		LeftDrawerSample main = login("13800000001");
		page(main, "聊天记录");
		// Waits for the group row, whose title carries the member count of 2, so every
		// conversation has loaded before the tests read rows.
		await(main.findViewById(R.id.lv_chatperson), "家长群(2人)");
		return main;
	}

	/** The row of the list that shows this text. */
	static View row(ListView l, String text) {
		View v = seen(l, text);
		// seen must find the text; the loop climbs from that view to the ancestor that is a direct
		// child of the ListView, which is the row itself.
		while (v.getParent() != l)
			v = (View) v.getParent();
		return v;
	}

	@Test
	public void listsConversationsAndOpensThem() throws Exception {
		LeftDrawerSample main = conversations();
		ListView l = main.findViewById(R.id.lv_chatperson);
		View liRow = row(l, "李明");
		// The row shows the last message and the unread count joined by a space, here 你好 and 1.
		assertEquals("你好 1", ((TextView) liRow.findViewById(R.id.tv_newMessage)).getText() + " "
				+ ((TextView) liRow.findViewById(R.id.tv_messagenu)).getText());
		tap(l, "李明");
		assertEquals(li[0], next(main, ChatActivity.class).getIntent().getStringExtra("f_id"));
		tap(l, "家长群(2人)");
		ChatActivity chat = next(main, ChatActivity.class);
		// A group chat opens with the group id as f_id and type 1.
		assertEquals(group + " 1", chat.getIntent().getStringExtra("f_id") + " " + chat.getIntent().getIntExtra("type", 0));

		api("/v11/chats/mbchat", "u_id", li[0], "token", li[1], "t_id", me[0], "content", "还在吗");
		// Drags down from y 10 to y 400 to pull the list and refresh it, so the message sent after
		// loading appears.
		FriendFragmentTest.drag(l, 50, 10, 50, 400, true);
		await(l, "还在吗");
	}

	@Test
	public void deletesConversationsBySwipeOrSelection() throws Exception {
		LeftDrawerSample main = conversations();
		ListView l = main.findViewById(R.id.lv_chatperson);
		View liRow = row(l, "李明");
		// Vertical middle of the row, so the swipe stays on it; a row at top 0 with height 100
		// gives y 50.
		float y = liRow.getTop() + liRow.getHeight() / 2f;
		// Swipes from the right edge to x 10 to reveal the row's 删除 button.
		FriendFragmentTest.drag(l, l.getWidth() - 10, y, 10, y, true);
		tap(liRow, "删除");
		assertEquals(null, seen(l, "李明"));

		View zhangRow = row(l, "张三");
		// Calls the long-click listener directly to start selection with 张三's row, then tapping
		// the group adds it, and one 删除 removes both.
		l.getOnItemLongClickListener().onItemLongClick(l, zhangRow, l.getPositionForView(zhangRow), 0);
		tap(l, "家长群(2人)");
		click(main, "删除");
		assertEquals(null, seen(l, "张三"));
		assertEquals(null, seen(l, "家长群(2人)"));
		// tv_mes becomes visible once no conversation is left.
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_mes).getVisibility());
	}
}
