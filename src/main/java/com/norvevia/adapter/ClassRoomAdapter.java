/*
 * Feeds a class-space list in which row 0 is a class header (logo, banner, school and class names,
 * and an optional join button) and each later row shows the diary at index position minus one. A
 * diary row shows the author, text that folds past a length limit, images, likes, comments, a day
 * header and a send status. Row count, visibility and which controls respond depend on static
 * state in ClassRoomActivity (role, type, power, userclass), which is read on every bind. Clicks
 * go through MyOnClickListener, which blocks pending or failed posts and otherwise routes by view
 * id to the detail screen, liking, sharing, commenting or text folding. Each diary row nests a
 * ComAdapter for its likes summary and newest comments, and likes and comment deletions are posted
 * through PostAsyncTask and then applied to the in-memory diaries.
 */
package com.norvevia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.JoinClass;
import com.norvevia.activity.R;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.activity.ShareActivity;
import com.norvevia.dao.CommentCall;
import com.norvevia.dao.MyClickableSpan;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Comments;
import com.norvevia.entity.Created;
import com.norvevia.entity.Diary;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.Power;
import com.norvevia.entity.SpaceLog;
import com.norvevia.entity.UserMessage;
import com.norvevia.fragment.classfragment.DiariesInfo;
import com.norvevia.service.PostAsyncService;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Constant;
import com.norvevia.util.DateUtils;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.TwoButtonCallBack;
import com.norvevia.util.Utils;
import com.norvevia.util.emoji.EmojiEditText;
import com.norvevia.util.emoji.EmojiParser;
import com.norvevia.view.ImageButton;
import com.norvevia.view.ListViewListView;
import com.norvevia.view.MyGridView;
import com.norvevia.view.RoundAngleImageView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * Holds the caller's diary list by reference. refresh swaps that reference, and the removals and
 * reorders done here edit the same list the caller passed in.
 */
public class ClassRoomAdapter extends BaseAdapter {
	private Context context;
	private String schoolname;
	private String classname;
	private Fragment fragment;
	private ArrayList<Diary> dirarys;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private DisplayImageOptions imgOptions2;
	private DisplayImageOptions imgOptions3;
	private FinalDb db;
	/**
	 * Folding limit: text of 80 or more characters is cut to its first 70 characters plus an
	 * ellipsis until the reader expands it.
	 */
	private static int showContent=80;
	private  Set<String> pos=new HashSet<String>();
	private CommentCall commentCall;
	/**
	 * Result of the last visit-hour check. It is recomputed only for students, so every other role
	 * keeps its initial true.
	 */
	private boolean visit=true;
	/**
	 * Hour shown in the closed-space notice, set by visitTime(). Settings that set no hour leave
	 * it at its last value.
	 */
	private String  visitTime="";

	/**
	 * TYPE_1 marks the header at row 0. TYPE_2 marks every other row, which is either a diary or
	 * the closed-space notice.
	 */
	final int TYPE_1=0, TYPE_2=1;
	public ClassRoomAdapter(Fragment fragment, Context context,
			String schoolname, String classname, ArrayList<Diary> dirarys,CommentCall commentCall) {
		super();
		this.context = context;
		this.schoolname = schoolname;
		this.classname = classname;
		this.dirarys = dirarys;
		this.fragment = fragment;
		// The FinalDb holds PostingData rows for locally queued posts; the pending and failed
		// handlers below delete or re-queue them by diary id.
		this.db = FinalDb.create(context);
		// The image loader and banner options are shared instances taken from BanJiaApplication.
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions2 = BanJiaApplication.getImgOptions2();
		this.commentCall = commentCall;
	}

	public void refresh(ArrayList<Diary> dirarys) { 
		// The names come from ClassRoomActivity.userclass rather than from the caller, so that
		// object must already be current when refresh is called.
		this.schoolname = ClassRoomActivity.userclass.getS_name();
		this.classname = ClassRoomActivity.userclass.getName();
		this.dirarys = dirarys;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Row count, for example: when visit is true with 8 diaries and an empty type, the list
		// has 9 rows. With a non-empty type and a non-zero O_v_d, it has 6 rows (the header plus
		// the first 5 diaries). With a non-empty type and O_v_d of 0, only the header row is
		// shown. When visit is false, there are 2 rows: the header and the closed-space notice.
		if(ClassRoomActivity.role.equals("students")){
			visit=visitTime();
		}
		int i=1;
		if(visit){
		if (dirarys!=null) {
		if(dirarys.size() >=5){
			if (ClassRoomActivity.type == null || ClassRoomActivity.type.equals("")) {
			 i=  dirarys.size()+1;
			}else{
				if (ClassRoomActivity.power.getO_v_d() != 0) {
					 i = 6;
				}
			}
		}else {
			if (ClassRoomActivity.type == null || ClassRoomActivity.type.equals("")) {
				 i = dirarys.size()+1;
			}else{
				if (ClassRoomActivity.power.getO_v_d() != 0) {
					 i = dirarys.size()+1;
				}
			}
		}
		}
		}else{
			 i = 2;
		}
		return i;
	}
	/**
	 * Maps the power setting S_v_t to visibility by the current local hour. 0 opens the space from
	 * 17:00, 1 keeps it always open, 2 opens it from 19:00, and 3 or any other value keeps it
	 * closed.
	 */
	private boolean visitTime() {
		Time t=new Time();
		t.setToNow();
		int hour=t.hour;
		boolean vis=true;
		Power power=ClassRoomActivity.power;
		switch(power.getS_v_t()){
		case 0:
			visitTime="17";
        	// Time.hour runs 0–23 in local time, so at 16:59 the hour is 16, which is below 17,
        	// and the space stays closed.
        	if(hour<Integer.valueOf(visitTime))
        		vis=false;break;
		case 1:
			break;
		case 2:
			visitTime="19";
        	if(hour<Integer.valueOf(visitTime))
        		vis=false;break;
		case 3:
			vis=false;
			break;
		default:
			vis=false;
		
		}
		return vis;
	}

