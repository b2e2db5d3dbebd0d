/*
 * Shows a confirmation screen when a class join applicant matches students already in the class,
 * and lets the teacher pick one match or approve the applicant as new. The four-argument
 * constructor stores the applicant, the candidate students and the student number. After the
 * layout is attached, onActivityCreated finds the views and fills the list. Tapping a usable row
 * calls agreeApplay, which posts the decision and then updates the shared state held in
 * ClassRoomActivity. The field num can be replaced by what the user types into a dialog, so later
 * rows and requests use the new value.
 */
package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Student;
import com.norvevia.entity.UserMessage;
import com.norvevia.fragment.classfragment.MemberFragment;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 主动申请加入班级，且被判定与在班级学生同名时，弹出的确认页面
 */
@SuppressLint("ValidFragment")
public class ConfirmStudentActivity extends Fragment implements View.OnClickListener {
	
	/**
	 * May be null or empty, in which case no student number is shown and none is sent until the
	 * user types one.
	 */
	private String num;// 学号
	/**
	 * Candidate students that matched the applicant; the adapter shows one row per entry plus one
	 * extra row.
	 */
	private ArrayList<Student> students;
	private UserMessage cliclUser;// 申请人的具体信息
	private ListView lv_content;
	private MyAdapter adapter;
	/**
	 * Combined with each student's role, decides whether a matched row can be tapped.
	 */
	private boolean isParents;
	/**
	 * In agreeApplay, iv_member takes the pending-applicant count from ClassRoomActivity.userclass
	 * and is hidden once that count reaches zero.
	 */
	private TextView iv_member,tv_warn;// 刷新成员页面
	private ImageLoader imageLoader; 
	private DisplayImageOptions imgOptions;
	
	public ConfirmStudentActivity() {
	}
	
	/**
	 * init and control read students and cliclUser, so this constructor must be used before the
	 * fragment is shown.
	 */
	public ConfirmStudentActivity(
			ArrayList<Student> students, String num,
			boolean isParents, UserMessage cliclUser) {
		super();
		this.num=num;
		this.students=students;
		this.cliclUser=cliclUser;
		this.isParents=isParents;
		imageLoader=BanJiaApplication.getImageLoader();
		imgOptions=BanJiaApplication.getHeadImgOptions();
		setRetainInstance(true);// 屏幕旋转重建时保留以上数据
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		View view=inflater.inflate(R.layout.activity_confirm_student, container, false);

		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init has to run first, because control writes to tv_warn and lv_content. Views are
		// looked up through getActivity, so their ids must already be in the host's view
		// hierarchy.
		init();
		control();
	}

	private void init(){
		iv_member=(TextView) getActivity().findViewById(R.id.iv_member);
		lv_content = (ListView) getActivity().findViewById(R.id.lv_content);
		tv_warn=(TextView) getActivity().findViewById(R.id.tv_warn);
		getActivity().findViewById(R.id.iv_back).setOnClickListener(this);
		
	}
	
