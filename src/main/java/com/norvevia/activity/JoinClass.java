/*
 * Lets the user choose to join the chosen class as a student or as a parent. The school name,
 * class name and class id come in as intent extras, are shown in the header, and are passed
 * unchanged to the join screen that is picked.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

/**
 * 申请加入班级：选择以学生或家长身份加入
 */
public class JoinClass extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_join_class);
		// Registered so that BanJiaApplication.exit can close this screen with the rest.
		BanJiaApplication.addActivity(this);
		((TextView) findViewById(R.id.tv_class)).setText(getIntent().getStringExtra("schoolname")
				+ getIntent().getStringExtra("classname"));
	}

	public void student(View view) {
		join(StudentJoin.class);
	}

	public void parent(View view) {
		join(ParentJoin.class);
	}

	/**
	 * Copies the three extras this screen received into the intent, so the join screen gets the
	 * same class.
	 */
	private void join(Class<?> c) {
		Intent intent = new Intent(this, c);
		intent.putExtra("schoolname", getIntent().getStringExtra("schoolname"));
		intent.putExtra("classname", getIntent().getStringExtra("classname"));
		intent.putExtra("classid", getIntent().getStringExtra("classid"));
		startActivity(intent);
		overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
}
