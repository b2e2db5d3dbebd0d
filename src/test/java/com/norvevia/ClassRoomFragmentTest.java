/*
 * Tests the class timeline. classWith seeds a class through the api and records diary ids in
 * static fields that other test classes share, so it must run before posts, comments or ids are
 * used. posts reads the diaries back as the signed-in app user, newest first, and diary and
 * comments drill into the first of them. The remaining helpers do what Robolectric leaves undone:
 * posting runs the upload service the app started, frame lets lists lay out, clock moves the
 * shadow clock on, and more taps the list's last row.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import android.content.Intent;
import android.net.Uri;
import android.text.format.Time;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.JoinClass;
import com.norvevia.activity.PushLogActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.ShareActivity;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.PushingLog;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.util.Constant;
import com.google.gson.Gson;
import com.norvevia.service.PostAsyncService;
import com.norvevia.view.PullDownView;

/** The class timeline: diaries page by page, posting one and the posting queue, comments, replies, likes, a visitor's limits. */
public class ClassRoomFragmentTest extends AppTest {
	/**
	 * Each user array holds the id at index 0 and the token at index 1; c is the seeded class's
	 * id.
	 */
	static String[] head, kid;
	static String c;
	static List<String> ids = new ArrayList<String>();

	/** 王老师 (13800000001) heads 三年二班 with the student 李明 (13800000003); each posts these diaries, oldest first. */
	static void classWith(int teacher, int student) throws Exception {
		head = user("13800000001", "王老师");
		kid = user("13800000003", "李明");
		c = classOf(head, "三年二班", new String[] { kid[0], kid[1], "students" });
		// Cleared so that indexes refer only to this call's diaries, numbered from 1 with the
		// teacher's first: classWith(1, 2) gives 日记1 by the teacher and 日记2, 日记3 by the student.
		ids.clear();
		for (int i = 1; i <= teacher + student; i++) {
			String[] u = i <= teacher ? head : kid;
			ids.add(api("/Diaries/mbAddDiaries", "u_id", u[0], "token", u[1], "c_id", c, "content", "日记" + i).getString("data"));
		}
	}

	/** The class's diaries on the server, as the logged-in user gets them, newest first. */
	static JSONArray posts() throws Exception {
		return api("/v11/Diaries/mbGetDiariesList", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c).getJSONObject("data").getJSONArray("posts");
	}

	static JSONObject diary() throws Exception {
		return posts().getJSONObject(0);
	}

	static JSONArray comments() throws Exception {
		return diary().getJSONObject("detail").getJSONArray("comments");
	}

	/** The row of the timeline that shows this text. */
	static View row(View s, String text) throws Exception {
		View v = await(s, text);
		// Climbs from the matched text up to the diary's layout_log and returns that view's
		// parent, the whole timeline row; the text must lie inside a layout_log.
		while (v.getId() != R.id.layout_log)
			v = (View) v.getParent();
		return (View) v.getParent();
	}

	/** The system runs the posting service that the app started. */
	static void posting() {
		Intent i;
		// The loop has no body: its condition pulls each started service in turn until one ends in
		// PostAsyncService, so one must have been started.
		while (!(i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).getComponent().getClassName().endsWith("PostAsyncService"))
			;
		// Creates the service and delivers the matched intent with start id 1.
		Robolectric.buildService(PostAsyncService.class, i).create().startCommand(0, 1);
	}

	/** Lets the screen draw a frame (lists lay out their rows). */
	static void frame() {
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
	}

	static ListView list(ClassRoomActivity room) {
		return ((PullDownView) room.findViewById(R.id.pull_down_view)).getListView();
	}

	/** Scrolls to the end of the timeline and taps 加载更多 there. */
	static void more(ClassRoomActivity room) {
		ListView l = list(room);
		// The last adapter row is the load-more footer, which is why the counts here subtract one.
		l.getAdapter().getView(l.getCount() - 1, null, l).performClick();
		frame();
	}

