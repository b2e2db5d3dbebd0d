package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.BindTelephone;
import com.norvevia.activity.LoginByOther;
import com.norvevia.activity.R;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class BindTelephoneTest extends AppTest {
	@Test
	public void aWeiboUserBindsAPhoneAndLogsInWithIt() throws Exception {
		final BindTelephone b = bindScreen();
		// Typed with dashes and a trailing space. The success message shows 13900139000, so those
		// must be stripped.
		type(b, R.id.et_phonenumber, "139-0013-9000 ");
		click(b, "短信验证");
		RegistActivityTest.typeSmsCode(b, "13900139000");
		click(b, "绑定");
		// The password is the phone's last 6 digits: 13900139000 gives 139000, which the login
		// below uses.
		says("您已成功绑定手机:13900139000密码为您的手机号后6位");
		assertTrue(b.isFinishing());
		assertEquals(BanJiaApplication.u_id, api("/users/mbLogin", "phone", "13900139000", "pwd", "139000").getJSONObject("data").getString("u_id"));
	}

	@Test
	public void refusesABadOrTakenPhoneAndAWrongCode() throws Exception {
		user("13800138001", "李老师");
		final BindTelephone b = bindScreen();
		type(b, R.id.et_phonenumber, "1390013");
		click(b, "短信验证");
		says("请输入有效的电话号码！");
		type(b, R.id.et_phonenumber, "13800138001");
		click(b, "短信验证");
		says("该手机号已注册！");
		click(b, "绑定");
		says("请输入验证码！");
		type(b, R.id.et_regcode, "000000");
		type(b, R.id.et_phonenumber, "");
		click(b, "绑定");
		says("请输入手机号！");
		type(b, R.id.et_phonenumber, "13900139000");
		type(b, R.id.et_regcode, "");
		click(b, "短信验证");
		RegistActivityTest.typeSmsCode(b, "13900139000");
		// The code was sent to 13900139000, so binding a different number is refused even with a
		// code entered.
		type(b, R.id.et_phonenumber, "13900139001");
		click(b, "绑定");
		says("手机号错误！");
		type(b, R.id.et_phonenumber, "13900139000");
		// The number matches, but 000000 is not the code that was sent.
		type(b, R.id.et_regcode, "000000");
		click(b, "绑定");
		says("验证码错误！");
	}

	/** Signs in with Weibo (no phone yet), opens 个人中心 and taps 绑定手机号. */
	static BindTelephone bindScreen() throws Exception {
		// Registers the Weibo account on the server first (reg 1) so the sign-in below finds it
		// with no phone bound.
		api("/users/mbLoginByAnother", "a_type", "sw", "a_id", "sinaweibo_10001", "r_name", "赵老师", "reg", 1);
		LoginByOther l = LoginByOtherTest.other();
		click(l, "新浪微博登录");
		// Position 9 of lv_menu. The wait that follows passes once tv_classnum reads 绑定手机号.
		final LeftDrawerSample main = next(l, LeftDrawerSample.class);
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, 9, 9);
		until(() -> "绑定手机号".equals(main.<TextView>findViewById(R.id.tv_classnum).getText().toString()));
		main.findViewById(R.id.layout_classnumber).performClick();
		return next(main, BindTelephone.class);
	}
}
