/*
 * Tests the class shell activity: switching its four tabs, and the desktop shortcut for a class.
 * The shortcut test reads the last broadcast the app sent, takes its launch intent and opens
 * ClassRoomActivity with it twice: once while signed in, and once after clearing the token, when
 * the activity finishes at once and signing in carries on to that class. ClassRoomActivity.classid
 * is a static field, checked after each entry.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

/** The class shell: its four tabs, and the class sent to the desktop and opened from there (signed in, or after signing in). */
public class ClassRoomActivityTest extends AppTest {

	@Test
	public void switchesBetweenItsTabs() throws Exception {
		// An empty class of two members, the teacher and the student that classWith adds, hence
		// 班级成员(2).
		ClassRoomFragmentTest.classWith(0, 0);
		ClassRoomActivity room = enterClass(login("13800000001"), "三年二班");
		View s = room.getWindow().getDecorView();
		room.findViewById(R.id.button2).performClick();
		await(s, "班级通知");
		room.findViewById(R.id.button3).performClick();
		await(s, "班级成员(2)");
		room.findViewById(R.id.button4).performClick();
		await(s, "更多");
		room.findViewById(R.id.button1).performClick();
		await(s, "班级空间");
	}

	@Test
	public void sendsTheClassToTheDesktopAndOpensItFromThere() throws Exception {
		String[] head = user("13800000001", "王老师");
		String c = classOf(head, "三年二班");
		classOf(head, "四年一班");
		LeftDrawerSample main = login("13800000001");
		await(enterClass(main, "三年二班").getWindow().getDecorView(), "三年二班");
		// Entering a class offers a desktop shortcut; confirming sends a broadcast whose extras
		// carry the class name and its launch intent.
		tap("确定");
		says("创建成功");
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("三年二班", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		await(enterClass(main, "四年一班").getWindow().getDecorView(), "四年一班");
		tap("取消");
		Intent desk = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
		// The other class was entered last, so classid equals c only if opening the shortcut sets
		// it.
		ClassRoomActivity room = open(ClassRoomActivity.class, desk);
		await(room.getWindow().getDecorView(), "三年二班");
		assertEquals(c, ClassRoomActivity.classid);
		BanJiaApplication.token = null; // the app starts anew: no one is signed in
		// With no token the shortcut's activity finishes at once; after login the app goes
		// straight on to that class.
		assertTrue(open(ClassRoomActivity.class, desk).isFinishing());
		room = next(login("13800000001"), ClassRoomActivity.class);
		await(room.getWindow().getDecorView(), "三年二班");
		assertEquals(c, ClassRoomActivity.classid);
	}
}
