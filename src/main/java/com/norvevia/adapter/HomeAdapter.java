/*
 * Builds the home feed as one list with three row layouts: an optional ad banner, class notices,
 * and diary posts. When the news object carries a non-empty ad list, row 0 is the banner and every
 * other row shifts down by one; notices come first, then diaries. Click handlers and network
 * callbacks change the shared notices and diarys lists in place and then call
 * notifyDataSetChanged. A Timer posts messages to a Handler that pages the banner, so beginTask
 * and stopTask must be called in pairs by the host. The nested ComAdapter renders, under each
 * diary, a likes summary, up to six comments and a "more" row.
 */
package com.norvevia.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.dao.CommentCall;
import com.norvevia.dao.MyClickableSpan;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.ClassPower;
import com.norvevia.entity.Comments;
import com.norvevia.entity.Created;
import com.norvevia.entity.Diary;
import com.norvevia.entity.News;
import com.norvevia.entity.NoticeAdd;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.Power;
import com.norvevia.entity.SpaceLog;
import com.norvevia.entity.UserClass;
import com.norvevia.entity.UserMessage;
import com.norvevia.service.PostAsyncService;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.DateUtils;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.DialogUtil.ConfirmDialog;
import com.norvevia.util.DialogUtil.TwoButtonCallBack;
import com.norvevia.util.MD5;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.util.emoji.EmojiEditText;
import com.norvevia.util.emoji.EmojiParser;
import com.norvevia.view.ListViewListView;
import com.norvevia.view.MyGridView;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.face.CirclePageIndicator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import net.tsz.afinal.FinalDb;

import org.json.JSONObject;

/**
 * Row count, row type and the index math in getView all depend on hasNews, which the constructor
 * and refresh recompute from the news object before the list is drawn.
 */
