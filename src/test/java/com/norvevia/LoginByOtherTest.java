/*
 * Checks third-party sign-in from the welcome screen's 其他方式登录 page. A Weibo account already bound
 * on the backend goes straight to the main screen with its id and name stored in
 * BanJiaApplication. A new QQ or Renren user goes through RegistActivity3 to give a name and
 * picture. The QQ case checks the stored user record afterwards. The Renren case checks the name
 * validations.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.LoginByOther;
import com.norvevia.activity.R;
import com.norvevia.activity.RegistActivity3;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class LoginByOtherTest extends AppTest {
	@Test
	public void aBoundWeiboAccountSignsIn() throws Exception {
		// Binds the Weibo id on the backend first with reg set to 1, so the login finds an
		// existing user and its u_id can be compared afterwards.
		String u_id = api("/users/mbLoginByAnother", "a_type", "sw", "a_id", "sinaweibo_10001", "r_name", "赵老师", "reg", 1).getJSONObject("data").getString("u_id");
		LoginByOther l = other();
		click(l, "新浪微博登录");
		next(l, LeftDrawerSample.class);
		assertEquals(u_id, BanJiaApplication.u_id);
		assertEquals("赵老师", BanJiaApplication.r_name);
	}

	@Test
	public void aNewQQUserGivesNameAndPictureAndIsRegistered() throws Exception {
		LoginByOther l = other();
		click(l, "QQ登录");
		RegistActivity3 r3 = next(l, RegistActivity3.class);
		// A new third-party user starts with the default name, and the password field stays hidden
		// because the account has no password.
		assertEquals("班家用户", r3.<TextView>findViewById(R.id.et_name).getText().toString());
		assertEquals(View.GONE, r3.findViewById(R.id.et_pass).getVisibility());
		type(r3, R.id.et_name, "王小明");
		r3.findViewById(R.id.img).performClick();
		choosePicture(r3);
		click(r3, "进入班家");
		next(r3, LeftDrawerSample.class);
		Users.User u = Users.byId(BanJiaApplication.u_id);
		assertEquals("王小明", u.r_name);
		// The QQ login is kept in the user's accounts map under the qq key.
		assertEquals("qzone_10001", u.accounts.get("qq"));
		assertEquals(u.img_icon, BanJiaApplication.img);
	}

	@Test
	public void renrenAndWeChatAndTheChecksOfANewAccount() throws Exception {
		LoginByOther l = other();
		click(l, "微信登录");
		// WeChat login with no WeChat present only shows this message and stays on the login page,
		// so the Renren button can be tried next.
		says("请安装微信!");
		click(l, "人人网登录");
		RegistActivity3 r3 = next(l, RegistActivity3.class);
		// The registration screen receives the provider type and the provider's name and sex as
		// intent extras.
		assertEquals("rr", r3.getIntent().getStringExtra("thirdtype"));
		assertEquals("班家用户 男", r3.getIntent().getStringExtra("name") + " " + r3.getIntent().getStringExtra("sex"));
		// Checks run in order: an empty name, then a one-character name, then a valid name with no
		// picture chosen, which fails when the avatar is processed.
		begin(r3, "", "请输入真实姓名！");
		begin(r3, "王", "姓名过短！");
		begin(r3, "王小明", "头像处理失败，请重试！");
		// After the avatar failure the last dialog must be closed, so the screen is not left
		// waiting.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Types a name, taps 进入班家 and asserts the message shown.
	 */
	static void begin(RegistActivity3 r3, String name, String says) throws Exception {
		type(r3, R.id.et_name, name);
		click(r3, "进入班家");
		says(says);
	}

	/**
	 * Opens the welcome screen with an empty intent, taps 其他方式登录 and returns the login page that
	 * starts next.
	 */
	static LoginByOther other() throws Exception {
		WelcomeActivity w = open(WelcomeActivity.class, new Intent());
		click(w, "其他方式登录");
		return next(w, LoginByOther.class);
	}
}
