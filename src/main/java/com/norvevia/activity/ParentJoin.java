/*
 * Lets a parent ask to join a class on behalf of a child, with the class given by the schoolname,
 * classname and classid extras. Typing two or more characters of the child's name queries the
 * class members, and the results fill a list that always ends with an extra row for a child not
 * yet in the class. Choosing a row either sets studentid to an existing child or leaves it empty
 * for a new child, and enables the submit button. Submitting checks any entered class number
 * against the found students, then posts the join request, which needs a bound phone. If no phone
 * is bound, the SMS section lets the user request a code and bind a phone first. The isNet flag,
 * the students list and studentid are shared by the text watcher, the search callback, the list
 * adapter and the submit path.
 */
package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.entity.Student;
import com.norvevia.entity.User;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.sysappopen.SingleSelectDialog.OnSelectKey;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.InputCallBack;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.util.net.Connect;
import com.norvevia.util.regex.Matcher;
import com.norvevia.view.ImageButton;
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

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ParentJoin extends BaseActivity implements OnClickListener{
	private Button bt_auth, submit;
	private EditText et_phonenumber, et_regcode, et_ralation;
	private TextView tv_message, tv_telephonenumber, tv_lsname, tv_lslook, tv_lsmessage;
	private TextView tv_childname, tv_change;
	private RoundAngleImageView iv_lshead;
	private RelativeLayout layout_studentmes, layout_studentmes2;
	private RelativeLayout layout_classnu, layout_relationtype;
	private String schoolname, classname, classid,name;
	private ArrayList<User> users;
	/**
	 * Created during activity construction on the main thread, so its messages, posted from the
	 * countdown thread, run on the UI thread where the button can be changed.
	 */
	private MyHandler handle = new MyHandler();
	/**
	 * Seconds left on the SMS countdown. The countdown thread reads it and MyHandler decrements
	 * it; 0 means no countdown is running.
	 */
	private int time = 0;
	/**
	 * Id of the chosen existing child. An empty string or null means a new child, and joinClass
	 * then sends no re_id.
	 */
	private String studentid;
	private ClearEditText et_classnu,et_name;
	
	private ListView lv_students;
	/**
	 * Latest search results. After each refresh it is the same list the adapter shows, so list
	 * positions index into it directly.
	 */
	private ArrayList<Student> students;
	/**
	 * True while a member search is in flight. Row clicks are ignored and the trailing row shows a
	 * "searching" text until the callback clears it.
	 */
	private boolean isNet=false;
	
	private MyAdapter adapter;
	
	private String[] username;
	private String type,studentname;

	/**
	 * Phone number the last code was requested for; regAndBind refuses a different number once
	 * this is set.
	 */
	private String currentPhone;

	ImageLoader imageLoader = BanJiaApplication.getImageLoader();
	DisplayImageOptions imgOptions = BanJiaApplication.getHeadImgOptions();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Must come before setContentView, because window features cannot be requested after the
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.activity_parent_join);
		BanJiaApplication.addActivity(this);
		Intent intent = getIntent();
		schoolname = intent.getStringExtra("schoolname");
		classname = intent.getStringExtra("classname");
		classid = intent.getStringExtra("classid");

		// init must run first: control uses the views it looks up, and the schoolname and
		// classname read just above.
		init();
		control();
	}

	private void init() {
		submit = (ImageButton) findViewById(R.id.submit);// 提交按钮;
		
		layout_classnu = (RelativeLayout) findViewById(R.id.layout_classnu);
		layout_relationtype = (RelativeLayout) findViewById(R.id.layout_relationtype);
		
		et_classnu = (ClearEditText) findViewById(R.id.et_classnu);	//班级学号;
		
		lv_students= (ListView) findViewById(R.id.lv_students);
		
		bt_auth = (Button) findViewById(R.id.bt_auth);//验证;
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);//绑定手机号;
		et_regcode = (EditText) findViewById(R.id.et_regcode);//验证码;
		tv_message = (TextView) findViewById(R.id.tv_message);//您希望加入的班级名称;
		
		et_name = (ClearEditText) findViewById(R.id.et_name);//学生姓名;
		et_ralation = (EditText) findViewById(R.id.et_ralation);//您和学生的关系;
		tv_telephonenumber = (TextView) findViewById(R.id.tv_telephonenumber);//已绑定手机号提示;
		
		//查找到学生
		layout_studentmes = (RelativeLayout) findViewById(R.id.layout_studentmes);
		tv_lsname = (TextView) findViewById(R.id.tv_lsname);//孩子姓名;
		tv_lslook = (TextView) findViewById(R.id.tv_lslook);//重新填写
		iv_lshead = (RoundAngleImageView) findViewById(R.id.iv_lshead);//头像信息显示;
		tv_lsmessage = (TextView) findViewById(R.id.tv_lsmessage);//家长或学号信息显示;
	
		//未查找到学生;
		layout_studentmes2 = (RelativeLayout) findViewById(R.id.layout_studentmes2);
		tv_childname = (TextView) findViewById(R.id.tv_childname);//孩子姓名显示;
		tv_change = (TextView) findViewById(R.id.tv_change);//更改姓名;
	}

	private void control() {
		// A transparent selector and no divider, so rows show no highlight or line of their own.
		lv_students.setSelector(new ColorDrawable(0));
		lv_students.setDivider(null);
		
		tv_message.setText("您希望加入" + schoolname + classname);

		// The SMS bind section is shown only when no phone is bound yet; otherwise the bound
		// number is shown instead.
		if (TextUtils.isEmpty(BanJiaApplication.telephone)) {
			findViewById(R.id.sms_regist).setVisibility(View.VISIBLE);
		} else {
			tv_telephonenumber.setText("您已绑定手机:"+BanJiaApplication.telephone);
		}
		
		et_ralation.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Fills the relation field with the option the user picks from the
						// single-choice dialog.
						new com.norvevia.sysappopen.SingleSelectDialog(ParentJoin.this,
								new String[] { "爸爸", "妈妈", "爷爷", "奶奶", "姥爷", "姥姥", "家长" },
								"选择关系",new OnSelectKey() {
					
					@Override
					public void getSelectKey(String key, int mode) {
						if (key.equals("其他")) {
							DialogUtil.inputDialog(ParentJoin.this, "请输关系", "确定",
									"取消", null, null, new InputCallBack() {
										
										@Override
										public void onOKClick(String content) {
											et_ralation.setText(""+ content);
										}
										
										@Override
										public void onCancleClick() {
										}
									}, 0, 100).show();
						} else {
							et_ralation.setText(""+key);
						}
					}
				}).show();
			}
		});
		
		
		//查询学生
		et_name.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Any edit to the name drops an earlier selection, so a stale child id is never
				// submitted with a changed name.
				studentid="";
				
				if(s!=null&&s.length()>=2){
					lv_students.setVisibility(View.VISIBLE);
					searchStu(s.toString());
					// The search is already posted, so the list is emptied here. Until the
					// callback fills it, the adapter shows only the trailing row, reading
					// "searching" because isNet is true.
					students = new ArrayList<Student>();
					if (adapter != null){
						adapter.refresh(students);
					}else{
						adapter = new MyAdapter( students);
						lv_students.setAdapter(adapter) ;
					}
						
				}else{
					
					// Below two characters the form goes back to its start: both result panels and
					// the extra fields are hidden and submit is disabled.
					layout_studentmes.setVisibility(View.GONE);
					layout_studentmes2.setVisibility(View.GONE);
					et_name.setVisibility(View.VISIBLE);
					lv_students.setVisibility(View.GONE);
			
					layout_classnu.setVisibility(View.GONE);
					layout_relationtype.setVisibility(View.GONE);
					
					submit.setBackgroundResource(R.drawable.btn_bacg);
					submit.setClickable(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		
		//学生列表点击;
		lv_students.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				
				// Clicks are ignored while a search is pending, since the positions would refer to
				// a list that is about to be replaced.
				if(!isNet){
				
					// Position equal to the list size is the trailing "not in list" row, which
					// getCount adds after the students (for example, with 3 results it is position
					// 3).
					if(position==students.size()){
						layout_studentmes.setVisibility(View.GONE);
						layout_studentmes2.setVisibility(View.VISIBLE);
						et_name.setVisibility(View.INVISIBLE);
						tv_childname.setText(et_name.getText());
						
						
						layout_classnu.setVisibility(View.VISIBLE);
						layout_relationtype.setVisibility(View.VISIBLE);
						
						// New-child path: the class-number field is shown and no existing id is
						// kept.
						studentid="";
					}else{
						Student student = students.get(position);
						
						layout_studentmes.setVisibility(View.VISIBLE);
						layout_studentmes2.setVisibility(View.GONE);
						et_name.setVisibility(View.INVISIBLE);
						// Existing-child path: the class number is already known, so only the
						// relation field stays visible.
						studentid = student.get_id();

						
						layout_classnu.setVisibility(View.GONE);
						layout_relationtype.setVisibility(View.VISIBLE);
						
						ArrayList<Student> parents = student.getParents();
						if (parents != null&&!parents.isEmpty()) {
							String mess;
							if (TextUtils.isEmpty(student.getSn())) {
								tv_lsname.setText(student.getName());
							} else {
								tv_lsname.setText(student.getName() + "("
										+ student.getSn() + ")");
							}
							mess = parents.get(0).getName();
	
							// Masks the first parent's name by replacing its first character with
							// an asterisk. The name needs at least one character for substring(1).
							tv_lsmessage.setText("家长:*"+ mess.substring(1));
						} else {
							tv_lsname.setText(student.getName());
							if (!TextUtils.isEmpty(student.getSn())) {
								tv_lsmessage.setText("学号:"+student.getSn());
							}
						}
						// The icon path from the student is prefixed with the shared server root
						// to form the image address.
						imageLoader.displayImage(Constant.UrlTop + student.getImg_icon(), iv_lshead,imgOptions);
							
					}
					// Both paths enable submit and close the result list once a row is chosen.
					submit.setBackgroundResource(R.drawable.btn_bac);
					submit.setClickable(true);
					
					lv_students.setVisibility(View.GONE);
				}
			}
		});
		tv_lslook.setOnClickListener(this);
		tv_change.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Both links clear the name field. The text watcher then sees a length below 2 and resets
		// the whole form, so the user can search again.
		switch(v.getId()){
		case R.id.tv_lslook:
			et_name.setText("");
			break;
		case R.id.tv_change:
			et_name.setText("");
			break;
			
		default:
			break;
			
		}
	}

	/**
	 * 查询学生
	 */

	public void searchStu(String name) {
		// Set before posting so the list and the item-click handler treat the results as pending
		// until taskFinish clears it.
		isNet=true;
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", classid);
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("name", name);
		PostAsyncTask task = new PostAsyncTask(ParentJoin.this, map,
				"/classes/mbMemberAutoCom");
		task.setTaskCallBack(new PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try {
					// Starts from an empty list, so a non-1 code or a parse failure leaves no
					// results and the list shows only the "not in class" row.
					students = new ArrayList<Student>();
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					
					if(code==1){
						Gson g = new Gson();
						JSONArray jsonArray = object.getJSONArray("data");
						students = g.fromJson(jsonArray.toString(), new TypeToken<ArrayList<Student>>() {}.getType());
					}
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Refreshes the adapter in both success and failure cases, then clears isNet so
				// row clicks work again.
				if (adapter != null)
					adapter.refresh(students);
				else {
					adapter = new MyAdapter( students);
					lv_students.setAdapter(adapter);
				}
				isNet=false;
			}

		});
		task.executeByCheckSDK();
	}
	

	// 返回;
	public void back(View view) {
		this.onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	// 提交;
	public void submit(View view) {
		// These checks apply only to the new-child path (class-number field visible) when the
		// search found someone; otherwise the request goes straight to joinClass.
		if(layout_classnu.getVisibility()==View.VISIBLE&&students!=null&&!students.isEmpty()){
			String classnu = et_classnu.getText().toString().trim();
			if(TextUtils.isEmpty(classnu)){
				// With no class number entered, every found student must already have one. For
				// example, results [sn "12", sn empty] block submission and ask for a number to
				// tell the children apart.
				for (int i = 0; i < students.size(); i++) {
					if(students.get(i).getSn()==null||TextUtils.isEmpty(students.get(i).getSn())){
						Utils.showShortToast("请输入学号加以区分！");
						return ;
					}
				}
				
			}else{
				// An entered number must not match any found student's number. For example,
				// entering "12" when a result has sn "12" is rejected as already taken.
				for (int i = 0; i < students.size(); i++) {
					if(students.get(i).getSn()!=null){
						if(students.get(i).getSn().equals(classnu)){
							Utils.showShortToast("该学号已被占用！");
							return ;
						}
					}
				}
			}
		}
		
		joinClass();
	}
	
	//申请加入班级;
	public void joinClass() {
		// A bound phone is required; it is set by regAndBind after a successful bind, or was
		// already present when the activity opened.
		if(TextUtils.isEmpty(BanJiaApplication.telephone)){
			Utils.showShortToast("请绑定手机号！");
			return ;
		}
		if(TextUtils.isEmpty(et_name.getText().toString())){
			Utils.showShortToast("请输入学生姓名！");
			return ;
		}
		if(TextUtils.isEmpty(et_ralation.getText().toString())){
			Utils.showShortToast("请输如您与学生的关系！");
			return ;
		}
		
		// The wait dialog is dismissed in taskFinish after the response is handled, whether or not
		// parsing succeeded.
		final Dialog dialog = DialogUtil.getWaitDialog(this, "正在申请");
		dialog.show();
		
		type = et_ralation.getText().toString().trim();
		studentname = et_name.getText().toString();
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", classid);
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("role", "parents");//家长申请;
		
		// re_id and sn are optional: re_id only for an existing child, sn only when a class number
		// was typed.
		if(!TextUtils.isEmpty(studentid)){
			map.put("re_id", studentid);
		}
		map.put("re_name", studentname);
		map.put("re_type", type);
		String sn = et_classnu.getText().toString().trim();
		if(!TextUtils.isEmpty(sn)){
			map.put("sn", sn);
		}
		PostAsyncTask task = new PostAsyncTask(ParentJoin.this, map,
				"/classes/mbJoinClass");
		task.setTaskCallBack(new PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					// On code 1, the flag is set in BanJiaApplication, the drawer screen is
					// reopened with the same token and user id, and this screen finishes. Any
					// other code is reported as "already applied".
					if(code==1){
						Utils.showShortToast("申请成功，正在等待班主任审核");
						BanJiaApplication.isClassBack=true;
						Intent intent=new Intent(ParentJoin.this,LeftDrawerSample.class);
						intent.putExtra("token", LeftDrawerSample.token);
						intent.putExtra("u_id", LeftDrawerSample.u_id);
						startActivity(intent);
						finish();
					}else{
						Utils.showShortToast("您已经申请该班级！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			bt_auth.setText("验证(" + time + ")");
			time--;
			if (time <= 0) {
				bt_auth.setText("短信验证");
				bt_auth.setEnabled(true);
				bt_auth.setBackgroundResource(R.drawable.btn_bac);
			}
		}
	}

	// 获取验证码;
	public void getAuthCode(View view) {
		// Dashes are stripped before validation and sending, so "138-0000-0000" is checked as an
		// 11-digit string.
		String number = et_phonenumber.getText().toString().trim().replace("-", "");

		if(Connect.CheckNetwork(this)){
			if (Matcher.verifyPhoneNumber(number)) {
				// Remembered so regAndBind can reject a code entered for a different number.
				currentPhone = number;
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("phone", number);
				map.put("u_id", BanJiaApplication.u_id);
				map.put("token", BanJiaApplication.token);
				PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbBindPhone");
				task.setTaskCallBack(new PostCallBack() {

					@Override
					public void taskFinish(String result) {
						try {
							System.out.println("mbReg" + result);
							JSONObject object = new JSONObject(result);
							int code = object.getInt("code");
							if (code == 1) {
								Utils.showShortToast("验证码已发送！请注意查收！");
								bt_auth.setEnabled(false);
								bt_auth.setBackgroundResource(R.drawable.btn_bacg);
								bt_auth.setText("验证(60)");
								// time must be set before the thread starts, because its loop
								// exits at once while time is 0 or less.
								time = 60;
								// 每秒通知一次倒计时
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											while (time > 0) {
												Thread.sleep(1000);
												handle.sendEmptyMessage(0);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();		
								// The code itself is requested from a separate endpoint only after
								// the phone step returns code 1.
								getCode(BanJiaApplication.u_id);
							} else {								
								Utils.showShortToast("该手机号已注册！");
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				task.executeByCheckSDK();
			} else {
				Utils.showShortToast("请输入有效的电话号码！");
			}
		}else{
			Utils.showShortToast("请检查网络");
		}
	}

	// 注册和绑定
	public void regAndBind(View view) {
		// The checks run in order: code present, phone present, then the phone must equal
		// currentPhone when a code was requested earlier (after removing dashes).
		if(TextUtils.isEmpty(et_regcode.getText().toString())){
			Utils.showShortToast("请输入验证码！");
		}else if (TextUtils.isEmpty(et_phonenumber.getText().toString())) {
			Utils.showShortToast("请输入手机号验证！");
		} else if (currentPhone != null
				&& !currentPhone.equals(et_phonenumber.getText().toString().trim().replace("-", ""))) {
			Utils.showShortToast("手机号错误！");
		} else {
				Map<String, Object> map = new HashMap<String, Object>();
			    map.put("phone", et_phonenumber.getText().toString().trim().replace("-", ""));
			    map.put("auth_code", et_regcode.getText().toString());
				map.put("u_id", BanJiaApplication.u_id);
				map.put("token", BanJiaApplication.token);
				PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbBindPhone");
				task.setTaskCallBack(new PostCallBack() {

					@Override
					public void taskFinish(String result) {
						try {

							JSONObject object = new JSONObject(result);
							int code = object.getInt("code");
							if (code == 1) {
								
								// On success, the bound number is kept in BanJiaApplication for
								// joinClass and in shared preferences, and the SMS section is
								// hidden.
								BanJiaApplication.telephone=et_phonenumber.getText().toString().trim().replace("-", "");
								findViewById(R.id.sms_regist).setVisibility(View.GONE);
								tv_telephonenumber.setText("您已绑定手机:"+BanJiaApplication.telephone + "密码为您的手机号后6位");
								
								SharedUtils.setString("phonenumber", BanJiaApplication.telephone);
							} else {
								Utils.showShortToast("验证码错误！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				task.executeByCheckSDK();
			}
	}

	/**
	 * Posts only the user id; the code goes to the user by text message and is typed into
	 * et_regcode, so the response needs no handling here.
	 */
	public void getCode(String u_id) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", u_id);
		PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbAuthCode");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if(code==1){
						// 验证码以短信发到手机，由用户填入
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}
	
	/**
	 * Shows the search results followed by one extra row; the click handlers read students
	 * directly, so getItem and getItemId carry no data.
	 */
	public class MyAdapter extends BaseAdapter {
		private ArrayList<Student> students;
		
		public MyAdapter(ArrayList<Student> students) {
			this.students = students;
		}
		
		public void refresh(ArrayList<Student> students) {
			this.students = students;
			notifyDataSetChanged();
		}

		// 末尾总有一项“未找到孩子”条目
		@Override
		public int getCount() {
			// One extra row after the students, or just that row when the list is null or empty.
			// For example, 2 results give a count of 3, and none gives 1.
			if(students!=null&&!students.isEmpty()){
				return students.size()+1;
			}else{
				return 1;
			}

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
			// A new row is inflated on every call and convertView is not used, so the holder set
			// as a tag is never read back.
			ViewHolder viewHolder = new ViewHolder();
			
			View view = LayoutInflater.from(ParentJoin.this).inflate(
					R.layout.inflater_selectstudents, null);
			viewHolder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			viewHolder.tv_look = (CheckBox) view
					.findViewById(R.id.tv_look);
			viewHolder.tv_last = (TextView) view.findViewById(R.id.tv_last);
			viewHolder.layout_student = (RelativeLayout) view
					.findViewById(R.id.layout_student);
			viewHolder.layout_nostu = (RelativeLayout) view
					.findViewById(R.id.layout_nostu);
			viewHolder.iv_head = (RoundAngleImageView) view
					.findViewById(R.id.iv_head);
			viewHolder.tv_message = (TextView) view.findViewById(R.id.tv_message);
			viewHolder.tv_headmes = (TextView) view.findViewById(R.id.tv_headmes);
			view.setTag(viewHolder);
			// The header text appears only above the first row, whether that is a student or the
			// lone trailing row.
			if(position==0){
				viewHolder.tv_headmes.setVisibility(View.VISIBLE);
			}else{
				viewHolder.tv_headmes.setVisibility(View.GONE);
			}
			
			viewHolder.tv_headmes.setText("您的孩子可能已在班级中");
			
			// Requires students to be non-null. The trailing row's texts depend on whether a
			// search is pending and whether it is the only row (no results).
			if(position==students.size()){
				if(isNet){
					viewHolder.tv_headmes.setText("查询中...");
					viewHolder.tv_last.setText("查询中...");
				}else{
					if(getCount()==1){
						viewHolder.tv_headmes.setText("您的孩子可能没在班级中");
						viewHolder.tv_last.setText("输入孩子完整信息");
					}else{
						viewHolder.tv_headmes.setText("您的孩子可能已在班级中");
						viewHolder.tv_last.setText("如果您的孩子不在列表中可点击输入孩子信息。");
					}
					
				}
				
				viewHolder.layout_student.setVisibility(View.GONE);
				viewHolder.layout_nostu.setVisibility(View.VISIBLE);
				
				
			}else{
				// Student rows use the same name, class-number and parent-mask rules as the
				// chosen-student panel.
				final Student student = students.get(position);
				ArrayList<Student> parents = student.getParents();
				if (parents != null&&!parents.isEmpty()) {
					String mess;
					if (TextUtils.isEmpty(student.getSn())) {
						viewHolder.tv_name.setText(student.getName());
					} else {
						viewHolder.tv_name.setText(student.getName() + "("
								+ student.getSn() + ")");
					}
					mess = parents.get(0).getName();
					
					viewHolder.tv_message.setText("家长:*"+ mess.substring(1));
				} else {
					viewHolder.tv_name.setText(student.getName());
					if (!TextUtils.isEmpty(student.getSn())) {
						viewHolder.tv_message.setText("学号:"+student.getSn());
					}
				}
				imageLoader.displayImage(Constant.UrlTop + student.getImg_icon(), viewHolder.iv_head,imgOptions);
				
				// Clicking the student block applies the same selection as the list's item-click
				// handler: it shows the panel, stores the id, hides the class-number field,
				// enables submit and closes the list.
				viewHolder.layout_student.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						viewHolder.tv_look.setChecked(true);
						layout_studentmes.setVisibility(View.VISIBLE);
						layout_studentmes2.setVisibility(View.GONE);
						et_name.setVisibility(View.INVISIBLE);
						studentid = student.get_id();
						
						layout_classnu.setVisibility(View.GONE);
						layout_relationtype.setVisibility(View.VISIBLE);
						
						ArrayList<Student> parents = student.getParents();
						if (parents != null&&!parents.isEmpty()) {
							String mess;
							if (TextUtils.isEmpty(student.getSn())) {
								tv_lsname.setText(student.getName());
							} else {
								tv_lsname.setText(student.getName() + "("
										+ student.getSn() + ")");
							}
							mess = parents.get(0).getName();
	
							tv_lsmessage.setText("家长:*"+ mess.substring(1));
						} else {
							tv_lsname.setText(student.getName());
							if (!TextUtils.isEmpty(student.getSn())) {
								tv_lsmessage.setText("学号:"+student.getSn());
							}
						}
						imageLoader.displayImage(Constant.UrlTop + student.getImg_icon(), iv_lshead,imgOptions);
						
						submit.setBackgroundResource(R.drawable.btn_bac);
						submit.setClickable(true);
						
						lv_students.setVisibility(View.GONE);
					}
				});
				
				viewHolder.layout_student.setVisibility(View.VISIBLE);
				viewHolder.layout_nostu.setVisibility(View.GONE);
			}
			
			return view;
		}

		class ViewHolder {
			TextView tv_name, tv_headmes,tv_message, tv_last;
			RoundAngleImageView iv_head;
			CheckBox tv_look;
			RelativeLayout layout_student;
			RelativeLayout layout_nostu;
		}
	}
	
	/**
	 * 点击屏幕关闭键盘
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Only a down event is checked for hiding the keyboard; the touch is then still passed on
		// normally.
		boolean ret = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
		View v = getCurrentFocus();
		if (isShouldHideInput(v, ev)) {
		InputMethodManager imm = (InputMethodManager)   getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
		}
		}
		ret = super.dispatchTouchEvent(ev);
		} else {
		// Other actions take the window's dispatch and fall back to onTouchEvent when no view
		// consumes them.
		ret = getWindow().superDispatchTouchEvent(ev) || onTouchEvent(ev);
		}
		return ret;
		}
		/**
		 * Returns true only when the focused view is an EditText and the touch lies outside its
		 * window bounds. For example, a field at left 40, top 200, sized 600×100 spans x 40–640
		 * and y 200–300: (100,250) gives false and (100,350) gives true. Points exactly on an edge
		 * count as outside.
		 */
		public  boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
		int[] l = { 0, 0 };
		v.getLocationInWindow(l);
		int left = l[0],
		top = l[1],
		bottom = top + v.getHeight(),
		right = left + v.getWidth();
		return  !(event.getX() > left && event.getX() < right
		&& event.getY() > top && event.getY() < bottom);
		}
        return false;
		}
		
	 /*
     * 统计页面
     */
    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking for analytics uses the class name, with matching start and end calls in
        // onResume and onPause.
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
