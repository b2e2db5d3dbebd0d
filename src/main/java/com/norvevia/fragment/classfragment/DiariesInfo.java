/*
 * Shows one class post in detail, lets the user like, comment on, reply to, share or delete it,
 * and offers an emoji panel for composing comments. onCreate takes the post passed in the intent,
 * sets up the views, wires listeners, builds the emoji pages and then requests the full post from
 * the server. Each server reply is handled in a PostCallBack that updates the shared Diary field
 * and redraws the header, likes row and comment list. The reply target, whether the emoji panel is
 * open and the current emoji page are shared between the click, scroll, touch and grid handlers.
 * On leaving, the possibly changed Diary is returned to the caller as the activity result.
 */
package com.norvevia.fragment.classfragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.SelfMesActivity;
import com.norvevia.activity.ShareActivity;
import com.norvevia.adapter.CommentAdapter;
import com.norvevia.adapter.FaceAdapter;
import com.norvevia.adapter.FacePageAdeapter;
import com.norvevia.dao.CommentCall;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.Comments;
import com.norvevia.entity.Diary;
import com.norvevia.entity.SpaceLog;
import com.norvevia.entity.UserMessage;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.Constant;
import com.norvevia.util.DateUtils;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.MyGridView;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.face.CirclePageIndicator;
import com.norvevia.view.face.JazzyViewPager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

/**
 * 日志详情
 */
public class DiariesInfo extends Activity implements OnClickListener, CommentCall {
	/*
	 * 标题栏
	 */
	private LinearLayout iv_back;
	/*
	 *动态评论表情
	 */
	private LinearLayout inputBar;
	// 表情布局
	private JazzyViewPager faceViewPager;
	private LinearLayout faceLinearLayout;

	/**
	 * True while the emoji panel is shown; the face button flips it, and scrolling, touching the
	 * input, a successful publish and the back key reset it to false when they hide the panel.
	 */
	private boolean isFaceShow = false;

	private InputMethodManager imm;
	/**
	 * Emoji codes in the face map's key order. getGridView reads the map's values array at the
	 * same index, which matches as long as the map is not changed between the two reads.
	 */
	private List<String> keys;
	/*
	 * 评论列表
	 */
	private ListView lv_connents;
	//被回复的评论
	private Comments repCom;
	/*
	 * 评论的各个控件
	 */
	private TextView tv_logname;
	private TextView tv_logtime;
	private TextView tv_time;
	private TextView tv_content;
	private TextView textView6;
	private RelativeLayout layout_like;
	private RelativeLayout layout_forward;
	private TextView textView7;
	private GridView imgGridview_log;
	private ImageView img_log;
	private RelativeLayout layout_comment;
	private EditText et_comments;
	private Button bu_publish;
	private ImageButton face_btn;
	private RoundAngleImageView iv_head;
	private TextView tv_likenu;
	private MyGridView mgv_like;
	private Button iv_delete;
	private RelativeLayout layout_likes;
	private ImageView iv_like;
	/**
	 * Built on the Diary's own likes list, so sayLike can edit that list and just call
	 * notifyDataSetChanged; showDiraryMess makes a new one on every reload.
	 */
	private MyHeadImageAdapter headimageAdapter;
	/*
	 * 当前页
	 */
	private int currentPage = 0;
	/*
	 * 动态消息
	 */
	private SpaceLog dirarycon;
	/*
	 * 动态消息
	 */
	private Diary dirary;
	/*
	 * 动态id
	 */
	private String diraryid;

