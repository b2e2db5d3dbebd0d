package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.content.Intent;
import android.widget.ListView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.activity.RegistActivity;
import com.norvevia.activity.RegistActivity3;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.util.SharedUtils;

public class AppStartTest extends AppTest {
	@Test
	public void registersLogsInAndLandsInTheMainWindow() throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		click(welcome, "注册");
		final RegistActivity regist = next(welcome, RegistActivity.class);
		type(regist, R.id.et_phonenumber, "13800138000");
		click(regist, "短信验证");
		RegistActivityTest.typeSmsCode(regist, "13800138000");
		click(regist, "下一步");
		RegistActivity3 regist3 = next(regist, RegistActivity3.class);
		type(regist3, R.id.et_name, "王老师");
		type(regist3, R.id.et_pass, "secret1");
		click(regist3, "进入班家");
		LeftDrawerSample main = next(regist3, LeftDrawerSample.class);
		assertEquals(BanJiaApplication.u_id, LeftDrawerSample.u_id);

		SharedUtils.setString("loadMessage", "");
		main = login("13800138000");
		assertEquals("王老师", BanJiaApplication.r_name);
		assertEquals("聊天记录", BaseListSample.items.get(7).getmTitle());
		assertTrue(((ListView) main.findViewById(R.id.lv_menu)).getCount() > 0);
	}
}
