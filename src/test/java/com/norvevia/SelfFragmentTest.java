/*
 * Tests a member's card in a class room's members tab. enter() seeds 三年二班 with its head teacher, a
 * teacher, a student and two approved parents, logs in with the given phone and taps the given
 * rows. card() also waits until the card shows 手机号. ask() and member() read the server's view as
 * the logged-in user, and menu() and rights() drive the card's menu. The cases cover friends and
 * chat, parent contacts, leaving a card, admin rights, titles and speaking rights, handing the
 * class to a teacher, and default parents and relations.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;

/** SelfFragment, a member's card, its menus for a student, a teacher, a parent, and the screens they open. */
public class SelfFragmentTest extends AppTest {
	/**
	 * Each user array holds an id and a token; c is the class id, and room and s are the class
	 * room and its decor view.
	 */
	String[] teacher, kid, dad, mom;
	String c;
	/**
	 * Read by enter(), so a test sets it before calling card() or enter().
	 */
	boolean dadIsDefault;
	ClassRoomActivity room;
	View s;

	/** 王老师 (13800000001) heads 三年二班 with 张老师, the student 李明 and his parents 李大山 and 王芳; he opens a card through these rows of the members tab. */
	void card(String... rows) throws Exception {
		enter("13800000001", rows);
		until(() -> seen(s, "手机号") != null);
	}

	void enter(String phone, String... rows) throws Exception {
		String[] head = user("13800000001", "王老师");
		teacher = user("13800000002", "张老师");
		kid = user("13800000003", "李明");
		dad = user("13800000005", "李大山");
		c = classOf(head, "三年二班", new String[] { teacher[0], teacher[1], "teachers" }, new String[] { kid[0], kid[1], "students" });
		// mom is assigned inside the array, and p == dad picks the relation, so 李大山 joins as 爸爸
		// and 王芳 as 妈妈, each approved by the head teacher.
		for (String[] p : new String[][] { dad, mom = user("13800000006", "王芳") }) {
			api("/classes/mbJoinClass", "u_id", p[0], "token", p[1], "c_id", c, "role", "parents", "re_name", "李明", "re_type", p == dad ? "爸爸" : "妈妈");
			api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", c, "j_id", p[0]);
		}
		if (dadIsDefault)
			api("/classes/mbSetDefParent", "u_id", head[0], "token", head[1], "c_id", c, "o_id", dad[0]);
		room = MemberFragmentTest.members(phone);
		s = room.getWindow().getDecorView();
		// Each row is awaited before it is tapped; for example 老师 then 张老师 opens a group and then
		// a member in it.
		for (String row : rows)
			tap(await(s, row), row);
	}

