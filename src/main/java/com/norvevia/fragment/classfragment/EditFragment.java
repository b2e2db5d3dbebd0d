/*
 * Edits either the class name or the class introduction in one layout, chosen by the type passed
 * to the constructor. After the views are found, control shows the matching field, fills it with
 * the given text and sets the title. The save click validates the trimmed text and setMessage
 * posts it under the key "name" or "info" to /classes/mbSetClassInfo. On success the new value is
 * written to the shared ClassRoomActivity.userclass and the fragment goes back.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.sortlistview.ClearEditText;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class EditFragment extends Fragment implements View.OnClickListener{
private LinearLayout iv_back;
private int type;
private String content;
private TextView tv_title;
private Button iv_add;
private ClearEditText et_class;
private EditText et_introduce;

/**
 * Type 1 edits the name; any other value, including 0 from the empty constructor, edits the
 * introduction.
 */
public EditFragment(int type,String content){
	this.type= type;
	this.content = content;
}
public EditFragment(){
	
}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_class_edit, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		control();
	}
	private void init(){
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		tv_title = (TextView) getActivity().findViewById(R.id.tv_title);
		iv_add = (Button) getActivity().findViewById(R.id.iv_add);
		et_class = (ClearEditText) getActivity().findViewById(R.id.et_class);
		et_introduce = (EditText) getActivity().findViewById(R.id.et_introduce);
		
	}
	private void control(){
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// Only one input is visible at a time, and the save click checks the same type to read the
		// matching field.
		if(type==1){
			et_class.setVisibility(View.VISIBLE);
			et_introduce.setVisibility(View.GONE);
			et_class.setText(content);
			tv_title.setText("设置班级名称");
		}else{
			et_class.setVisibility(View.GONE);
			et_introduce.setVisibility(View.VISIBLE);
			et_introduce.setText(content);
			tv_title.setText("设置班级介绍");
		}
	}
	@Override
	public void onPause() {
		// Hides the soft keyboard before the fragment leaves the screen.
		Utils.hideSoftInput(getActivity());
		super.onPause();
	}
	@Override
	public void onClick(View v) {
		 switch (v.getId()) {
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;
		case R.id.iv_add:
			if(type==1){
				// The name is trimmed and must be non-blank and at least 4 characters: "abc" is
				// rejected and "ab c" passes. The introduction only has to be non-blank.
				if (StringUtils.isBlank(et_class.getText().toString().trim())) {
					Utils.showShortToast("班级名称不能为空！");
				} else if (et_class.getText().toString().trim().length() < 4) {
					Utils.showShortToast("班级名称不能少于4个字符！");
				} else {
					setMessage("name",et_class.getText().toString().trim());
				}
			}else{
				if (StringUtils.isBlank(et_introduce.getText().toString().trim())) {
					Utils.showShortToast("班级介绍不能为空！");
				} else {
					setMessage("info",et_introduce.getText().toString().trim());
				}
			}
			
			break;

		default:
			break;
		}
	}
	 /**
	  * The parameters shadow the fields: type here is the request key "name" or "info", not the
	  * int field.
	  */
	 private void setMessage(final String type,final String content) {
			Map<String, Object> map = new HashMap<String, Object>();
			 map.put("u_id", BanJiaApplication.u_id);
			 map.put("token", BanJiaApplication.token);
			 map.put("c_id", ClassRoomActivity.classid);
			 map.put(type,content);
			PostAsyncTask task = new PostAsyncTask(getActivity(), map,"/classes/mbSetClassInfo");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						System.out.println("regresult" + result);
						JSONObject object = new JSONObject(result);
						// On success the shared object is updated before going back, so the
						// previous screen can read the new value; a non-1 code shows a failure
						// message and a parse error is only logged.
						if (object.getInt("code") == 1) {
							if(type.equals("name")){
							ClassRoomActivity.userclass.setName(content);
							}else{
								ClassRoomActivity.userclass.setInfo(content);
							}
							getActivity().onBackPressed();
							Utils.showShortToast("设置成功！");
						}else{
							Utils.showShortToast("设置失败！");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			task.executeByCheckSDK();
		}
}
