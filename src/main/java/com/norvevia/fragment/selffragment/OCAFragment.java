/*
 * Shows two identity images (loaded from Constant.UrlTop plus the img_id and img_tcard intent
 * extras) and lets the user replace and upload them. Tapping an image stores its slot in type and
 * opens SelectPicPopwindow. onActivityResult then shows the picked or captured file in that slot,
 * keeps its path in idfilename or tefilename, and sets ischange. The add button, or confirming the
 * back dialog, sends each kept path through upSelfInfo, and a success response closes the screen.
 * Touch dispatch hides the keyboard when a press lands outside the focused EditText.
 */
package com.norvevia.fragment.selffragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.dao.UpLoadPic;
import com.norvevia.entity.SelectPicModle;
import com.norvevia.sysappopen.SelectPicPopwindow;
import com.norvevia.task.UpLoadPicAsyncTask;
import com.norvevia.util.BitmapUtils;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.FileUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OCAFragment extends Activity implements android.view.View.OnClickListener {
	private EditText et_name;
	private LinearLayout iv_back;
	private Button iv_add;
	private RoundAngleImageView iv_id, iv_te;
	private SelectPicPopwindow pop;
	/**
	 * fileName holds the latest chosen path; idfilename and tefilename hold the paths still
	 * waiting to be uploaded for each slot.
	 */
	private String fileName, idfilename, tefilename;
	private Dialog dialog;
	/**
	 * Slot that the next picture result is routed into; set by the image click handlers before the
	 * popup opens.
	 */
	private String type = "img_id";
	private TextView tv_warn;
	private ImageLoader imageloader;
	private String img_id;
	private String img_tcard;
	/**
	 * Set at the end of onActivityResult and cleared once uploads are started, so it decides
	 * whether leaving asks for confirmation.
	 */
	private boolean ischange = false;
	private int upnu = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_oca);
		BanJiaApplication.addActivity(this);
		img_id=getIntent().getStringExtra("img_id");
		img_tcard=getIntent().getStringExtra("img_tcard");
		init();
		control();
	}

	private void init() {
		dialog= DialogUtil.getWaitDialog(this, "正在上传！");
		imageloader=BanJiaApplication.getImageLoader();
		et_name=(EditText) findViewById(R.id.et_name);
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		iv_add = (Button) findViewById(R.id.iv_add);
		iv_id = (RoundAngleImageView) findViewById(R.id.iv_id);
		iv_te = (RoundAngleImageView) findViewById(R.id.iv_te);
		tv_warn=(TextView) findViewById(R.id.tv_warn);
		// The warning text is shown only when an existing ID image was passed in.
		if(TextUtils.isEmpty(img_id)){
			tv_warn.setVisibility(View.GONE);
		}else{
			tv_warn.setVisibility(View.VISIBLE);
		}
	}

	private void control() {
		
		imageloader.displayImage(Constant.UrlTop+img_id, iv_id,new MyImageLoaderListener());
		imageloader.displayImage(Constant.UrlTop+img_tcard, iv_te,new MyImageLoaderListener());	
		et_name.setText(BanJiaApplication.r_name);
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_id.setOnClickListener(this);
		iv_te.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_add:
			// The toast does not stop the handler, so every slot with a kept path is still
			// uploaded, starting up to two uploads.
			if(!ischange){
				Utils.showShortToast("没有需要更新的信息！");
			}
			if (!TextUtils.isEmpty(idfilename)) {
				upSelfInfo(idfilename, "img_id");
				upnu++;
			}
			if (!TextUtils.isEmpty(tefilename)) {
				upSelfInfo(tefilename, "img_tcard");
				upnu++;
			}
			// Clearing here lets a later back press leave without the confirm dialog.
			ischange = false;
			break;
		case R.id.iv_te:
			type = "img_tcard";
			pop = new SelectPicPopwindow(this, v);
			pop.show();
			break;
		case R.id.iv_id:
			type = "img_id";
			pop = new SelectPicPopwindow(this, v);
			pop.show();
			break;

		}
	}
    
	@Override
	public void onBackPressed() {
		if(ischange){
			// Only when ischange is set does leaving go through the confirm dialog.
			DialogUtil.confirmDialog(this, "信息已更改！是否上传？", "上传", "放弃", new DialogUtil.ConfirmDialog(){

				@Override
				public void onOKClick() {
					// Confirming uploads the same kept paths; the screen closes only when an
					// upload callback reports success.
					if (!TextUtils.isEmpty(idfilename)) {
						upSelfInfo(idfilename, "img_id");
					}
					if (!TextUtils.isEmpty(tefilename)) {
						upSelfInfo(tefilename, "img_tcard");
					}
					ischange = false;
				}

				@Override
				public void onCancleClick() {
					// Calling through OCAFragment.super reaches Activity's back handling directly,
					// so this override and its dialog are not run again.
					OCAFragment.super.onBackPressed();
					OCAFragment.this.overridePendingTransition(R.anim.push_right_in,
							R.anim.push_right_out);					
				}
				
			}).show();
			
		}else{
			super.onBackPressed();
			OCAFragment.this.overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
		}
	}
     
	/**
	 * 上传证件图片
	 */
	public void upSelfInfo(String imagepath, String type) {
		// One shared wait dialog, so two uploads started together show it only once.
		if(!dialog.isShowing()){
			dialog.show();
		}
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("img_type", type);
		ArrayList<String> paths = new ArrayList<String>();
		// An empty path leaves the file list empty rather than adding a blank entry.
		if(!TextUtils.isEmpty(imagepath)){
			paths.add(imagepath);
		}
		UpLoadPicAsyncTask task = new UpLoadPicAsyncTask(map,
				"/users/mbUpdateUserImg", paths, new String[] { "img" });
		task.setCallBack(new UpLoadPic() {

			@Override
			public void upLoadFinish(String s) {
				try {
					// Temporary files are removed before parsing, whether the upload succeeded or
					// not.
					FileUtils.deleteTemp();
					JSONObject jobj = new JSONObject(s);
					// A code of 1 counts as success; with two uploads running, the first success
					// already closes the screen.
					if(jobj.getInt("code")==1){
						upnu--;
						Utils.showShortToast("上传成功！");
						// Going through super skips the override above, so no confirm dialog
						// appears on this exit.
						OCAFragment.super.onBackPressed();
						OCAFragment.this.overridePendingTransition(R.anim.push_right_in,
								R.anim.push_right_out);
						if(dialog.isShowing()){
							dialog.dismiss();
						}
					}else{
						Utils.showShortToast("上传失败！");
						dialog.dismiss();
					}
				} catch (JSONException e) {
					Utils.showShortToast("上传失败！");
					dialog.dismiss();
				}
			}
		});
		task.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Bitmap bitmap;
		// Request 0 reads the picture from the returned intent, so a missing intent ends handling
		// early.
		if (requestCode == 0) {
			if (resultCode != RESULT_OK || data == null) {
				return;
			}
			SelectPicModle picmodle = BitmapUtils.getPickPic(this, data);
			fileName = picmodle.getPicPath();
			int degree = BitmapUtils.readPictureDegree(fileName);
			bitmap = BitmapUtils.FitSizeImg(fileName);
			BitmapUtils.rotaingImageView(degree, bitmap);
			// Any type other than "img_id" is routed to the iv_te slot.
			if (type.equals("img_id")) {
				iv_id.setImageBitmap(bitmap);
				idfilename = fileName;
			} else {
				iv_te.setImageBitmap(bitmap);
				tefilename = fileName;
			}
		} else if (requestCode == 1) {
			if (resultCode != RESULT_OK) {
				return;
			}
			// Any exception, including a NullPointerException when pop is null, falls back to the
			// application-wide path.
			try {
				fileName = pop.getTakePhotoPath();
			} catch (Exception e) {
				fileName = BanJiaApplication.path;
				e.printStackTrace();
			}
			int degree = BitmapUtils.readPictureDegree(fileName);
			bitmap = BitmapUtils.FitSizeImg(fileName);
			BitmapUtils.rotaingImageView(degree, bitmap);
			if (type.equals("img_id")) {
				iv_id.setImageBitmap(bitmap);
				idfilename = fileName;
			} else {
				iv_te.setImageBitmap(bitmap);
				tefilename = fileName;
			}
		}
		// Reached for every request code except the early returns above, including codes other
		// than 0 and 1.
		ischange = true;
	}
    
	/**
	 * Plain holder pairing an image id and paths with a bitmap; its fields have no defaults.
	 */
	class PicModle{
		String imgID;
		String filePath;
		String path;
		Bitmap bmp;
		
		public String getImgID() {
			return imgID;
		}
		public void setImgID(String imgID) {
			this.imgID = imgID;
		}
		public String getFilePath() {
			return filePath;
		}
		public void setFilePath(String filePath) {
			this.filePath = filePath;
		}
		public String getPath() {
			return path;
		}
		public void setPath(String path) {
			this.path = path;
		}
		public Bitmap getBmp() {
			return bmp;
		}
		public void setBmp(Bitmap bmp) {
			this.bmp = bmp;
		}
		
	}
	/**
	 * 获取触摸屏事件
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {

		// Only a press starts the keyboard check; other actions go to the window first and then to
		// onTouchEvent, the same order as the default Activity dispatch.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			// v is dereferenced only after isShouldHideInput returns true, which requires v to be
			// non-null.
			if (isShouldHideInput(v, ev)) {
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			// The press is still dispatched normally, so the tapped view receives it after the
			// keyboard is hidden.
			return super.dispatchTouchEvent(ev);
		}
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	/**
	 * 判断点击位置是否在获得焦点的EditText之外，是则需要隐藏软键盘
	 */
	public boolean isShouldHideInput(View v, MotionEvent event) {
		// Focus on anything other than an EditText, or no focus at all, never hides the keyboard.
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			// 获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			// Example: left 20, top 100, width 300 and height 50 give right 320 and bottom 150. A
			// touch at (50,120) returns false, while (50,160) returns true.
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The comparisons are strict, so a touch exactly on an edge counts as outside.
			if (event.getX() > left && event.getX() < right && event.getY() > top
					&& event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}
    
}
