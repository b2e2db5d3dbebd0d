package com.norvevia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;
import android.widget.AdapterView;

import com.norvevia.activity.AddClassActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class AddClassActivityTest extends AppTest {
	/** 王老师 heads 三年二班 (number 100001) with the student 李明; 赵云 has no class yet. Its c_id. */
	static String aClass() throws Exception {
		String[] head = user("13800000001", "王老师");
		String[] li = user("13800000003", "李明");
		user("13800000004", "赵云");
		return classOf(head, "三年二班", new String[] { li[0], li[1], "students" });
	}

	/** From the home page of someone with no class, 加入班级. */
	static AddClassActivity addClass(LeftDrawerSample main) throws Exception {
		tap(await(main.getWindow().getDecorView(), "加入班级"), "加入班级");
		return next(main, AddClassActivity.class);
	}

	@Test
	public void visitsAClassFoundByItsNumberOrItsQrCode() throws Exception {
		String c_id = aClass();
		LeftDrawerSample main = login("13800000004");
		AddClassActivity add = addClass(main);
		type(add, R.id.et_classnumber, "100001");
		click(add, "查找");
		ClassRoomActivity room = next(add, ClassRoomActivity.class);
		assertEquals("youke", room.getIntent().getStringExtra("type"));
		assertEquals(c_id, room.getIntent().getStringExtra("classid"));
		add = addClass(main);
		click(add, "扫一扫");
		answer(add, new Intent().putExtra("result", "http://www.banjia.com/banjia;100001"));
		assertEquals(c_id, next(add, ClassRoomActivity.class).getIntent().getStringExtra("classid"));
	}

	@Test
	public void refusesAnUnknownNumberAndAClassIAmIn() throws Exception {
		aClass();
		LeftDrawerSample main = login("13800000003");
		page(main, "我的班级");
		until(() -> ((AdapterView<?>) main.findViewById(R.id.lv_myclass)).getCount() > 1);
		main.findViewById(R.id.layout_add).performClick();
		tap("加入班级");
		AddClassActivity add = next(main, AddClassActivity.class);
		type(add, R.id.et_classnumber, "999999");
		click(add, "查找");
		says("没有查找到该班级！");
		type(add, R.id.et_classnumber, "100001");
		click(add, "查找");
		says("您已经在该班级！");
	}
}
