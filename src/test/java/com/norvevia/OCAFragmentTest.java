/*
 * Robolectric tests of the screen where 王老师 uploads pictures of an ID card and a teacher card.
 * oca() reaches that screen from the main drawer screen, and pick() fills one picture slot through
 * the album option. The tests cover a successful upload checked against the backend's user record
 * and a failed upload that leaves the screen open. They also cover the message for an empty
 * upload, discarding unsent pictures on back, and a user with no phone being stopped before the
 * screen opens.
 */
package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.net.Uri;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.fragment.selffragment.OCAFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.util.SharedUtils;

public class OCAFragmentTest extends AppTest {
	/**
	 * Logs in as 王老师 through MyselfFragmentTest.me, clicks layout_c and returns the OCAFragment
	 * activity that this starts.
	 */
	static OCAFragment oca() throws Exception {
		LeftDrawerSample main = MyselfFragmentTest.me("王老师");
		main.findViewById(R.id.layout_c).performClick();
		return next(main, OCAFragment.class);
	}

	/**
	 * Clicks the picture view, chooses 从相册中选择 in the dialog, then answers the pending result with
	 * an intent whose data is a file URI of the named picture.
	 */
	static void pick(OCAFragment a, int view, String name) throws Exception {
		a.findViewById(view).performClick();
		tap("从相册中选择");
		answer(a, new Intent().setData(Uri.fromFile(picture(name))));
	}

	@Test
	public void uploadsTheIdCardAndTeacherCardPictures() throws Exception {
		final OCAFragment a = oca();
		assertEquals("王老师", a.<TextView>findViewById(R.id.et_name).getText().toString());
		pick(a, R.id.iv_id, "id.png");
		pick(a, R.id.iv_te, "card.png");
		click(a, "上传");
		final Users.User u = Users.byId(BanJiaApplication.u_id);
		// The upload finishes in the background, so the test waits until the screen has closed and
		// both stored image fields are non-empty.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return a.isFinishing() && u.img_id.length() > 0 && u.img_tcard.length() > 0;
			}
		});
		assertEquals("上传成功！", toast());
	}

	@Test
	public void letsTheUserGoOnWhenTheUploadFails() throws Exception {
		final OCAFragment a = oca();
		pick(a, R.id.iv_id, "id.png");
		// The upload path fails only while the lambda runs, and the failure message is checked
		// inside it.
		TelephoneFragmentTest.failing("/users/mbUpdateUserImg", () -> {
			click(a, "上传");
			says("上传失败！");
		});
		// After a failure the progress dialog is gone and the screen stays open, so the user can
		// try again.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(a.isFinishing());
	}

	@Test
	public void asksForAPhoneFirstAndForPicturesAndBeforeLeavingUnsent() throws Exception {
		OCAFragment a = oca();
		click(a, "上传");
		assertEquals("没有需要更新的信息！", toast());
		pick(a, R.id.iv_id, "id.png");
		a.onBackPressed();
		tap("放弃");
		assertTrue(a.isFinishing());
		// Discarding with 放弃 sends nothing, so the stored img_id stays empty.
		assertEquals("", Users.byId(BanJiaApplication.u_id).img_id);

		// Stores a QQ login answer for a user registered without a phone and clears the saved
		// phone number, so the welcome screen enters as that user.
		SharedUtils.setString("loadMessage", api("/users/mbLoginByAnother", "a_type", "qq", "a_id", "q1", "reg", 1, "r_name", "张三", "sex", 1).toString());
		SharedUtils.setString("phonenumber", "");
		final LeftDrawerSample main = next(open(WelcomeActivity.class, new Intent()), LeftDrawerSample.class);
		page(main, "个人中心");
		// Once the profile page knows there is no phone, it shows 绑定手机号 where the class number
		// would be.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "绑定手机号".equals(main.<TextView>findViewById(R.id.tv_classnum).getText().toString());
			}
		});
		main.findViewById(R.id.layout_c).performClick();
		assertEquals("您还没有绑定手机号！请先绑定手机号？", toast());
		// The click only shows the toast and starts no activity.
		assertNull(shadowOf(main).getNextStartedActivity());
	}
}
