/*
 * Serves as the login screen and as the gate for automatic login at launch. onCreate fetches the
 * push registration ID and wires the views. If a previous login reply is cached in SharedUtils
 * under loadMessage, it rebuilds the session globals on BanJiaApplication and jumps straight to
 * LeftDrawerSample. Otherwise load(View) validates the form and posts the credentials to
 * /users/mbLogin. A code-1 reply goes through load(String), which caches the reply, stores the
 * permission flags and picks the next screen. The other public methods that take a View open
 * registration, password recovery or third-party login.
 */
package com.norvevia.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.jpush.android.api.JPushInterface;

import com.norvevia.db.ChatSqliteOpenHelper;
import com.norvevia.db.NewMessageSqliteOpenHelper;
import com.norvevia.entity.SelfPower;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.util.net.Connect;
import com.norvevia.util.net.HttpUrlHelper;
import com.norvevia.util.regex.Matcher;
import com.norvevia.view.InputMethodRelativeLayout;
import com.norvevia.view.sortlistview.ClearEditText;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends Activity implements View.OnClickListener,InputMethodRelativeLayout.OnSizeChangedListenner {
	
	private ImageView iv_logo;
	private InputMethodRelativeLayout layout_wel;
	/**
	 * Passed as the img extra to RegistActivity3; nothing in this class assigns it after
	 * initialization.
	 */
	private String img="";
	private RelativeLayout linearLayout1;
	private ClearEditText et_phonenumber;
	private ClearEditText et_pass;
	/**
	 * Account from the last load(View) call, with dashes removed; load(String) copies it into
	 * BanJiaApplication.telephone.
	 */
	private String phonenumber;
	/**
	 * Wait dialog shown while a login request runs; the login callback dismisses it on the failure
	 * paths.
	 */
	private Dialog dialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fetched first so load(View) can send it; if it is still null or empty when the user logs
		// in, the login is refused and the fetch is retried.
		BanJiaApplication.registrationID=JPushInterface.getRegistrationID(WelcomeActivity.this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		BanJiaApplication.isFrontPage="YES";
		BanJiaApplication.addActivity(this);
		// Failures in city selection are swallowed so the screen still opens.
		try {
			Utils.selectCity();
		} catch (Exception e) {
			
		}
		// Both helpers are constructed and discarded; no reference to either is kept.
		new ChatSqliteOpenHelper(WelcomeActivity.this);
		new NewMessageSqliteOpenHelper(WelcomeActivity.this);
		init();
		control();
		String result=SharedUtils.getString("loadMessage","");
		String cakephp=SharedUtils.getString("CAKEPHP","");
		// A non-empty cached reply means an earlier login succeeded, so its data object is
		// replayed to skip the form; if parsing fails, the stack trace is printed and the form
		// stays on screen.
		if(!result.equals(""))
		{
			try {
				// The CAKEPHP value saved with the reply is restored into HttpUrlHelper before
				// navigating.
				HttpUrlHelper.CAKEPHP=cakephp;
				JSONObject jso=new JSONObject(result);
				SharedUtils.setString("loadMessage",result);
				JSONObject json=jso.getJSONObject("data");
				BanJiaApplication.img=json.getString("img_icon");
				BanJiaApplication.r_name=json.getString("r_name");
				BanJiaApplication.u_id=json.getString("u_id");
				BanJiaApplication.token=json.getString("token");
				// Unlike in load(String), the phone number comes from the value saved at the last
				// successful login, because the form was never submitted.
				BanJiaApplication.telephone=SharedUtils.getString("phonenumber","");
				Intent intent=new Intent(this,LeftDrawerSample.class);
				intent.putExtra("token",json.getString("token"));
				intent.putExtra("u_id",json.getString("u_id"));
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
				// Finishing removes the login screen from the back stack.
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

	
	private void init() {
		iv_logo=(ImageView) findViewById(R.id.iv_logo);
		linearLayout1=(RelativeLayout) findViewById(R.id.linearLayout1);
		layout_wel=(InputMethodRelativeLayout) findViewById(R.id.layout_wel);
		et_phonenumber=(ClearEditText) findViewById(R.id.et_phonenumber);
		et_pass=(ClearEditText) findViewById(R.id.et_pass);
	    // Prefills the last number that logged in successfully.
	    String number=SharedUtils.getString("phonenumber", "");
	    if(!number.equals(""))
	    	et_phonenumber.setText(number);
	}

	private void control() {
		layout_wel.setOnSizeChangedListenner(this);
	}

	@Override
	public void onClick(View v) {
	
	}
	@Override
	public void onSizeChange(boolean shown, int w, int h) {
		        //shown是true的话，证明界面的大小发生了改变，否则没有改变
		        if(shown){
		          // When shown is true, a bottom padding of -120dp (converted to pixels by
		          // Utils.dip2px) and hiding linearLayout1 make room for the fields; the else
		          // branch undoes both.
		          layout_wel.setPadding(0, 0, 0, Utils.dip2px(WelcomeActivity.this, -120));
		          linearLayout1.setVisibility(View.GONE);
		         }else{
		          layout_wel.setPadding(0, 0, 0,0);
		          linearLayout1.setVisibility(View.VISIBLE);
		         }
		      }
	public void register(View d){
		Intent intent=new Intent(WelcomeActivity.this,RegistActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	public void lostPass(View d){ 
		 //找回密码
		Intent intent=new Intent(WelcomeActivity.this,FindPassActivity.class);
		// Dashes are removed, so 138-0000-0000 is passed as 13800000000.
		String phone=et_phonenumber.getText().toString().trim().replace("-", "");
		intent.putExtra("phone",phone);
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	
	public void background(View d){
		Utils.hideSoftInput(this);
	}
	public void load(View d){
		String phonenumber=et_phonenumber.getText().toString().trim().replace("-", "");
		WelcomeActivity.this.phonenumber=phonenumber;
		String password=et_pass.getText().toString().trim();
		if(!Connect.CheckNetwork(this)){
			Utils.showShortToast("请检查网络");
		}
		else
	   {
		// Only 11-character input is checked as a phone number; any other non-empty length, such
		// as a 7-character account, skips the check and is sent as typed.
		if(phonenumber.length()==11){
			if(!Matcher.verifyPhoneNumber(phonenumber)){
				Utils.showShortToast("请输入有效的手机号或账号！");
				return;
			}
		}else if(TextUtils.isEmpty(phonenumber)){
			
				Utils.showShortToast("账号不能为空！");
				return;
		}
		if(TextUtils.isEmpty(et_pass.getText())){
			Utils.showShortToast("密码不能为空！");
		}
		else if(BanJiaApplication.registrationID==null||BanJiaApplication.registrationID.equals("")){
			Utils.showShortToast("请检查网络！");
			BanJiaApplication.registrationID=JPushInterface.getRegistrationID(WelcomeActivity.this);
		}
		else {
			dialog=DialogUtil.getWaitDialog(WelcomeActivity.this, "登录中");
			dialog.show();
    	TelephonyManager mTelephonyMgr= (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
    	Map<String, Object> map=new HashMap<String, Object>();
		map.put("phone",phonenumber);
		map.put("pwd", password);
		map.put("d_name", android.os.Build.MODEL);
		String imei=mTelephonyMgr.getDeviceId();
		// A null device ID is sent as the string 0, so d_imei always has a value.
		if(imei==null)
			imei="0";
		map.put("d_imei",imei);
		map.put("c_ver",Utils.getVersion());
		map.put("c_os","Android"+android.os.Build.VERSION.RELEASE);
		map.put("d_type","Android");
		map.put("account",0);
		map.put("registrationID",BanJiaApplication.registrationID);
		PostAsyncTask task=new PostAsyncTask(WelcomeActivity.this, map,"/users/mbLogin");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject json=new JSONObject(result);
					// Code 1 saves the number as typed (trimmed, dashes kept) for prefilling and
					// automatic login, then load(String) completes the login.
					if(json.getInt("code")==1){
						SharedUtils.setString("phonenumber", et_phonenumber.getText().toString().trim());
						load(result);
					}else{
						dialog.dismiss();
						JSONObject message = json.getJSONObject("message");
						boolean noUser=message.has("NO_THE_USER");
						boolean wrongPwd=message.has("ERROR_PWD");
						// Checks run in this order: ERROR_PWD, then NO_THE_USER, then NO_PASSWORD
						// anywhere in the raw reply, which sends the user to RegistActivity; any
						// other failure only closes the dialog.
						if(wrongPwd){
							Utils.showShortToast("密码错误！");
						}else
						if(noUser){
							Utils.showShortToast("用户名不存在！");
						}else
						if(result.contains("NO_PASSWORD")){
							//没有完成注册，跳转到注册界面
							Utils.showShortToast("您还没有完成注册！请继续。");
							Intent intent=new Intent(WelcomeActivity.this,RegistActivity.class);
							startActivity(intent);
							 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
						}
						
					}
				} catch (Exception e) {
					// Any parse error, including a reply without code or message, is reported as a
					// network problem.
					dialog.dismiss();
					Utils.showShortToast("请检查网络");
				}

			}
		});
		task.executeByCheckSDK();
	   }
	}
	}
//获取要进入登录的数据
	public void load(String result) throws JSONException {
		// Throws JSONException if data or any of img_icon, r_name, u_id or token is missing; the
		// caller's catch turns that into the network toast.
		JSONObject jso = new JSONObject(result);
		// Caching the whole reply is what lets onCreate log in automatically on the next launch.
		SharedUtils.setString("loadMessage",result);
		JSONObject json = jso.getJSONObject("data");
		BanJiaApplication.img = json.getString("img_icon");
		BanJiaApplication.r_name = json.getString("r_name");
		BanJiaApplication.u_id = json.getString("u_id");
		BanJiaApplication.token = json.getString("token");
		BanJiaApplication.telephone = phonenumber;
		// 存储权限
		try {
			// Permission flags from opt are stored one by one and also as raw JSON; a missing or
			// malformed opt is ignored so the login still completes.
			JSONObject opt = json.getJSONObject("opt");
			Gson gson = new Gson();
			SelfPower selfPower = gson.fromJson(opt.toString(), SelfPower.class);
			SharedUtils.setString("n_n_a", selfPower.getN_n_a());
			SharedUtils.setString("n_n_m", selfPower.getN_n_m());
			SharedUtils.setString("n_d_a", selfPower.getN_d_a());
			SharedUtils.setString("n_c_a", selfPower.getN_c_a());
			SharedUtils.setString("selfPower", opt.toString());
		} catch (Exception e) {

		}
		// An r_name of anonymity goes to RegistActivity3 with an empty name and sex; this screen
		// is not finished, so Back returns to it.
		if (BanJiaApplication.r_name.equals("anonymity")) {
			Intent intent = new Intent(WelcomeActivity.this,	RegistActivity3.class);
			intent.putExtra("token", json.getString("token"));
			intent.putExtra("u_id", json.getString("u_id"));
			intent.putExtra("name", "");
			intent.putExtra("img", img);
			intent.putExtra("sex", "");
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
		} else {
			Intent intent = new Intent(this, LeftDrawerSample.class);
			intent.putExtra("token", BanJiaApplication.token);
			intent.putExtra("u_id", BanJiaApplication.u_id);
			startActivity(intent);
			// Every other user goes to LeftDrawerSample, and the login screen is finished.
			finish();
			overridePendingTransition(R.anim.push_left_in,	R.anim.push_left_out);
		}
	}
	public void loadByOther(View d){
		Intent intent=new Intent(WelcomeActivity.this,LoginByOther.class);
		
		startActivity(intent);
		 overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}
	@Override
	protected void onResume() {
		// isWelcome is true only while this screen is resumed; the MobclickAgent calls track the
		// page for analytics.
		BanJiaApplication.isWelcome=true;
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName()); 
		MobclickAgent.onResume( this);
	}
	@Override
	protected void onPause() {
		BanJiaApplication.isWelcome=false;
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName()); 
		MobclickAgent.onPause(this);
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	   @Override
	    public void onBackPressed() {
		   // BanJiaApplication.exit(false) runs before the default back handling closes this
		   // screen.
		   BanJiaApplication.exit(false);
	    	super.onBackPressed();
	    }
}