	@Test
	public void showsTheDiariesPageByPage() throws Exception {
		classWith(12, 0);
		ClassRoomActivity room = enterClass(login("13800000001"), "三年二班");
		View s = room.getWindow().getDecorView();
		await(s, "日记12");
		// The first page shows 11 entries besides the footer; one load-more brings that to 13, and
		// a second reports that there is no more.
		assertEquals(11, list(room).getAdapter().getCount() - 1);
		more(room);
		until(() -> list(room).getAdapter().getCount() - 1 == 13);
		more(room);
		says("没有更多了...");
		// Adds 12 newer diaries; after pull-to-refresh 日记24 shows, and one load-more leaves 21
		// entries besides the footer.
		for (int i = 13; i <= 24; i++)
			api("/Diaries/mbAddDiaries", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c, "content", "日记" + i);
		HomeFragmentTest.pull(room.findViewById(R.id.pull_down_view), list(room));
		await(s, "日记24");
		more(room);
		until(() -> list(room).getAdapter().getCount() - 1 == 21);
	}

	/** The device's clock moves on to this hour of the day. */
	static void clock(int hour) {
		Time t = new Time();
		t.setToNow();
		// Moves forward only, by the hours up to the target hour mod 24: at 20:00, clock(18)
		// advances (24 + 18 - 20) % 24 = 22 hours; at the target hour it advances 0.
		ShadowSystemClock.advanceBy(Duration.ofHours((24 + hour - t.hour) % 24));
	}

	@Test
	public void aStudentSeesTheSpaceInItsVisitingHours() throws Exception {
		classWith(1, 0);
		ClassRoomActivity room = enterClass(login("13800000003"), "三年二班");
		View s = room.getWindow().getDecorView();
		await(s, "日记1");
		// Set on the static power object of the client; at 18:00 a refresh shows the
		// visiting-hours notice, and at 20:00 the new diary.
		ClassRoomActivity.power.setS_v_t(2); // the class opens its space to students after 19:00 (a setting no screen here makes)
		clock(18);
		api("/Diaries/mbAddDiaries", "u_id", head[0], "token", head[1], "c_id", c, "content", "日记2");
		HomeFragmentTest.pull(room.findViewById(R.id.pull_down_view), list(room));
		await(s, "空间访问时间为晚上19点后");
		clock(20);
		api("/Diaries/mbAddDiaries", "u_id", head[0], "token", head[1], "c_id", c, "content", "日记3");
		HomeFragmentTest.pull(room.findViewById(R.id.pull_down_view), list(room));
		await(s, "日记3");
	}

	@Test
	public void postsADiaryWithAPicture() throws Exception {
		classWith(0, 0);
		ClassRoomActivity room = enterClass(login("13800000001"), "三年二班");
		View s = room.getWindow().getDecorView();
		tap(s, "发布");
		PushLogActivity push = next(room, PushLogActivity.class);
		click(push, "发布");
		says("请输入内容或添加图片！");
		type(push, R.id.et_content, "春游");
		GridView pics = push.findViewById(R.id.gv_pic);
		// The first grid cell opens the picture chooser; answer hands back the chosen file's uri
		// as its result.
		pics.performItemClick(pics.getChildAt(0), 0, 0);
		answer(push, new Intent().setData(Uri.fromFile(picture("a.png"))));
		click(push, "发布");
		// Publishing starts PostAsyncService, so the test runs it before the diary can appear.
		posting();
		await(s, "春游");
		assertEquals(1, diary().getJSONObject("detail").getJSONArray("img").length());
	}

