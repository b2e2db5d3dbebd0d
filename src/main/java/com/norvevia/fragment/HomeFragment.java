/*
 * Drives a home feed of class diaries and notices. On start it runs init, control, initFacePage,
 * getMessage and getClassMessage in that order. getMessage first renders the per-user index cached
 * under u_id+"mbindex", then fetches it from the server and renders again only when it changed.
 * controlMessage turns that index into the shared diarys and noticess lists, merges locally queued
 * diary posts through controlPushingLog, and hands everything to one HomeAdapter. The fragment
 * also runs an inline comment box with an emoji pager, pull-to-refresh and paging, badge counts, a
 * popup menu and QR-scan handling. Callbacks from the push receiver and the post service are
 * routed back into onRefresh and onFinsh.
 */
package com.norvevia.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.activity.AddClassActivity;
import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ChatActivity;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.CreateNewClassActivity;
import com.norvevia.activity.PushLogActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.WebActivity;
import com.norvevia.adapter.FaceAdapter;
import com.norvevia.adapter.FacePageAdeapter;
import com.norvevia.adapter.HomeAdapter;
import com.norvevia.cache.ACache;
import com.norvevia.dao.CommentCall;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.PushMessages;
import com.norvevia.dao.PushMessagesAll;
import com.norvevia.entity.ChatGroup;
import com.norvevia.entity.Comments;
import com.norvevia.entity.Created;
import com.norvevia.entity.Detail;
import com.norvevia.entity.Diary;
import com.norvevia.entity.News;
import com.norvevia.entity.NoticeAdd;
import com.norvevia.entity.Notices;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.Power;
import com.norvevia.entity.PushingLog;
import com.norvevia.entity.School;
import com.norvevia.entity.UserClass;
import com.norvevia.entity.UserMessage;
import com.norvevia.fragment.classfragment.AddNoticeFragment;
import com.norvevia.mainmenuedraw.BaseListSample;
import com.norvevia.mainmenuedraw.Item;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.service.PostAsyncService;
import com.norvevia.service.PostAsyncService.LogpostCallBack;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.task.PostAsyncTask.PostCallBack;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.MD5;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.norvevia.util.qrcode.MipcaActivityCapture;
import com.norvevia.view.ImageButton;
import com.norvevia.view.PullDownView;
import com.norvevia.view.PullDownView.OnPullDownListener;
import com.norvevia.view.face.CirclePageIndicator;
import com.norvevia.view.face.JazzyViewPager;
import com.norvevia.view.popujar.PopuItem;
import com.norvevia.view.popujar.PopuJar;
import com.norvevia.view.popujar.PopuJar.OnPopuItemClickListener;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the pull-down listener, the adapter's comment callback, both push-message callbacks
 * and the post service's finish callback. init registers this instance with PushMessageReceiver
 * and PostAsyncService through their static setters, so those calls arrive here.
 */
