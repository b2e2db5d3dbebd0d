/*
 * Builds a class with a head teacher, a second teacher, a student and one pending applicant, then
 * checks the members tab as the head teacher. It checks the group counts and opening cards from
 * the list, from the teacher and admin groups, and through the search screen. Search runs in
 * SelectActivity, which the test builds by hand from the intent the room started, then feeds its
 * result back to the room.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectActivity;

public class MemberFragmentTest extends AppTest {
	/**
	 * Head teacher's user array, set by classWithMembers() for the tests that need it.
	 */
	static String[] head;

	/** 王老师 (13800000001) heads 三年二班 with 张老师 and the student 李明; 赵云 asks to join as a student. Its c_id. */
	static String classWithMembers() throws Exception {
		head = user("13800000001", "王老师");
		String c = newClass(head, "三年二班");
		// join() is called with the head teacher as its last argument, so 张老师 and 李明 become
		// members directly.
		join(user("13800000002", "张老师"), c, "teachers", head);
		join(user("13800000003", "李明"), c, "students", head);
		String[] app = user("13800000004", "赵云");
		// 赵云 only applies through the API, so he counts under 新申请 and not in the member total.
		api("/classes/mbJoinClass", "u_id", app[0], "token", app[1], "c_id", c, "role", "students");
		return c;
	}

	/** Logs in, enters the class and opens its members tab. */
	static ClassRoomActivity members(String phone) throws Exception {
		ClassRoomActivity room = classRoom(phone);
		room.findViewById(R.id.button3).performClick();
		await(room.getWindow().getDecorView(), "老师");
		return room;
	}

	/**
	 * Reads the text of the TextView with this id under v; it fails with a cast error if that view
	 * is not a TextView.
	 */
	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/**
	 * Prints the view tree depth-first, one line per view, indented by two spaces per level. Each
	 * line gives the class name, the resource entry name when the id is positive, the visibility
	 * and, for a TextView, its text.
	 */
	static void dump(View v, String in) {
		System.out.println("V " + in + v.getClass().getSimpleName() + " " + (v.getId() > 0 ? v.getResources().getResourceEntryName(v.getId()) : "") + " vis=" + v.getVisibility()
				+ (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
		if (v instanceof android.view.ViewGroup)
			for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++)
				dump(((android.view.ViewGroup) v).getChildAt(i), in + "  ");
	}

	@Test
	public void listsTheMembersByGroupAndOpensAStudentsCard() throws Exception {
		classWithMembers();
		ClassRoomActivity room = members("13800000001");
		View s = room.getWindow().getDecorView();
		// Three members: 王老师, 张老师 and 李明; the applicant 赵云 is not counted.
		assertEquals("班级成员(3)", text(s, R.id.tv_title));
		assertEquals("1人", text((View) find(s, "新申请").getParent(), R.id.tv_title));
		// The teacher group holds both 王老师 and 张老师, and the admin group only the head teacher.
		assertEquals("2人", text((View) find(s, "老师").getParent(), R.id.tv_title));
		assertEquals("1人", text((View) find(s, "管理员").getParent(), R.id.tv_title));
		tap(s, "李明");
		await(s, "13800000003");
		assertEquals("李明", text(s, R.id.tv_name));
	}

	@Test
	public void searchesAMemberByNameOrPinyin() throws Exception {
		classWithMembers();
		ClassRoomActivity room = members("13800000001");
		View s = room.getWindow().getDecorView();
		room.findViewById(R.id.filter_edit).performClick();
		// Lets the main looper run so that the activity start queued by the click is recorded
		// before it is read.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		Intent pick = shadowOf(room).getNextStartedActivityForResult().intent;
		SelectActivity select = open(SelectActivity.class, pick);
		// wu matches no member, so the warning is shown; li then matches 李明 by pinyin.
		type(select, R.id.filter_edit, "wu");
		assertEquals(View.VISIBLE, select.findViewById(R.id.tv_warn).getVisibility());
		type(select, R.id.filter_edit, "li");
		tap(await(select.getWindow().getDecorView(), "李明"), "李明");
		// Hands the select screen's result code and intent back to the room as the result of the
		// same request intent.
		shadowOf(room).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		await(s, "13800000003");
		assertEquals("李明", text(s, R.id.tv_name));
	}

	@Test
	public void opensATeacherOrAnAdminFromTheirGroup() throws Exception {
		classWithMembers();
		ClassRoomActivity room = members("13800000001");
		View s = room.getWindow().getDecorView();
		tap(s, "老师");
		tap(await(s, "张老师"), "张老师");
		await(s, "13800000002");
		assertEquals("张老师", text(s, R.id.tv_name));
		// Back closes the card, and 返回 leaves the teacher group so the admin group can be opened.
		room.onBackPressed();
		tap(s, "返回");
		tap(await(s, "管理员"), "管理员");
		tap(await(s, "王老师"), "王老师");
		await(s, "13800000001");
		assertEquals("王老师", text(s, R.id.tv_name));
	}
}
