package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Utils;
import com.norvevia.util.net.Connect;
import com.norvevia.util.regex.Matcher;
import com.norvevia.view.sortlistview.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class BindTelephone extends BaseActivity {

	private Button bt_auth;
	private EditText et_phonenumber;
	private ClearEditText et_regcode;
	private TextView tv_telephonenumber;
	private MyHandler handle = new MyHandler();
	private int time = 0;
	private String currentPhone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_bind_telephone);
		BanJiaApplication.addActivity(this);
		init();
		control();

	}

	private void init() {
		bt_auth = (Button) findViewById(R.id.bt_auth);
		et_phonenumber = (EditText) findViewById(R.id.et_phonenumber);
		et_regcode = (ClearEditText) findViewById(R.id.et_regcode);
		tv_telephonenumber = (TextView) findViewById(R.id.tv_telephonenumber);
	}

	private void control() {

	}
	/**
	 * 后退按钮监听事件
	 * @param view
	 */
	public void back(View view){
		onBackPressed();
	}

	/**
	 * 获取验证码
	 * @param view
	 */
	public void getAuthCode(View view){
		String number = et_phonenumber.getText().toString().trim().replace("-", "");
		//检测网络
		if(Connect.CheckNetwork(this)){
			//检测手机号是否正确
			if(Matcher.verifyPhoneNumber(number)){
				currentPhone = number;
				Map<String, Object> map = new HashMap<>();
				map.put("phone", number);
				map.put("u_id",BanJiaApplication.u_id);
				map.put("token",BanJiaApplication.token);
				PostAsyncTask task = new PostAsyncTask(this, map,"/users/mbBindPhone");
				task.setTaskCallBack(new PostCallBack() {

					@Override
					public void taskFinish(String result) {
						try {
							System.out.println("mbReg"+result);
							JSONObject jo = new JSONObject(result);
							if(jo.getInt("code")==1){
								Utils.showShortToast("验证码已发送！请注意查收！");
								bt_auth.setEnabled(false);
								bt_auth.setBackgroundResource(R.drawable.btn_bacg);
								bt_auth.setText("验证(60)");
								time = 60;
								//1分钟后开启
								new Thread(new Runnable() {

									@Override
									public void run() {
										try {
											while(time > 0){
												Thread.sleep(1000);
												handle.sendEmptyMessage(0);
											}
										} catch (InterruptedException e) {
											e.printStackTrace();
										}
									}
								}).start();
								getCode(BanJiaApplication.u_id);
							}else{
								Utils.showShortToast("该手机号已注册！");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
				task.executeByCheckSDK();
			}else{
				Utils.showShortToast("请输入有效的电话号码！");
			}
		}else{
			Utils.showShortToast("请检查网络");
		}
	}
	/**
	 * 获取验证码
	 * @param u_id
	 */
	public void getCode(String u_id){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", u_id);
		PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbAuthCode");
		task.setTaskCallBack(new PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try{
					JSONObject jo = new JSONObject(result);
					int code = jo.getInt("code");
					if(code==1){
						// 验证码以短信发到手机，由用户填入
					}
				}catch(JSONException e){
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * 注册并绑定
	 */
	public void regAndBind(View view) {
		if(TextUtils.isEmpty(et_regcode.getText().toString())){
			Utils.showShortToast("请输入验证码！");
		}else if(TextUtils.isEmpty(et_phonenumber.getText().toString())){
			Utils.showShortToast("请输入手机号！");
		}else if(currentPhone!=null&&!currentPhone.equals(et_phonenumber.getText().toString().trim().replace("-", ""))){
			Utils.showShortToast("手机号错误！");
		}else{
			Map<String, Object> map = new HashMap<>();
			map.put("phone", et_phonenumber.getText().toString().trim().replace("-", ""));
			map.put("auth_code", et_regcode.getText().toString());
			map.put("u_id",BanJiaApplication.u_id);
			map.put("token",BanJiaApplication.token);
			PostAsyncTask task = new PostAsyncTask(this, map,"/users/mbBindPhone");
			task.setTaskCallBack(new PostCallBack() {

				@Override
				public void taskFinish(String result) {
					try {
						System.out.println("regresult"+result);
						JSONObject jo = new JSONObject(result);
						if(jo.getInt("code")==1){
							BanJiaApplication.telephone = et_phonenumber.getText().toString().trim().replace("-", "");
							tv_telephonenumber.setText("您已成功绑定手机:" + BanJiaApplication.telephone+"密码为您的手机号后6位");
							Utils.showToastLong("您已成功绑定手机:" + BanJiaApplication.telephone+"密码为您的手机号后6位");
							onBackPressed();
						}else{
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
	 * 空白区域点击事件，隐藏软件盘
	 * @param view
	 */
	public void background(View view){
		Utils.hideSoftInput(this);
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftInput(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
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
}
