/*
 * Tests the profile screen opened for another user. A shared helper registers two accounts, logs
 * the first in and opens the second's profile with an id, a type of 0 and the viewer's role. One
 * test checks that a friend request is recorded on the server the first time and refused the
 * second time. The other checks that tapping the phone number offers a call or a text, each
 * started as an intent addressed to that number.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Intent;
import android.view.View;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.activity.SelfMesActivity;

public class SelfMesActivityTest extends AppTest {
	/**
	 * Ids of the profiled user, filled by profile; element 0 is the id passed in the intent and
	 * used to look the user up on the server.
	 */
	static String[] li;

	/** I (王老师) log in and open 李明's profile as a class diary's author picture opens it, seen in my role there. */
	static SelfMesActivity profile(String role) throws Exception {
		user("13800000001", "王老师");
		li = user("13800000002", "李明");
		login("13800000001");
		SelfMesActivity a = open(SelfMesActivity.class, new Intent().putExtra("id", li[0]).putExtra("type", 0).putExtra("role", role));
		assertEquals("李明", FriendFragmentTest.name(a));
		return a;
	}

	@Test
	public void asksToBeFriendsOnce() throws Exception {
		SelfMesActivity a = profile("parents");
		// For a viewer in the parents role the message row is hidden, while the friend request
		// button is still there.
		assertEquals(View.GONE, a.findViewById(R.id.layout_message).getVisibility());
		click(a, "加为好友");
		says("申请成功，正在等待对方答复！");
		assertTrue(Users.byId(li[0]).asks.contains(BanJiaApplication.u_id));
		// A second tap must not send another request; the app answers that one was already made.
		click(a, "加为好友");
		says("您已经申请过了！");
	}

	@Test
	public void aTeacherCallsOrTextsThem() throws Exception {
		SelfMesActivity a = profile("teachers");
		tap(a.getWindow().getDecorView(), "13800000002");
		tap("打电话");
		Intent call = shadowOf(a).getNextStartedActivity();
		assertEquals("android.intent.action.CALL tel:13800000002", call.getAction() + " " + call.getData());
		tap(a.getWindow().getDecorView(), "13800000002");
		tap("发短信");
		Intent sms = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO + " smsto:13800000002", sms.getAction() + " " + sms.getData());
	}
}
