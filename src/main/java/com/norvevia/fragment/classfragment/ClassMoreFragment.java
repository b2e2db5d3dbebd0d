/*
 * Shows and edits the details of the current class, reading and writing the shared
 * ClassRoomActivity.userclass object. On start, init looks up views and control fills them from
 * that object and enables editing only when ClassRoomActivity.admin is 2; getClassMessage then
 * fetches fresh data from the server and copies it back into the shared object. Clicks lead to
 * other fragments, a QR code dialog, school selection or a picture popup. A picked or photographed
 * image is shown at once, then uploaded, and the returned path is stored on the shared object. The
 * type field must be set by a click before any picture result arrives.
 */
package com.norvevia.fragment.classfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelectSchoolActivity;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.dao.UpLoadPic;
import com.norvevia.entity.SelectPicModle;
import com.norvevia.entity.UserClass;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.sysappopen.SelectPicPopwindow;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.UpLoadPicAsyncTask;
import com.norvevia.util.BitmapUtils;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.FileUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ClassMoreFragment extends Fragment implements View.OnClickListener {
	private LinearLayout iv_back;
	private ImageView iv_add,iv_big,iv_classname,iv_intro;
	private RoundAngleImageView iv_min;
	private SelectPicPopwindow pop;
	private RelativeLayout layout_classname,layout_introduce,layout_school,layout_classnu;
	private TextView tv_class,tv_school,tv_position,tv_introduce,tvh_classname,thv_schoolname,tv_id,
	tv_classnu,tv_classtype;
	 private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions,imageOptions2;
	/**
	 * Holds "big" or "min", set in onClick before the picture popup opens; onActivityResult,
	 * upSelfInfo and the upload callback read it to pick the target view and the img_type sent to
	 * the server.
	 */
	private String type;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_class_more, container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Views are found through getActivity().findViewById, so they exist only once the
		// activity's layout holds this fragment's view; control dereferences every field init
		// sets, so init must run first.
		init();
		control();
		getClassMessage();
	}
	private void init(){
		imageLoader = BanJiaApplication.getImageLoader();
		imageOptions = BanJiaApplication.getHeadImgOptions2();
		imageOptions2 = BanJiaApplication.getImgOptions2();
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);	
		iv_add = (ImageView) getActivity().findViewById(R.id.iv_add);
		iv_big = (ImageView) getActivity().findViewById(R.id.iv_big);
		iv_min = (RoundAngleImageView) getActivity().findViewById(R.id.iv_min);
		layout_classname = (RelativeLayout) getActivity().findViewById(R.id.layout_classname);
		layout_introduce = (RelativeLayout) getActivity().findViewById(R.id.layout_introduce);
		layout_school = (RelativeLayout) getActivity().findViewById(R.id.layout_school);
		layout_classnu = (RelativeLayout) getActivity().findViewById(R.id.layout_classnu);
		tv_class = (TextView) getActivity().findViewById(R.id.tv_class);
		tv_school = (TextView) getActivity().findViewById(R.id.tv_school);
		tv_position = (TextView) getActivity().findViewById(R.id.tv_position);
		tv_introduce = (TextView) getActivity().findViewById(R.id.tv_introduce);
		iv_classname = (ImageView) getActivity().findViewById(R.id.iv_classname);
		iv_intro = (ImageView) getActivity().findViewById(R.id.iv_intro);
		tv_id = (TextView) getActivity().findViewById(R.id.tv_id);
		tv_classnu = (TextView) getActivity().findViewById(R.id.tv_classnu);
		thv_schoolname = (TextView) getActivity().findViewById(R.id.thv_schoolname);
		tvh_classname = (TextView) getActivity().findViewById(R.id.tvh_classname);
		tv_classtype = (TextView) getActivity().findViewById(R.id.tv_classtype);
		
	}
	 private void control(){
		 iv_back.setOnClickListener(this);
		 iv_add.setOnClickListener(this);
		 iv_big.setOnClickListener(this);
		 iv_min.setOnClickListener(this);
		 layout_classname.setOnClickListener(this);
		 layout_introduce.setOnClickListener(this);
		 layout_school.setOnClickListener(this);
		 layout_classnu.setOnClickListener(this);
		// Appending to an empty string selects the String overload of setText; the int overload
		// would treat the number as a resource id.
		tv_classnu.setText(ClassRoomActivity.userclass.getNumber()+"");
		tv_position.setText(ClassRoomActivity.userclass.getPosition());
		tv_class.setText(ClassRoomActivity.userclass.getName());
		tv_school.setText(ClassRoomActivity.userclass.getS_name());
		// For an admin whose school id equals the literal "sid", the school name is replaced by
		// the bind label.
		if(ClassRoomActivity.admin==2&&ClassRoomActivity.userclass.getS_id().equals("sid")){
			tv_school.setText("绑定");
		}
		tv_introduce.setText(ClassRoomActivity.userclass.getInfo());
		tvh_classname.setText(ClassRoomActivity.userclass.getS_name());
		// Only admin 2 can open school selection; every other value makes the row unclickable.
		if(ClassRoomActivity.admin==2){
			layout_school.setClickable(true);
		}else{
			layout_school.setClickable(false);
		}
		thv_schoolname.setText(ClassRoomActivity.userclass.getName());
		imageLoader.displayImage(Constant.UrlTop + ClassRoomActivity.userclass.getImg_icon(), iv_min,
				imageOptions, new MyImageLoaderListener());
		imageLoader.displayImage(Constant.UrlTop + ClassRoomActivity.userclass.getImg_kb(), iv_big,
				imageOptions2, new MyImageLoaderListener());
		// Non-admins get a read-only screen: both images and the name and intro rows stop
		// responding, and their edit icons are hidden.
		if(ClassRoomActivity.admin!=2){
			iv_big.setClickable(false);
			iv_min.setClickable(false);
			layout_classname.setClickable(false);
			layout_introduce.setClickable(false);
			iv_classname.setVisibility(View.GONE);
			iv_intro.setVisibility(View.GONE);
		}
		// Any role other than "teachers" or "parents" falls through to the student label.
		if(ClassRoomActivity.role.equals("teachers")){
			tv_id.setText("老师");
		}else if(ClassRoomActivity.role.equals("parents")){
			tv_id.setText("家长");
		}else{
			tv_id.setText("学生");
		}
	 }
	 /**
	  * Posts the class, token and user id to /classes/mbClassesInfo and merges the reply into
	  * ClassRoomActivity.userclass; it is called again from onResume after school selection.
	  */
	 private void getClassMessage() {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("c_id", ClassRoomActivity.classid);
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			PostAsyncTask task = new PostAsyncTask(getActivity(), map, "/classes/mbClassesInfo");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
						try {
							JSONObject object = new JSONObject(result);
							if(object.getInt("code")==1){
								// The toString snapshot taken before merging is compared
								// afterwards to decide whether views need redrawing.
								String old = ClassRoomActivity.userclass.toString();
								Gson gson = new Gson();
								JSONObject objusers =  object.getJSONObject("data");
								UserClass userclass = gson.fromJson(objusers.toString(), UserClass.class);
								 try {
								        // Integer.valueOf parses the school level, for example "3"
								        // picks the third label. A missing school or a non-numeric
								        // level throws and lands in the catch, which shows the
								        // same label as case 7; a number outside 1 to 9 leaves the
								        // text unchanged.
								        switch (Integer.valueOf(userclass.getSchool().getLevel())) {
								        case 1:
								        	tv_classtype.setText("小学");
								        	break;
								        	case 2:
								        		tv_classtype.setText("中学");
								        		break;
								        		case 3:
								        			tv_classtype.setText("夏令营");
								        			break;
								        			case 4:
								        				tv_classtype.setText("社团");
								        				break;
								        				case 5:
								        					tv_classtype.setText("职业学校");
								        					break;
								        					case 6:
								        						tv_classtype.setText("幼儿园");
								        						break;
								        						case 7:
								        							tv_classtype.setText("其他");
								        							break;
								        							case 8:
								        								tv_classtype.setText("培训机构");
								        								break;
								        								case 9:
								        									tv_classtype.setText("大学");
								        									break;
								        }
								
								    } catch (Exception e) {
								        tv_classtype.setText("其他");
								    }
								// A number of 0 keeps whatever control showed, although the zero
								// is still copied into the shared object below.
								if(userclass.getNumber()!=0){
									tv_classnu.setText(""+userclass.getNumber());
								}	
								// Only number, icon, cover image, info and name are copied over;
								// other fields of the shared object, such as the school, keep
								// their earlier values.
								ClassRoomActivity.userclass.setNumber(userclass.getNumber());
								ClassRoomActivity.userclass.setImg_icon(userclass.getImg_icon());
								ClassRoomActivity.userclass.setImg_kb(userclass.getImg_kb());
								ClassRoomActivity.userclass.setInfo(userclass.getInfo());
								ClassRoomActivity.userclass.setName(userclass.getName());
								String newc = ClassRoomActivity.userclass.toString();
								// Views and the position are refreshed only when the copied fields
								// changed the shared object's toString; otherwise the screen keeps
								// what control drew.
								if(!newc.equals(old)){
									tv_introduce.setText(userclass.getInfo());
									tv_position.setText(userclass.getSchool().getRegion().getName());
									ClassRoomActivity.userclass.setPosition(userclass.getSchool().getRegion().getName());
									imageLoader.displayImage(Constant.UrlTop + userclass.getImg_icon(), iv_min,
											imageOptions, new MyImageLoaderListener());
									imageLoader.displayImage(Constant.UrlTop + userclass.getImg_kb(), iv_big,
											imageOptions2, new MyImageLoaderListener());
								}
								
							}else{
								Utils.showShortToast("获取信息失败！");
							}

						} catch (Exception e) {
							e.printStackTrace();
						}
				}
			});
			task.executeByCheckSDK();
		}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			ClassRoomActivity.changeFragment(new ExpandFragment());
			break;
		// Each role gets one label in the dialog and leaves the other empty: admins see only the
		// settings entry and others only the exit entry.
		case R.id.iv_add:
			String button1="",button2="";
			if(ClassRoomActivity.admin!=2){
				button1="";
				button2="退出班级";
			}else{
				button1="班级设置";
				button2="";
			}
			DialogUtil.MoreTwoDialog(getActivity(), button1, button2,
					new DialogUtil.ThreeButtonCallBack() {
						@Override
						public void onButton1Click() {
						   	ClassRoomActivity.changeFragment(new MoreFragment());
						}

						@Override
						public void onButton2Click() {
							// Leaving the class needs a second confirmation; exitClass runs only
							// from the OK button.
							Dialog dialog =DialogUtil
									.confirmDialog(getActivity(), "您确定要退出该班吗？", "确定", "取消",
											new DialogUtil.ConfirmDialog() {
												@Override
												public void onOKClick() {
													exitClass();
												}

												@Override
												public void onCancleClick() {
												}
											});
							dialog.show();
						}

						@Override
						public void onButton3Click() {
						}
					}).show();
			break;
		case R.id.layout_classnu:
			// A class number of 0 means no account exists, so no code is generated.
			if (ClassRoomActivity.userclass.getNumber() == 0) {
				Utils.showShortToast("班家账号不存在！");
			} else {
				try {
					// The QR content is Constant.ADD, a semicolon and the class number, so number
					// 1234 encodes Constant.ADD followed by ";1234"; the class name is passed as
					// the dialog caption.
					Dialog dialog = DialogUtil
							.pictureDialog(
									getActivity(),
									Utils.Create2DCode(Constant.ADD
											+ ";" + ClassRoomActivity.userclass.getNumber()),
									ClassRoomActivity.userclass.getName());
					dialog.show();
				} catch (WriterException e) {
					Utils.showShortToast("生成错误");
					e.printStackTrace();
				}
			}
			break;
		case R.id.layout_classname:
			// EditFragment type 1 edits the name and type 2 the introduction.
			ClassRoomActivity.changeFragment(new EditFragment(1,ClassRoomActivity.userclass.getName()));
			break;
		case R.id.layout_school:
			Intent intent = new Intent(getActivity(),SelectSchoolActivity.class);
			// The flag is raised before leaving so that onResume reloads the class when this
			// fragment returns.
			BanJiaApplication.isSelectSchool=true;
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			break;
		case R.id.layout_introduce:
			ClassRoomActivity.changeFragment(new EditFragment(2,tv_introduce.getText().toString()+""));
			break;
		case R.id.iv_big:
			// The type must be stored before the popup opens, because the picture result arrives
			// later in onActivityResult.
			type = "big";
			pop = new SelectPicPopwindow(ClassMoreFragment.this, v);
			pop.show();
			break;
		case R.id.iv_min:
			type = "min";
			pop = new SelectPicPopwindow(ClassMoreFragment.this, v);
			pop.show();
			break;
		default:
			break;
		}
	}

	/**
	 * Path of the last picked or photographed image; upSelfInfo uploads this file.
	 */
	String fileName = "";

	/**
	 * Collects path and bitmap of a chosen picture; onActivityResult fills one, but nothing reads
	 * it afterwards.
	 */
	class PicModle {
		String imgID;
		String filePath;
		String path;
		Bitmap bmp;// 显示的bmp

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



	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PicModle modle = new PicModle();
		if (requestCode == 0) {// 相册选取图片
			// A cancelled pick or empty intent returns before upSelfInfo, so nothing is uploaded.
			if (Activity.RESULT_OK != resultCode)
				return;
			if (data == null)
				return;
			SelectPicModle picmodle = BitmapUtils
					.getPickPic(getActivity(), data);
			fileName = picmodle.getPicPath();
			// The bitmap is loaded scaled by FitSizeImg and then rotated by the degree read from
			// the file, so a sideways photo is shown upright.
			int degree = BitmapUtils.readPictureDegree(fileName);
			Bitmap bitmap = BitmapUtils.FitSizeImg(fileName);
			Bitmap degreeBitmap = BitmapUtils
					.rotaingImageView(degree, bitmap);
			modle.setBmp(degreeBitmap);
			modle.setPath(fileName);
			if(type.equals("min")){
				iv_min.setImageBitmap(degreeBitmap);
			}else{
				iv_big.setImageBitmap(degreeBitmap);
			}
		} else if (requestCode == 1) {// 拍照选取图片
			if (Activity.RESULT_OK != resultCode)
				return;
			try {
				// If the popup cannot report its photo path, the application-wide path is used
				// instead.
				fileName = pop.getTakePhotoPath();
			} catch (Exception e) {
				fileName = BanJiaApplication.path;
				e.printStackTrace();
			}
			int degree = BitmapUtils.readPictureDegree(fileName);
			Bitmap bitmap = BitmapUtils.FitSizeImg(fileName);
			Bitmap degreeBitmap = BitmapUtils
					.rotaingImageView(degree, bitmap);
			modle.setPath(fileName);
			modle.setBmp(degreeBitmap);
			if(type.equals("min")){
				iv_min.setImageBitmap(degreeBitmap);
			}else{
				iv_big.setImageBitmap(degreeBitmap);
			}
			try {
				// The rotated bitmap is written back over the photo file so the uploaded file
				// matches what is shown; an OutOfMemoryError is swallowed and leaves the file as
				// it was.
				BitmapUtils.saveFile(degreeBitmap, fileName);
			} catch (Exception e) {
				e.printStackTrace();
			} catch (OutOfMemoryError e) {
			}

		}
		// Runs after either request code; a code other than 0 or 1 uploads the current fileName
		// again.
		upSelfInfo();
	}
	/**
	 * Uploads fileName as the multipart field "img" to /classes/mbUpdateClassImg, with img_type
	 * img_kb for the cover and img_icon for the icon.
	 */
	public void upSelfInfo() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("token", BanJiaApplication.token);
        map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		if(type.equals("big")){
			map.put("img_type", "img_kb");
		}else{
			map.put("img_type", "img_icon");
		}
		ArrayList<String> paths = new ArrayList<String>();
		paths.add(fileName);

		UpLoadPicAsyncTask task = new UpLoadPicAsyncTask(map, "/classes/mbUpdateClassImg", paths, new String[] { "img" });
		task.setCallBack(new UpLoadPic() {

			@Override
			public void upLoadFinish(String result) {
				try {
					// Temporary files are cleared before the reply is parsed, so this also happens
					// when the upload fails.
					FileUtils.deleteTemp();
			
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						FileUtils.deleteCamera();
						FileUtils.deleteTemp();
						JSONObject dataObject = object.getJSONObject("data");
						// The server path from data.files is stored only on the shared object; the
						// views already show the local bitmap.
						String path = dataObject.getString("files");
						if (type.equals("min")) {
							ClassRoomActivity.userclass.setImg_icon(path);
						} else {
							ClassRoomActivity.userclass.setImg_kb(path);
						}
					} else {
						Utils.showShortToast("头像上传失败！");
					}

				} catch (JSONException e) {
					Utils.showShortToast("头像上传失败！");
				}
			
			}
		});
		task.execute();
	}
	//退出班级
	   private void exitClass() {
			// Sends the current role along with user, token and class id to
			// /classes/mbSignoutClass.
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token",BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("c_id", ClassRoomActivity.classid);
			map.put("role", ClassRoomActivity.role);
			PostAsyncTask task = new PostAsyncTask(getActivity(), map,
					"/classes/mbSignoutClass");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {
					try {
						JSONObject object = new JSONObject(result);
						// On success the main drawer activity starts with the user id and token,
						// and the class activity is finished; any other code is ignored silently.
						if(object.getInt("code")==1){
							Intent intent = new Intent(getActivity(), LeftDrawerSample.class);
							intent.putExtra("u_id", BanJiaApplication.u_id);
			                intent.putExtra("token", BanJiaApplication.token);
							startActivity(intent);
							getActivity().finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			task.executeByCheckSDK();
		}
	@Override
	public void onResume() {
		// Reloads only when returning from school selection; the flag is cleared so later resumes
		// skip the network call.
		if(BanJiaApplication.isSelectSchool){
			control();
			getClassMessage();
			BanJiaApplication.isSelectSchool=false;
		}
		
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}

}
