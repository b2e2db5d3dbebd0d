/*
 * Shows a list of schools passed in by the calling screen, or a warning and a create button when
 * that list is null or empty. Tapping a school does one of two things, depending on the global
 * BanJiaApplication.isSelectSchool flag. When set, it binds the current class to that school
 * through a POST and updates the shared ClassRoomActivity.userclass. Otherwise it loads that
 * school's classes and opens FindClassActivity. Both create buttons open CreatSchool. The static
 * schoollist field exposes the latest instance of this screen.
 */
package com.norvevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.adapter.SchoolAdapter;
import com.norvevia.entity.ClassC;
import com.norvevia.entity.School;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.ImageButton;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class SchoolListActivity extends BaseActivity implements View.OnClickListener {
	private TextView tv_city, tv_name, tv_warn;
	private ListView lv_school;
	private SchoolAdapter adapter;
	private ArrayList<School> schools;
	private Button bt_create, bt_create2;
	private String type, key, name;
	/**
	 * Assigned in onCreate and never cleared here, so it keeps pointing at the most recently
	 * created instance.
	 */
	public static Activity schoollist;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_school_list);
		BanJiaApplication.addActivity(this);
		schoollist = this;
		// Null when the caller sent no schools extra; control() treats null the same as an empty
		// list.
		schools = (ArrayList<School>) getIntent().getSerializableExtra("schools");
		type = getIntent().getStringExtra("type");
		key = getIntent().getStringExtra("key");
		name = getIntent().getStringExtra("name");
		init();
		control();
	}

	private void init() {
		tv_city = (TextView) findViewById(R.id.tv_city);
		tv_city.setText(name);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(key);
		lv_school = (ListView) findViewById(R.id.lv_school);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		bt_create = (Button) findViewById(R.id.bt_create);
		bt_create2 = (ImageButton) findViewById(R.id.bt_create2);
	}

	private void control() {
		// With no schools, the list is hidden, so no item click can reach enterSchool with a null
		// or empty list.
		if (schools == null || schools.isEmpty()) {
			bt_create.setVisibility(View.VISIBLE);
			tv_warn.setVisibility(View.VISIBLE);
			lv_school.setVisibility(View.GONE);
		} else {
			bt_create.setVisibility(View.GONE);
			tv_warn.setVisibility(View.GONE);
			lv_school.setVisibility(View.VISIBLE);
		}
		// The adapter and the click handler share the same list object, so a row position indexes
		// schools directly.
		adapter = new SchoolAdapter(this, schools);
		lv_school.setAdapter(adapter);
		lv_school.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				enterSchool(schools.get(position));
			}
		});
		bt_create.setOnClickListener(this);
		bt_create2.setOnClickListener(this);
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_create:
			// Both buttons pass the type extra, which creatSchool forwards under the key
			// schoolname.
			creatSchool(type);
			break;
		case R.id.bt_create2:
			creatSchool(type);
			break;
		default:
			break;
		}
	}

	public void creatSchool(String schoolname) {
		Intent intent = new Intent(this, CreatSchool.class);
		intent.putExtra("schoolname", schoolname);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void enterSchool(final School school) {
		// The global flag picks the mode: true binds the class to this school after confirmation,
		// false browses the school's classes.
		if (BanJiaApplication.isSelectSchool) {
			DialogUtil.confirmDialog(this, "确定要绑定到该学校吗？", "确定", "取消", new DialogUtil.ConfirmDialog() {
				@Override
				public void onOKClick() {
					final Dialog dialog = DialogUtil.getWaitDialog(SchoolListActivity.this, "正在绑定");
					dialog.show();
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends the chosen school id, the class id held statically by
					// ClassRoomActivity, and the user id and token for the session.
					map.put("s_id", school.get_id());
					map.put("c_id", ClassRoomActivity.classid);
					map.put("u_id", BanJiaApplication.u_id);
					map.put("token", BanJiaApplication.token);
					PostAsyncTask task = new PostAsyncTask(SchoolListActivity.this, map, "/classes/mbBindSchool");
					task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
						@Override
						public void taskFinish(String result) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								int code = jsonObject.getInt("code");
								// Only code 1 counts as success; any other code, or JSON that
								// fails to parse, shows the failure toast and leaves userclass
								// unchanged.
								if (code == 1) {
									Utils.showShortToast("绑定成功！");
									// Updates the shared userclass object in place, so
									// ClassRoomActivity reads the new school without a reload.
									ClassRoomActivity.userclass.setS_id(school.get_id());
									ClassRoomActivity.userclass.setS_name(school.getName());
									ClassRoomActivity.userclass.setSchool(school);
									ClassRoomActivity.userclass.setPosition(school.getPosition());
									// Closes the selection screen underneath if it still exists,
									// then this one, which unwinds both levels of the school
									// picker.
									if (SelectSchoolActivity.activity != null) {
										SelectSchoolActivity.activity.finish();
									}
									finish();
									overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
								} else {
									Utils.showShortToast("绑定失败！");
								}
							} catch (Exception e) {
								Utils.showShortToast("绑定失败！");
							}
							// Placed after the try/catch so the wait dialog closes on success,
							// failure and parse errors alike.
							dialog.dismiss();
						}
					});
					task.executeByCheckSDK();
				}
				@Override
				public void onCancleClick() {
				}
			}).show();
		} else {
			final Dialog dialog = DialogUtil.getWaitDialog(SchoolListActivity.this, "正在进入");
			dialog.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("s_id", school.get_id());
			map.put("u_id", BanJiaApplication.u_id);
			map.put("token", BanJiaApplication.token);
			PostAsyncTask task = new PostAsyncTask(SchoolListActivity.this, map, "/classes/mbClassesListBySchoolVer2");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (code == 1) {
							Gson gson = new Gson();
							JSONArray jsonArray = jsonObject.getJSONArray("data");
							// A TypeToken is needed because Gson cannot infer the element type of
							// a generic ArrayList from the class alone.
							ArrayList<ClassC> classes = gson.fromJson(jsonArray.toString(), new TypeToken<ArrayList<ClassC>>() {
							}.getType());
							intentto(0, school, classes);
						} else {
							// Any failure still opens FindClassActivity, but with tag 1 and no
							// class list instead of tag 0 with the fetched classes.
							intentto(1, school, null);
						}
					} catch (Exception e) {
						intentto(1, school, null);
					}
					dialog.dismiss();
				}
			});
			task.executeByCheckSDK();
		}
	}

	/**
	 * The tag is 0 when classes holds the server's list and 1 when classes is null. The type extra
	 * from this screen's own intent is passed along unchanged.
	 */
	public void intentto(int tag, School school, ArrayList<ClassC> classes) {
		Intent intent = new Intent(this, FindClassActivity.class);
		intent.putExtra("schoolid", school.get_id());
		intent.putExtra("type", type);
		intent.putExtra("tag", tag);
		intent.putExtra("schoolname", school.getName());
		intent.putExtra("classes", classes);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName()); // 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
