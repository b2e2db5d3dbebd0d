/*
 * Renders a list of UserClass rows grouped by school id. getView fills each recycled row through a
 * ViewHolder. It shows a school header only on the first row of each school group, with
 * backgrounds that alternate between green and blue. It also renders the student and parent counts
 * as colored HTML and shows an unread badge. getPower posts the class id with the session token to
 * /classes/mbUserMatchClass and stores the returned role, settings and permissions in static
 * fields of ClassRoomActivity. It then calls inClassRoom to open that activity.
 */
package com.norvevia.adapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.ClassPower;
import com.norvevia.entity.Power;
import com.norvevia.entity.UserClass;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ClassAdapter extends BaseAdapter {
	private ArrayList<UserClass> userclasses;
	private Context context;
	/**
	 * Color of the next school header; getView resets it at position 0 and flips it after each
	 * header, so the colors follow the order in which rows are drawn.
	 */
	private boolean isgre = true;
	private ImageLoader imageloader = BanJiaApplication.getImageLoader();
	private DisplayImageOptions imageoption = BanJiaApplication
			.getHeadImgOptions2();

	public ClassAdapter(Context context, ArrayList<UserClass> userclasses) {
		this.userclasses = userclasses;
		this.context = context;
	}

	@Override
	public int getCount() {
		return userclasses.size();
	}

	/**
	 * Keeps the given list reference instead of copying it, then redraws.
	 */
	public void refresh(ArrayList<UserClass> userclasses) {
		this.userclasses = userclasses;
		notifyDataSetChanged();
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
		if (position == 0) {
			isgre = true;
		}
		if (convertView == null) {
			viewHolder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.inflater_class, null);
			viewHolder.tv_menbertype = (TextView) convertView
					.findViewById(R.id.tv_menbertype);
			viewHolder.tv_name = (TextView) convertView
					.findViewById(R.id.tv_name);
			viewHolder.iv_tag = (TextView) convertView
					.findViewById(R.id.iv_tag);
			viewHolder.tv_membernum = (TextView) convertView
					.findViewById(R.id.tv_membernum);
			viewHolder.iv_class = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_class);
			viewHolder.layout_item = (RelativeLayout) convertView
					.findViewById(R.id.layout_item);
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		final UserClass userclass = userclasses.get(position);
		String schoolid = getSectionForPosition(position);
		// A row is a header when it is the first index with its s_id. For s_ids 5, 5, 7, rows 0
		// and 2 get headers, green then blue. Rows of one school must be contiguous, since with 5,
		// 7, 5 row 2 gets no header.
		if (position == getPositionForSection(schoolid)) {
			if (isgre) {
				viewHolder.tv_menbertype
						.setBackgroundColor(context.getResources().getColor(
								R.color.colgre));
				isgre = false;
			} else {
				viewHolder.tv_menbertype
						.setBackgroundColor(context.getResources().getColor(
								R.color.colblue));
				isgre = true;
			}
			viewHolder.tv_menbertype.setVisibility(View.VISIBLE);
			viewHolder.tv_menbertype.setText(userclass.getS_name());
		} else {
			viewHolder.tv_menbertype.setVisibility(View.GONE);
		}
		viewHolder.tv_name.setText(userclass.getName());
		viewHolder.tv_membernum.setText(Html.fromHtml("<font color=\"#40c46d\">"
				+ userclass.getStudents_num()
				+ "</font>名学生<font color=\"#40c46d\">"
				+ userclass.getParents_num() + "</font>名家长已加入"));
		// The badge appears when any of the four counters is positive. notice plus ucmember, for
		// example 2 and 1, shows 3. If only the diary counters are positive, the badge is blank
		// and shown only while n_d_a is 1, which is also the default.
		if (userclass.getNotice() > 0 || userclass.getUcmember() > 0
				|| userclass.getUcdiary() > 0 || userclass.getDiary() > 0) {
			viewHolder.iv_tag.setVisibility(View.VISIBLE);
			int nu = userclass.getNotice() + userclass.getUcmember();
			if (nu > 0) {
				viewHolder.iv_tag.setText("" + nu);
			} else {
				viewHolder.iv_tag.setText("");
				if (SharedUtils.getString("n_d_a", "1").equals("1")) {
					viewHolder.iv_tag.setVisibility(View.VISIBLE);
				} else {
					viewHolder.iv_tag.setVisibility(View.GONE);
				}
			}
		} else {
			viewHolder.iv_tag.setVisibility(View.GONE);
		}
		// The icon path is appended to Constant.UrlTop.
		imageloader.displayImage(Constant.UrlTop + userclass.getImg_icon(),
				viewHolder.iv_class, imageoption, new MyImageLoaderListener());
		return convertView;
	}

	/**
	 * A code other than 1 closes the dialog without navigating, and an exception shows a failure
	 * toast; the dialog is dismissed on every path.
	 */
	private void getPower(final UserClass userclass) {
		final Dialog dialog = DialogUtil.getWaitDialog(context, "进入班级");
		dialog.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", userclass.get_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(context, map,
				"/classes/mbUserMatchClass");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject obj = new JSONObject(result);
					if (obj.getInt("code") == 1) {
						JSONObject data = obj.getJSONObject("data");
						String role = data.getString("role");
						JSONObject json = data.getJSONObject("set");
						int admin = data.getInt("admin");
						int unchecked_num = data.getInt("unchecked_num");
						JSONObject opt = data.getJSONObject("opt");
						Gson gson = new Gson();
						Power p = gson.fromJson(json.toString(), Power.class);
						ClassPower cp = gson.fromJson(opt.toString(),
								ClassPower.class);
						// The parsed class permissions are also attached to the UserClass itself.
						userclass.setOptions(cp);
						// These statics must be set before inClassRoom starts ClassRoomActivity,
						// because the intent carries only u_id and token.
						ClassRoomActivity.power = p;
						ClassRoomActivity.role = role;
						ClassRoomActivity.admin = admin;
						ClassRoomActivity.unchecked_num = unchecked_num;
						ClassRoomActivity.userclass = userclass;
						inClassRoom();
					}
				} catch (Exception e) {
					Utils.showShortToast("获取信息失败！请检查网络");
				}
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * context must be an Activity, since it is cast for the transition animation right after
	 * startActivity.
	 */
	public void inClassRoom() {
		Intent intent = new Intent(context, ClassRoomActivity.class);
		intent.putExtra("u_id", BanJiaApplication.u_id);
		intent.putExtra("token", BanJiaApplication.token);
		context.startActivity(intent);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	static final class ViewHolder {
		TextView tv_menbertype;
		TextView tv_name;
		TextView iv_tag;
		TextView tv_membernum;
		RoundAngleImageView iv_class;
		RelativeLayout layout_item;
	}

	/**
	 * Returns the row's school id, which serves as its section key.
	 */
	public String getSectionForPosition(int position) {
		return userclasses.get(position).getS_id();
	}

	/**
	 * Linear scan that returns the first index with that school id, or -1 if there is none;
	 * getView only passes ids taken from the list, so it never gets -1.
	 */
	public int getPositionForSection(String schoolid) {
		for (int i = 0; i < userclasses.size(); i++) {
			if (userclasses.get(i).getS_id().equals(schoolid)) {
				return i;
			}
		}
		return -1;
	}
}
