/*
 * Tests that the invite buttons on the two tabs of the invite screen each report one share to the
 * server, in order and under the current user.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

import backend.Users;

import com.norvevia.activity.R;
import com.norvevia.fragment.invite.InviteFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class WeChatFragmentTest extends AppTest {
	/** The shares the server recorded through /users/mbRetransmit: each one's user and p_id. */
	static List<String> shares() {
		List<String> l = new ArrayList<String>();
		for (String[] s : Users.shares)
			l.add(s[0] + " " + s[1]);
		return l;
	}

	@Test
	public void sharesTheInvitationToWeChatOrQQ() throws Exception {
		String me = user("13800000001", "王老师")[0];
		LeftDrawerSample main = login("13800000001");
		page(main, "我的好友");
		main.findViewById(R.id.iv_add).performClick();
		InviteFragment invite = next(main, InviteFragment.class);
		invite.findViewById(R.id.bt_wechat).performClick();
		click(invite, "微信邀请");
		until(() -> shares().size() == 1);
		invite.findViewById(R.id.bt_telephone).performClick();
		click(invite, "QQ邀请");
		until(() -> shares().size() == 2);
		// The second field differs by target and is compared as the server recorded it.
		assertEquals(Arrays.asList(me + " d3g=", me + " cXE="), shares());
	}
}