@SuppressLint("SimpleDateFormat")
public class HomeAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<NoticeAdd> notices;
	private ArrayList<Diary> diarys;
	private News news;
	private Fragment fragment;
	private FinalDb db;
	/**
	 * Formats epoch milliseconds as month, day and 24-hour time.
	 */
	SimpleDateFormat sdFormatter = new SimpleDateFormat("MM月dd日  HH:mm");
	/**
	 * Month-day key used both as the visible day label and, in getPositionForSection, to find the
	 * first diary of each day; both uses must share this pattern or the equality check never
	 * matches.
	 */
	SimpleDateFormat sdFormatterday = new SimpleDateFormat("MM月dd日");

	/**
	 * Length threshold in characters: content of 80 or more characters is cut to its first 70 plus
	 * "..." until expanded. For example, 100 characters shows 70 and the "展开全文" button, while 79
	 * characters shows in full with no button.
	 */
	private static int showContent = 80;
	/**
	 * Host callback that receives comment taps and reply requests, so the hosting screen can open
	 * its input box.
	 */
	private CommentCall commentCall;

	/**
	 * Keeps the caller's lists by reference, opens the FinalDb that stores pending posts, and
	 * takes the shared image loader and its two display option sets from the application.
	 */
	public HomeAdapter(Fragment fragment, Context context,
			ArrayList<NoticeAdd> notices, ArrayList<Diary> diarys, News news,
			CommentCall commentCall) {
		this.context = context;
		this.notices = notices;
		this.diarys = diarys;
		this.news = news;
		this.fragment = fragment;
		db = FinalDb.create(context);
		// The banner row exists only when news is non-null and has at least one ad; a null news or
		// an empty ad list means no extra row.
		if (news != null && news.getAd() != null && !news.getAd().isEmpty()) {
			hasNews = true;
		} else {
			hasNews = false;
		}
		imageloader = BanJiaApplication.getImageLoader();
		imageoption1 = BanJiaApplication.getHeadImgOptions();
		imageoption2 = BanJiaApplication.getImgOptions();
		this.commentCall = commentCall;
	}

	/**
	 * Swaps all three data sources at once and recomputes hasNews before redrawing; passing null
	 * news drops the banner row, which is how the hide button removes it.
	 */
	public void refresh(ArrayList<NoticeAdd> notices, ArrayList<Diary> diarys,
			News news) {
		this.news = news;
		this.notices = notices;
		this.diarys = diarys;
		if (news != null && news.getAd() != null && !news.getAd().isEmpty()) {
			hasNews = true;
		} else {
			hasNews = false;
		}
		notifyDataSetChanged();
	}

	/**
	 * One row per notice and per diary, plus one banner row; for example, 2 notices, 3 diaries and
	 * ads gives 6 rows.
	 */
	@Override
	public int getCount() {
		if (hasNews) {
			return diarys.size() + notices.size() + 1;
		} else {
			return diarys.size() + notices.size();
		}
	}

	/**
	 * Rows are resolved by position inside getView, so getItem and getItemId carry no data.
	 */
	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Row type ids: TYPE_1 notice, TYPE_2 diary, TYPE_3 banner. ListView uses them as recycling
	 * bucket indexes, so they must stay in the range 0 to getViewTypeCount() - 1.
	 */
	final int TYPE_1 = 0;
	final int TYPE_2 = 1;
	final int TYPE_3 = 2;

	// 决定如何重用convertView的规则
	@Override
	public int getItemViewType(int position) {
		// Example with ads and 2 notices: position 0 is the banner, 1 and 2 are notices, 3 onward
		// are diaries. Without ads the same lists give notices at 0 and 1 and diaries from 2.
		if (hasNews) {
			if (position == 0) { // 第0项为新闻布局
				return TYPE_3;
			} else if (position - 1 < notices.size()) { // 通知布局
				return TYPE_1;
			} else { // 日志布局
				return TYPE_2;
			}
		} else {
			if (position < notices.size()) { // 通知布局
				return TYPE_1;
			} else { // 日志布局
				return TYPE_2;
			}
		}
	}

	// 返回所有的布局数目
	@Override
	public int getViewTypeCount() {
		return 3;
	}

	/**
	 * ListView only hands back a convertView that was built for the same view type, which is why
	 * the tag can be cast to the holder matching the computed type.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder1 holder1 = null;
		ViewHolder2 holder2 = null;
		ViewHolder3 holder3 = null;
		// The type is taken from the unshifted position; the banner offset is removed only after
		// the holder is resolved.
		int type = getItemViewType(position);
		if (convertView == null) {

			switch (type) {
			case TYPE_1:
				convertView = View.inflate(context, R.layout.inflate_notice,
						null);
				holder1 = new ViewHolder1();
				holder1.tv_tag = (TextView) convertView
						.findViewById(R.id.tv_tag);
				holder1.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder1.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder1.tv_state = (TextView) convertView
						.findViewById(R.id.tv_state);
				holder1.iv_point = (ImageView) convertView
						.findViewById(R.id.iv_point);
				holder1.layout_notice = (RelativeLayout) convertView
						.findViewById(R.id.layout_notice);
				convertView.setTag(holder1);
				break;
			case TYPE_2:
				convertView = View.inflate(context, R.layout.inflate_homelog,
						null);
				holder2 = new ViewHolder2();
				holder2.iv_head = (RoundAngleImageView) convertView
						.findViewById(R.id.iv_head);
				holder2.tv_day = (TextView) convertView
						.findViewById(R.id.tv_day);
				holder2.tv_tag = (TextView) convertView
						.findViewById(R.id.tv_tag);
				holder2.tv_content = (TextView) convertView
						.findViewById(R.id.tv_content);
				holder2.img_log = (ImageView) convertView
						.findViewById(R.id.img_log);
				holder2.imgGridview_log = (MyGridView) convertView
						.findViewById(R.id.imgGridview_log);
				holder2.ll_image = (LinearLayout) convertView
						.findViewById(R.id.ll_image);
				holder2.tv_logname = (TextView) convertView
						.findViewById(R.id.tv_logname);
				holder2.layout_forward = (RelativeLayout) convertView
						.findViewById(R.id.layout_forward);
				holder2.textView5 = (TextView) convertView
						.findViewById(R.id.textView5);
				holder2.layout_like = (RelativeLayout) convertView
						.findViewById(R.id.layout_like);
				holder2.textView6 = (TextView) convertView
						.findViewById(R.id.textView6);
				holder2.layout_comment = (RelativeLayout) convertView
						.findViewById(R.id.layout_comment);
				holder2.textView7 = (TextView) convertView
						.findViewById(R.id.textView7);
				holder2.tv_logtime = (TextView) convertView
						.findViewById(R.id.tv_logtime);
				holder2.tv_time = (TextView) convertView
						.findViewById(R.id.tv_time);
				holder2.lv_comment = (ListViewListView) convertView
						.findViewById(R.id.lv_comment);
				holder2.line = (ImageView) convertView.findViewById(R.id.line);
				holder2.imageView2 = (ImageView) convertView
						.findViewById(R.id.imageView2);
				holder2.layout_log = (RelativeLayout) convertView
						.findViewById(R.id.layout_log);
				holder2.tv_classname = (TextView) convertView
						.findViewById(R.id.tv_classname);
				holder2.iv_like = (ImageView) convertView
						.findViewById(R.id.iv_like);
				holder2.layout_fail = (RelativeLayout) convertView
						.findViewById(R.id.layout_fail);
				holder2.layout_loading = (RelativeLayout) convertView
						.findViewById(R.id.layout_loading);
				holder2.tv_openclase = (TextView) convertView
						.findViewById(R.id.tv_openclase);
				convertView.setTag(holder2);
				break;
			case TYPE_3:
				convertView = View.inflate(context, R.layout.layout_news, null);
				holder3 = new ViewHolder3();
				holder3.viewpager = (ViewPager) convertView
						.findViewById(R.id.viewpager);
				holder3.mIndicator = (CirclePageIndicator) convertView
						.findViewById(R.id.mIndicator);
				holder3.iv_hide = (ImageView) convertView
						.findViewById(R.id.iv_hide);
				convertView.setTag(holder3);
				break;

			}
		} else {
			switch (type) {
			case TYPE_1:
				holder1 = (ViewHolder1) convertView.getTag();
				break;
			case TYPE_2:
				holder2 = (ViewHolder2) convertView.getTag();
				break;
			case TYPE_3:
				holder3 = (ViewHolder3) convertView.getTag();
				break;

			}
		}
		// After this step position indexes notices followed by diarys: a diary sits at position -
		// notices.size(). Example with ads and 2 notices: list row 4 becomes 3, which is
		// diarys.get(1).
		if (hasNews) {
			position--;
		}
		switch (type) {
		case TYPE_1:
			final NoticeAdd notice = notices.get(position);
			// A c_read of 0 hides the unread dot; any other value shows it. A click sets it to 0
			// locally.
			if (notice.getC_read() == 0) {
				holder1.iv_point.setVisibility(View.GONE);
			} else {
				holder1.iv_point.setVisibility(View.VISIBLE);
			}
			// Keeps the class name up to the first "(" and appends the notice label; for example
			// "Grade 3(1)" becomes "Grade 3" followed by 通知.
			holder1.tv_tag.setText(notice.getClassname().split("\\(")[0] + "通知");
			// Content may hold a "$!#" marker; only the segment after the first marker is shown,
			// and an index failure is caught and printed.
			if (notice.getContent().contains("$!#")) {
				String[] ss = notice.getContent().split("\\$\\!\\#");
				try {
					holder1.tv_content.setText(ss[1]);
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder1.tv_content.setText(notice.getContent());
			}
			// getSec returns whole seconds as a string; appending "000" turns it into
			// milliseconds, e.g. "1500000000" becomes 1500000000000.
			holder1.tv_time.setText(notice.getBy().getName()
					+ "发布于"
					+ DateUtils.publishedTime2(Long.valueOf(notice.getCreated()
							.getSec() + "000")));
			// The class header shows only on the first notice of each class. The index here is
			// already free of the banner offset, so it compares directly with the notice index
			// that getPositionForSectionC returns.
			if (position == getPositionForSectionC(notice.getClassname())) {
				holder1.tv_tag.setVisibility(View.VISIBLE);
			} else {
				holder1.tv_tag.setVisibility(View.GONE);
			}
			// A tap sends the read receipt, clears the dot at once without waiting for the server,
			// then opens the notice details with publisher, id, content and time as extras.
			holder1.layout_notice.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// seeNotice runs asynchronously; on a success code its callback removes this
					// notice from the list, so the row disappears after returning.
					seeNotice(notice);
					notice.setC_read(0);
					notifyDataSetChanged();
					Intent intent = new Intent(context,
							com.norvevia.fragment.classfragment.NoticeDetailsFragment.class);
					// Sets a static flag on ClassRoomActivity before launching the details screen.
					ClassRoomActivity.admin = 0;
					intent.putExtra("publisherid", notice.getBy().get_id());
					intent.putExtra("publisher", notice.getBy().getName());
					intent.putExtra("noticeid", notice.get_id());
					intent.putExtra("contain", notice.getContent());
					intent.putExtra("type", 0);
					intent.putExtra("time", notice.getCreated().getSec());
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			// Read and unread counts are hidden when both are zero; otherwise shown as "N人已读M未读".
			if (notice.getRead_num() + notice.getUnread_num() == 0) {
				holder1.tv_state.setVisibility(View.GONE);
			} else {
				holder1.tv_state.setVisibility(View.VISIBLE);
				holder1.tv_state.setText(notice.getRead_num() + "人已读"
						+ notice.getUnread_num() + "未读");
			}
			break;
		case TYPE_2:
			// Diaries follow the notices, so the notice count is subtracted from the offset-free
			// position.
			final Diary diary = diarys.get(position - notices.size());
			if (diary.isLiked()) {
				holder2.iv_like.setBackgroundResource(R.drawable.icon_likeg);
			} else {
				holder2.iv_like.setBackgroundResource(R.drawable.icon_like);
			}
			// The comment area is hidden only when the diary has neither likes nor comments.
			if (diary.getLikes_num() + diary.getComments_num() <= 0) {
				holder2.lv_comment.setVisibility(View.GONE);
			} else {
				holder2.lv_comment.setVisibility(View.VISIBLE);
			}

			// Head icon paths are relative and are prefixed with Constant.UrlTop.
			imageloader.displayImage(Constant.UrlTop
					+ diary.getBy().getImg_icon(), holder2.iv_head,
					imageoption1, new MyImageLoaderListener());
			holder2.iv_head.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context,
							com.norvevia.activity.SelfMesActivity.class);
					intent.putExtra("id", diary.getBy().get_id());
					intent.putExtra("type", 0);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			});
			// Month-day key for this diary; it is shown as the day label and also used to decide
			// whether this row starts a new day.
			String retStrFormatNowDateda = sdFormatterday.format(Long
					.valueOf(diary.getCreated().getSec() + "000"));

			holder2.tv_day.setText(retStrFormatNowDateda);
			holder2.tv_classname.setText(diary.getC_name().split("\\(")[0]);
			// Only the first diary of a given day shows the day label and a visible divider with
			// 12dp vertical padding; later diaries of that day hide the label and use -3dp padding
			// with an invisible divider, which still takes layout space.
			if (position == getPositionForSection(retStrFormatNowDateda)) {
				holder2.tv_day.setVisibility(View.VISIBLE);
				holder2.tv_day.setText(retStrFormatNowDateda);
				holder2.imageView2.setVisibility(View.VISIBLE);
				holder2.imageView2.setPadding(0,
						Utils.dip2px(context, 12), 0,
						Utils.dip2px(context, 12));
			} else {
				holder2.tv_day.setVisibility(View.GONE);
				holder2.imageView2.setPadding(0,
						Utils.dip2px(context, -3), 0,
						Utils.dip2px(context, -3));
				holder2.imageView2.setVisibility(View.INVISIBLE);
			}
			// The feed tag header appears only on the first diary row, whose offset-free position
			// equals notices.size().
			if (position == notices.size()) {
				holder2.tv_tag.setVisibility(View.VISIBLE);
			} else {
				holder2.tv_tag.setVisibility(View.GONE);
			}
			// Listeners are rebuilt on every bind because a recycled row now shows a different
			// diary and position.
			holder2.tv_openclase.setOnClickListener(new MyOnClickListener(
					position, diary, holder2.tv_content, convertView));
			// An empty content hides both the text and the expand button.
			if (TextUtils.isEmpty(diary.getDetail().getContent())) {
				holder2.tv_content.setVisibility(View.GONE);
				holder2.tv_openclase.setVisibility(View.GONE);
			} else {
				String cont = diary.getDetail().getContent();
				holder2.tv_content.setVisibility(View.VISIBLE);
				// Short content (under showContent characters) is shown whole; longer content
				// depends on the diary's isAllMes flag, which the expand button toggles.
				if (cont.length() < showContent) {
					holder2.tv_openclase.setVisibility(View.GONE);
					holder2.tv_content.setText(diary.getDetail().getContent());
				} else {
					holder2.tv_openclase.setVisibility(View.VISIBLE);
					if (diary.isAllMes()) {
						holder2.tv_content.setText(cont);
						holder2.tv_openclase.setText("收起");
					} else {
						// Truncates to showContent - 10 characters, i.e. 70, plus "...".
						holder2.tv_content.setText(cont.substring(0,
								showContent - 10) + "...");
						holder2.tv_openclase.setText("展开全文");
					}
				}
			}
			// The name gets the title in parentheses when one exists; a non-empty role below then
			// replaces that text.
			if (TextUtils.isEmpty(diary.getBy().getTitle())) {
				holder2.tv_logname.setText(diary.getBy().getName());
			} else {
				holder2.tv_logname.setText(diary.getBy().getName() + "("
						+ diary.getBy().getTitle() + ")");
			}
			// Any non-empty role wins over the title: "parents", "teachers" and "students" get a
			// Chinese role label, other roles show the bare name. For example, role "teachers"
			// shows the name with "(老师)" whatever the title.
			if (!TextUtils.isEmpty(diary.getBy().getRole())) {
				if (diary.getBy().getRole().equals("parents")) {
					holder2.tv_logname.setText(diary.getBy().getName() + "(家长)");
				} else if (diary.getBy().getRole().equals("teachers")) {
					holder2.tv_logname.setText(diary.getBy().getName() + "(老师)");
				} else if (diary.getBy().getRole().equals("students")) {
					holder2.tv_logname.setText(diary.getBy().getName() + "(学生)");
				} else {
					holder2.tv_logname.setText(diary.getBy().getName());
				}
			}
			// Three image cases: none hides both image views, one uses the single large ImageView,
			// two or more use the grid.
			if (diary.getDetail().getImg() == null
					|| diary.getDetail().getImg().length == 0) {
				holder2.imgGridview_log.setVisibility(View.GONE);
				holder2.img_log.setVisibility(View.GONE);
			} else if (diary.getDetail().getImg().length == 1) {

				// URLs passed to the image browser; for a single image they use the server prefix
				// without the size suffix used for display.
				String[] url = new String[diary.getDetail().getImg().length];
				for (int i = 0; i < diary.getDetail().getImg().length; i++) {
					url[i] = Constant.UrlTop + diary.getDetail().getImg()[i];
				}
				holder2.img_log.setVisibility(View.VISIBLE);
				holder2.imgGridview_log.setVisibility(View.GONE);
				String imgHead;
				String imgEnd;
				if (diary.getType() != null
						&& (diary.getType().equals("0") || diary.getType()
								.equals("-1"))) {
					imgHead = "file://";
					imgEnd = "";
					url[0] = imgHead + diary.getDetail().getImg()[0];
				} else {
					imgHead = Constant.UrlTop;
					imgEnd = Constant.BIGIMAGESIZE;
				}
				// The displayed URL for server images carries Constant.BIGIMAGESIZE as a suffix,
				// while the browser gets the plain URL.
				imageloader.displayImage(imgHead + diary.getDetail().getImg()[0]
						+ imgEnd, holder2.img_log, imageoption2,
						new MyImageLoaderListener());
				holder2.img_log.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						Utils.imageBrower(context, 0, url);
					}
				});
			} else {
				String imgHead;
				String imgEnd;
				if (diary.getType() != null
						&& (diary.getType().equals("0") || diary.getType()
								.equals("-1"))) {
					imgHead = "file://";
					imgEnd = "";
				} else {
					imgHead = Constant.UrlTop;
					imgEnd = "@200w.png";
				}
				holder2.img_log.setVisibility(View.GONE);
				holder2.imgGridview_log.setVisibility(View.VISIBLE);
				MyImageAdapter imageAdapter = new MyImageAdapter(
						diary.getDetail().getImg(), imgHead, imgEnd);
				holder2.imgGridview_log.setAdapter(imageAdapter);
				// Browser URLs use the same head as the grid but no suffix, so a tap opens the
				// full image at the tapped index.
				String[] url = new String[diary.getDetail().getImg().length];
				for (int i = 0; i < diary.getDetail().getImg().length; i++) {
					url[i] = imgHead + diary.getDetail().getImg()[i];
				}
				holder2.imgGridview_log.setOnItemClickListener(new MyOnItemClick(
						url));
			}
			holder2.tv_time.setText(DateUtils.publishedTime2(Long
					.valueOf(diary.getCreated().getSec() + "000")));
			// Display by send state: "0" shows the loading layout with a long-press cancel, "-1"
			// shows the failure layout, anything else shows the published time.
			if (diary.getType() != null && diary.getType().equals("0")) {
				holder2.layout_fail.setVisibility(View.GONE);
				holder2.layout_loading.setVisibility(View.VISIBLE);
				holder2.tv_time.setVisibility(View.GONE);
				// Long-pressing a post that is still sending asks for confirmation, then deletes
				// its pending row from the database and removes the diary from the feed.
				holder2.layout_loading
						.setOnLongClickListener(new OnLongClickListener() {
							@Override
							public boolean onLongClick(View v) {
								DialogUtil
										.confirmDialog(
												context,
												"取消发送？",
												"确定",
												"取消",
												new ConfirmDialog() {
													@Override
													public void onOKClick() {
														try {
															// The pending row is matched by a where clause built
															// from the diary id.
															db.deleteByWhere(
																	PostingData.class,
																	"id=\""
																			+ diary.get_id()
																			+ "\"");
															diarys.remove(diary);
															notifyDataSetChanged();
														} catch (Exception e) {
															e.printStackTrace();
														}
													}

													@Override
													public void onCancleClick() {

													}
												}).show();
								// Returning false leaves the long press unconsumed.
								return false;
							}
						});
			} else if (diary.getType() != null
					&& diary.getType().equals("-1")) {
				holder2.layout_fail.setVisibility(View.VISIBLE);
				holder2.layout_loading.setVisibility(View.GONE);
				holder2.tv_time.setVisibility(View.GONE);
			} else {
				holder2.layout_fail.setVisibility(View.GONE);
				holder2.layout_loading.setVisibility(View.GONE);
				holder2.tv_time.setVisibility(View.VISIBLE);
			}
			// Each action area gets its own listener; MyOnClickListener decides what to do from
			// the clicked view's id and the diary's send state.
			holder2.layout_forward.setOnClickListener(new MyOnClickListener(
					position, diary, holder2.textView5, convertView));
			holder2.layout_comment.setOnClickListener(new MyOnClickListener(
					position, diary, holder2.textView7, convertView));
			// The whole diary row shares a listener with the comment button but is routed by its
			// own view id to the details screen.
			holder2.layout_log.setOnClickListener(new MyOnClickListener(
					position, diary, holder2.textView7, convertView));
			// A zero count shows the word label instead of the number; likes below follow the same
			// rule.
			if (diary.getComments_num() == 0) {
				holder2.textView7.setText("评论");
			} else {
				holder2.textView7.setText(diary.getComments_num() + "");
			}
			// The like listener gets a null convertView because the like path never measures the
			// row.
			holder2.layout_like.setOnClickListener(new MyOnClickListener(
					position, diary, holder2.textView6, null));
			if (diary.getLikes_num() == 0) {
				holder2.textView6.setText("赞");
			} else {
				holder2.textView6.setText(diary.getLikes_num() + "");
			}
			// A non-empty address is shown with a "发布于" prefix; otherwise the label is cleared so
			// a recycled row does not keep an old address.
			String add = diary.getDetail().getAdd();
			if (add != null && !TextUtils.isEmpty(add)) {
				add = "发布于" + add;
			} else {
				add = "";
			}
			holder2.tv_logtime.setText(add);
			// A new ComAdapter is built for each bind, reading the comment and like lists of this
			// diary directly.
			ComAdapter comadapter = new ComAdapter(diary, holder2.textView7,
					convertView, position, holder2.textView7);
			holder2.lv_comment.setAdapter(comadapter);
			break;
		case TYPE_3:
			// The banner row is only built while news still has an ad list.
			if (news != null && news.getAd() != null) {
				ViewGroup.LayoutParams params = holder3.viewpager
						.getLayoutParams();
				params.width = LayoutParams.MATCH_PARENT;
				// The pager height follows the screen width times the news scale; for example 1080
				// px wide and a scale of 0.4 gives 432 px.
				params.height = (int) (Utils.getSecreenWidth(context) * news
						.getScale());
				// Stored so that the Handler can page the banner; only the most recently bound
				// pager is driven.
				mViewPager = holder3.viewpager;
				// Hiding stores the MD5 of news.toString() under "NEWS" in shared preferences,
				// then refreshes with null news so the banner row is removed; any exception is
				// ignored.
				holder3.iv_hide.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						try {
							// The saved hash identifies which news set was dismissed.
							SharedUtils.setString("NEWS",
									MD5.Md5(news.toString()));
							refresh(notices, diarys, null);
						} catch (Exception e) {
						}
					}
				});
				// One page view is inflated per ad on every bind, each loading its image and
				// opening its href in NewsActivity when tapped.
				ArrayList<View> viewList = new ArrayList<View>();
				LayoutInflater inflater = LayoutInflater.from(context);
				// A single ad hides the page indicator.
				if (news.getAd().size() == 1) {
					holder3.mIndicator.setVisibility(View.GONE);
				}
				for (int i = 0; i < news.getAd().size(); i++) {
					final int k = i;
					View adView = inflater.inflate(R.layout.head_news, null);
					ImageView imageView1 = (ImageView) adView
							.findViewById(R.id.imageView1);
					imageView1.setScaleType(ScaleType.CENTER_CROP);
					imageloader.displayImage(Constant.UrlTop
							+ news.getAd().get(k).getImg(), imageView1,
							imageoption2, new MyImageLoaderListener());
					imageView1.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							Intent inte = new Intent(context,
									com.norvevia.activity.NewsActivity.class);
							inte.putExtra("url", news.getAd().get(k).getHref());
							context.startActivity(inte);
							((Activity) context).overridePendingTransition(
									R.anim.push_left_in, R.anim.push_left_out);
						}
					});
					viewList.add(adView);
				}
				MyViewPagerAdapter mViewPagerAdapter = new MyViewPagerAdapter(
						viewList);
				holder3.viewpager.setAdapter(mViewPagerAdapter);
				// Restores the last page so a rebind does not jump back to the first ad.
				holder3.viewpager.setCurrentItem(adPage);
				holder3.mIndicator.setViewPager(holder3.viewpager);
				// Page changes reported through the indicator are written to adPage, which both
				// the timer and the swipe wrap-around read.
				holder3.mIndicator
						.setOnPageChangeListener(new OnPageChangeListener() {
							@Override
							public void onPageSelected(int position) {
								adPage = position;
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {

							}

							@Override
							public void onPageScrollStateChanged(int arg0) {

							}
						});
				// Adds wrap-around to the pager: swiping right on the first page jumps to the
				// last, and swiping left on the last jumps to the first. For example, a start at x
				// = 300 and a release at x = 500 on page 0 give a positive difference, so the
				// pager is sent to the last ad.
				holder3.viewpager.setOnTouchListener(new OnTouchListener() {
					@Override
					public boolean onTouch(View v, MotionEvent event) {

						switch (event.getAction()) {
						case MotionEvent.ACTION_UP: // 松开事件发生后执行代码的区域
							up = event.getX();
							// The same assignment updates adPage and the message argument, so the
							// timer continues from the new page.
							if ((up - down) > 0 && adPage == 0) {
								Message msg = Message.obtain();
								msg.what = 0;
								msg.arg1 = adPage = news.getAd().size() - 1;
								handler.sendMessage(msg);
							}
							if ((up - down) < 0
									&& adPage == news.getAd().size() - 1) {
								Message msg = Message.obtain();
								msg.what = 0;
								msg.arg1 = adPage = 0;
								handler.sendMessage(msg);
							}
							break;
						case MotionEvent.ACTION_MOVE: // 移动开始时记录起点
							// up doubles as a sentinel: it is non-zero only just after a release
							// (or at its initial value of 1), so only the first move of a gesture
							// records the start point and sets up back to 0.
							if (up != 0) {
								down = event.getX();
								up = 0;
							}
							break;
						}
						// Returning false lets the ViewPager still process the touch for normal
						// paging.
						return false;
					}
				});
			}
			break;
		}
		return convertView;
	}

	/**
	 * up starts at 1 so that the very first drag also records its start point.
	 */
	private float down = 0, up = 1;

	/**
	 * Posts the read receipt for a notice with the user's token and class id. On a response code
	 * of 1 the notice is removed from the shared list and the feed redraws; other codes show a
	 * failure toast, and parse errors are printed.
	 */
	private void seeNotice(final NoticeAdd notice) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("p_id", notice.get_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", notice.getClassid());
		PostAsyncTask task = new PostAsyncTask(context, map,
				"/notices/mbNoticeRead");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject json = new JSONObject(result);
					// Only code 1 counts as success; removing the notice shifts every later row up
					// by one.
					if (json.getInt("code") == 1) {
						notices.remove(notice);
						notifyDataSetChanged();
					} else {
						Utils.showShortToast("公告回执失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Holds the notice row's views so a recycled row is rebound without repeated findViewById
	 * calls.
	 */
	class ViewHolder1 {
		RelativeLayout layout_notice;
		TextView tv_tag;
		TextView tv_content;
		TextView tv_time;
		ImageView iv_point;
		TextView tv_state;
	}

	/**
	 * Holds the diary row's views; fields are filled once when the row is inflated and reused on
	 * every bind.
	 */
	class ViewHolder2 {
		RoundAngleImageView iv_head;
		TextView tv_day;
		TextView tv_tag;
		TextView tv_content;
		ImageView img_log;
		MyGridView imgGridview_log;
		LinearLayout ll_image;

		TextView tv_logname;
		RelativeLayout layout_forward;
		TextView textView5;
		RelativeLayout layout_like;
		TextView textView6;
		RelativeLayout layout_comment;
		TextView textView7;
		TextView tv_logtime;
		TextView tv_time;
		ListViewListView lv_comment;
		ImageView line;
		TextView tv_classname;
		ImageView imageView2;
		ImageView iv_like;
		RelativeLayout layout_log;
		RelativeLayout layout_fail, layout_loading;
		TextView tv_openclase;
	}

	/**
	 * Holds the banner row's pager, indicator and hide button.
	 */
	class ViewHolder3 {
		ViewPager viewpager;
		CirclePageIndicator mIndicator;
		ImageView iv_hide;
	}

	/**
	 * 获取该班级的通知在列表中第一次出现的位置
	 */
	public int getPositionForSectionC(String section) {

		// Linear scan that returns the first notice index whose class name equals the section
		// exactly, or -1 when no notice matches.
		for (int i = 0; i < notices.size(); i++) {
			String classname = notices.get(i).getClassname();
			if (classname.equals(section)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Finds the first diary whose month-day key equals the section and returns its index plus
	 * notices.size(), so it matches the offset-free position in getView. For example, with 2
	 * notices and the first diary of a day at index 3, it returns 5; it returns -1 when no diary
	 * matches.
	 */
	public int getPositionForSection(String section) {

		for (int i = 0; i < diarys.size(); i++) {
			String sec = diarys.get(i).getCreated().getSec();
			long date = Long.valueOf(sec + "000");
			String retStrFormatNowDateda = sdFormatterday.format(Long
					.valueOf(date));
			if (retStrFormatNowDateda.equals(section)) {
				return i + notices.size();
			}
		}
		return -1;
	}

	/**
	 * Opens the image browser at the tapped grid index with the full list of URLs.
	 */
	public class MyOnItemClick implements OnItemClickListener {
		private String[] urls;

		public MyOnItemClick(String[] urls) {
			this.urls = urls;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Utils.imageBrower(context, position, urls);
		}
	}

	/**
	 * Pages are prebuilt views; instantiateItem adds the view at index 0 and returns the view
	 * itself as the page key, so isViewFromObject is a plain identity check.
	 */
	public class MyViewPagerAdapter extends PagerAdapter {
		private List<View> myViewList;

		public MyViewPagerAdapter(List<View> mListViews) {
			this.myViewList = mListViews;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView(myViewList.get(position));
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(myViewList.get(position), 0);
			return myViewList.get(position);
		}

		@Override
		public int getCount() {
			return myViewList.size();
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
	}

	/**
	 * Routes taps in a diary row. The send state comes from the diary type: null means sent (1), a
	 * non-numeric type means failed (-1), and any other integer is used as is. Failed posts offer
	 * resend or delete, sending posts show a toast, and every other state runs the action chosen
	 * by the clicked view.
	 */
	public class MyOnClickListener implements OnClickListener {
		private Diary diary;
		private TextView tv_contain;
		private int position;
		private View convertView;
		private int state; // -1发送失败 0发送中 1已发送

		public MyOnClickListener(int position, Diary diary,
				TextView tv_contain, View convertView) {
			this.diary = diary;
			this.tv_contain = tv_contain;
			this.position = position;
			this.convertView = convertView;
			// For example, a type of "2" parses to 2, falls to the default branch and is treated
			// like a sent post.
			if (diary.getType() == null) {
				state = 1;
			} else {
				try {
					state = Integer.valueOf(diary.getType());
				} catch (Exception e) {
					state = -1;
				}
			}
		}

		@Override
		public void onClick(View v) {

			// Only sent posts (or unknown states) may run the row actions below.
			boolean cando = false;
			switch (state) {
			// For a failed post, "重发" resends and "删除" deletes; the delete path is wired to the
			// dialog's cancel callback.
			case -1:
				DialogUtil.confirmDialog(context, "日志发送失败！", "重发",
						"删除", new DialogUtil.ConfirmDialog() {

							@Override
							public void onOKClick() {
								try {
									ArrayList<PostingData> pds = (ArrayList<PostingData>) db
											.findAllByWhere(
													PostingData.class,
													"id=\""
															+ diary.get_id()
															+ "\"");
									// Resending marks the pending row as state 0, moves the diary
									// to the top of the feed as type "0" (sending) and starts
									// PostAsyncService to upload it. Nothing happens when no
									// pending row is found.
									if (pds != null && !pds.isEmpty()) {
										pds.get(0).setState(0);
										db.update(pds.get(0));
										diarys.remove(diary);
										// Type "0" makes the next bind show the loading layout and
										// makes further taps show the "sending" toast.
										diary.setType("0");
										diarys.add(0, diary);
										notifyDataSetChanged();
										Intent intent = new Intent(context,
												PostAsyncService.class);
										context.startService(intent);
									}
								} catch (Exception e) {
								}

							}

							// The delete button removes the pending row from the database and the
							// diary from the feed.
							@Override
							public void onCancleClick() {
								try {
									db.deleteByWhere(PostingData.class, "id=\""
											+ diary.get_id() + "\"");
									diarys.remove(diary);
									notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}).show();
				break;
			case 0:
				Utils.showShortToast("日志发送中...");
				break;
			case 1:
				cando = true;
				break;
			default:
				cando = true;
				break;
			}
			// Every allowed tap, including expand and like, first writes a full permission set, a
			// student role, admin 0 and this diary's class into static fields of
			// ClassRoomActivity.
			if (cando) {
				// All thirteen permission flags are set to 1.
				Power power = new Power(1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1, 1);
				ClassRoomActivity.power = power;
				ClassRoomActivity.role = "students";
				ClassRoomActivity.admin = 0;
				ClassRoomActivity.classid = diary.getC_id();
				UserClass userclass = new UserClass();
				userclass.set_id(diary.getC_id());
				userclass.setName(diary.getC_name());
				ClassPower classpower = new ClassPower();
				classpower.setU_c_t(1);
				classpower.setU_r_d(1);
				classpower.setU_s_c(1);
				classpower.setU_s_l(1);
				userclass.setOptions(classpower);
				ClassRoomActivity.userclass = userclass;
				// A null text view (the likes summary and "more" rows) always opens the diary
				// details.
				if (tv_contain == null) {
					inDirary(diary);
				} else {
					switch (v.getId()) {
					// The toggle reads the button's own label, so the labels set in getView
					// ("展开全文" and "收起") must match this comparison.
					case R.id.tv_openclase:
						String oc = ((TextView) v).getText().toString();
						if (oc.equals("展开全文")) {
							// position is the offset-free index from getView, so subtracting the
							// notice count gives the diary index.
							diarys.get(position - notices.size()).setAllMes(true);
						} else {
							diarys.get(position - notices.size()).setAllMes(
									false);
						}
						notifyDataSetChanged();
						break;
					// Forwarding copies the diary into a serializable SpaceLog and opens
					// ShareActivity with it.
					case R.id.layout_forward:
						Intent inte = new Intent(context,
								com.norvevia.activity.ShareActivity.class);
						Bundle mBundl = new Bundle();
						// The created value is passed twice.
						SpaceLog log = new SpaceLog(diary.get_id(), diary
								.getDetail().getContent(), diary.getDetail()
								.getImg(), diary.getDetail().getAdd(), diary
								.getDetail().getLat(), diary.getDetail()
								.getLng(), diary.getComments_num(), diary
								.getLikes_num(), diary.getBy(),
								diary.getCreated(), diary.getCreated(),
								diary.isLiked());
						mBundl.putSerializable("dirary", log);
						inte.putExtras(mBundl);
						context.startActivity(inte);
						((Activity) context).overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
						break;
					// The like toggle updates the tapped counter text directly when the server
					// answers.
					case R.id.layout_like:
						sayLike(diary, tv_contain, position);
						break;
					case R.id.layout_comment:
						// 有新闻栏时列表位置需要加1
						commentCall.commentClick(hasNews ? position + 1
								: position, convertView.getHeight(), diary);
						break;
					case R.id.tv_content:
						commentCall.commentClick(hasNews ? position + 1
								: position, convertView.getHeight(), diary);
						break;
					// A tap on the diary body opens the details screen.
					case R.id.layout_log:
						inDirary(diary);
						break;
					}
				}
			}
		}
	}

	/**
	 * Packs the diary into a bundle twice, as a SpaceLog and as the Diary itself, and starts the
	 * details screen through the fragment with request code 2, so the fragment's own result
	 * handler receives the answer.
	 */
	public void inDirary(Diary diary) {
		Intent intentlog = new Intent(context,
				com.norvevia.fragment.classfragment.DiariesInfo.class);
		Bundle mBundlelog = new Bundle();
		SpaceLog log = new SpaceLog(diary.get_id(), diary.getDetail()
				.getContent(), diary.getDetail().getImg(), diary.getDetail()
				.getAdd(), diary.getDetail().getLat(), diary.getDetail()
				.getLng(), diary.getComments_num(), diary.getLikes_num(),
				diary.getBy(), diary.getCreated(), diary.getCreated(),
				diary.isLiked());
		mBundlelog.putSerializable("dirary", log);
		mBundlelog.putSerializable("diary", diary);
		intentlog.putExtras(mBundlelog);
		// Starting through the fragment rather than the context is what routes the result to the
		// fragment.
		fragment.startActivityForResult(intentlog, 2);
		((Activity) context).overridePendingTransition(R.anim.push_left_in,
				R.anim.push_left_out);
	}

	/**
	 * Toggles the like on the server. A code of 1 with data true means the post is now liked: the
	 * count goes up by one and a like entry for the current user is added. Data false means it was
	 * unliked: the count goes down and the user's like is removed. Any other code shows the
	 * "already liked" toast.
	 */
	public void sayLike(final Diary diary, final TextView view, final int position) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		map.put("p_id", diary.get_id());
		map.put("c_id", diary.getC_id());
		PostAsyncTask task = new PostAsyncTask(context, map,
				"/Diaries/mbDiariesLike");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {

				try {
					// The count is read before parsing, so the new value is based on the count at
					// the time of the response.
					int num = diary.getLikes_num();
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						// data tells the new state after the toggle, not the request.
						boolean has = object.getBoolean("data");
						if (has) {
							view.setText((num + 1) + "");
							diary.setLikes_num(num + 1);
							diarys.get(position - notices.size())
									.setLikes_num(num + 1);
							UserMessage user = new UserMessage();
							user.set_id(BanJiaApplication.u_id);
							user.setName(BanJiaApplication.r_name);
							user.setImg_icon(BanJiaApplication.img);
							// The like entry has an empty content and a timestamp in whole
							// seconds, matching the seconds strings used elsewhere.
							Comments like = new Comments(user, "",
									new Created(System.currentTimeMillis() / 1000
											+ "", ""));
							diarys.get(position - notices.size()).getDetail()
									.getLikes().add(like);
							diarys.get(position - notices.size()).setLiked(true);
							notifyDataSetChanged();
						} else {
							view.setText((num - 1) + "");
							diary.setLikes_num(num - 1);
							diarys.get(position - notices.size())
									.setLikes_num(num - 1);
							UserMessage user = new UserMessage();
							user.set_id(BanJiaApplication.u_id);
							user.setName(BanJiaApplication.r_name);
							user.setImg_icon(BanJiaApplication.img);
							ArrayList<Comments> likes = diarys.get(
									position - notices.size()).getDetail().getLikes();
							// Removes only the first like whose author id equals the current user.
							for (int i = 0; i < likes.size(); i++) {
								if (user.get_id().equals(
										likes.get(i).getBy().get_id())) {
									likes.remove(i);
									break;
								}
							}
							diarys.get(position - notices.size()).setLiked(
									false);
							notifyDataSetChanged();
						}
					} else {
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
	 * Renders the likes summary, comments and "more" row for one diary. It holds the diary's own
	 * comment and like lists, so changes made by sayLike and delcom show after a redraw.
	 */
	public class ComAdapter extends BaseAdapter {
		private Diary diary;
		private ArrayList<Comments> comments;
		private ArrayList<Comments> likes;
		private TextView tv_com;

		public ComAdapter(Diary diary, TextView tv_contain, View convert,
				int post, TextView tv_com) {
			this.diary = diary;
			// These are the diary's own lists, not copies made here.
			this.comments = diary.getDetail().getComments();
			this.likes = diary.getDetail().getLikes();
			this.tv_com = tv_com;
		}

		/**
		 * At most six comments are listed; with more, a seventh row is the "more" link, and a
		 * likes summary adds one row on top. For example, 9 comments and 2 likes give 8 rows
		 * (like, six comments, more); 4 comments and no likes give 4 rows.
		 */
		@Override
		public int getCount() {
			int commentsize = 0;
			if (comments.size() <= 6) {
				commentsize = comments.size();
			} else {
				commentsize = 7;
			}

			if (likes.size() > 0) {
				commentsize++;
			}

			return commentsize;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		final int TYPE_1 = 0;
		final int TYPE_2 = 1;
		final int TYPE_3 = 2;

		// 决定如何重用convertView的规则
		@Override
		public int getItemViewType(int position) {
			// With likes, row 0 is the summary and row 7 is "more"; without likes, row 6 is
			// "more". All other rows are comments.
			if (likes.size() > 0) {
				if (position == 0) { // 第0项为点赞布局
					return TYPE_2;
				} else if (comments.size() > 6 && position == 7) { // 评论过多时最后一项为"更多"
					return TYPE_3;
				} else {
					return TYPE_1;
				}
			} else {
				if (comments.size() > 6 && position == 6) { // 评论过多时最后一项为"更多"
					return TYPE_3;
				} else {
					return TYPE_1;
				}
			}
		}

		// 返回所有的布局数目
		@Override
		public int getViewTypeCount() {
			return 3;
		}

		/**
		 * Uses the same holder-in-tag recycling as the outer adapter, with its own three holder
		 * types.
		 */
		@Override
		public View getView(final int positionV, View convertView,
				ViewGroup parent) {
			ViewHolder2 holder2 = null;
			ViewHolder3 holder3 = null;
			ViewHolder1 holder1 = null;
			// The type decides which holder is built or read back.
			int type = getItemViewType(positionV);
			if (convertView == null) {

				switch (type) {
				case TYPE_1:
					convertView = View.inflate(context,
							R.layout.item_comment, null);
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
					convertView = View.inflate(context, R.layout.item_like,
							null);
					holder2 = new ViewHolder2();
					holder2.tv_content = (TextView) convertView
							.findViewById(R.id.tv_content);
					holder2.layout_like = (RelativeLayout) convertView
							.findViewById(R.id.layout_like);
					convertView.setTag(holder2);
					break;
				case TYPE_3:
					convertView = View.inflate(context, R.layout.item_more,
							null);
					holder3 = new ViewHolder3();
					holder3.layout_more = (RelativeLayout) convertView
							.findViewById(R.id.layout_more);
					convertView.setTag(holder3);
					break;
				}
			} else {
				switch (type) {
				case TYPE_1:
					holder1 = (ViewHolder1) convertView.getTag();
					break;
				case TYPE_2:
					holder2 = (ViewHolder2) convertView.getTag();
					break;
				case TYPE_3:
					holder3 = (ViewHolder3) convertView.getTag();
					break;
				}
			}
			switch (type) {
			case TYPE_1:
				// Comments are listed newest first by reading the list from its end. With likes,
				// row 1 maps to the last comment; without likes, row 0 does. For example, 5
				// comments with likes: row 1 is index 4 and row 5 is index 0.
				final Comments comment;
				if (likes.size() > 0) {
					if (positionV != 0) {
						comment = comments.get(comments.size() - positionV);
					} else {
						comment = comments.get(comments.size() - positionV - 1);
					}
				} else {
					comment = comments.get(comments.size() - positionV - 1);
				}
				// The name is part of the spannable content, so the separate name view is cleared.
				holder1.tv_name.setText("");
				holder1.tv_content.setText(getClickableSpan(comment));
				holder1.tv_content
						.setMovementMethod(LinkMovementMethod.getInstance());
				// Tapping one's own comment offers delete; tapping anyone else's offers reply.
				if (BanJiaApplication.u_id.equals(comment.getBy().get_id())) {
					holder1.layout_comment
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v) {
									delcom(v, comment);
								}
							});
					// The name spans set isSelf, so a tap on a name opens the profile without also
					// opening the bubble; the flag is cleared after each tap.
					holder1.tv_content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (!isSelf) {
								delcom(v, comment);
							}
							isSelf = false;
						}
					});
				} else {
					holder1.layout_comment
							.setOnClickListener(new OnClickListener() {
								@Override
								public void onClick(final View v) {
									replyCom(v, comment);
								}
							});
					holder1.tv_content.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(final View v) {
							if (!isSelf) {
								replyCom(v, comment);
							}
							isSelf = false;
						}
					});
				}
				break;
			case TYPE_2:
				// The summary shows the like count with "人觉得很赞".
				holder2.tv_content.setText(likes.size() + "人觉得很赞");
				// The summary and "more" rows pass a null text view, which makes MyOnClickListener
				// open the diary details.
				holder2.layout_like.setOnClickListener(new MyOnClickListener(
						positionV, diary, null, null));
				break;
			case TYPE_3:
				holder3.layout_more.setOnClickListener(new MyOnClickListener(
						positionV, diary, null, null));
				break;
			}
			return convertView;
		}

		/**
		 * Shows a delete bubble anchored at the tapped view; confirming posts the delete request
		 * with the diary id, class id and the comment's id sent as "index".
		 */
		private void delcom(final View view, final Comments comment) {
			DialogUtil.bubbleBtn(context, "删除", null, view,
					new TwoButtonCallBack() {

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
							task.setTaskCallBack(new PostCallBack() {

								@Override
								public void taskFinish(String result) {
									try {
										JSONObject json = new JSONObject(result);
										// On success the comment count drops by one, the counter
										// shows the number or the "评论" label at zero, and the
										// comment is removed from the diary's list before this
										// inner list redraws.
										if (json.getInt("code") == 1) {
											diary.setComments_num(diary
													.getComments_num() - 1);
											if (diary.getComments_num() > 0) {
												tv_com.setText(diary
														.getComments_num() + "");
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
		 * Holder for a comment row; the content view is an EmojiEditText.
		 */
		class ViewHolder1 {
			EmojiEditText tv_content;
			TextView tv_name;
			RelativeLayout layout_comment;
		}

		class ViewHolder2 {
			TextView tv_content;
			RelativeLayout layout_like;
		}

		class ViewHolder3 {
			RelativeLayout layout_more;

		}

		/**
		 * Set by a name span's click handler and read by the row's content click handler.
		 */
		private boolean isSelf = false;

		/**
		 * Shows a reply bubble; confirming hands the comment and diary to the host through
		 * commentCall.
		 */
		private void replyCom(View v, final Comments comment) {
			DialogUtil.bubbleBtn(context, "回复", null, v,
					new TwoButtonCallBack() {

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
		 * Builds "name：content" or "name回复target：content" with HTML-escaped names and content,
		 * emoji converted, and a trailing space. Html.fromHtml decodes the escapes, so the
		 * rendered names have their raw lengths and the span offsets below line up.
		 */
		private CharSequence getClickableSpan(final Comments comment) {
			CharSequence csa;
			// Example: author "Li" and reply target "Wang" give an author span over 0 to 2 and a
			// target span over 4 to 8, skipping the two characters of "回复".
			if (comment.getRp() != null && comment.getRp().getName() != null) {
				csa = Html.fromHtml("<font color=\"#40c46d\">"
						+ TextUtils.htmlEncode(comment.getBy().getName())
						+ "</font>回复<font color=\"#40c46d\">"
						+ TextUtils.htmlEncode(comment.getRp().getName()) + "：</font>"
						+ EmojiParser.demojizedText(TextUtils.htmlEncode(comment.getContent() + " ")));
			} else {
				csa = Html.fromHtml("<font color=\"#40c46d\">"
						+ TextUtils.htmlEncode(comment.getBy().getName())
						+ "：</font>"
						+ EmojiParser.demojizedText(TextUtils.htmlEncode(comment.getContent() + " ")));
			}
			// Wraps the parsed text so clickable spans can be set on it.
			SpannableString spanableInfo = new SpannableString(csa);
			spanableInfo.setSpan(new MyClickableSpan(new OnClickListener() {

				@Override
				public void onClick(View v) {
					isSelf = true;
					Intent intent = new Intent(context,
							com.norvevia.activity.SelfMesActivity.class);
					intent.putExtra("id", comment.getBy().get_id());
					intent.putExtra("type", 0);
					context.startActivity(intent);
					((Activity) context).overridePendingTransition(
							R.anim.push_left_in, R.anim.push_left_out);
				}
			}), 0, comment.getBy().getName().length(),
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			// The second span exists only for replies and opens the reply target's profile.
			if (comment.getRp() != null && comment.getRp().getName() != null) {
				spanableInfo
						.setSpan(
								new MyClickableSpan(new OnClickListener() {

									@Override
									public void onClick(View v) {
										isSelf = true;
										Intent intent = new Intent(
												context,
												com.norvevia.activity.SelfMesActivity.class);
										intent.putExtra("id", comment.getRp()
												.get_id());
										intent.putExtra("type", 0);
										context.startActivity(intent);
										((Activity) context)
												.overridePendingTransition(
														R.anim.push_left_in,
														R.anim.push_left_out);
									}
								}),
								comment.getBy().getName().length() + 2,
								comment.getBy().getName().length() + 2
										+ comment.getRp().getName().length(),
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			return spanableInfo;
		}

	}

	/**
	 * Pages the stored pager to msg.arg1 modulo the ad count, which gives wrap-around; for
	 * example, adPage 5 with 3 ads shows page 2.
	 */
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 0:
				try {
					// If news is null after the banner was hidden, this call throws and the
					// exception is ignored.
					int item = msg.arg1 % news.getAd().size();
					mViewPager.setCurrentItem(item, true);
					break;
				} catch (Exception e) {
				}
			}
		}
	};

	/**
	 * The banner timer; null while stopped.
	 */
	private Timer mTimer;
	private ViewPager mViewPager;
	/**
	 * True only when news has a non-empty ad list; recomputed by the constructor and refresh.
	 */
	private boolean hasNews = false;
	/**
	 * Current banner page; written by page changes, swipe wrap-around and the timer.
	 */
	private int adPage = 0;

	/**
	 * Cancels and clears the timer so a later beginTask can start a new one.
	 */
	public void stopTask() {
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
	}

	/**
	 * Starts a daemon timer that first fires after 5 seconds and then every 5 seconds; it does
	 * nothing when a timer is already running.
	 */
	public void beginTask() {
		if (mTimer == null) {
			mTimer = new Timer(true);
			mTimer.schedule(new MyTask(), 5000, 5000);
		}
	}

	/**
	 * Runs on the timer thread and leaves the page change to the Handler, which runs on its own
	 * looper thread.
	 */
	private class MyTask extends TimerTask {

		@Override
		public void run() {
			// adPage grows on every tick, even without news; the Handler's modulo keeps the page
			// in range.
			adPage++;
			Message msg = Message.obtain();
			msg.what = 0;
			msg.arg1 = adPage;
			// Messages are only sent while a banner exists.
			if (hasNews) {
				try {
					handler.sendMessage(msg);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Grid adapter for the thumbnails of a multi-image post; each URL is built as head + path +
	 * end.
	 */
	public class MyImageAdapter extends BaseAdapter {
		private String[] imageUrls;
		private String imgHead;// 图片地址头
		private String imgEnd;// 图片地址尾

		public MyImageAdapter(String[] imageUrls, String imgHead, String imgEnd) {
			this.imageUrls = imageUrls;
			this.imgHead = imgHead;
			this.imgEnd = imgEnd;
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
			// Every call inflates a new view rather than reusing convertView.
			View view = View.inflate(context, R.layout.imageview, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.gallery_image);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams(); // 取控件imageView当前的布局参数
			int sereenWidth = Utils.getSecreenWidth(context);
			// Each thumbnail is a square of screen width divided by 4.6; for example, 1080 px wide
			// gives 234 px.
			int imgWidth = (int) (sereenWidth / 4.6);
			linearParams.height = imgWidth;
			linearParams.width = imgWidth;
			imageView.setLayoutParams(linearParams);
			try {
				imageloader.displayImage(imgHead + imageUrls[position] + imgEnd,
						imageView, imageoption2, new MyImageLoaderListener());
			} catch (Exception e) {
				e.printStackTrace();
			}
			return view;
		}
	}

	/**
	 * Assigned in the constructor from the application; imageoption1 is used for head icons and
	 * imageoption2 for post and banner images.
	 */
	private ImageLoader imageloader;
	private DisplayImageOptions imageoption2, imageoption1;
}
