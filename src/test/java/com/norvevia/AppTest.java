package com.norvevia;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.ThreadPoolExecutor;

import javax.imageio.ImageIO;

import org.json.JSONObject;
import org.junit.After;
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
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import backend.BackendServer;
import backend.Users;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.WelcomeActivity;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.util.Constant;
import com.norvevia.util.SharedUtils;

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

	/** What the test started answers within it, not later in the next test's app. */
	@After
	public void settle() throws Exception {
		until(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0 && shadowOf(Looper.getMainLooper()).isIdle());
	}

	@Before
	public void device() throws Exception {
		BackendServer.reset();
		// each test is a fresh start of the app's process: no page flags, shortcut or log-in left by an earlier test
		for (Field f : BanJiaApplication.class.getDeclaredFields())
			if (f.getModifiers() == (Modifier.PUBLIC | Modifier.STATIC) && f.getType() != ArrayList.class)
				f.set(null, f.getType() == boolean.class ? false : f.getType() == int.class ? 0 : null);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
	}

	/** Runs the main looper, where the app's HTTP tasks answer, until the condition holds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 60000; // a first use of a screen loads and instruments classes on this thread too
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
		api("/users/mbAuthCode", "u_id", u_id);
		String code = Users.codes.get(phone);
		String token = api("/users/mbCheckCode", "phone", phone, "auth_code", code, "regist", 1).getJSONObject("data").getString("token");
		api("/users/mbRegist", "u_id", u_id, "token", token, "pwd", "secret1", "r_name", name, "sex", 1);
		JSONObject login = api("/users/mbLogin", "phone", phone, "pwd", "secret1").getJSONObject("data");
		return new String[] { login.getString("u_id"), login.getString("token") };
	}

	/** Logs in as that user through the login screen, which opens the main window. */
	public static LeftDrawerSample login(String phone) throws Exception {
		SharedUtils.setString("loadMessage", ""); // as after 退出登录, so the screen opens no one's saved login
		WelcomeActivity welcome = open(WelcomeActivity.class, new Intent());
		type(welcome, R.id.et_phonenumber, phone);
		type(welcome, R.id.et_pass, "secret1");
		click(welcome, "登录");
		return next(welcome, LeftDrawerSample.class);
	}

	/** A class that this user {u_id, token} creates on the server: its c_id. */
	public static String newClass(String[] head, String name) throws Exception {
		return api("/v11/classes/mbaddclass", "u_id", head[0], "token", head[1], "name", name, "s_level", 1, "enter_t", 2014).getString("data");
	}

	/** This user {u_id, token} applies to the class as role and its head teacher lets them in. */
	public static void join(String[] u, String c_id, String role, String[] head) throws Exception {
		api("/classes/mbJoinClass", "u_id", u[0], "token", u[1], "c_id", c_id, "role", role);
		api("/classes/mbAllowJoin", "u_id", head[0], "token", head[1], "c_id", c_id, "j_id", u[0]);
	}

	/** Logs in, opens 我的班级 from the menu and taps the first class there: the class that opens. */
	public static ClassRoomActivity classRoom(String phone) throws Exception {
		LeftDrawerSample main = login(phone);
		((ListView) main.findViewById(R.id.lv_menu)).performItemClick(null, 3, 0);
		final ListView[] classes = new ListView[1];
		until(() -> (classes[0] = main.findViewById(R.id.lv_myclass)) != null && classes[0].getCount() > 1);
		classes[0].performItemClick(null, 1, 0);
		return next(main, ClassRoomActivity.class);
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

	/** Taps what shows this text under root as a user does: the nearest clickable view around it, or its row in a list. */
	public static void tap(View root, String text) {
		View v = seen(root, text);
		assertNotNull("no view shows " + text, v);
		while (!v.hasOnClickListeners() && v.getParent() instanceof View && !(v.getParent() instanceof AdapterView))
			v = (View) v.getParent();
		if (!v.hasOnClickListeners() && v.getParent() instanceof AdapterView) {
			AdapterView<?> list = (AdapterView<?>) v.getParent();
			list.performItemClick(v, list.getPositionForView(v), 0);
		} else
			v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the app's answers until a view under root shows this text, and gives that view. */
	public static View await(final View root, final String text) throws Exception {
		until(() -> seen(root, text) != null);
		return seen(root, text);
	}

	/** The view under root that shows this text where a user sees it (none hidden on the way). */
	public static View seen(View v, String text) {
		if (v.getVisibility() != View.VISIBLE)
			return null;
		if (v instanceof TextView && text.equals(((TextView) v).getText().toString()))
			return v;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			View f = seen(((ViewGroup) v).getChildAt(i), text);
			if (f != null)
				return f;
		}
		return null;
	}

	public static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	/** Taps the row of the list that shows this text (the list's own item tap). */
	public static void tap(AdapterView<?> list, String text) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			if (find(row, text) != null) {
				list.performItemClick(row, i, list.getAdapter().getItemId(i));
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		throw new AssertionError("no row shows " + text);
	}

	/** Taps the button showing this text in the dialog shown last. */
	public static void answer(String text) {
		View v = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), text);
		assertNotNull("no dialog button " + text, v);
		v.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** A class made on the server by the teacher {u_id, token}, joined by the members ({u_id, token, role}): its c_id. */
	public static String classOf(String[] teacher, String name, String[]... members) throws Exception {
		String c_id = api("/v11/classes/mbaddclass", "u_id", teacher[0], "token", teacher[1], "name", name, "enter_t", 2020, "s_level", 1).getString("data");
		for (String[] m : members) {
			api("/classes/mbJoinClass", "u_id", m[0], "token", m[1], "c_id", c_id, "role", m[2], "re_name", "", "re_type", "");
			api("/classes/mbAllowJoin", "u_id", teacher[0], "token", teacher[1], "c_id", c_id, "j_id", m[0]);
		}
		return c_id;
	}

	/** From the main window, through the menu's 我的班级, into that class. */
	public static ClassRoomActivity enterClass(LeftDrawerSample main, String name) throws Exception {
		tap((AdapterView<?>) main.findViewById(R.id.lv_menu), "我的班级");
		final AdapterView<?> list = (AdapterView<?>) main.findViewById(R.id.lv_myclass);
		until(new Callable<Boolean>() {
			public Boolean call() {
				return list.getAdapter() != null && list.getAdapter().getCount() > 1;
			}
		});
		tap(list, name);
		return next(main, ClassRoomActivity.class);
	}

	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** In the picture pop-up the screen shows, picks a picture from the album and answers the crop that follows. */
	public static void choosePicture(Activity a) throws Exception {
		find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "从相册中选择").performClick();
		File f = File.createTempFile("pic", ".png");
		Bitmap pic = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		FileOutputStream out = new FileOutputStream(f);
		pic.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(f)));
		Intent crop = shadowOf(a).getNextStartedActivity();
		if (crop != null)
			shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", pic));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits until the app shows this toast, then clears it so that the next wait sees a new one. */
	public static void says(final String text) throws Exception {
		until(() -> text.equals(toast()));
		ShadowToast.reset();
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
