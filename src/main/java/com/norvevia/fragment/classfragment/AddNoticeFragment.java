/*
 * Activity where a user writes a class notice, picks an audience and a receipt switch, then posts
 * it to one or more classes. The publish button and publish(View) trim and check the text. When
 * type is 0 they post at once to ClassRoomActivity.classid. Otherwise they open
 * SelectClassActivity, and onActivityResult posts once per returned class id. The audience index
 * noticelimit and the receipt switch are shared state that pubishNotice reads only at send time.
 * getClassMessage loads the user's classes from the cache or the server and offers them in a
 * dialog for a single post.
 */
package com.norvevia.fragment.classfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectClassActivity;
import com.norvevia.cache.ACache;
import com.norvevia.entity.ClassNotice;
import com.norvevia.entity.UserClass;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.switchbtn.SwitchButton;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布通知界面
 */
public class AddNoticeFragment extends Activity implements View.OnClickListener,AdapterView.OnItemSelectedListener
{

	private Dialog dialog;
	// 返回按钮
	private LinearLayout iv_back;
	// 发布按钮
	private Button iv_add;
	// 通知内容
	private EditText noticeMes;
	//内容字数
	private TextView tv_textlen;
	// 布局
	private RelativeLayout layout_addnotice;
	//发布对象列表
	private ArrayList<String> lists;

	/**
	 * Audience index into the four labels; it starts at 0, the first label, and is sent as to_obj.
	 */
	private int noticelimit=0;
	/**
	 * Routing mode: 0 posts to the current classroom, and any other value goes through class
	 * selection.
	 */
	private int type=1;

