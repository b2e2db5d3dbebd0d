/*
 * Shared fixture for several test classes, plus one search test. schools() seeds two districts,
 * the head teacher 王老师, three schools and three classes in 中关村第一小学. It keeps head, classes and
 * first in static fields that other tests read through static import. members() and twoLiMing()
 * work on 三年三班. selectSchool() and search() drive the school search screens. The test checks the
 * empty-keyword message and filtering by district and school type.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.AddClassActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SchoolListActivity;
import com.norvevia.activity.SelectSchoolActivity;

public class SelectSchoolActivityTest extends AppTest {
	/**
	 * Parent id given to both seeded districts, so they belong to the city the screen shows as 北京.
	 */
	static final String BEIJING = "MDAwMDAwMDAwMDAwMDAwMDAwMDAwMDUy";
	/**
	 * head holds the head teacher's id and token; classes holds the ids of 三年一班 to 三年三班 in that
	 * order.
	 */
	static String[] head, classes = new String[3];
	static String first;

	/** 北京 has 海淀 and 朝阳; 王老师 made 中关村第一小学 (海淀, with 三年一班…三年三班), 中关村中学 (海淀) and 朝阳第一小学. */
	static void schools() throws Exception {
		for (String[] d : new String[][] { { "hd", "海淀" }, { "cy", "朝阳" } })
			Users.regions.put(d[0], new HashMap<String, String>(Map.of("_id", d[0], "name", d[1], "p_id", BEIJING)));
		head = user("13800000001", "王老师");
		String s = first = school("hd", 1, "中关村第一小学");
		school("hd", 2, "中关村中学");
		school("cy", 1, "朝阳第一小学");
		for (int i = 0; i < 3; i++)
			classes[i] = api("/v11/classes/mbaddclass", "u_id", head[0], "token", head[1], "name", "三年" + "一二三".charAt(i) + "班", "s_id", s,
					"s_level", 1, "enter_t", 2020).getString("data");
	}

	/** Members and applicants of 三年三班, as its head teacher sees them. */
	static JSONObject members() throws Exception {
		return api("/classes/mbUsersListByClass", "u_id", head[0], "token", head[1], "c_id", classes[2], "role", "all").getJSONObject("data");
	}

	/** 三年三班 has two students named 李明, the second with the number 7. */
	static void twoLiMing() throws Exception {
		join(user("13800000002", "李明"), classes[2], "students", head);
		String[] other = user("13800000003", "李明");
		// The second 李明 applies with number 7 and the head teacher approves him, so both are
		// members.
		api("/classes/mbJoinClass", "u_id", other[0], "token", other[1], "c_id", classes[2], "role", "students", "sn", "7");
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", classes[2], "j_id", other[0]);
	}

	/**
	 * Adds a school in the given region at the given level as the head teacher, returning its new
	 * id.
	 */
	static String school(String r_id, int level, String name) throws Exception {
		return api("/schools/mbAddSchool", "u_id", head[0], "token", head[1], "r_id", r_id, "level", level, "name", name).getString("data");
	}

	/** 按学校查找, once the screen has placed me in 北京. */
	static SelectSchoolActivity selectSchool(AddClassActivity add) throws Exception {
		click(add, "按学校查找");
		SelectSchoolActivity s = next(add, SelectSchoolActivity.class);
		// The region row turns visible once the screen has placed the user in a city.
		until(() -> s.findViewById(R.id.layout_region).getVisibility() == View.VISIBLE);
		return s;
	}

	static SchoolListActivity search(SelectSchoolActivity s, String name) throws Exception {
		type(s, R.id.et_name, name);
		click(s, "搜索");
		return next(s, SchoolListActivity.class);
	}

	@Test
	public void searchesSchoolsByDistrictTypeAndName() throws Exception {
		schools();
		user("13800000004", "赵云");
		SelectSchoolActivity s = selectSchool(AddClassActivityTest.addClass(login("13800000004")));
		assertEquals("北京", s.<TextView>findViewById(R.id.tv_city).getText().toString());
		click(s, "搜索");
		says("关键字不能为空！");
		s.findViewById(R.id.layout_region).performClick();
		tap("海淀");
		s.findViewById(R.id.layout_type).performClick();
		tap("小学");
		ListView lv = search(s, "中关村").findViewById(R.id.lv_school);
		// Only one school matches: 中关村中学 was added with level 2 and 朝阳第一小学 lies in 朝阳.
		assertEquals(1, lv.getCount());
		assertNotNull(find(lv.getAdapter().getView(0, null, lv), "中关村第一小学"));
		// The row also shows the school's class count, three here.
		assertNotNull(find(lv.getAdapter().getView(0, null, lv), "(3个班)"));
	}
}
