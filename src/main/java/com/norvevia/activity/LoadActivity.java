/*
 * Signs in with an existing account and then binds a third-party account to it. load posts the
 * phone number and password; on success it saves the raw reply and phone number and fills the
 * login fields of BanJiaApplication, then bind posts the third-party type, id and nickname from
 * the intent and opens the main screen.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

// 第三方账号登录：用已有的班家账号登录，再绑定该第三方账号
public class LoadActivity extends BaseActivity {
	private EditText et_phonenumber, et_pass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("登录班家");
		setContentView(R.layout.activity_load);
		BanJiaApplication.addActivity(this);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_pass = (EditText) findViewById(R.id.et_pass);
	}

	public void load(View v) {
		// Dashes are removed, so "138-0000-0000" is sent as "13800000000".
		final String phone = et_phonenumber.getText().toString().replace("-", "").trim();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phone);
		map.put("pwd", et_pass.getText().toString());
		map.put("d_type", "Android");
		map.put("account", 0);
		map.put("registrationID", BanJiaApplication.registrationID);
		PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbLogin");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					// A reply without data or any of the fields read below lands in the catch and
					// is reported as a wrong account or password.
					JSONObject data = new JSONObject(result).getJSONObject("data");
					SharedUtils.setString("loadMessage", result);
					SharedUtils.setString("phonenumber", phone);
					BanJiaApplication.img = data.getString("img_icon");
					BanJiaApplication.r_name = data.getString("r_name");
					BanJiaApplication.u_id = data.getString("u_id");
					BanJiaApplication.token = data.getString("token");
					BanJiaApplication.telephone = phone;
					// Binding runs only after login succeeds, because it needs the token and user
					// id set just above.
					bind();
				} catch (Exception e) {
					Utils.showShortToast("账号或密码错误！");
				}
			}
		});
		task.executeByCheckSDK();
	}

	private void bind() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("a_type", getIntent().getStringExtra("a_type"));
		map.put("a_id", getIntent().getStringExtra("a_id"));
		map.put("n_name", getIntent().getStringExtra("n_name"));
		PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbBindAccount");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					// Code 1 means bound; any other code is shown as "account already bound"; a
					// reply that cannot be parsed shows no toast.
					Utils.showShortToast(new JSONObject(result).getInt("code") == 1 ? "绑定成功" : "该帐号已被绑定！");
				} catch (Exception e) {
				}
				// Opens the main screen whatever the bind result was, and closes this one.
				Intent intent = new Intent(LoadActivity.this, LeftDrawerSample.class);
				intent.putExtra("token", BanJiaApplication.token);
				intent.putExtra("u_id", BanJiaApplication.u_id);
				startActivity(intent);
				finish();
			}
		});
		task.executeByCheckSDK();
	}
}
