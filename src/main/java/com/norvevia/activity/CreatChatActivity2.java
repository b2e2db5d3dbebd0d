/*
 * Lets the user name a new group chat for the class members handed over by the previous screen and
 * submits it to the server. onCreate reads the "users" extra before init binds the views and
 * control fills them, so control depends on that order. finish(View) builds the request from the
 * edited name and that list. On a success code it closes this screen and the earlier chat-creation
 * screen.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvevia.entity.UserMessage;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.sortlistview.ClearEditText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CreatChatActivity2 extends BaseActivity {
	private ClearEditText et_name;
	private TextView tv_number;

	private ArrayList<UserMessage> users;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_create_chat2);
		users = (ArrayList<UserMessage>) getIntent().getSerializableExtra(
				"users");
		init();
		control();
	}

	private void init() {
		et_name = (ClearEditText) findViewById(R.id.et_name);
		tv_number = (TextView) findViewById(R.id.tv_number);
	}

	private void control() {
		// The suggested name joins the current user's name with the first two invitees' names,
		// followed by a trailing marker.
		et_name.setText(BanJiaApplication.r_name + ","
				+ users.get(0).getName() + "," + users.get(1).getName() + "等");
		tv_number.setText("邀请了" + users.size() + "名班级成员");
	}

	public void back(View v) {
		onBackPressed();
	}

	public void finish(View v) {
		String name = et_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			Utils.showShortToast("群聊名不能为空！");
			return;
		}
		// Appends a member count that includes the creator unless the name already carries the
		// count suffix. For example, 3 invitees and the name "A" give "A(4人)".
		if (!name.contains("人)")) {
			name += "(" + (users.size() + 1) + "人)";
		}
		String[] u = new String[users.size()];
		String ids = "";
		// Each id is prefixed with a comma, so the result starts with one that substring(1) strips
		// later. For ids x and y, ids becomes ",x,y" and the request sends "x,y".
		for (int i = 0; i < users.size(); i++) {
			u[i] = users.get(i).get_id();
			ids += "," + users.get(i).get_id();
		}
		final Dialog dialog = DialogUtil.getWaitDialog(this, "创建中");
		dialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("name", name);
		map.put("users", ids.substring(1));
		map.put("c_id", ClassRoomActivity.classid);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/chats/mbcreateGroupChat");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						// Closes the earlier creation screen through its static reference, so
						// going back does not land on it.
						if (CreatChatActivity.createChatActivity != null) {
							CreatChatActivity.createChatActivity.finish();
						}
						finish();
						overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after success, after a non-1 code and after a parse failure alike. Only a
				// code of 1 closes the screen.
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
