/*
 * Shares an invitation through QQ and, once a share completes, reports it to the server. After the
 * host activity is created, the fragment finds the invite button and attaches a click listener. A
 * click initializes the share SDK and opens a one-key share dialog preset to QQ, with this
 * fragment as the result listener. onComplete then posts the token, user id and Base64-encoded
 * platform name to a server endpoint, while cancel and error do nothing.
 */
package com.norvevia.fragment.invite;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.share.OnekeyShare;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Base64Coder;
import com.norvevia.util.Constant;
import com.norvevia.util.SharedUtils;
import com.norvevia.view.ImageButton;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class BlogFragment extends Fragment implements PlatformActionListener {

	private Button bt_invite;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_blog, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		control();
	}

	private void init() {
		// The button is looked up through the activity rather than this fragment's own view, so
		// this must run after onActivityCreated, and the cast requires that view to be an
		// ImageButton.
		bt_invite = (ImageButton) getActivity().findViewById(R.id.bt_qqinvite);
	}

	private void control() {
		bt_invite.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ShareSDK.initSDK(getActivity());
				share();
			}
		});
	}

	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.setTitle("班家");
		oks.setTitleUrl(Constant.ADD);
		// Uses the share text saved under "tem1" if there is one, otherwise the built-in invite
		// text with the address appended.
		String tem1 = SharedUtils
				.getString(
						"tem1",
						"班家是一个方便老师，家长，学生有效沟通的平台，在这里你可以找到属于你的班级家庭，你可以和班级成员无间隙沟通，你可以随时随地分享班级生活，快来一起加入吧！"
								+ Constant.ADD);
		oks.setText(tem1);
		oks.setUrl(Constant.ADD);
		oks.setComment("comment");
		oks.setSite("班家");
		oks.setSiteUrl(Constant.ADD);
		oks.setSilent(false);
		oks.setPlatform("QQ");
		// Registering this fragment sends share results to onComplete, onCancel and onError below.
		oks.setCallback(this);
		oks.show(getActivity());
	}

	@Override
	public void onCancel(Platform platform, int arg1) {

	}

	@Override
	public void onComplete(Platform platform, int arg1,
			HashMap<String, Object> arg2) {
		registRet();
	}

	@Override
	public void onError(Platform platform, int arg1, Throwable arg2) {
	}
	public void registRet() {
		// 访问接口，告诉服务器注册返回信息
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		// The platform id goes to the server Base64-encoded, like the other encoded request
		// fields.
		map.put("p_id", Base64Coder.encodeString("qq"));
		PostAsyncTask task = new PostAsyncTask(getActivity(),
				map, "/users/mbRetransmit");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					// A result that is not valid JSON or has no "code" lands in the catch and is
					// only printed.
					JSONObject job = new JSONObject(result);
					job.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}
}
