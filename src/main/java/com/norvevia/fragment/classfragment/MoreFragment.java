/*
 * Fragment for class settings with three clickable views. Back swaps ClassRoomActivity's content
 * to ExpandFragment, and the unchecked row swaps it to UnCheckedDiraryFragment. The account view
 * starts ClassNumberFragment as an activity with a slide-left animation.
 */
package com.norvevia.fragment.classfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.fragment.selffragment.ClassNumberFragment;

/**
 * 班级设置（班主任）：待审核的空间日记、班家号
 */
public class MoreFragment extends Fragment implements View.OnClickListener {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_more, container, false);
		view.findViewById(R.id.tv_back).setOnClickListener(this);
		view.findViewById(R.id.layout_unchecked).setOnClickListener(this);
		view.findViewById(R.id.tv_account).setOnClickListener(this);
		// Read once when the view is built, so the badge does not change until the view is
		// rebuilt. Zero or a negative value shows an empty label; for example, 3 shows "3".
		int n = ClassRoomActivity.unchecked_num;
		((TextView) view.findViewById(R.id.tv_unchecked)).setText(n > 0 ? n + "" : "");
		return view;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_back:
			ClassRoomActivity.changeFragment(new ExpandFragment());
			break;
		case R.id.layout_unchecked:
			ClassRoomActivity.changeFragment(new UnCheckedDiraryFragment());
			break;
		case R.id.tv_account:
			startActivity(new Intent(getActivity(), ClassNumberFragment.class));
			// Must follow startActivity so the transition applies to that launch.
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		}
	}
}