	//班级列表保存
	private ArrayList<UserClass> userclasses;
	//本地缓存
	private ACache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_addnotice);
		// 添加Activity到堆栈
		BanJiaApplication.addActivity(this);
		// Without the extra the value is 1, so publishing opens the class selection screen.
		type=getIntent().getIntExtra("type", 1);

		// init must run first because control uses the views that init looks up.
		init();
		control();
	}

	/**
	 * 初始化
	 */
	private void init()
	{
		cache=ACache.get(this);
		this.layout_addnotice = (RelativeLayout) findViewById(R.id.layout_addnotice);
		this.iv_back = (LinearLayout) findViewById(R.id.iv_back);
		this.iv_add = (Button) findViewById(R.id.iv_add);
		this.noticeMes=(EditText) findViewById(R.id.noticeMes);
		this.tv_textlen=(TextView) findViewById(R.id.tv_textlen);
		this.sp_obj=(TextView) findViewById(R.id.sp_obj);
		this.tb_isreceipt=(SwitchButton) findViewById(R.id.tb_isreceipt);
	}
	private SwitchButton tb_isreceipt;
	private TextView sp_obj;

	/**
	 * 控件控制
	 */
	private void control()
	{
		// The receipt switch starts on, so receipt is sent as 1 unless the user turns it off.
		tb_isreceipt.setChecked(true);
		this.iv_back.setOnClickListener(this);
		this.iv_add.setOnClickListener(this);

		lists=new ArrayList<String>();
		lists.add("全体师生和家长");
		lists.add("全体家长");
		lists.add("全体老师");
		lists.add("全体学生");

		sp_obj.setOnClickListener(this);


		this.layout_addnotice.setOnClickListener(this);

		noticeMes.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Shows the current length against 200; for example, 35 characters give "35/200".
				// The watcher only displays the count and does not limit input.
				tv_textlen.setText(s.length()+"/200");
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.iv_add:
				// Trimming makes whitespace-only text count as blank.
				String notice = this.noticeMes.getText().toString().trim();
				if (StringUtils.isBlank(notice)) {
					Utils.showShortToast("请输入通知内容！");
				} else {
					if (type==0){
						pubishNotice(ClassRoomActivity.classid);
					}else {
						Intent intent = new Intent(this, SelectClassActivity.class);
						// Request code 101 is the value onActivityResult checks before reading the
						// chosen classes.
						startActivityForResult(intent, 101);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
					}

				}
				break;
			case R.id.layout_addnotice:
				// Tapping the background layout hides the soft keyboard.
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(noticeMes.getWindowToken(), 0);
				break;
			case R.id.sp_obj:
				final String[] array = new String[]{"全体师生和家长", "全体家长","全体老师", "全体学生"};
				new SingleSelectDialog(this, array, "请选择发布对象", new SingleSelectDialog.OnSelectKey() {
					@Override
					public void getSelectKey(String str, int position) {
						// The position 0 to 3 becomes to_obj; for example, choosing the third
						// label sets 2.
						noticelimit=position;
						sp_obj.setText(str);
					}
				}).show();
			default:
				break;
		}
	}
	/**
	 * 发布通知
	 */
	public void publish(View view)
	{
		// Same checks and routing as the iv_add branch of onClick; the View parameter lets a
		// layout bind it as a click handler.
		String notice = this.noticeMes.getText().toString().trim();
		if (StringUtils.isBlank(notice))
		{
			Utils.showShortToast("请输入通知内容！");
		}
		else
		{
			if (type==0){
				pubishNotice(ClassRoomActivity.classid);
			}else {
				Intent intent = new Intent(this,SelectClassActivity.class);
				startActivityForResult(intent, 101);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}



		}
	}

	/**
	 * 获取班级列表
	 */
	public void getClassMessage(final String notice, final String extra,final int noticelimit) {
		// The cache key is the user id followed by "mbClassesListByUser". A hit skips the network
		// request entirely.
		JSONObject obj=cache.getAsJSONObject(BanJiaApplication.u_id+"mbClassesListByUser");
		if (obj!=null){
			resultcontrul(obj,notice,extra,noticelimit);
		}else{
			Map<String, Object> map = new HashMap<>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);

			PostAsyncTask task = new PostAsyncTask(AddNoticeFragment.this, map, "/classes/mbClassesListByUser");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					if (result != null) {
						try {
							JSONObject object = new JSONObject(result);
							// Only code 1 is handled, and any other response code does nothing.
							if (object.getInt("code") == 1 ) {
								JSONObject objusers = object.getJSONObject("data");
								JSONArray classes =objusers.getJSONArray("classes");
								// Only non-empty lists are cached, so an empty result is fetched
								// again on the next call.
								if (classes!=null&&classes.length()!=0){
									cache.put(BanJiaApplication.u_id+"mbClassesListByUser",objusers);
								}

								resultcontrul(objusers,notice,extra,noticelimit);


							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}
			});

			task.executeByCheckSDK();
		}

	}

	public void resultcontrul(JSONObject data,String notice,String extra, int noticelimit) {
		try {
			// The list is rebuilt on each call; if parsing fails partway, it keeps the classes
			// parsed before the failure.
			userclasses = new ArrayList<UserClass>();
			JSONArray classes=data.getJSONArray("classes");
			for (int i=0;i<classes.length();i++){
				Gson gson=new Gson();
				UserClass userclass=gson.fromJson(classes.get(i).toString(),UserClass.class);
				userclasses.add(userclass);
			}


		} catch (Exception e) {
			e.printStackTrace();
		}
		// The class dialog appears only when at least one class was parsed.
		if (userclasses!=null&&!userclasses.isEmpty()) {
			String[] ss = new String[userclasses.size()];
			for (int i = 0; i < userclasses.size(); i++) {
				ss[i] = userclasses.get(i).getName();
			}


				new SingleSelectDialog(AddNoticeFragment.this, ss, "请选择班级", new SingleSelectDialog.OnSelectKey() {
					@Override
					public void getSelectKey(String str, int position) {


						// position indexes userclasses, which has the same order as the names in
						// ss.
						pubishNotice(userclasses.get(position).get_id());
					}
				}).show();
		}
	}


	@Override
	public void onBackPressed()
	{
		Utils.hideSoftInput(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

	/**
	 * 发布通知
	 */
	public void pubishNotice(String classid) {

		// The switch state is read when sending, not when the screen opens.
		final boolean rback = tb_isreceipt.isChecked();
		final String notice = this.noticeMes.getText().toString().trim();
		if (StringUtils.isBlank(notice))
		{
			Utils.showShortToast("请输入通知内容！");
		}
		else
		{
			ClassNotice cn=new ClassNotice();
			cn.setContent(notice);
			cn.setIeceipt(rback);
			// Uses whatever audience the dialog or the spinner callback last stored.
			cn.setToObj(noticelimit);

			dialog = DialogUtil.getWaitDialog(this, "发布中！");
			dialog.show();

			Map<String, Object> map = new HashMap<>();
			map.put("c_id", classid);
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("content", notice);
			map.put("to_obj", cn.getToObj());
			// The server receives the receipt flag as 1 or 0 instead of a boolean.
			map.put("receipt", cn.isIeceipt() ? 1 : 0);

			PostAsyncTask task = new PostAsyncTask(AddNoticeFragment.this, map, "/notices/mbAddNotices");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						// Parse errors are caught and printed, and the wait dialog is still
						// dismissed below.
						JSONObject jsonObject = new JSONObject(result);

						if (jsonObject.getInt("code") == 1) {
							// On success the screen closes through onBackPressed, which hides the
							// keyboard and plays the exit animation.
							onBackPressed();
						} else {
							// Every code other than 1 is reported with the same no-permission
							// message.
							Utils.showShortToast("您没发布通知的权限！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after both success and failure, so the wait dialog never stays open
					// after a response.
					dialog.dismiss();
				}
			});

			task.executeByCheckSDK();

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode==101){
			// The extra holds class ids joined by commas. For example, "a1,b2" splits into two ids
			// and makes two separate posts, each with its own wait dialog; the first success
			// closes the screen.
			String cc = data.getExtras().getString("classes");
			if (!StringUtils.isBlank(cc)) {
				String[] classes = cc.split(",");
				for (int i = 0; i < classes.length; i++) {
					try {
						// Each id is sent in its own try, so an exception for one id does not stop
						// the others.
						pubishNotice(classes[i]);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}

	}

	@Override
	public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
		// The spinner-style callback writes the same audience index as the selection dialog.
		noticelimit=position;
	}

	@Override
	public void onNothingSelected(AdapterView<?> adapterView) {

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts page timing under the class name; onPause ends it with the same name.
		MobclickAgent.onPageStart(this.getClass().getName());
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
	}
}
