/*
 * Tests the profile page of the drawer. It checks the name, user number, phone and linked accounts
 * shown, that certification opens while the account list fails to load, sharing the app, and
 * linking and unlinking sign-in accounts. Screen text is read through text, and server state
 * through the records in Users.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.util.List;

import org.junit.Test;

import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.fragment.selffragment.OCAFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class SetFragmentTest extends AppTest {
	static String text(LeftDrawerSample main, int id) {
		return main.<TextView>findViewById(id).getText().toString();
	}

	@Test
	public void showsMyProfileAndLinkedAccounts() throws Exception {
		String[] me = user("13800000001", "王老师");
		// An account linked on the server before login must appear with its nickname and an unlink
		// label.
		api("/users/mbBindAccount", "u_id", me[0], "token", me[1], "a_type", "qq", "a_id", "qzone_777", "n_name", "小王");
		LeftDrawerSample main = MyselfFragmentTest.me();
		until(() -> "解绑".equals(text(main, R.id.tv_qqstate)));
		assertEquals("王老师 用户ID:" + Users.byId(me[0]).number + " 13800000001 (小王) 绑定", text(main, R.id.tv_rename) + " "
				+ text(main, R.id.tv_num) + " " + text(main, R.id.tv_classnum) + " " + text(main, R.id.tv_qqname) + " " + text(main, R.id.tv_swstate));
	}

	@Test
	public void opensTheCertificationBeforeTheAccountsAreKnown() throws Exception {
		user("13800000001", "王老师");
		// The account list request fails for the whole block, so certification must open without
		// it.
		TelephoneFragmentTest.failing("/users/mbGetAccountList", () -> {
			LeftDrawerSample main = login("13800000001");
			page(main, "个人中心");
			main.findViewById(R.id.layout_c).performClick();
			next(main, OCAFragment.class);
		});
	}

	@Test
	public void sharesTheApp() throws Exception {
		LeftDrawerSample main = MyselfFragmentTest.me("王老师");
		List<String[]> shares = Users.shares;
		main.findViewById(R.id.iv_add).performClick();
		// The server records the share in the background; the wait expects exactly one entry,
		// holding this user's id and the target value as recorded.
		until(() -> shares.size() == 1);
		assertEquals(BanJiaApplication.u_id + " cXE=", shares.get(0)[0] + " " + shares.get(0)[1]);
	}

	@Test
	public void linksAndUnlinksOtherAccounts() throws Exception {
		String[] other = user("13800000002", "李明");
		// The other user already holds a qq account, so this user's qq link below is refused as
		// taken, while the sw link is stored under its own prefix.
		api("/users/mbBindAccount", "u_id", other[0], "token", other[1], "a_type", "qq", "a_id", "qzone_10001", "n_name", "李");
		LeftDrawerSample main = MyselfFragmentTest.me("王老师");
		main.findViewById(R.id.layout_blog).performClick();
		says("绑定成功！");
		assertEquals("(班家用户)", text(main, R.id.tv_swname));
		assertEquals("sinaweibo_10001", Users.byId(BanJiaApplication.u_id).accounts.get("sw"));
		main.findViewById(R.id.layout_qq).performClick();
		says("该帐号已被绑定！");
		main.findViewById(R.id.layout_wx).performClick();
		// When the chat app is not installed, the third option only toasts.
		says("请安装微信!");

		// Tapping a linked row offers to unlink it; confirming resets its label and removes the
		// server's record.
		main.findViewById(R.id.layout_blog).performClick();
		tap("确定");
		until(() -> "绑定".equals(text(main, R.id.tv_swstate)));
		assertFalse(Users.byId(BanJiaApplication.u_id).accounts.containsKey("sw"));
	}
}
