package com.norvevia.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Friends;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.util.emoji.EmojiParser;
import com.norvevia.util.emoji.EmojiTextView;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.swipelistview.SwipeListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class SwipeAdapter extends BaseAdapter {
	private Context context;
	private List<Friends> objects;
	private SwipeListView mSwipeListView;
	private LayoutInflater mInflater;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private boolean isDel = false;
	
	public SwipeAdapter(Context context,List<Friends> objects,SwipeListView mSwipeListView,boolean isDel){
		this.context = context;
		this.objects = objects;
		this.mSwipeListView = mSwipeListView;
		this.isDel = isDel;
		mInflater = (LayoutInflater) context
                      .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
	}
	
	/**更新adapter*/
	public void refresh(List<Friends> objects,boolean isDel){
		this.objects = objects;
		this.isDel = isDel;
		this.notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Friends friend = objects.get(position);
		ViewHolder holder = null;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.inflater_swipe, parent, false);
			holder = new ViewHolder();
			holder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			holder.mBackDelete = (Button) convertView.findViewById(R.id.example_row_b_action_2);
			holder.iv_head = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
			holder.tv_messagenu = (TextView) convertView.findViewById(R.id.tv_messagenu);
			holder.tv_newMessage = (EmojiTextView) convertView.findViewById(R.id.tv_newMessage);
			holder.ck_invite = (CheckBox) convertView.findViewById(R.id.ck_invite);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		if(isDel){
			holder.ck_invite.setVisibility(View.VISIBLE);
			holder.ck_invite.setChecked(friend.isSelected());
		}else{
			holder.ck_invite.setVisibility(View.GONE);
		}
		
		holder.mBackDelete.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//当前点击的哪个position
				mSwipeListView.closeAnimate(position + 1);
				mSwipeListView.dismiss(position + 1);
			}
		});
		
		holder.tv_newMessage.setPadding(0, 0, 0, 0);
		if(friend.getSortLetters().contains("$!#")){
			String[] ss = friend.getSortLetters().split("\\$\\!\\#");
			holder.tv_newMessage.setText(ss[1]);
		}else if(friend.getSortLetters().contains("/ct/")){
			if(friend.getSortLetters().contains("amr")){
				holder.tv_newMessage.setText("[语音]");
			}else{
				holder.tv_newMessage.setText("[图片]");
			}
		}else{
			
			if(EmojiParser.hasemoji(friend.getSortLetters())){
				holder.tv_newMessage.setPadding(0, Utils.dip2px(context, 5), 0, 0);
			}
			
			holder.tv_newMessage.setText(EmojiParser.demojizedText(friend.getSortLetters()));
		}
		
		holder.tv_name.setText(friend.getName());
		if(friend.getChecked() == 0){
			holder.tv_messagenu.setVisibility(View.GONE);
		}else{
			holder.tv_messagenu.setVisibility(View.VISIBLE);
			holder.tv_messagenu.setText(friend.getChecked()+"");
		}
		imageLoader.displayImage(Constant.UrlTop+friend.getImg_icon(), holder.iv_head, imgOptions,new MyImageLoaderListener());
		
		return convertView;
	}

	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
	
	class ViewHolder{
		TextView tv_name;
		Button mBackDelete;
		RoundAngleImageView iv_head;
		TextView tv_messagenu;
		EmojiTextView tv_newMessage;
		CheckBox ck_invite;
	}

}
