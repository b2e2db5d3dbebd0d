/*
 * Builds a bottom popup of three buttons whose tags carry request codes, and turns a click into a
 * camera or gallery request. The request is started from the owning fragment when there is one,
 * otherwise from the activity. For the camera, the target file path is chosen before launch and
 * kept both here and in BanJiaApplication.path, so the caller can find the photo when the result
 * returns. Each click dismisses the popup first.
 */
package com.norvevia.sysappopen;

import java.io.File;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.util.FileUtils;

/**
 * 底部弹出“拍照 / 从相册选择 / 取消”。结果回到调用方的 onActivityResult：
 * requestCode 0 为相册（data.getData() 是图片），1 为拍照（图片在 getTakePhotoPath()）。
 */
public class SelectPicPopwindow extends PopupWindow implements View.OnClickListener {
	private final Activity activity;
	private final View anchor;
	private Fragment fragment;
	/**
	 * Null until the camera option is picked, and overwritten on each camera pick.
	 */
	private String takePhotoPath;

	public SelectPicPopwindow(Activity activity, View anchor) {
		super(activity);
		this.activity = activity;
		this.anchor = anchor;
		LinearLayout box = new LinearLayout(activity);
		box.setOrientation(LinearLayout.VERTICAL);
		box.setBackgroundColor(Color.WHITE);
		String[] texts = { "拍照", "从相册中选择", "取消" };
		for (int i = 0; i < texts.length; i++) {
			Button b = new Button(activity);
			b.setText(texts[i]);
			// The tag is 1 - i, so the buttons get 1 (camera), 0 (gallery) and -1 (cancel).
			// onClick uses the tag directly as the request code.
			b.setTag(1 - i);
			b.setOnClickListener(this);
			box.addView(b, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		}
		setContentView(box);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background drawable lets the focusable popup close on touches outside it.
		setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		setFocusable(true);
	}

	public SelectPicPopwindow(Fragment fragment, View anchor) {
		this(fragment.getActivity(), anchor);
		// Assigned after the delegated constructor, so onClick sends the result to the fragment's
		// onActivityResult instead of the activity's.
		this.fragment = fragment;
	}

	public void show() {
		showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
	}

	public String getTakePhotoPath() {
		return takePhotoPath;
	}

	@Override
	public void onClick(View v) {
		dismiss();
		int code = (Integer) v.getTag();
		Intent intent;
		if (code == 1) {
			// The name is a yyyyMMddHHmmss timestamp, so two camera picks within the same second
			// reuse one file.
			takePhotoPath = FileUtils.getCameraPath() + File.separator + FileUtils.getFileName() + ".jpg";
			// Also stored on the application, so code that no longer holds this window can still
			// locate the photo.
			BanJiaApplication.path = takePhotoPath;
			intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(takePhotoPath)));
		} else if (code == 0) {
			intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		} else {
			// Cancel (tag -1) only closes the popup and starts nothing.
			return;
		}
		if (fragment != null) {
			fragment.startActivityForResult(intent, code);
		} else {
			activity.startActivityForResult(intent, code);
		}
	}
}
