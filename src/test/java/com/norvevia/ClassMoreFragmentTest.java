/*
 * Tests the class information screen reached from a class's 更多 tab, and its edit screen. info gets
 * there through ExpandFragmentTest.more and keeps the activity and its decor view in fields that
 * the other helpers and the taps share, so info must run first in each test. server fetches the
 * class record from the backend, which the tests poll or read to confirm that picture uploads and
 * edits arrived. A teacher account edits and uploads; a student account can only look and leave
 * the class.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectSchoolActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

/** ClassMoreFragment (班级信息) and EditFragment: the class's info and QR code, its name, introduction, school, pictures; leaving it. */
public class ClassMoreFragmentTest extends AppTest {
	ClassRoomActivity room;
	View s;

	/** This user opens 三年二班's 更多 tab (see ExpandFragmentTest.more), then 班级信息. */
	void info(String phone) throws Exception {
		room = ExpandFragmentTest.more(phone);
		s = room.getWindow().getDecorView();
		tap(s, "班级信息");
		// Waiting for 小学 to appear is the sign that the class info has loaded.
		await(s, "小学");
	}

	JSONObject server() throws Exception {
		return ExpandFragmentTest.ask("/classes/mbClassesInfo");
	}

	/** In EditFragment, types the text and taps 保存. */
	void save(int field, String text) {
		((TextView) room.findViewById(field)).setText(text);
		tap(s, "保存");
	}

	@Test
	public void showsTheInfoAndQrCodeChangesThePicturesAndOpensTheSchoolPicker() throws Exception {
		info("13800000001");
		assertEquals("三年二班", ExpandFragmentTest.text(room, R.id.tv_class));
		assertEquals("100001", ExpandFragmentTest.text(room, R.id.tv_classnu));
		tap(s, "班家号");
		assertEquals("三年二班", ExpandFragmentTest.qrCode());
		room.findViewById(R.id.iv_min).performClick();
		choosePicture(room);
		// The upload completes later, so the test polls until the class record has a non-empty
		// img_icon; the large picture does the same for img_kb.
		until(() -> server().getString("img_icon").length() > 0);
		room.findViewById(R.id.iv_big).performClick();
		choosePicture(room);
		until(() -> server().getString("img_kb").length() > 0);
		tap(s, "学校");
		Intent pick = shadowOf(room).getNextStartedActivity();
		assertEquals(SelectSchoolActivity.class.getName(), pick.getComponent().getClassName());
		// Opening the school picker from here also sets the global isSelectSchool flag.
		assertTrue(BanJiaApplication.isSelectSchool);
	}

	@Test
	public void renamesTheClassAndSetsItsIntroduction() throws Exception {
		info("13800000001");
		tap(s, "班级名称");
		await(s, "设置班级名称");
		// A single space counts as empty; "三班" has two characters, below the four required, while
		// "三年级二班" with five is accepted.
		save(R.id.et_class, " ");
		says("班级名称不能为空！");
		save(R.id.et_class, "三班");
		says("班级名称不能少于4个字符！");
		save(R.id.et_class, "三年级二班");
		says("设置成功！");
		await(s, "三年级二班");
		tap(s, "班级介绍");
		await(s, "设置班级介绍");
		save(R.id.et_introduce, "");
		says("班级介绍不能为空！");
		save(R.id.et_introduce, "爱学习的班级");
		says("设置成功！");
		await(s, "爱学习的班级");
		assertEquals("三年级二班", server().getString("name"));
		assertEquals("爱学习的班级", server().getString("info"));
	}

	@Test
	public void aStudentOnlyLooksAndLeavesTheClass() throws Exception {
		info("13800000003");
		// For the student the name row and the small picture don't respond to taps.
		assertFalse(room.findViewById(R.id.layout_classname).isClickable());
		assertFalse(room.findViewById(R.id.iv_min).isClickable());
		room.findViewById(R.id.iv_add).performClick();
		// After leaving, the app returns to the main screen and the class id disappears from this
		// user's class list.
		tap("退出班级");
		tap("确定");
		next(room, LeftDrawerSample.class);
		assertFalse(ExpandFragmentTest.ask("/classes/mbClassesListByUser").toString().contains(ExpandFragmentTest.c));
	}
}
