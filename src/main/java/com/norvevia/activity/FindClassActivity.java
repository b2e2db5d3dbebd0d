/*
 * Lists the classes of one school, passed in through intent extras, and lets the user open or join
 * one. onCreate picks a layout by the "tag" extra: an empty page with a create button, or a list
 * filled by MyAdapter. control reads the user's class memberships from ACache into userclasses,
 * which each tap checks before calling getPower. getPower posts the class id to the server; on
 * success it stores permission data in static fields of ClassRoomActivity and opens it, otherwise
 * it opens JoinClass.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.entity.ClassC;
import com.norvevia.entity.Power;
import com.norvevia.entity.UserClass;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class FindClassActivity extends BaseActivity implements
		OnClickListener, OnChildClickListener {
	private String schoolname;
	private TextView tv_schoolname;
	private LinearLayout iv_back;
	private Button iv_add;
	private MyAdapter adapter;
	private ACache cache;
	private ListView lv_class;
	/**
	 * Taken from the "classes" extra and shared by reference with MyAdapter, the item click
	 * handler and the lookup in getPower, so a list position indexes the same entry everywhere.
	 */
	private ArrayList<ClassC> classes;
	/**
	 * Stays null when no cached membership list exists, and then the membership check is skipped.
	 */
	private ArrayList<UserClass> userclasses;
	private String type;
	private String schoolid;
	private Button bt_create;
	private boolean hasclass = true;
	private ExpandableListView list;
	/**
	 * Read by onChildClick by group and child position, using the keys "id" and "country".
	 */
	private List<List<Map<String, String>>> schoolClass;
	private List<Map<String, String>> schoolCount;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Android requires window features to be requested before setContentView, so this must
		// stay ahead of the layout calls below.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		BanJiaApplication.addActivity(this);
		schoolid = getIntent().getStringExtra("schoolid");
		schoolname = getIntent().getStringExtra("schoolname");
		type = getIntent().getStringExtra("type");
		// Stored in the field declared near the bottom and forwarded unchanged to JoinClass; it is
		// 0 when the extra is absent.
		tag = getIntent().getIntExtra("tag", 0);
		classes = (ArrayList<ClassC>) getIntent().getSerializableExtra(
				"classes");
		BanJiaApplication.isClassBack = true;
		// With tag 1, init and control never run, so cache, lv_class and adapter remain null in
		// this activity.
		if (tag == 1) {
			setContentView(R.layout.activity_find_classempty);
			empty();
			tv_schoolname.setText(schoolname + "还没有班级哦！");
		} else {
			setContentView(R.layout.activity_find_class);
			init();
			control();
		}

	}

	/**
	 * Binds only the views the empty layout has: back, create and the school name label.
	 */
	public void empty() {
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		iv_back.setOnClickListener(this);
		bt_create = (Button) findViewById(R.id.bt_create);
		bt_create.setOnClickListener(this);
		tv_schoolname = (TextView) findViewById(R.id.tv_schoolname);

	}

	/**
	 * Must run before control, which uses cache and every view found here.
	 */
	public void init() {
		cache = ACache.get(this);
		tv_schoolname = (TextView) findViewById(R.id.tv_schoolname);
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		iv_add = (Button) findViewById(R.id.iv_add);

		lv_class = (ListView) findViewById(R.id.lv_class);
		lv_class.setDivider(null);
		// A ColorDrawable with color 0 is fully transparent, so taps show no highlight.
		lv_class.setSelector(new ColorDrawable(0));

	}

	public void control() {
		tv_schoolname.setText(schoolname);
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		adapter = new MyAdapter(classes);
		lv_class.setAdapter(adapter);

		// The cache key is the user id followed by a fixed suffix, so each user has their own
		// cached list.
		JSONObject obj = cache.getAsJSONObject(BanJiaApplication.u_id
				+ "mbClassesListByUser");
		if (obj != null) {
			try {
				userclasses = new ArrayList<UserClass>();
				// This local shadows the field only inside the try block; the click listener below
				// still reads the field.
				JSONArray classes = obj.getJSONArray("classes");
				for (int i = 0; i < classes.length(); i++) {
					Gson gson = new Gson();
					UserClass userclass = gson.fromJson(classes.get(i)
							.toString(), UserClass.class);
					userclasses.add(userclass);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		lv_class.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long l) {
				// A class whose id matches any cached membership shows a toast and stops;
				// otherwise its id and name go to getPower.
				if (userclasses != null) {
					for (int i = 0; i < userclasses.size(); i++) {
						if (classes.get(position).get_id()
								.equals(userclasses.get(i).get_id())) {
							Utils.showShortToast("您已是该班级成员！");
							return;
						}
					}
				}
				getPower(classes.get(position).get_id(), classes.get(position)
						.getName());
			}
		});

	}

	/**
	 * Displays the list it is given; getCount is that list's size.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<ClassC> classes;

		public MyAdapter(ArrayList<ClassC> classes) {
			this.classes = classes;
		}

		@Override
		public int getCount() {
			return classes.size();
		}

		@Override
		public Object getItem(int i) {
			return null;
		}

		@Override
		public long getItemId(int i) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup viewGroup) {
			ViewHolder viewHolder;
			// A recycled row reuses the ViewHolder stored in its tag, so findViewById runs only
			// when a row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(FindClassActivity.this)
						.inflate(R.layout.classlist, null);

				viewHolder.imageView1 = (RoundAngleImageView) convertView
						.findViewById(R.id.imageView1);
				viewHolder.tv_class = (TextView) convertView
						.findViewById(R.id.tv_class);
				viewHolder.tv_extra = (TextView) convertView
						.findViewById(R.id.tv_extra);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_class.setText(classes.get(position).getName());
			// Html.fromHtml styles the master name and member count in grey (#666666) after their
			// labels.
			viewHolder.tv_extra.setText(Html.fromHtml("班主任:"
					+ "<font color=\"" + "#666666" + "\">"
					+ classes.get(position).getMaster() + "</font>" + "    "
					+ "成员数:" + "<font color=\"" + "#666666" + "\">"
					+ classes.get(position).getMembersnum() + "</font>"));
			return convertView;
		}

		class ViewHolder {
			RoundAngleImageView imageView1;
			TextView tv_class;
			TextView tv_extra;
		}
	}

	/**
	 * Uses the "country" value as the class name. Returning false leaves the click unconsumed.
	 */
	@Override
	public boolean onChildClick(ExpandableListView parent, View v,
			int groupPosition, int childPosition, long id) {
		String classid = schoolClass.get(groupPosition).get(childPosition)
				.get("id");
		String classname = schoolClass.get(groupPosition).get(childPosition)
				.get("country");
		if (userclasses != null) {
			for (int i = 0; i < userclasses.size(); i++) {
				if (classid.equals(userclasses.get(i).get_id())) {
					Utils.showShortToast("您已是该班级成员！");
					return false;
				}
			}
		}
		getPower(classid, classname);
		return false;
	}

	/**
	 * Sends the class id with the token and user id held in LeftDrawerSample's static fields. The
	 * reply arrives later in taskFinish.
	 */
	public void getPower(final String classid, final String classname) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", classid);
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);

		PostAsyncTask task = new PostAsyncTask(this, map,
				"/classes/mbUserMatchClass");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("mbUserMatchClass" + result);
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// Only code 1 counts as success. Any other code, or any exception such as a
					// missing "set" or "admin" key, shows a toast and opens JoinClass instead.
					if (code == 1) {
						JSONObject data = object.getJSONObject("data");
						String role = data.getString("role");
						JSONObject set = data.getJSONObject("set");
						int admin = data.getInt("admin");
						int unchecked_num = data.getInt("unchecked_num");

						Gson gson = new Gson();
						Power power = gson.fromJson(set.toString(),
								Power.class);
						// These static fields are set before gotoClassRoom starts
						// ClassRoomActivity, so that activity can read them.
						ClassRoomActivity.power = power;
						ClassRoomActivity.role = role;
						ClassRoomActivity.admin = admin;
						ClassRoomActivity.unchecked_num = unchecked_num;
						UserClass cl = new UserClass();
						// Copies id, name and nickname from the entry of classes whose id matches.
						// With no match, cl keeps only default values; with duplicate ids, the
						// last match wins.
						for (int i = 0; i < classes.size(); i++) {
							if (classid.equals(classes.get(i).get_id())) {
								cl.set_id(classes.get(i).get_id());
								cl.setName(classes.get(i).getName());
								cl.setN_name(classes.get(i).getClassNickName());
								cl.setS_name(schoolname);
								cl.setS_id(schoolid);
							}
						}
						ClassRoomActivity.userclass = cl;
						gotoClassRoom(classid);
					} else {
						Utils.showShortToast("获取信息失败！");
						gotoJoinClass(classid, classname);
					}
				} catch (Exception e) {
					Utils.showShortToast("获取信息失败！");
					gotoJoinClass(classid, classname);
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Passes the class id and name along with the school name, type and tag that this activity
	 * received.
	 */
	public void gotoJoinClass(final String classid, final String classname) {
		Intent intent = new Intent(this, JoinClass.class);
		intent.putExtra("schoolname", schoolname);
		intent.putExtra("classid", classid);
		intent.putExtra("classname", classname);
		intent.putExtra("type", type);
		intent.putExtra("tag", tag);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Forwards the user id and token from LeftDrawerSample with the class and school ids.
	 */
	private void gotoClassRoom(String classid) {
		Intent intent = new Intent(FindClassActivity.this, ClassRoomActivity.class);
		intent.putExtra("classid", classid);
		intent.putExtra("u_id", LeftDrawerSample.u_id);
		intent.putExtra("token", LeftDrawerSample.token);
		intent.putExtra("schoolid", schoolid);
		intent.putExtra("type", type);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	/**
	 * Starts ClassRoomActivity with only the isAdmin flag and no class id.
	 */
	private void AdminGoToClassRoom() {
		Intent intent = new Intent(FindClassActivity.this, ClassRoomActivity.class);
		intent.putExtra("isAdmin", true);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Slides right on leaving, the reverse of the slide-left used when opening other screens.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		// iv_add (list layout) and bt_create (empty layout) both open CreateNewClassActivity for
		// this school.
		case R.id.iv_add:
			Intent intent = new Intent(this, CreateNewClassActivity.class);
			intent.putExtra("schoolid", schoolid);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.bt_create:
			Intent intent2 = new Intent(this, CreateNewClassActivity.class);
			intent2.putExtra("schoolid", schoolid);
			startActivity(intent2);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}

	/**
	 * Set from the intent in onCreate, before any method that reads it.
	 */
	private int tag;

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with the page end and pause calls in onPause so the analytics library records
		// time spent on this page.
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
