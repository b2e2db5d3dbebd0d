/*
 * Checks that the invite screen offers three tabs when opened from the friends page and four when
 * opened from inside a class. It also checks that the WeChat, phone and blog buttons move the
 * pager to tabs 1, 0 and 2. Both halves share one login: the class is created first so that the
 * same main screen can later enter it.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;

import android.support.v4.view.ViewPager;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.fragment.invite.InviteFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class InviteFragmentTest extends AppTest {
	@Test
	public void showsTheFriendsTabOnlyWhenOpenedFromAClass() throws Exception {
		classOf(user("13800000001", "王老师"), "三年二班");
		LeftDrawerSample main = login("13800000001");
		page(main, "我的好友");
		// The add icon on the friends page opens the invite screen without a class context.
		main.findViewById(R.id.iv_add).performClick();
		InviteFragment invite = next(main, InviteFragment.class);
		ViewPager tabs = invite.findViewById(R.id.viewpager);
		assertEquals(3, tabs.getAdapter().getCount());
		invite.findViewById(R.id.bt_wechat).performClick();
		assertEquals(1, tabs.getCurrentItem());
		assertNotNull(seen(tabs, "微信邀请"));
		invite.findViewById(R.id.bt_telephone).performClick();
		assertEquals(0, tabs.getCurrentItem());
		invite.findViewById(R.id.bt_blog).performClick();
		assertEquals(2, tabs.getCurrentItem());

		// Reuses the main screen from the first half; button3 opens the class's members tab, and
		// waiting for 老师 makes sure that tab has loaded before its add icon is pressed.
		ClassRoomActivity room = enterClass(main, "三年二班");
		room.findViewById(R.id.button3).performClick();
		await(room.getWindow().getDecorView(), "老师");
		room.findViewById(R.id.iv_add).performClick();
		InviteFragment inClass = next(room, InviteFragment.class);
		tabs = inClass.findViewById(R.id.viewpager);
		// Only the in-class invite screen adds a fourth tab, and it opens on tab 0 rather than
		// keeping the earlier tab choice.
		assertEquals(4, tabs.getAdapter().getCount());
		assertEquals(0, tabs.getCurrentItem());
		assertNotNull(inClass.findViewById(R.id.iv_friendIn));
	}
}
