/*
 * Checks the 我的班级 list for a head teacher with two classes, one of which has a pending applicant.
 * Each row's unread tag counts the join requests, and a pull refresh updates it. Tapping a row
 * enters the class as a teacher, and a long press offers a home-screen shortcut. A user with no
 * class can reach the join and create screens from the empty page and from the add popup.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.AddClassActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.CreateNewClassActivity;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class MyClassFragmentTest extends AppTest {
	/**
	 * Ids of 三年二班 and 四年一班, set by myClasses().
	 */
	static String c, c2;

	/** 王老师 heads 三年二班 (with 李明; 赵云 asks to join it) and 四年一班, logs in and opens 我的班级: its list. */
	static ListView myClasses(LeftDrawerSample[] main) throws Exception {
		String[] head = user("13800000001", "王老师"), li = user("13800000002", "李明"), zhao = user("13800000003", "赵云");
		c = classOf(head, "三年二班", new String[] { li[0], li[1], "students" });
		c2 = newClass(head, "四年一班");
		api("/classes/mbJoinClass", "u_id", zhao[0], "token", zhao[1], "c_id", c, "role", "students");
		page(main[0] = login("13800000001"), "我的班级");
		ListView lv = main[0].findViewById(R.id.lv_myclass);
		// Waits until the adapter reports 3 rows before any position is looked up.
		until(() -> lv.getAdapter() != null && lv.getAdapter().getCount() == 3);
		return lv;
	}

	/** The position of the row that shows this class. */
	static int at(ListView lv, String name) {
		// Builds each row afresh with getView and returns the first position whose views contain
		// the name; the loop has no upper bound, so the name must be listed.
		for (int i = 0;; i++)
			if (find(lv.getAdapter().getView(i, null, lv), name) != null)
				return i;
	}

	@Test
	public void listsMyClassesWithTheirUnreadCountsAndEntersOne() throws Exception {
		LeftDrawerSample[] main = new LeftDrawerSample[1];
		ListView lv = myClasses(main);
		TextView tag = lv.getAdapter().getView(at(lv, "三年二班"), null, lv).findViewById(R.id.iv_tag);
		assertEquals(View.VISIBLE, tag.getVisibility());
		// The tag shows 1 for the single request from 赵云, and 四年一班, with none, hides it.
		assertEquals("1", tag.getText().toString());
		assertEquals(View.GONE, lv.getAdapter().getView(at(lv, "四年一班"), null, lv).findViewById(R.id.iv_tag).getVisibility());
		String[] wu = user("13800000004", "吴用");
		api("/classes/mbJoinClass", "u_id", wu[0], "token", wu[1], "c_id", c, "role", "students");
		// A second applicant joins on the backend; the pull refresh must raise the tag to 2.
		HomeFragmentTest.pull(lv, lv);
		until(() -> "2".equals(((TextView) lv.getAdapter().getView(at(lv, "三年二班"), null, lv).findViewById(R.id.iv_tag)).getText().toString()));
		main[0].findViewById(R.id.menue).performClick();
		// The drawer title counts the user's classes, here 2.
		await(main[0].getWindow().getDecorView(), "我的班级  (2)");
		tap(lv, "四年一班");
		ClassRoomActivity room = next(main[0], ClassRoomActivity.class);
		await(room.getWindow().getDecorView(), "四年一班");
		// Entering a class the user heads sets the static role to teachers.
		assertEquals("teachers", ClassRoomActivity.role);
	}

	@Test
	public void putsAClassOnTheHomeScreen() throws Exception {
		LeftDrawerSample[] main = new LeftDrawerSample[1];
		ListView lv = myClasses(main);
		int i = at(lv, "四年一班");
		lv.getOnItemLongClickListener().onItemLongClick(lv, lv.getAdapter().getView(i, null, lv), i, 0);
		tap("生成桌面快捷方式");
		says("创建成功");
		// The last broadcast the application sent is taken as the shortcut; its name is the class
		// name and its inner intent carries the class's c_id.
		List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent shortcut = sent.get(sent.size() - 1);
		assertEquals("四年一班", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
		assertEquals(c2, shortcut.<Intent>getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT).getStringExtra("c_id"));
	}

	@Test
	public void opensJoinAndCreateFromTheMenuOrTheEmptyPage() throws Exception {
		// 赵云 has no class, so the page shows the join and create buttons.
		user("13800000003", "赵云");
		LeftDrawerSample main = login("13800000003");
		page(main, "我的班级");
		View s = main.getWindow().getDecorView();
		tap(await(s, "加入班级"), "加入班级");
		next(main, AddClassActivity.class);
		tap(s, "创建班级");
		next(main, CreateNewClassActivity.class);
		// The add layout opens a popup with the same two entries.
		main.findViewById(R.id.layout_add).performClick();
		find(popup().getContentView(), "加入班级").performClick();
		next(main, AddClassActivity.class);
		main.findViewById(R.id.layout_add).performClick();
		find(popup().getContentView(), "创建班级").performClick();
		next(main, CreateNewClassActivity.class);
	}
}
