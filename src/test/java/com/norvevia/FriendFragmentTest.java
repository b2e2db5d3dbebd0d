/*
 * Tests the 我的好友 page of the main screen on a fixed graph built by friends: me with two accepted
 * friends and one pending request. The user arrays are kept in statics that the helpers share.
 * list opens the page and waits for a name, name waits for a profile to load, and drag makes touch
 * gestures for the pull-down refresh and the letter side bar. The tests open friends, groups and
 * requests, search through SelectActivity, delete by long press, follow changes made on the server
 * and jump by letter.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatGroupActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectActivity;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.fragment.NewFriendFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class FriendFragmentTest extends AppTest {
	/**
	 * Each holds {id, token} as user returned them; some tests overwrite me[1] with the app's
	 * token after login before calling the API as me.
	 */
	static String[] me, li, zhang, zhao;

	/**
	 * f applies to me and me accepts, so me must already be set when this is called.
	 */
	static void befriend(String[] f) throws Exception {
		api("/users/mbApplyFriend", "u_id", f[0], "token", f[1], "f_id", me[0]);
		api("/users/mbAddFriend", "u_id", me[0], "token", me[1], "f_id", f[0]);
	}

	/** 王老师 (me) is a friend of 李明 and 张三, and 赵云 asks to be one. */
	static void friends() throws Exception {
		me = user("13800000001", "王老师");
		befriend(li = user("13800000002", "李明"));
		befriend(zhang = user("13800000003", "张三"));
		zhao = user("13800000004", "赵云");
		// The request from zhao stays pending, which gives the 新的朋友 row and its count of 1.
		api("/users/mbApplyFriend", "u_id", zhao[0], "token", zhao[1], "f_id", me[0]);
	}

	/** Opens 我的好友 and waits for this name in the list. */
	static ListView list(LeftDrawerSample main, String name) throws Exception {
		page(main, "我的好友");
		ListView l = main.findViewById(R.id.iv_friend);
		await(l, name);
		return l;
	}

	static String name(SelfMesActivity a) throws Exception {
		TextView v = a.findViewById(R.id.tv_name);
		// The profile name loads asynchronously, so until polls until the view holds text.
		until(() -> v.length() > 0);
		return v.getText().toString();
	}

	/** A finger put down at (x, y) on the view, moved to (x1, y1) and lifted there: the last event is left out when up is false. */
	static void drag(View v, float x, float y, float x1, float y1, boolean up) {
		long t = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		// With up true, three MOVE events step toward the end point by thirds, and a fourth event
		// is UP at the end point because min(4, 3) is 3. For example, y going from 10 to 400 gives
		// 140, 270, 400, 400. With up false only DOWN is sent, so the finger stays pressed.
		for (int i = 1; up && i <= 4; i++)
			v.dispatchTouchEvent(MotionEvent.obtain(t, t, i < 4 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP, x + (x1 - x) * Math.min(i, 3) / 3,
					y + (y1 - y) * Math.min(i, 3) / 3, 0));
		// Runs the queued main-thread work so the view has reacted to the events before returning.
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void listsFriendsGroupsAndRequestsAndOpensThem() throws Exception {
		friends();
		LeftDrawerSample main = login("13800000001");
		// me[1] takes the token the app holds after login, which the API calls made as me below
		// then use.
		me[1] = BanJiaApplication.token;
		ListView l = list(main, "张三");
		assertEquals("1", ((TextView) l.findViewById(R.id.tv_count)).getText().toString());
		// No group chat exists yet, so there is no 群聊 row.
		assertEquals(null, seen(l, "群聊"));
		tap(l, "张三");
		assertEquals("张三", name(next(main, SelfMesActivity.class)));
		tap(l, "新的朋友");
		next(main, NewFriendFragment.class);

		String c = classOf(me, "三年二班", new String[] { li[0], li[1], "parents" });
		api("/chats/mbcreateGroupChat", "u_id", me[0], "token", me[1], "c_id", c, "name", "家长群", "users", li[0]);
		// The group chat was made on the server only, so the pull-down drag refreshes the list to
		// bring in the 群聊 entry.
		drag(l, 50, 10, 50, 400, true);
		tap(await(l, "群聊"), "群聊");
		await(next(main, ChatGroupActivity.class).getWindow().getDecorView(), "家长群");
	}

	@Test
	public void searchesAFriendAndOpensThem() throws Exception {
		friends();
		LeftDrawerSample main = login("13800000001");
		list(main, "张三").getRootView().findViewById(R.id.filter_edit).performClick();
		// The filter box only launches SelectActivity for a result. The test advances the clock so
		// delayed work runs, then starts that activity itself from the recorded intent, picks a
		// row and hands the result back.
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
		SelectActivity select = open(SelectActivity.class, pick);
		type(select, R.id.filter_edit, "zhang");
		tap(await(select.getWindow().getDecorView(), "张三"), "张三");
		shadowOf(main).receiveResult(pick, shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
		assertEquals("张三", name(next(main, SelfMesActivity.class)));
	}

	@Test
	public void deletesAFriendByLongPress() throws Exception {
		friends();
		ListView l = list(login("13800000001"), "张三");
		// Row 3 of the adapter is expected to be 张三. Its view is built directly and the long-click
		// listener is called by hand.
		View row = l.getAdapter().getView(3, null, l);
		l.getOnItemLongClickListener().onItemLongClick(l, row, 3, 3);
		tap("删除");
		tap("确定");
		says("删除好友成功！");
		assertEquals(null, seen(l, "张三"));
		// Users.friends reads the backend's records directly, so this proves the friendship is
		// gone on the server too.
		assertFalse(Users.friends(me[0], zhang[0]));
	}

	@Test
	public void theListFollowsFriendsWhoLeaveAndARequestThatComesLater() throws Exception {
		friends();
		LeftDrawerSample main = login("13800000001");
		me[1] = BanJiaApplication.token;
		list(main, "张三");
		// Both friends remove me through the API with no step in the app, and the list must drop
		// them by itself.
		for (String[] f : new String[][] { li, zhang })
			api("/users/mbRmFriend", "u_id", f[0], "token", f[1], "f_id", me[0]);
		ListView l = list(main, "新的朋友");
		until(() -> seen(l, "张三") == null && seen(l, "李明") == null);
		// Refusing the last pending request leaves neither friends nor requests, so the page shows
		// 邀请好友. A new request must then replace it with 新的朋友.
		api("/users/mbRefuseFriend", "u_id", me[0], "token", me[1], "f_id", zhao[0]);
		page(main, "我的好友");
		View s = main.getWindow().getDecorView();
		await(s, "邀请好友");
		api("/users/mbApplyFriend", "u_id", zhao[0], "token", zhao[1], "f_id", me[0]);
		await(s, "新的朋友");
		assertEquals(null, seen(s, "邀请好友"));
	}

	@Test
	public void jumpsToALetterOfTheSideBar() throws Exception {
		friends();
		// Eighteen more friends, Amy10 to Amy18 and Tom19 to Tom27, make the list long enough to
		// scroll.
		for (int i = 10; i < 28; i++)
			befriend(user("139000000" + i, (i < 19 ? "Amy" : "Tom") + i));
		LeftDrawerSample main = login("13800000001");
		ListView l = list(main, "Amy10");
		View bar = main.findViewById(R.id.sidrbar);
		// A press with no move or lift at 11.5/27 of the bar's height falls in the middle of the
		// twelfth of 27 equal slots. Afterwards the list's first child must be 李明's row.
		drag(bar, 5, bar.getHeight() * 11.5f / 27, 0, 0, false);
		ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
		assertEquals("李明", ((TextView) l.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}
}
