/*
 * Drives the password-change screen end to end through the AppTest UI helpers and checks each
 * result both in the toast shown and in the backend user record. changePass signs the teacher in
 * through MyselfFragmentTest.me, taps the password row and returns the screen that opens, so every
 * password test starts from the same state. The tests type into the old and new password fields,
 * tap buttons by their label and poll with until wherever the outcome arrives after the tap.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;

import java.util.concurrent.Callable;

import org.junit.Test;

import android.content.Intent;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.fragment.selffragment.ChangePassFragment;
import com.norvevia.fragment.selffragment.ClassNumberFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class ChangePassFragmentTest extends AppTest {
	/**
	 * Relies on MyselfFragmentTest.me leaving the signed-in main screen open; next fails unless
	 * the tap really started ChangePassFragment.
	 */
	static ChangePassFragment changePass() throws Exception {
		LeftDrawerSample main = MyselfFragmentTest.me("王老师");
		main.findViewById(R.id.layout_pass).performClick();
		return next(main, ChangePassFragment.class);
	}

	@Test
	public void changesThePassword() throws Exception {
		final ChangePassFragment a = changePass();
		type(a, R.id.et_pass1, "secret1");
		type(a, R.id.et_pass2, "newpass1");
		click(a, "显示密码");
		// Showing the password must switch the new-password field to 0x90, the value of
		// InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD.
		assertEquals(0x90, a.<TextView>findViewById(R.id.et_pass2).getInputType());
		click(a, "确定");
		// Polls until the screen finishes; only then are the toast and the stored password read.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing();
			}
		});
		assertEquals("密码修改成功！", toast());
		assertEquals("newpass1", Users.byId(BanJiaApplication.u_id).pwd);
	}

	@Test
	public void refusesAMissingOrShortPasswordAndAWrongOldOne() throws Exception {
		final ChangePassFragment a = changePass();
		// Validation is met in order: an empty old password is reported first, then an empty new
		// one, then a new one under six characters (five here).
		click(a, "确定");
		assertEquals("请输入原密码！", toast());
		type(a, R.id.et_pass1, "secret1");
		click(a, "确定");
		assertEquals("请输入新密码", toast());
		type(a, R.id.et_pass2, "12345");
		click(a, "确定");
		assertEquals("密码长度不能少于六位！", toast());
		type(a, R.id.et_pass1, "secret2");
		type(a, R.id.et_pass2, "newpass1");
		click(a, "确定");
		// The wrong old password is reported later, so the toast is polled; the stored password
		// must still be the old one afterwards.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "密码验证失败！".equals(toast());
			}
		});
		assertEquals("secret1", Users.byId(BanJiaApplication.u_id).pwd);
	}

	@Test
	public void accountPageShowsTheNumberAndLeadsToThePassword() throws Exception {
		MyselfFragmentTest.me("王老师");
		// Opened directly with an empty intent, so the number shown can come only from the
		// signed-in user.
		ClassNumberFragment a = open(ClassNumberFragment.class, new Intent());
		assertEquals(Users.byId(BanJiaApplication.u_id).number, a.<TextView>findViewById(R.id.tv_phone).getText().toString());
		assertEquals("手机", a.<TextView>findViewById(R.id.tv_reg).getText().toString());
		a.findViewById(R.id.layout_changepass).performClick();
		next(a, ChangePassFragment.class);
	}
}
