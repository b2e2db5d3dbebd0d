/*
 * Tests a class member's 首页 timeline. feed builds a class with one student, one notice and n
 * diaries, and open logs the student in and waits for the notice. Both keep head, li and c in
 * statics for the API calls each test makes. row and comment find rows by building adapter views
 * directly, pull imitates a pull-to-refresh gesture, and refreshed waits on the cached index
 * reply. The tests cover paging and refresh, opening and forwarding, likes and comments with the
 * face picker, and server refusals. They also cover a slow first load, failed uploads kept in the
 * local database, the banner, scanned codes, and the plus menu and empty-page links.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import backend.BackendServer;
import backend.Users;

import com.google.gson.Gson;

import com.norvevia.activity.AddClassActivity;
import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.CreateNewClassActivity;
import com.norvevia.activity.NewsActivity;
import com.norvevia.activity.PushLogActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.activity.ShareActivity;
import com.norvevia.activity.WebActivity;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.cache.ACache;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.PushingLog;
import com.norvevia.fragment.classfragment.AddNoticeFragment;
import com.norvevia.fragment.classfragment.DiariesInfo;
import com.norvevia.fragment.classfragment.NoticeDetailsFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.service.PostAsyncService;
import com.norvevia.util.qrcode.MipcaActivityCapture;
import com.norvevia.view.PullDownView;

public class HomeFragmentTest extends AppTest {
	/**
	 * {id, token} of the head teacher and the student; open replaces li[1] with the app's token
	 * after login.
	 */
	static String[] head, li;
	/**
	 * Class id returned by classOf, sent as c_id in the API calls.
	 */
	static String c;

	/** 王老师 heads 三年二班 with the student 李明 and posts a notice and n diaries (日志1…); 李明 logs in to 首页. */
	static LeftDrawerSample home(int n) throws Exception {
		feed(n);
		return open();
	}

	static void feed(int n) throws Exception {
		head = user("13800000001", "王老师");
		li = user("13800000002", "李明");
		c = classOf(head, "三年二班", new String[] { li[0], li[1], "students" });
		api("/notices/mbAddNotices", "u_id", head[0], "token", head[1], "c_id", c, "content", "明天开家长会");
		for (int i = 1; i <= n; i++)
			api("/Diaries/mbAddDiaries", "u_id", head[0], "token", head[1], "c_id", c, "content", "日志" + i);
	}

	static LeftDrawerSample open() throws Exception {
		LeftDrawerSample main = login("13800000002");
		li[1] = BanJiaApplication.token;
		// The notice's row appearing is taken as the timeline having loaded.
		until(() -> row(main, "明天开家长会") != null);
		return main;
	}

	static ListView list(LeftDrawerSample main) {
		return ((PullDownView) main.findViewById(R.id.pdv_msg)).getListView();
	}

	/** The timeline row that shows this text, as the list draws it (null if none). */
	static View row(LeftDrawerSample main, String text) {
		ListView lv = list(main);
		for (int i = 0; i < lv.getCount(); i++) {
			// Each row is built fresh from the adapter with no recycled view, so rows scrolled off
			// screen are found too.
			View r = lv.getAdapter().getView(i, null, lv);
			if (find(r, text) != null)
				return r;
		}
		return null;
	}

	/** The comment under a diary row whose text holds this. */
	static View comment(View row, String text) {
		ListView lv = row.findViewById(R.id.lv_comment);
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			View r = lv.getAdapter().getView(i, null, lv);
			// Matches on containment, so part of a comment's text is enough.
			if (((TextView) r.findViewById(R.id.tv_content)).getText().toString().contains(text))
				return r.findViewById(R.id.layout_comment);
		}
		return null;
	}

	/** Scrolls the list to its top and drags p down there, as a user pulls to refresh. */
	static void pull(View p, ListView lv) {
		// The list is moved to its top and the looper idled so the layout settles before the
		// gesture.
		lv.setSelection(0);
		shadowOf(Looper.getMainLooper()).idle();
		long t = SystemClock.uptimeMillis();
		// DOWN at y 100, a small move to 150, a long move to 600 and UP there, all at x 100: a
		// 500-pixel pull.
		for (int[] e : new int[][] { { MotionEvent.ACTION_DOWN, 100 }, { MotionEvent.ACTION_MOVE, 150 }, { MotionEvent.ACTION_MOVE, 600 },
				{ MotionEvent.ACTION_UP, 600 } })
			p.dispatchTouchEvent(MotionEvent.obtain(t, t, e[0], 100, e[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the refresh that a sent comment starts to bring this text, so that no later step races its answer. */
	static void refreshed(Activity main, String text) throws Exception {
		// The index reply is cached under the user id followed by mbindex. String.valueOf turns a
		// missing entry into the text null, so the check just keeps failing until the entry
		// exists.
		until(() -> String.valueOf(ACache.get(main).getAsJSONObject(BanJiaApplication.u_id + "mbindex")).contains(text));
	}

	static JSONObject diary(String[] u) throws Exception {
		// The first diary in the index reply as seen by user u, read through the API rather than
		// the screen.
		return api("/users/mbindex", "u_id", u[0], "token", u[1]).getJSONObject("data").getJSONArray("diaries").getJSONObject(0);
	}

	@Test
	public void showsTheNoticesAndDiariesOfMyClassesLoadsMoreAndRefreshes() throws Exception {
		LeftDrawerSample main = home(25);
		// As the waits below show, diaries come ten to a page, newest first: 25 to 16, then 15 to
		// 6, then 5 to 1.
		assertEquals(null, row(main, "日志15"));
		// Opening the side menu must show one class and the iv_warn mark.
		main.findViewById(R.id.menue).performClick();
		await(main.getWindow().getDecorView(), "我的班级  (1)");
		assertEquals(View.VISIBLE, main.findViewById(R.id.iv_warn).getVisibility());
		row(main, "加载更多").performClick();
		until(() -> row(main, "日志6") != null);
		row(main, "加载更多").performClick();
		until(() -> row(main, "日志1") != null);
		// 1 notice, 25 diaries and 1 for the 加载更多 row, which row also finds in this list, make 27.
		assertEquals(1 + 25 + 1, list(main).getCount());
		api("/Diaries/mbAddDiaries", "u_id", head[0], "token", head[1], "c_id", c, "content", "新日志");
		// The new diary exists only on the server, so it shows after a pull to refresh.
		pull(main.findViewById(R.id.pdv_msg), list(main));
		until(() -> row(main, "新日志") != null);
	}

	@Test
	public void opensANoticeOrADiaryAndForwardsADiary() throws Exception {
		LeftDrawerSample main = home(1);
		row(main, "明天开家长会").findViewById(R.id.layout_notice).performClick();
		assertEquals("明天开家长会", ((TextView) next(main, NoticeDetailsFragment.class).findViewById(R.id.tv_content)).getText().toString());
		// Opening the notice removes its row from the timeline and drops the class's notice count
		// on the server to 0.
		until(() -> row(main, "明天开家长会") == null);
		assertEquals(0, api("/classes/mbClassesListByUser", "u_id", li[0], "token", li[1]).getJSONObject("data").getJSONArray("classes")
				.getJSONObject(0).getInt("notice"));
		row(main, "日志1").findViewById(R.id.layout_log).performClick();
		await(next(main, DiariesInfo.class).getWindow().getDecorView(), "日志1");
		row(main, "日志1").findViewById(R.id.layout_forward).performClick();
		next(main, ShareActivity.class);
		row(main, "日志1").findViewById(R.id.iv_head).performClick();
		assertEquals(head[0], next(main, SelfMesActivity.class).getIntent().getStringExtra("id"));
	}

	@Test
	public void likesCommentsRepliesAndDeletesMyComment() throws Exception {
		LeftDrawerSample main = home(1);
		row(main, "日志1").findViewById(R.id.layout_like).performClick();
		// textView6 holds the like count, which must reach 1; diary(li) then confirms the like as
		// the student sees it.
		until(() -> "1".equals(((TextView) row(main, "日志1").findViewById(R.id.textView6)).getText().toString()));
		assertEquals(true, diary(li).getBoolean("isLiked"));

		row(main, "日志1").findViewById(R.id.layout_comment).performClick();
		// Publishing with an empty box is refused with a toast.
		main.findViewById(R.id.bu_publish).performClick();
		says("请输入评论内容！");
		EditText box = main.findViewById(R.id.et_comments);
		main.findViewById(R.id.face_btn).performClick();
		// Lets the face panel's delayed setup run so its first page of faces exists.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		GridView faces = (GridView) ((ViewGroup) main.findViewById(R.id.face_pager)).getChildAt(0);
		box.setText("好[微笑]棒");
		box.setSelection(5);
		// Item NUM of the face grid deletes backwards. With the cursor at 5, right after [微笑], the
		// whole tag goes, turning 好[微笑]棒 into 好棒.
		faces.performItemClick(null, BanJiaApplication.NUM, BanJiaApplication.NUM);
		assertEquals("好棒", box.getText().toString());
		box.setText("好]");
		box.setSelection(2);
		// A lone ] with no [ before it is removed as one character.
		faces.performItemClick(null, BanJiaApplication.NUM, BanJiaApplication.NUM);
		assertEquals("好", box.getText().toString());
		type(main, R.id.et_comments, "写得好");
		main.findViewById(R.id.bu_publish).performClick();
		until(() -> comment(row(main, "日志1"), "写得好") != null);
		refreshed(main, "写得好");

		// The head teacher replies through the API, with the diary's id as p_id, so the app only
		// sees it after a pull.
		api("/Diaries/mbDiariesComment", "u_id", head[0], "token", head[1], "p_id", diary(head).getString("_id"), "c_id", c, "content", "谢谢");
		pull(main.findViewById(R.id.pdv_msg), list(main));
		until(() -> comment(row(main, "日志1"), "谢谢") != null);
		comment(row(main, "日志1"), "谢谢").performClick();
		// Tapping another user's comment offers 回复. The reply is stored as the third comment,
		// after 写得好 and 谢谢, and its rp names the person answered.
		tap("回复");
		type(main, R.id.et_comments, "不客气");
		main.findViewById(R.id.bu_publish).performClick();
		until(() -> comment(row(main, "日志1"), "不客气") != null);
		refreshed(main, "不客气");
		assertEquals("王老师", diary(head).getJSONObject("detail").getJSONArray("comments").getJSONObject(2).getJSONObject("rp").getString("name"));

		// Tapping one's own comment offers 删除, which leaves two comments on the server.
		comment(row(main, "日志1"), "写得好").performClick();
		tap("删除");
		until(() -> comment(row(main, "日志1"), "写得好") == null);
		assertEquals(2, diary(head).getJSONObject("detail").getJSONArray("comments").length());

		// The server's :微笑: must show as [微笑], while the colon in 10:30 stays.
		api("/Diaries/mbDiariesComment", "u_id", head[0], "token", head[1], "p_id", diary(head).getString("_id"), "c_id", c, "content", "明天10:30见:微笑:");
		pull(main.findViewById(R.id.pdv_msg), list(main));
		until(() -> comment(row(main, "日志1"), "10:30见[微笑]") != null);
	}

	@Test
	public void saysSoWhenTheServerRefusesALikeOrAComment() throws Exception {
		LeftDrawerSample main = home(1);
		// After the student is removed from the class, the server refuses both the like and the
		// comment. The diary keeps zero likes and zero comments.
		api("/classes/mbTickMember", "u_id", head[0], "token", head[1], "c_id", c, "m_id", li[0]);
		row(main, "日志1").findViewById(R.id.layout_like).performClick();
		says("您已经点过赞了！");
		row(main, "日志1").findViewById(R.id.layout_comment).performClick();
		type(main, R.id.et_comments, "写得好");
		main.findViewById(R.id.bu_publish).performClick();
		says("发布评论失败");
		assertEquals(0, diary(head).getInt("likes_num") + diary(head).getInt("comments_num"));
	}

	@Test
	public void loadsMoreAfterATapMadeBeforeTheFirstPageCame() throws Exception {
		feed(25);
		// A post record saved in the local FinalDb before login shows as a row before the server
		// answers, which lets the test reach 加载更多 early.
		FinalDb.create(RuntimeEnvironment.getApplication()).save(new PostingData("春游照片", li[0], 1, 0,
				new Gson().toJson(new PushingLog(c, "春游照片", "", "", "", new ArrayList<String>()))));
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		type(welcome, R.id.et_phonenumber, "13800000002");
		type(welcome, R.id.et_pass, "secret1");
		click(welcome, "登录");
		until(() -> shadowOf(welcome).peekNextStartedActivity() != null);
		LeftDrawerSample main;
		synchronized (BackendServer.class) { // a slow network: the server answers once the user has tapped 加载更多
			main = next(welcome, LeftDrawerSample.class);
			until(() -> row(main, "春游照片") != null);
			row(main, "加载更多").performClick();
			// A tap before the first page has come finds nothing more to load, and the app says
			// so.
			says("没有更多了...");
		}
		// Once the lock is released the first page, 25 to 16, arrives, and the next tap must still
		// fetch 15 to 6.
		until(() -> row(main, "日志16") != null);
		row(main, "加载更多").performClick();
		until(() -> row(main, "日志6") != null);
	}

	@Test
	public void resendsOrDropsADiaryWhoseUploadFailed() throws Exception {
		feed(0);
		FinalDb db = FinalDb.create(RuntimeEnvironment.getApplication());
		// Two local post records that differ from the earlier one in -1 for 0 appear as rows with
		// a failure mark. Tapping one offers 删除 or 重发.
		for (String t : new String[] { "春游照片", "运动会" })
			db.save(new PostingData(t, li[0], 1, -1, new Gson().toJson(new PushingLog(c, t, "", "", "", new ArrayList<String>()))));
		LeftDrawerSample main = open();
		until(() -> row(main, "运动会") != null);
		row(main, "运动会").findViewById(R.id.layout_log).performClick();
		answer("删除");
		until(() -> row(main, "运动会") == null);
		row(main, "春游照片").findViewById(R.id.layout_log).performClick();
		answer("重发");
		// Resending only starts PostAsyncService, which Robolectric does not run. The test builds
		// the service from the recorded intent and delivers one start command.
		Robolectric.buildService(PostAsyncService.class, shadowOf(main).getNextStartedService()).create().startCommand(0, 1);
		// Success empties the local table and hides the row's failure mark, and the diary reaches
		// the server.
		until(() -> db.findAll(PostingData.class).isEmpty() && row(main, "春游照片").findViewById(R.id.layout_fail).getVisibility() == View.GONE);
		assertEquals("春游照片", diary(head).getJSONObject("detail").getString("content"));
	}

	@Test
	public void opensTheBannerAndANewsPageThenHidesTheBanner() throws Exception {
		// Users.ads is the backend's banner list, and this entry gives the banner an image and a
		// link.
		Users.ads.add(Map.of("img", "/ad/1.png", "href", "http://www.banjia.com/news/1"));
		LeftDrawerSample main = home(0);
		View s = main.getWindow().getDecorView();
		until(() -> s.findViewById(R.id.imageView1) != null);
		s.findViewById(R.id.imageView1).performClick();
		NewsActivity news = next(main, NewsActivity.class);
		assertEquals("http://www.banjia.com/news/1", news.getIntent().getStringExtra("url"));
		ListView l = (ListView) news.findViewById(R.id.listView);
		// The first item after the list's headers opens a WebActivity, whose WebView is the first
		// child of the content view.
		l.getAdapter().getView(l.getHeaderViewsCount(), null, l).findViewById(R.id.news_main).performClick();
		WebView page = (WebView) ((ViewGroup) next(news, WebActivity.class).findViewById(android.R.id.content)).getChildAt(0);
		assertEquals("https://www.baidu.com/", shadowOf(page).getLastLoadedUrl());
		// iv_hide closes the banner, which then leaves the view tree.
		s.findViewById(R.id.iv_hide).performClick();
		until(() -> s.findViewById(R.id.iv_hide) == null);
	}

	/**
	 * Imitates a scan: the plus menu's 扫一扫 starts the capture activity, whose result is faked with
	 * the code in the result extra. The main looper is then idled so the app handles it.
	 */
	static void scan(LeftDrawerSample main, String code) {
		main.findViewById(R.id.layout_add).performClick();
		tap("扫一扫    ");
		Intent camera = shadowOf(main).getNextStartedActivity();
		assertEquals(MipcaActivityCapture.class.getName(), camera.getComponent().getClassName());
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("result", code));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void actsOnAScannedCode() throws Exception {
		LeftDrawerSample main = home(0);
		newClass(user("13800000003", "张老师"), "四年一班");
		String g = api("/chats/mbcreateGroupChat", "u_id", head[0], "token", head[1], "c_id", c, "name", "家长群", "users", "").getString("data");
		// A code of banjia; and a number names a class. Another user's class opens with type
		// youke, while one's own class and an unknown number give toasts.
		scan(main, "banjia;100002");
		ClassRoomActivity room = next(main, ClassRoomActivity.class);
		assertEquals("youke", room.getIntent().getStringExtra("type"));
		await(room.getWindow().getDecorView(), "四年一班");
		scan(main, "banjia;100001");
		says("您已经在该班级！");
		scan(main, "banjia;999999");
		says("没有查找到到该班级！");
		// A group link joins that group and opens its chat. Any other link is called not a 班家 code
		// and opened in the web screen.
		scan(main, "http://www.banjia.com/?groupid=" + g);
		says("加入群成功！");
		assertEquals("家长群", next(main, ChatActivity.class).getIntent().getStringExtra("name"));
		scan(main, "http://www.baidu.com/");
		says("不是班家二维码！");
		assertEquals("http://www.baidu.com/", next(main, WebActivity.class).getIntent().getStringExtra("url"));
	}

	@Test
	public void thePlusMenuAndTheEmptyPagesOpenThePostJoinAndCreateScreens() throws Exception {
		// The head teacher's class has no posts, so 首页 links to posting; a user with no class gets
		// 加入班级 and 创建班级 instead.
		newClass(user("13800000001", "王老师"), "三年二班");
		user("13800000003", "赵云");
		LeftDrawerSample main = login("13800000001");
		View s = main.getWindow().getDecorView();
		tap(await(s, "发布空间"), "发布空间");
		// The post screen opened from the empty page receives type 1.
		assertEquals(1, next(main, PushLogActivity.class).getIntent().getIntExtra("type", 0));
		tap(s, "发布通知");
		next(main, AddNoticeFragment.class);
		main.findViewById(R.id.layout_add).performClick();
		tap("发布空间");
		next(main, PushLogActivity.class);
		main.findViewById(R.id.layout_add).performClick();
		tap("发布通知");
		next(main, AddNoticeFragment.class);
		LeftDrawerSample zhao = login("13800000003");
		s = zhao.getWindow().getDecorView();
		tap(await(s, "加入班级"), "加入班级");
		next(zhao, AddClassActivity.class);
		tap(s, "创建班级");
		next(zhao, CreateNewClassActivity.class);
	}
}
