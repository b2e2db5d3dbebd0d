/*
 * Tests the single-diary screen opened from the class timeline. open signs in as the teacher, taps
 * the diary's layout_log and keeps the timeline in room so the detail screen's result can be fed
 * back to it. back mimics returning to an activity by pausing and resuming it through
 * Instrumentation. The tests check likes, comments and replies on the server, and the first one
 * delivers the detail result to the timeline by hand to check the like count shown in the row.
 */
package com.norvevia;

import static com.norvevia.ClassRoomFragmentTest.comments;
import static com.norvevia.ClassRoomFragmentTest.kid;
import static com.norvevia.ClassRoomFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.app.Activity;
import android.app.Instrumentation;
import android.view.View;
import android.widget.TextView;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.fragment.classfragment.DiariesInfo;

/** One diary opened from the timeline: likes and comments, a reply, deleting my comment or my diary. */
public class DiariesInfoTest extends AppTest {
	ClassRoomActivity room;

	DiariesInfo open(String text) throws Exception {
		room = enterClass(login("13800000001"), "三年二班");
		row(room.getWindow().getDecorView(), text).findViewById(R.id.layout_log).performClick();
		return next(room, DiariesInfo.class);
	}

	/** The user comes back to this screen from one it opened. */
	static void back(Activity a) {
		new Instrumentation().callActivityOnPause(a);
		new Instrumentation().callActivityOnResume(a);
	}

	@Test
	public void showsLikesAndCommentsAndRepliesLikesAndDeletesMyComment() throws Exception {
		// One diary by the student, who also comments and likes it, so the screen opens with one
		// like.
		ClassRoomFragmentTest.classWith(0, 1);
		String p = ClassRoomFragmentTest.ids.get(0);
		api("/Diaries/mbDiariesComment", "u_id", kid[0], "token", kid[1], "p_id", p, "content", "好看");
		api("/Diaries/mbDiariesLike", "u_id", kid[0], "token", kid[1], "p_id", p);
		DiariesInfo info = open("日记1");
		View s = info.getWindow().getDecorView();
		await(s, "1人觉得很赞");
		tap(await(s, "李明"), "李明");
		tap("回复评论");
		type(info, R.id.et_comments, "谢谢");
		tap(s, "发送");
		// The reply appears under the teacher's name and is stored with rp pointing at the
		// student.
		await(s, "王老师");
		assertEquals(kid[0], comments().getJSONObject(1).getJSONObject("rp").getString("_id"));
		tap(s, "王老师");
		tap("删除评论");
		// The comment count shown drops back to 1 once the teacher's reply is deleted.
		until(() -> "1".equals(((TextView) info.findViewById(R.id.textView7)).getText().toString()));
		assertEquals(1, comments().length());
		info.findViewById(R.id.layout_like).performClick();
		await(s, "2人觉得很赞");
		info.onBackPressed();
		// Passes the detail screen's result code and intent to the timeline as the answer to its
		// startActivityForResult, so the row shows 2 likes.
		shadowOf(room).receiveResult(shadowOf(room).getNextStartedActivityForResult().intent, shadowOf(info).getResultCode(), shadowOf(info).getResultIntent());
		View r = row(room.getWindow().getDecorView(), "日记1");
		assertEquals("2", ((TextView) r.findViewById(R.id.textView6)).getText().toString());
	}

	@Test
	public void deletesMyDiary() throws Exception {
		ClassRoomFragmentTest.classWith(2, 0);
		DiariesInfo info = open("日记1");
		tap(info.getWindow().getDecorView(), "删除");
		says("删除成功！");
		assertEquals(1, ClassRoomFragmentTest.posts().length());
		// The server already holds one diary; after a pause and resume the timeline must also stop
		// showing 日记1.
		back(room);
		until(() -> seen(room.getWindow().getDecorView(), "日记1") == null);
	}
}
