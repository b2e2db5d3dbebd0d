/*
 * Tests creating a class from the home page of a teacher who has none yet. createClass signs in,
 * waits for the 创建班级 entry, taps it and returns the opened screen; the tests then fill in the name
 * and spinners and check the toasts and the class list the server returns. Duplicate detection is
 * checked through the UI and through a direct mbaddclass call.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;

import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Test;

import android.widget.Spinner;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.CreateNewClassActivity;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class CreateNewClassActivityTest extends AppTest {
	/** A teacher with no class yet logs in and taps 创建班级 on the home page. */
	static CreateNewClassActivity createClass() throws Exception {
		LeftDrawerSample main = login("13800000001");
		tap(await(main.getWindow().getDecorView(), "创建班级"), "创建班级");
		return next(main, CreateNewClassActivity.class);
	}

	@Test
	public void createsAPrimaryClassOfAnEarlierYear() throws Exception {
		String[] me = user("13800000001", "王老师");
		CreateNewClassActivity create = createClass();
		// The surrounding spaces are trimmed before saving, as the stored name shows.
		type(create, R.id.et_name, " 二年级一班 ");
		// Type position 1 is stored as school level "1"; entry-year position 1 is last year, as
		// the refused mbaddclass call for that year shows.
		create.<Spinner>findViewById(R.id.tv_type).setSelection(1);
		create.<Spinner>findViewById(R.id.tv_inyear).setSelection(1);
		click(create, "创建");
		says("创建成功！");
		next(create, LeftDrawerSample.class);
		JSONObject c = api("/classes/mbClassesListByUser", "u_id", me[0], "token", BanJiaApplication.token).getJSONObject("data").getJSONArray("classes").getJSONObject(0);
		assertEquals("二年级一班", c.getString("name"));
		assertEquals("1", c.getJSONObject("school").getString("level"));
		assertEquals("teachers", c.getString("role"));
		// entered last year: the server refuses the same class of that year
		assertEquals(0, api("/v11/classes/mbaddclass", "u_id", me[0], "token", BanJiaApplication.token, "name", "二年级一班", "s_level", 1, "enter_t",
				Calendar.getInstance().get(Calendar.YEAR) - 1).getInt("code"));
	}

	@Test
	public void refusesAnEmptyOrShortNameAndAClassThatExists() throws Exception {
		String[] me = user("13800000001", "王老师");
		String[] other = user("13800000002", "李老师");
		// Another teacher already holds this name for this year at level 2; the UI's default
		// choices must match it for the third attempt to be refused.
		api("/v11/classes/mbaddclass", "u_id", other[0], "token", other[1], "name", "二年级一班", "s_level", 2, "enter_t", Calendar.getInstance().get(Calendar.YEAR));
		CreateNewClassActivity create = createClass();
		click(create, "创建");
		says("请输入班级名称");
		// "一班 " is under four characters whether or not the trailing space counts.
		type(create, R.id.et_name, "一班 ");
		click(create, "创建");
		says("名称长度不能小于4个字符！");
		type(create, R.id.et_name, "二年级一班");
		click(create, "创建");
		says("该班级已存在！");
	}
}
