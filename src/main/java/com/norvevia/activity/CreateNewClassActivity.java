/*
 * Shows a form for creating a class: a name field and two spinners, one for school type and one
 * for entry year, and posts the choices to the server. onCreate reads an optional school id from
 * the launching intent. init builds the year list and finds the views, and control wires up the
 * spinners, whose listeners keep typeint and inyear current. create checks the name, then sends
 * these fields with the session token and user id; on success it either opens the drawer screen or
 * goes back. Every back path hides the soft keyboard and plays a slide transition.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.BaseAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.sortlistview.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreateNewClassActivity extends BaseActivity implements
		OnClickListener {
	
	private Spinner tv_type;
	private Spinner tv_inyear;
	/**
	 * Labels for the type spinner; their order must match the cases of the position-to-code switch
	 * in control.
	 */
	private String[] schooltype = { "幼儿园", "小学", "中学", "大学", "夏令营", "社团", "职业学校",
			"培训机构", "其他" };
	private MySpinnerAdapter adapter;
	/**
	 * Placeholder only: init replaces this array with a list computed from the current year before
	 * any adapter uses it.
	 */
	private String[] years = { "2014", "2013", "2012", "2011", "2010", "2009",
			"2008", "2007", "2006", "2005", "2004", "2003", "2002", "2001",
			"2000", "1999", "1998", "1997", "1996", "1995" };
	/**
	 * Sent as enter_t through Integer.valueOf in create, so it must always hold a numeric year.
	 */
	private String inyear = "2014";
	/**
	 * Sent as s_level; the default 2 matches the spinner's initial position 2, which maps to code
	 * 2.
	 */
	private int typeint = 2;

	/**
	 * Null when the intent has no such extra, and in that case create omits s_id from the request.
	 */
	private String schoolid;
	private ClearEditText et_name;
	private Dialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_new_class);
		BanJiaApplication.addActivity(this);
		schoolid = getIntent().getStringExtra("schoolid");
		init();
		control();
	}

	private void init() {
		int year = Calendar.getInstance().get(Calendar.YEAR);
		// Holds one entry per year from the current year down to 1995, newest first; in 2024 this
		// gives 30 entries, "2024" to "1995".
		years = new String[year - 1994];
		for (int i = 0; i < years.length; i++) {
			years[i] = "" + (year - i);
		}
		tv_type = (Spinner) findViewById(R.id.tv_type);
		tv_inyear = (Spinner) findViewById(R.id.tv_inyear);
		et_name = (ClearEditText) findViewById(R.id.et_name);
	}

	private void control() {
		adapter = new MySpinnerAdapter(schooltype);
		tv_type.setAdapter(adapter);
		// Preselects position 2 so the visible choice agrees with typeint's default.
		tv_type.setSelection(2);
		tv_type.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// maps the spinner position to the server's school level code
				switch (position) {
				case 0:
					typeint = 6;
					break;
				case 1:
					typeint = 1;
					break;
				case 2:
					typeint = 2;
					break;
				case 3:
					typeint = 9;
					break;
				case 4:
					typeint = 3;
					break;
				case 5:
					typeint = 4;
					break;
				case 6:
					typeint = 5;
					break;
				case 7:
					typeint = 8;
					break;
				case 8:
					typeint = 7;
					break;
				// Cannot be reached with nine labels, but it falls back to the same code as
				// position 8.
				default:
					typeint = 7;
					break;
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}
		});

		// The field is reused for the year adapter, while the type spinner keeps the adapter it
		// already received.
		adapter = new MySpinnerAdapter(years);
		tv_inyear.setAdapter(adapter);
		tv_inyear.setOnItemSelectedListener(new OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position,
					long id) {
				// Indexes the same array the adapter displays, so spinner positions line up with
				// years.
				inyear = years[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}
		});
	}

	@Override
	public void onClick(View arg0) {
	}

	public class MySpinnerAdapter extends BaseAdapter {
		private String[] ss;

		public MySpinnerAdapter(String[] ss) {
			this.ss = ss;
		}

		@Override
		public int getCount() {
			return ss.length;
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
		public View getView(int position, View convertView, ViewGroup parent) {
			// Inflates a new row on every call and never reuses convertView; getItem and getItemId
			// return placeholders, so the spinner relies only on getCount and getView.
			View view = View.inflate(CreateNewClassActivity.this,
					R.layout.text_string, null);
			TextView tv_text = (TextView) view.findViewById(R.id.tv_text);
			tv_text.setText("" + ss[position]);

			return view;
		}
	}

	public void create(View view) {		
		final String name = et_name.getText().toString().trim();
		// Checks the trimmed name: an empty name or one shorter than four characters shows a toast
		// and sends nothing.
		if (TextUtils.isEmpty(name)) {
			Utils.showShortToast("请输入班级名称");
		} else if (name.length() < 4) {
			Utils.showShortToast("名称长度不能小于4个字符！");
		} else {
			// Kept in a field so the asynchronous callback can dismiss it.
			dialog = DialogUtil.getWaitDialog(this, "创建中");
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("s_level", typeint);
			if(schoolid!=null)
			{
				map.put("s_id", schoolid);
			}				
			map.put("name", name);
			map.put("enter_t", Integer.valueOf(inyear));
			PostAsyncTask task = new PostAsyncTask(this, map,
					"/v11/classes/mbaddclass");
			task.setTaskCallBack(new PostCallBack() {

				@Override
				public void taskFinish(String result) {
					try {
						JSONObject json = new JSONObject(result);
						int code=json.getInt("code");
						// Only code 1 counts as success; any other code gets the same "already
						// exists" toast.
						if(code==1)
						{
							Utils.showShortToast("创建成功！");
							Utils.hideSoftInput(CreateNewClassActivity.this);
							// This global flag picks the exit path: restart the drawer screen with
							// the session's id and token and finish this screen, or simply go
							// back.
							if(BanJiaApplication.isClassBack)
							{
								Intent intent=new Intent(CreateNewClassActivity.this,LeftDrawerSample.class);
								intent.putExtra("u_id", BanJiaApplication.u_id);
								intent.putExtra("token", BanJiaApplication.token);
								startActivity(intent);
								CreateNewClassActivity.this.finish();
								overridePendingTransition(R.anim.push_right_in,
										R.anim.push_right_out);
							}else{
								onBackPressed();
							}		
						}else{
							Utils.showShortToast("该班级已存在！");
						}
					} catch (Exception e) {
						e.printStackTrace();
						Utils.showShortToast("创建失败！");
					}					
					// Placed after the try/catch so the dialog closes on success, on server
					// rejection and on parse failure alike.
					dialog.dismiss();
				}
			});
			task.executeByCheckSDK();
		}
	}

	public void back(View view) {
		onBackPressed();
	}
	
	public void background(View view){
		Utils.hideSoftInput(this);
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftInput(this);
		super.onBackPressed();
		// Runs after super.onBackPressed so the slide animation applies to the activity that is
		// finishing.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This page start pairs with the page end in onPause, so analytics records each visit.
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