	private void control(){
		// The role is compared with the literal "parents"; any other role gets the same-name
		// warning.
		if (cliclUser.getRole().equals("parents")) {
			tv_warn.setText("我们发现申请人可能是您班级中以下学生的家长！请您确认");
		}else {
			tv_warn.setText("我们发现申请人和您班中学生同名！请您确认");
		}
		adapter= new MyAdapter();
		lv_content.setAdapter(adapter);
	}



	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 返回
		case R.id.iv_back:
			getActivity().onBackPressed();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 点击申请，同意家长加学生为班级成员
	 * 
	 * @param num
	 * @param student
	 */
	public void agreeApplay(String num,Student student) {
		// 同意申请的方法
		Dialog dialogwait=DialogUtil.getWaitDialog(getActivity(), "处理中");
		dialogwait.show();
		// Request body. A parent applicant with a chosen student sends role, j_id and re_id. A
		// student applicant with a chosen student sends j_id, unin_id and role. Without a student,
		// only j_id and role are sent. sn is added whenever num is non-null.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		if (student!=null) {
			if (cliclUser.getRole().equals("parents")) {
				map.put("role", cliclUser.getRole());
				map.put("j_id",cliclUser.get_id());
				map.put("re_id", student.get_id());
			}else {
				map.put("j_id",cliclUser.get_id());
				map.put("unin_id", student.get_id());
				map.put("role",cliclUser.getRole());
			}
		}else {
			map.put("j_id",cliclUser.get_id());
			map.put("role",cliclUser.getRole());
		}
		if (num!=null) {
			map.put("sn", num);
		}
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbAllowJoin");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Code 1 means the server accepted. The page then switches to the member list
					// and lowers the pending count by one, so 1 becomes 0 and hides the badge,
					// while 3 becomes 2 and shows "2".
					if (json.getInt("code") == 1) {
						// 将申请成员列表改为成员列表
						ClassRoomActivity.changeFragment(new MemberFragment());
						ClassRoomActivity.userclass.setUcmember(ClassRoomActivity.userclass.getUcmember()-1);
						if (ClassRoomActivity.userclass.getUcmember()==0) {
							iv_member.setVisibility(View.GONE);
						}else {
							iv_member.setText(""+ClassRoomActivity.userclass.getUcmember());
						}
					}else {
						Utils.showShortToast("申请处理异常！");
					}
				} catch (Exception e) {
					Utils.showShortToast("申请处理异常！稍候再试");
					e.printStackTrace();
				}finally{
					dialogwait.dismiss();
				}
			}
		});
		task.executeByCheckSDK();
	}
	
	/**
	 * Rows 0 to size-1 show the matched students, and row size is the create or "none of these"
	 * row. Each getView call inflates a fresh row view.
	 */
	class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return students.size()+1;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			final ViewHolder holder = new ViewHolder();
			final View view = LayoutInflater.from(getActivity())
					.inflate(R.layout.item_choice_student2, null);
			holder.layout_student = (RelativeLayout) view
					.findViewById(R.id.layout_student);
			holder.iv_head = (RoundAngleImageView) view
					.findViewById(R.id.iv_head);
			holder.tv_name = (TextView) view.findViewById(R.id.tv_name);
			holder.tv_lsmessage = (TextView) view
					.findViewById(R.id.tv_lsmessage);
			holder.bt_combine = (CheckBox) view.findViewById(R.id.bt_combine);
			holder.layout_creat = (RelativeLayout) view
					.findViewById(R.id.layout_creat);
			holder.bt_lscombine = (TextView) view.findViewById(R.id.bt_lscombine);
			holder.tv_message = (TextView) view.findViewById(R.id.tv_message);
			holder.tv_lsname = (TextView) view.findViewById(R.id.tv_lsname);
			holder.tv_head = (TextView) view.findViewById(R.id.tv_head);
			view.setTag(holder);
			// Extra last row: it shows the applicant's own name and offers approval without
			// linking to any matched student.
			if (position==students.size()) {
				holder.tv_head.setVisibility(View.VISIBLE);
				if (cliclUser.getRole().equals("parents")) {
					holder.tv_head.setText("以上都不是该学生");
				}else {
					holder.tv_head.setText("点此创建新的学生！");
				}
				holder.layout_student.setVisibility(View.GONE);
				holder.layout_creat.setVisibility(View.VISIBLE);
				holder.tv_lsname.setText(cliclUser.getName());
				if (!TextUtils.isEmpty(num)) {
					holder.tv_message.setText("学号:"+num);
				}
				holder.layout_creat.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						String sn=num;
						// Holds every matched student's number, possibly null, and is handed to
						// the input dialog for its duplicate check.
						String[] existingSns=new String[students.size()];
						for (int i = 0; i < students.size(); i++) {
							existingSns[i]=students.get(i).getSn();
						}
						// With no number from the applicant, a dialog appears and the click
						// returns if any matched student also lacks a number. For example, num ""
						// and students with sn "12" and null give the dialog. If every match has a
						// number, control falls through and the applicant is approved without sn.
						if (TextUtils.isEmpty(sn)) {
							for (int i = 0; i < students.size(); i++) {
								if (students.get(i).getSn()==null||TextUtils.isEmpty(students.get(i).getSn())) {
									DialogUtil.inputDialog(getActivity(),"请输入学号加以区分", "确定", "取消","该学号已被占用",existingSns,
											new DialogUtil.InputCallBack() {

												@Override
												public void onOKClick(String content) {
													// The entered number replaces num for later rows and
													// calls, updates the label, and approves the
													// applicant as a new student.
													num=content;
													holder.tv_message.setText("学号:"+num);
													agreeApplay(num,null);
													
												}

												@Override
												public void onCancleClick() {
													
												}
											},0,100).show();
									return;
								}
							}
						}else {
							// The applicant's number is checked against each non-empty existing
							// number. Only an exact match asks for a new one; otherwise control
							// falls through to approval.
							for (int i = 0; i < students.size(); i++) {
								if (students.get(i).getSn()!=null&&!TextUtils.isEmpty(students.get(i).getSn())) {
									if (students.get(i).getSn().equals(sn)) {
										DialogUtil.inputDialog(getActivity(),"该学号已被占用,请重输！", "确定", "取消","该学号已被占用",existingSns,
												new DialogUtil.InputCallBack() {

													@Override
													public void onOKClick(String content) {
														num=content;
														holder.tv_message.setText("学号:"+num);
														agreeApplay(num,null);
														
													}

													@Override
													public void onCancleClick() {
														
													}
												},0,100).show();
										return;
									}
								}	
							}
						}
						// Reached only when no conflict was found, so the applicant is approved
						// with the current num and no linked student.
						agreeApplay(num,null);
					}
					
					
				});
				
			}else {
				holder.tv_head.setVisibility(View.GONE);
				final Student student = students.get(position);
				holder.layout_student.setVisibility(View.VISIBLE);
				holder.layout_creat.setVisibility(View.GONE);
				// The image URL is Constant.UrlTop followed by the student's icon path.
				imageLoader.displayImage(Constant.UrlTop+student.getImg_icon(), holder.iv_head, imgOptions, new MyImageLoaderListener());
				ArrayList<Student> parents = student.getParents();
				// With parents listed, the name carries the student number in parentheses. The
				// second line shows the first parent's name with its first character replaced by
				// "*", so a three-character name shows "*" plus its last two characters.
				if (parents != null && !parents.isEmpty()) {
					if (TextUtils.isEmpty(student.getSn())) {
						holder.tv_name.setText(student.getName());
					}else {
						holder.tv_name.setText(student.getName()+"("+student.getSn()+")");
					}
					String mess=parents.get(0).getName();
					holder.tv_lsmessage.setText("家长:*" + mess.substring(1));
				} else {
					holder.tv_name.setText(student.getName());
					if (!TextUtils.isEmpty(student.getSn())) {
						holder.tv_lsmessage.setText("学号:"+student.getSn());
					}
				}
				// A match whose role is "students" while isParents is false gets no combine box
				// and no click handler. Other matches can be tapped to approve linking the
				// applicant to that student.
				if (student.getRole().equals("students")&&!isParents) {
					holder.bt_combine.setVisibility(View.GONE);
				}else {
					holder.bt_combine.setVisibility(View.VISIBLE);
					holder.layout_student
							.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The box is ticked before the request starts, so it shows the
									// choice while the wait dialog is up.
									holder.bt_combine.setChecked(true);
									agreeApplay(null,student);
								}
							});
				}
				
			}
			return view;
		}

		/**
		 * Holds the views of one row, filled by findViewById in getView.
		 */
		class ViewHolder {
			RelativeLayout layout_student, layout_creat;
			RoundAngleImageView iv_head;// 学生头像
			TextView tv_name, tv_lsmessage, tv_message, tv_lsname,tv_head;// 学生名字，姓名*
			CheckBox bt_combine;//合并按钮
			TextView bt_lscombine;//附加确定按钮
		}
	}

}
