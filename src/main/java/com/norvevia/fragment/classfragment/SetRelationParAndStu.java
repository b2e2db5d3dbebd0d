/*
 * Lets the user pick which student in the current class the member `user` is a parent of, and
 * which relation they have, then posts the link to the server. Flow: `onActivityCreated` calls
 * `init` to look up views and `control` to fill and wire them. Tapping the student field loads the
 * class's checked students from the local FinalDb store into a single-choice dialog. The chosen
 * list index goes into the shared static `position`. `setRelation` validates both fields, builds
 * the request map, posts it, and on server code 1 returns to `MemberFragment`.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.entity.UserMessage;
import com.norvevia.entity.UserSelf;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.sysappopen.SingleSelectDialog.OnSelectKey;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.InputCallBack;
import com.norvevia.util.Utils;
import com.norvevia.view.ImageButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class SetRelationParAndStu extends Fragment implements
		OnClickListener, OnItemSelectedListener {
	
	/**
	 * Member being set as a parent. `control` and `setRelation` dereference it, so it must come
	 * from the one-argument constructor.
	 */
	private UserSelf user;
	private ArrayList<String> lists;
	private TextView tv_name;
	private Button bt_submit;
	private ImageView iv_lookup,iv_select;
	private LinearLayout iv_back;
	private EditText et_other;
	private TextView textview2;
	private FinalDb db;
	/**
	 * Index into `users` of the chosen student, or -1 if none has been chosen. It is static, so
	 * its value outlives a single fragment instance.
	 */
	private static int position = -1;
	/**
	 * Filled by `getStudentsMessage`, in the same order as the dialog entries, so `position`
	 * indexes it directly.
	 */
	private ArrayList<UserMessage> users;
	private TextView et_relation;
	
	public SetRelationParAndStu() {
		super();
	}
	
	public SetRelationParAndStu(UserSelf user) {
		super();
		this.user = user;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_setrelation, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// `init` and then `control` run here because both look views up through the activity,
		// which needs the inflated layout attached.
		init();
		control();
	}
	
	private void init(){
		db = FinalDb.create(getActivity());
		// Views are found through the activity's hierarchy, not this fragment's root view.
		et_relation = (TextView) getActivity().findViewById(R.id.et_relation);
		iv_select = (ImageView) getActivity().findViewById(R.id.iv_select);
		tv_name = (TextView) getActivity().findViewById(R.id.tv_name);
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		et_other = (EditText) getActivity().findViewById(R.id.et_other);
		textview2 = (TextView) getActivity().findViewById(R.id.textView2);
		// The found view is cast to the project's `ImageButton` and stored in a `Button` field, so
		// that class must extend `Button`.
		bt_submit = (ImageButton) getActivity().findViewById(R.id.bt_submit);
		iv_lookup = (ImageView) getActivity().findViewById(R.id.iv_lookup);
	}
	
	private void control() {
		tv_name.setText(user.getR_name());
		iv_back.setOnClickListener(this);
		et_other.setOnClickListener(this);
		textview2.setText("设置" + user.getR_name() + "为哪位学生的家长");
		bt_submit.setOnClickListener(this);
		iv_lookup.setOnClickListener(this);
		iv_select.setOnClickListener(this);
		et_relation.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				getActivity().onBackPressed();
				break;
			case R.id.bt_submit:
				setRelation();
				break;
			case R.id.et_other:
				// The chosen relation text is written straight into `et_other`, which
				// `setRelation` later reads as the relation type.
				new SingleSelectDialog(getActivity(), 
						new String[] { "爸爸", "妈妈", "爷爷", "奶奶", "姥爷", "姥姥", "家长"}, "选择关系", 
						new SingleSelectDialog.OnSelectKey() {
					
					@Override
					public void getSelectKey(String key, int keyint) {
						if(key.equals("其他")){
							DialogUtil.inputDialog(getActivity(), "请输关系", "确定", "取消", null, null, new InputCallBack() {
								
								@Override
								public void onOKClick(String strMessage) {
									et_other.setText(""+strMessage);
								}
								
								@Override
								public void onCancleClick() {
									
								}
							}, 0, 100).show();
						}else{
							et_other.setText(""+key);
						}
					}
				}).show();
				break;
			case R.id.et_relation:
				getStudentsMessage();
				break;
			case R.id.iv_lookup:
				getStudentsMessage();
				break;
		}
	}
	
	public void getStudentsMessage(){
		// Only rows matching the logged-in user id and the current class id are returned. The role
		// must contain "students" and `checked` must equal 1.
		users = (ArrayList<UserMessage>)db.findAllByWhere(UserMessage.class, 
				"u_id=\"" + BanJiaApplication.u_id + "\" and c_id=\""
						+ ClassRoomActivity.classid + "\" and role like \"%students%\" and checked=1");
		// Builds one label per student at the same index. For example, name "Li" with sn "A1"
		// becomes "Li(A1)", and an empty sn gives just "Li".
		String[] username = new String[users.size()];
		for(int i = 0; i < users.size(); i++){
			if(!TextUtils.isEmpty(users.get(i).getSn())){
				username[i] = users.get(i).getName()+"("+users.get(i).getSn()+")";
			}else{
				username[i] = users.get(i).getName();
			}
		}
		
		new SingleSelectDialog(getActivity(), username, "请选择学生", new OnSelectKey() {
			@Override
			public void getSelectKey(String key, int keyint) {
				// `keyint` is the list index, kept so `setRelation` can read that student's id
				// from `users`.
				position = keyint;
				et_relation.setText(key);
			}
		}).show();
	}
	
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// `et_other` is shown only when item index 2 is selected and is hidden (but keeps its
		// space) otherwise.
		if(position==2){
			et_other.setVisibility(View.VISIBLE);
		}else{
			et_other.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		
	}

	public void setRelation() {
		String stuName = et_relation.getText().toString();
		String rel = et_other.getText().toString();
		// The student is checked first, so only one toast appears even when both fields are empty.
		if(TextUtils.isEmpty(stuName)){
			Utils.showShortToast("请选择学生姓名！");
		}else if(TextUtils.isEmpty(rel)){
			Utils.showShortToast("请选择或输入学生家长关系！");
		}else{
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("m_id", user.get_id());
			map.put("c_id", ClassRoomActivity.classid);
			// Title joins the two values with a dot. For example, student "Li" and relation text
			// "X" give "Li.X".
			map.put("title", stuName+"."+rel);
			map.put("role", "parents");
			// the selected student's id is only sent when it has at least 20 characters
			if(position != -1 && users.get(position).get_id().length() >= 20){
				String re_id = users.get(position).get_id();
				map.put("re_id", re_id);
			}
			// The name and relation are sent on every request, whether or not `re_id` was added.
			map.put("re_name", stuName);
			map.put("re_type", rel);
			PostAsyncTask task = new PostAsyncTask(getActivity(),map, "/classes/mbSetTitle");
			task.setTaskCallBack(new PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						// A non-1 code and a parse failure both end in the same failure toast.
						JSONObject obj = new JSONObject(result);
						int code = obj.getInt("code");
						if (code == 1) {
							// On success the class screen switches to the member list before the
							// toast shows.
							ClassRoomActivity.changeFragment(new MemberFragment());
							Utils.showShortToast("操作成功！");
						} else {
							Utils.showShortToast("设置失败！请稍候再试");
						}
					} catch (Exception e) {
						Utils.showShortToast("设置失败！请稍候再试");
						e.printStackTrace();
					}
				}
			});
			task.executeByCheckSDK();
		}
	}
}
