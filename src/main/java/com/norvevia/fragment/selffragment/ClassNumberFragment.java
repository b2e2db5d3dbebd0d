/*
 * An Activity that shows the user's phone number and registration method, read from cached
 * user-info JSON, plus a row that opens the change-password screen. onCreate finds the views in
 * init, attaches listeners in control, and calls getSelfMes last because it writes into the views
 * init found. Forward navigation slides left and going back slides right.
 */
package com.norvevia.fragment.selffragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;
import com.norvevia.entity.UserSelf;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.google.gson.Gson;

import org.json.JSONObject;

public class ClassNumberFragment extends Activity implements View.OnClickListener {

	private TextView tv_phone, tv_reg;
	private LinearLayout iv_back, layout_changepass;
	private ACache cache;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_classnumber);
		BanJiaApplication.addActivity(this);
		init();
		control();
		getSelfMes();
	}

	// Fills in the phone number and registration method from the cached user info
	private void getSelfMes() {
		// The cache key is the current u_id followed by "mbGetUserInfo". If no entry is cached,
		// nothing is filled and both views keep their layout text.
		JSONObject object = cache.getAsJSONObject(LeftDrawerSample.u_id
				+ "mbGetUserInfo");
		if (object != null) {
			try {

				// If the "data" object is missing or reg_method is null, an exception is thrown
				// and caught. In the null case the phone number is already shown, so only tv_reg
				// stays unset.
				String data = object.getJSONObject("data").toString();
				Gson gson = new Gson();
				UserSelf user = gson.fromJson(data, UserSelf.class);
				tv_phone.setText(user.getNumber());
				// Any code other than the four listed falls through to the "手机" label.
				if (user.getReg_method().equals("rr")) {
					tv_reg.setText("人人");
				} else if (user.getReg_method().equals("qq")) {
					tv_reg.setText("QQ");
				} else if (user.getReg_method().equals("sw")) {
					tv_reg.setText("新浪微博");
				} else if (user.getReg_method().equals("wx")) {
					tv_reg.setText("微信");
				} else {
					tv_reg.setText("手机");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void init() {
		tv_reg = (TextView) findViewById(R.id.tv_reg);
		tv_phone = (TextView) findViewById(R.id.tv_phone);
		// The cache must exist before getSelfMes reads from it.
		cache = ACache.get(this);
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		layout_changepass = (LinearLayout) findViewById(R.id.layout_changepass);
	}

	private void control() {
		iv_back.setOnClickListener(this);
		layout_changepass.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.layout_changepass:
			Intent intent = new Intent(ClassNumberFragment.this,
					ChangePassFragment.class);
			startActivity(intent);
			overridePendingTransition(R.anim.push_left_in,R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Sets the slide-right animation for the finish that super.onBackPressed starts, mirroring
		// the push-left animation used when the change-password screen opens.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
