package com.norvevia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.BackendServer;

import com.norvevia.activity.R;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.util.Constant;

/** The app under Robolectric against the backend stand-in, and what a user does on its screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	private static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = BackendServer.start(new URL(Constant.UrlTop).getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void device() {
		BackendServer.reset();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper, where the app's HTTP tasks answer, until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call())
				return;
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting");
			Thread.sleep(20);
		}
	}

	/** What another device sends to the server: form fields in pairs, the answer's JSON. */
	public static JSONObject api(String path, Object... fields) throws Exception {
		StringBuilder form = new StringBuilder();
		for (int i = 0; i < fields.length; i += 2)
			form.append(i == 0 ? "" : "&").append(fields[i]).append('=').append(URLEncoder.encode(String.valueOf(fields[i + 1]), "UTF-8"));
		HttpURLConnection c = (HttpURLConnection) new URL(Constant.UrlTop + path).openConnection();
		c.setDoOutput(true);
		c.getOutputStream().write(form.toString().getBytes("UTF-8"));
		Scanner in = new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A");
		return new JSONObject(in.hasNext() ? in.next() : "");
	}

	/** A user registered on the server with this phone, name and the password "secret1": {u_id, token}. */
	public static String[] user(String phone, String name) throws Exception {
		String u_id = api("/users/mbReg", "phone", phone).getString("data");
		String code = api("/users/mbAuthCode", "u_id", u_id).getString("data");
		String token = api("/users/mbCheckCode", "phone", phone, "auth_code", code, "regist", 1).getJSONObject("data").getString("token");
		api("/users/mbRegist", "u_id", u_id, "token", token, "pwd", "secret1", "r_name", name, "sex", 1);
		JSONObject login = api("/users/mbLogin", "phone", phone, "pwd", "secret1").getJSONObject("data");
		return new String[] { login.getString("u_id"), login.getString("token") };
	}

	/** Logs in as that user through the login screen, which opens the main window. */
	public static LeftDrawerSample login(String phone) throws Exception {
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		type(welcome, R.id.et_phonenumber, phone);
		type(welcome, R.id.et_pass, "secret1");
		click(welcome, "登录");
		return next(welcome, LeftDrawerSample.class);
	}

	public static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** The screen that {@code from} started next, opened with the intent it was handed. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from, Class<T> screen) throws Exception {
		final Activity a = from;
		final Intent[] started = new Intent[1];
		until(new Callable<Boolean>() {
			public Boolean call() {
				return (started[0] = shadowOf(a).getNextStartedActivity()) != null;
			}
		});
		if (!screen.getName().equals(started[0].getComponent().getClassName()))
			throw new AssertionError("opened " + started[0].getComponent().getClassName());
		return open(screen, started[0]);
	}

	/** Taps the view that shows this text. */
	public static void click(Activity a, String text) {
		View v = find(a.getWindow().getDecorView(), text);
		assertNotNull("no view shows " + text, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static View find(View v, String text) {
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), text);
				if (f != null)
					return f;
			}
		return null;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Opens the main window's left menu and taps this row (首页, 我的班级, 我的好友, 聊天记录, 个人中心). */
	public static void page(LeftDrawerSample main, String title) {
		main.findViewById(R.id.menue).performClick();
		for (int i = 0; i < BaseListSample.items.size(); i++)
			if (title.equals(BaseListSample.items.get(i).getmTitle()))
				((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, i, i);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Taps the view or list item that shows this text in the newest dialog or pop-up that shows it. */
	public static void tap(String text) {
		View v = null;
		List<Dialog> ds = ShadowDialog.getShownDialogs();
		for (int d = ds.size() - 1; v == null && d >= 0; d--) {
			ListView l = ds.get(d) instanceof AlertDialog ? ((AlertDialog) ds.get(d)).getListView() : null;
			for (int i = 0; ds.get(d).isShowing() && l != null && i < l.getCount(); i++)
				if (text.equals(String.valueOf(l.getItemAtPosition(i))))
					l.performItemClick(v = l, i, i);
			if (v == null && ds.get(d).isShowing())
				v = find(ds.get(d).getWindow().getDecorView(), text);
		}
		PopupWindow p = popup();
		if (v == null && p != null && p.isShowing())
			v = find(p.getContentView(), text);
		assertNotNull("no dialog shows " + text, v);
		if (!(v instanceof ListView))
			v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Hands the screen's latest request for a result (picker, camera, crop) the answer the system would give. */
	public static void answer(Activity a, Intent data) {
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, data);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A small real PNG picture in the device's files. */
	public static File picture(String name) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getFilesDir(), name);
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "png", f);
		return f;
	}
}
