/*
 * Shows the "more" page for the current class: a header with the class name, school, member count,
 * role label, icon and cover image, and a three-cell grid that opens class info, group chat or the
 * grade book. It reads and writes static state shared with other screens: ClassRoomActivity's
 * userclass, role, classid and admin, and BanJiaApplication's token, u_id and image loader.
 * onActivityCreated runs init, then control, which fills the header from the cached userclass,
 * then getClassMessage, which posts to the server and copies fresh fields back into userclass. The
 * header buttons go back through the host listener, open a settings or leave-class dialog, or show
 * a QR code.
 */
package com.norvevia.fragment.classfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatGroupActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.ReportListActivity;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.UserClass;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.google.zxing.WriterException;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 更多—展开菜单
 * 
 */
public class ExpandFragment extends Fragment implements View.OnClickListener {
	private LinearLayout iv_back;
	private ImageView iv_add; // 添加权限
	private RoundAngleImageView iv_min;
	private ImageView iv_big;
	private TextView tv_id;
	private View rootView;
	private GridView gv_more;
	private GridAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions imageOptions;
	private DisplayImageOptions imageOptions2;
	private TextView tvh_classname, thv_schoolname, tv_classnu;
	private ImageView iv_qc; // 二维码
	/**
	 * Set in onAttach only when the host activity implements IBtnCallListener; the back button
	 * sends "classroom" through it.
	 */
	private IBtnCallListener mbtnListener;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// rootView is inflated once and reused when the fragment's view is recreated. It is
		// detached from its previous parent because a view can have only one parent, and returning
		// it while still attached would make the framework throw when adding it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_expand, container,
					false);
		}
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;

	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first because control and getClassMessage use the fields it fills.
		// getClassMessage runs last so server values replace the cached ones control has just
		// shown.
		init();
		control();
		getClassMessage();
	}

	private void init() {
		// Views are found through the activity, which works because by onActivityCreated this
		// fragment's layout is attached to the activity's hierarchy.
		iv_add = (ImageView) getActivity().findViewById(R.id.iv_add);
		tvh_classname = (TextView) getActivity()
				.findViewById(R.id.tvh_classname);
		thv_schoolname = (TextView) getActivity().findViewById(
				R.id.thv_schoolname);
		tv_classnu = (TextView) getActivity().findViewById(R.id.tv_classnu);
		tv_id = (TextView) getActivity().findViewById(R.id.tv_id);
		iv_qc = (ImageView) getActivity().findViewById(R.id.iv_qc);
		iv_min = (RoundAngleImageView) getActivity().findViewById(R.id.iv_min);
		iv_big = (ImageView) getActivity().findViewById(R.id.iv_big);
		gv_more = (GridView) getActivity().findViewById(R.id.gv_more);
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		imageLoader = BanJiaApplication.getImageLoader();
		imageOptions = BanJiaApplication.getHeadImgOptions2();
		imageOptions2 = BanJiaApplication.getImgOptions2();
		adapter = new GridAdapter();

	}

	private void control() {
		// 判断学校名称是否是未指定
		if (ClassRoomActivity.userclass.getS_name().equals("未指定学校班级")) {
			tvh_classname.setText("");
		} else {
			tvh_classname.setText(ClassRoomActivity.userclass.getS_name());
		}
		thv_schoolname.setText(ClassRoomActivity.userclass.getName());
		iv_qc.setOnClickListener(this);
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// Image paths on userclass are relative and are prefixed with Constant.UrlTop. These are
		// the cached values; getClassMessage may reload both views.
		imageLoader.displayImage(
				Constant.UrlTop + ClassRoomActivity.userclass.getImg_icon(),
				iv_min, imageOptions, new MyImageLoaderListener());
		imageLoader.displayImage(
				Constant.UrlTop + ClassRoomActivity.userclass.getImg_kb(),
				iv_big, imageOptions2, new MyImageLoaderListener());
		// "teachers" and "parents" get their own labels. Any other role string, including
		// null-free unknown values, falls through to the student label.
		if (ClassRoomActivity.role.equals("teachers")) {
			tv_id.setText("老师");
		} else if (ClassRoomActivity.role.equals("parents")) {
			tv_id.setText("家长");
		} else {
			tv_id.setText("学生");
		}
		gv_more.setAdapter(adapter);
		// A transparent selector removes the grid's default press highlight.
		gv_more.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv_more.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Positions must match GridAdapter.getView: 0 class info, 1 group chat, 2 grade
				// book. Adding a cell means changing getCount and both switches.
				switch (position) {
				case 0:// 班级信息
					ClassRoomActivity.changeFragment(new ClassMoreFragment());
					break;
				case 1:// 群聊
					Intent in = new Intent(getActivity(),
							ChatGroupActivity.class);
					startActivity(in);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				case 2:// 成绩簿
					Intent intent = new Intent(getActivity(),
							ReportListActivity.class);
					startActivity(intent);
					getActivity().overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
					break;
				default:
					break;
				}

			}
		});

	}

	private void getClassMessage() {
		// The request carries the class id, session token and user id.
		final Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", ClassRoomActivity.classid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		final PostAsyncTask task = new PostAsyncTask(this.getActivity(), map,
				"/classes/mbClassesInfo");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);

					if (object.getInt("code") == 1) {
						// Snapshot of the shared object's text, taken before copying, so that the
						// images reload only if the copied fields change it.
						String old = ClassRoomActivity.userclass.toString();
						Gson gson = new Gson();
						JSONObject objusers = object.getJSONObject("data");

						UserClass userclass = gson.fromJson(
								objusers.toString(), UserClass.class);
						// A number of 0 leaves the label as it was, but setNumber below still
						// stores 0. Later QR taps then show the "no class ID" toast.
						if (userclass.getNumber() != 0) {
							tv_classnu.setText(userclass.getNumber() + "");
						}
						// Only number, icon, cover, info and name are copied into the shared
						// userclass. Its other fields keep their earlier values.
						ClassRoomActivity.userclass.setNumber(userclass
								.getNumber());
						ClassRoomActivity.userclass.setImg_icon(userclass
								.getImg_icon());
						ClassRoomActivity.userclass.setImg_kb(userclass
								.getImg_kb());
						ClassRoomActivity.userclass.setInfo(userclass.getInfo());
						ClassRoomActivity.userclass.setName(userclass.getName());

						String newc = ClassRoomActivity.userclass.toString();
						if (!newc.equals(old)) {
							// If the school or region is missing, this line throws into the catch
							// below, so the image reload is skipped for that response.
							ClassRoomActivity.userclass
									.setPosition(userclass.getSchool()
											.getRegion().getName());
							imageLoader.displayImage(Constant.UrlTop
									+ userclass.getImg_icon(), iv_min,
									imageOptions, new MyImageLoaderListener());
							imageLoader.displayImage(Constant.UrlTop
									+ userclass.getImg_kb(), iv_big,
									imageOptions2, new MyImageLoaderListener());
						}
					} else {
						// A code other than 1 shows a toast. Malformed JSON or a missing field is
						// only printed to the log.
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
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.iv_back:
			mbtnListener.transfermsg("classroom");
			break;
		case R.id.iv_add:// 班级设置
			// Only one label is filled: admin == 2 gets the class-settings button (button1), and
			// every other value gets the leave-class button (button2).
			String button1 = "";
			String button2 = "";
			if (ClassRoomActivity.admin == 2) {
				button1 = "班级设置";
			} else {
				button2 = "退出班级";
			}
			DialogUtil.MoreTwoDialog(getActivity(),
					button1, button2, new DialogUtil.ThreeButtonCallBack() {
						@Override
						public void onButton2Click() {
							// Leaving needs a second confirmation. Only OK calls exitClass, and
							// cancel does nothing.
							Dialog dialog2 = DialogUtil.confirmDialog(getActivity(),
									"您确定要退出该班吗？", "确定", "取消",
									new DialogUtil.ConfirmDialog() {
										@Override
										public void onOKClick() {
											exitClass();
										}

										@Override
										public void onCancleClick() {

										}
									});
							dialog2.show();
						}

						@Override
						public void onButton3Click() {
							
						}

						@Override
						public void onButton1Click() {
							ClassRoomActivity.changeFragment(new MoreFragment());
						}
					}).show();
			break;
		case R.id.iv_qc:
			// The QR payload is Constant.ADD, then ";", then the class number. For example, number
			// 12345 encodes ADD;12345. A number of 0 is treated as having no ID.
			if (ClassRoomActivity.userclass.getNumber() == 0) {
				Utils.showShortToast("班级ID不存在！");
			} else {
				try {
					Dialog dialog3 = DialogUtil.pictureDialog(
							getActivity(),
							Utils.Create2DCode(Constant.ADD + ";"
									+ ClassRoomActivity.userclass.getNumber()),
							ClassRoomActivity.userclass.getName());
					dialog3.show();
				} catch (WriterException e) {
					// Create2DCode throws WriterException when encoding fails. The user gets a
					// toast instead of a dialog.
					Utils.showShortToast("生成错误");
					e.printStackTrace();
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * Fixed three-cell adapter. getItem and getItemId return placeholders because the click
	 * handler uses only the position.
	 */
	public class GridAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return 3;
		}

		@Override
		public Object getItem(int arg0) {
			return null;
		}

		@Override
		public long getItemId(int arg0) {
			return 0;
		}

		@Override
		public View getView(int position, View arg1, ViewGroup arg2) {
			// A new view is inflated on every call, and the recycled view argument is ignored.
			View view = View.inflate(getActivity(), R.layout.layout_item_more,
					null);

			ImageView iv = (ImageView) view.findViewById(R.id.iv_pic);
			TextView tv_content = (TextView) view
					.findViewById(R.id.tv_content);
			RelativeLayout layout = (RelativeLayout) view.findViewById(R.id.layout_more);
			RelativeLayout.LayoutParams linearParams = (RelativeLayout.LayoutParams) iv
					.getLayoutParams(); 
			int sereenWidth = Utils.getSecreenWidth(getActivity());
			// Icon side length is the screen width divided by 4.5, truncated. For example, 1080 px
			// gives a 240 px square and 720 px gives 160 px.
			int imgWidth = (int) (sereenWidth / 4.5);
			linearParams.height = imgWidth;
			linearParams.width = imgWidth;
			iv.setLayoutParams(linearParams);
			tv_content.setTextSize(17);
			switch (position) {
			case 0:
				tv_content.setText("班级信息");
				iv.setImageResource(R.drawable.icon_classmessage);
				break;
			case 1:
				tv_content.setText("群聊");
				iv.setImageResource(R.drawable.icon_groupchat);
				break;
			case 2:
				tv_content.setText("成绩簿");
				iv.setImageResource(R.drawable.icon_chengji);
				break;
			default:
				break;
			}

			return view;
		}
	}

	// 退出班级
	private void exitClass() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		// Unlike the info request, leaving also sends the user's role in this class.
		map.put("role", ClassRoomActivity.role);
		final PostAsyncTask task = new PostAsyncTask(this.getActivity(), map,"/classes/mbSignoutClass");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				JSONObject object;
				try {
					object = new JSONObject(result);
					// On success the drawer screen is opened with u_id and token, and the host
					// activity is finished. Any other code does nothing visible.
					if (object.getInt("code") == 1) {
						Intent intent = new Intent(getActivity(),LeftDrawerSample.class);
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
	public void onAttach(Activity activity) { 
		try { 
			// A host that does not implement the interface raises ClassCastException, which is
			// swallowed, so mbtnListener stays null.
			mbtnListener = (IBtnCallListener) activity; 
		} catch (Exception e) { 
		}  
		super.onAttach(activity);  
	}
	
	@Override
	public void onResume() {
		// isOtherClass is true only while this fragment is resumed, and onPause resets it.
		BanJiaApplication.isOtherClass = true;
		super.onResume();
	}

	@Override
	public void onPause() {
		BanJiaApplication.isOtherClass = false;
		super.onPause();
	}
}
