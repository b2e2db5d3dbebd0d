package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;

/** ApplyUserFragment, ApplySelfFragment and ConfirmStudentActivity: who asked to join, let in or turned away. */
public class ApplySelfFragmentTest extends AppTest {
	/**
	 * Set by the first asks() in a test and reused by the later ones. JUnit 4 makes a new instance
	 * for each test, so every test starts with its own head teacher and class.
	 */
	String[] head;
	String c;

	/** 王老师 (13800000001) heads 三年二班; this user asks to join it with these fields. The user's {u_id, token}. */
	String[] asks(String phone, String name, Object... fields) throws Exception {
		// Only the first applicant creates 王老师 and 三年二班; every later applicant joins that same
		// class.
		if (head == null) {
			head = user("13800000001", "王老师");
			c = newClass(head, "三年二班");
		}
		String[] u = user(phone, name);
		// The three fixed pairs (u_id, token, c_id) come first, then the caller's pairs. For
		// example, "role", "students" gives an array of 6 + 2 = 8.
		Object[] f = new Object[fields.length + 6];
		System.arraycopy(new Object[] { "u_id", u[0], "token", u[1], "c_id", c }, 0, f, 0, 6);
		System.arraycopy(fields, 0, f, 6, fields.length);
		api("/classes/mbJoinClass", f);
		return u;
	}

	/**
	 * Read with the u_id and token the app holds at the time of the call, and keyed by each
	 * member's u_id.
	 */
	JSONObject members() throws Exception {
		return api("/classes/mbUsersListByClass", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c).getJSONObject("data");
	}

	/** The head teacher opens the members tab, then 新申请, then the application of this name. */
	ClassRoomActivity application(String row) throws Exception {
		ClassRoomActivity room = MemberFragmentTest.members("13800000001");
		View s = room.getWindow().getDecorView();
		tap(s, "新申请");
		tap(await(s, row), row);
		return room;
	}

	@Test
	public void letsAStudentIn() throws Exception {
		String[] u = asks("13800000004", "赵云", "role", "students");
		ClassRoomActivity room = application("赵云");
		View s = room.getWindow().getDecorView();
		await(s, "赵云申请成为您班中的学生");
		tap(s, "13800000004");
		answer("发短信");
		assertEquals("smsto:13800000004", shadowOf(room).getNextStartedActivity().getDataString());
		tap(s, "同意");
		backInMembers(s);
		assertEquals(1, members().getJSONObject(u[0]).getInt("checked"));
		assertEquals(View.GONE, room.findViewById(R.id.iv_member).getVisibility());
	}

	@Test
	public void turnsAnApplicationAway() throws Exception {
		String[] u = asks("13800000004", "赵云", "role", "students");
		ClassRoomActivity room = application("赵云");
		View s = room.getWindow().getDecorView();
		await(s, "赵云申请成为您班中的学生");
		tap(s, "忽略");
		backInMembers(s);
		// A turned-away applicant leaves no member entry and is in no class at all.
		assertFalse(members().has(u[0]));
		assertEquals(0, api("/classes/mbClassesListByUser", "u_id", u[0], "token", u[1]).getJSONObject("data").getJSONArray("classes").length());
	}

	@Test
	public void matchesAParentToTheirChild() throws Exception {
		String[] kid = asks("13800000003", "李明", "role", "students");
		// The student is let in through the API, so the class already has a 李明 for the father's
		// application to match.
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", c, "j_id", kid[0]);
		String[] dad = asks("13800000005", "李大山", "role", "parents", "re_name", "李明", "re_type", "爸爸");
		ClassRoomActivity room = application("李大山(李明.爸爸)");
		View s = room.getWindow().getDecorView();
		await(s, "李大山申请成为李明.爸爸");
		tap(s, "同意");
		// 返回 on the match list must lead back to the same application, where 同意 asks again.
		await(s, "我们发现申请人可能是您班级中以下学生的家长！请您确认");
		tap(s, "返回");
		await(s, "李大山申请成为李明.爸爸");
		tap(s, "同意");
		await(s, "以上都不是该学生");
		tap(s, "李明");
		backInMembers(s);
		assertEquals(kid[0], members().getJSONObject(dad[0]).getString("re_id"));
	}

