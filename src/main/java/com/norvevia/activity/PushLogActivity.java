/*
 * Writes a space diary entry with text and up to nine pictures. The grid shows the chosen pictures
 * plus an add cell; tapping the add cell opens the gallery and tapping a picture offers to remove
 * it. Publishing with type 0 queues one record for the current class, while type 1 first opens
 * class selection and queues one record per returned class id. Each record is saved to the local
 * database and PostAsyncService is started to send them, after which the screen closes.
 */
package com.norvevia.activity;

import java.util.ArrayList;

import android.content.Intent;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.PushingLog;
import com.norvevia.service.PostAsyncService;
import com.norvevia.util.BitmapUtils;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.MD5;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;

/**
 * 发布空间日记：文字和最多9张图片，type 0 发到当前班级，1 选择班级（可多个）；
 * 每个班级一条PostingData排队，由PostAsyncService发出
 */
public class PushLogActivity extends BaseActivity {
	/**
	 * Request codes for the gallery and class selection, and the picture limit, which is also the
	 * number of grid cells.
	 */
	private static final int PICK = 1, CLASSES = 101, MAX = 9;
	private EditText et_content;
	private ArrayList<String> pics = new ArrayList<String>();
	private PicAdapter adapter = new PicAdapter();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_push_log);
		et_content = (EditText) findViewById(R.id.et_content);
		GridView gv_pic = (GridView) findViewById(R.id.gv_pic);
		gv_pic.setAdapter(adapter);
		gv_pic.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
				// The cell just after the last picture is the add cell.
				if (position == pics.size()) {
					startActivityForResult(new Intent(Intent.ACTION_PICK,
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK);
				} else {
					DialogUtil.confirmDialog(PushLogActivity.this, "删除这张图片？", "删除", "取消",
							new DialogUtil.ConfirmDialog() {
								@Override
								public void onOKClick() {
									pics.remove(position);
									adapter.notifyDataSetChanged();
								}

								@Override
								public void onCancleClick() {
								}
							}).show();
				}
			}
		});
	}

	public void publish(View view) {
		if (StringUtils.isBlank(et_content.getText().toString()) && pics.isEmpty()) {
			Utils.showShortToast("请输入内容或添加图片！");
		} else if (getIntent().getIntExtra("type", 0) == 0) {
			// Posts to the class stored statically in ClassRoomActivity.
			queue(ClassRoomActivity.classid);
			done();
		} else {
			startActivityForResult(new Intent(this, SelectClassActivity.class), CLASSES);
			overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A null result, as when the user backs out of the picker or the class list, changes
		// nothing.
		if (data == null) {
			return;
		}
		if (requestCode == PICK && resultCode == RESULT_OK) {
			String path = BitmapUtils.getPickPic(this, data).getPicPath();
			if (path != null) {
				pics.add(path);
				adapter.notifyDataSetChanged();
			}
		} else if (requestCode == CLASSES && !StringUtils.isBlank(data.getStringExtra("classes"))) {
			// The selection screen returns class ids as one comma-separated string; one record is
			// queued per id.
			for (String c_id : data.getStringExtra("classes").split(",")) {
				queue(c_id);
			}
			done();
		}
	}

	private void queue(String c_id) {
		String content = et_content.getText().toString().trim();
		PushingLog log = new PushingLog(c_id, content, "", "", "", pics);
		// The id hashes the user id, class id and nanoTime, so several classes in one publish give
		// distinct ids; the same pics list goes into every record.
		BanJiaApplication.getMessageDb().save(new PostingData(MD5.Md5(BanJiaApplication.u_id + c_id
				+ System.nanoTime()), BanJiaApplication.u_id, 1, 0, new Gson().toJson(log)));
	}

	private void done() {
		// The service is started only after every record is saved, so it finds all of them.
		startService(new Intent(this, PostAsyncService.class));
		back(null);
	}

	@Override
	public void onBackPressed() {
		back(null);
	}

	public void back(View view) {
		Utils.hideSoftInput(this);
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	private class PicAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One cell more than the pictures, capped at MAX: 0 pictures give 1 add cell, 8 give 9
			// with the add cell last, and 9 give 9 with no add cell.
			return Math.min(pics.size() + 1, MAX);
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ImageView iv = new ImageView(PushLogActivity.this);
			int size = Utils.dip2px(PushLogActivity.this, 76);
			iv.setLayoutParams(new AbsListView.LayoutParams(size, size));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			// Views are not reused; each cell builds a new 76dp square image view.
			if (position == pics.size()) {
				iv.setImageResource(R.drawable.icon_addpic_unfocused);
			} else {
				BanJiaApplication.getImageLoader().displayImage("file://" + pics.get(position), iv,
						BanJiaApplication.getImgOptions());
			}
			return iv;
		}
	}
}
