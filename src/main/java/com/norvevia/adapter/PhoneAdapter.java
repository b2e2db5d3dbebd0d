/*
 * Binds contact rows to an alphabetised list with letter section headers and per-row invite
 * controls, where a row's header is shown only when it is the first row of its title group. Each
 * UserSelf's title picks both its section and its mode: rows under the registered-members title
 * get an add button or a status label, and all other rows get a checkbox whose clicks go back
 * through GetChecked. The add button either sends a friend request or posts a class invite
 * message, depending on whether InviteFragment.userclass is set. Both requests write the sex field
 * to 3 on success and refresh the list, which the next binding shows as the invited label.
 */
package com.norvevia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.UserSelf;
import com.norvevia.fragment.invite.InviteFragment;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

@SuppressLint("DefaultLocale")
public class PhoneAdapter extends BaseAdapter implements SectionIndexer {

	/**
	 * Rows to display, expected grouped by title so each group's first row carries the header;
	 * replaced wholesale by updateListView.
	 */
	private List<UserSelf> list = null;
	private Context mContext;
	/**
	 * Receives checkbox toggles as (position, new checked state).
	 */
	private GetChecked sm;
	
	/**
	 * Shared loader and head-image options taken from the application, used when a row has no
	 * in-memory bitmap.
	 */
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	
	/**
	 * Callback through which the owning screen learns which rows the user ticked.
	 */
	public interface GetChecked{
		/** 回调方法，返回选择的数据  flag--状态  pos--选择的位置  */
		void checkCallBack(int pos, boolean flag);
	}


	public PhoneAdapter(Context mContext, List<UserSelf> list,GetChecked sm) {
		this.mContext = mContext;
		this.list = list;
		this.sm = sm;
		
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
	}
	
	 /**
     * 当ListView数据发生变化时,调用此方法来更新ListView
     * @param list
     */
    public void updateListView(List<UserSelf> list){
        // The adapter keeps the caller's list reference rather than a copy, so later changes to
        // that list show on the next refresh.
        this.list = list;
        notifyDataSetChanged();
    }

	public int getCount() {
		return this.list.size();
	}

	public Object getItem(int position) {
		return list.get(position);
	}

	public long getItemId(int position) {
		// Ids are plain positions, so they shift when the list is replaced.
		return position;
	}

