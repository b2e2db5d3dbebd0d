/*
 * Tests the welcome screen's login. A saved session goes straight to the main screen and reloads
 * the name, and each wrong entry gets its own message from either the app or the server. An
 * unfinished registration leads back to registering, and an anonymous account goes on to choose a
 * name and picture.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

import android.content.Intent;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.activity.RegistActivity;
import com.norvevia.activity.RegistActivity3;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class WelcomeActivityTest extends AppTest {
	@Test
	public void theSavedSessionSkipsTheLogin() throws Exception {
		String[] me = user("13800138001", "李老师");
		login("13800138001");
		// Cleared so the assertion shows that the welcome screen loads the name again.
		BanJiaApplication.r_name = null;
		LeftDrawerSample main = next(open(WelcomeActivity.class, new Intent()), LeftDrawerSample.class);
		assertEquals(me[0], LeftDrawerSample.u_id);
		assertEquals("李老师", BanJiaApplication.r_name);
	}

	@Test
	public void refusesWhatTheCodeAndTheServerCheck() throws Exception {
		user("13800138001", "李老师");
		WelcomeActivity w = open(WelcomeActivity.class, new Intent());
		logIn(w, "", "secret1", "账号不能为空！");
		logIn(w, "12345678901", "secret1", "请输入有效的手机号或账号！");
		logIn(w, "13800138001", "", "密码不能为空！");
		logIn(w, "13900139000", "secret1", "用户名不存在！");
		logIn(w, "13800138001", "wrong11", "密码错误！");
		// Starting registration with only a phone leaves an unfinished account, which the login
		// sends back to registering.
		api("/users/mbReg", "phone", "13900139000");
		logIn(w, "13900139000", "secret1", "您还没有完成注册！请继续。");
		next(w, RegistActivity.class);
	}

	@Test
	public void anAnonymousAccountGoesOnToItsNameAndPicture() throws Exception {
		String[] me = user("13800138001", "anonymity");
		WelcomeActivity w = open(WelcomeActivity.class, new Intent());
		logIn(w, "13800138001", "secret1", null);
		RegistActivity3 r3 = next(w, RegistActivity3.class);
		assertEquals(me[0], r3.getIntent().getStringExtra("u_id"));
	}

	/**
	 * Types the phone and password and taps login; a null message skips the toast check for cases
	 * that go straight to another screen.
	 */
	static void logIn(WelcomeActivity w, String phone, String pwd, String says) throws Exception {
		type(w, R.id.et_phonenumber, phone);
		type(w, R.id.et_pass, pwd);
		click(w, "登录");
		if (says != null)
			says(says);
	}
}
