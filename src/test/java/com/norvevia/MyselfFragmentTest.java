/*
 * Drives the 个人中心 profile editor as 13800000001. me() waits until the phone number is shown and
 * the account list is cached, so later screens have loaded data. The tests edit name, sex,
 * birthday, avatar and cover, then check the stored user record. They also check the name length
 * rules and the prompt shown when leaving with unsaved changes.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.DatePicker;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;
import com.norvevia.fragment.selffragment.MyselfFragment;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class MyselfFragmentTest extends AppTest {
	/** Registers and logs in as 13800000001, opens 个人中心 and waits for the profile and accounts there. */
	static LeftDrawerSample me(String name) throws Exception {
		user("13800000001", name);
		return me();
	}

	/** Logs in as 13800000001, opens 个人中心 and waits for the profile and accounts there. */
	static LeftDrawerSample me() throws Exception {
		final LeftDrawerSample main = login("13800000001");
		page(main, "个人中心");
		until(new Callable<Boolean>() {
			public Boolean call() {
				// Ready once tv_num has text and the cache holds the account list under the user's
				// id followed by mbGetAccountList.
				return main.<TextView>findViewById(R.id.tv_num).length() > 0
						&& ACache.get(main).getAsJSONObject(BanJiaApplication.u_id + "mbGetAccountList") != null;
			}
		});
		return main;
	}

	/**
	 * Opens the profile editor from the layout_self row.
	 */
	static MyselfFragment myself(String name) throws Exception {
		LeftDrawerSample main = me(name);
		main.findViewById(R.id.layout_self).performClick();
		return next(main, MyselfFragment.class);
	}

	/**
	 * Chooses the gallery entry and answers the two results it waits for. The first is a file uri
	 * for me.png. The second is an 8 by 8 bitmap under the data extra.
	 */
	static void pickPicture(MyselfFragment a) throws Exception {
		tap("从相册中选择");
		answer(a, new Intent().setData(Uri.fromFile(picture("me.png"))));
		answer(a, new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
	}

	@Test
	public void editsAndSavesNameSexBirthdayAndAvatar() throws Exception {
		MyselfFragment a = myself("王老师");
		assertEquals("王老师", a.<TextView>findViewById(R.id.et_name).getText().toString());
		a.findViewById(R.id.la_name).performClick();
		ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.et_input).setText("李老师");
		tap("确定");
		a.findViewById(R.id.la_sex).performClick();
		tap("女");
		a.findViewById(R.id.lay_bir).performClick();
		((DatePicker) ((android.view.ViewGroup) popup().getContentView()).getChildAt(0)).updateDate(2010, 4, 6);
		tap("确定");
		a.findViewById(R.id.la_head).performClick();
		pickPicture(a);
		click(a, "保存");
		// Takes the user record before leaving, then waits until the avatar upload fills its
		// img_icon.
		final Users.User u = Users.byId(BanJiaApplication.u_id);
		LeftDrawerSample main = next(a, LeftDrawerSample.class);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return u.img_icon.length() > 0;
			}
		});
		assertEquals("保存成功！", toast());
		assertEquals("李老师", u.r_name);
		// 女 is stored as 0.
		assertEquals("0", u.sex);
		assertEquals("2010年05月06日", u.birthday);
		assertEquals(u.img_icon, BanJiaApplication.img);
		// The drawer's static name label shows the new name as well.
		assertEquals("李老师", BaseListSample.tv_name.getText().toString());
		assertTrue(main.findViewById(R.id.layout_self) != null);
	}

	@Test
	public void savesTheCover() throws Exception {
		final MyselfFragment a = myself("王老师");
		a.findViewById(R.id.iv_big).performClick();
		pickPicture(a);
		click(a, "保存");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing() && BanJiaApplication.imgbk.length() > 0;
			}
		});
		// Only the cover is uploaded, so img_kb matches the app's imgbk and the avatar stays
		// empty.
		assertEquals(BanJiaApplication.imgbk, Users.byId(BanJiaApplication.u_id).img_kb);
		assertEquals("", Users.byId(BanJiaApplication.u_id).img_icon);
	}

	@Test
	public void keepsTheNameWithin2To15CharactersAndAsksBeforeLeavingUnsaved() throws Exception {
		MyselfFragment a = myself("王老师");
		a.findViewById(R.id.la_name).performClick();
		TextView input = ShadowDialog.getLatestDialog().findViewById(R.id.et_input);
		// One character is refused, and the 16-character string is one over the limit of 15.
		input.setText("李");
		tap("确定");
		assertEquals("输入内容不能小于2个字符！", toast());
		input.setText("一二三四五六七八九十一二三四五六");
		tap("确定");
		assertEquals("输入内容不能大于15个字符！", toast());
		tap("取消");
		// Saving checks the main name field: empty gives one message, a single character another.
		type(a, R.id.et_name, "");
		click(a, "保存");
		assertEquals("姓名不能为空！", toast());
		type(a, R.id.et_name, "李");
		click(a, "保存");
		assertEquals("请保持姓名在2~15个字符", toast());
		a.findViewById(R.id.la_sex).performClick();
		// Changing sex leaves an unsaved edit, so back asks first; 确定 tries to save, fails on the
		// short name and keeps the screen open.
		tap("保密");
		a.onBackPressed();
		tap("确定");
		assertEquals("请保持姓名在2~15个字符", toast());
		assertFalse(a.isFinishing());
		type(a, R.id.et_name, "王老师");
		a.findViewById(R.id.la_name).performClick();
		// With the name restored, back still asks because the sex change is unsaved; 取消 leaves
		// without saving, so sex stays at its stored 1.
		ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.et_input).setText("王老师");
		tap("确定");
		a.onBackPressed();
		assertFalse(a.isFinishing());
		tap("取消");
		assertTrue(a.isFinishing());
		assertEquals("1", Users.byId(BanJiaApplication.u_id).sex);
	}
}
