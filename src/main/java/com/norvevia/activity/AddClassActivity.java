/*
 * Screen where the user types or scans a class number, looks it up on the server and, if the class
 * is found and not already joined, opens ClassRoomActivity for it. On creation it loads the user's
 * cached class list into userclasses, which the search callback later compares against to catch a
 * class the user already belongs to. Scan results come back through onActivityResult and follow
 * the same search path as typed input. The request carries the u_id and token statics from
 * BanJiaApplication.
 */
package com.norvevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.norvevia.cache.ACache;
import com.norvevia.entity.Power;
import com.norvevia.entity.School;
import com.norvevia.entity.UserClass;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.util.qrcode.MipcaActivityCapture;
import com.norvevia.view.sortlistview.ClearEditText;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AddClassActivity extends Activity {
	private ClearEditText et_classnumber;
	private ACache cache;
	/**
	 * Stays null until a cached list is parsed; the membership check skips it when it is null or
	 * empty.
	 */
	private ArrayList<UserClass> userclasses;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_add_class);
		BanJiaApplication.addActivity(this);
		init();
	}

	private void init() {
		cache = ACache.get(this);
		et_classnumber = (ClearEditText) findViewById(R.id.et_classnumber);
		// The key joins the user id with a fixed suffix, so each user has a separate cached list;
		// with no entry, userclasses stays null.
		JSONObject j = cache.getAsJSONObject(BanJiaApplication.u_id + "mbClassesListByUser");
		if (j != null) {
			resultcontrul(j);
		}
	}

	/**
	 * Rebuilds userclasses from the classes array. A present school object supplies the school id
	 * and name, and a class still left with a null or empty school id gets an empty id and a fixed
	 * name. Any exception is only printed, so classes parsed before it stay in the list.
	 */
	public void resultcontrul(JSONObject result) {
		try {
			userclasses = new ArrayList<UserClass>();
			JSONArray classes = result.getJSONArray("classes");
			int classcount = classes.length();
			for (int i = 0; i < classcount; i++) {
				Gson gson = new Gson();
				UserClass userclass = gson.fromJson(classes.get(i).toString(),
						UserClass.class);
				School school = userclass.getSchool();
				if (school != null) {
					userclass.setS_id(school.get_id());
					userclass.setS_name(school.getName());
				}
				if (userclass.getS_id() == null || userclass.getS_id().equals("")) {
					userclass.setS_id("");
					userclass.setS_name("\u672a\u6307\u5b9a\u5b66\u6821\u73ed\u7ea7");
				}
				userclasses.add(userclass);
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void search(View view) {
		String classnumber = et_classnumber.getText().toString().trim();
		// Blank input only shows a toast and sends nothing.
		if (TextUtils.isEmpty(classnumber)) {
			Utils.showShortToast("");
			return;
		} else {
			search(classnumber);
		}

	}

	private void search(String classnumber) {
		// Text containing banjia keeps only what follows the first semicolon, so banjia;123
		// becomes 123. With no semicolon, indexOf gives -1 and the whole string is kept.
		if (classnumber.contains("banjia")) {
			classnumber = classnumber.substring(classnumber.indexOf(";") + 1);
		}
		try {
			// Serves only as a check: a non-numeric or out-of-int-range value shows a toast and
			// returns before any dialog or request.
			Integer.valueOf(classnumber);
		} catch (NumberFormatException e) {
			Utils.showShortToast("\u6ca1\u6709\u67e5\u627e\u5230\u8be5\u73ed\u7ea7\uff01");
			return;
		}

		final Dialog dialog = DialogUtil.getWaitDialog(AddClassActivity.this, "");
		dialog.show();

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("number", Integer.valueOf(classnumber));
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		PostAsyncTask task = new PostAsyncTask(AddClassActivity.this, map,
				"/classes/mbSearchClass");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject results = new JSONObject(result);

					// Only code 1 leads on to the class data; any other code, or a JSON error,
					// shows the same toast.
					if (results.getInt("code") == 1) {
						Gson gson = new Gson();
						JSONObject dataj = results.getJSONObject("data");
						UserClass clas = gson.fromJson(dataj.toString(), UserClass.class);

						// the user is already a member of this class
						if (userclasses != null && !userclasses.isEmpty()){
							for (int i = 0; i < userclasses.size(); i++) {
								if (clas.get_id().equals(userclasses.get(i).get_id())) {
									Utils.showShortToast("\u60a8\u5df2\u7ecf\u5728\u8be5\u73ed\u7ea7\uff01");
									dialog.dismiss();
									return;
								}
							}
						}

						// The class's options become the Power set on ClassRoomActivity's static
						// fields, together with admin 2 and the class itself, before the intent is
						// started.
						JSONObject po = dataj.getJSONObject("options");

						Power power = gson.fromJson(po.toString(), Power.class);
						ClassRoomActivity.power = power;
						ClassRoomActivity.role = "";
						ClassRoomActivity.admin = 2;
						ClassRoomActivity.userclass = clas;
						Intent intent = new Intent(AddClassActivity.this,
								ClassRoomActivity.class);
						intent.putExtra("classid", clas.get_id());
						intent.putExtra("type", "youke");
						startActivity(intent);
						// finish() removes this screen from the back stack, so going back from the
						// class room skips it.
						finish();
					} else {
						Utils.showShortToast("\u6ca1\u6709\u67e5\u627e\u5230\u8be5\u73ed\u7ea7\uff01");
					}
				} catch (JSONException e) {
					Utils.showShortToast("\u6ca1\u6709\u67e5\u627e\u5230\u8be5\u73ed\u7ea7\uff01");
					e.printStackTrace();
				}

				// Reached after both the found and the not-found branches; only the already-joined
				// case dismisses the dialog earlier.
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	private static final int SCANNIN_GREQUEST_CODE = 1;

	public void qrcode(View view) {
		Intent intent = new Intent();
		intent.setClass(this, MipcaActivityCapture.class);
		// The scanned text returns through onActivityResult under SCANNIN_GREQUEST_CODE.
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivityForResult(intent, SCANNIN_GREQUEST_CODE);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case SCANNIN_GREQUEST_CODE:
			if (resultCode == RESULT_OK) {
				Bundle bundle = data.getExtras();
				// An exception thrown while searching the scanned text shows two toasts, the
				// second being the raw scanned text.
				try {
					search(bundle.getString("result"));
				} catch (Exception e) {
					Utils.showShortToast("\u8be5\u4e8c\u7ef4\u7801\u4e0d\u662f\u73ed\u7ea7\u4e8c\u7ef4\u7801\uff01");
					Utils.showShortToast(bundle.getString("result"));
				}
			}
			break;
		}
	}

	public void position(View view) {
		Intent intent = new Intent(this, SelectSchoolActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void back(View view) {
		onBackPressed();
	}

	public void background(View view) {
		Utils.hideSoftInput(this);
	}

	/**
	 * Hides the keyboard before leaving and plays the right-slide animations, the mirror of the
	 * left-slide used when position opens SelectSchoolActivity.
	 */
	@Override
	public void onBackPressed() {
		Utils.hideSoftInput(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are reported under the class name, paired across onResume and
		// onPause.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);

	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);

	}
}
