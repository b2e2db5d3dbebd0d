package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatGroupActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectActivity;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.fragment.NewFriendFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class FriendFragmentTest extends AppTest {
	static String[] me, li, zhang, zhao;

	/** 王老师 (me) is a friend of 李明 and 张三, and 赵云 asks to be one. */
	static void friends() throws Exception {
		me = user("13800000001", "王老师");
		li = user("13800000002", "李明");
		zhang = user("13800000003", "张三");
		zhao = user("13800000004", "赵云");
		for (String[] f : new String[][] { li, zhang }) {
			api("/users/mbApplyFriend", "u_id", f[0], "token", f[1], "f_id", me[0]);
			api("/users/mbAddFriend", "u_id", me[0], "token", me[1], "f_id", f[0]);
		}
		api("/users/mbApplyFriend", "u_id", zhao[0], "token", zhao[1], "f_id", me[0]);
	}

	/** Logs in as me, opens 我的好友 and waits for this name in the list. */
	static ListView list(LeftDrawerSample main, String name) throws Exception {
		page(main, "我的好友");
		ListView l = main.findViewById(R.id.iv_friend);
		await(l, name);
		return l;
	}

	static String name(SelfMesActivity a) throws Exception {
		until(() -> ((TextView) a.findViewById(R.id.tv_name)).length() > 0);
		return ((TextView) a.findViewById(R.id.tv_name)).getText().toString();
	}

	/** Pulls the list down from its top and lets go, as a user refreshes it. */
	static void pull(View list) {
		long t = SystemClock.uptimeMillis();
		for (float[] m : new float[][] { { MotionEvent.ACTION_DOWN, 10 }, { MotionEvent.ACTION_MOVE, 60 }, { MotionEvent.ACTION_MOVE, 400 },
				{ MotionEvent.ACTION_UP, 400 } })
			list.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) m[0], 50, m[1], 0));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void listsFriendsGroupsAndRequestsAndOpensThem() throws Exception {
		friends();
		LeftDrawerSample main = login("13800000001");
		me[1] = BanJiaApplication.token;
		ListView l = list(main, "张三");
		assertEquals("1", ((TextView) l.findViewById(R.id.tv_count)).getText().toString());
		assertEquals(null, seen(l, "群聊"));
		tap(l, "张三");
		assertEquals("张三", name(next(main, SelfMesActivity.class)));
		tap(l, "新的朋友");
		next(main, NewFriendFragment.class);

		String c = classOf(me, "三年二班", new String[] { li[0], li[1], "parents" });
		api("/chats/mbcreateGroupChat", "u_id", me[0], "token", me[1], "c_id", c, "name", "家长群", "users", li[0]);
		pull(l);
		await(l, "群聊");
		tap(l, "群聊");
		ChatGroupActivity groups = next(main, ChatGroupActivity.class);
		await(groups.getWindow().getDecorView(), "家长群");
		tap(l, "李明");
		assertEquals("李明", name(next(main, SelfMesActivity.class)));
	}

	@Test
	public void searchesAFriendAndOpensThem() throws Exception {
		friends();
		LeftDrawerSample main = login("13800000001");
		list(main, "张三").getRootView().findViewById(R.id.filter_edit).performClick();
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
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
		LeftDrawerSample main = login("13800000001");
		ListView l = list(main, "张三");
		for (int i = 0; i < l.getAdapter().getCount(); i++) {
			View row = l.getAdapter().getView(i, null, l);
			if (find(row, "张三") != null)
				l.getOnItemLongClickListener().onItemLongClick(l, row, i, i);
		}
		tap("删除");
		tap("确定");
		says("删除好友成功！");
		assertEquals(null, seen(l, "张三"));
		assertFalse(backend.Users.friends(me[0], zhang[0]));
	}

	@Test
	public void jumpsToALetterOfTheSideBar() throws Exception {
		friends();
		for (int i = 10; i < 28; i++) {
			String[] f = user("139000000" + i, (i < 19 ? "Amy" : "Tom") + i);
			api("/users/mbApplyFriend", "u_id", f[0], "token", f[1], "f_id", me[0]);
			api("/users/mbAddFriend", "u_id", me[0], "token", me[1], "f_id", f[0]);
		}
		LeftDrawerSample main = login("13800000001");
		ListView l = list(main, "Amy10");
		View bar = main.findViewById(R.id.sidrbar);
		assertEquals(View.VISIBLE, bar.getVisibility());
		long t = SystemClock.uptimeMillis();
		bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 11.5f / 27, 0));
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals("李明", ((TextView) l.getChildAt(0).findViewById(R.id.tv_name)).getText().toString());
	}
}
