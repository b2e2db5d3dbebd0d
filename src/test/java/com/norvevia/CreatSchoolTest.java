/*
 * Tests creating a school from the school search when nothing matches, then what follows.
 * creatSchool takes a school picker that other helpers opened, searches a name that finds nothing
 * and opens the create screen, waiting until its region row shows. The tests reach the picker
 * three ways: adding a class as a new user, choosing the school of an existing class, and signing
 * in through another account that has no phone. Results are confirmed by searching schools through
 * the api.
 */
package com.norvevia;

import static com.norvevia.SelectSchoolActivityTest.*;
import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.BindTelephone;
import com.norvevia.activity.CreatSchool;
import com.norvevia.activity.CreateNewClassActivity;
import com.norvevia.activity.LoginByOther;
import com.norvevia.activity.R;
import com.norvevia.activity.SchoolListActivity;
import com.norvevia.activity.SelectSchoolActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class CreatSchoolTest extends AppTest {
	/**
	 * A city id used both as the city picker's result and as pr_id, with an empty r_id, in the
	 * search.
	 */
	static final String SHENZHEN = "MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDc3";

	/** Searches a school that isn't there and taps 创建学校; the screen places me in 北京 and its first district. */
	static CreatSchool creatSchool(SelectSchoolActivity s) throws Exception {
		SchoolListActivity l = search(s, "实验");
		await(l.getWindow().getDecorView(), "没有找到该学校");
		click(l, "创建学校");
		CreatSchool c = next(l, CreatSchool.class);
		// Callers read tv_region, so this waits until the region row is shown.
		until(() -> c.findViewById(R.id.layout_region).isShown());
		return c;
	}

	@Test
	public void createsASchoolUnlessItExistsThenAClassInIt() throws Exception {
		schools();
		user("13800000004", "赵云");
		CreatSchool c = creatSchool(selectSchool(AddClassActivityTest.addClass(login("13800000004"))));
		// The default region is 海淀; creating 中关村中学 there is refused with the failed-or-exists
		// toast.
		assertEquals("海淀", c.<TextView>findViewById(R.id.tv_region).getText().toString());
		type(c, R.id.et_name, "中关村中学");
		click(c, "创建");
		says("创建失败！或该学校已存在");
		c.findViewById(R.id.layout_region).performClick();
		tap("朝阳");
		// Picks region 朝阳 and type 小学; the later search with level 1 finds the school with
		// classes_num 1, the class just created.
		c.findViewById(R.id.layout_type).performClick();
		tap("小学");
		type(c, R.id.et_name, "朝阳实验小学");
		click(c, "创建");
		CreateNewClassActivity n = next(c, CreateNewClassActivity.class);
		type(n, R.id.et_name, "一年级一班");
		click(n, "创建");
		says("创建成功！");
		next(n, LeftDrawerSample.class);
		JSONObject s = api("/schools/mbSearchSchoolByCityVer2", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "pr_id", BEIJING, "r_id",
				"cy", "level", 1, "name", "实验").getJSONArray("data").getJSONObject(0);
		assertEquals("朝阳实验小学 1", s.getString("name") + " " + s.getString("classes_num"));
	}

	@Test
	public void createsTheSchoolInACityWithoutDistricts() throws Exception {
		schools();
		user("13800000004", "赵云");
		CreatSchool c = creatSchool(selectSchool(AddClassActivityTest.addClass(login("13800000004"))));
		c.findViewById(R.id.layout_city).performClick();
		answer(c, new Intent().putExtra("cityid", SHENZHEN).putExtra("name", "深圳"));
		type(c, R.id.et_name, "深圳实验小学");
		click(c, "创建");
		next(c, CreateNewClassActivity.class);
		assertEquals(1, api("/schools/mbSearchSchoolByCityVer2", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "pr_id", SHENZHEN, "r_id", "",
				"level", -1, "name", "深圳实验小学").getJSONArray("data").length());
	}

	@Test
	public void bindsMyClassToTheSchoolItCreates() throws Exception {
		schools();
		CreatSchool c = creatSchool(SchoolListActivityTest.schoolOfMyClass());
		type(c, R.id.et_name, "海淀实验小学");
		click(c, "创建");
		// Here the new school is bound to the user's existing class instead of leading on to a new
		// class.
		says("绑定成功！");
		assertEquals("海淀实验小学", SchoolListActivityTest.schoolOfMine());
	}

	@Test
	public void wantsANameAndABoundPhone() throws Exception {
		schools();
		api("/users/mbLoginByAnother", "a_type", "sw", "a_id", "sinaweibo_10001", "r_name", "赵老师", "reg", 1);
		LoginByOther l = LoginByOtherTest.other();
		click(l, "新浪微博登录");
		CreatSchool c = creatSchool(selectSchool(AddClassActivityTest.addClass(next(l, LeftDrawerSample.class))));
		// With no name only the empty-name toast appears; with a name, a user without a bound
		// phone is asked to bind one and is sent to BindTelephone.
		click(c, "创建");
		says("学校名称不能为空！");
		type(c, R.id.et_name, "朝阳实验小学");
		click(c, "创建");
		answer("绑定");
		next(c, BindTelephone.class);
	}
}
