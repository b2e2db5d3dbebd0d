/*
 * An Activity screen where the user views and edits their profile: name, phone, sex, birth date
 * and head picture. On start it binds the views, wires their clicks, shows the stored head image
 * and fills the fields from a cached user-info JSON. Dialogs and pop-ups change the fields and set
 * ischange, which makes the back key ask whether to save. save() first uploads any picked picture
 * through upSelfInfo, then checks the name and posts the text fields. Picture results arrive in
 * onActivityResult, which leaves the saved image's path in fileName for the next save.
 */
package com.norvevia.fragment.selffragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.dao.UpLoadPic;
import com.norvevia.entity.SelectPicModle;
import com.norvevia.entity.UserSelf;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.sysappopen.SelectPicPopwindow;
import com.norvevia.sysappopen.SelectTimePopWindow;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.UpLoadPicAsyncTask;
import com.norvevia.util.BitmapUtils;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.FileUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的界面
 */
public class MyselfFragment extends Activity implements OnClickListener {
	private LinearLayout iv_back;
	private Button iv_add;
	/**
	 * Kept so that onActivityResult can ask it for the camera photo path after the picker closes.
	 */
	private SelectPicPopwindow pop;
	/**
	 * Path of a picture waiting to be uploaded; empty means none, and save() resets it to empty
	 * once the upload has started.
	 */
	private String fileName = "";
	private ImageLoader imageLoader;
	private DisplayImageOptions option;
	private RoundAngleImageView iv_min;
	private TextView et_birth;
	private RelativeLayout la_sex;
	private TextView et_sex;
	/**
	 * Birth date parsed from the birth text; handed to SelectTimePopWindow as its starting value
	 * and left null when no birth text could be parsed.
	 */
	private Date date;
	/**
	 * Sex code: 1 shows 男, 0 shows 女 and -1 shows 保密, matching both the cached data and the sex
	 * dialog.
	 */
	private int sexnu;
	private ACache cache;
	private RelativeLayout la_name;
	private EditText et_name;
	private EditText et_phone;
	/**
	 * Chooses the upload target in upSelfInfo: "big" sends img_type img_kb, any other value sends
	 * img_icon.
	 */
	private String type = "big";
	private SelectTimePopWindow popTime;
	/**
	 * Set by any edit and cleared only after a successful save; onBackPressed uses it to decide
	 * whether to ask about saving.
	 */
	private boolean ischange = false;
	private RelativeLayout lay_bir;
	private RelativeLayout la_head;
	private RelativeLayout lay_phone;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_myself);
		BanJiaApplication.addActivity(this);
		// init() must run first, because control() and getSelfMes() use the views and the cache
		// that it assigns.
		init();
		control();
		getSelfMes();
	}

	@SuppressLint("SimpleDateFormat")
	private void getSelfMes() {
		// The cache key is the user id followed by "mbGetUserInfo"; when nothing is cached, the
		// fields keep their layout defaults.
		JSONObject json = cache.getAsJSONObject(LeftDrawerSample.u_id
				+ "mbGetUserInfo");

		if (json != null) {

			// Every step shares one try block, so a missing "data" object or a bad birth string
			// stops the remaining steps and leaves later fields unset.
			try {
				String j = json.getJSONObject("data").toString();
				Gson gson = new Gson();
				UserSelf modle = gson.fromJson(j, UserSelf.class);
				et_name.setText(modle.getR_name());
				if(TextUtils.isEmpty(modle.getPhone())){
					lay_phone.setVisibility(View.GONE);
				}else{
					et_phone.setText(modle.getPhone());
					lay_phone.setVisibility(View.VISIBLE);
				}
				et_birth.setText(modle.getBirth());
				sexnu = modle.getSex();
				// Any sex code other than 1 or -1, including 0, shows 女.
				if (modle.getSex() == 1) {
					et_sex.setText("男");
				} else if(modle.getSex() == -1){
					et_sex.setText("保密");
				}else{
					et_sex.setText("女");
				}

				if (!TextUtils.isEmpty(modle.getBirth())) {
						// Two birth formats are accepted, for example "1990年05月12日" or
						// "1990-05-12", chosen by whether the text contains 年.
						if (modle.getBirth().contains("年")) {
							SimpleDateFormat sdFormatter = new SimpleDateFormat(
									"yyyy年MM月dd日");
							date = sdFormatter.parse(modle.getBirth());
						}else {
							SimpleDateFormat sdFormatter = new SimpleDateFormat(
									"yyyy-MM-dd");
							date = sdFormatter.parse(modle.getBirth());
						}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// Added after the cached birth is written, so filling the field at load time does not set
		// ischange, but any later change of the text does.
		et_birth.addTextChangedListener(new TextWatcher() {
			
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				SimpleDateFormat sdFormatter;
				try {

					// Only the 年 form is parsed again here; text in any other format leaves date
					// unchanged.
					if (s.toString().contains("年")) {
						sdFormatter = new SimpleDateFormat("yyyy年MM月dd日");
						date = sdFormatter.parse(s.toString());
					} 
				} catch (ParseException e) {
					
					e.printStackTrace();
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				ischange = true;

			}
		});
	}

	private void init() {
		cache = ACache.get(this);
		et_birth = (TextView) findViewById(R.id.et_birth);
		la_sex = (RelativeLayout) findViewById(R.id.la_sex);
		la_name = (RelativeLayout) findViewById(R.id.la_name);
		et_sex = (TextView) findViewById(R.id.et_sex);
		et_name = (EditText) findViewById(R.id.et_name);
		et_phone = (EditText) findViewById(R.id.et_phone);
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		iv_add = (Button) findViewById(R.id.iv_add);
		iv_min = (RoundAngleImageView) findViewById(R.id.iv_min);
		lay_bir = (RelativeLayout) findViewById(R.id.lay_bir);
		la_head = (RelativeLayout) findViewById(R.id.la_head);
		lay_phone = (RelativeLayout) findViewById(R.id.lay_phone);
		imageLoader = BanJiaApplication.getImageLoader();
		option = BanJiaApplication.getHeadImgOptions();
	}

	private void control() {
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		iv_min.setOnClickListener(this);
		et_birth.setOnClickListener(this);
		lay_bir.setOnClickListener(this);
		la_sex.setOnClickListener(this);
		la_name.setOnClickListener(this);
		la_head.setOnClickListener(this);
		et_name.setOnClickListener(this);
		imageLoader.displayImage(Constant.UrlTop + BanJiaApplication.img,
				iv_min, option, new MyImageLoaderListener());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.iv_add:
			save();
			break;
		case R.id.et_name:{
			// Passes 2 and 15, the same range that save() enforces on the name; the field is only
			// changed and ischange only set when the entered text differs.
			DialogUtil.inputDialog(MyselfFragment.this,
					"请输入您的名字", "确定", "取消",
					null, null, new DialogUtil.InputCallBack() {
						@Override
						public void onOKClick(String content) {
							if (!et_name.getText().toString().equals(content)) {
								ischange = true;
								et_name.setText(content);
							}
							Utils.hideSoftInput(MyselfFragment.this);
						}
						@Override
						public void onCancleClick() {
							Utils.hideSoftInput(MyselfFragment.this);
						}
					}, 2, 15).show();}
			break;
		case R.id.iv_big:
			type = "big";
			pop = new SelectPicPopwindow(MyselfFragment.this, v);
			pop.show();
			break;
		case R.id.iv_min:
			// Setting "min" before the picker opens makes the later upload go out as img_icon.
			type = "min";
			pop = new SelectPicPopwindow(MyselfFragment.this, v);
			pop.show();
			break;
		case R.id.la_head:
			type = "min";
			pop = new SelectPicPopwindow(MyselfFragment.this, v);
			pop.show();
			break;
		case R.id.la_name:{
			DialogUtil.inputDialog(MyselfFragment.this,
					"请输入您的名字", "确定", "取消",
					null, null, new DialogUtil.InputCallBack() {
						@Override
						public void onOKClick(String content) {
							if (!et_name.getText().toString().equals(content)) {
								ischange = true;
								et_name.setText(content);
							}
							Utils.hideSoftInput(MyselfFragment.this);
						}
						@Override
						public void onCancleClick() {
							Utils.hideSoftInput(MyselfFragment.this);
						}
					}, 2, 15).show();}
			break;
		case R.id.la_sex:
			SingleSelectDialog sDialog = new SingleSelectDialog(
					MyselfFragment.this, new String[] { "男", "女", "保密" }, "请选择您的性别",
					new SingleSelectDialog.OnSelectKey() {

						@Override
						public void getSelectKey(String str, int num) {
							switch (num) {
							case 0:
								// Each choice updates the field only when it differs from the
								// current code, so choosing the current sex does not mark the
								// profile as changed.
								if (sexnu != 1) {
									et_sex.setText("男");
									sexnu = 1;
									ischange = true;
								}
								break;

							case 1:
								if (sexnu != 0) {
									et_sex.setText("女");
									sexnu = 0;
									ischange = true;
								}
								break;
							case 2:
								if (sexnu != -1) {
									et_sex.setText("保密");
									sexnu = -1;
									ischange = true;
								}
								break;

							default:
								break;
							}

						}

					});
			sDialog.show();

			break;
		case R.id.lay_bir:
			// Writes the chosen date back into et_birth, whose watcher then updates date and sets
			// ischange.
			popTime = new SelectTimePopWindow(MyselfFragment.this, et_birth,
					"all", "", "", date);
			popTime.show();
			break;
		case R.id.et_birth:
			popTime = new SelectTimePopWindow(MyselfFragment.this, et_birth,
					"all", "", "", date);
			popTime.show();
			break;

		default:
			break;
		}
	}

	@Override
	public void onBackPressed() {
		if (ischange) {
			// On OK, save() runs and, when it succeeds without a name change, calls onBackPressed
			// again; ischange is then false, so the activity closes.
			Dialog dia = DialogUtil.confirmDialog(MyselfFragment.this,
					"您的个人信息已发生变化,是否保存？", "确定", "取消",
					new DialogUtil.ConfirmDialog() {

						@Override
						public void onOKClick() {
							MyselfFragment.this.save();
						}

						@Override
						public void onCancleClick() {
							MyselfFragment.super.onBackPressed();

						}
					});
			dia.show();
		} else {
			super.onBackPressed();
		}
		// Runs right after the dialog is shown, without waiting for the user's answer.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private void save() {
		// The picture upload starts before the name is checked, so it goes ahead even when the
		// name check below returns early.
		if (!TextUtils.isEmpty(fileName)) {
			upSelfInfo();
			fileName = "";
		}
		final String birth = et_birth.getText().toString();
		final String name = et_name.getText().toString().trim();
		// The trimmed name must be 2 to 15 characters long: "A" is rejected and "Li" is accepted.
		if(TextUtils.isEmpty(name)){
			Utils.showShortToast("姓名不能为空！");
			return;
		}else if(name.length() > 1 && name.length() <= 15){}else{
			Utils.showShortToast("请保持姓名在2~15个字符");
			return;
		}
		Map<String, Object> map = new HashMap<String, Object>();
		// The token and user id come from LeftDrawerSample here, while upSelfInfo reads them from
		// BanJiaApplication.
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("birth", birth);
		map.put("sex", sexnu);
		map.put("r_name", name);
		PostAsyncTask task = new PostAsyncTask(MyselfFragment.this,
				map, "/users/mbSetUserInfo");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject json = new JSONObject(result);
					int nu = json.getInt("code");
					// Any code other than 1 gives no message to the user.
					if(nu == 1){
						Utils.showShortToast("保存成功！");
						ischange = false;
						// A new name updates the global name and the drawer label, then reopens
						// LeftDrawerSample with the user id and token; an unchanged name goes back
						// instead.
						if(!name.equals(BanJiaApplication.r_name)){
							BanJiaApplication.isSelfBack = true;
							BanJiaApplication.r_name = name;
							BaseListSample.tv_name.setText(BanJiaApplication.r_name);
							Intent in = new Intent(MyselfFragment.this, LeftDrawerSample.class);
							in.putExtra("u_id", BanJiaApplication.u_id);
							in.putExtra("token", BanJiaApplication.token);
							startActivity(in);
							overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
						}else{
							onBackPressed();
						}	
				}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 0) {// 相册
			if (resultCode == Activity.RESULT_OK) {
				if (data != null) {
					SelectPicModle picmodle = BitmapUtils.getPickPic(
							MyselfFragment.this, data);
					// The picked path is stored before cropping so that it is kept even if the
					// crop step produces no result.
					fileName = picmodle.getPicPath();
					BitmapUtils.crop(MyselfFragment.this, Uri.fromFile(new File(fileName)));
				}
			}
		} else if (requestCode == 1) {// 相机
			if (resultCode == Activity.RESULT_OK) {
				try {
					// If the pop-up cannot give the photo path, for example when pop is null, the
					// path in BanJiaApplication.path is used.
					fileName = pop.getTakePhotoPath();
				} catch (Exception e) {
					fileName = BanJiaApplication.path;
					e.printStackTrace();
				}
				try {
					// Any failure to start the crop is ignored, leaving fileName set to the
					// uncropped photo.
					BitmapUtils.crop(MyselfFragment.this, Uri.fromFile(new File(fileName)));
				} catch (Exception e) {
				}
			}
		} else if (requestCode == 2) {
			// An empty result clears fileName, so the next save uploads no picture.
			if (data == null) {
				fileName = "";
			} else {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
					iv_min.setImageBitmap(bitmap);
					try {
						String fileName1 = FileUtils.getCameraPath() + "/"
								+ System.currentTimeMillis() + ".jpg";
						BitmapUtils.saveFile(bitmap, fileName1);
						fileName = fileName1;
						// The rotation is read from the file just saved, applied to the bitmap,
						// and then written over the same file, so the upload sends the turned
						// image.
						int degree = BitmapUtils.readPictureDegree(fileName);
						Bitmap bm1 = BitmapUtils.rotaingImageView(degree,
								bitmap);
						iv_min.setImageBitmap(bm1);
						BitmapUtils.saveFile(bm1, fileName);
						ischange = true;
					} catch (Exception e) {
						e.printStackTrace();
					} catch (OutOfMemoryError error) {

					}
				}
			}
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// On a touch down outside the focused EditText the keyboard is hidden first, and the touch
		// is then dispatched as usual.
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			View v = getCurrentFocus();
			if (isShouldHideInput(v, ev)) {

				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null) {
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
			return super.dispatchTouchEvent(ev);
		}
		// Other actions go to the window first and then to onTouchEvent, the same order that
		// Activity uses by default.
		if (getWindow().superDispatchTouchEvent(ev)) {
			return true;
		}
		return onTouchEvent(ev);
	}

	public boolean isShouldHideInput(View v, MotionEvent event) {
		if (v != null && (v instanceof EditText)) {
			int[] leftTop = { 0, 0 };
			//获取输入框当前的location位置
			v.getLocationInWindow(leftTop);
			int left = leftTop[0];
			int top = leftTop[1];
			int bottom = top + v.getHeight();
			int right = left + v.getWidth();
			// The bounds are strict: for a field at left 40, top 200, 300 wide and 60 high, only
			// 40 < x < 340 and 200 < y < 260 count as inside. When there is no focus or it is not
			// an EditText, this returns false.
			if (event.getX() > left && event.getX() < right
					&& event.getY() > top && event.getY() < bottom) {
				// 点击的是输入框区域，保留点击EditText的事件
				return false;
			} else {
				return true;
			}
		}
		return false;
	}

	public void upSelfInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		if (type.equals("big")) {
			map.put("img_type", "img_kb");
		} else {
			map.put("img_type", "img_icon");
		}
		ArrayList<String> list = new ArrayList<String>();
		// A single file is sent under the form field name "img".
		list.add(fileName);
		UpLoadPicAsyncTask task = new UpLoadPicAsyncTask(map,
				"/users/mbUpdateUserImg", list, new String[] { "img" });
		task.setCallBack(new UpLoadPic() {
			@Override
			public void upLoadFinish(String json) {
				try {
					// Camera and temp files are deleted before the reply is read, so this happens
					// whatever the server returns.
					FileUtils.deleteCamera();
					FileUtils.deleteTemp();
					JSONObject object = new JSONObject(json);
					int code = object.getInt("code");
					if (code == 1) {
						
						String bigbitmap = object.getJSONObject("data")
								.getString("files");
						// type is read when the reply arrives, not when the upload began, so a tap
						// on another picture target in between changes which field is updated.
						if (type.equals("min")) {
							// An icon upload also reloads the drawer's head image from the
							// returned path.
							BanJiaApplication.img = bigbitmap;
							ImageLoader loader = BanJiaApplication
									.getImageLoader();
							loader.displayImage(Constant.UrlTop + bigbitmap,
									BaseListSample.image,
									new MyImageLoaderListener());
						} else {
							BanJiaApplication.imgbk = bigbitmap;
							
						}
					}else{
						Utils.showShortToast("头像上传失败！");
					}
				} catch (JSONException e) {
					Utils.showShortToast("头像上传失败！");
				}
			}
		});
		task.execute();
	}

}
