/*
 * Lets the user pick one of their classes and returns its id to the caller. getClassMessage reads
 * the class list from ACache under a per-user key. On a cache miss it posts token and u_id to the
 * server and caches a non-empty reply. Both paths end in resultcontrul, which builds UserClass
 * objects, groups them by school and binds MyAdapter. The selection lives in each UserClass's
 * number field (1 selected, 0 not); row clicks toggle it and publish reads it, then sends the
 * chosen id back with result code 101.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.School;
import com.norvevia.entity.UserClass;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SelectClassActivity extends BaseActivity {

	private ListView lv_class;
	/**
	 * The activity and the adapter share this list: the row click handler writes the selection
	 * into it and publish reads it back.
	 */
	private ArrayList<UserClass> userclasses;
	private MyAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private ACache cache;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_class);
		init();
		getClassMessage();
	}

	private void init() {
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions2();
		cache = ACache.get(this);
		lv_class = (ListView) findViewById(R.id.lv_class);
		lv_class.setDivider(null);
		lv_class.setSelector(new ColorDrawable(0));
	}

	public void getClassMessage() {
		// A cached entry is used without making any request.
		JSONObject obj = cache.getAsJSONObject(BanJiaApplication.u_id + "mbClassesListByUser");
		if (obj != null) {
			resultcontrul(obj);
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			final PostAsyncTask task = new PostAsyncTask(this, map,
					"/classes/mbClassesListByUser");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					if (result != null) {
						try {
							JSONObject object = new JSONObject(result);
							// Only code 1 is handled; any other code leaves the screen unchanged.
							if (object.getInt("code") == 1) {
								JSONObject objusers = object
										.getJSONObject("data");
								JSONArray classes = objusers
										.getJSONArray("classes");
								// Empty lists are not cached, so the next visit asks the server
								// again.
								if (classes != null
										&& classes.length() != 0) {
									cache.put(BanJiaApplication.u_id + "mbClassesListByUser",
											objusers);
								}
								resultcontrul(objusers);
							}
						} catch (JSONException e) {
							// With null, the catch in resultcontrul leaves userclasses empty, and
							// the list is not bound.
							resultcontrul(null);
							e.printStackTrace();
						}
					}
				}
			});
			task.executeByCheckSDK();
		}
	}

	public void resultcontrul(JSONObject data) {
		try {
			// A new list is built on each call. A parse error partway through keeps the classes
			// already read.
			userclasses = new ArrayList<UserClass>();
			JSONArray classes = data.getJSONArray("classes");
			for (int i = 0; i < classes.length(); i++) {
				Gson gson = new Gson();
				UserClass userclass = gson.fromJson(classes.get(i).toString(),
						UserClass.class);
				School school = userclass.getSchool();
				// The nested school object, when present, supplies the s_id used for grouping and
				// the s_name shown on each row.
				if (school != null) {
					userclass.setS_id(school.get_id());
					userclass.setS_name(school.getName());
				}
				// Classes without a school get the placeholder id "sid", so the sort below never
				// compares a null.
				if (userclass.getS_id() == null || userclass.getS_id().equals("")) {
					userclass.setS_id("sid");
					userclass.setS_name("未指定学校班级");
				}
				// Every class starts unselected.
				userclass.setNumber(0);
				userclasses.add(userclass);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (userclasses != null && !userclasses.isEmpty()) {
			// Sorting by school id places the classes of one school next to each other.
			Collections.sort(userclasses, new Comparator<UserClass>() {
				@Override
				public int compare(UserClass lhs, UserClass rhs) {
					return lhs.getS_id().compareTo(rhs.getS_id());
				}
			});
			// Later calls reuse the adapter; refresh swaps its list reference.
			if (adapter != null) {
				adapter.refresh(userclasses);
			} else {
				adapter = new MyAdapter(userclasses);
				lv_class.setAdapter(adapter);
			}
		}
	}

	public void enter(View view) {
		publish();
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Leaving without publishing returns an empty "classes" string under the same code 101.
		String ss = "";
		Intent intent = new Intent();
		intent.putExtra("classes", ss);
		setResult(101, intent);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void publish() {
		String ss = "";
		if (userclasses != null && !userclasses.isEmpty()) {
			// Collects the ids whose number is 1 into a comma list. The row handler allows at most
			// one, so an id "c7" becomes "c7," and then "c7" once the trailing comma is cut.
			for (int i = 0; i < userclasses.size(); i++) {
				if (userclasses.get(i).getNumber() == 1) {
					ss = ss + userclasses.get(i).get_id() + ",";
				}
			}
		}
		if (!ss.equals("")) {
			ss = ss.substring(0, ss.length() - 1);
			Intent intent = new Intent();
			intent.putExtra("classes", ss);
			setResult(101, intent);
			// super.onBackPressed() is called directly, so this class's onBackPressed cannot
			// replace the result with an empty string.
			super.onBackPressed();
			finish();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		} else {
			// Nothing selected: the screen stays open and shows a toast.
			Utils.showShortToast("请选择班级！");
		}
	}

	public class MyAdapter extends BaseAdapter {
		private ArrayList<UserClass> classes;

		public MyAdapter(ArrayList<UserClass> classes) {
			super();
			this.classes = classes;
		}

		@Override
		public int getCount() {
			return classes.size();
		}

		public void refresh(ArrayList<UserClass> classes) {
			this.classes = classes;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			LayoutInflater inflater = LayoutInflater
					.from(SelectClassActivity.this);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = inflater.inflate(R.layout.inflater_classes, null);
				viewHolder.tv_menbertype = (TextView) convertView
						.findViewById(R.id.tv_menbertype);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.ck_invite = (CheckBox) convertView
						.findViewById(R.id.ck_invite);
				viewHolder.tv_membernum = (TextView) convertView
						.findViewById(R.id.tv_membernum);
				viewHolder.iv_class = (RoundAngleImageView) convertView
						.findViewById(R.id.iv_class);
				viewHolder.layout_class = (RelativeLayout) convertView
						.findViewById(R.id.layout_class);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			UserClass userclass = classes.get(position);
			viewHolder.tv_name.setText(userclass.getName());
			viewHolder.tv_membernum.setText(userclass.getS_name());
			// The icon path from the server is appended to Constant.UrlTop.
			imageLoader.displayImage(Constant.UrlTop + userclass.getImg_icon(),
					viewHolder.iv_class, imgOptions,
					new MyImageLoaderListener());
			// The checkbox state comes only from number, so recycled rows never keep a stale tick.
			if (userclass.getNumber() == 0) {
				viewHolder.ck_invite.setChecked(false);
			} else {
				viewHolder.ck_invite.setChecked(true);
			}
			// Single choice: the clicked class toggles and every other class is set to 0, then all
			// rows redraw.
			viewHolder.layout_class.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					for (int i = 0; i < userclasses.size(); i++) {
						if (i == position) {
							if (userclasses.get(position).getNumber() != 0) {
								userclasses.get(position).setNumber(0);
							} else {
								userclasses.get(position).setNumber(1);
							}
						} else {
							userclasses.get(i).setNumber(0);
						}
					}
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

		class ViewHolder {
			TextView tv_menbertype;
			TextView tv_name;
			CheckBox ck_invite;
			TextView tv_membernum;
			RoundAngleImageView iv_class;
			RelativeLayout layout_class;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// These analytics calls pair with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
