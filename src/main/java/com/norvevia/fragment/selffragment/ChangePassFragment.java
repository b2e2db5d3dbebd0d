/*
 * Lets the user change their password. After layout setup and registration with the application,
 * the old and new password fields and a checkbox are bound, then the checkbox is wired to unmask
 * the new password. The ensure handler validates both fields and hands them to changepass, which
 * posts them with the application's stored u_id and token. A success code closes the screen
 * through onBackPressed, which hides the keyboard and plays a slide-out animation.
 */
package com.norvevia.fragment.selffragment;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Utils;
import com.norvevia.view.sortlistview.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassFragment extends Activity {

	private CheckBox cb_show;
	private ClearEditText et_pass1, et_pass2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The window feature must be requested before setContentView; Android rejects the request
		// once content has been added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_changepass);
		BanJiaApplication.addActivity(this);
		init();
		// init must run first, because control uses cb_show, which stays null until init has
		// looked it up.
		control();
	}

	private void init() {
		et_pass1 = (ClearEditText) findViewById(R.id.et_pass1);
		et_pass2 = (ClearEditText) findViewById(R.id.et_pass2);
		cb_show = (CheckBox) findViewById(R.id.cb_show);
	}

	private void control() {

		cb_show.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton arg0,
					boolean isChecked) {
				// Toggle between visible and hidden password text
				if (isChecked) {
					// Only the new-password field et_pass2 is toggled; et_pass1 keeps the input
					// type from its layout.
					et_pass2.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				} else {
					et_pass2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}
			}
		});
	}

	public void back(View v) {
		onBackPressed();
	}

	/**
	 * Checks run in order and the first failing one shows its toast and stops. The length is
	 * measured after trim, so " 12345 " becomes 5 characters and is rejected.
	 */
	public void ensure(View v) {
		String pass1 = et_pass1.getText().toString().trim();
		String pass2 = et_pass2.getText().toString().trim();

		if (TextUtils.isEmpty(pass1)) {
			Utils.showShortToast("请输入原密码！");
		} else if (TextUtils.isEmpty(pass2)) {
			Utils.showShortToast("请输入新密码");
		} else if (pass2.length() < 6) {
			Utils.showShortToast("密码长度不能少于六位！");
		} else {
			changepass(pass1, pass2);
		}
	}

	private void changepass(String pass1, String pass2) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		map.put("opwd", pass1);
		map.put("npwd", pass2);
		PostAsyncTask mTask = new PostAsyncTask(this, map,
				"/users/mbUpdatePwd");
		mTask.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("regresult" + result);
					JSONObject ob = new JSONObject(result);
					// Only code 1 counts as success and any other code shows the failure toast; a
					// result that is not JSON or lacks "code" just prints the stack trace, with no
					// toast.
					if (ob.getInt("code") == 1) {
						Utils.showShortToast("密码修改成功！");
						onBackPressed();
					} else {
						Utils.showShortToast("密码验证失败！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		mTask.executeByCheckSDK();
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before the activity finishes, and the transition is set after
		// super so it applies to this exit.
		Utils.hideSoftInput(this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

}