	@Test
	public void turnsTheScreenWhileMatchingAParent() throws Exception {
		String[] kid = asks("13800000003", "李明", "role", "students");
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", c, "j_id", kid[0]);
		asks("13800000005", "李大山", "role", "parents", "re_name", "李明", "re_type", "爸爸");
		ClassRoomActivity room = application("李大山(李明.爸爸)");
		View s = room.getWindow().getDecorView();
		await(s, "李大山申请成为李明.爸爸");
		tap(s, "同意");
		await(s, "以上都不是该学生");
		// Taken before recreate(). The check needs this same fragment object to end up on the new,
		// live activity, not the one that was recreated.
		Fragment confirm = room.getSupportFragmentManager().findFragmentById(R.id.classMain);
		room.recreate();
		// Runs the queued recreation on the main looper before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(confirm.getActivity() != room && !confirm.getActivity().isFinishing());
	}

	@Test
	public void givesANewStudentOfTheSameNameAFreeNumber() throws Exception {
		// Both applicants ask for number 7. Only the first is let in and keeps it.
		String[] first = asks("13800000003", "李明", "role", "students", "sn", "7");
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", c, "j_id", first[0]);
		String[] second = asks("13800000006", "李明", "role", "students", "sn", "7");
		ClassRoomActivity room = application("李明");
		View s = room.getWindow().getDecorView();
		await(s, "李明申请成为您班中的学生");
		tap(s, "同意");
		await(s, "点此创建新的学生！");
		tap(s, "创建");
		// An empty number is refused, 7 is refused as taken, and 8 is accepted.
		answer("确定");
		assertEquals("输入内容不能为空！", toast());
		input("7");
		assertEquals("该学号已被占用", toast());
		input("8");
		backInMembers(s);
		assertEquals("8", members().getJSONObject(second[0]).getString("sn"));
		assertEquals("7", members().getJSONObject(first[0]).getString("sn"));
	}

	@Test
	public void opensAStudentWhoseParentsAreInTheClassAndReachesEachParent() throws Exception {
		String[] dad = asks("13800000005", "李大山", "role", "parents", "re_name", "李明", "re_type", "爸爸");
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", c, "j_id", dad[0]);
		String[] mom = asks("13800000006", "王芳", "role", "parents", "re_name", "李明", "re_type", "妈妈");
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", c, "j_id", mom[0]);
		String kid = api("/classes/mbUsersListByClass", "u_id", head[0], "token", head[1], "c_id", c).getJSONObject("data").getJSONObject(dad[0]).getString("re_id");
		// unin_id is the re_id the parents' entries point at, so this application is for the
		// student they named.
		asks("13800000003", "李明", "role", "unin_students", "title", "", "unin_id", kid);
		ClassRoomActivity room = MemberFragmentTest.members("13800000001");
		View s = room.getWindow().getDecorView();
		tap(s, "新申请");
		await(s, "查看");
		// Holds the requests the 查看 tap sends, so their answers can come back in reverse order.
		// The screen must still end on the application.
		hold();
		tap(s, "查看");
		answerLastFirst();
		await(s, "李明申请成为您班中的学生");
		tapIn(s, "李大山", R.id.iv_call);
		assertEquals("tel:13800000005", shadowOf(room).getNextStartedActivity().getDataString());
		tapIn(s, "王芳", R.id.iv_send);
		assertEquals("smsto:13800000006", shadowOf(room).getNextStartedActivity().getDataString());
	}

	static List<Runnable> held;

	/** From now on the app's requests wait, unsent, until answerLastFirst(). */
	static void hold() {
		held = new ArrayList<Runnable>();
		// AsyncTasks are queued into held instead of run.
		ShadowPausedAsyncTask.overrideExecutor(held::add);
	}

	/** Sends the held requests, the last first, each answered before the next goes out. */
	static void answerLastFirst() throws Exception {
		// The executor is reset first, so tasks started while answering the held ones run normally
		// instead of being held again.
		ShadowPausedAsyncTask.overrideExecutor(null);
		for (int i = held.size() - 1; i >= 0; i--) {
			// Each held task runs on its own thread and is joined before the next one starts, so
			// the answers arrive strictly one after another.
			Thread t = new Thread(held.get(i));
			t.start();
			t.join();
		}
	}

	/** Taps the view of this id in the row that shows this text. */
	static void tapIn(View s, String text, int id) {
		// Climbs from the text's view up its parents to the first one that holds the id. The text
		// must sit inside such a row.
		View row = seen(s, text);
		while (row.findViewById(id) == null)
			row = (View) row.getParent();
		row.findViewById(id).performClick();
	}

	/** Waits until the members tab is back and shows the list the server now gives, without applicants. */
	static void backInMembers(View s) throws Exception {
		// 老师 must be showing and 新申请 gone, which means the applicant list has been left.
		until(() -> seen(s, "老师") != null && seen(s, "新申请") == null);
	}

	/**
	 * Fills the input of the latest dialog, then confirms it.
	 */
	static void input(String text) {
		((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.et_input)).setText(text);
		answer("确定");
	}
}
