/*
 * Lists the current class's approved teachers from the local FinalDb store and opens a teacher's
 * profile when a row is tapped. onActivityCreated runs init, control and getMessage in that order:
 * the views and the database handle must exist before listeners are set and before the query fills
 * the list. The same teachers list feeds both the adapter and the click handler, so a row's
 * position indexes straight into it.
 */
package com.norvevia.fragment.classfragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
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

public class TeachersFragment extends Fragment implements
				OnClickListener, OnItemClickListener {
	
	private LinearLayout iv_back;
	private ListView lv_teachers;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private ArrayList<UserMessage> teachers;
	private ArrayList<UserMessage> users;
	private FinalDb db;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_teacher_list, container,false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		init();
		control();
		getMessage();
	}
	
	private void getMessage() {
		// The filter is built by joining strings; for u_id 7 and class 3 it reads u_id="7" and
		// c_id="3" and role="teachers" and checked=1, so only rows for this user and class with
		// checked set to 1 are shown.
		teachers = (ArrayList<UserMessage>)db.findAllByWhere(UserMessage.class, 
				"u_id=\"" + BanJiaApplication.u_id + "\" and c_id=\""
						+ ClassRoomActivity.classid + "\" and role=\"teachers\" and checked=1");
		MyAdapter adapter = new MyAdapter(teachers);
		lv_teachers.setAdapter(adapter);
	}

	private void init() {
		db = FinalDb.create(getActivity());
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		lv_teachers = (ListView) getActivity().findViewById(R.id.lv_teachers);
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
	}

	private void control() {
		iv_back.setOnClickListener(this);
		lv_teachers.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_back:
				// Back opens a fresh MemberFragment through ClassRoomActivity.
				ClassRoomActivity.changeFragment(new MemberFragment());
				break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> adapter, View v, int position,
			long l) {
		// Passes the tapped teacher, the fixed value 1 and the teacher's title to SelfFragment.
		ClassRoomActivity.changeFragment(new SelfFragment(teachers
				.get(position), 1, teachers.get(position).getTitle()));
	}

	/**
	 * Adapter over a given teacher list; getCount is its size, so an empty query result gives an
	 * empty list view.
	 */
	public class MyAdapter extends BaseAdapter {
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
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View v, ViewGroup parent) {
			// A new row is inflated on every call; the recycled view v is ignored.
			View view = View.inflate(getActivity(),
					R.layout.list_teachers, null);
			TextView tv_name = (TextView) view
					.findViewById(R.id.tv_name);

			TextView tv_course = (TextView) view
					.findViewById(R.id.tv_course);

			RoundAngleImageView iv_head = (RoundAngleImageView) view
					.findViewById(R.id.iv_head);

			// The head image address is Constant.UrlTop followed by the stored img_icon path,
			// loaded through the shared ImageLoader with the app's head-image options.
			imageLoader.displayImage(Constant.UrlTop
					+ newusers.get(position).getImg_icon(), iv_head,
					imgOptions, new MyImageLoaderListener());

			tv_name.setText(newusers.get(position).getName());
			tv_course.setText(newusers.get(position).getTitle());
			return view;
		}
	}
}
