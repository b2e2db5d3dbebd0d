/*
 * Lets the user assign titles to one class member. It lists preset titles for a teacher or a
 * student, adds the member's current titles that are not presets, and ends with a tile for typing
 * a new one. Checking or unchecking a tile's checkbox rebuilds the member's comma-joined title
 * string and posts it through setTitle, which stores it in the member object only when the server
 * answers code 1. init must run before control, and control builds the tiles in alljobs order.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.entity.UserSelf;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.InputCallBack;
import com.norvevia.util.Utils;
import com.norvevia.view.switchbtn.SwitchButton;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class PowerToFragment extends Fragment implements OnClickListener{
	private LinearLayout iv_back;
	private TextView tv_name;
	private TextView tv_mes,tv_head;
	
	private RelativeLayout layout_bo;
	
	private TextView tv_job;
	
	private GridLayout ll_job;
	/**
	 * Tile labels in display order: the presets, then any current titles that are not presets,
	 * then the add label last.
	 */
	private ArrayList<String> alljobs;
	
	private SwitchButton tb_inform;
	private String role;
	private ArrayList<String> job=null;
	private ArrayList<String> nojob=null;
	/**
	 * The member's title string split once in control; createRole checks new tiles against this
	 * split, not against the updated title.
	 */
	private String[] titles;

	/**
	 * 1 while the switch is on, else 0. It is sent only with the next setTitle call, as onduty for
	 * teachers or alert for students, so toggling the switch alone sends nothing.
	 */
	private int broad=0;
	
	private UserSelf user;
	
	public PowerToFragment(){
		
	}
	
	/**
	 * role picks the preset list and the role value sent; any value other than "teacher" is
	 * handled as a student.
	 */
	public PowerToFragment(UserSelf user,String role){
		this.user=user;
		this.role=role;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.fragment_powerto, container,false);
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		init();
		
		control();
	}
	
	/**
	 * Looks views up through the activity rather than the inflated view, so the fragment's layout
	 * must already be attached, as it is by onActivityCreated.
	 */
	private void init(){
		tv_mes=(TextView)getActivity().findViewById(R.id.tv_mes);
		tv_head=(TextView)getActivity().findViewById(R.id.tv_head);
		iv_back=(LinearLayout)getActivity().findViewById(R.id.iv_back);
		tv_name=(TextView)getActivity().findViewById(R.id.tv_name);
		tv_job=(TextView)getActivity().findViewById(R.id.tv_job);
		ll_job=(GridLayout)getActivity().findViewById(R.id.ll_job);
		tb_inform=(SwitchButton)getActivity().findViewById(R.id.tb_inform);
		layout_bo=(RelativeLayout)getActivity().findViewById(R.id.layout_bo);
	}
	
	private void control(){
		iv_back.setOnClickListener(this);
		
		tv_name.setText(user.getR_name());
		
		tb_inform.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					broad=1;
				}else{
					broad=0;
				}
			}
		});

		tv_job.setText("任命"+user.getR_name()+"为:");
		
		job=new ArrayList<>();
		String title = user.getTitle();
		// An empty or null title leaves titles null and job empty.
		if(!TextUtils.isEmpty(title)){
			titles = title.split(",");
			for(int i=0;i<titles.length;i++){
				job.add(titles[i]);
			}
		}

		alljobs=new ArrayList<>();
		if(role.equals("teacher")){
			tv_head.setText("任命老师");
			tv_mes.setText("这位老师正在任职");
			alljobs.add("数学老师");
			alljobs.add("英语老师");
			alljobs.add("语文老师");

			layout_bo.setVisibility(View.VISIBLE);
		}else{
			alljobs.add("班长");
			alljobs.add("副班长");
			alljobs.add("学习委员");
			alljobs.add("文体委员");
			alljobs.add("生活委员");
			layout_bo.setVisibility(View.GONE);
		}

		// Gives each current title that is not a preset its own tile; e.g. a student with one
		// preset title and one custom title gets the five presets plus one extra tile.
		if(!TextUtils.isEmpty(title)){
			for(int i=0;i<titles.length;i++){
				int k=0;
				for(int j=0;j<alljobs.size();j++){
					if(titles[i].equals(alljobs.get(j))){
						k=1;
					}
				}
				if(k!=1){
					alljobs.add(titles[i]);
				}
			}
		}

		// Added last so that it stays the grid's final child; createRole relies on this to insert
		// new tiles just before it.
		alljobs.add("+添加");
		
		for(int i=0;i<alljobs.size();i++){
			final String js=alljobs.get(i);

			if(js.equals("+添加")){
				View bt=View.inflate(getActivity(), R.layout.inflater_role, null);
				TextView tv_role=(TextView)bt.findViewById(R.id.tv_role);
				CheckBox cb_role=(CheckBox)bt.findViewById(R.id.cb_role);
				tv_role.setText("+添加");
				tv_role.setTextColor(getResources().getColor(R.color.colblue));
				tv_role.setBackgroundResource(R.drawable.input_bac);
				cb_role.setVisibility(View.INVISIBLE);
				bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						DialogUtil.inputDialog(getActivity(),"请输角色名称","确定", "取消", null,null, new InputCallBack() {
							@Override
							public void onOKClick(String content) {
								// The typed title is appended to the current one and sent at once;
								// the tile made with checked true is placed before the add tile.
								alljobs.add(content);
								job.add(content);

								String title;
								if(TextUtils.isEmpty(user.getTitle())){
									title=content;
								}else{
									title=user.getTitle()+","+content;
								}

								setTitle(title);
								createRole(content, true);
							}
							public void onCancleClick() {
								
							}
						},0,100).show();
					}
				});
				ll_job.addView(bt);
			}else{
				createRole(js, false);
			}
		}
	}

	/**
	 * Inflates one tile and adds it to the grid. The checkbox is set before its listener is
	 * attached, so drawing the initial state sends no request; only later toggles call setTitle.
	 */
	public void createRole(final String role,boolean checked){
		View layout=View.inflate(getActivity(), R.layout.inflater_role, null);
		final TextView tv_role = (TextView) layout.findViewById(R.id.tv_role);
		final CheckBox cb_role = (CheckBox) layout.findViewById(R.id.cb_role);

		tv_role.setText(role);

		// Shows the tile as selected when its label is one of the titles read at load.
		if(!TextUtils.isEmpty(user.getTitle())&&titles!=null){
			for(int j=0;j<titles.length;j++){
				if(role.equals(titles[j])){
					cb_role.setChecked(true);
					tv_role.setBackgroundResource(R.drawable.btn_select);
					tv_role.setPadding(0, 0, 0, 0);
					tv_role.setTextColor(Color.WHITE);
				}
			}
		}

		if(checked){
			cb_role.setChecked(true);
			tv_role.setBackgroundResource(R.drawable.btn_select);
			tv_role.setPadding(0, 0, 0, 0);
			tv_role.setTextColor(Color.WHITE);
			// getChildCount()-1 is the add tile's index, so the new tile lands right before it.
			ll_job.addView(layout,ll_job.getChildCount()-1);
		}else{
			ll_job.addView(layout);
		}

		// Tapping the label flips the checkbox, which fires the listener below and so posts a
		// request.
		tv_role.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(cb_role.isChecked()){
					cb_role.setChecked(false);
				}else{
					cb_role.setChecked(true);
				}
			}
		});

		cb_role.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					// Appends this role to the current title; e.g. checking B turns "A" into
					// "A,B", or gives just "B" when the title is empty.
					String title;
					if(TextUtils.isEmpty(user.getTitle())){
						title=role;
					}else{
						title=user.getTitle()+","+role;
					}
					tv_role.setBackgroundResource(R.drawable.btn_select);
					tv_role.setPadding(0, 0, 0, 0);
					tv_role.setTextColor(Color.WHITE);
					setTitle(title);
				}else{
					// Drops every occurrence of this role. With "A,B,C" and role B the loop yields
					// ",A,C", and cutting the leading comma gives "A,C"; removing the only title
					// gives an empty string.
					String[] titles = TextUtils.isEmpty(user.getTitle()) ? new String[0] : user.getTitle().split(",");
					String title="";
					for(int i=0;i<titles.length;i++){
						if(!titles[i].equals(role)){
							title+=","+titles[i];
						}
					}
					if(!TextUtils.isEmpty(title)){
						title=title.substring(1);
					}
					tv_role.setBackgroundResource(R.drawable.input_bac);
					tv_role.setPadding(0, 0, 0, 0);
					tv_role.setTextColor(getResources().getColor(R.color.col66));
					setTitle(title);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Posts the member's whole title list, not a single change. The stored title changes only on
	 * code 1, so after a refusal the next toggle still builds on the old title.
	 */
	public void setTitle(final String title){
		Map<String,Object> map = new HashMap<>();
		map.put("token",BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("m_id",user.get_id());
		map.put("c_id", ClassRoomActivity.classid);
		map.put("title",title);
		if(role.equals("teacher")){
			map.put("role", "teachers");
			map.put("onduty",broad);
		}else{
			map.put("role", "students");
			map.put("alert", broad);
		}
		
		PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/classes/mbSetTitle");
		task.setTaskCallBack(new PostCallBack() {
			public void taskFinish(String result) {
				try {
					// A reply that isn't JSON or lacks code lands in the catch and shows the same
					// message as a refusal.
					if(new JSONObject(result).getInt("code")==1){
						user.setTitle(title);
						Utils.showShortToast("操作成功！");
					}else{
						Utils.showShortToast("您没有该权限！");
					}
				} catch (Exception e) {
					Utils.showShortToast("您没有该权限！");
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}
	
}