	/** What the server answers the head teacher at this path about the class and that member. */
	JSONObject ask(String path, String o_id) throws Exception {
		// Uses the session of whoever logged in last, not a fixed user.
		return api(path, "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c, "o_id", o_id).getJSONObject("data");
	}

	JSONObject member(String id) throws Exception {
		// optJSONObject gives null when the id is not in the member list, which the kick tests
		// rely on.
		return ask("/classes/mbUsersListByClass", id).optJSONObject(id);
	}

	/** Taps the card's menu button, then this row of the menu. */
	void menu(String row) throws Exception {
		room.findViewById(R.id.iv_add).performClick();
		tap(row);
	}

	/** Opens the card's 发言权限 and waits for the member's settings: the page names him once they have come, and only then do its switches answer. */
	void rights(String name) throws Exception {
		menu("发言权限");
		// Reads tv_name from the fragment currently in classMain and compares it to the member's
		// name.
		until(() -> name.equals(((TextView) room.getSupportFragmentManager().findFragmentById(R.id.classMain).getView().findViewById(R.id.tv_name)).getText().toString()));
	}

	@Test
	public void asksAStudentToBeAFriendAndChatsWithHim() throws Exception {
		card("李明");
		await(s, "13800000003");
		tap(s, "加好友");
		says("申请成功，正在等待对方答复！");
		tap(s, "加好友");
		// A second friend request to the same student is refused.
		says("您已经申请过了！");
		tap(s, "发消息");
		Intent chat = shadowOf(room).getNextStartedActivity();
		assertEquals(ChatActivity.class.getName(), chat.getComponent().getClassName());
		assertEquals(kid[0], chat.getStringExtra("f_id"));
	}

	@Test
	public void chatsBeforeTheCardHasLoadedAndReachesEachParent() throws Exception {
		enter("13800000001");
		View row = await(s, "李明");
		ApplySelfFragmentTest.hold();
		tap(row, "李明");
		// Even with answers held, 发消息 starts a chat with the student's id and name taken from the
		// tapped row.
		tap(s, "发消息");
		Intent chat = shadowOf(room).getNextStartedActivity();
		assertEquals(kid[0], chat.getStringExtra("f_id"));
		assertEquals("李明", chat.getStringExtra("name"));
		ApplySelfFragmentTest.answerLastFirst();
		await(s, "13800000003");
		// Each parent row has its own call and message buttons, which start tel: and smsto:
		// intents with that parent's phone.
		ApplySelfFragmentTest.tapIn(s, "李大山", R.id.iv_call);
		assertEquals("tel:13800000005", shadowOf(room).getNextStartedActivity().getDataString());
		ApplySelfFragmentTest.tapIn(s, "王芳", R.id.iv_send);
		assertEquals("smsto:13800000006", shadowOf(room).getNextStartedActivity().getDataString());
	}

	@Test
	public void leavesAStudentsCardAtOnceAndNoHintFollowsOnTheMembersTab() throws Exception {
		dadIsDefault = true;
		card("李明");
		await(s, "默认");
		tap(s, "返回");
		Dialog last = ShadowDialog.getLatestDialog();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		// After a second, the latest dialog is still the one from the moment of leaving, so no new
		// hint appeared.
		assertSame(last, ShadowDialog.getLatestDialog());
	}

	@Test
	public void makesAStudentAnAdminThenNotThenRemovesHim() throws Exception {
		card("李明");
		menu("设为管理员");
		tap("确定");
		says("李明被设为管理员");
		until(() -> ask("/classes/mbAdminList", "").has(kid[0])); // the toast comes before the answer
		tap(s, "返回");
		until(() -> String.valueOf(ACache.get(room).getAsJSONObject(c + BanJiaApplication.u_id + "mbAdminList")).contains(kid[0])); // the members tab has the new list
		tap(await(s, "李明"), "李明");
		await(s, "手机号");
		menu("解除管理员");
		tap("确定");
		says("解除李明管理员任命成功");
		assertFalse(ask("/classes/mbAdminList", "").has(kid[0]));
		menu("踢出班级");
		tap("确定");
		ApplySelfFragmentTest.backInMembers(s);
		// A removed student is gone from the member list.
		assertNull(member(kid[0]));
	}

	@Test
	public void givesAStudentTitlesAndSetsHisRights() throws Exception {
		card("李明");
		menu("设置职务");
		await(s, "任命李明为:");
		tap(s, "班长");
		says("操作成功！");
		tap(s, "+添加");
		ApplySelfFragmentTest.input("课代表");
		says("操作成功！");
		// Titles are joined by a comma, and tapping 班长 again removes it.
		assertEquals("班长,课代表", member(kid[0]).getString("title"));
		tap(s, "班长");
		says("操作成功！");
		assertEquals("课代表", member(kid[0]).getString("title"));
		tap(s, "返回");
		rights("李明");
		room.findViewById(R.id.toggleButton2).performClick();
		// Switching toggleButton2 sets the student's u_s_c to 0 on the server.
		until(() -> ask("/users/mbGetUserSetByClass", kid[0]).getInt("u_s_c") == 0);
	}

	@Test
	public void titlesATeacherHandsTheClassOverAndCanNoLongerRemoveHim() throws Exception {
		card("老师", "张老师");
		menu("设置职务");
		await(s, "这位老师正在任职");
		tap(s, "数学老师");
		says("操作成功！");
		assertEquals("数学老师", member(teacher[0]).getString("title"));
		tap(s, "返回");
		menu("任命为班主任");
		tap("确定");
		says("任命班主任成功");
		// After the handover, 张老师 has the value 2 in the admin list, and the old head teacher can
		// no longer remove him.
		assertEquals(2, ask("/classes/mbAdminList", "").getInt(teacher[0]));
		menu("踢出班级");
		tap("确定");
		says("操作失败！");
		assertNotNull(member(teacher[0]));
	}

	@Test
	public void setsAParentsRightsMakesHimTheDefaultAndLinksHimToAStudent() throws Exception {
		card("李明");
		// Waits until 李大山's info is cached before tapping his row on the student's card.
		until(() -> ACache.get(room).getAsJSONObject(dad[0] + "mbGetUserInfo") != null);
		tap(s, "李大山");
		await(s, "13800000005");
		rights("李大山");
		room.findViewById(R.id.ttoggleButton3).performClick();
		// Switching ttoggleButton3 sets the parent's u_c_t to 0.
		until(() -> ask("/users/mbGetUserSetByClass", dad[0]).getInt("u_c_t") == 0);
		tap(s, "返回");
		menu("设为默认家长");
		tap("确定");
		says("设置成功");
		assertEquals(1, member(dad[0]).getInt("def"));
		menu("设置关系");
		await(s, "设置李大山为哪位学生的家长");
		// Submit checks the student first and then the relation.
		tap(s, "提交");
		says("请选择学生姓名！");
		room.findViewById(R.id.et_relation).performClick();
		tap("李明");
		tap(s, "提交");
		says("请选择或输入学生家长关系！");
		room.findViewById(R.id.et_other).performClick();
		tap("妈妈");
		tap(s, "提交");
		says("操作成功！");
		// The title becomes student.relation, and re_id points at the student; the relation
		// changes here from 爸爸 to 妈妈.
		assertEquals("李明.妈妈", member(dad[0]).getString("title"));
		assertEquals(kid[0], member(dad[0]).getString("re_id"));
	}

	@Test
	public void aFatherMakesTheMotherTheDefaultParent() throws Exception {
		// Logs in as 李大山 and opens 李明's card.
		enter("13800000005", "李明");
		until(() -> ACache.get(room).getAsJSONObject(mom[0] + "mbGetUserInfo") != null);
		tap(s, "王芳");
		// Waits until 李明 is no longer shown, meaning 王芳's card has replaced the student's.
		until(() -> seen(s, "李明") == null);
		menu("设为默认家长");
		tap("确定");
		says("设置成功");
		assertEquals(1, member(mom[0]).getInt("def"));
		// Making 王芳 the default parent clears the flag on 李大山.
		assertEquals(0, member(dad[0]).getInt("def"));
	}
}
