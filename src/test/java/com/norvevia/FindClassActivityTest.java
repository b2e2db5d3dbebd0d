/*
 * Tests finding a class by school, using SelectSchoolActivityTest's statics (classes, head, first)
 * and its search and selectSchool helpers. findClass walks from the add-class screen through the
 * school search to that school's class list, and joinClass adds a tap on a class the user is not
 * in. The test shows what the list does for a class already joined, for one the user was accepted
 * into after applying, and for one the user must still ask to join. It also checks that the
 * create-class link passes on the school.
 */
package com.norvevia;

import static com.norvevia.SelectSchoolActivityTest.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.widget.AdapterView;
import android.widget.TextView;

import com.norvevia.activity.AddClassActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.CreateNewClassActivity;
import com.norvevia.activity.FindClassActivity;
import com.norvevia.activity.JoinClass;
import com.norvevia.activity.R;
import com.norvevia.activity.SchoolListActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class FindClassActivityTest extends AppTest {
	/** From 加入班级, through 按学校查找, the classes of 中关村第一小学. */
	static FindClassActivity findClass(AddClassActivity add) throws Exception {
		SchoolListActivity l = search(selectSchool(add), "中关村第一");
		tap((AdapterView<?>) l.findViewById(R.id.lv_school), "中关村第一小学");
		return next(l, FindClassActivity.class);
	}

	/** Someone with no class yet taps 三年三班 there: the screen that asks who they are. */
	static JoinClass joinClass(LeftDrawerSample main) throws Exception {
		FindClassActivity f = findClass(AddClassActivityTest.addClass(main));
		tap((AdapterView<?>) f.findViewById(R.id.lv_class), "三年三班");
		return next(f, JoinClass.class);
	}

	@Test
	public void entersMyClassesOrAsksToJoinAnother() throws Exception {
		schools();
		String[] zhao = user("13800000004", "赵云");
		// The user is made a member of classes[0] but only applies to classes[1]; that application
		// is accepted further down.
		join(zhao, classes[0], "students", head);
		api("/classes/mbJoinClass", "u_id", zhao[0], "token", zhao[1], "c_id", classes[1], "role", "students");
		LeftDrawerSample main = login("13800000004");
		page(main, "我的班级");
		until(() -> ((AdapterView<?>) main.findViewById(R.id.lv_myclass)).getCount() > 1);
		main.findViewById(R.id.layout_add).performClick();
		tap("加入班级");
		FindClassActivity f = findClass(next(main, AddClassActivity.class));
		// Acceptance is sent only once the class list screen is open, and tapping 三年二班 must then
		// open it as the user's own class.
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", classes[1], "j_id", zhao[0]);
		AdapterView<?> lv = f.findViewById(R.id.lv_class);
		tap(lv, "三年一班");
		says("您已是该班级成员！");
		tap(lv, "三年二班");
		assertEquals(classes[1], next(f, ClassRoomActivity.class).getIntent().getStringExtra("classid"));
		// For 三年三班 the toast 获取信息失败！ appears, yet the join screen still opens and names the school
		// and the class together.
		tap(lv, "三年三班");
		says("获取信息失败！");
		JoinClass j = next(f, JoinClass.class);
		assertEquals("中关村第一小学三年三班", j.<TextView>findViewById(R.id.tv_class).getText().toString());
		click(f, "创建班级");
		// The create screen must receive the same schoolid as first from SelectSchoolActivityTest.
		assertEquals(first, next(f, CreateNewClassActivity.class).getIntent().getStringExtra("schoolid"));
	}
}
