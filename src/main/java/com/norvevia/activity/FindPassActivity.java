/*
 * Lets a user reset a forgotten password by phone: a code is sent to the number, checked, and then
 * the new password is submitted. getAuthCode first posts the number to /users/mbCheckPhone, and
 * only on code 1 does it start a 60-second button countdown and ask /users/mbAuthCode to send the
 * code. change checks the form locally and hands off to regCode, which posts the number and code
 * to /users/mbCheckCode. The u_id that comes back is what changepass submits, with the new
 * password and device details, to /users/mbSubPwd. The countdown shares the time field between a
 * background thread and MyHandler.
 */
package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Utils;
import com.norvevia.util.net.Connect;
import com.norvevia.util.regex.Matcher;
import com.norvevia.view.InputMethodRelativeLayout;
import com.norvevia.view.sortlistview.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class FindPassActivity extends BaseActivity implements
		InputMethodRelativeLayout.OnSizeChangedListenner {

	private InputMethodRelativeLayout layout_bac;// 软键盘出现导致的布局变化
	private Button bt_auth;
	private EditText et_phonenumber;
	private ClearEditText et_regcode;
	private ClearEditText et_pass;
	private ClearEditText et_repass;
	/**
	 * Number passed in by the caller under the "phone" extra; it is only used to prefill the phone
	 * field, and every request reads the field again.
	 */
	private String phone = "";
	/**
	 * Created as a field while the activity is built on the main thread, so its messages run there
	 * and may touch bt_auth.
	 */
	private MyHandler handle = new MyHandler();
	/**
	 * Seconds left on the resend countdown: getAuthCode sets it to 60, MyHandler counts it down,
	 * and the background loop in getAuthCode stops once it reaches 0.
	 */
	private int time = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_find_pass);
		BanJiaApplication.addActivity(this);
		phone = getIntent().getStringExtra("phone");
		init();
		control();
	}

	private void init() {
		layout_bac = (InputMethodRelativeLayout) findViewById(R.id.layout_bac);
		bt_auth = (Button) findViewById(R.id.bt_auth);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_regcode = (ClearEditText) findViewById(R.id.et_regcode);
		et_pass = (ClearEditText) findViewById(R.id.et_pass);
		et_repass = (ClearEditText) findViewById(R.id.et_repass);
	}

	private void control() {
		et_phonenumber.setText("" + phone);
		layout_bac.setOnSizeChangedListenner(this);
	}

	/**
	 * 
	 * 函数功能描述：隐藏软键盘
	 */
	public void background(View view) {
		Utils.hideSoftInput(this);
	}

	/**
	 * 函数功能描述：返回键
	 */
	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the finish started by super so the slide-out animation applies to leaving
		// this screen; back(null) after a successful change goes through here too.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Checks run in order and only the first failure is toasted, so the code field is only checked
	 * once both password fields pass.
	 */
	public void change(View view) {
		final String pass = et_pass.getText().toString().trim();
		String repass = et_repass.getText().toString().trim();
		String regcode = et_regcode.getText().toString().trim();
		if (TextUtils.isEmpty(pass)) {
			Utils.showShortToast("请输入密码！");
		} else if (pass.length() < 6) {
			Utils.showShortToast("密码长度不能少于六位！");
		} else if (TextUtils.isEmpty(repass)) {
			Utils.showShortToast("请再次输入密码！");
		} else if (!pass.equals(repass)) {
			Utils.showShortToast("两次密码不一致！");
		} else if (TextUtils.isEmpty(regcode)) {
			Utils.showShortToast("请输入验证码！");
		} else {
			regCode(regcode, pass);
		}
	}

	private void regCode(String regcode, final String pass) {
		// Dashes are removed so a formatted entry like 138-0000-0000 is sent as plain digits, the
		// same form getAuthCode sends.
		String phonenumber = et_phonenumber.getText().toString().trim().replace("-", "");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", phonenumber);
		map.put("auth_code", regcode);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/users/mbCheckCode");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String string) {
				try {
					System.out.println("regresult" + string);
					JSONObject object = new JSONObject(string);
					// Only code 1 leads to changepass, using the u_id from data; any other code is
					// reported as a wrong verification code. Malformed JSON is only printed.
					if (object.getInt("code") == 1) {
						String u_id = object.getJSONObject("data").getString(
								"u_id");
						changepass(pass, u_id);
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

	/**
	 * 
	 * 函数功能描述：提交新密码
	 */
	private void changepass(String pass, String u_id) {
		// Device details are read here: getDeviceId gives the d_imei value and Build supplies
		// model and OS release.
		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", u_id);
		map.put("pwd", pass);
		map.put("reg_method", "1");
		map.put("d_name", Build.MODEL);
		map.put("d_imei", tm.getDeviceId());
		map.put("c_ver", Utils.getVersion());
		map.put("d_type", "Android");
		map.put("c_os", "Android" + Build.VERSION.RELEASE);
		map.put("p_cid", "0");
		map.put("p_uid", "0");
		map.put("account", 0);
		map.put("registrationID",BanJiaApplication.registrationID);
		PostAsyncTask task = new PostAsyncTask(this,map, "/users/mbSubPwd");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String string) {
				try {
					System.out.println("regresult" + string);
					JSONObject object = new JSONObject(string);
					if (object.getInt("code") == 1) {
						Utils.showShortToast("密码修改成功！");
						Utils.hideSoftInput(FindPassActivity.this);
						// A null view is fine because back ignores its argument and only calls
						// onBackPressed.
						back(null);
					} else {
						Utils.showShortToast("密码修改失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		});
		task.executeByCheckSDK();
	}

	public void getAuthCode(View view) {
		// The number is normalised the same way as in regCode so both requests carry the same
		// string.
		final String number = et_phonenumber.getText().toString().trim()
				.replace("-", "").trim();
		// Both the network and the number format are checked before any request, so an offline or
		// malformed entry costs only a toast.
		if (Connect.CheckNetwork(this)) {
			if (Matcher.verifyPhoneNumber(number)) {
				// 检查手机号是否已存在
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("phone", number);
				PostAsyncTask task = new PostAsyncTask(this, map,
						"/users/mbCheckPhone");
				task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

					@Override
					public void taskFinish(String string) {
						try {
							System.out.println("mbReg" + string);
							JSONObject object = new JSONObject(string);
							// Code 1 from the phone check is the only path that disables the
							// button and sends a code; any other code only toasts that the number
							// does not exist.
							if (object.getInt("code") == 1) {
								Utils.showShortToast("验证码已发送！请注意查收！");
								bt_auth.setEnabled(false);
								bt_auth.setBackgroundResource(R.drawable.btn_bacg);
								bt_auth.setText("验证(60)");
								// Setting time before starting the thread matters: the loop tests
								// time > 0 and would exit at once if it still held 0.
								time = 60;
								// Sleeps a second and then posts an empty message until MyHandler
								// has counted time down; with time = 60 the button reads 验证(60),
								// 验证(59)… and is restored about 60 seconds later.
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											while (time > 0) {
												Thread.sleep(1000);
												handle.sendEmptyMessage(0);
											}
										} catch (Exception e) {
											e.printStackTrace();
										}

									}
								}).start();
								// The code is only requested after the countdown starts, so the
								// button is already disabled while this request is in flight.
								getCode(number);
							} else {
								Utils.showShortToast("该手机号不存在！");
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

	public void getCode(String number) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("phone", number);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/users/mbAuthCode");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String string) {
				try {
					// Nothing is shown here on success: the code goes to the phone and the user
					// types it into et_regcode.
					JSONObject object = new JSONObject(string);
					if (object.getInt("code") == 1) {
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
	public void onSizeChange(boolean shown, int w, int h) {
		if (shown) {
			// While the keyboard is up, a top padding of -80dp moves the form upward, and it is
			// reset to 0 once the keyboard hides.
			layout_bac.setPadding(0, Utils.dip2px(this, -80), 0, 0);
		} else {
			layout_bac.setPadding(0, 0, 0, 0);
		}
	}

	@SuppressLint("HandlerLeak")
	class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Shows the current count and then lowers it, so the label always shows the value from
			// before the decrement; when time reaches 0 the original label, state and background
			// come back.
			bt_auth.setText("验证(" + time + ")");
			time--;
			if (time <= 0) {
				bt_auth.setText("短信验证");
				bt_auth.setEnabled(true);
				bt_auth.setBackgroundResource(R.drawable.btn_bac);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end use the same class name so the analytics library can pair them with
		// onPause.
		MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);

	}
}
