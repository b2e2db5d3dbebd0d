/*
 * Drives the invite-a-parent flow for a student, starting either from the invite button on the
 * student's row in the members list or from the student's card. The relation must be picked from
 * the list or typed into 其他's dialog before a send button does anything. Success is judged by the
 * entries that WeChatFragmentTest.shares() records.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.view.View;
import android.widget.TextView;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;

public class InviteParentFragmentTest extends AppTest {
	/**
	 * Id of the head teacher, set by members() and used to build the expected share text.
	 */
	String me;

	/** The head teacher of 三年二班, with the student 李明, opens its members. */
	ClassRoomActivity members() throws Exception {
		String[] head = user("13800000001", "王老师"), li = user("13800000003", "李明");
		me = head[0];
		// The extra array passes the student's id and token from user() with the role, so 李明
		// starts as a member of the class.
		classOf(head, "三年二班", new String[] { li[0], li[1], "students" });
		ClassRoomActivity room = classRoom("13800000001");
		room.findViewById(R.id.button3).performClick();
		return room;
	}

	@Test
	public void invitesAStudentsParentOnceTheRelationIsChosen() throws Exception {
		ClassRoomActivity room = members();
		View s = room.getWindow().getDecorView();
		((View) await(s, "李明").getParent()).findViewById(R.id.bt_invite).performClick();
		await(s, "你邀请李明的");
		tap(s, "通过微信邀请");
		// Sending before a relation is chosen only shows this prompt and records no share.
		says("请输入或选择关系！");
		room.findViewById(R.id.et_other).performClick();
		tap("爸爸");
		assertEquals("爸爸", ((TextView) room.findViewById(R.id.et_other)).getText().toString());
		tap(s, "通过微信邀请");
		until(() -> WeChatFragmentTest.shares().size() == 1);
		// The recorded share is the inviter's id, a space and a fixed suffix, so it names who
		// invited and not the student.
		assertEquals(Arrays.asList(me + " cXE="), WeChatFragmentTest.shares());
	}

	@Test
	public void invitesAParentFromTheStudentsCardWithARelationTyped() throws Exception {
		ClassRoomActivity room = members();
		View s = room.getWindow().getDecorView();
		tap(await(s, "李明"), "李明");
		await(s, "13800000003");
		// From the student's card, the add icon opens a menu whose 邀请家长 entry leads to the same
		// invite screen.
		room.findViewById(R.id.iv_add).performClick();
		tap("邀请家长");
		await(s, "你邀请李明的");
		room.findViewById(R.id.et_other).performClick();
		tap("其他");
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText("舅舅");
		answer("确定");
		assertEquals("舅舅", ((TextView) room.findViewById(R.id.et_other)).getText().toString());
		tap(s, "通过短信邀请");
		// The SMS button is checked through the same shares() list as the WeChat one.
		until(() -> WeChatFragmentTest.shares().size() == 1);
	}
}
