/*
 * Shows a WeChat invite button and, when it is tapped, opens a one-key share dialog preset to the
 * WeChat platform with a title, link and invite text. The fragment is its own share callback:
 * cancel, error and completion each hide the soft keyboard, and only completion goes on to post
 * the user's token, user id and an encoded platform code to "/users/mbRetransmit". The button is
 * looked up in onActivityCreated, which runs after onCreateView has inflated the layout.
 */
package com.norvevia.fragment.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.share.OnekeyShare;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Base64Coder;
import com.norvevia.util.Constant;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.ImageButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WeChatFragment extends Fragment implements PlatformActionListener {
	private Button bt_weixininvite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_wechat, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run before control, which attaches the click listener to the button init
		// finds.
		init();
		control();
	}

	private void init() {
		bt_weixininvite = (ImageButton) getActivity().findViewById(
				R.id.bt_weixininvite);
	}

	private void control() {
		bt_weixininvite.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The SDK is initialized on every tap, right before the share dialog is built.
				ShareSDK.initSDK(getActivity());
				share();
			}
		});
	}

	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, "班家分享");

		// title标题
		oks.setTitle("班家");
		oks.setTitleUrl(Constant.ADD);
		// text是分享文本
		String tem1 = SharedUtils.getString("tem1",
				"班家是一个方便老师，家长，学生有效沟通的平台，在这里你可以找到属于你的班级家庭，你可以和班级成员无间隙沟通，你可以随时随地分享班级生活，快来一起加入吧！"+Constant.ADD);
		// A "tem1" value saved in shared preferences replaces the built-in invite text; the
		// default text ends with Constant.ADD so the link is part of the message.
		oks.setText(tem1);
		oks.setUrl(Constant.ADD);
		oks.setComment("comment");
		oks.setSite("班家");
		oks.setSiteUrl(Constant.ADD);
		oks.setSilent(false);
		oks.setPlatform("Wechat");
		// Registers this fragment so onComplete, onCancel or onError receive the share result.
		oks.setCallback(this);
		oks.show(getActivity());
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {
		Utils.hideSoftInput(getActivity());
	}

	@Override
	public void onComplete(Platform plat, int arg1,
			HashMap<String, Object> arg2) {
		Utils.hideSoftInput(getActivity());
		// Only a completed share is reported to the server.
		registRet();
	}

	// Reports the completed WeChat share to the server
	public void registRet() {
		// These entries form the POST body, and p_id carries the platform code "wx"
		// Base64-encoded.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("p_id", Base64Coder.encodeString("wx"));
		PostAsyncTask rrTask = new PostAsyncTask(getActivity(), map,
				"/users/mbRetransmit");
		rrTask.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				// A result that is not JSON or has no integer "code" throws here and is only
				// printed to the log.
				try {
					JSONObject ob = new JSONObject(result);
					ob.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		rrTask.executeByCheckSDK();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		Utils.hideSoftInput(getActivity());
	}

	@Override
	public void onResume() {
		// Hides the keyboard through both the activity and the application instance before
		// resuming.
		Utils.hideSoftInput(getActivity());
		Utils.hideSoftInput(BanJiaApplication.getInstance());
		super.onResume();
	}
}
