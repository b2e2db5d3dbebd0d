/*
 * Tests the list of schools that a search returns. Tapping a school opens its classes, or a
 * message when it has none, and a head teacher binds a class that has no school to one.
 * schoolOfMyClass() creates 四年一班, saves its id in mine and goes through 班级信息 to
 * SelectSchoolActivity. schoolOfMine() then reads that class's school name back from the server,
 * so it must run after schoolOfMyClass().
 */
package com.norvevia;

import static com.norvevia.SelectSchoolActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.AdapterView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.FindClassActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SchoolListActivity;
import com.norvevia.activity.SelectSchoolActivity;

public class SchoolListActivityTest extends AppTest {
	/**
	 * Set by schoolOfMyClass() and read by schoolOfMine(); being static, it holds the class of the
	 * last call.
	 */
	static String mine;

	@Test
	public void opensASchoolsClassesOrSaysItHasNone() throws Exception {
		schools();
		user("13800000004", "赵云");
		SchoolListActivity l = search(selectSchool(AddClassActivityTest.addClass(login("13800000004"))), "中关村");
		AdapterView<?> lv = l.findViewById(R.id.lv_school);
		tap(lv, "中关村第一小学");
		FindClassActivity f = next(l, FindClassActivity.class);
		AdapterView<?> cl = f.findViewById(R.id.lv_class);
		assertEquals(3, cl.getCount());
		// Row 1 shows the head teacher and the member count; \s* allows any spacing between them.
		assertTrue(text(cl.getAdapter().getView(1, null, cl), R.id.tv_extra).matches("班主任:王老师\\s*成员数:1"));
		// The same school list stays usable, so a second school opens another FindClassActivity.
		tap(lv, "中关村中学");
		assertEquals("中关村中学还没有班级哦！", text(next(l, FindClassActivity.class).getWindow().getDecorView(), R.id.tv_schoolname));
	}

	/** 王老师 enters his class 四年一班, which has no school yet, and taps its school in 班级信息. */
	static SelectSchoolActivity schoolOfMyClass() throws Exception {
		mine = newClass(head, "四年一班");
		ClassRoomActivity room = enterClass(login("13800000001"), "四年一班");
		room.findViewById(R.id.button4).performClick();
		await(room.getWindow().getDecorView(), "班级信息");
		// After 班级信息 appears, position 0 of the more grid is clicked, then the school row is
		// awaited because it exists only once the info page is loaded.
		room.<AdapterView<?>>findViewById(R.id.gv_more).performItemClick(null, 0, 0);
		until(() -> room.findViewById(R.id.layout_school) != null);
		room.findViewById(R.id.layout_school).performClick();
		SelectSchoolActivity s = next(room, SelectSchoolActivity.class);
		// The screen is ready once its region row is shown.
		until(() -> s.findViewById(R.id.layout_region).isShown());
		return s;
	}

	static String schoolOfMine() throws Exception {
		return api("/classes/mbClassesInfo", "u_id", head[0], "token", BanJiaApplication.token, "c_id", mine).getJSONObject("data").getString("s_name");
	}

	@Test
	public void bindsMyClassToASchool() throws Exception {
		schools();
		SchoolListActivity l = search(schoolOfMyClass(), "朝阳");
		tap((AdapterView<?>) l.findViewById(R.id.lv_school), "朝阳第一小学");
		// Confirms the binding in the dialog that tapping the school opens.
		answer("确定");
		says("绑定成功！");
		assertEquals("朝阳第一小学", schoolOfMine());
	}

	static String text(android.view.View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}
}
