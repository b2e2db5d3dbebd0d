/*
 * Shows three on/off switches for one class member's settings and keeps them in step with the
 * server. It first fills the switches from the class options cached in ClassRoomActivity. It then
 * posts a request for the member's current settings and, if the reply's code is 1, overwrites the
 * switches with them. Each later flip by the user posts one key with a 0/1 value, and a successful
 * post also updates the cached options.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.entity.ClassPower;
import com.norvevia.entity.UserSelf;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Utils;
import com.norvevia.view.switchbtn.SwitchButton;
import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SpeakPowerFragment extends Fragment implements
		OnClickListener,OnCheckedChangeListener {
	
	/**
	 * Member whose settings are shown; getMessage, control and setPower all dereference it, so the
	 * fragment depends on the one-argument constructor having set it.
	 */
	private UserSelf user;
	private TextView tv_name;
	private LinearLayout iv_back;
	private SwitchButton toggleButton1,toggleButton2,toggleButton3;
	/**
	 * Shared options object from ClassRoomActivity; setPower writes each confirmed change back
	 * into it.
	 */
	private ClassPower power;
	
	public SpeakPowerFragment(UserSelf user) {
		super();
		this.user = user;
	}

	public SpeakPowerFragment() {
		super();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_speakpower, container, false);
	}
	
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		getMessage();
	}
	
	private void getMessage(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("o_id", user.get_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbGetUserSetByClass");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("ppppppppppppp"+result);
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					if(code==1){
						JSONObject data = obj.getJSONObject("data");
						Gson gson = new Gson();
						// This local object shadows the power field, so the server values reach
						// only the switches, not the cached options.
						ClassPower power = gson.fromJson(data.toString(), ClassPower.class);
						toggleButton1.setChecked(inttoboolean(power.getU_s_l()));
						toggleButton2.setChecked(inttoboolean(power.getU_s_c()));
						toggleButton3.setChecked(inttoboolean(power.getU_r_d()));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// listeners are attached only after the loaded settings are shown
				control();
			}
		});
		task.executeByCheckSDK();
		// Fills the switches from the cached options; the change listeners are attached only in
		// the reply callback, so these calls trigger no setPower.
		if(power!=null){
			toggleButton1.setChecked(inttoboolean(power.getU_s_l()));
			toggleButton2.setChecked(inttoboolean(power.getU_s_c()));
			toggleButton3.setChecked(inttoboolean(power.getU_r_d()));
		}
	}
	
	private void init() {
		// Cached options for the current class; may be null, which getMessage and setPower both
		// check.
		power = ClassRoomActivity.userclass.getOptions();
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		tv_name = (TextView) getActivity().findViewById(R.id.tv_name);
		toggleButton1 = (SwitchButton) getActivity().findViewById(R.id.toggleButton1);
		toggleButton2 = (SwitchButton) getActivity().findViewById(R.id.toggleButton2);
		toggleButton3 = (SwitchButton) getActivity().findViewById(R.id.toggleButton3);
	}
	
	private void control() {
		iv_back.setOnClickListener(this);
		tv_name.setText(user.getR_name());
		toggleButton1.setOnCheckedChangeListener(this);
		toggleButton2.setOnCheckedChangeListener(this);
		toggleButton3.setOnCheckedChangeListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				getActivity().onBackPressed();
				break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Maps each switch to its setting key: toggleButton1 to u_s_l, toggleButton2 to u_s_c,
		// toggleButton3 to u_r_d.
		switch (buttonView.getId()) {
			case R.id.toggleButton2:
				setPower("u_s_c", booleantoint(isChecked));
				break;
			case R.id.toggleButton3:
				setPower("u_r_d", booleantoint(isChecked));
				break;
			case R.id.toggleButton1:
				setPower("u_s_l", booleantoint(isChecked));
				break;
		}
	}
	
	/**
	 * Only 1 counts as on; 0, 2 or any other value gives false.
	 */
	public boolean inttoboolean(int i){
		return i==1?true:false;
	}
	
	/**
	 * true becomes 1 and false becomes 0, the values inttoboolean reads back as on and off.
	 */
	public int booleantoint(boolean b){
		return b==true?1:0;
	}
	
	
	/**
	 * Posts one setting change, for example s_k u_s_c with s_v 1 when toggleButton2 is switched
	 * on. On code 1 it copies s_v into the matching field of the cached options; otherwise it
	 * shows a permission toast and leaves the switch where the user put it.
	 */
	public void setPower(final String s_k, final int s_v) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("o_id", user.get_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		map.put("s_k", s_k);
		map.put("s_v", s_v);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbSetUserSetByClass");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					System.out.println("ppppppppppppp"+result);
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (code == 1) {
						// This null check guards the whole else-if chain below; an unknown key
						// changes nothing.
						if(power!=null)
						if(s_k.equals("u_s_c")){
							power.setU_s_c(s_v);
						}else if(s_k.equals("u_s_l")){
							power.setU_s_l(s_v);
						}else if(s_k.equals("u_r_d")){
							power.setU_r_d(s_v);
						}
					}else{
						Utils.showShortToast("您没有该权限");
					}
				} catch (Exception e) {
					// A reply that is not JSON or lacks an int code also ends here with the same
					// toast.
					Utils.showShortToast("您没有该权限");
				}
			}
		});
		task.executeByCheckSDK();
	}
}
