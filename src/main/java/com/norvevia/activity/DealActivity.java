package com.norvevia.activity;

import android.os.Bundle;
import android.widget.ScrollView;
import android.widget.TextView;

public class DealActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("用户协议");
		TextView tv = new TextView(this);
		tv.setPadding(30, 30, 30, 30);
		tv.setText("班家用户协议\n\n"
				+ "1. 注册时请填写真实的姓名和身份，并妥善保管账号和密码。\n"
				+ "2. 您在班级中发布的通知、日志、图片和聊天内容由您负责，不得含有违法、侵权或骚扰他人的信息。\n"
				+ "3. 班家只在提供服务所需的范围内使用您的资料，不会向班级以外的人公开您的手机号。\n"
				+ "4. 违反本协议的内容可能被删除，相关账号可能被停用。\n"
				+ "5. 使用班家即表示您同意本协议。");
		ScrollView sv = new ScrollView(this);
		sv.addView(tv);
		setContentView(sv);
	}
}
