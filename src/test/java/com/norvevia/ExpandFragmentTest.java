/*
 * Drives the class's 更多 tab under Robolectric against the test backend. more builds a class with
 * one student, opens the classroom as the given phone and switches to the tab, and it leaves the
 * class id in the shared static c. The first test checks the header and the QR dialog as the head
 * teacher, then follows each link. The second makes the student leave, then asks the server
 * through ask whether the class is still in their list. ask relies on c and on the login held in
 * BanJiaApplication, so it only makes sense after more has run.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatGroupActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.ReportListActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

/** ExpandFragment, the class's 更多 tab: its header, its pages, the QR code, class settings and leaving the class. */
public class ExpandFragmentTest extends AppTest {
	/**
	 * Id of the class that the latest call to more made, read by ask; it is static, so each test
	 * overwrites it.
	 */
	static String c;

	/** 王老师 (13800000001) heads 三年二班 (number 100001) with the student 李明 (13800000003); this user opens its 更多 tab. */
	static ClassRoomActivity more(String phone) throws Exception {
		String[] head = user("13800000001", "王老师");
		String[] kid = user("13800000003", "李明");
		// Each member is passed as {id, token, role}, taking the id and token from the array that
		// user returned, in that order.
		c = classOf(head, "三年二班", new String[] { kid[0], kid[1], "students" });
		ClassRoomActivity room = classRoom(phone);
		// button4 switches the classroom to the 更多 tab. The wait for 100001 on screen makes sure
		// the tab has shown server data before any view is read.
		room.findViewById(R.id.button4).performClick();
		await(room.getWindow().getDecorView(), "100001");
		return room;
	}

	/**
	 * Sends the logged-in user's id and token, as BanJiaApplication holds them after login,
	 * together with c, and unwraps the reply's data object.
	 */
	static JSONObject ask(String path) throws Exception {
		return api(path, "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c).getJSONObject("data");
	}

	static String text(ClassRoomActivity room, int id) {
		return ((TextView) room.findViewById(id)).getText().toString();
	}

	/** The QR code dialog that the screen shows: its title, and it has a picture. */
	static String qrCode() {
		View d = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		// The chain of casts throws if the dialog's image is not a bitmap drawable, so this line
		// also checks the picture's type.
		assertNotNull(((BitmapDrawable) ((ImageView) d.findViewById(R.id.iv_img)).getDrawable()).getBitmap());
		return ((TextView) d.findViewById(R.id.title)).getText().toString();
	}

	@Test
	public void showsTheClassAndOpensItsPagesQrCodeAndSettings() throws Exception {
		ClassRoomActivity room = more("13800000001");
		View s = room.getWindow().getDecorView();
		assertEquals("三年二班", text(room, R.id.thv_schoolname));
		assertEquals("老师", text(room, R.id.tv_id));
		room.findViewById(R.id.iv_qc).performClick();
		assertEquals("三年二班", qrCode());
		// Robolectric only records each started activity, and getNextStartedActivity takes the
		// oldest one off, so each check must directly follow its own tap.
		tap(s, "群聊");
		assertEquals(ChatGroupActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		tap(s, "成绩簿");
		assertEquals(ReportListActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
		// iv_add opens a menu, and its 班级设置 entry is tapped through the screen-wide tap, not
		// inside the view s.
		room.findViewById(R.id.iv_add).performClick();
		tap("班级设置");
		await(s, "待审核空间日记");
		// From the settings screen back to 更多, then into 班级信息, whose entry is awaited before the
		// tap.
		tap(s, "返回");
		tap(await(s, "班级信息"), "班级信息");
		await(s, "班级介绍");
	}

	@Test
	public void aStudentLeavesTheClass() throws Exception {
		ClassRoomActivity room = more("13800000003");
		// The role label reads 学生 for the student, where the head teacher saw 老师.
		assertEquals("学生", text(room, R.id.tv_id));
		room.findViewById(R.id.iv_add).performClick();
		tap("退出班级");
		tap("确定");
		next(room, LeftDrawerSample.class);
		// Leaving lands on the main drawer screen, and the server's class list for this user must
		// no longer contain the class id.
		assertFalse(ask("/classes/mbClassesListByUser").toString().contains(c));
	}
}