	private ImageLoader imageLoader;
	/**
	 * Options for round avatar images; the next field holds the options for post pictures.
	 */
	private DisplayImageOptions imgOptions;
	private DisplayImageOptions imgOptionsbg;
	/*
	 * 评论适配器
	 */
	private CommentAdapter adapter;
	/*
	 * 显示的图片的url
	 */
	private String[] url;
	/*
	 * 等待对话框
	 */
	private Dialog dialog;
	/**
	 * Set to false in control when the role or class options forbid commenting; commentReply
	 * checks it before allowing a reply.
	 */
	private boolean canCom=true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_dirary);
		BanJiaApplication.addActivity(this);
		// The SpaceLog extra must be present: its id, author and like flag are read right away,
		// and a missing one fails here.
		dirarycon = (SpaceLog) getIntent().getSerializableExtra("dirary");
		dirary = (Diary) getIntent().getSerializableExtra("diary");
		diraryid = dirarycon.get_id();
		// Order matters: init finds the views, control wires them, initFacePage needs the pager
		// and panel found by init, and only then is the post requested.
		init();
		control();
		initFacePage();
		getMessage();
		// getMessage's callback dismisses this dialog when the response arrives.
		dialog = DialogUtil.getWaitDialog(this, "正在加载");
		dialog.show();

	}

	/**
	 * 获取当前动态信息
	 */
	private void getMessage() {
		// The post id, session token and user id are posted; a response with code 1 carries the
		// full post under "data".
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("p_id", diraryid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/Diaries/mbDiariesInfo");
		task.setTaskCallBack(new PostCallBack() {
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						JSONObject json = object.getJSONObject("data");
						Gson gson = new Gson();
						// The parsed Diary replaces the field, so every later edit (likes, comment
						// count) works on the fresh copy.
						dirary = gson.fromJson(json.toString(), Diary.class);
						// Class id, class name and liked state are filled from the class screen's
						// static values and the passed SpaceLog, not from the response.
						dirary.setC_id(ClassRoomActivity.classid);
						dirary.setC_name(ClassRoomActivity.userclass.getName());
						dirary.setLiked(dirarycon.isLike());
						showDiraryMess();
						// With comments, an existing adapter is refreshed in place and a new one
						// is only created the first time; with zero comments the list's adapter is
						// removed.
						if (dirary.getComments_num() != 0) {
							if (adapter != null) {
								adapter.refresh(dirary.getDetail().getComments());
							} else {
								adapter = new CommentAdapter(DiariesInfo.this,
										dirary.getDetail().getComments(), diraryid,
										DiariesInfo.this);
								lv_connents.setAdapter(adapter);
							}
						} else {
							lv_connents.setAdapter(null);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after the try block whether parsing succeeded or threw, so a bad response
				// does not leave the wait dialog showing.
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * 显示动态内容
	 */
	public void showDiraryMess() {
		// 显示用户昵称
		if (TextUtils.isEmpty(dirary.getBy().getTitle())) {
			tv_logname.setText(dirary.getBy().getName());
		} else {
			tv_logname.setText(dirary.getBy().getName() + "("
					+ dirary.getBy().getTitle() + ")");
		}
		// A non-empty role overwrites the title-based label set just above, so the title appears
		// only when role is empty; an unknown role shows the bare name.
		if(!TextUtils.isEmpty(dirary.getBy().getRole())){
			if(dirary.getBy().getRole().equals("parents")){
				tv_logname.setText(dirary.getBy().getName()+"(家长)");
			}else if(dirary.getBy().getRole().equals("teachers")){
				tv_logname.setText(dirary.getBy().getName()+"(老师)");
			}else if(dirary.getBy().getRole().equals("students")){
				tv_logname.setText(dirary.getBy().getName()+"(学生)");
			}else{
				tv_logname.setText(dirary.getBy().getName());
			}
		}
		// 显示添加时间
		tv_time.setText(DateUtils.publishedTime2(Long.valueOf(dirary.getCreated()
				.getSec() + "000")));
		// 动态内容显示
		if (TextUtils.isEmpty(dirary.getDetail().getContent())) {
			tv_content.setVisibility(View.GONE);
		} else {
			tv_content.setText(dirary.getDetail().getContent());
		}
		// 显示喜欢人数
		if (dirary.getLikes_num() > 0) {
			layout_likes.setVisibility(View.VISIBLE);
			textView6.setText("" + dirary.getLikes_num());
			tv_likenu.setText(dirary.getLikes_num() + "人觉得很赞");
		} else {
			layout_likes.setVisibility(View.GONE);
			textView6.setText("赞");
		}
		// 显示评论人数
		if (dirary.getComments_num() > 0) {
			textView7.setText("" + dirary.getComments_num());
		} else {
			textView7.setText("评论");
		}
		//显示添加地址
		String add = dirary.getDetail().getAdd();
		// A missing or empty location clears the line; otherwise it is prefixed with the
		// "published at" label.
		if (add != null && !TextUtils.isEmpty(add)) {
			add = "发布于" + add;
		} else {
			add = "";
		}
		tv_logtime.setText(add);
		// 显示动态图片
		if (dirary.getDetail().getImg() != null
				&& dirary.getDetail().getImg().length > 0) {
			// Exactly one image goes to the large single view with the big-size suffix; two or
			// more go to the thumbnail grid. With no images neither view's visibility is changed
			// here.
			if (dirary.getDetail().getImg().length == 1) {
				img_log.setVisibility(View.VISIBLE);
				imgGridview_log.setVisibility(View.GONE);
				imageLoader.displayImage(Constant.UrlTop
						+ dirary.getDetail().getImg()[0]
						+ Constant.BIGIMAGESIZE, img_log, imgOptionsbg,
						new MyImageLoaderListener());
			} else {
				img_log.setVisibility(View.GONE);
				imgGridview_log.setVisibility(View.VISIBLE);
				MyImageAdapter imageAdapter = new MyImageAdapter(
						dirary.getDetail().getImg());
				imgGridview_log.setAdapter(imageAdapter);
			}
		}
		//获取需要显示的图片列表
		url = new String[dirary.getDetail().getImg() == null ? 0 : dirary.getDetail().getImg().length];
		for (int i = 0; i < url.length; i++) {
			url[i] = Constant.UrlTop + dirary.getDetail().getImg()[i];
		}
		imgGridview_log.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Utils.imageBrower(DiariesInfo.this, position, url);
			}
		});

		img_log.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				Utils.imageBrower(DiariesInfo.this, 0, url);
			}
		});
		// 设置用户头像
		imageLoader.displayImage(Constant.UrlTop + dirary.getBy().getImg_icon(),
				iv_head, imgOptions, new MyImageLoaderListener());
		// Passing the Diary's likes list itself lets sayLike change it and refresh without
		// rebuilding the adapter.
		headimageAdapter = new MyHeadImageAdapter(dirary.getDetail().getLikes());
		mgv_like.setAdapter(headimageAdapter);
	}

	/**
	 * 发表评论
	 * 
	 * @param rp_id
	 *            回复人的id
	 * @param rp_name
	 *            回复人的名字
	 */
	public void publish(String rp_id, String rp_name) {
		// Square brackets are turned into colons before sending, so an emoji code such as "[x]"
		// goes out as ":x:"; the blank check runs on the converted text.
		String content = et_comments.getText().toString().replace("[", ":")
				.replace("]", ":");
		if (StringUtils.isBlank(content)) {
			Utils.showShortToast("请输入评论内容！");
		} else {
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("p_id", diraryid);
			map.put("c_id", ClassRoomActivity.classid);
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("content", content);
			// Reply fields are added only when a reply target id is given; a null or empty id
			// posts a top-level comment.
			if (!TextUtils.isEmpty(rp_id)) {
				map.put("rp_id", rp_id);
				map.put("rp_name", rp_name);
			}
			PostAsyncTask task = new PostAsyncTask(this, map,
					"/Diaries/mbDiariesComment");
			task.setTaskCallBack(new PostCallBack() {
				public void taskFinish(String result) {
					try {
						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 1) {
							// On success the whole post is reloaded to show the new comment, and
							// the input, hint, reply target, keyboard and emoji panel are reset;
							// on failure the typed text stays.
							getMessage();
							et_comments.setText("");
							et_comments.setHint("");
							repCom = null;
							imm.hideSoftInputFromWindow(
									et_comments.getWindowToken(), 0);
							faceLinearLayout.setVisibility(View.GONE);
							isFaceShow = false;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			task.executeByCheckSDK();
		}
	}

	/**
	 * 点赞
	 */
	private void sayLike() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		map.put("p_id", diraryid);
		map.put("c_id", ClassRoomActivity.classid);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/Diaries/mbDiariesLike");
		task.setTaskCallBack(new PostCallBack() {
			public void taskFinish(String result) {
				try {
					// The count is read before parsing. "data" false means the server removed the
					// user's like: the count drops by one and the first liked entry whose avatar
					// path equals the current user's avatar is removed.
					int num = dirary.getLikes_num();
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						boolean has = object.getBoolean("data");
						if (!has) {
							dirary.setLiked(false);
							dirary.setLikes_num(num - 1);
							iv_like.setImageResource(R.drawable.icon_like);
							for (int i = 0; i < dirary.getDetail().getLikes()
									.size(); i++) {
								if (dirary.getDetail().getLikes().get(i)
										.getBy().getImg_icon()
										.equals(BanJiaApplication.img)) {
									dirary.getDetail().getLikes().remove(i);
									break;
								}
							}
						} else {
							// "data" true means a like was added: the count rises by one and an
							// entry with the user's id and avatar is appended at the end of the
							// likes list.
							dirary.setLiked(true);
							dirary.setLikes_num(num + 1);
							UserMessage use = new UserMessage();
							use.set_id(BanJiaApplication.u_id);
							use.setImg_icon(BanJiaApplication.img);
							Comments like = new Comments(use, "", null);
							dirary.getDetail()
									.getLikes()
									.add(dirary.getDetail().getLikes().size(),
											like);
							iv_like.setImageResource(R.drawable.icon_likeg);
						}
						// Same display rule as in showDiraryMess, applied after the count change;
						// e.g. 1 like removed gives 0 and hides the avatar row.
						if (dirary.getLikes_num() > 0) {
							layout_likes.setVisibility(View.VISIBLE);
							textView6.setText("" + dirary.getLikes_num());
							tv_likenu.setText(dirary.getLikes_num() + "人觉得很赞");
						} else {
							layout_likes.setVisibility(View.GONE);
							textView6.setText("赞");
						}
						headimageAdapter.notifyDataSetChanged();
					} else {
						// Any code other than 1 is reported with this "already liked" toast.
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
	 * 初始化工作
	 */
	private void init() {
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		imgOptionsbg = BanJiaApplication.getImgOptions();
		inputBar = (LinearLayout) findViewById(R.id.inputBar);
		faceViewPager = (JazzyViewPager) findViewById(R.id.face_pager);
		face_btn = (ImageButton) findViewById(R.id.face_btn);
		faceLinearLayout = (LinearLayout) findViewById(R.id.face_ll);
		imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		// Keys are copied once into a list so an emoji's grid index can be looked up by position.
		Set<String> keySet = BanJiaApplication.getInstance().getFaceMap()
				.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);

		lv_connents = (ListView) findViewById(R.id.lv_connents);
		lv_connents.setSelector(new ColorDrawable(Color.TRANSPARENT));
		// The post body is a list header inflated here; the views found through convertView below
		// live inside it, while the rest come from the activity layout.
		View convertView = View.inflate(this, R.layout.inflate_logdeital, null);
		lv_connents.addHeaderView(convertView);
		
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		
		tv_logname = (TextView) convertView.findViewById(R.id.tv_logname);
		tv_logtime = (TextView) convertView.findViewById(R.id.tv_logtime);
		tv_time = (TextView) convertView.findViewById(R.id.tv_time);
		tv_content = (TextView) convertView.findViewById(R.id.tv_content);
		textView6 = (TextView) convertView.findViewById(R.id.textView6);
		layout_like = (RelativeLayout) convertView.findViewById(R.id.layout_like);
		layout_forward = (RelativeLayout) convertView.findViewById(R.id.layout_forward);
		textView7 = (TextView) convertView.findViewById(R.id.textView7);
		imgGridview_log = (GridView) convertView.findViewById(R.id.imgGridview_log);
		img_log = (ImageView) convertView.findViewById(R.id.img_log);
		layout_comment = (RelativeLayout) convertView.findViewById(R.id.layout_comment);

		// The comment input, publish button, author avatar, delete button, like icon and likes row
		// are looked up in the activity layout, not the header.
		et_comments = (EditText) findViewById(R.id.et_comments);
		bu_publish = (com.norvevia.view.ImageButton) findViewById(R.id.bu_publish);
		iv_head = (RoundAngleImageView) findViewById(R.id.iv_head);
		iv_delete = (Button) findViewById(R.id.iv_delete);
		iv_like = (ImageView) findViewById(R.id.iv_like);
		layout_likes = (RelativeLayout) findViewById(R.id.layout_likes);
		tv_likenu = (TextView) findViewById(R.id.tv_likenu);
		mgv_like = (MyGridView) findViewById(R.id.mgv_like);
	}

	/**
	 * 事件处理
	 */
	private void control() {
		iv_back.setOnClickListener(this);
		bu_publish.setOnClickListener(this);
		layout_like.setOnClickListener(this);
		layout_forward.setOnClickListener(this);
		face_btn.setOnClickListener(this);
		layout_comment.setOnClickListener(this);
		iv_delete.setOnClickListener(this);
		// The first like icon comes from the passed SpaceLog; after that sayLike switches it
		// according to the server's answer.
		if (dirarycon.isLike()) {
			iv_like.setImageResource(R.drawable.icon_likeg);
		} else {
			iv_like.setImageResource(R.drawable.icon_like);
		}
		// 如果是管理员或者动态的主人，显示删除键
		if (ClassRoomActivity.admin == 2
				|| dirarycon.getBy().get_id().equals(BanJiaApplication.u_id)) {
			iv_delete.setVisibility(View.VISIBLE);
		} else {
			iv_delete.setVisibility(View.GONE);
		}
		// Parents lose commenting when their P_com power is not 1, otherwise when the class option
		// U_s_c is 0; students only by U_s_c; other roles keep commenting. role must be non-null
		// because equals is called on it.
		if(ClassRoomActivity.role.equals("parents")){
			if(ClassRoomActivity.power.getP_com() != 1) {
				canCom=false;
				bu_publish.setVisibility(View.GONE);
				et_comments.setVisibility(View.GONE);
				inputBar.setVisibility(View.GONE);
				layout_comment.setClickable(false);
			} else if(ClassRoomActivity.userclass.getOptions()!=null&&ClassRoomActivity.userclass.getOptions().getU_s_c()==0){
				canCom=false;
				inputBar.setVisibility(View.GONE);
				bu_publish.setVisibility(View.GONE);
				et_comments.setVisibility(View.GONE);
				layout_comment.setClickable(false);
			}
		}else if(ClassRoomActivity.role.equals("students")){
			if(ClassRoomActivity.userclass.getOptions()!=null&&ClassRoomActivity.userclass.getOptions().getU_s_c()==0){
				canCom=false;
				inputBar.setVisibility(View.GONE);
				layout_comment.setClickable(false);
				bu_publish.setVisibility(View.GONE);
				et_comments.setVisibility(View.GONE);
			}
		}
		// Class option U_s_l equal to 0 makes the like button untappable for every role.
		if(ClassRoomActivity.userclass.getOptions()!=null&&ClassRoomActivity.userclass.getOptions().getU_s_l()==0){
			textView6.setClickable(false);
			layout_like.setClickable(false);
		}

		/*
		 * 滑动隐藏表情
		 */
		lv_connents.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
					imm.hideSoftInputFromWindow(et_comments.getWindowToken(), 0);
					faceLinearLayout.setVisibility(View.GONE);
					isFaceShow = false;
				}
			}
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		/*
		 * 使输入框能够输入
		 */
		et_comments.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				imm.showSoftInput(et_comments, 0);
				face_btn.setImageResource(R.drawable.chat_icon);
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
				return false;
			}
		});
		//滚动时隐藏键盘，防止挤压
		lv_connents.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (isFaceShow == true) {
					faceLinearLayout.setVisibility(View.GONE);
					isFaceShow = false;
				}
				imm.hideSoftInputFromWindow(et_comments.getWindowToken(), 0);
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onScroll(AbsListView arg0, int arg1, int arg2, int arg3) {
			}
		});
		// Tapping the author avatar opens that user's profile with type 0.
		iv_head.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intent = new Intent(DiariesInfo.this,
						SelfMesActivity.class);
				intent.putExtra("id", dirarycon.getBy().get_id());
				intent.putExtra("type", 0);
				startActivity(intent);
				DiariesInfo.this.overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:
			onBackPressed();
			break;
		case R.id.face_btn: {
			// Opening the panel swaps in the keyboard icon and hides the keyboard first, pausing
			// briefly before the panel is shown; closing it restores text input, focus and the
			// keyboard.
			if (!isFaceShow) {
				face_btn.setImageResource(R.drawable.keyboard);
				imm.hideSoftInputFromWindow(et_comments.getWindowToken(), 0);
				try {
					Thread.sleep(80);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				et_comments.setInputType(InputType.TYPE_CLASS_TEXT);
				et_comments.requestFocus();
				imm.showSoftInput(et_comments, 0);
				face_btn.setImageResource(R.drawable.chat_icon);
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
			}
			break;
		}
		case R.id.bu_publish:
			// With no reply target the comment is top-level; otherwise it replies to the stored
			// comment's author id and name.
			if (repCom == null) {
				publish(null, null);
			} else {
				publish(repCom.getBy().get_id(), repCom.getBy().getName());
			}
			break;
		case R.id.iv_delete:
			deleteDiary();
			break;
		case R.id.layout_like:
			sayLike();
			break;
		case R.id.layout_forward:
			Intent inte = new Intent(this, ShareActivity.class);
			Bundle mBundl = new Bundle();
			// The share screen receives the SpaceLog passed in, not the reloaded Diary.
			mBundl.putSerializable("dirary", dirarycon);
			inte.putExtras(mBundl);
			startActivity(inte);
			this.overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.layout_comment:
			// The comment button clears any reply target and hint so the next publish is a
			// top-level comment.
			et_comments.setHint("");
			repCom = null;
			et_comments.setFocusable(true);
			Utils.showSoftInput(this);
			break;
		}
	}

	/**
	 * 删除动态
	 */
	public void deleteDiary() {
		// A separate wait dialog is used so the loading dialog field is untouched.
		final Dialog de = DialogUtil.getWaitDialog(this, "正在删除");
		de.show();
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("p_id", diraryid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		PostAsyncTask task = new PostAsyncTask(this, map,
				"/Diaries/mbDelDiary");
		task.setTaskCallBack(new PostCallBack() {
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						Utils.showShortToast("删除成功！");
						// The deleted post's id is stored in the application-wide field, and
						// onBackPressed then returns the result and closes this screen.
						BanJiaApplication.DealId = diraryid;
						onBackPressed();
					} else {
						Utils.showShortToast("删除失败！");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Dismissed on success, failure and parse errors alike.
				de.dismiss();
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * 初始化表情页面
	 */
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Five emoji pages are built; each grid's adapter is given its page index.
		for (int i = 0; i < 5; i++) {

			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);

		// 表情页切换时，底部小圆点
		CirclePageIndicator indicator = (CirclePageIndicator) findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		// currentPage is kept up to date here and getGridView uses it to find which emoji was
		// tapped on the shown page.
		indicator.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int arg0) {
				currentPage = arg0;
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
	}

	/**
	 * 表情页的gridview
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(this);
		// Each emoji page is laid out in seven columns.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(this, i));
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 删除键的作用
				if (arg2 == BanJiaApplication.NUM) {
					int selection = et_comments.getSelectionStart();
					String text = et_comments.getText().toString();
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(text2) && start >= 0) {
							int end = selection;
							et_comments.getText().delete(start, end);
						} else {
							et_comments.getText().delete(selection - 1,
									selection);
						}
					}
				} else {
					// Page and cell give the emoji's overall index: with NUM emoji cells per page,
					// cell 3 on page 2 is index 2 × NUM + 3.
					int count = currentPage * BanJiaApplication.NUM + arg2;
					// 解码表情图片
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) BanJiaApplication.getInstance()
									.getFaceMap().values().toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scale factors bring any bitmap to 40 by 40: an 80 by 60 image gets width
						// 0.5 and height about 0.667.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight) / rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行缩放
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);

						ImageSpan imageSpan = new ImageSpan(DiariesInfo.this,
								newBitmap);
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image span covers the code from "[" through "]", so the code text
						// shows as the picture; the result is appended at the end of the text, not
						// at the cursor.
						spannableString
								.setSpan(imageSpan, emojiStr.indexOf('['),
										emojiStr.indexOf(']') + 1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// 编辑框设置数据
						et_comments.append(spannableString);
					} else {
						// If the resource cannot be decoded, the plain code is inserted at the
						// cursor and the cursor moves past it: index 3 and a 4-character code give
						// selection 7.
						String ori = et_comments.getText().toString();
						int index = et_comments.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						et_comments.setText(stringBuilder.toString());
						et_comments
								.setSelection(index + keys.get(count).length());
					}
				}

			}
		});
		return gv;
	}

	/**
	 * Move events are consumed so an emoji grid never scrolls itself; down and up events pass
	 * through, so taps still select emojis.
	 */
	private OnTouchListener forbidenScroll() {
		return new OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	@Override
	public void onBackPressed() {
		// The keyboard is always hidden; with the emoji panel open, back only closes the panel.
		Utils.hideSoftInput(this);
		if (isFaceShow) {
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
		} else {
			Intent intent = new Intent();
			Bundle mBundlelog = new Bundle();
			mBundlelog.putSerializable("diary", dirary);
			intent.putExtras(mBundlelog);
			// The caller gets result code 2 with the current Diary, which carries any like or
			// comment count changes.
			setResult(2, intent);
			super.onBackPressed();
			overridePendingTransition(R.anim.push_right_in,
					R.anim.push_right_out);
			finish();
		}
	}

	public void commentClick(int postion, int x, Diary diary) {
	}

	/**
	 * 评论变更,删除了评论，通知更改显示数量
	 * @param isClick
	 */
	public void commentChange(boolean isClick) {
		// False means a comment was deleted, so the count drops by one; going from 1 to 0 brings
		// back the word label.
		if (!isClick) {
			dirary.setComments_num(dirary.getComments_num()-1);
			if (dirary.getComments_num() > 0) {
				textView7.setText("" + dirary.getComments_num());
			} else {
				textView7.setText("评论");
			}
		}
	}

	/**
	 * 回复评论
	 */
	public void commentReply(Comments comment, Diary diary) {
		// Without comment permission only a toast is shown; otherwise the hint names the target,
		// the keyboard opens and the comment is kept for publish.
		if(!canCom){
			Utils.showShortToast("您没有该权限！");
		} else {
		et_comments.setHint("回复:" + comment.getBy().getName());
		Utils.showSoftInput(this);
		repCom = comment;
	} }

	/**
	 * 加载喜欢的图片
	 * 
	 */
	public class MyHeadImageAdapter extends BaseAdapter {
		/**
		 * The same list object held by the Diary, so edits made in sayLike show after
		 * notifyDataSetChanged.
		 */
		private ArrayList<Comments> likes;

		public MyHeadImageAdapter(ArrayList<Comments> likes) {
			this.likes = likes;
		}

		@Override
		public int getCount() {
			return likes.size();
		}

		@Override
		public Object getItem(int position) {
			return likes.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new row view is inflated for each position; convertView is not reused.
			View view = View.inflate(DiariesInfo.this,
					R.layout.round_angle_imageview, null);
			RoundAngleImageView imageView = (RoundAngleImageView) view
					.findViewById(R.id.gallery_image);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			// Each avatar is a square one eighth of the screen width: 1080 pixels give 135.
			int sereenWidth = Utils.getSecreenWidth(DiariesInfo.this);
			int imgWidth = sereenWidth / 8;
			linearParams.height = imgWidth;
			linearParams.width = imgWidth;
			imageView.setLayoutParams(linearParams);
			// The "@200w.png" suffix is added to the avatar path before loading.
			imageLoader.displayImage(
					Constant.UrlTop + likes.get(position).getBy().getImg_icon()
							+ "@200w.png", imageView, imgOptions,
					new MyImageLoaderListener());
			imageView.setOnClickListener(new OnClickListener() {
				public void onClick(View arg0) {
					try {
						Intent intent = new Intent(DiariesInfo.this,
								SelfMesActivity.class);
						// Opens the profile of the user who left this like, with type 0.
						intent.putExtra("id", likes.get(position).getBy()
								.get_id());
						intent.putExtra("type", 0);
						startActivity(intent);
						DiariesInfo.this.overridePendingTransition(
								R.anim.push_left_in, R.anim.push_left_out);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
			return view;
		}
	}

	/**
	 * 加载图片
	 * 
	 */
	public class MyImageAdapter extends BaseAdapter {
		/**
		 * Image paths relative to Constant.UrlTop, as stored in the post.
		 */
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

		public View getView(final int position, View convertView,
				ViewGroup parent) {
			View view = View.inflate(DiariesInfo.this, R.layout.imageview, null);
			ImageView imageView = (ImageView) view
					.findViewById(R.id.gallery_image);
			LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) imageView
					.getLayoutParams();
			int sereenWidth = Utils.getSecreenWidth(DiariesInfo.this);
			// Thumbnails are squares of the screen width divided by 4.6, truncated: 1080 pixels
			// give 234.78, so 234.
			int imgWidth = (int) (sereenWidth / 4.6);
			linearParams.height = imgWidth;
			linearParams.width = imgWidth;
			imageView.setLayoutParams(linearParams);
			// The "@200w.png" suffix is added to each picture path here; the browser opened on tap
			// uses the URLs without it.
			imageLoader.displayImage(Constant.UrlTop + imageUrls[position]
					+ "@200w.png", imageView, imgOptionsbg,
					new MyImageLoaderListener());
			return view;
		}
	}
}
