/*
 * Previews a space diary entry that is about to be forwarded and offers forwarding to another
 * class. The entry arrives as a serializable extra and is passed on unchanged.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.norvevia.entity.SpaceLog;

/**
 * 转发空间日记：选择转发去处
 */
public class ShareActivity extends BaseActivity {
	private SpaceLog dirary;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_share);
		dirary = (SpaceLog) getIntent().getSerializableExtra("dirary");
		String content = dirary.getContent();
		// A missing image array counts as zero pictures; with 3 pictures the preview ends in
		// "[图片3张]".
		int pics = dirary.getImg() == null ? 0 : dirary.getImg().length;
		((TextView) findViewById(R.id.tv_content)).setText((content == null ? "" : content)
				+ (pics > 0 ? "[图片" + pics + "张]" : ""));
	}

	public void toClass(View view) {
		Intent intent = new Intent(this, ShareOtherClassActivity.class);
		intent.putExtra("dirary", dirary);
		startActivity(intent);
		// This screen is finished so that backing out of the next screen skips it.
		finish();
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
