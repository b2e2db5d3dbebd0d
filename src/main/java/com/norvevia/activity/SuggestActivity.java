/*
 * Collects feedback text and hands it to a send-capable app picked through the system chooser.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.norvevia.util.Utils;

public class SuggestActivity extends BaseActivity {
	private EditText et_suggest;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("意见反馈");
		setContentView(R.layout.activity_suggest);
		et_suggest = (EditText) findViewById(R.id.et_suggest);
	}

	// 没有反馈接口，交给邮件等应用发送
	public void send(View v) {
		String text = et_suggest.getText().toString().trim();
		if (TextUtils.isEmpty(text)) {
			Utils.showShortToast("请输入反馈内容！");
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(Intent.EXTRA_SUBJECT, "班家意见反馈");
		intent.putExtra(Intent.EXTRA_TEXT, text);
		startActivity(Intent.createChooser(intent, "发送反馈"));
		// The thank-you toast and finish happen as soon as the chooser opens, whether or not
		// anything is actually sent.
		Utils.showShortToast("谢谢您的反馈！");
		finish();
	}
}
