/*
 * Tests a class group chat's info screen, reusing ChatGroupActivityTest's setup and its statics
 * wang, li, zhao, g_id and main. info opens 家校群 from the class group chats and waits for its
 * members. It keeps the chat screen in a field so tests can check that both screens close
 * together. group reads the group's state from the server as wang. The owner test toggles an
 * option, removes a member, opens the add tile and dissolves the group; the member test leaves
 * during a slow load, then rejoins twice by scanning the group's code.
 */
package com.norvevia;

import static com.norvevia.ChatGroupActivityTest.g_id;
import static com.norvevia.ChatGroupActivityTest.li;
import static com.norvevia.ChatGroupActivityTest.wang;
import static com.norvevia.ChatGroupActivityTest.zhao;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.io.File;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import backend.BackendServer;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.CreatChatActivity;
import com.norvevia.activity.GroupMessageActivity;
import com.norvevia.activity.R;
import com.norvevia.util.Constant;

public class GroupMessageActivityTest extends AppTest {
	/**
	 * The chat screen under the info screen; each test checks it is finishing once the group is
	 * left or dissolved.
	 */
	private ChatActivity chat;

	/** The one with this phone opens 家校群 from the class's group chats, then its 群信息. */
	private GroupMessageActivity info(String phone) throws Exception {
		chat = ChatGroupActivityTest.open(ChatGroupActivityTest.groups(phone, true), "家校群");
		click(chat, "群信息");
		GroupMessageActivity info = next(chat, GroupMessageActivity.class);
		await(info.getWindow().getDecorView(), "赵老师");
		return info;
	}

	static JSONObject group() throws Exception {
		return api("/chats/mbGetGroupInfo", "u_id", wang[0], "token", wang[1], "g_id", g_id).getJSONObject("data");
	}

	@Test
	public void theOwnerSetsOptionsRemovesAMemberAndDissolvesTheGroup() throws Exception {
		GroupMessageActivity info = info("13800000001");
		// wang calls the API with the app's current token from here on, including in group.
		wang[1] = BanJiaApplication.token;
		View s = info.getWindow().getDecorView();
		assertNotNull(((ImageView) info.findViewById(R.id.iv_qrcode)).getDrawable());
		info.findViewById(R.id.tb_1).performClick();
		// Toggling tb_1 must set the group's g_r_a option to 0, so the server copy is polled until
		// it does.
		until(() -> group().getJSONObject("opt").getInt("g_r_a") == 0);

		// The delete badge on 赵老师's tile, confirmed with 确定, must remove them both from the screen
		// and from the server's group.
		ChatGroupActivityTest.row(find(s, "赵老师"), R.id.iv_del).findViewById(R.id.iv_del).performClick();
		answer("确定");
		until(() -> seen(s, "赵老师") == null && !group().toString().contains(zhao[0]));

		AdapterView<?> grid = (AdapterView<?>) info.findViewById(R.id.gv_user);
		// The grid's last cell opens the chat creation screen.
		grid.getChildAt(grid.getCount() - 1).findViewById(R.id.iv_pic).performClick();
		next(info, CreatChatActivity.class);

		click(info, "解散群聊");
		answer("确定");
		until(() -> info.isFinishing() && chat.isFinishing());
		// Once the group is dissolved, the member li has no group chats left.
		assertEquals(0, api("/chats/mbGetGroupChatList", "u_id", li[0], "token", li[1]).getJSONArray("data").length());
	}

	@Test
	public void aMemberLeavesAndComesBackByTheGroupsQrCode() throws Exception {
		chat = ChatGroupActivityTest.open(ChatGroupActivityTest.groups("13800000002", true), "家校群");
		for (File f : new File(chat.getCacheDir(), "ACache").listFiles()) // the user clears the app's cache
			f.delete();
		click(chat, "群信息");
		GroupMessageActivity info;
		synchronized (BackendServer.class) { // the group's info is still on its way
			// The server answers only after this block, so the first 退出群聊 tap lands before the
			// info has loaded, and the screen is still open afterwards.
			info = next(chat, GroupMessageActivity.class);
			click(info, "退出群聊");
		}
		await(info.getWindow().getDecorView(), "赵老师");
		View tile = ChatGroupActivityTest.row(find(info.getWindow().getDecorView(), "赵老师"), R.id.iv_del);
		// A plain member gets no delete badge on other members' tiles.
		assertEquals(View.GONE, tile.findViewById(R.id.iv_del).getVisibility());
		click(info, "退出群聊");
		answer("确定");
		until(() -> info.isFinishing() && chat.isFinishing() && !group().toString().contains(li[0]));

		page(ChatGroupActivityTest.main, "首页");
		// The same scan runs twice: first it rejoins the group, then it reports the user is
		// already in. Both times the chat opens with three members.
		for (String said : new String[] { "加入群成功！", "您已在该群中！" }) {
			ChatGroupActivityTest.main.findViewById(R.id.ib_add).performClick();
			tap("扫一扫    ");
			// answer hands back the scanner's result, Constant.ADD followed by ?groupid= and the
			// group id.
			answer(ChatGroupActivityTest.main, new Intent().putExtra("result", Constant.ADD + "?groupid=" + g_id));
			says(said);
			assertEquals("家校群(3人)", MemberFragmentTest.text(next(ChatGroupActivityTest.main, ChatActivity.class).getWindow().getDecorView(), R.id.tv_title));
		}
	}
}
