/*
 * Tests the screen where a parent applies to join 三年三班, using the schools, classes and head
 * teacher from SelectSchoolActivityTest. parentJoin() reaches ParentJoin from JoinClass by
 * choosing 我是家长. child() types the child's name, picks a matching row and picks the relation. Each
 * test then checks the server's record through members() or the toast shown. The cases are a
 * father of an existing student, a social-login user who binds a phone part-way through, and the
 * refusals for an ambiguous child, a taken number and a repeat application.
 */
package com.norvevia;

import static com.norvevia.SelectSchoolActivityTest.*;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.JoinClass;
import com.norvevia.activity.LoginByOther;
import com.norvevia.activity.ParentJoin;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class ParentJoinTest extends AppTest {
	static ParentJoin parentJoin(LeftDrawerSample main) throws Exception {
		JoinClass j = FindClassActivityTest.joinClass(main);
		click(j, "我是家长");
		return next(j, ParentJoin.class);
	}

	/** Types the child's name, waits for the class's matches and taps the row that shows this text; then the relation. */
	static void child(ParentJoin p, String name, int rows, String row, String relation) throws Exception {
		type(p, R.id.et_name, name);
		ListView lv = p.findViewById(R.id.lv_students);
		// The count alone is not enough: the wait also needs the last row to stop showing 查询中...,
		// so the lookup has really finished before a row is tapped.
		until(() -> lv.getAdapter().getCount() == rows && find(lv.getAdapter().getView(rows - 1, null, lv), "查询中...") == null);
		tap(lv, row);
		// The relation is chosen from a dialog opened by the et_ralation field, after the child.
		p.findViewById(R.id.et_ralation).performClick();
		tap(relation);
	}

	@Test
	public void appliesAsTheFatherOfAStudentInTheClass() throws Exception {
		schools();
		String[] li = user("13800000002", "李明"), me = user("13800000006", "李刚");
		join(li, classes[2], "students", head);
		ParentJoin p = parentJoin(login("13800000006"));
		assertEquals("您已绑定手机:13800000006", p.<TextView>findViewById(R.id.tv_telephonenumber).getText().toString());
		child(p, "李明", 2, "李明", "爸爸");
		click(p, "提交");
		says("申请成功，正在等待班主任审核");
		next(p, LeftDrawerSample.class);
		JSONObject a = members().getJSONObject(me[0]);
		// checked is 0 because the application still waits for the head teacher's review, as the
		// toast says.
		assertEquals("parents " + li[0] + " 爸爸 0", a.getString("role") + " " + a.getString("re_id") + " " + a.getString("re_type") + " " + a.getInt("checked"));
	}

	@Test
	public void bindsAPhoneOnTheWayForAChildNotYetInTheClass() throws Exception {
		schools();
		// Registers a Sina Weibo account named 赵老师 with no phone, so the later 新浪微博登录 enters as a
		// user who has to bind one.
		api("/users/mbLoginByAnother", "a_type", "sw", "a_id", "sinaweibo_10001", "r_name", "赵老师", "reg", 1);
		LoginByOther l = LoginByOtherTest.other();
		click(l, "新浪微博登录");
		ParentJoin p = parentJoin(next(l, LeftDrawerSample.class));
		// One row only: no student named 王小明 exists, so the row for entering the child's details
		// is picked.
		child(p, "王小明", 1, "输入孩子完整信息", "妈妈");
		click(p, "提交");
		says("请绑定手机号！");
		// The number is typed with dashes; the bound number on screen shows it without them.
		type(p, R.id.et_phonenumber, "139-0013-9000");
		click(p, "短信验证");
		RegistActivityTest.typeSmsCode(p, "13900139000");
		click(p, "绑定");
		await(p.getWindow().getDecorView(), "您已绑定手机:13900139000密码为您的手机号后6位");
		click(p, "提交");
		says("申请成功，正在等待班主任审核");
		JSONObject a = members().getJSONObject(com.norvevia.activity.BanJiaApplication.u_id);
		assertEquals("parents 王小明 妈妈", a.getString("role") + " " + a.getString("re_name") + " " + a.getString("re_type"));
	}

	@Test
	public void refusesAChildWithoutANumberOrWithATakenOneAndASecondApplication() throws Exception {
		schools();
		twoLiMing();
		String[] me = user("13800000006", "李刚");
		// 李刚 has already applied through the API for a child named 李明, so the third submit below
		// hits the duplicate check.
		api("/classes/mbJoinClass", "u_id", me[0], "token", me[1], "c_id", classes[2], "role", "parents", "re_name", "李明", "re_type", "爸爸");
		ParentJoin p = parentJoin(login("13800000006"));
		// Three rows: two students named 李明 and the extra row; picking the extra row with a shared
		// name asks for a class number, and 7 belongs to the second 李明.
		child(p, "李明", 3, "如果您的孩子不在列表中可点击输入孩子信息。", "爸爸");
		click(p, "提交");
		says("请输入学号加以区分！");
		type(p, R.id.et_classnu, "7");
		click(p, "提交");
		says("该学号已被占用！");
		type(p, R.id.et_classnu, "8");
		click(p, "提交");
		says("您已经申请该班级！");
	}
}