	@Override
	public int getItemViewType(int position) {
		if (position ==0) {
			return TYPE_1;
		}
		return TYPE_2;
	}

	@Override
	public int getViewTypeCount() {
		return 2;
	}

	@Override
	public Object getItem(int position) {
		// Rows read dirarys directly by position, so no item object is exposed here.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(  int position,   View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		int type=getItemViewType(position);
		// the visit-time row has no holder: a diary row is made anew in its place
		if (convertView == null || convertView.getTag() == null) {
			switch (type) {
			case TYPE_1:
				convertView = View.inflate(context, R.layout.inflate_schoolmain,
						null);
				 
				holder1 = new ViewHolder1();

				holder1.tv_schoolname = (TextView) convertView
						.findViewById(R.id.tv_schoolname);
				holder1.tv_classname = (TextView) convertView
						.findViewById(R.id.tv_classname);
				holder1.layout_seedirary = (LinearLayout) convertView
						.findViewById(R.id.layout_seedirary);
				holder1.tv_unsee = (TextView) convertView
						.findViewById(R.id.tv_unsee);
				holder1.bt_join = (ImageButton) convertView
						.findViewById(R.id.bt_join);
				holder1.iv_classBack = (ImageView) convertView
						.findViewById(R.id.iv_classBack);
				holder1.iv_classlogo = (RoundAngleImageView) convertView
						.findViewById(R.id.iv_classlogo);

				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = View.inflate(context, R.layout.inflate_log, null);
				holder2 = new ViewHolder2();

				holder2.layout_do = (LinearLayout) convertView
						.findViewById(R.id.layout_do);
				holder2.layout_like = (RelativeLayout) convertView
						.findViewById(R.id.layout_like);
				holder2.layout_forward = (RelativeLayout) convertView
						.findViewById(R.id.layout_forward);
				holder2.layout_comment = (RelativeLayout) convertView
						.findViewById(R.id.layout_comment);
				holder2.layout_log = (RelativeLayout) convertView
						.findViewById(R.id.layout_log);
				holder2.tv_name = (TextView) convertView
						.findViewById(R.id.tv_logname);
				holder2.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder2.tv_location = (TextView) convertView
						.findViewById(R.id.tv_logtime);
				holder2.tv_day = (TextView) convertView
						.findViewById(R.id.tv_day);
				holder2.tv_ti = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder2.iv_head = (RoundAngleImageView) convertView
						.findViewById(R.id.iv_head);
				holder2.imgGridview_log = (MyGridView) convertView
						.findViewById(R.id.imgGridview_log);
				holder2.img_log = (ImageView) convertView
						.findViewById(R.id.img_log);
				holder2.tv_openclase = (TextView) convertView
						.findViewById(R.id.tv_openclase);
				holder2.textView7 = (TextView) convertView
						.findViewById(R.id.textView7);
				holder2.textView6 = (TextView) convertView
						.findViewById(R.id.textView6);
				holder2.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
				holder2.iv_like = (ImageView) convertView
						.findViewById(R.id.iv_like);
				holder2.lv_comment = (ListViewListView) convertView
						.findViewById(R.id.lv_comment);

				holder2.layout_fail = (RelativeLayout) convertView
						.findViewById(R.id.layout_fail);
				holder2.layout_loading = (RelativeLayout) convertView
						.findViewById(R.id.layout_loading);

				convertView.setTag(holder2);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1=(ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {
		case TYPE_1:

			// The header images are the server prefix plus the class icon and banner paths taken
			// from ClassRoomActivity.userclass.
			imageLoader.displayImage(Constant.UrlTop
					+ ClassRoomActivity.userclass.getImg_icon(),
					holder1.iv_classlogo, imgOptions3, new MyImageLoaderListener());
			imageLoader.displayImage(Constant.UrlTop
					+ ClassRoomActivity.userclass.getImg_kb(),
					holder1.iv_classBack, imgOptions2, new MyImageLoaderListener());
			// A non-empty ClassRoomActivity.type makes the join button open JoinClass with the
			// school, class id, class name and type. An empty type removes the button from the
			// layout.
			if (ClassRoomActivity.type != null && !ClassRoomActivity.type.equals("")) {
				holder1.bt_join.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent2 = new Intent(context, JoinClass.class);
						intent2.putExtra("schoolname", schoolname);
						intent2.putExtra("classid", ClassRoomActivity.classid);
						intent2.putExtra("classname", classname);
						intent2.putExtra("type", ClassRoomActivity.type);
						intent2.putExtra("tag", 0);
						context.startActivity(intent2);
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					}
				});
			}else{
				holder1.bt_join.setVisibility(View.GONE);
			}

			holder1.tv_schoolname.setText(schoolname);
			holder1.tv_classname.setText(classname);

			break;
		case TYPE_2:
			// When visit is false, row 1 becomes the closed-space notice in place of a diary,
			// matching the 2 rows that getCount returns in that case.
			if(visit){
			// Row n shows dirarys[n-1] because row 0 is the header. The class id is stored on the
			// diary so that later requests, such as comment deletion, can read it back.
			final Diary dirary = dirarys.get(position - 1);
			dirary.setC_id(ClassRoomActivity.classid);
			imgOptions = BanJiaApplication.getHeadImgOptions();
			imageLoader.displayImage(
						Constant.UrlTop + dirary.getBy().getImg_icon(),
					holder2.iv_head, imgOptions, new MyImageLoaderListener());
			
				// Image count, which stays 0 if reading the array throws; it sizes the urls array
				// built below.
				int length = 0;
				try {
					length = dirary.getDetail().getImg().length;
					
				} catch (Exception e) {

				}
			// The fold toggle passes tv_content as its target only so that MyOnClickListener takes
			// the view-id branch instead of opening the detail screen.
			holder2.tv_openclase.setOnClickListener(new MyOnClickListener(position, dirary, holder2.tv_content));
			String content;
		// Folding: empty text hides both views; text under 80 characters shows in full with no
		// toggle. Longer text, say 120 characters, shows its first 70 characters plus "..." with
		// the expand label, or shows in full with the collapse label once isAllMes is set.
		if(TextUtils.isEmpty(content=dirary.getDetail().getContent())){
			holder2.tv_content.setVisibility(View.GONE);
			holder2.tv_openclase.setVisibility(View.GONE);
		}else if(content.length()<showContent){
			holder2.tv_content.setVisibility(View.VISIBLE);
			holder2.tv_content.setText(content);
			holder2.tv_openclase.setVisibility(View.GONE);
		}else{
			holder2.tv_content.setVisibility(View.VISIBLE);
			holder2.tv_openclase.setVisibility(View.VISIBLE);
			if(dirary.isAllMes()){
				holder2.tv_content.setText(content);
				holder2.tv_openclase.setText("收起");
			}else{
			holder2.tv_content.setText(content.substring(0, showContent-10)+"...");
			holder2.tv_openclase.setText("展开全文");
			}
			
		}
			// The title is added in parentheses after the name. The role check that follows
			// replaces it whenever a role is present.
			if(TextUtils.isEmpty(dirary.getBy().getTitle())){
				
			holder2.tv_name.setText(dirary.getBy().getName());
			}else{
			holder2.tv_name.setText(dirary.getBy().getName()+"("+dirary.getBy().getTitle()+")");
			}
			// A non-empty role overrides the title. parents, teachers and students each get a role
			// label, and any other role shows the bare name.
			if(!TextUtils.isEmpty(dirary.getBy().getRole())){
				
				if(dirary.getBy().getRole().equals("parents")){
					holder2.tv_name.setText(dirary.getBy().getName()+"(家长)");
				}else if(dirary.getBy().getRole().equals("teachers")){
					holder2.tv_name.setText(dirary.getBy().getName()+"(老师)");
				}else if(dirary.getBy().getRole().equals("students")){
					holder2.tv_name.setText(dirary.getBy().getName()+"(学生)");
				}else{
					holder2.tv_name.setText(dirary.getBy().getName());
				}
			}

			if (dirary.getDetail().getImg() != null
					&& dirary.getDetail().getImg().length != 0) {
				String[] urls = new String[length];
				// A single image is shown in a standalone ImageView and the grid is hidden.
				// Several images use the grid instead.
				if (dirary.getDetail().getImg().length == 1) {

					// The browser URLs for a single image always use the server prefix and no size
					// suffix.
					for (int i = 0; i < length; i++) {
						urls[i] = Constant.UrlTop
								+ dirary.getDetail().getImg()[i];
					}

					holder2.img_log.setVisibility(View.VISIBLE);
					holder2.imgGridview_log.setVisibility(View.GONE);
					imgOptions = BanJiaApplication.getImgOptions();
					String imgHead;
					String imgEnd ;
					// posts still pending or failed locally show their local files
					if (dirary.getType() != null
							&& (dirary.getType().equals("0") || dirary.getType().equals("-1")) ) {
						imgHead = "file://";
						imgEnd = "";
					} else {
						imgHead = Constant.UrlTop;
						imgEnd = Constant.BIGIMAGESIZE;
					}
					// Uploaded posts load the large rendition (the server prefix plus the
					// BIGIMAGESIZE suffix). Local posts load the raw file path.
					imageLoader.displayImage(
							imgHead + dirary.getDetail().getImg()[0]+imgEnd,

							holder2.img_log, imgOptions,
							new MyImageLoaderListener());

					holder2.img_log.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {

							Utils.imageBrower(context, 0, urls);

						}
					});

				} else {
					// For several images, the grid loads server thumbnails with the "@200w.png"
					// suffix, or plain local files for pending and failed posts.
					String imgHead;
					String imgEnd;
					if (dirary.getType() != null
							&& (dirary.getType().equals("0") || dirary.getType().equals("-1")) ) {
						imgHead = "file://";
						imgEnd = "";
					} else {
						imgHead = Constant.UrlTop;
						imgEnd = "@200w.png";
					}
					holder2.img_log.setVisibility(View.GONE);
					holder2.imgGridview_log.setVisibility(View.VISIBLE);
					MyImageAdapter imageAdapter = new MyImageAdapter(dirary
							.getDetail().getImg(), imgHead, imgEnd);
					holder2.imgGridview_log.setAdapter(imageAdapter);
					for (int i = 0; i < length; i++) {
						urls[i] = imgHead + dirary.getDetail().getImg()[i];

					}
					holder2.imgGridview_log
							.setOnItemClickListener(new MyOnItemClick(urls));

				}
			} else {
				holder2.imgGridview_log.setVisibility(View.GONE);
				holder2.img_log.setVisibility(View.GONE);
			}
				// The like icon reflects the stored liked flag. sayLike updates that flag and then
				// redraws the list.
				if(dirary.isLiked()){
				holder2.iv_like.setBackgroundResource(R.drawable.icon_likeg);
				}else{
				holder2.iv_like.setBackgroundResource(R.drawable.icon_like);
				}
			// Comment, forward and whole-row clicks share one listener class. Because the target
			// is non-null, it routes by the id of the clicked view.
			holder2.layout_comment
					.setOnClickListener(new MyOnClickListener(position,
							dirary, holder2.textView7));
			holder2.layout_forward
					.setOnClickListener(new MyOnClickListener(position,
							dirary, holder2.textView7));
			holder2.layout_log.setOnClickListener(new MyOnClickListener(position,
					dirary,holder2.textView7));
			// Each counter shows its number when positive and a text label at zero.
			if (dirary.getComments_num() > 0) {
				holder2.textView7.setText("" + dirary.getComments_num());
			} else {
				holder2.textView7.setText("评论");
			}
			// The nested list appears only when the diary has at least one like or comment.
			if (dirary.getLikes_num()+dirary.getComments_num() > 0) {
				holder2.lv_comment.setVisibility(View.VISIBLE);
			} else {
				holder2.lv_comment.setVisibility(View.GONE);
			}
			// The comment counter view is passed in so that a deletion inside the nested list can
			// update the number on this row.
			ComAdapter comadapter=new ComAdapter(dirary, holder2.textView7, position,holder2.textView7);
			holder2.lv_comment.setAdapter(comadapter);

			holder2.layout_like.setOnClickListener(new MyOnClickListener(
					position,dirary,holder2.textView6));
			// Tapping the avatar opens SelfMesActivity for the author, passing the viewer's role.
			holder2.iv_head.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent(context, SelfMesActivity.class);
					intent.putExtra("id", dirary.getBy().get_id());
					intent.putExtra("type", 0);
					intent.putExtra("role", ClassRoomActivity.role);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			if (dirary.getLikes_num() > 0) {
				holder2.textView6.setText("" + dirary.getLikes_num());
			} else {
				holder2.textView6.setText("赞");
			}
			
			SimpleDateFormat sdFormatter;
			sdFormatter= new SimpleDateFormat("MM月dd日  HH:mm");
			SimpleDateFormat sdFormatterday;
			sdFormatterday= new SimpleDateFormat("MM月dd日");
			String sec;
			long date;
			try {
				sec = dirary.getCreated().getSec();
			} catch(Exception e) {
				sec = "" + (System.currentTimeMillis() / 1000L);
				e.printStackTrace();
			}
			// The created time is in seconds, so three zeros are appended to get milliseconds:
			// "1400000000" becomes 1400000000000. A missing created time falls back to the current
			// time.
			date =Long.valueOf(sec+"000");
			String retStrFormatNowDate;
			retStrFormatNowDate= sdFormatter.format(date);
			String retStrFormatNowDateda = sdFormatterday.format(date);
			holder2.tv_ti.setText(DateUtils.publishedTime2(date));
			

			// Send status: type "0" (sending) shows the loading strip, "-1" (failed) shows the
			// failure strip, and both hide the time. Any other type is a normal post.
			if (dirary.getType() != null && dirary.getType().equals("0")) {
				holder2.layout_fail.setVisibility(View.GONE);
				holder2.layout_loading.setVisibility(View.VISIBLE);
				holder2.tv_ti.setVisibility(View.GONE);

				holder2.layout_loading
						.setOnLongClickListener(new OnLongClickListener() {

							@Override
							public boolean onLongClick(View v) {
								// Confirming the cancellation deletes the queued PostingData row
								// by diary id, removes the diary from the list and redraws.
								DialogUtil.confirmDialog(context, "取消发送？", "确定", "取消", new DialogUtil.ConfirmDialog(){

									@Override
									public void onOKClick() {
										try {
											db.deleteByWhere(PostingData.class,
													"id=\"" + dirary.get_id() + "\"");
												dirarys.remove(dirary);
												notifyDataSetChanged();
											} catch (Exception e) {
												e.printStackTrace();
											}
										
									}

									@Override
									public void onCancleClick() {
										
									}}).show();
								// Returning false reports the long press as not consumed.
								return false;
							}

						});
			} else if (dirary.getType() != null
					&& dirary.getType().equals("-1")) {
				holder2.layout_fail.setVisibility(View.VISIBLE);
				holder2.layout_loading.setVisibility(View.GONE);
				holder2.tv_ti.setVisibility(View.GONE);
			} else {
				holder2.layout_fail.setVisibility(View.GONE);
				holder2.layout_loading.setVisibility(View.GONE);
				holder2.tv_ti.setVisibility(View.VISIBLE);
			}
			// only the first diary of each day shows the day header
			if(position - 1 == getPositionForSection(retStrFormatNowDateda)){
				pos.add(""+position);
				holder2.tv_day.setVisibility(View.VISIBLE);
				holder2.tv_day.setText(retStrFormatNowDateda);
				holder2.imageView2.setVisibility(View.VISIBLE);
				// The divider keeps its 12dp padding only on rows that start a new day. Other rows
				// get negative padding and an invisible divider, so recycled rows do not keep the
				// wrong spacing.
				holder2.imageView2.setPadding(0, Utils.dip2px(context, 12), 0, Utils.dip2px(context, 12));
			}else{
				holder2.tv_day.setVisibility(View.GONE);
				holder2.imageView2.setPadding(0, Utils.dip2px(context, -3), 0, Utils.dip2px(context, -3));
				holder2.imageView2.setVisibility(View.INVISIBLE);
			}
			
			// The location line reads "发布于" followed by the address, or is blank when there is no
			// address.
			String add=dirary.getDetail().getAdd();
			if(add!=null&&!TextUtils.isEmpty(add)){
				add = "发布于" + add;
			}else{
				add="";
			}
			holder2.tv_location.setText(add);
			// These setClickable(false) calls must come after the setOnClickListener calls above,
			// because attaching a listener makes a view clickable again. The same re-attachment on
			// a recycled row restores clicks when a restriction no longer applies.
			if(ClassRoomActivity.userclass.getOptions()!=null&&ClassRoomActivity.userclass.getOptions().getU_s_l()==0){
				holder2.layout_like.setClickable(false);
				holder2.textView6.setClickable(false);
			};
			
			if(ClassRoomActivity.userclass.getOptions()!=null&&ClassRoomActivity.userclass.getOptions().getU_s_c()==0){
				holder2.layout_comment.setClickable(false);

			};
			if(ClassRoomActivity.role.equals("parents")&&ClassRoomActivity.power.getP_com()==0){
				holder2.layout_comment.setClickable(false);

			};
			// A non-empty ClassRoomActivity.type makes a diary row read-only: the avatar,
			// comments, like, forward and row clicks are all disabled.
			if (ClassRoomActivity.type != null && !ClassRoomActivity.type.equals("")) {
				holder2.iv_head.setClickable(false);
				holder2.lv_comment.setClickable(false);
				holder2.layout_like.setClickable(false);
				holder2.layout_forward.setClickable(false);
				holder2.layout_log.setClickable(false);
			}
			}else{
				// The notice is freshly inflated and left untagged, so it is never reused as a
				// diary row.
				convertView=View.inflate(context, R.layout.visit_time, null);
				TextView	tv_time=(TextView) convertView.findViewById(R.id.tv_time);
			TextView	tv_t=(TextView) convertView.findViewById(R.id.tv_t);
			tv_time.setText("空间访问时间为晚上"+visitTime+"点后");
				
			}
			break;
		default:
			break;
		}
		return convertView;
	}

	/**
	 * Returns the index of the first diary whose month-day string equals key, or -1 if none does.
	 * getView compares the result with its own index, so only the earliest diary of a day gets the
	 * header. Each call scans from the start of the list.
	 */
	@SuppressLint("SimpleDateFormat")
	public int getPositionForSection(String key) {
		for (int i = 0; i < dirarys.size(); i++) {
			
			SimpleDateFormat sdFormatterday;
			sdFormatterday= new SimpleDateFormat("MM月dd日");
			String sec;
			long date;
			try {
				sec = dirarys.get(i).getCreated().getSec();
			} catch(Exception e) {
				sec = "" + (System.currentTimeMillis() / 1000L);
				e.printStackTrace();
			}
			date =Long.valueOf(sec+"000");
			String retStrFormatNowDateda = sdFormatterday.format(date);
			if (retStrFormatNowDateda.equals(key)) {
				return i;
			}
		}

		return -1;
	}

	/**
	 * Opens the detail screen with both a SpaceLog copy of the diary fields and the Diary itself.
	 * The created time fills both time slots of the SpaceLog.
	 */
	public void inDirary(Diary dirary) {
		Intent intentlog = new Intent(context, DiariesInfo.class);
		Bundle mBundlelog = new Bundle();
		SpaceLog log = new SpaceLog(dirary.get_id(), dirary.getDetail()
				.getContent(), dirary.getDetail().getImg(), dirary.getDetail().getAdd(), dirary
				.getDetail().getLat(),dirary.getDetail().getLng(), dirary.getComments_num(),
				dirary.getLikes_num(), dirary.getBy(), dirary.getCreated(),
				dirary.getCreated(),dirary.isLiked());
		mBundlelog.putSerializable("dirary", log);
		mBundlelog.putSerializable("diary", dirary);
		intentlog.putExtras(mBundlelog);
		// The activity is started through the fragment, so the fragment receives the result for
		// request code 2.
		fragment.startActivityForResult(intentlog, 2);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * 日志点赞
	 */
	public void sayLike(final int position, final TextView view) {

		// Toggles a like on the server for the diary at row position. The response decides whether
		// the like was added or removed, and the local count, flag and likes list are then
		// adjusted to match.
		Map<String, Object> map = new HashMap<String, Object>();
		 
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		map.put("p_id", dirarys.get(position - 1).get_id());
		map.put("c_id", ClassRoomActivity.classid);

		PostAsyncTask task = new PostAsyncTask(context, map,
				"/Diaries/mbDiariesLike");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
            
			@Override
			public void taskFinish(String result) {
				try {
					// The count is read when the response arrives, so an earlier local change is
					// included: with 3 likes, data true sets 4 and data false sets 2.
					int num=dirarys.get(position-1).getLikes_num();
					JSONObject obj = new JSONObject(result);
					int code = obj.getInt("code");
					if (code == 1) {
						boolean has = obj.getBoolean("data");
						if (has) {
							view.setText(""
									+ (num+1));
							dirarys.get(position-1).setLikes_num(num+1);
							dirarys.get(position-1).setLiked(true);
							UserMessage by = new UserMessage();
							by.set_id(BanJiaApplication.u_id);
							by.setName(BanJiaApplication.r_name);
							by.setImg_icon(BanJiaApplication.img);
							// A placeholder like for the current user, stamped with the current
							// time in seconds, is added so the likes row counts it without a
							// reload.
							Comments comment = new Comments(by, "",
									new Created(System.currentTimeMillis()/1000+"", ""));
							dirarys.get(position-1).getDetail().getLikes()
									.add(comment);
							notifyDataSetChanged();
						}else{
							view.setText(""
									+ (num-1));
							dirarys.get(position-1).setLikes_num(num-1);
							dirarys.get(position-1).setLiked(false);
							UserMessage by = new UserMessage();
							by.set_id(BanJiaApplication.u_id);
							by.setName(BanJiaApplication.r_name);
							by.setImg_icon(BanJiaApplication.img);
							
							// Only the first like whose author id matches the current user is
							// removed.
							for (int i = 0; i < dirarys.get(position-1).getDetail().getLikes().size(); i++) {
								if (BanJiaApplication.u_id.equals(dirarys.get(position-1).getDetail().getLikes().get(i).getBy().get_id())) {
									dirarys.get(position-1).getDetail().getLikes().remove(i);
									break;
								}
							}
							notifyDataSetChanged();
						}
					} else {
						// Any code other than 1 shows the "already liked" toast. Parse errors are
						// only printed.
						Utils.showShortToast("您已经点过赞了！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});

		task.executeByCheckSDK();
	}

	/**
	 * Click handler shared by the diary row controls and by the nested likes and more rows. The
	 * post's send state, taken from the diary type when the listener is built, decides whether the
	 * click is acted on at all.
	 */
	public class MyOnClickListener implements OnClickListener {
		private int position;
		private TextView tv_contain;
		private Diary diary;
		private int state=1;

		public MyOnClickListener(int position,final Diary dirary, TextView tv_contain) {
			super();
			this.position = position;
			this.tv_contain = tv_contain;
			this.diary=dirary;
			// State: a null type gives 1, a numeric type gives its value, and a non-numeric type
			// gives -1, which is handled like a failed send.
			if (dirary.getType() == null) {
				state=1;
			}else{
				try{
				state = Integer.valueOf(dirary.getType());
				}catch(Exception e){
				state=-1;
				}
			}
		}

		@SuppressWarnings("unchecked")
		@Override
		public void onClick(View v) {
			boolean cando=true;
			switch (state) {
			// A failed post offers resend or delete, and neither choice goes on to the normal
			// click action.
			case -1:
				cando=false;
				DialogUtil.confirmDialog(context, "日志发送失败！", "重发", "删除", new DialogUtil.ConfirmDialog(){

					@Override
					public void onOKClick() {
						try {
							ArrayList<PostingData> pds = (ArrayList<PostingData>) db.findAllByWhere(
									PostingData.class, "id=\"" + diary.get_id() + "\"");
							if (pds != null && !pds.isEmpty()) {
								// Resend marks the queued row as state 0, moves the diary to the
								// top as sending, and starts PostAsyncService. If no queued row is
								// found, nothing changes.
								pds.get(0).setState(0);
								db.update(pds.get(0));
								dirarys.remove(diary);
								diary.setType("0");
								dirarys.add(0, diary);
								notifyDataSetChanged();
								Intent intent=new Intent(context, PostAsyncService.class);
								context.startService(intent);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onCancleClick() {
						try {
							db.deleteByWhere(PostingData.class,
									"id=\"" + diary.get_id() + "\"");
							dirarys.remove(diary);
							notifyDataSetChanged();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}}).show();	
				break;
			// A post that is still sending only shows a toast.
			case 0:
				Utils.showShortToast("日志发送中...");
				cando=false;
				break;
			case 1:
				break;
			// Any other numeric state, such as 2, keeps cando true and acts like a normal post.
			default:
				break;
			}
			if(cando){
			// A null target, as used by the nested likes and more rows, always opens the detail
			// screen.
			if (tv_contain == null) {
				inDirary(diary);
			} else {
				switch (v.getId()) {
				case R.id.tv_content:
					if (ClassRoomActivity.type == null || ClassRoomActivity.type.equals("")) {
						commentCall.commentClick(position, 0,diary);	
					}
					break;
				case R.id.layout_like:
					sayLike(position, tv_contain);
					break;
				case R.id.layout_log:
					inDirary(diary);
					break;
				case R.id.tv_openclase:
					// The toggle decides its direction from its current label, expanding on "展开全文"
					// and collapsing on anything else, and then redraws so getView re-folds the
					// text.
					String oc=((TextView)v).getText().toString();
					if(oc.equals("展开全文")){
						dirarys.get(position-1).setAllMes(true);
					}else{
						dirarys.get(position-1).setAllMes(false);
					}
					notifyDataSetChanged();
					break;
				case R.id.layout_forward:
					// Forward sends only the SpaceLog copy to ShareActivity, without the Diary
					// itself.
					Intent inte=new Intent(context, ShareActivity.class);
					Bundle mBundl = new Bundle();
					SpaceLog log = new SpaceLog(diary.get_id(), diary.getDetail()
							.getContent(), diary.getDetail().getImg(), diary.getDetail().getAdd(), diary
							.getDetail().getLat(),diary.getDetail().getLng(), diary.getComments_num(),
							diary.getLikes_num(), diary.getBy(), diary.getCreated(),
							diary.getCreated(), diary.isLiked());
					mBundl.putSerializable("dirary", log);
					inte.putExtras(mBundl);
					context.startActivity(inte);
					((Activity) context).overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					break;
				case R.id.layout_comment:
					if (ClassRoomActivity.type == null || ClassRoomActivity.type.equals("")) {
						commentCall.commentClick(position, 0,diary);	
					}
					break;
				default:
					break;
				}

			}}
		}

	}
	/**
	 * Views of the header row, found once and kept in the row's tag.
	 */
	class ViewHolder1 {
		TextView tv_schoolname;
		TextView tv_classname;
		LinearLayout layout_seedirary;
		TextView tv_unsee;
		ImageButton bt_join;
		ImageView iv_classBack;
		RoundAngleImageView iv_classlogo;

	}

	/**
	 * Views of a diary row. textView7 is the comment counter and textView6 is the like counter.
	 */
	class ViewHolder2 {
		public ImageView imageView2;
		LinearLayout layout_do;
		RelativeLayout layout_like;
		RelativeLayout layout_forward;
		RelativeLayout layout_comment;
		TextView tv_name;
		TextView tv_content;
		TextView tv_location;
		TextView tv_day;
		RoundAngleImageView iv_head;
		TextView textView7;
		TextView textView6;
		TextView tv_ti;
		ImageView iv_like;
		RelativeLayout	layout_fail;
		RelativeLayout	layout_loading;
		RelativeLayout 	layout_log;
		ListViewListView lv_comment;
		MyGridView imgGridview_log; 
		ImageView img_log;
		TextView tv_openclase;
	}

	/**
	 * Grid adapter for a multi-image post. Each cell loads imgHead plus the path plus imgEnd.
	 */
	public class MyImageAdapter extends BaseAdapter {
		
		private String[] imageUrls;
		private String imgHead;
		private String imgEnd;
		 
		public MyImageAdapter(String[] imageUrls,String imgHead,String imgEnd) {
			super();
			this.imageUrls = imageUrls;
			this.imgHead=imgHead;
			this.imgEnd=imgEnd;
		}

		@Override
		public int getCount() {
			return imageUrls.length;
		}

		@Override
		public Object getItem(int position) {
			
			return imageUrls[position];
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Each cell is inflated anew rather than reused, and the shared imgOptions field of
			// the outer adapter is reassigned on each call.
			View view=View.inflate(context, R.layout.imageview, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.gallery_image);
			imgOptions = BanJiaApplication.getImgOptions();
			LinearLayout.LayoutParams linearParams =(LinearLayout.LayoutParams) imageView.getLayoutParams(); //取控件imageView当前的布局参数 
			int sereenWidth = Utils.getSecreenWidth(context);

			// Cells are square at the screen width divided by 4.6: a 1080-pixel screen gives
			// 234-pixel cells.
			int imgWidth = (int) (sereenWidth / 4.6);
			linearParams.height = imgWidth;

			 linearParams.width = imgWidth;

			imageView.setLayoutParams(linearParams);
			try {
			imageLoader.displayImage(imgHead + imageUrls[position]+imgEnd, imageView,
					imgOptions, new MyImageLoaderListener());
			}catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
		 

	}

	/**
	 * Opens the image browser at the tapped grid index over the URLs prepared in getView.
	 */
	public class MyOnItemClick implements OnItemClickListener {
		private String[] urls;

		public MyOnItemClick(final String[] urls) {
			super();
			this.urls = urls;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {

			Utils.imageBrower(context, position, urls);
		}

	}
	/**
	 * Nested list under a diary, with an optional likes summary row first, then up to 6 comments,
	 * then a more row when there are over 6 comments. It reads the diary's own comment and like
	 * lists, so removals here change the diary directly.
	 */
	public class ComAdapter extends BaseAdapter{
		private ArrayList<Comments> comments = new ArrayList<Comments>();
		private ArrayList<Comments> likes = new ArrayList<Comments>();
		private  TextView view;
		private int post;
		private  TextView tv_com;
		private Diary diary;
		/**
		 * Set when a name link inside a comment is tapped. It relies on the span handler running
		 * before the TextView's own click listener, so that listener skips the delete or reply
		 * bubble once and then clears the flag.
		 */
		private boolean isSelf=false;
		final int TYPE_1=0,TYPE_2=1,TYPE_3=2;
		public ComAdapter(Diary diary,TextView view,int position,TextView tv_com){
			super();
			this.diary=diary;
			this.comments = diary.getDetail().getComments();
			this.likes = diary.getDetail().getLikes();
			this.view=view;
			this.post=position;
			this.tv_com=tv_com;
		}
		@Override
		public int getCount() {
			int commentsize=0;
			if (comments.size()<=6) {
				commentsize = comments.size();
			}else{
				commentsize=7;
			}
			if (likes.size() > 0) {
				 commentsize++;
			}
				return commentsize;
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
		public int getItemViewType(int position) {
			if (likes.size() > 0) {
				if (position == 0) {
					return TYPE_2;
				}
				if(comments.size() >6&&position ==7){
					return TYPE_3;
				}
				return TYPE_1;

			}else{
				if(comments.size() >6&&position ==6){
					return TYPE_3;
				}
				return TYPE_1;
			}
		}
		@Override
		public int getViewTypeCount() {
			return 3;
		}
	@Override
		public View getView(final int position, View convertView, ViewGroup arg2) {

			ViewHolder1 holder1=null;
			ViewHolder2 holder2=null;
			ViewHolder3 holder3=null;
			int type=getItemViewType(position);
		// A recycled view is cast by type, which relies on the list passing back only views of the
		// same type.
		if (convertView == null) {
			switch (type) {
			case TYPE_1:
				convertView = View.inflate(context, R.layout.item_comment, null);
				 
				holder1 = new ViewHolder1();

				holder1.tv_content = (EmojiEditText) convertView
						.findViewById(R.id.tv_content);
				holder1.tv_name = (TextView) convertView
						.findViewById(R.id.tv_name);
				holder1.layout_comment = (RelativeLayout) convertView
						.findViewById(R.id.layout_comment);

				convertView.setTag(holder1); 
							
				break;
			case TYPE_2:
				convertView = View.inflate(context, R.layout.item_like, null);
				holder2 = new ViewHolder2();

				holder2.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder2.layout_like = (RelativeLayout) convertView
						.findViewById(R.id.layout_like);

				convertView.setTag(holder2);

				break;
			case TYPE_3:
				convertView = View.inflate(context, R.layout.item_more, null);
				holder3 = new ViewHolder3();
				holder3.layout_more = (RelativeLayout) convertView
						.findViewById(R.id.layout_more);
				
				convertView.setTag(holder3);

				break;
			default:
				break;
			}
		}else{
			switch (type) {
			case TYPE_1:
				holder1=(ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();

				break;
			case TYPE_3:
				holder3 = (ViewHolder3) convertView.getTag();
				break;
			default:
				break;
			}
			
		}
			
			switch (type) {
			case TYPE_1:
				{
				final Comments comment;
				// comments are shown newest first, after the likes row if present
				if(likes.size() > 0){
					if(position!=0){
						comment = comments.get(comments.size() - position);
					}else{
						comment = comments.get(comments.size() - position - 1);
					}
				}else{
					comment = comments.get(comments.size() - position - 1);
				}
				// Comments flagged as deleted keep their slot in the count but are hidden.
				if (comment.getDel() == 1) {
					convertView.setVisibility(View.GONE);
				} else {
					convertView.setVisibility(View.VISIBLE);
				}
				
				holder1.tv_name.setText("");
				holder1.tv_content.setText(getClickableSpan(comment));
				holder1.tv_content.setMovementMethod(LinkMovementMethod.getInstance());
				// The author of a comment gets a delete bubble from a tap on either the row or the
				// text.
				if (BanJiaApplication.u_id.equals(comment.getBy().get_id())) {
					holder1.layout_comment
					.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							delcom(v,comment);
						}
					});
					holder1.tv_content.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!isSelf){
								delcom(v,comment);
							}
							isSelf=false;
						}
					});
				}else{
					// Other readers get a reply bubble only when class options allow comments,
					// parents have comment power, and type is empty. The same checks apply to the
					// comment button on the diary row.
					boolean hasPow=true;
					if(ClassRoomActivity.userclass.getOptions()!=null&&ClassRoomActivity.userclass.getOptions().getU_s_c()==0){
						hasPow=false;

					};
					if(ClassRoomActivity.role.equals("parents")&&ClassRoomActivity.power.getP_com()==0){
						hasPow=false;

					};
					if (ClassRoomActivity.type != null && !ClassRoomActivity.type.equals("")) {
						hasPow=false;
						}
					if(hasPow){
					holder1.layout_comment
							.setOnClickListener(new OnClickListener() {

								@Override
								public void onClick(View v) {
									replyCom(v, comment);
								}
							});
					holder1.tv_content.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(!isSelf){
								replyCom(v, comment);
							}
							isSelf=false;
						}
					});
					}
				}
				}
				break;
			case TYPE_2:
				// The likes row shows how many people liked the post. Tapping it opens the detail
				// screen, unless type is non-empty.
				holder2.tv_content.setText(likes.size()+"人觉得很赞");
				holder2.layout_like
				.setOnClickListener(new MyOnClickListener(position,diary,null));
		if (ClassRoomActivity.type != null && !ClassRoomActivity.type.equals("")) {
			holder2.layout_like.setClickable(false);
			}
				break;
			case TYPE_3:
				
				// The more row opens the detail screen, where the full comment list is available.
				holder3.layout_more.setOnClickListener(new MyOnClickListener(position,diary,null));
		if (ClassRoomActivity.type != null && !ClassRoomActivity.type.equals("")) {
			
			holder3.layout_more.setClickable(false);
			}
				break;
			default:
				break;
			}

			return convertView;	
		}
		
		/**
		 * Builds the comment line as a green author name followed by the text, or as author, "回复",
		 * replied-to name, then the text. Names and content are HTML-escaped, and Html.fromHtml
		 * decodes the escapes, so offsets measured on the raw names line up with the rendered
		 * text.
		 */
		private CharSequence getClickableSpan(final Comments comment) {
			CharSequence csa;
			if(comment.getRp()!=null&&comment.getRp().getName()!=null){
				csa=Html.fromHtml(
						"<font color=\"#40c46d\">"+ TextUtils.htmlEncode(comment.getBy().getName())+ "</font>" +
						"回复" +
						"<font color=\"#40c46d\">"+ TextUtils.htmlEncode(comment.getRp().getName())+ "：</font>" +
						EmojiParser.demojizedText(TextUtils.htmlEncode(comment.getContent() + " "))
						);
			}else{
				csa = Html.fromHtml("<font color=\"#40c46d\">"
						+ TextUtils.htmlEncode(comment.getBy().getName()) + "："
						+ "</font>"+
						EmojiParser.demojizedText(TextUtils.htmlEncode(comment.getContent() + " "))
						);}
			        SpannableString spanableInfo = new SpannableString(csa);
			        // The author's name covers the characters from 0 up to the name's length and
			        // opens that author's profile.
			        spanableInfo.setSpan(new MyClickableSpan(new OnClickListener() {
						@Override
						public void onClick(View v) {
							isSelf=true;
							Intent intent = new Intent(context,SelfMesActivity.class);
							intent.putExtra("id", comment.getBy().get_id());
							intent.putExtra("type", 0);
							context.startActivity(intent);
							((Activity) context).overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
						}
					}), 0, comment.getBy().getName().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        // The replied-to name starts after the author's name and the two characters of
			        // "回复". For author "Ann" and reply "Bo", the spans cover 0–3 and 5–7.
			        if(comment.getRp()!=null&&comment.getRp().getName()!=null){
				        spanableInfo.setSpan(new MyClickableSpan(new OnClickListener() {
							@Override
							public void onClick(View v) {
								isSelf=true;
								Intent intent = new Intent(context,SelfMesActivity.class);
								intent.putExtra("id", comment.getRp().get_id());
								intent.putExtra("type", 0);
								context.startActivity(intent);
								((Activity) context).overridePendingTransition(R.anim.push_left_in,
										R.anim.push_left_out);
							}
						}), 
								comment.getBy().getName().length()+2,
								comment.getBy().getName().length()+2+comment.getRp().getName().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			        }
			        	return spanableInfo;
			    }
		
		/**
		 * 删除评论
		 */
		private void delcom(View view,final Comments comment) {
			// Shows a delete bubble on the tapped view. Confirming posts the diary id, class id
			// and comment id to the server.
			DialogUtil.bubbleBtn(context, "删除", null, view, new TwoButtonCallBack() {

				@Override
				public void onButton2Click() {
				}

				@Override
				public void onButton1Click() {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("p_id", diary.get_id());
					map.put("c_id", diary.getC_id());
					map.put("index", comment.get_id());
					map.put("token", BanJiaApplication.token);
					map.put("u_id", BanJiaApplication.u_id);
					PostAsyncTask task = new PostAsyncTask(context, map,
							"/Diaries/mbDelComment");
					task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
						@Override
						public void taskFinish(String result) {
							try {
								JSONObject obj = new JSONObject(result);
								int code = obj.getInt("code");
								// On success, the diary's comment count drops by one, the row
								// counter is updated, and only this nested list redraws. Any other
								// code or a parse error shows a failure toast.
								if (code==1) {
								diary.setComments_num(diary.getComments_num()-1);
									if (diary.getComments_num() > 0) {
										tv_com.setText("" + diary.getComments_num());
									} else {
										tv_com.setText("评论");
									}
									comments.remove(comment);
									notifyDataSetChanged();
								} else {
									Utils.showShortToast("删除失败");
								}
							} catch (Exception e) {
								Utils.showShortToast("删除失败");
							}
						}
					});
					task.executeByCheckSDK();
				}
			}).show();
		}
		/**
		 *评论评论
		 */
		private void replyCom(View v, final Comments comment) {
			// Shows a reply bubble. Confirming hands the comment and diary to the CommentCall
			// owner, which opens the reply input.
			DialogUtil.bubbleBtn(context, "回复", null, v, new TwoButtonCallBack() {
				@Override
				public void onButton2Click() {
				}
				@Override
				public void onButton1Click() {
					commentCall.commentReply(comment, diary);
				}
			}).show();
		}
		
		/**
		 * View holders for the comment, likes-summary and more rows, one per view type.
		 */
		class ViewHolder1{
			EmojiEditText tv_content;
			TextView tv_name;
			RelativeLayout layout_comment;
		}
		class ViewHolder2{
			TextView tv_content; 
			RelativeLayout layout_like;
		}
		class ViewHolder3{
			RelativeLayout layout_more;
		}
	}
}
