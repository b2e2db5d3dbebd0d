/*
 * Tests the password reset screen. The first test reaches it from the welcome screen and passes
 * the SMS step through RegistActivityTest.typeSmsCode. It then proves the new password by logging
 * in through the API. The second test runs each local check and each server refusal in turn
 * through change, and shows that a wrong code leaves the old password in place.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;

import com.norvevia.activity.FindPassActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.WelcomeActivity;

public class FindPassActivityTest extends AppTest {
	@Test
	public void resetsTheForgottenPassword() throws Exception {
		user("13800138001", "李老师");
		WelcomeActivity w = open(WelcomeActivity.class, new Intent());
		type(w, R.id.et_phonenumber, "138-0013-8001");
		click(w, "忘记密码");
		final FindPassActivity f = next(w, FindPassActivity.class);
		// The phone was typed with dashes on the welcome screen and arrives here as digits only.
		assertEquals("13800138001", f.<TextView>findViewById(R.id.et_phonenumber).getText().toString());
		type(f, R.id.et_phonenumber, "138-0013-8001");
		click(f, "短信验证");
		RegistActivityTest.typeSmsCode(f, "13800138001");
		type(f, R.id.et_pass, "newpass1");
		type(f, R.id.et_repass, "newpass1");
		click(f, "确定");
		says("密码修改成功！");
		assertTrue(f.isFinishing());
		assertEquals(1, api("/users/mbLogin", "phone", "13800138001", "pwd", "newpass1").getInt("code"));
	}

	@Test
	public void refusesWhatTheCodeAndTheServerCheck() throws Exception {
		user("13800138001", "李老师");
		final FindPassActivity f = open(FindPassActivity.class, new Intent().putExtra("phone", "1380013"));
		click(f, "短信验证");
		says("请输入有效的电话号码！");
		type(f, R.id.et_phonenumber, "13900139000");
		click(f, "短信验证");
		says("该手机号不存在！");
		// change types all three fields before each tap, so every case starts from exactly the
		// values given. The refusals come in this order: empty password, fewer than six
		// characters, empty repeat, mismatch, empty code.
		change(f, "", "", "", "请输入密码！");
		change(f, "12345", "12345", "", "密码长度不能少于六位！");
		change(f, "newpass1", "", "", "请再次输入密码！");
		change(f, "newpass1", "newpass2", "", "两次密码不一致！");
		change(f, "newpass1", "newpass1", "", "请输入验证码！");
		// The wrong code 000000 is tried with a registered phone number in the box.
		type(f, R.id.et_phonenumber, "13800138001");
		change(f, "newpass1", "newpass1", "000000", "验证码错误！");
		// A login with the new password is still refused, so the failed attempt did not change the
		// stored password.
		assertEquals("密码错误", api("/users/mbLogin", "phone", "13800138001", "pwd", "newpass1").getJSONObject("message").getString("ERROR_PWD"));
	}

	static void change(FindPassActivity f, String pass, String repass, String code, String says) throws Exception {
		type(f, R.id.et_pass, pass);
		type(f, R.id.et_repass, repass);
		type(f, R.id.et_regcode, code);
		click(f, "确定");
		says(says);
	}
}