	public View getView(final int position, View view, ViewGroup arg2) {
		ViewHolder viewHolder = null;
		final UserSelf mContent = list.get(position);
		// New rows are inflated and their child views cached in a ViewHolder tag; recycled rows
		// reuse that holder, so every field below must be reset on each bind.
		if (view == null) {
			viewHolder = new ViewHolder();
			view = LayoutInflater.from(mContext).inflate(R.layout.item_phone,
					null);
			viewHolder.tvTitle = (TextView) view.findViewById(R.id.title);
			viewHolder.tvLetter = (TextView) view.findViewById(R.id.catalog);
			viewHolder.tv_title = (TextView) view.findViewById(R.id.tv_title);
			viewHolder.iv_head = (RoundAngleImageView) view
					.findViewById(R.id.iv_head);
			viewHolder.ck_invite = (CheckBox) view
					.findViewById(R.id.ck_invite);
			viewHolder.iv_add = (ImageView) view
					.findViewById(R.id.iv_add);
			viewHolder.tv_state = (TextView) view.findViewById(R.id.tv_state);
			viewHolder.layout_line = (RelativeLayout) view
					.findViewById(R.id.layout_line);
			viewHolder.layout_sel = (RelativeLayout) view
					.findViewById(R.id.layout_sel);

			view.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		//这句是判断分隔线是否从头开始，最后一条线从头开始
		if(position == (list.size() - 1)){
			// The last row's divider spans the full width, and every other divider is inset by
			// 70dp to line up past the head image.
			viewHolder.layout_line.setPadding(0, 0, 0, 0);
		}else{
			viewHolder.layout_line.setPadding(Utils.dip2px(mContext, 70),0,0,0);
		}

		int section = getSectionForPosition(position);
		// The header shows only on the first index whose title's upper-cased first char matches
		// this row's; e.g. titles A, A, B give headers at positions 0 and 2, and a -1 result hides
		// it.
		if (position == getPositionForSection(section)) {
			viewHolder.tvLetter.setVisibility(View.VISIBLE);
			viewHolder.tvLetter.setText(mContent.getTitle());
			if(mContent.getTitle().equals("已注册班家的成员")){
				viewHolder.tvLetter.setBackgroundResource(R.color.colgre);
				viewHolder.tvLetter.setTextColor(Color.WHITE);
			}else{
				viewHolder.tvLetter.setBackgroundColor(Color.parseColor("#E0E0E0"));
				viewHolder.tvLetter.setTextColor(Color.parseColor("#999999"));
			}
			
		} else {
			viewHolder.tvLetter.setVisibility(View.GONE);
		}

		viewHolder.tvTitle.setText(this.list.get(position).getR_name());
		
		// A bitmap already held on the entity wins; otherwise the image is fetched from the server
		// base URL plus the entity's icon path.
		if(list.get(position).getBitimg() != null){
			viewHolder.iv_head.setImageBitmap(list.get(position).getBitimg());
		}else{
			imageLoader.displayImage(Constant.UrlTop+list.get(position).getImg_icon(), viewHolder.iv_head, imgOptions,new MyImageLoaderListener());
		}
		// Registered rows can't be ticked: sex 3 shows the invited label, sex 4 the friend label,
		// and any other value shows the add button.
		if("已注册班家的成员".equals(mContent.getTitle())){
			viewHolder.layout_sel.setClickable(false);
			if(mContent.getSex() == 3){
				viewHolder.ck_invite.setVisibility(View.GONE);
				viewHolder.iv_add.setVisibility(View.GONE);
				viewHolder.tv_state.setVisibility(View.VISIBLE);
				viewHolder.tv_state.setText("已邀请");
			}else if(mContent.getSex() == 4){
				viewHolder.ck_invite.setVisibility(View.GONE);
				viewHolder.iv_add.setVisibility(View.GONE);
				viewHolder.tv_state.setVisibility(View.VISIBLE);
				viewHolder.tv_state.setText("好友");
			}else{
				viewHolder.ck_invite.setVisibility(View.GONE);
				viewHolder.iv_add.setVisibility(View.VISIBLE);
				viewHolder.tv_state.setVisibility(View.GONE);
			}
		}else{
			viewHolder.layout_sel.setClickable(true);
			viewHolder.ck_invite.setVisibility(View.VISIBLE);
			viewHolder.iv_add.setVisibility(View.GONE);
			viewHolder.tv_state.setVisibility(View.GONE);
			
			// For unregistered rows the sex field holds the tick state: 0 is unchecked, any other
			// value checked.
			if(list.get(position).getSex() == 0){
				viewHolder.ck_invite.setChecked(false);
			}else{
				viewHolder.ck_invite.setChecked(true);
			}
		}

		/**
		 * 点击整行切换选中状态，并回调通知
		 */
		if(viewHolder.ck_invite.getVisibility() == View.VISIBLE){
			final ViewHolder holder = viewHolder;
			viewHolder.layout_sel.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					if(holder.ck_invite.isChecked()){
						holder.ck_invite.setChecked(false);
					}else{
						holder.ck_invite.setChecked(true);
					}
					sm.checkCallBack(position,holder.ck_invite.isChecked());
				}
			});
		}
		viewHolder.iv_add.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Without a selected class the add button sends a friend request; with one it
				// sends a class invitation message.
				if(InviteFragment.userclass == null){
					invite(position);
				}else{
					inviteFriend(position);
				}
			}
		});

		return view;
	}
	
	/**
	 * Posts a chat message to the target user that carries both a machine-readable class invite
	 * and a readable greeting.
	 */
	public void inviteFriend(final int position){
		final UserSelf user = list.get(position);
		
		// The message id is the user id followed by the current epoch seconds, e.g. user 7 at
		// second 1000 gives "71000", then Base64-encoded without line breaks.
		String m_id = BanJiaApplication.u_id + (int)(System.currentTimeMillis()/1000);
		m_id = Base64.encodeToString(m_id.getBytes(), Base64.NO_WRAP);
		
		String sname = InviteFragment.userclass.getS_name();
		// The no-school placeholder name is blanked so the greeting doesn't print it.
		if("未指定学校班级".equals(InviteFragment.userclass.getS_name())){
			sname = "";
		}
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("m_id", m_id);
		map.put("t_id", user.get_id());
		// The content is a JSON header naming the class id, then the "$!#" separator, then the
		// greeting text built from sender name, school and class name.
		map.put("content", "{\"t\":\"c_i\",\"c_id\":\""+InviteFragment.userclass.get_id()+"\"}$!#我是"+BanJiaApplication.r_name+",我在["+sname+"—"+InviteFragment.userclass.getName()+"],你也一起加入吧！");
		PostAsyncTask task = new PostAsyncTask(mContext, map, "/v11/chats/mbchat");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Code 1 means accepted; the row is moved to the invited state so it
					// re-renders with the invited label. Parse errors are only printed.
					if(object.getInt("code") == 1){
						list.get(position).setSex(3);
						notifyDataSetChanged();
					}else{
						Utils.showShortToast("发送失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		task.executeByCheckSDK();
	}
	
	/**
	 * 申请加好友
	 * @param pos
	 */
	private void invite(final int pos) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("f_id", list.get(pos).get_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(mContext, map, "/users/mbApplyFriend");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// A non-1 code is treated as an already-sent request and reported with a
					// toast.
					if(object.getInt("code") == 1){
						list.get(pos).setSex(3);
						notifyDataSetChanged();
					}else{
						Utils.showShortToast("您已经申请过了！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

		});
		task.executeByCheckSDK();
	}


	public int getSectionForPosition(int position) {
		// The section key is the title's raw first char as an int, compared by
		// getPositionForSection against an upper-cased char.
		return list.get(position).getTitle().charAt(0);
	}

	public int getPositionForSection(int section) {
		// Linear scan from the top, so it returns the first matching row, or -1 when no title
		// starts with that char.
		for (int i = 0; i < getCount(); i++) {
			String sortStr = list.get(i).getTitle();
			char firstChar = sortStr.toUpperCase().charAt(0);
			if (firstChar == section) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * 提取英文的首字母，非英文字母用#代替。
	 * 
	 * @param str
	 * @return
	 */
	@SuppressWarnings("unused")
	private String getAlpha(String str) {
		// Takes the first char of the trimmed text, upper-cased, and returns it if it is A–Z,
		// otherwise "#"; e.g. " bob" gives "B" and "3x" gives "#".
		String sortStr = str.trim().substring(0, 1).toUpperCase();
		if (sortStr.matches("[A-Z]")) {
			return sortStr;
		} else {
			return "#";
		}
	}

	/**
	 * Caches a row's child views so recycled rows skip findViewById.
	 */
	final static class ViewHolder {
		TextView tvLetter;
		TextView tvTitle;
		TextView tv_title;
		RoundAngleImageView iv_head;
		CheckBox ck_invite;
		ImageView iv_add;
		TextView tv_state;
		RelativeLayout layout_line;
		RelativeLayout layout_sel;
	}


	@Override
	public Object[] getSections() {
		return null;
	}

}
