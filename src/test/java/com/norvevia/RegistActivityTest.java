/*
 * Tests the two-step registration. regist() opens RegistActivity from the welcome screen. step3()
 * passes a phone and its SMS code to reach RegistActivity3, where sex, picture, name and password
 * are set. typeSmsCode() takes the code that the backend recorded in Users.codes for that phone.
 * The tests check each validation message in the order the screen gives them, a full sign-up that
 * ends in the main screen with the profile stored on the server, and the name and password rules.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.ThreadPoolExecutor;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Looper;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.activity.RegistActivity;
import com.norvevia.activity.RegistActivity3;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class RegistActivityTest extends AppTest {
	@Test
	public void refusesABadPhoneATakenPhoneAndAWrongCode() throws Exception {
		// Registers 13800138001 beforehand so it counts as a taken phone.
		user("13800138001", "李老师");
		final RegistActivity r = regist();
		type(r, R.id.et_phonenumber, "13900139000");
		type(r, R.id.et_regcode, "123456");
		// A code typed before any code was requested is refused.
		click(r, "下一步");
		says("请获取验证码！");
		type(r, R.id.et_phonenumber, "1390013");
		click(r, "短信验证");
		says("请输入有效的电话号码！");
		type(r, R.id.et_phonenumber, "13800138001");
		click(r, "短信验证");
		says("该手机号已注册！");
		type(r, R.id.et_phonenumber, "");
		click(r, "下一步");
		says("请输入有效的电话号码！");
		type(r, R.id.et_phonenumber, "13900139000");
		type(r, R.id.et_regcode, "");
		click(r, "短信验证");
		says("验证码已发送！请注意查收！");
		typeSmsCode(r, "13900139000");
		type(r, R.id.et_regcode, "");
		click(r, "下一步");
		says("请输入验证码！");
		type(r, R.id.et_regcode, "000000");
		type(r, R.id.et_phonenumber, "13900139001");
		// The code 000000 is sent with a different phone than the one that asked for it, so the
		// mismatch is reported before the code's value is checked.
		click(r, "下一步");
		says("验证码与手机号不匹配！");
		type(r, R.id.et_phonenumber, "13900139000");
		click(r, "下一步");
		says("验证码错误！");
		// A leading space and dashes are accepted: the same phone written this way matches the
		// stored code.
		type(r, R.id.et_phonenumber, " 139-0013-9000");
		type(r, R.id.et_regcode, Users.codes.get("13900139000"));
		click(r, "下一步");
		next(r, RegistActivity3.class);
	}

	@Test
	public void setsSexAndPictureThenEntersTheApp() throws Exception {
		RegistActivity3 r3 = step3("13900139000");
		r3.findViewById(R.id.sp_sex).performClick();
		// Item 1 of the sex dialog is 女, which the server stores as "0" (checked below).
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		r3.findViewById(R.id.img).performClick();
		choosePicture(r3);
		final Users.User u = Users.byId(r3.getIntent().getStringExtra("u_id"));
		// The picture is uploaded in the background; waiting for img_icon makes sure it reached
		// the server before the form is sent.
		until(() -> u.img_icon.length() > 0);
		type(r3, R.id.et_name, "张妈妈");
		type(r3, R.id.et_pass, "secret1");
		click(r3, "进入班家");
		next(r3, LeftDrawerSample.class);
		assertEquals("女", ((TextView) r3.findViewById(R.id.sp_sex)).getText());
		assertEquals("0", u.sex);
		assertEquals("张妈妈", u.r_name);
		assertEquals(u.img_icon, BanJiaApplication.img);
		// The password set on this screen then works for a phone login.
		assertTrue(api("/users/mbLogin", "phone", "13900139000", "pwd", "secret1").getInt("code") == 1);
	}

	@Test
	public void refusesAMissingOrBadNameOrPassword() throws Exception {
		RegistActivity3 r3 = step3("13900139000");
		finish(r3, "", "secret1", "请输入真实姓名！");
		finish(r3, "张", "secret1", "名称过短！");
		finish(r3, "张妈妈", "", "请输入6位以上数字或字母密码！");
		finish(r3, "张妈妈", "12345", "密码长度不能少于六位！");
		// Sixteen characters are refused as too long, just as one character is refused as too
		// short above.
		finish(r3, "张妈妈张妈妈张妈妈张妈妈张妈妈张", "secret1", "您输入的名称过长！");
	}

	/**
	 * Types both fields, submits with 进入班家 and expects the given toast.
	 */
	static void finish(RegistActivity3 r3, String name, String pwd, String says) throws Exception {
		type(r3, R.id.et_name, name);
		type(r3, R.id.et_pass, pwd);
		click(r3, "进入班家");
		says(says);
	}

	static RegistActivity regist() throws Exception {
		WelcomeActivity w = open(WelcomeActivity.class, new Intent());
		click(w, "注册");
		return next(w, RegistActivity.class);
	}

	static RegistActivity3 step3(String phone) throws Exception {
		final RegistActivity r = regist();
		type(r, R.id.et_phonenumber, phone);
		click(r, "短信验证");
		typeSmsCode(r, phone);
		click(r, "下一步");
		return next(r, RegistActivity3.class);
	}

	/** Once the app has had its answers, the code field is still empty: the user types the code the server texted to this phone. */
	static void typeSmsCode(Activity a, String phone) throws Exception {
		// Waits until the code is recorded and no AsyncTask thread is still running, then drains
		// the main looper so every callback has run. Only then does the empty field show that the
		// app does not fill in the code itself.
		until(() -> Users.codes.containsKey(phone) && ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("", a.<TextView>findViewById(R.id.et_regcode).getText().toString());
		type(a, R.id.et_regcode, Users.codes.get(phone));
	}
}
