/*
 * Shows an about screen built entirely in code: a padded text view holding the version from Utils
 * and a short description of the class space, placed in a scroll view so longer text can scroll.
 */
package com.norvevia.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

import com.norvevia.util.Utils;

public class AboutBanjiaActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("关于班家");
		TextView tv = new TextView(this);
		tv.setPadding(30, 30, 30, 30);
		tv.setText("班家 " + Utils.getVersion() + "\n\n班家是老师、家长和学生共同的班级空间：发布班级通知和班级日志，查看成员与成绩，与好友和班级群聊天。");
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		setContentView(sv);
	}
}
