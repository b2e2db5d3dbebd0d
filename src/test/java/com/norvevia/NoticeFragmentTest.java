/*
 * Checks class notices on the class from ClassRoomFragmentTest.classWith(0, 0), whose ids are
 * imported statically. Notices are published inside the class or from the home page's add menu
 * with a chosen class. The tests check the read list and a student's limited view, and page
 * through the list. The backend list fetched through notices(String) verifies what was stored, and
 * the screen checks use the room's notices tab.
 */
package com.norvevia;

import static com.norvevia.ClassRoomFragmentTest.c;
import static com.norvevia.ClassRoomFragmentTest.head;
import static com.norvevia.ClassRoomFragmentTest.kid;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONArray;
import org.junit.Test;

import android.view.View;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectClassActivity;
import com.norvevia.fragment.classfragment.AddNoticeFragment;
import com.norvevia.fragment.classfragment.NoticeDetailsFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.view.PullDownView;

/** Class notices: publishing one (in the class, or from the home page's + menu to a chosen class), reading it, who has read it. */
public class NoticeFragmentTest extends AppTest {
	/**
	 * Fetches the notice posts of a class with the session in BanJiaApplication.
	 */
	static JSONArray notices(String c) throws Exception {
		return api("/notices/mbGetNoticesList", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c).getJSONObject("data").getJSONArray("posts");
	}

	static ClassRoomActivity notices(ClassRoomActivity room) throws Exception {
		// button2 opens the notices tab; waiting for its title makes sure the tab has loaded.
		room.findViewById(R.id.button2).performClick();
		await(room.getWindow().getDecorView(), "班级通知");
		return room;
	}

	/** From the home page's + menu, 发布通知 with this text, sent to the class of this name. */
	static LeftDrawerSample fromHome(String phone, String text, String name) throws Exception {
		LeftDrawerSample main = login(phone);
		await(main.getWindow().getDecorView(), "发布空间");
		main.findViewById(R.id.layout_add).performClick();
		tap("发布通知");
		AddNoticeFragment add = next(main, AddNoticeFragment.class);
		type(add, R.id.noticeMes, text);
		click(add, "发布");
		SelectClassActivity pick = next(add, SelectClassActivity.class);
		// Confirming with no class chosen only shows a prompt; after a class is picked, its result
		// is handed back to the add screen by hand.
		click(pick, "确定");
		says("请选择班级！");
		tap(await(pick.getWindow().getDecorView(), name), name);
		click(pick, "确定");
		shadowOf(add).receiveResult(shadowOf(add).getNextStartedActivityForResult().intent, shadowOf(pick).getResultCode(), shadowOf(pick).getResultIntent());
		return main;
	}

	static void open(ClassRoomActivity room, String text) throws Exception {
		await(room.getWindow().getDecorView(), text);
		// Taps the notice inside the PullDownView's list so the tap reaches that list's item
		// handler.
		tap(((PullDownView) room.findViewById(R.id.pull_down_view)).getListView(), text);
	}

	@Test
	public void publishesANoticeAndSeesWhoHasReadIt() throws Exception {
		ClassRoomFragmentTest.classWith(0, 0);
		ClassRoomActivity room = notices(enterClass(login("13800000001"), "三年二班"));
		View s = room.getWindow().getDecorView();
		tap(s, "发布");
		AddNoticeFragment add = next(room, AddNoticeFragment.class);
		click(add, "发布");
		says("请输入通知内容！");
		type(add, R.id.noticeMes, "明天春游");
		click(add, "全体师生和家长");
		// 全体家长 limits the audience, stored as to_obj 1, and the receipt toggle turns receipt to 0.
		tap("全体家长");
		add.findViewById(R.id.tb_isreceipt).performClick();
		click(add, "发布");
		until(() -> add.isFinishing());
		String n = notices(c).getJSONObject(0).getString("_id");
		assertEquals("1", notices(c).getJSONObject(0).getString("to_obj"));
		assertEquals("0", notices(c).getJSONObject(0).getString("receipt"));
		// The student marks the notice read through the API before the head teacher opens its
		// details.
		api("/notices/mbNoticeRead", "u_id", kid[0], "token", kid[1], "p_id", n, "c_id", c);
		DiariesInfoTest.back(room);
		open(room, "明天春游");
		View read = next(room, NoticeDetailsFragment.class).getWindow().getDecorView();
		await(read, "已读(2)");
		await(read, "李明");
	}

	@Test
	public void publishesFromTheHomePageToAChosenClass() throws Exception {
		ClassRoomFragmentTest.classWith(0, 0);
		String other = classOf(head, "四年一班");
		fromHome("13800000001", "明天春游", "四年一班");
		until(() -> notices(other).length() == 1);
		// The notice goes only to the chosen class, leaving 三年二班 empty.
		assertEquals(0, notices(c).length());
	}

	@Test
	public void aStudentReadsANoticeButMayNotPublish() throws Exception {
		ClassRoomFragmentTest.classWith(0, 0);
		LeftDrawerSample main = fromHome("13800000003", "不上课", "三年二班");
		// A student's publish from the home page is refused with this message.
		says("您没发布通知的权限！");
		String n = api("/notices/mbAddNotices", "u_id", head[0], "token", head[1], "c_id", c, "content", "明天春游").getString("data");
		ClassRoomActivity room = notices(enterClass(main, "三年二班"));
		// Students see the add icon hidden and no read list in the details.
		assertEquals(View.INVISIBLE, room.findViewById(R.id.iv_add).getVisibility());
		open(room, "明天春游");
		NoticeDetailsFragment read = next(room, NoticeDetailsFragment.class);
		assertEquals(View.GONE, read.findViewById(R.id.layout_read).getVisibility());
		// Opening the notice as the student adds a read, bringing read_num to 2.
		until(() -> api("/notices/mbGetViewList", "u_id", head[0], "token", head[1], "p_id", n).getJSONObject("data").getInt("read_num") == 2);
	}

	@Test
	public void listsTheNoticesPageByPage() throws Exception {
		ClassRoomFragmentTest.classWith(0, 0);
		for (int i = 1; i <= 12; i++)
			api("/notices/mbAddNotices", "u_id", head[0], "token", head[1], "c_id", c, "content", "通知" + i);
		ClassRoomActivity room = notices(enterClass(login("13800000001"), "三年二班"));
		await(room.getWindow().getDecorView(), "通知12");
		// The adapter holds one row beyond the notices; the first page shows 11 of them.
		assertEquals(11, ClassRoomFragmentTest.list(room).getAdapter().getCount() - 1);
		ClassRoomFragmentTest.more(room);
		// One load-more gives 13, and a second only says there is nothing more.
		until(() -> ClassRoomFragmentTest.list(room).getAdapter().getCount() - 1 == 13);
		ClassRoomFragmentTest.more(room);
		says("没有更多了...");
		for (int i = 13; i <= 24; i++)
			api("/notices/mbAddNotices", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c, "content", "通知" + i);
		// After 12 more notices are added, the pull reloads from the newest, and one load-more
		// then reaches 21.
		HomeFragmentTest.pull(room.findViewById(R.id.pull_down_view), ClassRoomFragmentTest.list(room));
		await(room.getWindow().getDecorView(), "通知24");
		ClassRoomFragmentTest.more(room);
		until(() -> ClassRoomFragmentTest.list(room).getAdapter().getCount() - 1 == 21);
	}
}
