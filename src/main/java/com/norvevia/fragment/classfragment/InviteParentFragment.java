/*
 * Invites a relative of a given student to join the class by sharing a message through WeChat, QQ
 * or SMS. The student comes from the one-argument constructor and is read by control and share.
 * onActivityCreated runs init, which starts ShareSDK and finds views, then control, which fills
 * the names and attaches a relation picker to the text field. Tapping a channel calls share, which
 * requires a relation and builds the message text before opening OnekeyShare. A completed share
 * then posts a retransmit record through registRet. onDestroy stops ShareSDK.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.entity.UserSelf;
import com.norvevia.share.OnekeyShare;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Base64Coder;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 指定家长
 * 
 */
@SuppressLint("ValidFragment")
public class InviteParentFragment extends Fragment implements View.OnClickListener,
		AdapterView.OnItemSelectedListener, PlatformActionListener {
	private TextView tv_who, tv_name;
	private EditText et_other;
	private RelativeLayout layout_qq, layout_phone, layout_blog;
	private LinearLayout iv_back;
	/**
	 * Student whose relative is being invited. Only the one-argument constructor sets it, and the
	 * no-argument constructor leaves it null.
	 */
	private UserSelf user;

	public InviteParentFragment() {

	}

	public InviteParentFragment(UserSelf user) {
		this.user = user;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_inviteparent, container,
				false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		control();
	}

	private void init() {
		// Initialised here and stopped in onDestroy, so the SDK lives for the fragment's lifetime.
		ShareSDK.initSDK(this.getActivity());
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		tv_name = (TextView) getActivity().findViewById(R.id.tv_name);
		tv_who = (TextView) getActivity().findViewById(R.id.tv_who);
		et_other = (EditText) getActivity().findViewById(R.id.et_other);
		layout_qq = (RelativeLayout) getActivity().findViewById(R.id.layout_qq);
		layout_blog = (RelativeLayout) getActivity().findViewById(R.id.layout_blog);
		layout_phone = (RelativeLayout) getActivity().findViewById(
				R.id.layout_phone);
	}

	private void control() { 
		layout_qq.setOnClickListener(this);
		layout_blog.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		tv_name.setText(user.getR_name());
		tv_who.setText("你邀请" + user.getR_name() + "的");

		et_other.setOnClickListener(new View.OnClickListener() { // 选择关系或输入关系

					@Override
					public void onClick(View arg0) {

						// Seven fixed relations are offered. Picking the last one opens a
						// free-text dialog instead of using the label.
						new SingleSelectDialog(
								getActivity(),
								new String[] { "爸爸", "妈妈", "爷爷",
										"奶奶", "姥姥", "姥爷", "其他" },
								"选择关系",
								new SingleSelectDialog.OnSelectKey() {
									@Override
									public void getSelectKey(String str,
											int position) {
										// The typed relation replaces the field's text. Cancelling
										// leaves the previous value in place.
										if (str.equals("其他")) {// 选择其他
											DialogUtil
													.inputDialog(
															getActivity(),
															"请输关系",
															"确定",
															"取消",
															null,
															null,
															new DialogUtil.InputCallBack() {
																@Override
																public void onOKClick(
																		String content) {
																	et_other
																			.setText(""
																					+ content);
																}

																@Override
																public void onCancleClick() {

																}
															}, 0, 100).show();
										} else { 
												et_other.setText(str + "");  
										}
									}
								}).show();
					}
				});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;
		case R.id.layout_blog:// 微信

			// Each layout maps to a platform name passed to OnekeyShare.setPlatform: layout_blog
			// to "Wechat", layout_qq to "QQ", layout_phone to "ShortMessage".
			share("Wechat");
			break;
		case R.id.layout_qq:
			share("QQ");
			break;
		case R.id.layout_phone:
			share("ShortMessage");
			break;
		default:
			break;
		}

	} 
	
	private void share(String thirdName){
		String par = et_other.getText().toString();
		// Sharing is blocked until a relation is chosen or typed.
		if (TextUtils.isEmpty(par)) {
			Utils.showShortToast("请输入或选择关系！");
		} else {
			OnekeyShare oks = new OnekeyShare();
			// 设置状态栏中的通知样式
			oks.setNotification(R.drawable.ic_launcher,"班家分享");
			oks.setAddress("");
			oks.setTitle("班家");
			oks.setTitleUrl(Constant.ADD);
			String name;
			// An s_id of "sid" means no school prefix. Otherwise the prefix is the school name
			// plus the school suffix and a dash, and it is used only by the fallback text.
			if (ClassRoomActivity.userclass.getS_id().equals("sid")){ 
				name = ""; 
			}else{
				name = ClassRoomActivity.userclass.getS_name() + "学校" + "-";
			}
			String clasname;
			try { 
				String[] s1 = SharedUtils.getString("tem3", "{#parent},你好,我是{#class}班的{#name},这也是属于你的班级,快来加入吧！" ).split("{#class}|{#parent}|{#name}");
				oks.setText(s1[0]+ ClassRoomActivity.userclass.getName()+s1[1]+user.getR_name()+"的"+par+s1[2]+ClassRoomActivity.userclass.getName()+s1[3]+BanJiaApplication.r_name+s1[4]);
			} catch (Exception e) {
				// Fallback message built without a template. "班" is appended unless the name
				// already ends with it; for example, "3" becomes "3班". A nonzero class number is
				// inserted in parentheses, and Constant.ADD is appended at the end.
				if(ClassRoomActivity.userclass.getName().endsWith("班")){  
					clasname = ClassRoomActivity.userclass.getName();
				}else{
					clasname = ClassRoomActivity.userclass.getName() + "班";
				} 
				if (ClassRoomActivity.userclass.getNumber() != 0) { 
					oks.setText(user.getR_name() + "的" + par + "，你好，我是"
							+ name + clasname + "(班号:"
							+ ClassRoomActivity.userclass.getNumber() + ")的"
							+ BanJiaApplication.r_name + "，这也是属于你的班级，快来加入吧！"
							+ Constant.ADD);
				} else {
					oks.setText(user.getR_name() + "的" + par + "，你好，我是"
							+ name + clasname
							+ "的" + BanJiaApplication.r_name + "，这也是属于你的班级，快来加入吧！"
							+ Constant.ADD);
				}
			}  
			// Constant.ADD is used as the title link, the shared URL and the site URL.
			oks.setUrl(Constant.ADD);
			oks.setSite("班家");
			oks.setSiteUrl(Constant.ADD);
			oks.setSilent(false);
			oks.setPlatform(thirdName);
			// Share results come back to this fragment. Only onComplete acts on them.
			oks.setCallback(this);
			oks.show(getActivity());
		}
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Position 2 shows the relation field, and any other position hides it as INVISIBLE, so it
		// keeps its layout space.
		if (position == 2) {
			et_other.setVisibility(View.VISIBLE);
		} else {
			et_other.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onDestroy() {
		ShareSDK.stopSDK(this.getActivity());
		super.onDestroy();
	}

	@Override
	public void onCancel(Platform arg0, int arg1) {

	}

	@Override
	public void onComplete(Platform arg0, int arg1, HashMap<String, Object> arg2) {
		// A completed share reports the retransmit to the server. Cancel and error do nothing.
		registRet();
	}

	@Override
	public void onError(Platform arg0, int arg1, Throwable arg2) {
		
	}

	// 分享
	public void registRet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		// p_id is the Base64 encoding of the fixed string "qq", whatever platform was chosen.
		map.put("p_id", Base64Coder.encodeString("qq"));
		final PostAsyncTask task = new PostAsyncTask(this.getActivity(), map, "/users/mbRetransmit");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					// Only the response code is parsed, and the result is not used. Parse failures
					// are printed to the log.
					new JSONObject(result).getInt("code");
				} catch (Exception e) {
				e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}
}
