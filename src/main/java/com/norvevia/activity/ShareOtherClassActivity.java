/*
 * Shows a diary entry passed in by intent (its text and images) above a list of the user's other
 * classes, and reposts the entry to whichever class is tapped. onCreate reads the entry, init
 * binds the views, control fills the preview, and getClassMessage fills the class list, first from
 * the cache and then from the server. Each preview image that finishes loading is saved to a local
 * file whose path goes into images. onItemClick later uploads those files with the entry's text to
 * the chosen class. A successful post also calls registRet and closes the screen.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.dao.UpLoadPic;
import com.norvevia.entity.School;
import com.norvevia.entity.SpaceLog;
import com.norvevia.entity.UserClass;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.UpLoadPicAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.FileUtils;
import com.norvevia.util.MD5;
import com.norvevia.util.Utils;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareOtherClassActivity extends BaseActivity implements
		OnItemClickListener {

	private TextView tv_content;
	private GridView imgGridview_log;
	/**
	 * The entry being shared, read from the "dirary" intent extra in onCreate; control and
	 * onItemClick dereference it without a null check.
	 */
	private SpaceLog dirary;

	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private DisplayImageOptions picImgOptions;
	private ImageView img_log;

	/**
	 * Every grid ImageView that getView creates is appended here, so each redraw of a cell adds
	 * another one.
	 */
	private ArrayList<ImageView> views = new ArrayList<ImageView>();
	// local copies of the loaded images, uploaded when sharing
	private ArrayList<String> images = new ArrayList<String>();
	/**
	 * Bitmaps already saved to disk, used to skip saving the same loaded bitmap a second time; it
	 * grows in step with images.
	 */
	private ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_shareotherclass);

		// Must come before control(), which reads the entry's content and images straight away.
		dirary = (SpaceLog) getIntent().getSerializableExtra("dirary");

		init();
		control();

		// Runs last so the list view and cache bound in init are ready when resultcontrul fills
		// the list.
		getClassMessage();
	}

	private void init() {
		cache = ACache.get(this);
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		picImgOptions = BanJiaApplication.getImgOptions();

		tv_content = (TextView) findViewById(R.id.tv_content);
		imgGridview_log = (GridView) findViewById(R.id.imgGridview_log);
		lv_class = (ListView) findViewById(R.id.lv_class);
		// No divider and a transparent selector, so rows show no separator lines and no highlight
		// when pressed.
		lv_class.setDivider(null);
		lv_class.setSelector(new ColorDrawable(0));
		img_log = (ImageView) findViewById(R.id.img_log);
	}

	private void control() {

		// Empty or null content hides the text view instead of leaving a blank line.
		if (TextUtils.isEmpty(dirary.getContent())) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setVisibility(View.VISIBLE);
			tv_content.setText(dirary.getContent());
		}

		if (dirary.getImg() != null && dirary.getImg().length > 0) {
			// A single image is shown in the large ImageView; two or more go into the grid through
			// MyImageAdapter.
			if (dirary.getImg().length == 1) {

				imgGridview_log.setVisibility(View.GONE);
				img_log.setVisibility(View.VISIBLE);

				// The preview loads the URL with "@200w.png" appended, while the full-screen
				// browser below gets the plain URL.
				imageLoader.displayImage(Constant.UrlTop + dirary.getImg()[0]
						+ "@200w.png", img_log,
						picImgOptions, new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri, View view) {
							}

							@Override
							public void onLoadingFailed(String imageUri, View view,
									FailReason failReason) {
							}

							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								// The empty case and the contains check save and record the image
								// the same way; either path stores a bitmap only once.
								if (bitmaps.isEmpty()) {
									bitmaps.add(loadedImage);
									// The file name is "share" plus the MD5 of the loaded URI, and
									// the recorded path adds FileUtils.SDPATH and ".JPEG". The
									// same URI therefore always maps to the same file.
									FileUtils.saveBitmap(loadedImage,
											"share" + MD5.Md5(imageUri));

									images.add(FileUtils.SDPATH + "share"
											+ MD5.Md5(imageUri) + ".JPEG");
								} else {
									if (!bitmaps.contains(loadedImage)) {
										bitmaps.add(loadedImage);
										FileUtils.saveBitmap(loadedImage,
												"share" + MD5.Md5(imageUri));

										images.add(FileUtils.SDPATH + "share"
												+ MD5.Md5(imageUri) + ".JPEG");
									}
								}
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
						});

				img_log.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Utils.imageBrower(ShareOtherClassActivity.this, 0,
								new String[] { Constant.UrlTop
										+ dirary.getImg()[0] });
					}
				});
			} else {
				imgGridview_log.setVisibility(View.VISIBLE);
				img_log.setVisibility(View.GONE);

				MyImageAdapter imageAdapter = new MyImageAdapter(
						dirary.getImg());
				imgGridview_log.setAdapter(imageAdapter);
			}
		} else {
			imgGridview_log.setVisibility(View.GONE);
			img_log.setVisibility(View.GONE);
		}

		// Built even when there is only one image or none; with no images the array has length 0
		// and the grid is hidden, so the listener never fires.
		final String[] url = new String[dirary.getImg() == null ? 0
				: dirary.getImg().length];
		for (int i = 0; i < url.length; i++) {
			url[i] = Constant.UrlTop + dirary.getImg()[i];
		}
		imgGridview_log.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Utils.imageBrower(ShareOtherClassActivity.this, position, url);
			}
		});
	}

	private ArrayList<UserClass> userclasses;

	private ACache cache;
	private ListView lv_class;
	private ClassAdapter adapter;

	// 获取本人参与班级列表
	public void getClassMessage() {
		// A list cached for this user is shown at once, and the network reply below replaces it
		// when it arrives.
		JSONObject obj = cache
				.getAsJSONObject(BanJiaApplication.u_id
						+ "mbClassesListByUser");
		if (obj != null) {
			resultcontrul(obj);
		}

		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);

		PostAsyncTask task = new PostAsyncTask(this, map,
				"/classes/mbClassesListByUser");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				if (result != null) {
					try {
						JSONObject object = new JSONObject(result);
						// Only a reply whose code is 1 updates the list; any other code leaves the
						// cached list in place.
						if (object.getInt("code") == 1) {
							JSONObject objusers = object.getJSONObject("data");
							JSONArray classes = objusers
									.getJSONArray("classes");

							// The cache is written only when the class array is non-empty, but the
							// list is rebuilt from the reply either way.
							if (classes != null && classes.length() != 0) {
								cache.put(
										BanJiaApplication.u_id
												+ "mbClassesListByUser",
										objusers);
							}
							resultcontrul(objusers);
						}
					} catch (JSONException e) {
						// With null, data.getJSONArray throws inside resultcontrul's try, so
						// userclasses stays an empty list and the list shows no classes.
						resultcontrul(null);
						e.printStackTrace();
					}
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Rebuilds userclasses from a "classes" array and sets a new adapter, so each call fully
	 * replaces the list shown.
	 */
	public void resultcontrul(JSONObject data) {
		try {
			// Created before any parsing, so the sort and adapter below always get a list, even if
			// parsing fails partway.
			userclasses = new ArrayList<UserClass>();
			JSONArray classes = data.getJSONArray("classes");

			for (int i = 0; i < classes.length(); i++) {
				Gson gson = new Gson();
				UserClass userclass = gson.fromJson(classes.get(i).toString(),
						UserClass.class);
				School school = userclass.getSchool();
				if (school != null) {
					// A class's nested school object overrides its own school id and name.
					userclass.setS_id(school.get_id());
					userclass.setS_name(school.getName());
				}

				// Classes with no school id all get the shared id "sid" and one fixed name, so
				// they sort together and share one header.
				if (userclass.getS_id() == null || userclass.getS_id().equals("")) {
					userclass.setS_id("sid");
					userclass.setS_name("未指定学校班级");
				}

				// A class is added only when ClassRoomActivity.classid is set and differs from it;
				// if classid is null, no class is added.
				if (ClassRoomActivity.classid != null) {
					if (!userclass.get_id().equals(ClassRoomActivity.classid)) {
						userclasses.add(userclass);
					}
				}

			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// Sorting by school id keeps each school's classes next to each other, which ClassAdapter
		// relies on for its headers.
		Collections.sort(userclasses, new Comparator<UserClass>() {

			@Override
			public int compare(UserClass lhs, UserClass rhs) {
				return lhs.getS_id().compareTo(rhs.getS_id());
			}
		});

		adapter = new ClassAdapter();
		lv_class.setAdapter(adapter);
		lv_class.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Blocks the screen until the upload callback dismisses the dialog.
		final Dialog dialog = DialogUtil.getWaitDialog(this, "发布中");
		dialog.show();

		String content = dirary.getContent();

		Map<String, String> map = new HashMap<String, String>();
		// Content is sent only when non-empty, so an image-only entry posts without a content
		// field.
		if (!TextUtils.isEmpty(content)) {
			map.put("content", content);
		}
		map.put("c_id", userclasses.get(position).get_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		// Location fields are always sent empty.
		map.put("lat", "");
		map.put("lng", "");
		map.put("add", "");

		// images holds only the local copies of preview images that had finished loading, so
		// images still loading are not in this upload.
		UpLoadPicAsyncTask task = new UpLoadPicAsyncTask(map,
				"/Diaries/mbAddDiaries", images, dirary.getImg());
		task.setCallBack(new UpLoadPic() {

			@Override
			public void upLoadFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("code") == 1) {
						// Runs only when code is 1; afterwards the screen closes and a success
						// toast is shown.
						registRet();
						onBackPressed();
						Utils.showShortToast("转发成功！");
					} else {
						// Any code other than 1 is reported as having no permission to post to
						// that class.
						Utils.showShortToast("您没有该班级发布日志权限！");
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// After a JSON error the dialog is still dismissed, but no message is shown.
				dialog.dismiss();
			}
		});
		task.execute();
	}

	/**
	 * Sends the original entry's id to the repost endpoint; the reply's code is read but nothing
	 * depends on it.
	 */
	public void registRet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("p_id", dirary.get_id());

		PostAsyncTask task = new PostAsyncTask(this, map, "/users/mbRetransmit");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					object.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	public void back(View v) {
		onBackPressed();
	}

	/**
	 * Finishes the activity explicitly and replaces the default exit animation with the
	 * slide-right pair.
	 */
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	/**
	 * Grid adapter for entries with several images; each cell loads a thumbnail and records its
	 * local copy the same way as the single-image path.
	 */
	public class MyImageAdapter extends BaseAdapter {

		private String[] imageUrls;

		public MyImageAdapter(String[] imageUrls) {
			this.imageUrls = imageUrls;
		}

		public int getCount() {
			return imageUrls.length;
		}

		public Object getItem(int position) {
			return imageUrls[position];
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View view, ViewGroup viewGroup) {
			// Ignores the recycled view and inflates a new cell on every call.
			view = View.inflate(ShareOtherClassActivity.this,
					R.layout.imageview, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.gallery_image);

			imageView.setDrawingCacheEnabled(true);

			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			int sereenWidth = Utils.getSecreenWidth(ShareOtherClassActivity.this);
			// The cell is a square sized from screen width, e.g. 1080 / 4.6 = 234.78, cast to 234
			// px.
			int imgWidth = (int) (sereenWidth / 4.6);
			linearParams.height = imgWidth;
			linearParams.width = imgWidth;
			imageView.setLayoutParams(linearParams);

			imageLoader.displayImage(Constant.UrlTop + imageUrls[position]
					+ "@200w.png", imageView, picImgOptions, new ImageLoadingListener() {

						@Override
						public void onLoadingStarted(String imageUri,
								View view) {
						}

						@Override
						public void onLoadingFailed(String imageUri, View view,
								FailReason failReason) {
						}

						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							// Same save logic as the single-image listener, so the files recorded
							// in images come from both paths by the same naming rule.
							if (bitmaps.isEmpty()) {
								bitmaps.add(loadedImage);
								FileUtils.saveBitmap(
										loadedImage,
										"share"
												+ MD5.Md5(imageUri));

								images.add(FileUtils.SDPATH
										+ "share"
										+ MD5.Md5(imageUri)
										+ ".JPEG");
							} else {
								if (!bitmaps.contains(loadedImage)) {
									bitmaps.add(loadedImage);
									FileUtils.saveBitmap(
											loadedImage,
											"share"
													+ MD5.Md5(imageUri));

									images.add(FileUtils.SDPATH
											+ "share"
											+ MD5.Md5(imageUri)
											+ ".JPEG");
								}
							}
						}

						@Override
						public void onLoadingCancelled(String imageUri,
								View view) {
						}
					});

			views.add(imageView);
			return view;
		}
	}

	/**
	 * Lists userclasses, which must already be sorted by school id for the header logic in getView
	 * to group correctly.
	 */
	public class ClassAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return userclasses.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ShareOtherClassActivity.this)
						.inflate(R.layout.inflater_class, null);
				viewHolder.tv_menbertype = (TextView) convertView
						.findViewById(R.id.tv_menbertype);
				viewHolder.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.iv_tag = (TextView) convertView
						.findViewById(R.id.iv_tag);

				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			UserClass userclass = userclasses.get(position);

			// show the school header only on the first class of each school
			String schoolid = getSectionForPosition(position);
			if (position == getPositionForSection(schoolid)) {
				viewHolder.tv_menbertype.setVisibility(View.VISIBLE);
				viewHolder.tv_menbertype.setText(userclass.getS_name());
			} else {
				viewHolder.tv_menbertype.setVisibility(View.GONE);
			}
			viewHolder.tv_name.setText(userclass.getName());
			// The tag view is hidden on every row in this screen.
			viewHolder.iv_tag.setVisibility(View.GONE);

			return convertView;
		}

		public String getSectionForPosition(int position) {
			return userclasses.get(position).getS_id();
		}

		/**
		 * Linear scan for the first index with the given school id, or -1 if none matches; it is
		 * called for every row drawn.
		 */
		public int getPositionForSection(String schoolid) {
			for (int i = 0; i < userclasses.size(); i++) {
				String sortStr = userclasses.get(i).getS_id();
				if (sortStr.equals(schoolid)) {
					return i;
				}
			}
			return -1;
		}

	}

	static final class ViewHolder {
		TextView tv_menbertype;
		TextView tv_name;
		TextView iv_tag;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page tracking starts on resume and ends on pause, so each visible stretch counts as one
		// page view under the class name.
		MobclickAgent.onPageStart(getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
		MobclickAgent.onPause(this);
	}
}
