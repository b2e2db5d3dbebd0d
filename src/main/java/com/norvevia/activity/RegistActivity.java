/*
 * Runs a phone-number registration screen. getAuthCode cleans up the typed number and posts it to
 * /users/mbReg. On code 1 it starts a 60-second resend countdown and calls getCode, which asks
 * /users/mbAuthCode to send the SMS for the returned user id. next validates the form and requires
 * the typed number to equal the one the code was requested for. It then posts both to
 * /users/mbCheckCode and, on success, opens RegistActivity3. A background thread and MyHandler
 * share the time field to drive the countdown on the button.
 */
package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.norvevia.util.net.Connect;
import com.norvevia.util.regex.Matcher;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegistActivity extends Activity {
	/**
	 * Set from the mbReg response, then replaced by the u_id that mbCheckCode returns.
	 */
	private String userid = "";
	private EditText et_phonenumber, et_regcode;
	/**
	 * phonenumber stays null until getAuthCode runs, and next treats that as "request a code
	 * first".
	 */
	private String a_type, a_id, n_name, img, sex, phonenumber;

	private MyHandler handle = new MyHandler();
	/**
	 * Seconds left before the code button is enabled again; the worker thread reads it while
	 * MyHandler decrements it on the main thread.
	 */
	private int time = 0;
	private Button bt_auth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_regist);

		BanJiaApplication.addActivity(this);

		// n_name, img and sex are passed on by next as name, img and sex.
		a_type = getIntent().getStringExtra("a_type");
		a_id = getIntent().getStringExtra("a_id");
		n_name = getIntent().getStringExtra("n_name");
		img = getIntent().getStringExtra("img");
		sex = getIntent().getStringExtra("sex");

		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_phonenumber.setText(Utils.getPhoneNumber());

		et_regcode = (EditText) findViewById(R.id.et_regcode);
		bt_auth = (Button) findViewById(R.id.bt_auth);

		// Moves the cursor after any prefilled number so typing appends to it.
		Spannable spanText = et_phonenumber.getText();
		Selection.setSelection(spanText, et_phonenumber.getText().length());
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftInput(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
		finish();
	}

	public void background(View v) {
		Utils.hideSoftInput(this);
	}

	public void back(View v) {
		this.onBackPressed();
	}

	public void next(View v) {
		if (TextUtils.isEmpty(et_phonenumber.getText().toString())) {
			Utils.showShortToast("请输入有效的电话号码！");
			return;
		}

		if (TextUtils.isEmpty(et_regcode.getText())) {
			Utils.showShortToast("请输入验证码！");
			return;
		}

		if (StringUtils.isBlank(phonenumber)) {
			Utils.showShortToast("请获取验证码！");
			return;
		}

		// Normalizes the typed number the same way getAuthCode does, so "138-0000-0000" matches a
		// stored "13800000000"; editing the field after requesting a code blocks submission.
		if (!et_phonenumber.getText().toString().trim().replace("-", "").equals(phonenumber)) {
			Utils.showShortToast("验证码与手机号不匹配！");
			return;
		}

		final String regcode = et_regcode.getText().toString().trim();

		Map<String, Object> params = new HashMap<String, Object>();
		params.put("phone", phonenumber);
		params.put("auth_code", regcode);
		params.put("regist", 1);
		PostAsyncTask task = new PostAsyncTask(this, params, "/users/mbCheckCode");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject jobjs = new JSONObject(result);
					int code = jobjs.getInt("code");
					// Any code other than 1 is reported as a wrong code; an unparsable response is
					// only logged.
					if (code == 1) {
						JSONObject jobj = jobjs.getJSONObject("data");
						String u_id = jobj.getString("u_id");
						userid = u_id;
						BanJiaApplication.telephone = phonenumber;
						Intent intent = new Intent(RegistActivity.this, RegistActivity3.class);
						intent.putExtra("token", jobj.getString("token"));
						intent.putExtra("u_id", u_id);
						intent.putExtra("name", n_name);
						intent.putExtra("img", img);
						intent.putExtra("sex", sex);

						startActivity(intent);
						overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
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

	// 短信验证
	public void getAuthCode(View v) {
		// Stored before the network and format checks, so phonenumber is set even when no request
		// is sent.
		String pnumber = et_phonenumber.getText().toString().trim().replace("-", "");
		phonenumber = pnumber;
		if (Connect.CheckNetwork(this)) {
			if (Matcher.verifyPhoneNumber(pnumber)) {
				// 是否注冊
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("phone", pnumber);
				PostAsyncTask task = new PostAsyncTask(this, params, "/users/mbReg");
				task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
					@Override
					public void taskFinish(String result) {
						try {
							System.out.println("mbReg" + result);
							JSONObject jobjs = new JSONObject(result);
							int code = jobjs.getInt("code");
							// Code 1 means the number was accepted; every other code is reported
							// as already registered.
							if (code == 1) {
								Utils.showShortToast("验证码已发送！请注意查收！");
								bt_auth.setEnabled(false);
								bt_auth.setBackgroundResource(R.drawable.btn_bacg);
								bt_auth.setText("验证(60)");
								time = 60;
								// Posts one message per second and stops once MyHandler has
								// brought time to 0, which takes about 60 ticks from 60.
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
								// The data field of the mbReg response is the user id used to
								// request the SMS.
								userid = jobjs.getString("data");
								getCode(userid);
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
		} else {
			Utils.showShortToast("请检查网络");
		}
	}

	/**
	 * Created with the activity on the main thread, so handleMessage runs on the UI thread that
	 * owns bt_auth.
	 */
	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the current value before decrementing: at time 1 it shows "(1)", then time
			// becomes 0 and the label, enabled state and normal background are restored.
			bt_auth.setText("验证(" + time + ")");
			time--;
			if (time <= 0) {
				bt_auth.setText("短信验证");
				bt_auth.setEnabled(true);
				bt_auth.setBackgroundResource(R.drawable.btn_bac);
			}
		}

	};

	public void getCode(String u_id) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("u_id", u_id);

		PostAsyncTask task = new PostAsyncTask(this, params, "/users/mbAuthCode");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject jobjs = new JSONObject(result);
					int code = jobjs.getInt("code");
					// A failed send is not reported here; the countdown is already running either
					// way.
					if (1 == code) {
						// 验证码以短信发到手机，由用户填入
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();

	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page timing started here is closed by onPageEnd in onPause.
		MobclickAgent.onPageStart(getClass().getName()); // 统计时长
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
