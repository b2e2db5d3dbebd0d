/*
 * Tests the head teacher approving one diary and refusing another that a student posted while
 * review was required. The class, its head and the student come from ClassRoomFragmentTest. After
 * both decisions, only the approved diary appears in the class space, and the server's list of
 * unchecked diaries is empty.
 */
package com.norvevia;

import static com.norvevia.ClassRoomFragmentTest.head;
import static com.norvevia.ClassRoomFragmentTest.ids;
import static com.norvevia.ClassRoomFragmentTest.kid;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;

/** The head teacher reviews the diaries a student posted while reviewing was on: class settings, 待审核空间日记. */
public class UnCheckedDiraryFragmentTest extends AppTest {

	/**
	 * Climbs from the matched text to the list row that holds it, taps the button inside that row,
	 * and waits for the row to disappear.
	 */
	static void decide(View s, String text, String button) throws Exception {
		View v = await(s, text);
		while (!(v.getParent() instanceof ListView))
			v = (View) v.getParent();
		tap(v, button);
		until(() -> seen(s, text) == null); // the user sees the row leave before the next tap
	}

	@Test
	public void approvesOneDiaryAndRefusesAnother() throws Exception {
		ClassRoomFragmentTest.classWith(0, 0);
		// Sets the student's review setting to 0 on the server, so the two diaries below wait for
		// review and the settings page counts 2.
		api("/users/mbSetUserSetByClass", "u_id", head[0], "token", head[1], "c_id", ClassRoomFragmentTest.c, "o_id", kid[0], "s_k", "u_r_d", "s_v", 0);
		for (String t : new String[] { "日记1", "日记2" })
			ids.add(api("/Diaries/mbAddDiaries", "u_id", kid[0], "token", kid[1], "c_id", ClassRoomFragmentTest.c, "content", t).getString("data"));
		ClassRoomActivity room = enterClass(login("13800000001"), "三年二班");
		View s = room.getWindow().getDecorView();
		room.findViewById(R.id.button4).performClick();
		await(s, "更多");
		room.findViewById(R.id.iv_add).performClick();
		tap("班级设置");
		assertEquals("2", ((TextView) await(s, "待审核空间日记").getRootView().findViewById(R.id.tv_unchecked)).getText().toString());
		tap(s, "待审核空间日记");
		decide(s, "日记1", "通过");
		decide(s, "日记2", "不通过");
		// After the last decision the screen returns to the class space.
		await(s, "班级空间");
		await(s, "日记1");
		assertEquals(1, ClassRoomFragmentTest.posts().length());
		assertEquals(0, api("/Diaries/mbGetUnckeckedList", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", ClassRoomFragmentTest.c)
				.getJSONArray("data").length());
	}
}
