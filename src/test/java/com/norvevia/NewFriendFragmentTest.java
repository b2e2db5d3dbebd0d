/*
 * Checks the 新的朋友 screen as the user from FriendFragmentTest.friends(), with friend requests from
 * 赵云 and 孙权. Agreeing to one request makes the two users friends and removes its row. Ignoring the
 * last remaining request closes the screen. The second test taps both answers while the first
 * reply is still waiting to be handled. It checks that both are applied.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import backend.Users;

import com.norvevia.activity.R;
import com.norvevia.fragment.NewFriendFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class NewFriendFragmentTest extends AppTest {
	/** Taps this button in the row of the request from this name. */
	static void answerRequest(ListView l, String name, int button) throws Exception {
		((View) await(l, name).getParent().getParent()).findViewById(button).performClick();
	}

	/**
	 * 孙权's user array, set by requests().
	 */
	String[] sun;

	/** Logs in as 我, who has requests from 赵云 and 孙权, and opens 新的朋友. */
	NewFriendFragment requests() throws Exception {
		FriendFragmentTest.friends();
		sun = user("13800000005", "孙权");
		// 孙权 asks through the API, adding a second pending request next to the one that friends()
		// sets up.
		api("/users/mbApplyFriend", "u_id", sun[0], "token", sun[1], "f_id", FriendFragmentTest.me[0]);
		LeftDrawerSample main = login("13800000001");
		tap(FriendFragmentTest.list(main, "张三"), "新的朋友");
		return next(main, NewFriendFragment.class);
	}

	@Test
	public void acceptsOneRequestAndIgnoresAnother() throws Exception {
		NewFriendFragment requests = requests();
		ListView l = requests.findViewById(R.id.iv_newfriend);
		answerRequest(l, "赵云", R.id.bt_agree);
		// Waits until the row is gone and the friendship is stored, and leaves the one row for 孙权.
		until(() -> seen(l, "赵云") == null && Users.friends(FriendFragmentTest.me[0], FriendFragmentTest.zhao[0]));
		assertEquals(1, l.getAdapter().getCount());
		answerRequest(l, "孙权", R.id.bt_ignore);
		// Answering the last request closes the screen, and the user's pending asks end up empty.
		until(requests::isFinishing);
		assertFalse(Users.friends(FriendFragmentTest.me[0], sun[0]));
		assertTrue(Users.byId(FriendFragmentTest.me[0]).asks.isEmpty());
	}

	@Test
	public void answersTwoRequestsTappedBeforeTheFirstAnswerCame() throws Exception {
		NewFriendFragment requests = requests();
		ListView l = requests.findViewById(R.id.iv_newfriend);
		View agree = ((View) await(l, "赵云").getParent().getParent()).findViewById(R.id.bt_agree);
		View ignore = ((View) await(l, "孙权").getParent().getParent()).findViewById(R.id.bt_ignore);
		agree.performClick();
		// the answer comes back, and the second tap is made before the screen handles it
		for (long end = System.currentTimeMillis() + 60000; shadowOf(Looper.getMainLooper()).isIdle() && System.currentTimeMillis() < end;)
			Thread.sleep(10);
		ignore.performClick();
		until(requests::isFinishing);
		assertTrue(Users.friends(FriendFragmentTest.me[0], FriendFragmentTest.zhao[0]));
		assertFalse(Users.friends(FriendFragmentTest.me[0], sun[0]));
	}
}
