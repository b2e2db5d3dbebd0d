/*
 * Tests applying to join a class as a student. It covers applying with a student number and taking
 * the place that a parent's approved application created. It also covers the refusals for a
 * duplicate name, a taken number and a second application. Each result is checked through the
 * app's message and the member records the server returns.
 */
package com.norvevia;

import static com.norvevia.SelectSchoolActivityTest.*;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.widget.TextView;

import com.norvevia.activity.JoinClass;
import com.norvevia.activity.R;
import com.norvevia.activity.StudentJoin;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class StudentJoinTest extends AppTest {
	/** 李明 (13800000005) asks to join 三年三班 as a student. */
	static StudentJoin studentJoin() throws Exception {
		JoinClass j = FindClassActivityTest.joinClass(login("13800000005"));
		click(j, "我是学生");
		return next(j, StudentJoin.class);
	}

	@Test
	public void appliesAsAStudentWithANumber() throws Exception {
		schools();
		String[] me = user("13800000005", "李明");
		StudentJoin s = studentJoin();
		assertEquals("李明,您正在申请加入中关村第一小学三年三班,如果班主任老师同意您的申请，您将加入该班级", s.<TextView>findViewById(R.id.tv_message).getText().toString());
		type(s, R.id.et_classnu, "8");
		click(s, "申请加入");
		says("申请成功，正在等待班主任审核！");
		next(s, LeftDrawerSample.class);
		// The new member has the students role, number 8 and checked 0 while waiting for the head
		// teacher.
		JSONObject a = members().getJSONObject(me[0]);
		assertEquals("students 8 0", a.getString("role") + " " + a.getString("sn") + " " + a.getInt("checked"));
	}

	@Test
	public void takesThePlaceHisFatherMadeForHim() throws Exception {
		schools();
		String[] dad = user("13800000006", "李刚"), me = user("13800000005", "李明");
		// The parent's application names the child and is approved by the head teacher, which
		// leaves a place the student can choose after applying.
		api("/classes/mbJoinClass", "u_id", dad[0], "token", dad[1], "c_id", classes[2], "role", "parents", "re_name", "李明", "re_type", "爸爸");
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", classes[2], "j_id", dad[0]);
		StudentJoin s = studentJoin();
		click(s, "申请加入");
		// The place is listed under the parent's name, partly masked.
		tap(await(s.findViewById(R.id.lv_content), "家长:*刚"), "家长:*刚");
		says("申请成功，正在等待班主任审核！");
		JSONObject a = members();
		// Choosing it links the two: the parent's re_id becomes the student's member id.
		assertEquals(a.getJSONObject(dad[0]).getString("re_id"), a.getJSONObject(me[0]).getString("_id"));
	}

	@Test
	public void refusesASameNameANumberTakenAndASecondApplication() throws Exception {
		schools();
		// A student of the same name is already in the class with number 7, as the second refusal
		// shows.
		twoLiMing();
		String[] me = user("13800000005", "李明");
		// Applied already through the server, so once the name and number pass, the last refusal
		// is for a second application.
		api("/classes/mbJoinClass", "u_id", me[0], "token", me[1], "c_id", classes[2], "role", "students");
		StudentJoin s = studentJoin();
		click(s, "申请加入");
		says("该班中已存在和您同名学生！请输入学号加以区分！");
		type(s, R.id.et_classnu, "7");
		click(s, "申请加入");
		says("您输入的学号已被占用,请重新输入！");
		type(s, R.id.et_classnu, "8");
		click(s, "申请加入");
		says("您已经申请过该班级！");
	}
}
