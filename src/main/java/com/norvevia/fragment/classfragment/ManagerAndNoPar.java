/*
 * Shows one of two member lists for the current class and user: when type is 1, the users named in
 * a cached admin map; otherwise, checked students who have no linked parent row. The type-taking
 * constructor loads every checked user of the class from the local database. onActivityCreated
 * then binds the views and cache, builds pageUser for the chosen type and hands it to MyAdapter.
 * Tapping a row opens SelfFragment with a numeric role code, and the back control returns to
 * MemberFragment.
 */
package com.norvevia.fragment.classfragment;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.UserMessage;
import com.norvevia.util.Constant;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class ManagerAndNoPar extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{
	
	
	private int type;//1=管理员；其他=未添加家长的学生
	
	private FinalDb db;
	
	/**
	 * Rows shown in the list; row positions in onItemClick and MyAdapter index straight into it.
	 */
	private ArrayList<UserMessage> pageUser;
	private ArrayList<UserMessage> users;

	private TextView tv_head;
	
	private LinearLayout iv_back;
	private ListView lv_teachers;
	
	private DisplayImageOptions imgOptions;
	private ImageLoader imageLoader;
	
	private ACache cache;
	
	public ManagerAndNoPar() {
		
	}
	
	public ManagerAndNoPar(int type) {
		this.type=type;
		
		//创建数据库
		db= FinalDb.create(BanJiaApplication.getInstance());
		// Limits rows to the signed-in user and the current class, keeping only those with checked
		// equal to 1; getStuNoPar works from this list.
		users= (ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class, "u_id=\""+BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\" and checked=1");	
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_teacher_list, container, false);
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first because getAdmin reads the cache it sets, and control needs pageUser
		// already built before it creates the adapter.
		init();
		if(type==1){
			getAdmin();
		}else{
			getStuNoPar();
		}
		control();
	}
	
	
	//获取未添加家长，的学生List
	private void getStuNoPar(){
		pageUser=new ArrayList<UserMessage>();
		for(int i=0;i<users.size();i++){
			if(users.get(i).getRole().equals("students")&&users.get(i).getChecked()==1){
				// A parent row points at its student through re_id, so a checked student with _id
				// 7 is kept only if no row in this class has re_id 7.
				List<UserMessage>par=db.findAllByWhere(UserMessage.class, "u_id=\""+BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid
						+"\" and re_id=\""+users.get(i).get_id()+"\"");
				if(par==null||par.isEmpty()){
					pageUser.add(users.get(i));
				}
			}
		}
		
	}

	public void getAdmin() {
		pageUser=new ArrayList<UserMessage>();
		// The cache key is the class id, then the user id, then "mbAdminList", joined with no
		// separator.
		JSONObject asJSONObject = cache.getAsJSONObject(ClassRoomActivity.classid+BanJiaApplication.u_id+"mbAdminList");
		try {
			// Each key under "data" is taken as a user _id, and its integer value becomes that
			// user's checked flag; for example {"12":2} shows user 12 with checked set to 2.
			JSONObject data = asJSONObject.getJSONObject("data");
			Iterator ito = data.keys();
			while(ito.hasNext()){
				String key=ito.next().toString();
						try {
							List<UserMessage> par=db.findAllByWhere(UserMessage.class, "u_id=\""+BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid
							+"\" and _id=\""+key+"\"");
							// When no row matches the key, get(0) throws; the inner catch skips
							// that key and the loop moves on.
							par.get(0).setChecked(data.getInt(key));
							pageUser.add(par.get(0));
						} catch (Exception e) {
							e.printStackTrace();
						}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void init(){
		cache=ACache.get(getActivity());
		
		// These views are looked up on the activity rather than on the inflated fragment view, so
		// they exist only once the activity is created.
		tv_head=(TextView) getActivity().findViewById(R.id.tv_head);
		iv_back=(LinearLayout) getActivity().findViewById(R.id.iv_back);
		lv_teachers=(ListView) getActivity().findViewById(R.id.lv_teachers);
		
		imageLoader=BanJiaApplication.getImageLoader();
		imgOptions=BanJiaApplication.getHeadImgOptions();
	}
	
	private void control(){
		if(type==1){
			tv_head.setText("管理员");
		}else{
			tv_head.setText("应添加家长的学生");
		}	
		iv_back.setOnClickListener(this);
		lv_teachers.setOnItemClickListener(this);
		MyAdapter adapter=new MyAdapter(pageUser);
		lv_teachers.setAdapter(adapter);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ClassRoomActivity.changeFragment(new MemberFragment());
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		String role = pageUser.get(position).getRole();
		int r;
		// Maps the role text to the code SelfFragment takes: "teachers" is 1, "parents" 2,
		// "students" 3, and any other role, such as "admin", is 4.
		if(role.equals("teachers")){
			r=1;
		}else if(role.equals("parents")){
			r=2;
		}else if(role.equals("students")){
			r=3;
		}else{
			r=4;
		}
		
		//判断权限
		if(pageUser.get(position).getChecked()==2){
			ClassRoomActivity.changeFragment(new SelfFragment( pageUser.get(position),  r,pageUser.get(position).getTitle()));
		}else{
			ClassRoomActivity.changeFragment(new SelfFragment( pageUser.get(position),  r, pageUser.get(position).getTitle()));
		}

	}
	
	public class MyAdapter extends BaseAdapter{
		private ArrayList<UserMessage> newusers;
		
		public MyAdapter(ArrayList<UserMessage> users) {
			this.newusers=users;
		}

		@Override
		public int getCount() {
			return newusers.size();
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
			View view=View.inflate(getActivity(), R.layout.list_teachers, null);
			TextView tv_name=(TextView) view.findViewById(R.id.tv_name);
			TextView tv_course= (TextView) view.findViewById(R.id.tv_course);
			RoundAngleImageView iv_head = (RoundAngleImageView) view.findViewById(R.id.iv_head);
			
			// The icon path from the user row is appended to Constant.UrlTop to form the address
			// the image loader fetches.
			imageLoader.displayImage(Constant.UrlTop+newusers.get(position).getImg_icon(),iv_head, imgOptions, new MyImageLoaderListener());		
			tv_name.setText(newusers.get(position).getName());
			tv_course.setText(newusers.get(position).getTitle());
			return view;
		}
		
	}
}