	@Test
	public void commentsRepliesDeletesMyCommentLikesAndForwards() throws Exception {
		classWith(1, 0);
		api("/Diaries/mbDiariesComment", "u_id", kid[0], "token", kid[1], "p_id", ids.get(0), "content", "好看");
		ClassRoomActivity room = enterClass(login("13800000001"), "三年二班");
		View r = row(room.getWindow().getDecorView(), "日记1");
		r.findViewById(R.id.layout_comment).performClick();
		// Publishing with an empty box only shows the toast.
		room.findViewById(R.id.bu_publish).performClick();
		says("请输入评论内容！");
		frame();
		ViewGroup said = r.findViewById(R.id.lv_comment);
		said.getChildAt(0).findViewById(R.id.layout_comment).performClick();
		tap("回复");
		type(room, R.id.et_comments, "谢谢");
		room.findViewById(R.id.face_btn).performClick();
		frame();
		GridView faces = (GridView) ((ViewGroup) room.findViewById(R.id.face_pager)).getChildAt(0);
		EditText box = room.findViewById(R.id.et_comments);
		// With the caret after "]", tapping the face grid item at position NUM removes it and
		// leaves "好", so that item acts as backspace.
		box.setText("好]");
		box.setSelection(2);
		faces.performItemClick(null, BanJiaApplication.NUM, BanJiaApplication.NUM);
		assertEquals("好", box.getText().toString());
		type(room, R.id.et_comments, "谢谢");
		// Face item 1 adds ":高兴:" after the text, stored on the server as "谢谢:高兴:".
		faces.performItemClick(null, 1, 1);
		room.findViewById(R.id.bu_publish).performClick();
		until(() -> comments().length() == 2);
		// The reply's rp points at the student whose comment was answered.
		assertEquals(kid[0], comments().getJSONObject(1).getJSONObject("rp").getString("_id"));
		assertEquals("谢谢:高兴:", comments().getJSONObject(1).getString("content"));
		frame();
		said.getChildAt(0).findViewById(R.id.layout_comment).performClick();
		tap("删除");
		// Deleting through the first listed comment's menu leaves one comment on the server.
		until(() -> comments().length() == 1);
		r.findViewById(R.id.layout_like).performClick();
		until(() -> "1".equals(((TextView) row(room.getWindow().getDecorView(), "日记1").findViewById(R.id.textView6)).getText().toString()));
		assertEquals(true, diary().getBoolean("isLiked"));
		r.findViewById(R.id.layout_forward).performClick();
		next(room, ShareActivity.class);
	}

	@Test
	public void aVisitorSeesFiveDiariesAndMayAskToJoin() throws Exception {
		// The visitor heads a different class, then scans a code made of Constant.ADD, a semicolon
		// and 100001, the class number the info screen shows for this class.
		classWith(6, 0);
		String[] guest = user("13800000004", "赵云");
		classOf(guest, "一年级");
		LeftDrawerSample main = login("13800000004");
		await(main.getWindow().getDecorView(), "发布空间");
		main.findViewById(R.id.layout_add).performClick();
		tap("扫一扫    ");
		answer(main, new Intent().putExtra("result", Constant.ADD + ";100001"));
		ClassRoomActivity room = next(main, ClassRoomActivity.class);
		View s = room.getWindow().getDecorView();
		await(s, "日记6");
		// The visitor gets six entries besides the footer and no add button; loading more is
		// refused with a prompt to join.
		assertEquals(6, list(room).getAdapter().getCount() - 1);
		assertEquals(View.INVISIBLE, room.findViewById(R.id.iv_add).getVisibility());
		more(room);
		says("游客访问限制，赶快加入班级吧！");
		tap(s, "申请加入");
		assertEquals(c, next(room, JoinClass.class).getIntent().getStringExtra("classid"));
	}

	@Test
	public void resumesTheQueueOfDiariesThatFailedToGoOut() throws Exception {
		classWith(0, 0);
		LeftDrawerSample main = login("13800000001");
		// Diary h1 is already on the server under hash h1, so its queued copy must stay hidden
		// while h2 shows as failed and is resent on tap.
		api("/Diaries/mbAddDiaries", "u_id", BanJiaApplication.u_id, "token", BanJiaApplication.token, "c_id", c, "content", "已发出", "hash", "h1");
		for (String h : new String[] { "h1", "h2" }) {
			PushingLog log = new PushingLog(c, "日记" + h, "", "", "", new ArrayList<String>());
			// Each queued entry carries its hash, the user id and the diary log serialized by
			// Gson.
			BanJiaApplication.getMessageDb().save(new PostingData(h, BanJiaApplication.u_id, 1, -1, new Gson().toJson(log)));
		}
		ClassRoomActivity room = enterClass(main, "三年二班");
		View s = room.getWindow().getDecorView();
		await(s, "发送失败");
		assertEquals(null, seen(s, "日记h1"));
		tap(s, "日记h2");
		answer("重发");
		posting();
		until(() -> posts().length() == 2);
		assertEquals("日记h2", diary().getJSONObject("detail").getString("content"));
	}
}
