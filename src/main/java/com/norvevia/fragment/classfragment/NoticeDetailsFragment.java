/*
 * Activity that shows one notice from intent extras: the publisher, the time formatted by
 * DateUtils and the text. When the current user is the publisher or ClassRoomActivity.admin is
 * non-zero, a ReadFragment for the noticeid is added into layout_read; otherwise that layout is
 * hidden. Leaving through the back button or the system back key plays a slide-right animation.
 */
package com.norvevia.fragment.classfragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.util.DateUtils;

/**
 * 通知详情；发布者和班级管理员还能看到已读名单
 */
public class NoticeDetailsFragment extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must run before setContentView, because Android requires window features to be requested
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_notice_details);
		Intent intent = getIntent();
		((TextView) findViewById(R.id.tv_publisher)).setText(intent.getStringExtra("publisher"));
		((TextView) findViewById(R.id.tv_time)).setText(DateUtils.publishedTime3(intent.getStringExtra("time")));
		((TextView) findViewById(R.id.tv_content)).setText(intent.getStringExtra("contain"));
		// u_id is the receiver of equals, so a missing publisherid extra makes the check false
		// rather than throwing. admin comes from ClassRoomActivity's static field.
		if (BanJiaApplication.u_id.equals(intent.getStringExtra("publisherid")) || ClassRoomActivity.admin != 0) {
			getSupportFragmentManager().beginTransaction()
					.add(R.id.layout_read, new ReadFragment(intent.getStringExtra("noticeid"))).commit();
		} else {
			findViewById(R.id.layout_read).setVisibility(View.GONE);
		}
	}

	/**
	 * Public handler for a View that routes through onBackPressed, so its exit animation matches
	 * the system back key.
	 */
	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
