/*
 * Tests the settings page reached from the profile drawer. It covers notification switches loaded
 * from and saved to the server, the version check with download and install, clearing the cache
 * directory, and the do-not-disturb, about, agreement and feedback screens. It also covers logging
 * out. Many steps finish in the background, so each check first waits with until for a server
 * record, a saved preference, a toast or a dialog. The version test raises the server's build
 * number and restores it in finally, so later tests see the default again.
 */
package com.norvevia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import android.content.Intent;
import android.view.View;
import android.widget.Switch;
import android.widget.TextView;
import backend.Users;

import com.norvevia.activity.AboutBanjiaActivity;
import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.DealActivity;
import com.norvevia.activity.NoDisturbActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SuggestActivity;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.fragment.selffragment.SelfSetFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.service.VersionService;
import com.norvevia.util.SharedUtils;

public class SelfSetFragmentTest extends AppTest {
	/**
	 * Opens the drawer's profile page, taps the settings row and returns the fragment it starts;
	 * every test here registers its user before calling it.
	 */
	static SelfSetFragment settings() throws Exception {
		LeftDrawerSample main = MyselfFragmentTest.me();
		main.findViewById(R.id.layout_set).performClick();
		return next(main, SelfSetFragment.class);
	}

	@Test
	public void showsAndChangesTheNotificationSettings() throws Exception {
		String[] me = user("13800000001", "王老师");
		// Before login, the server turns one setting off, so the page must show what the server
		// holds; below, the first switch is expected on and the third off.
		api("/users/mbSetUserSet", "u_id", me[0], "token", me[1], "s_k", "n_d_a", "s_v", 0);
		final SelfSetFragment a = settings();
		// The switches are read only after the page has saved the settings it fetched into the
		// selfPower preference.
		until(new Callable<Boolean>() {
			public Boolean call() {
				return SharedUtils.getString("selfPower", "").length() > 0;
			}
		});
		assertTrue(a.<Switch>findViewById(R.id.tb_1).isChecked());
		assertFalse(a.<Switch>findViewById(R.id.tb_3).isChecked());
		// Toggling the second switch must reach both the server's record and the local preference,
		// so the wait requires both to hold 0.
		a.findViewById(R.id.tb_2).performClick();
		final Users.User u = Users.byId(BanJiaApplication.u_id);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "0".equals(u.opt.get("n_n_m")) && "0".equals(SharedUtils.getString("n_n_m", ""));
			}
		});
	}

	@Test
	public void checksForANewVersion() throws Exception {
		user("13800000001", "王老师");
		SelfSetFragment a = settings();
		a.findViewById(R.id.layout_update).performClick();
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "已是最新版本！".equals(toast());
			}
		});
		// Raising the server's build number from 1 to 2 turns the already-up-to-date answer into
		// an update dialog; finally puts it back to 1.
		Users.newBuild = 2;
		try {
			a.findViewById(R.id.layout_update).performClick();
			until(new Callable<Boolean>() {
				public Boolean call() {
					return ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent) != null;
				}
			});
			assertEquals("班家1.0", ShadowDialog.getLatestDialog().<TextView>findViewById(R.id.dialogContent).getText().toString());
			answer("立即下载");
			// Robolectric does not run started services by itself, so the service the download
			// button asked for is built from that intent and given one start command.
			Robolectric.buildService(VersionService.class, shadowOf(a).getNextStartedService()).create().startCommand(0, 1);
			final Intent[] install = new Intent[1];
			// The install intent appears only after the download ends, so the loop polls for it
			// and keeps it in the array.
			until(() -> (install[0] = shadowOf(a).getNextStartedActivity()) != null);
			assertEquals("application/vnd.android.package-archive", install[0].getType());
			// The file the installer is pointed at must hold exactly the bytes the server serves.
			assertArrayEquals(Users.apk, Files.readAllBytes(new File(install[0].getData().getPath()).toPath()));
		} finally {
			Users.newBuild = 1;
		}
	}

	@Test
	public void clearsTheCache() throws Exception {
		user("13800000001", "王老师");
		File f = new File(BanJiaApplication.getInstance().getCacheDir(), "old.bin");
		// A file in the cache directory gives the page something to clear; it must be gone
		// afterwards.
		new FileOutputStream(f).write(new byte[20000]);
		final SelfSetFragment a = settings();
		assertFalse("0.0MB".equals(a.<TextView>findViewById(R.id.tv_cash).getText().toString()));
		a.findViewById(R.id.layout_clear).performClick();
		tap("确定");
		until(new Callable<Boolean>() {
			public Boolean call() {
				return "0.0MB".equals(a.<TextView>findViewById(R.id.tv_cash).getText().toString());
			}
		});
		assertFalse(f.exists());
	}

	@Test
	public void opensDoNotDisturbAboutFeedbackAndAgreement() throws Exception {
		user("13800000001", "王老师");
		SelfSetFragment a = settings();
		a.findViewById(R.id.layout_teacher).performClick();
		NoDisturbActivity nd = next(a, NoDisturbActivity.class);
		// Switching do-not-disturb on shows the row for the time range.
		nd.findViewById(R.id.tb_1).performClick();
		assertEquals(View.VISIBLE, nd.findViewById(R.id.layout_time).getVisibility());
		a.findViewById(R.id.layout_about).performClick();
		next(a, AboutBanjiaActivity.class);
		a.findViewById(R.id.layout_deal).performClick();
		next(a, DealActivity.class);
		a.findViewById(R.id.layout_suggestion).performClick();
		SuggestActivity s = next(a, SuggestActivity.class);
		// Sending an empty message only toasts; after typing, sending starts a chooser whose
		// wrapped intent carries the typed text.
		click(s, "发送");
		assertEquals("请输入反馈内容！", toast());
		type(s, R.id.et_suggest, "希望能导出成绩");
		click(s, "发送");
		Intent chooser = shadowOf(s).getNextStartedActivity();
		assertEquals("希望能导出成绩", chooser.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	public void logsOut() throws Exception {
		user("13800000001", "王老师");
		final SelfSetFragment a = settings();
		// With an empty registration id, the first logout ends with the network message, closes
		// the dialog and starts nothing. The second attempt reaches the welcome screen, clears the
		// saved login message and removes the server's token.
		BanJiaApplication.registrationID = "";
		click(a, "退出登录");
		tap("确定");
		assertEquals("请检查网络！", toast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertNull(shadowOf(a).getNextStartedActivity());
		click(a, "退出登录");
		tap("确定");
		next(a, WelcomeActivity.class);
		assertEquals("", SharedUtils.getString("loadMessage", ""));
		assertNull(Users.byId(BanJiaApplication.u_id).token);
	}
}