@SuppressLint("HandlerLeak")
public class HomeFragment extends Fragment implements OnClickListener,
		OnPullDownListener, CommentCall, PushMessages, LogpostCallBack,
		PushMessagesAll {
	private PullDownView pdv_msg;
	private ListView listview;
	private View rootView;
	private ImageView ib_add;
	private HomeAdapter adapter;
	private TextView iv_class;
	private Button bu_publish;
	private ImageView menue;
	/**
	 * Feed diaries, null until the first controlMessage or queued post. controlMessage replaces
	 * the list, onMore appends to it, and controlPushingLog and checkDiary prepend local
	 * placeholders to it.
	 */
	private ArrayList<Diary> diarys;
	/**
	 * Raw per-class notice objects. They are used only to build noticess and for the empty-feed
	 * check in controlMessage.
	 */
	private ArrayList<Notices> notices;
	/**
	 * Notice items flattened across all classes, leaving out items posted by the current user;
	 * this is the list the adapter shows.
	 */
	private ArrayList<NoticeAdd> noticess = new ArrayList<NoticeAdd>();
	private PopuJar mPopu2;
	private FinalDb db;
	/**
	 * Next page number for onMore; zero means there is nothing more to load. controlMessage sets
	 * it to the server's "page" plus one, and onMore sends it and then bumps it. Example: the
	 * server reports page 1, so this becomes 2; onMore requests page 2 and leaves 3.
	 */
	private int page;
	/**
	 * Guard that lets only one load-more request run at a time; it is cleared when that request's
	 * callback finishes.
	 */
	private boolean isMore = false;
	private JazzyViewPager faceViewPager;
	private ImageView face_btn;
	private LinearLayout faceLinearLayout;
	private boolean isFaceShow = false;
	/**
	 * Index of the emoji page currently selected. getGridView needs it to turn a tapped cell into
	 * a face index.
	 */
	private int currentPage = 0;
	/**
	 * Snapshot of the face map's keys. getGridView pairs keys.get(count) with
	 * values().toArray()[count], so both depend on the map giving the same iteration order each
	 * time.
	 */
	private List<String> keys;
	/**
	 * Comment being replied to. A null value means the next publish is a plain comment on the
	 * diary.
	 */
	private Comments commentreply;
	/**
	 * Diary that the next publish comments on, set by commentClick or commentReply. publish reads
	 * its id, so it must be set before the send button is used.
	 */
	private Diary diary;
	private Dialog dialog;
	private TextView iv_warn;
	/**
	 * The three badge counts are filled by separate requests. Each callback shows iv_warn when
	 * their sum is above zero; negative values are clamped to zero first.
	 */
	private int classnew = 0;
	private int friendnew = 0;
	private int chatnew = 0;
	/**
	 * Ad data passed to every HomeAdapter built in this class and to the refresh after a comment
	 * is published.
	 */
	private News news = new News();
	private LinearLayout layout_pc;
	private Button add_class;
	private Button bt_createclass;
	private RelativeLayout layout_dn;
	private Button add_driary;
	private Button addnotice;
	private RelativeLayout layout_add;
	private RelativeLayout layout_noclass;
	/**
	 * Set by onPause. While it is true, onRefresh rebuilds the feed even when the fetched index
	 * matches the cached one.
	 */
	private boolean isPause = false;
	private ACache cache;
	private Gson gson;
	private EditText et_comments;
	private IBtnCallListener mbtnListener;
	/**
	 * Classes the user belongs to, rebuilt by resultcontrul. search uses it to detect a scanned
	 * class the user has already joined.
	 */
	private ArrayList<UserClass> userclasses;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The inflated view is kept across view re-creation, so layout inflation happens only once
		// per fragment instance.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_home, container,
					false);
		}
		// 缓存的rootView需要判断是否已经被加过parent，
		// 如果有parent需要从parent删除，要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		// init must run first, because control and initFacePage use the views it looks up and
		// getMessage and getClassMessage use the cache it opens.
		super.onActivityCreated(savedInstanceState);
		init();
		control();
		initFacePage();
		getMessage();
		getClassMessage();
	}

	/**
	 * Views are found through getActivity().findViewById rather than rootView. This works only
	 * because the fragment view is already attached to the activity by onActivityCreated.
	 */
	private void init() {
		// Static registration: from here on, push and post-service events are delivered to this
		// fragment.
		PushMessageReceiver.setPushMessageCallBack(this);
		PushMessageReceiver.setPushMessageAllCallBack(this);
		PostAsyncService.setPostFinshCallBack(this);
		cache = ACache.get(getActivity());
		db = FinalDb.create(getActivity());
		gson = new Gson();
		pdv_msg = (PullDownView) getActivity().findViewById(R.id.pdv_msg);
		pdv_msg.setOnPullDownListener(this);
		listview = pdv_msg.getListView();
		listview.setDivider(null);
		listview.setSelector(new ColorDrawable(0));
		ib_add = (ImageView) getActivity().findViewById(R.id.ib_add);
		menue = (ImageView) getActivity().findViewById(R.id.menue);
		iv_class = (TextView) getActivity().findViewById(R.id.iv_class);
		layout_add = (RelativeLayout) getActivity().findViewById(
				R.id.layout_add);
		faceViewPager = (JazzyViewPager) getActivity().findViewById(
				R.id.face_pager);
		face_btn = (ImageView) getActivity().findViewById(R.id.face_btn);
		faceLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.face_ll);
		layout_noclass = (RelativeLayout) getActivity().findViewById(
				R.id.layout_noclass);
		add_class = (Button) getActivity().findViewById(R.id.add_class);
		bt_createclass = (Button) getActivity().findViewById(
				R.id.bt_createclass);
		layout_dn = (RelativeLayout) getActivity().findViewById(
				R.id.layout_dn);
		add_driary = (Button) getActivity().findViewById(R.id.add_driary);
		addnotice = (Button) getActivity().findViewById(R.id.addnotice);
		iv_warn = (TextView) getActivity().findViewById(R.id.iv_warn);
		layout_pc = (LinearLayout) getActivity().findViewById(R.id.layout_pc);
		et_comments = (EditText)getActivity().findViewById(R.id.et_comments);
		bu_publish = (ImageButton) getActivity().findViewById(R.id.bu_publish);
		// Popup items are given ids 1 to 3, but the click handler in control switches on list
		// position 0 to 2. The order of the addPopuItem calls below therefore decides which action
		// each entry triggers.
		mPopu2 = new PopuJar(getActivity(), 1);
		PopuItem userItem1 = new PopuItem(1, "发布空间", getResources()
				.getDrawable(R.drawable.icon_addspaceg));
		PopuItem grounpItem1 = new PopuItem(2, "发布通知", getResources()
				.getDrawable(R.drawable.icon_addnoticeg));
		PopuItem saoItem1 = new PopuItem(3, "扫一扫    ",
				getResources().getDrawable(R.drawable.qrcode));
		mPopu2.addPopuItem(userItem1);
		mPopu2.addPopuItem(grounpItem1);
		mPopu2.addPopuItem(saoItem1);
		// The keys are copied into a list so that emoji pages can index them by position.
		Set<String> keySet = BanJiaApplication.getInstance().getFaceMap()
				.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
	}

	private void control() {
		// Pauses image loading in the shared loader during both touch scrolling and flinging (the
		// two true flags), and forwards scroll events to the inner listener.
		listview.setOnScrollListener(new PauseOnScrollListener(
				BanJiaApplication.getImageLoader(), true, true,
				new OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {
						// Once the user starts dragging the list, the comment panel, the soft
						// keyboard and the emoji panel are all closed. isFaceShow is reset so the
						// face button's next tap opens the panel again.
						if (scrollState == SCROLL_STATE_TOUCH_SCROLL) {
							layout_pc.setVisibility(View.GONE);
							Utils.hideSoftInput(getActivity());
							faceLinearLayout.setVisibility(View.GONE);
							isFaceShow = false;
						}
					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				}));
		bu_publish.setOnClickListener(this);
		menue.setOnClickListener(this);
		iv_class.setOnClickListener(this);
		ib_add.setOnClickListener(this);
		layout_add.setOnClickListener(this);
		mPopu2.setOnPopuItemClickListener(new OnPopuItemClickListener() {
			@Override
			public void onItemClick(PopuJar source, int pos, int actionId) {
				// Mapping by position: 0 opens the diary composer, 1 opens the notice composer,
				// and 2 starts the QR scanner.
				switch (pos) {
				case 0:
					// The static pushType is set before the composer starts; PushLogActivity also
					// receives type 1 as an extra.
					BanJiaApplication.pushType = 1;
					Intent intent2 = new Intent(getActivity(),
							PushLogActivity.class);
					intent2.putExtra("type", 1);
					startActivity(intent2);
					getActivity()
							.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
					break;
				case 1:
					Intent intent = new Intent(getActivity(),
							AddNoticeFragment.class);
					intent.putExtra("type", 1);
					startActivity(intent);
					getActivity()
							.overridePendingTransition(R.anim.push_left_in,
									R.anim.push_left_out);
					break;
				case 2:
					Intent inte = new Intent();
					inte.setClass(getActivity(), MipcaActivityCapture.class);
					inte.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					// Request code 1 is the value onActivityResult checks before passing the
					// scanned text to search.
					startActivityForResult(inte, 1);
					break;
				default:
					break;
				}
			}
		});
		add_class.setOnClickListener(this);
		bt_createclass.setOnClickListener(this);
		add_driary.setOnClickListener(this);
		addnotice.setOnClickListener(this);
		face_btn.setOnClickListener(this);
	}

	/**
	 * Fires two independent requests, one for class and friend counts and one for the chat count.
	 * Each callback recomputes the badge from all three current fields, so whichever finishes last
	 * decides the final visibility. Example: class 2, friend 0, chat 0 gives a sum of 2 and the
	 * badge is shown.
	 */
	private void getNews() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbNewClass");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {

					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						JSONObject data = object.getJSONObject("data");
						classnew = data.getInt("count");
						friendnew = data.getInt("ucfriendsnum");
						if (classnew < 0) {
							classnew = 0;
						}
						if (friendnew < 0) {
							friendnew = 0;
						}
						if (classnew + chatnew + friendnew > 0) {
							iv_warn.setVisibility(View.VISIBLE);
						} else {
							iv_warn.setVisibility(View.GONE);
						}
						// Fixed slots 3, 5 and 7 of the shared BaseListSample.items list hold the
						// class, friend and chat entries. These indices must match how that list
						// is laid out.
						BaseListSample.items.set(3, new Item("我的班级", classnew)); // 更新后的提示信息
						BaseListSample.items.set(5, new Item("我的好友", friendnew)); // 更新后的提示信息
						BaseListSample.mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();

		Map<String, Object> map2 = new HashMap<String, Object>();
		map2.put("token", BanJiaApplication.token);
		map2.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task2 = new PostAsyncTask(getActivity(), map2,
				"/chats/mbNewChat");
		task2.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {

					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						chatnew = object.getInt("data");
						if (chatnew < 0) {
							chatnew = 0;
						}
						if (classnew + chatnew + friendnew > 0) {
							iv_warn.setVisibility(View.VISIBLE);
						} else {
							iv_warn.setVisibility(View.GONE);
						}
						BaseListSample.items.set(7, new Item("聊天记录", chatnew)); // 更新后的提示信息
						BaseListSample.mAdapter.notifyDataSetChanged();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

			}
		});
		task2.executeByCheckSDK();

	}

	/**
	 * Cache first, then network. The cached index renders immediately, and the fresh response
	 * renders only when it differs, which avoids a second rebuild when nothing changed.
	 */
	private void getMessage() {
		JSONObject mes = cache.getAsJSONObject(BanJiaApplication.u_id
				+ "mbindex");
		if (mes != null) {
			controlMessage(mes);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbindex");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						// The previous cached value is read before the put so the two can be
						// compared. The new value is read back from the cache so that both sides
						// of the comparison come from the same storage.
						JSONObject old = cache
								.getAsJSONObject(BanJiaApplication.u_id
										+ "mbindex");
						JSONObject mes = object.getJSONObject("data");

						cache.put(BanJiaApplication.u_id + "mbindex", mes);
						JSONObject news = cache
								.getAsJSONObject(BanJiaApplication.u_id
										+ "mbindex");
						if (old == null
								|| !old.toString().equals(news.toString())) {
							controlMessage(mes);
						}
					} else {
						// For a non-success code, the body is expected to carry message.NO_CLASS.
						// If that key is absent, getJSONObject throws, the catch below swallows
						// it, and the visible layouts stay as they were.
						String classmes = object.getJSONObject("message")
								.getString("NO_CLASS");
						if (classmes.equals("没有班级")) {
							// With no class, the cached index is replaced by an empty string, and
							// only the no-class layout stays visible.
							cache.put(BanJiaApplication.u_id + "mbindex", "");
							layout_noclass.setVisibility(View.VISIBLE);
							layout_dn.setVisibility(View.GONE);
							pdv_msg.setVisibility(View.GONE);
							layout_add.setVisibility(View.GONE);
							// First-visit prompts: dialog type 2 is shown, and closing it opens
							// dialog type 1. The isFirstHome flag is cleared straight away, so the
							// chain runs once per install of the stored preference.
							boolean ishomeforst = SharedUtils.getBoolean(
									"isFirstHome", true);
							if (ishomeforst) {
								final Dialog dialog = DialogUtil.promptDialog(
										getActivity(), 2, null);
								dialog.show();
								dialog.setOnDismissListener(new OnDismissListener() {
									@Override
									public void onDismiss(
											DialogInterface dialogInterface) {
										final Dialog dialog2 = DialogUtil
												.promptDialog(getActivity(), 1,
														null);
										dialog2.show();
									}
								});
								SharedUtils.setBoolean("isFirstHome", false);
							}
						} else {
							layout_noclass.setVisibility(View.GONE);
							pdv_msg.setVisibility(View.VISIBLE);
							layout_add.setVisibility(View.VISIBLE);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached on success, on failure and after exceptions, so the pull-down view
				// always leaves its loading state.
				pdv_msg.notifyDidLoad();
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Rebuilds all three lists from the given index object. The adapter is then refreshed, or
	 * created on first use together with auto fetch-more, and the empty-state layouts are set. It
	 * runs for both cached and fresh data.
	 */
	private void controlMessage(JSONObject mes) {
		diarys = new ArrayList<Diary>();
		notices = new ArrayList<Notices>();
		noticess = new ArrayList<NoticeAdd>();
		try {
			int i;
			JSONArray objusers = mes.getJSONArray("diaries");
			for (i = 0; i < objusers.length(); ++i) {
				String json = objusers.get(i).toString();
				// JSON null elements stringify to "null" and are skipped, so they never reach
				// Gson.
				if (!TextUtils.isEmpty(json) && !json.equals("null")) {
					Gson gson = new Gson();
					Diary spacelog = gson.fromJson(json, Diary.class);
					diarys.add(spacelog);
				}
			}
			JSONArray noticesja = mes.getJSONArray("notices");
			for (i = 0; i < noticesja.length(); ++i) {
				String json = noticesja.get(i).toString();
				if (!TextUtils.isEmpty(json) && !json.equals("null")) {
					Gson gson = new Gson();

					Notices spacelog = gson.fromJson(json, Notices.class);
					notices.add(spacelog);
				}
			}
			if (notices != null && !notices.isEmpty()) {
				for (i = 0; i < notices.size(); i++) {
					Notices no = notices.get(i);
					// Flattens each class's news array into noticess. Each item is stamped with
					// the class id and name and with c_read 2, and items posted by the current
					// user are dropped. Example: two classes with 3 and 1 items, one of them by
					// the user, gives 3 entries.
					for (int j = 0; j < no.getNews().length; j++) {
						NoticeAdd notivesadd = no.getNews()[j];
						notivesadd.setClassid(no.get_id());
						notivesadd.setClassname(no.getName());
						notivesadd.setC_read(2);
						if (!notivesadd.getBy().get_id()
								.equals(BanJiaApplication.u_id)) {
							noticess.add(notivesadd);
						}
					}
				}
			}
			// The server reports the page it returned; the next onMore should ask for the one
			// after it.
			page = mes.getInt("page");
			page++;
			// Queued local posts are merged into diarys before the adapter sees the list, so
			// pending uploads stay at the top after each server render.
			controlPushingLog();
			// A refresh passes null for the ad argument, while a new adapter receives the news
			// field.
			if (adapter != null) {
				adapter.refresh(noticess, diarys,
						null);
			} else {
				adapter = new HomeAdapter(this, getActivity(),
						noticess, diarys, news, this);
				adapter.beginTask();
				listview.setAdapter(adapter);
				pdv_msg.enableAutoFetchMore(true, 1);
				pdv_msg.notifyDidLoad();
			}
		} catch (Exception e) {
			pdv_msg.notifyDidLoad();
			e.printStackTrace();
		}

		// Uses the raw notices list rather than noticess. A feed holding only the user's own
		// notices therefore still counts as non-empty.
		if (diarys.isEmpty() && notices.isEmpty()) {
			layout_dn.setVisibility(View.VISIBLE);
			layout_noclass.setVisibility(View.GONE);
			pdv_msg.setVisibility(View.GONE);
		} else {
			layout_dn.setVisibility(View.GONE);
			pdv_msg.setVisibility(View.VISIBLE);
		}
		// The ad request is repeated after every render of the index.
		getAdd();// 获取广告信息
	}

	/**
	 * 获取广告信息
	 * 
	 */
	public void getAdd() {
		// Posts to the ad endpoint and parses data into a local News. It re-renders only when the
		// MD5 of that object's toString differs from the digest stored under "NEWS". While nothing
		// is stored there, the empty default never equals a digest, so the ad is applied.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/debugs/mbGetAD");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						News news = new News();
						Gson gson = new Gson();
						JSONObject ja = object.getJSONObject("data");
						news = gson.fromJson(ja.toString(), News.class);
						String MD5news = SharedUtils.getString("NEWS", "");
						if (!MD5news.equals(MD5.Md5(news.toString()))) {
							if (adapter != null) {
								adapter.refresh(noticess,
										diarys, news);
							} else {
								adapter = new HomeAdapter(HomeFragment.this,
										getActivity(), noticess,
										diarys, news, HomeFragment.this);
								adapter.beginTask();
								listview.setAdapter(adapter);
							}
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Toggles between the emoji panel and the keyboard; the button icon shows what the next
		// tap will switch to.
		case R.id.face_btn:
			if (!isFaceShow) {
				face_btn.setImageResource(R.drawable.keyboard);
				Utils.hideSoftInput(getActivity());
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				// Text input type and focus are restored before the keyboard is shown, so it opens
				// on the comment field.
				et_comments.setInputType(InputType.TYPE_CLASS_TEXT);
				et_comments.requestFocus();
				Utils.showSoftInput(getActivity());
				face_btn.setImageResource(R.drawable.chat_icon);
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;
			}
			break;
		case R.id.layout_add:
			mPopu2.show(layout_add);
			break;
		// Both the add icon and its container open the same popup, anchored at layout_add.
		case R.id.ib_add:
			mPopu2.show(layout_add);
			break;
		case R.id.bu_publish:
			publish();
			break;
		case R.id.menue:
			// Depends on onAttach having taken mbtnListener from the host activity.
			mbtnListener.transfermsg("open");
			break;
		case R.id.add_class:
			Intent intent = new Intent(getActivity(), AddClassActivity.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.bt_createclass:
			// The static isClassBack flag is set before the class-creation screen opens.
			BanJiaApplication.isClassBack = true;
			Intent intent1 = new Intent(getActivity(),
					CreateNewClassActivity.class);
			startActivity(intent1);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.add_driary:
			Intent intent2 = new Intent(getActivity(), PushLogActivity.class);
			intent2.putExtra("type", 1);
			startActivity(intent2);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.addnotice:
			Intent intent3 = new Intent(getActivity(), AddNoticeFragment.class);
			intent3.putExtra("type", 1);
			startActivity(intent3);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	/**
	 * Square brackets are rewritten as colons before sending, so a face code inserted as "[smile]"
	 * is sent as ":smile:".
	 */
	public void publish() {
		String content = et_comments.getText().toString()
				.replace("[", ":").replace("]", ":");
		if (StringUtils.isBlank(content)) {
			Utils.showShortToast("请输入评论内容！");
			return;
		}
		// The input and panels are cleared before the request starts; a failed send shows a toast,
		// but the typed text is already gone.
		et_comments.setText("");
		layout_pc.setVisibility(View.GONE);
		Utils.hideSoftInput(getActivity());
		faceLinearLayout.setVisibility(View.GONE);
		isFaceShow = false;
		Map<String, Object> map = new HashMap<String, Object>();
		// diary must have been set by commentClick or commentReply. p_id and c_id identify the
		// diary and its class.
		map.put("p_id", diary.get_id());
		map.put("c_id", diary.getC_id());
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("content", content);
		// A reply also carries the id and name of the replied comment's author.
		if (commentreply != null) {
			map.put("rp_id", commentreply.getBy().get_id());
			map.put("rp_name", commentreply.getBy().getName());
		}
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/Diaries/mbDiariesComment");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						// comm_id is optional in the response. Without it the local comment gets
						// the id "-1".
						int comid = -1;
						try {
							comid = object.getJSONObject("data").getInt(
									"comm_id");
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Updates the matching diary in place, bumping its comment count,
						// appending the new comment and refreshing. A full onRefresh then follows
						// to fetch server state.
						for (int i = 0; i < diarys.size(); i++) {
							if (diary.get_id().equals(diarys.get(i).get_id())) {
								diarys.get(i).setComments_num(
										diarys.get(i).getComments_num() + 1);
								UserMessage by = new UserMessage();
								by.set_id(BanJiaApplication.u_id);
								by.setName(BanJiaApplication.r_name);
								Comments com1 = new Comments(by, content, null);
								com1.set_id(comid + "");
								diarys.get(i).getDetail().getComments()
										.add(com1);
								adapter.refresh(noticess,
										diarys, news);
							}
						}
						onRefresh();
					} else {
						Utils.showShortToast("发布评论失败");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();

		// The reply target and hint are reset right after the request is queued, without waiting
		// for its result.
		commentreply = null;
		et_comments.setHint("");
	}

	/**
	 * 初始化表情页面
	 */
	private void initFacePage() {
		// Five emoji pages are built; getGridView receives each page index.
		List<View> lv = new ArrayList<View>();
		for (int i = 0; i < 5; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		faceViewPager.setCurrentItem(currentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) getActivity()
				.findViewById(R.id.indicator);
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		faceLinearLayout.setVisibility(View.GONE);
		// currentPage follows page selections reported through the indicator, and getGridView
		// relies on it to turn a cell position into a face index.
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
					@Override
					public void onPageSelected(int position) {
						currentPage = position;
					}

					@Override
					public void onPageScrolled(int position,
							float positionOffset, int positionOffsetPixels) {
					}

					@Override
					public void onPageScrollStateChanged(int state) {
					}
				});
	}

	/**
	 * 表情页面
	 */
	private GridView getGridView(final int i) {
		GridView gv = new GridView(getActivity());
		// Seven columns per page. Cells are filled by FaceAdapter for page i.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(getActivity(), i));
		// The grid ignores move gestures so horizontal swipes go to the ViewPager instead of
		// scrolling the grid.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

				// The cell at position NUM acts as backspace. If the character before the cursor
				// is "]" and a "[" exists before it, the whole code is removed. Example:
				// "hi[smile]" with the cursor at 9 finds "[" at 2 and deletes 2..9, leaving "hi";
				// otherwise one character is deleted.
				if (position == BanJiaApplication.NUM) {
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
					// Global face index: earlier pages hold NUM faces each. Example: page 2, cell
					// 3 gives 2*NUM+3.
					int count = currentPage * BanJiaApplication.NUM + position;

					// The drawable id is taken from the face map's values at the same index as
					// keys.get(count), so the image and its code line up only while both follow
					// the same iteration order.
					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							(Integer) BanJiaApplication.getInstance()
									.getFaceMap().values()
									.toArray()[count]);
					if (bitmap != null) {
						int rawHeigh = bitmap.getHeight();
						int rawWidth = bitmap.getWidth();
						// Scales the face to 40x40 pixels with separate factors per axis. Example:
						// an 80x60 bitmap gets widthScale 0.5 and heightScale about 0.667.
						int newHeight = 40;
						int newWidth = 40;
						// 计算缩放因子
						float heightScale = ((float) newHeight)
								/ rawHeigh;
						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵
						Matrix matrix = new Matrix();
						matrix.postScale(widthScale, heightScale);
						// 对图片进行压缩
						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);

						ImageSpan imageSpan = new ImageSpan(getActivity(),
								newBitmap);
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						// The image covers the key from '[' through ']', so the text stays as the
						// bracketed code (which publish converts) while the field displays the
						// picture.
						spannableString
								.setSpan(
										imageSpan,
										emojiStr.indexOf('['),
										emojiStr.indexOf(']') + 1,
										Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

						// The span is appended at the end of the text, whatever the cursor
						// position.
						et_comments.append(spannableString);
					} else {
						// If decoding yields no bitmap, the plain key text is inserted at the
						// cursor and the cursor moves past it.
						String ori = et_comments.getText().toString();
						int index = et_comments.getSelectionStart();
						StringBuilder stringBuilder = new StringBuilder(ori);
						stringBuilder.insert(index, keys.get(count));
						et_comments.setText(stringBuilder.toString());
						et_comments.setSelection(index
								+ keys.get(count).length());
					}
				}
			}
		});
		return gv;
	}

	/**
	 * Returning true only for ACTION_MOVE consumes drags but lets down and up events through, so
	 * item taps still work.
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
	public void onRefresh() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		// Uses the same index endpoint as getMessage, through the four-argument PostAsyncTask
		// constructor.
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbindex", true);
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					// A result of "OOT" ends the refresh without parsing.
					if (result.equals("OOT")) {
						if (pdv_msg != null) {
							pdv_msg.notifyDidRefresh();
						}
						return;
					}
					JSONObject object = new JSONObject(result);

					if (object.getInt("code") == 1) {

						JSONObject old = cache
								.getAsJSONObject(BanJiaApplication.u_id
										+ "mbindex");
						JSONObject mes = object.getJSONObject("data");

						cache.put(BanJiaApplication.u_id + "mbindex", mes);
						JSONObject news = cache
								.getAsJSONObject(BanJiaApplication.u_id
										+ "mbindex");
						// Re-renders when there was no cached index, when the data changed, or
						// after the fragment has been paused.
						if (old == null
								|| !old.toString().equals(news.toString())
								|| isPause) {
							controlMessage(mes);
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Always ends the refresh indicator, including after parse errors.
				if (pdv_msg != null) {
					pdv_msg.notifyDidRefresh();
				}
			}
		});
		task.executeByCheckSDK();

	}

	@Override
	public void onMore() {
		// A request is already running, so only the indicator is reset.
		if (isMore) {
			pdv_msg.notifyDidMore();
		} else {
			isMore = true;
			// Page 0 means controlMessage never set a page, and the user is told there is nothing
			// more.
			if (page == 0) {
				Utils.showShortToast("没有更多了...");
				isMore = false;
			} else {
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("token", BanJiaApplication.token);
				map.put("u_id", BanJiaApplication.u_id);
				map.put("page", page);
				// The page counter advances before the response arrives. Example: page 2 is sent
				// and page becomes 3 even if this request then fails.
				page++;
				PostAsyncTask task = new PostAsyncTask(getActivity(), map,
						"/users/mbindex");
				task.setTaskCallBack(new PostCallBack() {

					@Override
					public void taskFinish(String result) {
						try {
							JSONObject object = new JSONObject(result);

							if (object.getInt("code") == 1) {
								ArrayList<Diary> newdirarys = new ArrayList<Diary>();
								int i = 0;
								JSONArray objusers = object.getJSONObject(
										"data").getJSONArray("diaries");
								for (i = 0; i < objusers.length(); ++i) {
									String json = objusers.get(i).toString();
									if (!TextUtils.isEmpty(json)
											&& !json.equals("null")) {
										Gson gson = new Gson();
										Diary spacelog = gson.fromJson(json,
												Diary.class);
										newdirarys.add(spacelog);
									}
								}
								// newdirarys is always a new list here, so only the empty case
								// triggers the toast.
								if (newdirarys == null
										|| newdirarys.isEmpty()) {
									Utils.showShortToast("没有更多了...");
								}
								// Later pages add diaries only; notices are not paged.
								for (i = 0; i < newdirarys.size(); i++) {
									diarys.add(diarys.size(),
											newdirarys.get(i));
								}
								adapter.notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						pdv_msg.notifyDidMore();
						isMore = false;
					}
				});
				task.executeByCheckSDK();
			}
			// The indicator is reset right after the request starts as well as in its callback.
			pdv_msg.notifyDidMore();
		}
	}

	@Override
	public void onResume() {
		// Sets the badge from Utils.hasNewMes(9) at once; getNews then overrides it when its
		// counts arrive.
		if (Utils.hasNewMes(9)) {
			iv_warn.setVisibility(View.VISIBLE);
		} else {
			iv_warn.setVisibility(View.GONE);
		}
		getNews();
		// Queued posts found in the database are shown straight away. When controlPushingLog
		// instead defers to checkDiary, it returns false and rendering happens in that callback.
		boolean haspc = controlPushingLog();
		if (haspc) {
			if (adapter != null) {
				adapter.refresh(noticess, diarys,
						null);
			} else {
				adapter = new HomeAdapter(this, getActivity(),
						noticess, diarys, news, this);
				adapter.beginTask();
				listview.setAdapter(adapter);
				pdv_msg.enableAutoFetchMore(true, 1);
				pdv_msg.notifyDidLoad();
			}
		}
		BanJiaApplication.isHomePage = true;
		// Restarts the adapter task that onPause stopped.
		if (adapter != null && news != null) {
			adapter.beginTask();
		}
		// BanJiaApplication.DealId names a diary to drop from the feed. It is cleared after use,
		// so the removal is applied once.
		if (!TextUtils.isEmpty(BanJiaApplication.DealId) && diarys != null) {
			for (int i = 0; i < diarys.size(); i++) {
				if (diarys.get(i).get_id().equals(BanJiaApplication.DealId)) {
					diarys.remove(i);
				}
			}
			BanJiaApplication.DealId = "";
			if (adapter != null) {
				adapter.refresh(noticess, diarys, null);
			} else {
				adapter = new HomeAdapter(this, getActivity(),
						noticess, diarys, news, this);
				adapter.beginTask();
				listview.setAdapter(adapter);
				pdv_msg.enableAutoFetchMore(true, 1);
				pdv_msg.notifyDidLoad();
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Marks the fragment as away, stops the adapter task, and sets isPause so the next refresh
		// rebuilds the feed.
		BanJiaApplication.isHomePage = false;
		isPause = true;
		if (adapter != null) {
			adapter.stopTask();
		}
		super.onPause();
	}

	@Override
	public void onAttach(Activity activity) {
		// If the host activity does not implement IBtnCallListener, the cast failure is swallowed
		// and mbtnListener stays null.
		try {
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {

		}
		super.onAttach(activity);
	}

	/**
	 * Cache first, then network. The class list is written to the cache only when it is non-empty,
	 * but resultcontrul runs on every successful response, so an empty list still clears
	 * userclasses.
	 */
	public void getClassMessage() {
		JSONObject obj = cache.getAsJSONObject(BanJiaApplication.u_id
				+ "mbClassesListByUser");
		if (obj != null) {
			resultcontrul(obj);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbClassesListByUser");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				if (result != null) {
					try {

						JSONObject object = new JSONObject(result);
						if (object.getInt("code") == 1) {
							JSONObject objusers = object.getJSONObject("data");
							JSONArray classes = objusers
									.getJSONArray("classes");
							if (classes == null || classes.length() == 0) {
							} else {
								cache.put(BanJiaApplication.u_id
										+ "mbClassesListByUser", objusers);
							}
							resultcontrul(objusers);
						}
					} catch (JSONException e) {
						// Passing null makes resultcontrul fail at data.getJSONArray after it has
						// already created a new list, so userclasses ends up empty.
						resultcontrul(null);
						e.printStackTrace();
					}
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Parses each class with Gson and copies the school id and name onto it. A class with no
	 * school id gets the placeholder id "sid" and a fixed label, so every entry has a school id.
	 * Any parse error stops the loop and keeps the classes added so far.
	 */
	public void resultcontrul(JSONObject data) {
		try {
			userclasses = new ArrayList<UserClass>();
			JSONArray classes = data.getJSONArray("classes");
			for (int i = 0; i < classes.length(); i++) {
				Gson gson = new Gson();
				UserClass userclass = gson
						.fromJson(classes.get(i).toString(), UserClass.class);
				School school = userclass.getSchool();
				if (school != null) {
					userclass.setS_id(school.get_id());
					userclass.setS_name(school.getName());
				}
				if (userclass.getS_id() == null
						|| userclass.getS_id().equals("")) {
					userclass.setS_id("sid");
					userclass.setS_name("未指定学校班级");
				}
				userclasses.add(userclass);
			}
		} catch (Exception e) {
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 1:
			// Any exception while handling the scan, including a number that fails to parse in
			// search, shows a fixed toast and then the raw scanned text.
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				try {
					search(bundle.getString("result"));					
				} catch (Exception e) {
					
					Utils.showShortToast("该二维码不是班家二维码！");
					Utils.showShortToast(bundle.getString("result"));
				}
			}
			break;
		// Request code 2 returns an edited Diary under the "diary" extra. The matching feed entry
		// is replaced, its type is set to "1", and the list is refreshed; errors are swallowed.
		case 2:

			Bundle extras = data.getExtras();
			try {
				Diary diary = (Diary) extras.getSerializable("diary");
				if (diarys != null) {
					for (int i = 0; i < diarys.size(); i++) {
						if (diarys.get(i).get_id().equals(diary.get_id())) {
							diary.setType("1");
							diarys.set(i, diary);
							if (adapter != null) {
								adapter.refresh(noticess, diarys, null);
							} else {
								adapter = new HomeAdapter(this, getActivity(), noticess, diarys, news, this);
								adapter.beginTask();
								listview.setAdapter(adapter);
								pdv_msg.enableAutoFetchMore(true, 1);
								pdv_msg.notifyDidLoad();
							}
						}
					}
				}
			} catch (Exception e) {

			}
			break;
		default:
			break;
		}
	}

	/**
	 * Parses scanned text. Text containing "banjia" and ";" keeps the part after the first ";" as
	 * a class number, e.g. "banjia;12345" gives "12345". With "?", a groupid query joins that
	 * group. Without either, the text opens in WebActivity. Text without "banjia" must parse as an
	 * integer, or it opens in WebActivity.
	 */
	private void search(String classnumber) {
		if (classnumber.contains("banjia")) {
			if (classnumber.contains(";")) {
				classnumber = classnumber.split(";")[1];
			} else {
				if (classnumber.contains("?")) {
					String message = classnumber.split("\\?")[1];
					String key = message.split("\\=")[0];
					String value = message.split("\\=")[1];
					if (key.equals("groupid")) {
						groupControl(value);
						return;
					}
				} else {
					Utils.showShortToast("解析错误！");
					Intent inte = new Intent(getActivity(), WebActivity.class);
					inte.putExtra("url", classnumber);
					startActivity(inte);
					getActivity().overridePendingTransition(R.anim.push_left_in,
							R.anim.push_left_out);
					return;
				}
			}
		} else {
			try {
				Integer.valueOf(classnumber);
			} catch (NumberFormatException e) {
				Utils.showShortToast("不是班家二维码！");
				Intent inte = new Intent(getActivity(), WebActivity.class);
				inte.putExtra("url", classnumber);
				startActivity(inte);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
				return;
			}
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("number", Integer.valueOf(classnumber));
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/classes/mbSearchClass");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						Gson gson = new Gson();
						JSONObject data = object.getJSONObject("data");
						UserClass clas = gson.fromJson(data.toString(),
								UserClass.class);
						// A class whose id is already in userclasses only produces a toast and
						// does not open.
						if (userclasses != null && !userclasses.isEmpty()) {
							for (int i = 0; i < userclasses.size(); i++) {
								if (clas.get_id().equals(
										userclasses.get(i).get_id())) {
									Utils.showShortToast("您已经在该班级！");
									return;
								}
							}
						}
						JSONObject po = data.getJSONObject("options");
						Power power = gson.fromJson(po.toString(), Power.class);
						// ClassRoomActivity reads its power, role, admin level and class from
						// these static fields, so they are set before the activity starts; the
						// intent also passes type "youke".
						ClassRoomActivity.power = power;
						ClassRoomActivity.role = "";
						ClassRoomActivity.admin = 2;
						ClassRoomActivity.userclass = clas;
						Intent intent = new Intent(getActivity(),
								ClassRoomActivity.class);
						intent.putExtra("classid", clas.get_id());
						intent.putExtra("type", "youke");
						startActivity(intent);
					} else {
						Utils.showShortToast("没有查找到到该班级！");
					}
				} catch (JSONException e) {
					Utils.showShortToast("没有查找到到该班级！");
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * The wait dialog is created here but not shown. Either join outcome goes on to
	 * getGropuMessage, and a JSON error dismisses the dialog.
	 */
	public void groupControl(final String groupid) {
		dialog = DialogUtil.getWaitDialog(getActivity(), "请稍后");
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("g_id", groupid);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/chats/mbJoinCgroup");
		task.setTaskCallBack(new PostCallBack() {
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						Utils.showShortToast("加入群成功！");
					} else {
						Utils.showShortToast("您已在该群中！");
					}
					getGropuMessage(groupid);
				} catch (JSONException e) {
					dialog.dismiss();
					Utils.showShortToast("没有查找到到该群聊");
				}
			}
		});
		task.executeByCheckSDK();
	}

	public void getGropuMessage(final String groupid) {
		// Cached group info opens the chat directly. Otherwise a separate local wait dialog is
		// shown while the info is fetched, cached under "mbGetGroupInfo"+groupid and then opened.
		String groupInfo = cache.getAsString("mbGetGroupInfo" + groupid);
		if (groupInfo != null) {
			dialog.dismiss();
			Gson gson = new Gson();
			ChatGroup group = gson.fromJson(groupInfo, ChatGroup.class);
			Intent intent = new Intent(getActivity(), ChatActivity.class);
			intent.putExtra("f_id", groupid);
			intent.putExtra("name", group.getName());
			intent.putExtra("img", "");
			intent.putExtra("type", 1);
			intent.putExtra("groupMessage", groupInfo);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
		} else {
			final Dialog dialog = DialogUtil
					.getWaitDialog(getActivity(), "正在进入！");
			dialog.show();
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("g_id", groupid);
			PostAsyncTask task = new PostAsyncTask(getActivity(), map,
					"/chats/mbGetGroupInfo");
			task.setTaskCallBack(new PostCallBack() {

				@Override
				public void taskFinish(String result) {
					dialog.dismiss();
					try {
						JSONObject object = new JSONObject(result);
						int code = object.getInt("code");
						if (code == 1) {
							Gson gson = new Gson();
							JSONObject data = object.getJSONObject("data");
							ChatGroup group = gson.fromJson(data.toString(),
									ChatGroup.class);
							// The requested id is written onto the parsed group before caching, so
							// both the cached JSON and the chat extra carry it.
							group.set_id(groupid);
							cache.put("mbGetGroupInfo" + groupid,
									gson.toJson(group));
							Intent intent = new Intent(getActivity(),
									ChatActivity.class);
							intent.putExtra("f_id", groupid);
							intent.putExtra("name", group.getName());
							intent.putExtra("img", "");
							intent.putExtra("type", 1);
							intent.putExtra("groupMessage", gson.toJson(group));
							startActivity(intent);
							getActivity()
									.overridePendingTransition(
											R.anim.push_left_in,
											R.anim.push_left_out);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					dialog.dismiss();
				}
			});
			task.executeByCheckSDK();

		}
	}

	/**
	 * Any push message triggers a full feed refresh.
	 */
	@Override
	public void getPushMessages(String str) {
		onRefresh();
	}

	/**
	 * Loads this user's queued PostingData rows with type 1. Rows in state -1 are joined into a
	 * comma list and checked on the server by checkDiary, and the method returns false. Otherwise
	 * it starts PostAsyncService, prepends a placeholder Diary for each row whose id is not
	 * already listed, and returns true when rows exist.
	 */
	public boolean controlPushingLog() {

		ArrayList<PostingData> newpd = (ArrayList<PostingData>) db.findAllByWhere(PostingData.class, "u_id=\""
				+ BanJiaApplication.u_id + "\" and type=1");
		boolean hasclass = false;
		if (newpd != null && !newpd.isEmpty()) {
			String pidall = "";
			for (int i = 0; i < newpd.size(); i++) {
				if (newpd.get(i).getState() == -1) {
					pidall += newpd.get(i).getId() + ",";
				}
			}
			if (!pidall.equals("")) {
				// Trailing comma removed. Example: "a,b," becomes "a,b".
				checkDiary(pidall.substring(0, pidall.length() - 1), newpd);
			} else {
				Intent intent = new Intent(getActivity(), PostAsyncService.class);
				getActivity().startService(intent);
				for (int i = 0; i < newpd.size(); i++) {
					PostingData pd = newpd.get(i);
					PushingLog log = gson.fromJson(
							pd.getContent(),
							PushingLog.class);
					UserMessage um = new UserMessage();
					um.set_id(BanJiaApplication.u_id);
					um.setImg_icon(BanJiaApplication.img);
					um.setName(BanJiaApplication.r_name);
					um.setRole("");
					// Builds the placeholder from the queued JSON: location, text, image paths and
					// coordinates, with empty comment and like lists.
					Detail detail = new Detail(
							log.getAdd(),
							new ArrayList<>(),
							log.getContent(),
							log.getDrr().toArray(new String[0]),
							log.getLat(),
							log.getLng(),
							new ArrayList<>());
					// Both timestamps are the current time in seconds, and the row state is stored
					// as the diary's type string.
					Diary dia = new Diary(pd.getId(), um, 0, new Created(
							System.currentTimeMillis() / 1000 + "", ""), detail,
							0, new Created(System.currentTimeMillis() / 1000
									+ "", ""), (pd.getState() + ""),
							log.getC_id(), "", false, false);
					// diarys is still null before the first index load, so a new list is created.
					if (diarys == null) {
						diarys = new ArrayList<Diary>();
						diarys.add(0, dia);
					} else {
						boolean has = false;
						for (int j = 0; j < diarys.size(); j++) {
							if (diarys.get(j).get_id().equals(dia.get_id())) {
								has = true;
							}
						}
						if (!has) {
							diarys.add(0, dia);
							layout_dn.setVisibility(View.GONE);
							pdv_msg.setVisibility(View.VISIBLE);
						}
					}
					hasclass = true;
				}
			}
		}
		return hasclass;
	}

	/**
	 * Sends the comma list as "hash". The response maps each id to a boolean: rows in state -1
	 * marked true are deleted from the database, and every other row becomes a placeholder as in
	 * controlPushingLog. The adapter is then refreshed or created.
	 */
	private void checkDiary(String checkdiary, final ArrayList<PostingData> newpd) {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("hash", checkdiary);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/Diaries/mbCheckHash");
		task.setTaskCallBack(new PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					int code = object.getInt("code");
					if (code == 1) {
						JSONObject data = object.getJSONObject("data");
						Intent intent = new Intent(getActivity(), PostAsyncService.class);
						getActivity().startService(intent);
						for (int i = 0; i < newpd.size(); i++) {
							if (newpd.get(i).getState() == -1
									&& data.getBoolean(newpd.get(i).getId())) {
								db.deleteByWhere(
										PostingData.class,
										"id=\"" + newpd.get(i).getId()
												+ "\"");
							} else {
								PostingData pd = newpd.get(i);

								PushingLog log = gson
										.fromJson(
												pd.getContent(),
												PushingLog.class);

								UserMessage um = new UserMessage();
								um.set_id(BanJiaApplication.u_id);
								um.setImg_icon(BanJiaApplication.img);
								um.setName(BanJiaApplication.r_name);
								um.setRole("");
								Detail detail = new Detail(
										log.getAdd(),
										new ArrayList<>(),
										log.getContent(),
										log.getDrr()
												.toArray(new String[0]),
										log.getLat(),
										log.getLng(),
										new ArrayList<>());
								Diary dia = new Diary(pd.getId(),
										um,
										0,
										new Created(
												System.currentTimeMillis()
														/ 1000 + "",
												""),
										detail,
										0,
										new Created(
												System.currentTimeMillis()
														/ 1000 + "",
												""), (pd.getState() + ""),
										log.getC_id(), "", false, false);
								if (diarys == null) {
									diarys = new ArrayList<Diary>();
									diarys.add(0, dia);
								} else {
									boolean has = false;
									for (int j = 0; j < diarys
											.size(); j++) {
										if (diarys.get(j)
												.get_id()
												.equals(dia.get_id())) {
											has = true;
										}
									}
									if (!has) {
										diarys.add(0, dia);
										layout_dn.setVisibility(View.GONE);
										pdv_msg.setVisibility(View.VISIBLE);
									}
								}
							}
						}
						if (adapter != null) {
							adapter.refresh(noticess,
									diarys, null);
						} else {
							adapter = new HomeAdapter(HomeFragment.this,
									getActivity(), noticess,
									diarys, news, HomeFragment.this);
							adapter.beginTask();
							listview.setAdapter(adapter);
							pdv_msg.enableAutoFetchMore(true, 1);
							pdv_msg.notifyDidLoad();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Post-service outcome: type -1 removes the diary with that id, type -2 sets its type to "-1"
	 * and refreshes, and any other type triggers onRefresh. Nothing happens while diarys is null.
	 */
	@Override
	public void onFinsh(String id, int type) {
		if (diarys != null) {
			if (type == -1) {
				for (int j = 0; j < diarys.size(); j++) {
					if (diarys.get(j).get_id().equals(id)) {
						diarys.remove(j);
					}
				}
				if (adapter != null) {
					adapter.refresh(noticess, diarys, null);
				} else {
					adapter = new HomeAdapter(HomeFragment.this,
							getActivity(), noticess, diarys, news, this);
					adapter.beginTask();
					listview.setAdapter(adapter);
					pdv_msg.enableAutoFetchMore(true, 1);
					pdv_msg.notifyDidLoad();
				}
			} else if (type == -2) {
				for (int j = 0; j < diarys.size(); j++) {
					if (diarys.get(j).get_id().equals(id)) {
						diarys.get(j).setType("-1");
						if (adapter != null) {
							adapter.refresh(noticess, diarys, null);
						} else {
							adapter = new HomeAdapter(HomeFragment.this,
									getActivity(), noticess, diarys, news, this);
							adapter.beginTask();
							listview.setAdapter(adapter);
							pdv_msg.enableAutoFetchMore(true, 1);
							pdv_msg.notifyDidLoad();
						}
					}
				}
			} else {
				onRefresh();
			}
		}
	}

	@Override
	public void getPushMessagesAll(String type) {
		if (type == null) {
			return;
		}
		// Only these four push types turn the badge on; this method never hides it.
		if (type.equals("chat") || type.equals("c_apply")
				|| type.equals("f_apply") || type.equals("notice")) {
			iv_warn.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Opens the comment box for a plain comment. The keyboard is requested 100 ms later through
	 * handler, after the panel has been made visible and focused.
	 */
	@Override
	public void commentClick(int position, int heigh, Diary diary) {
		this.diary = diary;
		listview.setSelection(position);		
		layout_pc.setVisibility(View.VISIBLE);
		et_comments.setFocusable(true);
		et_comments.setFocusableInTouchMode(true);
		et_comments.requestFocus();
		commentreply = null;
		et_comments.setHint("");
		handler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Message 1 shows the soft keyboard; commentClick and commentReply send it with a delay.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showSoftInput(getActivity());
				break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public void commentChange(boolean isAdd) {

	}

	/**
	 * Same as commentClick, but it also keeps the comment being replied to, so publish adds the
	 * rp_id and rp_name fields, and the hint shows that comment's author.
	 */
	@Override
	public void commentReply(Comments comment, Diary diary) {
		this.diary = diary;		
		layout_pc.setVisibility(View.VISIBLE);
		et_comments.setFocusable(true);
		et_comments.setFocusableInTouchMode(true);
		et_comments.requestFocus();
		commentreply = comment;
		et_comments.setHint("回复:" + comment.getBy().getName());
		handler.sendEmptyMessageDelayed(1, 100);

	}
}
