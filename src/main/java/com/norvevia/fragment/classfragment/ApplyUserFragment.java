/*
 * Lists the pending join requests for the current class and opens a detail screen for the one the
 * user picks. Rows come from the local FinalDb store: records whose u_id is the logged-in user,
 * whose c_id is the open class, and whose checked flag is 0. Each row shows an avatar, the name
 * with an optional title, and the role. Tapping a row or its button maps the role to a numeric
 * code and swaps in ApplySelfFragment. The back control returns to MemberFragment.
 */
package com.norvevia.fragment.classfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.UserMessage;
import com.norvevia.util.Constant;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

import net.tsz.afinal.FinalDb;

/**
 * 入班申请主界面
 */
public class ApplyUserFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener{

	private LinearLayout iv_back;
	private ListView lv_newapply;
	private FinalDb db;
	/**
	 * newusers is filled by getMessage and read by position in onItemClick; the adapter holds the
	 * same list, so row positions line up with it.
	 */
	private ArrayList<UserMessage> users,newusers;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The layout is returned unattached; init later finds its views through the activity, so
		// they are reachable only once this view is in the activity's hierarchy.
		return inflater.inflate(R.layout.fragment_appley_user, container, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first, because getMessage needs db and lv_newapply, and control needs both
		// views.
		init();
		getMessage();
		control();
	}
	
	
	private void getMessage() {
		// The where clause is built by string concatenation; for example, u_id 5 and classid 9
		// give u_id="5" and c_id="9" and checked=0.
		newusers = (ArrayList<UserMessage>) db.findAllByWhere(UserMessage.class, "u_id=\""+BanJiaApplication.u_id+"\" and c_id=\""+ClassRoomActivity.classid+"\" and checked=0");
		MyAdapter adapter = new MyAdapter(newusers);
		lv_newapply.setAdapter(adapter);
	}

	private void init() {
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		db = FinalDb.create(getActivity());
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		lv_newapply = (ListView) getActivity().findViewById(R.id.lv_newapply);
	}

	private void control() {
		iv_back.setOnClickListener(this);
		lv_newapply.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.iv_back:
			ClassRoomActivity.changeFragment(new MemberFragment());
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Role codes are students or unin_students to 3, parents to 2, and teachers to 1; any
		// other role leaves the screen unchanged.
		String role = newusers.get(position).getRole();
		//如果角色是“学生”或“认证学生”
		if(role.equals("students")||role.equals("unin_students")){
			ClassRoomActivity.changeFragment(new ApplySelfFragment(newusers.get(position),3,newusers.get(position).getTitle()));
		}else if(role.equals("parents")){
			ClassRoomActivity.changeFragment(new ApplySelfFragment(newusers.get(position),2,newusers.get(position).getTitle()));
		}else if(role.equals("teachers")){
			ClassRoomActivity.changeFragment(new ApplySelfFragment(newusers.get(position),1,newusers.get(position).getTitle()));
		}
	}
	
	public class MyAdapter extends BaseAdapter{

		/**
		 * This field hides the outer field of the same name but receives the same list from
		 * getMessage.
		 */
		private ArrayList<UserMessage> newusers;
		
		public MyAdapter(ArrayList<UserMessage> newusers) {
			super();
			this.newusers = newusers;
		}

		@Override
		public int getCount() {
			return newusers.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are resolved through the list by position, not through getItem or getItemId.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {
			// A fresh row is inflated on every call and convertView is not reused.
			View view = View.inflate(getActivity(), R.layout.list_newapply, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tv_name);
			TextView tv_message = (TextView) view.findViewById(R.id.tv_message);
			RoundAngleImageView iv_head = (RoundAngleImageView) view.findViewById(R.id.iv_head);
			// The image URL is Constant.UrlTop with the user's icon path appended.
			imageLoader.displayImage(Constant.UrlTop + newusers.get(position).getImg_icon(), iv_head, imgOptions, new MyImageLoaderListener());
			Button bt_look = (Button) view.findViewById(R.id.bt_look);
			// With a non-empty title the name reads like "Ann(Mom)"; with a null or empty title it
			// reads just "Ann".
			if(TextUtils.isEmpty(newusers.get(position).getTitle())){
				tv_name.setText(newusers.get(position).getName());
			}else{
				tv_name.setText(newusers.get(position).getName()+"("+newusers.get(position).getTitle()+")");
			}
			// The raw role string, such as "parents", is shown as the row's message.
			tv_message.setText(newusers.get(position).getRole());
			
			// The button repeats the row-click role mapping, using the final position captured for
			// this row.
			bt_look.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					String role = newusers.get(position).getRole();
					//如果角色是“学生”或“认证学生”
					if(role.equals("students")||role.equals("unin_students")){
						ClassRoomActivity.changeFragment(new ApplySelfFragment(newusers.get(position),3,newusers.get(position).getTitle()));
					}else if(role.equals("parents")){
						ClassRoomActivity.changeFragment(new ApplySelfFragment(newusers.get(position),2,newusers.get(position).getTitle()));
					}else if(role.equals("teachers")){
						ClassRoomActivity.changeFragment(new ApplySelfFragment(newusers.get(position),1,newusers.get(position).getTitle()));
					}
				}
			});
			
			return view;
		}
		
	}

}
