/*
 * Lets the signed-in user apply to join a class as a student, first checking the class for members
 * with the same name. searchStu posts the user's name and handles the list of matches in its
 * callback. Matches with role "students" are checked against the typed student number and then
 * dropped. If none are left, joinClass is called directly. Otherwise the remaining matches are
 * shown through MyAdapter, whose rows also call joinClass. The fields classnu and students are
 * shared by that callback, the adapter's listeners and joinClass, so students must be filled
 * before the adapter is set.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Student;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.InputCallBack;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.sortlistview.ClearEditText;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class StudentJoin extends BaseActivity implements OnClickListener {
	private TextView tv_message, tv_chang, tv_name;
	private ClearEditText et_classnu;// 学号输入框
	private RelativeLayout layout_classnu;// 学号输入layout
	private ListView lv_content;
	private MyAdapter adapter;

	/**
	 * Trimmed student number taken at submit time, possibly empty; the input dialog or a chosen
	 * member's number can later replace it before joinClass sends it as sn.
	 */
	private String classnu;// 存班级成员输入的学号
	private String schoolname, classname, classid;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	/**
	 * Once filtering in searchStu finishes, this holds only matches whose role is not "students",
	 * and MyAdapter indexes straight into it.
	 */
	private ArrayList<Student> students;// 同名学生集合

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_student_join);
		BanJiaApplication.addActivity(this);
		Intent intent = getIntent();
		// classid is sent as c_id in both requests, while schoolname and classname only feed the
		// message text.
		schoolname = intent.getStringExtra("schoolname");
		classname = intent.getStringExtra("classname");
		classid = intent.getStringExtra("classid");
		init();
		control();
	}

	private void init() {
		imageLoader = BanJiaApplication.getImageLoader();// 图片加载
		imgOptions = BanJiaApplication.getHeadImgOptions();
		tv_chang = (TextView) this.findViewById(R.id.tv_chang);
		lv_content = (ListView) this.findViewById(R.id.lv_content);
		layout_classnu = (RelativeLayout) this.findViewById(R.id.layout_classnu);
		tv_message = (TextView) this.findViewById(R.id.tv_message);
		et_classnu = (ClearEditText) this.findViewById(R.id.et_classnu);
		tv_name = (TextView) this.findViewById(R.id.tv_name);
	}

	private void control() {
		tv_message.setText(BanJiaApplication.r_name + ",您正在申请加入" + schoolname + classname
				+ ",如果班主任老师同意您的申请，您将加入该班级");
		tv_chang.setOnClickListener(this);
		tv_name.setText(BanJiaApplication.r_name);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Switches from the match list back to the number input with a cleared field, so the user
		// can type a different number and submit again.
		case R.id.tv_chang:
			lv_content.setVisibility(View.GONE);
			layout_classnu.setVisibility(View.VISIBLE);
			tv_chang.setVisibility(View.GONE);
			et_classnu.setText("");
			break;
		}
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void submit(View view) {
		// The lookup always uses the signed-in user's name, not anything typed on this screen.
		searchStu(BanJiaApplication.r_name);
	}

	public void searchStu(String name) {
		// Read before the request is sent, so the callback compares against the number present
		// when the user submitted.
		classnu = et_classnu.getText().toString().trim();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", classid);
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("name", name);
		PostAsyncTask task = new PostAsyncTask(StudentJoin.this, map, "/classes/mbMemberAutoCom");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					// Reset first so that a parse failure leaves an empty list rather than an
					// earlier result.
					students = new ArrayList<Student>();
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// Any code other than 1 is treated as having no same-name members, and the
					// join goes ahead at once.
					if (code == 1) {
						Gson gson = new Gson();
						students = gson.fromJson(object.getJSONArray("data").toString(), new TypeToken<ArrayList<Student>>() {
						}.getType());
						if (!students.isEmpty()) {
							for (int i = 0; i < students.size(); i++) {
								// A "students" match with no number blocks the join until a number
								// is typed, and one whose number equals the typed number blocks it
								// as taken. Example: typed "12" with matches whose numbers are ""
								// and "7": the first passes because a number was typed, the second
								// differs from "12", both are removed and the join is sent with sn
								// 12.
								if (students.get(i).getRole().equals("students")) {
									if (TextUtils.isEmpty(students.get(i).getSn())) {
										if (TextUtils.isEmpty(classnu)) {
											Utils.showShortToast("该班中已存在和您同名学生！请输入学号加以区分！");
											return;
										}
									} else {
										if (students.get(i).getSn().equals(classnu)) {
											Utils.showShortToast("您输入的学号已被占用,请重新输入！");
											et_classnu.setText("");
											return;
										}
									}
									// The i-- keeps the loop on the entry that shifted into slot
									// i; without it, the entry after each removed one would be
									// skipped.
									students.remove(i);// 删除学生角色
									i--;
								}
							}
							// Entries still present have other roles, and are listed so the user
							// can pick one to join as unin_students.
							if (students.isEmpty()) {// 如果都删除完了，直接加入班级
								joinClass(classnu, "students", null);
							} else {
								Utils.hideSoftInput(StudentJoin.this);
								lv_content.setVisibility(View.VISIBLE);
								layout_classnu.setVisibility(View.GONE);
								tv_chang.setVisibility(View.VISIBLE);
								adapter = new MyAdapter();
								lv_content.setAdapter(adapter);
							}
						} else {
							joinClass(classnu, "students", null);
						}
					} else {
						joinClass(classnu, "students", null);
					}
				} catch (Exception e) {
					Utils.showShortToast("操作失败！");
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * 加入班级
	 * 
	 * @param role
	 * @param unin_id
	 */
	public void joinClass(String classnu, String role, String unin_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", classid);
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("role", role);
		map.put("title", "");
		if (unin_id != null) {
			map.put("unin_id", unin_id);
		}
		if (!TextUtils.isEmpty(classnu)) {
			map.put("sn", classnu);
		}
		PostAsyncTask task = new PostAsyncTask(StudentJoin.this, map, "/classes/mbJoinClass");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// On code 1 the method sets isClassBack, reopens LeftDrawerSample with the
					// current token and u_id, and finishes this screen; every other code is
					// reported as an earlier application to this class.
					if (code == 1) {
						Utils.showShortToast("申请成功，正在等待班主任审核！");
						BanJiaApplication.isClassBack = true;
						Intent intent = new Intent(StudentJoin.this, LeftDrawerSample.class);
						intent.putExtra("token", LeftDrawerSample.token);
						intent.putExtra("u_id", LeftDrawerSample.u_id);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					} else {
						Utils.showShortToast("您已经申请过该班级！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * The holder is rebuilt for every row, so it serves only to let the click listeners reach the
	 * row's views.
	 */
	class ViewHolder {
		RoundAngleImageView iv_head, iv_lshead;
		TextView tv_name, tv_message, bt_lscombine, tv_lsname, tv_lsmessage, tv_head2;
		CheckBox bt_combine;
		RelativeLayout layout_creat, layout_student;
	}

	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row after the matches is the "apply as new" entry: with 2 matches,
			// positions 0 and 1 are members and position 2 is that entry.
			return students.size() + 1;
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
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A new row is inflated on every call and convertView is ignored, so rows are never
			// reused; holder is final so the listeners below can update it.
			final ViewHolder holder = new ViewHolder();
			View view = LayoutInflater.from(StudentJoin.this)
					.inflate(R.layout.item_choice_student3, null);
			holder.layout_student = (RelativeLayout) view.findViewById(R.id.layout_student);
			holder.iv_head = (RoundAngleImageView) view.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_lsmessage = (TextView) view.findViewById(R.id.tv_lsmessage);
			holder.bt_combine = (CheckBox) view.findViewById(R.id.bt_combine);
			holder.layout_creat = (RelativeLayout) view.findViewById(R.id.layout_creat);
			holder.iv_lshead = (RoundAngleImageView) view.findViewById(R.id.iv_lshead);
			holder.tv_lsname = (TextView) view.findViewById(R.id.tv_lsname);
			holder.tv_message = (TextView) view.findViewById(R.id.tv_message);
			holder.bt_lscombine = (TextView) view.findViewById(R.id.bt_lscombine);
			holder.tv_head2 = (TextView) view.findViewById(R.id.tv_head2);
			view.setTag(holder);

			if (position == students.size()) {
				// 最后一项：以新学生身份申请
				holder.tv_head2.setVisibility(View.VISIBLE);
				holder.tv_head2.setText("上面没有你？点击这里申请");
				holder.layout_student.setVisibility(View.GONE);
				holder.layout_creat.setVisibility(View.VISIBLE);
				holder.tv_lsname.setText(BanJiaApplication.r_name);
				if (!TextUtils.isEmpty(classnu)) {
					holder.tv_message.setText("学号:" + classnu);
				} else {
					holder.tv_message.setText("");
				}
				holder.bt_lscombine.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The listed members' numbers are handed to the input dialog together with
						// its "already taken" message; entries may be null.
						String[] existingSns = new String[students.size()];
						for (int i = 0; i < students.size(); i++) {
							existingSns[i] = students.get(i).getSn();
						}
						// With no number typed, the dialog opens if any listed member has no
						// number; otherwise the handler falls through to a direct join.
						if (TextUtils.isEmpty(classnu)) {
							for (int i = 0; i < students.size(); i++) {
								if (students.get(i).getSn() == null || TextUtils.isEmpty(students.get(i).getSn())) {
									DialogUtil.inputDialog(StudentJoin.this, "请输入学号加以区分", "确定", "取消", "该学号已被占用", existingSns,
											new InputCallBack() {
												@Override
												public void onOKClick(String content) {
													classnu = content;
													holder.tv_message.setText("学号:" + classnu);
													joinClass(classnu, "students", null);
												}

												@Override
												public void onCancleClick() {
												}
											}, 0, 100).show();
									// Returning here skips the direct join below, so the join then
									// happens only from the dialog's OK.
									return;
								}
							}

						} else {
							// With a number typed, the dialog opens only when that number equals a
							// listed member's number.
							for (int i = 0; i < students.size(); i++) {
								if (students.get(i).getSn() != null && !TextUtils.isEmpty(students.get(i).getSn()) && students.get(i).getSn().equals(classnu)) {
									DialogUtil.inputDialog(StudentJoin.this, "该学号已被占用,请重输！", "确定", "取消", "该学号已被占用", existingSns,
											new InputCallBack() {
												@Override
												public void onOKClick(String content) {
													classnu = content;
													holder.tv_message.setText("学号:" + classnu);
													joinClass(classnu, "students", null);
												}

												@Override
												public void onCancleClick() {
												}
											}, 0, 100).show();
									return;
								}
							}
						}
						joinClass(classnu, "students", null);
					}
				});
			} else {
				// Only the first member row carries the "may already exist" heading.
				if (position == 0) {
					holder.tv_head2.setVisibility(View.VISIBLE);
					holder.tv_head2.setText("您的信息可能已在班中存在");
				} else {
					holder.tv_head2.setVisibility(View.GONE);
				}
				// 班级人员
				final Student student = students.get(position);
				holder.layout_student.setVisibility(View.VISIBLE);
				holder.layout_creat.setVisibility(View.GONE);
				imageLoader.displayImage(Constant.UrlTop + student.getImg_icon(), holder.iv_head,
						imgOptions, new MyImageLoaderListener());
				// With parents, the name shows the number in brackets and the second line shows
				// the first parent's name with its first character replaced by "*", so "Lee" shows
				// as "*ee"; without parents, the second line shows the number, if there is one.
				ArrayList<Student> parents = student.getParents();
				if (parents != null && !parents.isEmpty()) {
					if (TextUtils.isEmpty(student.getSn())) {
						holder.tv_name.setText(student.getName());
					} else {
						holder.tv_name.setText(student.getName() + "(" + student.getSn() + ")");
					}

					String mess = parents.get(0).getName();
					holder.tv_lsmessage.setText("家长:*" + mess.substring(1));
				} else {
					holder.tv_name.setText(student.getName());
					if (!TextUtils.isEmpty(student.getSn())) {
						holder.tv_lsmessage.setText("学号:" + student.getSn());
					}
				}
				// Rows with role "students" hide the combine box. Any other row, when tapped,
				// ticks the box and joins as unin_students with that member's id.
				if (student.getRole().equals("students")) {
					holder.bt_combine.setVisibility(View.GONE);
				} else {
					holder.bt_combine.setVisibility(View.VISIBLE);
					holder.layout_student.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							holder.bt_combine.setChecked(true);
							// A typed number takes precedence; otherwise the member's own number
							// is used, and joinClass omits it if it is empty.
							if (TextUtils.isEmpty(classnu)) {
								classnu = student.getSn();
							}
							joinClass(classnu, "unin_students", student.get_id());
						}
					});
				}
			}
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page and session tracking for analytics, paired with the calls in onPause.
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
