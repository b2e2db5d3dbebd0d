/*
 * Shows a diary's comments as list rows, from the last list element to the first. Each row holds
 * the author's name, a relative time, the emoji-rendered text (prefixed with the reply target's
 * name when there is one) and the avatar. Tapping the avatar opens that author's profile. Tapping
 * the row or its text opens a one-choice dialog: the author gets delete, anyone else gets reply.
 * Deleting posts to the server and, on success, removes the comment from the list the adapter
 * holds and tells the CommentCall. Replying is handed to the CommentCall.
 */
package com.norvevia.adapter;

import android.app.Activity;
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
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.dao.CommentCall;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Comments;
import com.norvevia.sysappopen.SingleSelectDialog;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DateUtils;
import com.norvevia.util.Utils;
import com.norvevia.util.emoji.EmojiEditText;
import com.norvevia.util.emoji.EmojiParser;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class CommentAdapter extends BaseAdapter {

	private Context context;
	private ArrayList<Comments> comments;
	/**
	 * Diary id sent as "p_id" when a comment is deleted.
	 */
	private String diraryid;
	/**
	 * Receives commentChange(false) after a successful delete and commentReply(comm, null) when
	 * reply is chosen.
	 */
	private CommentCall commentCall;
	private ImageLoader imageLoader;

	public CommentAdapter(Context context, ArrayList<Comments> comments,
			String diraryid,CommentCall commentCall) {
		this.context = context;
		this.comments = comments;
		this.diraryid = diraryid;
		this.commentCall=commentCall;
		imageLoader = BanJiaApplication.getImageLoader();
	}
	
	/**
	 * Swaps in the given list by reference and redraws; later deletes remove from this list.
	 */
	public void refresh(ArrayList<Comments> comments){
		this.comments = comments;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return comments.size();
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
		final ViewHolder holder;

		// newest comment is shown first
		final Comments comm = comments.get(comments.size() - position - 1);
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.inflater_comments, null);
			
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
			holder.layout_com = (RelativeLayout) convertView
					.findViewById(R.id.layout_com);
			holder.layout_view = (RelativeLayout) convertView.findViewById(R.id.layout_view);
			holder.tv_content = (EmojiEditText) convertView
					.findViewById(R.id.tv_content);
			holder.iv_head = (RoundAngleImageView) convertView
					.findViewById(R.id.iv_head);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();

		}
		
		// Every field is set again on each bind, because a recycled row still shows the previous
		// comment's values.
		holder.tv_name.setText(comm.getBy().getName());
		// The creation time is in seconds and becomes milliseconds by appending "000" to the
		// digits, so 12 becomes 12000.
		long date = Long.valueOf(comm.getCreated().getSec() + "000");
		String retStrFormatNowDate = DateUtils.publishedTime2(date);
		holder.tv_time.setText(retStrFormatNowDate);
		// A reply target without a name counts as a plain comment, so no prefix is shown.
		if (comm.getRp() == null || comm.getRp().getName() == null) {
			holder.tv_content.setText(EmojiParser.demojizedText(comm.getContent()+" "));
		} else {
			// The reply prefix is HTML with a coloured target name, so the whole string goes
			// through Html.fromHtml.
			holder.tv_content.setText(Html.fromHtml("回复<font color=\"#40c46d\">"
					+ comm.getRp().getName() + "："
					+ "</font>" + EmojiParser.demojizedText(comm.getContent()+" ")));

		}
		// Listeners are set again on each bind so they capture this row's comment and not that of
		// the row the view last showed.
		holder.iv_head.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Opens the author's profile with type 0; the cast below needs the context to be
				// an Activity.
				Intent intent = new Intent(context, SelfMesActivity.class);
				intent.putExtra("id", comm.getBy().get_id());
				intent.putExtra("type", 0);
				context.startActivity(intent);
				((Activity) context).overridePendingTransition(
						R.anim.push_left_in, R.anim.push_left_out);		
			}
		});
		holder.layout_com.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controlCom(comm);					
			}
		});
		holder.tv_content.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				controlCom(comm);					
			}
		});
		// Builds the avatar URL by putting Constant.UrlTop in front of the author's image path.
		imageLoader.displayImage(Constant.UrlTop + comm.getBy().getImg_icon(),
				holder.iv_head, new MyImageLoaderListener());
		return convertView;
	}

	class ViewHolder {
		TextView tv_name;
		EmojiEditText tv_content;
		TextView tv_time;
		RelativeLayout layout_com;
		RelativeLayout layout_view;
		RoundAngleImageView iv_head;
	}
	
	
	/**
	 * Compares the author's id with the logged-in user id to choose which single option the dialog
	 * offers.
	 */
	private void controlCom(final Comments comm){
		// own comments can be deleted, others can be replied to
		if (comm.getBy().get_id().equals(BanJiaApplication.u_id)) {
			 new SingleSelectDialog(context, new String[]{"删除评论"},"操作",
						new SingleSelectDialog.OnSelectKey(){

							@Override
							public void getSelectKey(String key, int which) {
								delCom(comm);
							}}).show();
			
		} else {
			 new SingleSelectDialog(context, new String[]{"回复评论"},"操作",
						new SingleSelectDialog.OnSelectKey(){

							@Override
							public void getSelectKey(String key, int which) {
								replyCom(comm);
							}}).show();	
		}
	}
	
	/**
	 * Sends the diary id, the current class id, the comment id as "index", and the user's token
	 * and id to the delete endpoint.
	 */
	private void delCom(final Comments comm){
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("p_id", diraryid);
		map.put("c_id", ClassRoomActivity.userclass.get_id());
		map.put("index", comm.get_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(context, map,
				"/Diaries/mbDelComment");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject jo = new JSONObject(result);
					int code = jo.getInt("code");
					// Only code 1 means success; any other code shows the failure toast and leaves
					// the list unchanged.
					if (code==1) {
						// Removes the comment from the shared list before telling the CommentCall
						// and redrawing, so the row count drops by one.
						comments.remove(comm);
						commentCall.commentChange(false);
						notifyDataSetChanged();
					}else {
						Utils.showShortToast("删除失败");
					}
				}catch (Exception e) {
					Utils.showShortToast("删除失败");
				}	
			}
		});
		task.executeByCheckSDK();
	}
	
	private void replyCom(Comments comm){
		commentCall.commentReply(comm,null);
	}
}
