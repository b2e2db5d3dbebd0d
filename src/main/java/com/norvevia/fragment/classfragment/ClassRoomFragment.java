/*
 * Shows a class's diary feed in a pull-down list and lets the user comment on or reply to entries
 * through a bottom input bar with a paged face picker. onActivityCreated runs init (view lookups,
 * FinalDb, ACache, face keys), then control (listeners and add-button permissions), then
 * initFacePage, then getClassDirary, which draws the cached list JSON at once and then fetches a
 * fresh copy. The server's list is cached under class id + user id + "mbGetDiariesList", and the
 * screen is redrawn only when a new copy differs. Local unsent posts (PostingData rows) are merged
 * at the top of dirarys by controlPushingLog or checkDiary. commentClick and commentReply set
 * diary and commentreply, which publish then reads.
 */
package com.norvevia.fragment.classfragment;

import android.app.Dialog;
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
import android.text.format.Time;
import android.text.style.ImageSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.ClassRoomActivity;
import com.norvevia.activity.PushLogActivity;
import com.norvevia.activity.R;
import com.norvevia.adapter.ClassRoomAdapter;
import com.norvevia.adapter.FaceAdapter;
import com.norvevia.adapter.FacePageAdeapter;
import com.norvevia.cache.ACache;
import com.norvevia.dao.CommentCall;
import com.norvevia.entity.Comments;
import com.norvevia.entity.Created;
import com.norvevia.entity.Detail;
import com.norvevia.entity.Diary;
import com.norvevia.entity.PostingData;
import com.norvevia.entity.Power;
import com.norvevia.entity.PushingLog;
import com.norvevia.entity.UserMessage;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.service.PostAsyncService;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.PullDownView;
import com.norvevia.view.face.CirclePageIndicator;
import com.norvevia.view.face.JazzyViewPager;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.listener.PauseOnScrollListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tsz.afinal.FinalDb;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 班级圈
 * 
 */
public class ClassRoomFragment extends Fragment implements View.OnClickListener,
		PullDownView.OnPullDownListener, AdapterView.OnItemClickListener, CommentCall,PostAsyncService.LogpostCallBack {
	// 返回按钮
	private LinearLayout iv_back;
	// 班级名称
	private String classname;
	// 学校名
	private String schoolname;
	// 添加按钮
	private Button iv_add;
	// 封装了 ListView 的 PullDownView
	private PullDownView pull_down_view;
	// ListView
	private ListView mListView;
	// ListView 的 Adapter
	private ClassRoomAdapter mAdapter;
	/**
	 * Pager holding the five face grids; the page the user is on is tracked in currentPage through
	 * the indicator listener.
	 */
	private JazzyViewPager faceViewPager;
	// 表情图标
	private ImageButton face_btn;
	// layout
	private LinearLayout faceLinearLayout;
	// 发送框
	private LinearLayout layout_pc;
	// 输入框
	private EditText et_comments;
	/**
	 * Send button of the comment bar; a click routes to publish.
	 */
	private Button bu_publish;
	// 对象
	private Diary diary;
	// 回复对象
	private Comments commentreply;
	/**
	 * Backing list handed to the adapter. controlDiraryMessage replaces it, onMore appends to it,
	 * and pending local posts are inserted at index 0. It stays null until the first load or
	 * pending merge.
	 */
	private ArrayList<Diary> dirarys = null;
	/**
	 * Local store that holds this user's PostingData rows for posts not yet confirmed by the
	 * server.
	 */
	private FinalDb db;
	/**
	 * Holds the last list response per class and user, so the feed can be drawn before the network
	 * answers.
	 */
	private ACache cache;
	/**
	 * Parses each PostingData content string into a PushingLog.
	 */
	private Gson gson;
	// 页数
	private int page = 0;
	// 月份
	private int month = 0;
	// 是否加载更多
	private boolean isMore = false;
	// 是否显示表情
	private boolean isFaceShow = false;
	// 表情key
	private List<String> keys;
	/**
	 * Index of the visible face page; getGridView multiplies it by BanJiaApplication.NUM to find a
	 * face's position in the full face list.
	 */
	private int currentPage = 0;
	/**
	 * Set true in onPause and not reset anywhere here. Once it is set, onRefresh redraws even when
	 * the fetched data matches the cache.
	 */
	private boolean isPause = false;
	/**
	 * Wait dialog shown only when there is no cached list; dismissed when the first fetch returns.
	 */
	private Dialog dialog;
	/**
	 * Inflated once and reused when the view is recreated, so the same view tree and its state
	 * survive.
	 */
	private View rootView;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflate only on the first call; later calls return the same view object.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_classroom, container,
					false);
		}
		// A view can have only one parent, so the reused root is detached from its old container
		// before it is returned; adding it again without this would throw.
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first because control, initFacePage and getClassDirary use the fields it
		// sets. Views are found through getActivity().findViewById, so the activity's layout must
		// already be in place, which holds by this callback.
		init();
		control();
		// 表情
		initFacePage();
		// ClassRoomActivity.userclass is read here. If it is null, or anything else throws, the
		// user is sent back instead of seeing an empty screen.
		try {
			getClassDirary(ClassRoomActivity.userclass.getS_name(),ClassRoomActivity.userclass.getName());
		
		} catch (Exception e) {
			
			getActivity().onBackPressed();
			e.printStackTrace();
		}
	}

	/******************************* 下拉刷新事件 ***************************************/
	@Override
	public void onRefresh() {
		// No page or month is sent, so this asks for the newest part of the list, the same request
		// as the first load.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", ClassRoomActivity.classid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/v11/Diaries/mbGetDiariesList", true);
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {
				// Stops the pull indicator before parsing, so it stops even when the result cannot
				// be parsed.
				if (pull_down_view != null) {
					pull_down_view.notifyDidRefresh();
				}
				try {
					// A result equal to the literal "OOT" is skipped without parsing.
					if (!result.equals("OOT")) {
						JSONObject object = new JSONObject(result);
						final int code = object.getInt("code");
						if (code == 1) {
							JSONObject data = object.getJSONObject("data");
							// The old copy is read before put so that it can be compared with the
							// new one.
							JSONObject old = cache.getAsJSONObject(ClassRoomActivity.classid
									+ BanJiaApplication.u_id
									+ "mbGetDiariesList");
							cache.put(ClassRoomActivity.classid
									+ BanJiaApplication.u_id
									+ "mbGetDiariesList", data);
							// Re-read after put so both sides are compared in the cache's
							// serialized form, not as the raw response object.
							JSONObject newob = cache
									.getAsJSONObject(ClassRoomActivity.classid
											+ BanJiaApplication.u_id
											+ "mbGetDiariesList");
							// Redraws when nothing was cached before, when the content changed, or
							// once the fragment has been paused at least once.
							if (old == null || !old.toString().equals(newob.toString()) || isPause) {
								controlDiraryMessage(data, schoolname, classname);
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

	/******************************* 加载更多事件 ***************************************/
	@Override
	public void onMore() {
		// 游客不能加载更多

		if (ClassRoomActivity.type != null
				&& !ClassRoomActivity.type.equals("")) {
			
			// A non-empty ClassRoomActivity.type marks a visitor. No request is made; only the
			// more-indicator is closed.
			Utils.showShortToast("游客访问限制，赶快加入班级吧！");
			pull_down_view.notifyDidMore();
		} else {
			// 是否正在加载更多
			if (isMore) {
				// A load is already in flight, so this pull only closes the indicator.
				pull_down_view.notifyDidMore();
			} else {
				// isMore is raised before the request and cleared in the callback, so pulls made
				// during the request are ignored.
				isMore = true;
				// month comes from the last server response; 0 means there is nothing older. For
				// example, a response with month 0 makes the next pull show "没有更多了..." without a
				// request.
				if (month == 0) {
					Utils.showShortToast("没有更多了...");
					isMore = false;
				} else {
					// 加载数据
					Map<String, Object> map = new HashMap<String, Object>();
					// Sends the page and month cursor saved from the previous response.
					map.put("c_id", ClassRoomActivity.classid);
					map.put("token", BanJiaApplication.token);
					map.put("u_id", BanJiaApplication.u_id);
					map.put("page", page);
					map.put("month", month);
					PostAsyncTask task = new PostAsyncTask(getActivity(), map,
							"/v11/Diaries/mbGetDiariesList");
					task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
						@Override
						public void taskFinish(String result) {
							try {
								JSONObject object = new JSONObject(result);
								final int code = object.getInt("code");
								if (code == 1) {
									// Parsed into a separate list so that only valid entries are
									// appended.
									ArrayList<Diary> newdirarys = new ArrayList<Diary>();
									JSONObject data = object
											.getJSONObject("data");
									JSONArray objusers = data
											.getJSONArray("posts");
									for (int i = 0; i < objusers.length(); i++) {
										String json = objusers.get(i)
												.toString();
										// Skips empty entries and ones serialized as the text
										// "null".
										if (!TextUtils.isEmpty(json)
												&& !json.equals("null")) {
											Gson gson = new Gson();
											Diary spacelog = gson.fromJson(
													json, Diary.class);
											// Keeps only diaries with a real id and a detail
											// block, the same filter controlDiraryMessage uses.
											if (spacelog.get_id() != null
													&& !spacelog.get_id()
															.equals("null")
													&& spacelog.getDetail() != null) {
												newdirarys.add(spacelog);
											}
										}
									}
									// The next request asks for the page after the one returned:
									// if the server answers page 2, the next onMore sends 3.
									page = data.getInt("page");
									page++;
									month = data.getInt("month");
									// Appended to the end of the same list object the adapter
									// holds, so notifyDataSetChanged is enough without refresh.
									for (int i = 0; i < newdirarys.size(); i++) {
										dirarys.add(dirarys.size(),
												newdirarys.get(i));
									}
									mAdapter.notifyDataSetChanged();
								}
							} catch (Exception e) {

								e.printStackTrace();
							}
							// Cleared even after a parse failure, so the next pull can retry.
							isMore = false;
						}
					});
					task.executeByCheckSDK();
				}
				// The indicator is closed right after the request starts, not when it completes.
				pull_down_view.notifyDidMore();
			}

		}

	}

	/**
	 * Item taps are registered in control but do nothing; comment actions come through the
	 * CommentCall methods instead.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
	}

	/**
	 * Cache-first load. A cached copy is drawn at once, then the network copy replaces it only if
	 * it differs. The parameters are only passed through to controlDiraryMessage.
	 */
	public void getClassDirary(final String schoolname, final String classname) {

		// The cache key joins class id, user id and the endpoint name, so each user and class has
		// its own copy.
		final JSONObject data = cache.getAsJSONObject(ClassRoomActivity.classid
				+ BanJiaApplication.u_id + "mbGetDiariesList");

		// With no cache there is nothing to show, so a wait dialog covers the fetch.
		if (data == null) {

			dialog = DialogUtil.getWaitDialog(getActivity(), "加载中");
			dialog.show();
		} else {
			controlDiraryMessage(data, schoolname, classname);
		}

		// No page or month, so the first part of the list is requested.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("c_id", ClassRoomActivity.classid);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);

		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/v11/Diaries/mbGetDiariesList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@SuppressWarnings("null")
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					final int code = object.getInt("code");
					if (code == 1) {

						JSONObject data = object.getJSONObject("data");
						// The previous copy is read before put, for the comparison below.
						JSONObject oldjs = cache
								.getAsJSONObject(ClassRoomActivity.classid
										+ BanJiaApplication.u_id
										+ "mbGetDiariesList");
						cache.put(ClassRoomActivity.classid
						+ BanJiaApplication.u_id + "mbGetDiariesList", data);
						JSONObject newjs = cache
								.getAsJSONObject(ClassRoomActivity.classid
										+ BanJiaApplication.u_id
										+ "mbGetDiariesList");
						// With no earlier cache, the fresh data is drawn. With an equal cache
						// nothing is redrawn, because the list drawn at the top of this method
						// already matches.
						if (oldjs == null) {
							controlDiraryMessage(data, schoolname, classname);

						} else if(oldjs!=null&&!oldjs.toString().equals(
								newjs.toString())) {
							if (!oldjs.toString().equals(newjs.toString())) {

								controlDiraryMessage(data, schoolname,
										classname);
							}
						}
					}
					
				} catch (Exception e) {
					// On any failure, passing null makes controlDiraryMessage throw inside its own
					// try, which shows the empty-list hint and stops the load indicator.
					controlDiraryMessage(null, schoolname, classname);

					e.printStackTrace();
				}
				// Closes the wait dialog whether the fetch succeeded or failed.
				if(dialog!=null&&dialog.isShowing()){
					dialog.dismiss();
				}
			}

		});
		task.executeByCheckSDK();
	}

	/**
	 * Rebuilds dirarys from one list response, stores the paging cursor, merges pending local
	 * posts, and then creates or refreshes the adapter.
	 */
	public void controlDiraryMessage(JSONObject data, String schoolname,
			String classname) {
		// A new list on each call, so the adapter receives a fresh list, and later appends in
		// onMore go into this one.
		dirarys = new ArrayList<Diary>();
		try {
			JSONArray objusers = data.getJSONArray("posts");
			for (int i = 0; i < objusers.length(); i++) {
				String json = objusers.get(i).toString();
				if (!TextUtils.isEmpty(json) && !json.equals("null")) {
					Gson gson = new Gson();
					Diary spacelog = gson.fromJson(json, Diary.class);
					if (spacelog.get_id() != null
							&& !spacelog.get_id().equals("null")
							&& spacelog.getDetail() != null) {
						dirarys.add(spacelog);
					}
				}
			}
			// page is stored one past the server's value and month as is; onMore sends both back.
			page = data.getInt("page");
			month = data.getInt("month");
			page++;
			
			// Pending local posts for this class are put at the top before the adapter sees the
			// list. The return value is not needed here because a redraw follows anyway.
			controlPushingLog();	
			
			// The first call creates the adapter, enables auto fetch-more and marks the load done.
			// Later calls only refresh.
			if (mAdapter != null) {
				mAdapter.refresh(dirarys);
			} else {
				mAdapter = new ClassRoomAdapter(this, getActivity(), schoolname,
						classname, dirarys, this);
				mListView.setAdapter(mAdapter);
				// 需要加载更多
				pull_down_view.enableAutoFetchMore(true, 1);
				// 提示已经刷新
				pull_down_view.notifyDidLoad();
			}

			// The empty hint is shown to members (type null) who are not students, and to students
			// only inside their visit window.
			if (dirarys == null || dirarys.isEmpty()) {

				if (ClassRoomActivity.type == null
						&& (!ClassRoomActivity.role.equals("students") || visitTime())) {
				
					Utils.showShortToast("还没有空间日记哦！马上点击右上角添加吧！");
				}
			}

		} catch (Exception e) {
			// Reached when data is null or lacks posts, page or month. The same hint is shown, and
			// notifyDidLoad stops the indicator.
			if (ClassRoomActivity.type == null
					&& (!ClassRoomActivity.role.equals("students") || visitTime())) {
			
				Utils.showShortToast("还没有空间日记哦！马上点击右上角添加吧！");
			}
			pull_down_view.notifyDidLoad();

			e.printStackTrace();
		}

	}

	/******************************* 组件初始化 ***************************************/
	public void init() {
		// Registers this fragment with PostAsyncService so it receives onFinsh when a background
		// post finishes.
		PostAsyncService.setPostFinshCallBack(this);
		db = FinalDb.create(getActivity());
		cache = ACache.get(getActivity());
		gson = new Gson();
		iv_back = (LinearLayout) getActivity().findViewById(R.id.iv_back);
		iv_add = (Button) getActivity().findViewById(R.id.iv_add);
		pull_down_view = (PullDownView) getActivity().findViewById(
				R.id.pull_down_view);
		// The ListView is owned by PullDownView and is taken from it, not from the layout.
		mListView = pull_down_view.getListView();
		faceViewPager = (JazzyViewPager) getActivity().findViewById(
				R.id.face_pager);
		face_btn = (ImageButton) getActivity().findViewById(R.id.face_btn);
		faceLinearLayout = (LinearLayout) getActivity().findViewById(
				R.id.face_ll);
		layout_pc = (LinearLayout) getActivity().findViewById(R.id.layout_pc);
		et_comments = (EditText) getActivity().findViewById(R.id.et_comments);
		bu_publish = (com.norvevia.view.ImageButton) getActivity().findViewById(
				R.id.bu_publish);
		// keys takes the face map's key order. getGridView indexes both keys and the map's values
		// array with the same count, so the two orders must line up.
		Set<String> keySet = BanJiaApplication.getInstance().getFaceMap()
				.keySet();
		keys = new ArrayList<String>();
		keys.addAll(keySet);
	}

	/******************************* 组件事件控制 ***************************************/
	public void control() {
		// All click handling is routed through onClick.
		iv_back.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		// 设置下拉刷新事件
		pull_down_view.setOnPullDownListener(this);
		// 设置 item touch事件
		mListView.setOnItemClickListener(this);
		face_btn.setOnClickListener(this);
		mListView.setDivider(null);
		// A transparent selector removes the pressed highlight on list rows.
		mListView.setSelector(new ColorDrawable(0));
		bu_publish.setOnClickListener(this);
		

		// Visitors cannot add diaries.
		if (ClassRoomActivity.type != null
				&& !ClassRoomActivity.type.equals("")) {
			iv_add.setVisibility(View.INVISIBLE);
		}
		// Guards the permission checks against a missing role or power object.
		try {
			// Students and parents each lose the add button when their own permission field equals
			// 2.
			if (ClassRoomActivity.role.equals("students")) {
				if (ClassRoomActivity.power.getS_s_d() == 2) {
					
					iv_add.setVisibility(View.INVISIBLE);
				}
			} else if (ClassRoomActivity.role.equals("parents")) {
				if (ClassRoomActivity.power.getP_s_d() == 2) {
					iv_add.setVisibility(View.INVISIBLE);
				}
			}
			// Students also lose the add button outside their visit window.
			if (ClassRoomActivity.role.equals("students") && !visitTime()) {
				iv_add.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {

			e.printStackTrace();
		}
		// Image loading pauses while the list is dragged or flung. The inner listener is wrapped
		// so it still receives scroll events.
		mListView.setOnScrollListener(new PauseOnScrollListener(BanJiaApplication
				.getImageLoader(), true, true,
				new AbsListView.OnScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView arg0,
							int scrollState) {
						// When the user starts dragging the list, the comment bar, the keyboard
						// and the face panel all close, and the face flag is reset to match.
						if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL) {
							

							layout_pc.setVisibility(View.GONE);
							Utils.hideSoftInput(getActivity());
							faceLinearLayout.setVisibility(View.GONE);
							isFaceShow = false;
						}

					}

					@Override
					public void onScroll(AbsListView arg0, int arg1, int arg2,
							int arg3) {

					}
				}));
		// The first-run prompt appears only to users who can see the add button. The stored flag
		// makes it show once.
		if (iv_add.getVisibility() == View.VISIBLE) {
			boolean isFirstClassRoom = SharedUtils.getBoolean(
					"isFirstClassRoom", true);
			if (isFirstClassRoom) {
				DialogUtil.promptDialog(getActivity(),3, null).show();
				SharedUtils.setBoolean("isFirstClassRoom", false);
			}
		}
	}
/**
 * 探访的时间
 */
	private boolean visitTime() {
		// Returns whether the current hour (0–23, from the system clock) is inside the visit
		// window set by power.getS_v_t().
		boolean visit = false;

		Time t = new Time();
		t.setToNow(); // 取得系统时间。
		int hour = t.hour;
		Power power =ClassRoomActivity.power;
		// Value 0 allows from 17:00, 1 allows at any hour, and 2 allows from 19:00; any other
		// value allows nothing. For example, at hour 18, value 0 gives true and value 2 gives
		// false.
		switch (power.getS_v_t()) {
		case 0:
			if (hour >= 17) {
				// 允许
				visit = true;
			}
			break;
		case 1:
			
				visit = true;
			
			break;
		case 2:
			
			if (hour >= 19) {
				// 允许
				visit = true;
			}
			break;
		}

		return visit;
		

	}

	/******************************* 动态表情 ***************************************/

	@SuppressWarnings("deprecation")
	private void initFacePage() {
		List<View> lv = new ArrayList<View>();
		// Five grid pages; each FaceAdapter receives its page index.
		for (int i = 0; i < 5; i++) {
			lv.add(getGridView(i));
		}
		FacePageAdeapter adapter = new FacePageAdeapter(lv, faceViewPager);
		faceViewPager.setAdapter(adapter);
		// Restores the page last viewed, which stays 0 until the user swipes.
		faceViewPager.setCurrentItem(currentPage);
		CirclePageIndicator indicator = (CirclePageIndicator) getActivity()
				.findViewById(R.id.indicator);
		// The page listener is set on the indicator after binding it to the pager, and it keeps
		// currentPage in step with swipes.
		indicator.setViewPager(faceViewPager);
		adapter.notifyDataSetChanged();
		// The face panel stays hidden until the face button is pressed.
		faceLinearLayout.setVisibility(View.GONE);
		indicator
				.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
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

	@SuppressWarnings("deprecation")
	private GridView getGridView(final int i) {
		GridView gv = new GridView(getActivity());
		// Seven columns per row in each face page.
		gv.setNumColumns(7);
		gv.setSelector(new ColorDrawable(Color.TRANSPARENT));
		gv.setBackgroundColor(Color.TRANSPARENT);
		gv.setCacheColorHint(Color.TRANSPARENT);
		gv.setHorizontalSpacing(1);
		gv.setVerticalSpacing(1);
		gv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		gv.setGravity(Gravity.CENTER);
		gv.setAdapter(new FaceAdapter(getActivity(), i));
		// Touch moves are swallowed so the grid itself does not scroll.
		gv.setOnTouchListener(forbidenScroll());
		gv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Position NUM, right after the NUM faces of a page, is the delete key.
				if (arg2 == BanJiaApplication.NUM) {// 如果点击了最后一个回退按钮,则调用删除键事件
					int selection = et_comments.getSelectionStart();
					String text = et_comments.getText().toString();
					// If the character before the cursor is ']' and a '[' exists before it, the
					// whole bracketed token is removed. For example, with "hi[ab]" and the cursor
					// at 6, start is 2 and "[ab]" is deleted, leaving "hi". Otherwise one
					// character is removed.
					if (selection > 0) {
						String text2 = text.substring(selection - 1, selection);
						int start = text.lastIndexOf("[", selection - 1);
						if ("]".equals(text2) && start >= 0) {
							int end = selection;
							et_comments.getText().delete(start, end);
							return;
						}
						et_comments.getText().delete(selection - 1, selection);
					}
				} else { // 如果点击了表情
					// The index in the full face list is the page offset plus the position. On the
					// second page (index 1), position 3 gives NUM + 3.
					int count = currentPage * BanJiaApplication.NUM + arg2;// 计算在表情data中的位置

					Bitmap bitmap = BitmapFactory.decodeResource(
							getResources(),
							BanJiaApplication.getInstance().getFaceMap()
									.values().toArray(new Integer[0])[count]);
					if (bitmap != null) {
						// The face is scaled to 40×40 pixels. For example, an 80×60 bitmap gives
						// widthScale 0.5 and heightScale about 0.667.
						int rawHeigh = bitmap.getHeight();

						int rawWidth = bitmap.getWidth();

						int newHeight = 40;

						int newWidth = 40;

						// 计算缩放因子

						float heightScale = ((float) newHeight) / rawHeigh;

						float widthScale = ((float) newWidth) / rawWidth;
						// 新建立矩阵

						Matrix matrix = new Matrix();

						matrix.postScale(widthScale, heightScale);

						// 按新的矩阵从原图中切出图片

						Bitmap newBitmap = Bitmap.createBitmap(bitmap, 0, 0,
								rawWidth, rawHeigh, matrix, true);

						ImageSpan imageSpan = new ImageSpan(getActivity(),
								newBitmap);
						// The image span covers the key from '[' through ']' inclusive, so the key
						// text is shown as the picture.
						String emojiStr = keys.get(count);
						SpannableString spannableString = new SpannableString(
								emojiStr);
						spannableString.setSpan(imageSpan,
								emojiStr.indexOf('['), emojiStr.indexOf(']') + 1,
								Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
						// The face is appended at the end of the text, not at the cursor.
						et_comments.append(spannableString);
					} else {
						// With no bitmap, the plain key text is inserted at the cursor and the
						// cursor is moved just past it.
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
	 * 禁止表情网格滑动
	 */
	private View.OnTouchListener forbidenScroll() {
		return new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				// Only ACTION_MOVE is consumed; down and up events pass through, so taps on faces
				// still work.
				if (event.getAction() == MotionEvent.ACTION_MOVE) {
					return true;
				}
				return false;
			}
		};
	}

	/******************************* 组件点击事件 ***************************************/
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_back:

			// && binds tighter than ||, so visitors or admins simply go back. Everyone else
			// reopens LeftDrawerSample with u_id and token, and this activity is finished.
			if (ClassRoomActivity.type != null
					&& !ClassRoomActivity.type.equals("")
					|| ClassRoomActivity.isAdmin) {

				getActivity().onBackPressed();

			} else {
				Intent intent = new Intent(getActivity(),
						LeftDrawerSample.class);
				intent.putExtra("u_id", BanJiaApplication.u_id);
				intent.putExtra("token", BanJiaApplication.token);
				startActivity(intent);
				getActivity().finish();
				getActivity().overridePendingTransition(R.anim.push_right_in,
						R.anim.push_right_out);
			}
			break;
		case R.id.iv_add: // 添加空间日记按钮

			// pushType is set to 0 before PushLogActivity opens with type 0.
			BanJiaApplication.pushType=0;
			// 跳转到发布空间日记界面
			Intent intent = new Intent(getActivity(), PushLogActivity.class);
			intent.putExtra("type", 0);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		case R.id.face_btn: // 表情按钮
			// Toggles between the face panel and the keyboard. The button icon shows which one a
			// tap will bring up next.
			if (!isFaceShow) {// 当前表情没显示的时候
				face_btn.setImageResource(R.drawable.keyboard);
				Utils.hideSoftInput(getActivity());
				faceLinearLayout.setVisibility(View.VISIBLE);
				isFaceShow = true;
			} else {
				// Plain text input is restored before focus and the keyboard return.
				et_comments.setInputType(InputType.TYPE_CLASS_TEXT);
				et_comments.requestFocus();
				Utils.showSoftInput(getActivity());
				face_btn.setImageResource(R.drawable.chat_icon);
				faceLinearLayout.setVisibility(View.GONE);
				isFaceShow = false;// 表示当前表情未显示
			}
			break;
		case R.id.bu_publish:// 发布按钮
			// 发布
			publish();
			break;
		default:
			break;
		}

	}

	/**
	 * 发布评论
	 */
	@SuppressWarnings("deprecation")
	public void publish() {
		// 回去输入框内容

		final String content = et_comments.getText().toString()
				.replace("[", ":").replace("]", ":");
		// The blank check runs on the text after every '[' and ']' has become ':', so "[ab]" is
		// sent as ":ab:".
		if (StringUtils.isBlank(content)) {
			Utils.showShortToast("请输入评论内容！");
		} else {
			// The bar is cleared and closed before the request starts, so the typed text is gone
			// even if posting fails.
			et_comments.setText("");
			layout_pc.setVisibility(View.GONE);
			Utils.hideSoftInput(getActivity());
			faceLinearLayout.setVisibility(View.GONE);
			isFaceShow = false;
			Map<String, Object> map = new HashMap<String, Object>();
			// diary was set by commentClick or commentReply, so one of them must run before
			// publish.
			map.put("p_id", diary.get_id());
			map.put("c_id", ClassRoomActivity.classid);
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("content", content);
			// A reply also sends the id and name of the author being answered.
			if (commentreply != null) {
				map.put("rp_id", commentreply.getBy().get_id());
				map.put("rp_name", commentreply.getBy().getName());
			}
			PostAsyncTask task = new PostAsyncTask(getActivity(), map,
					"/Diaries/mbDiariesComment");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
				@Override
				public void taskFinish(String result) {

					try {
						JSONObject object = new JSONObject(result);
						final int code = object.getInt("code");
						// comid stays -1 if the response has no data or no comm_id, and the local
						// comment then gets the id "-1".
						int comid = -1;
						try {
							JSONObject data = object.getJSONObject("data");
							comid = data.getInt("comm_id");
						} catch (Exception e) {

							e.printStackTrace();
						}
						if (code == 1) {
							// On success the matching diary is updated in place: its count goes up
							// by one and the comment is appended without refetching the list.
							for (int i = 0; i < dirarys.size(); i++) {
								if (diary.get_id().equals(
										dirarys.get(i).get_id())) {
									dirarys.get(i).setComments_num(
											1 + dirarys.get(i)
													.getComments_num());
									UserMessage by = new UserMessage();
									by.set_id(BanJiaApplication.u_id);
									by.setName(BanJiaApplication.r_name);
									// The local comment shows the ':'-converted text that was
									// sent.
									Comments com = new Comments(by, content, null);
									com.set_id(comid + "");

									if (commentreply != null) {
										UserMessage rp = new UserMessage();
										rp.set_id(commentreply.getBy().get_id());
										rp.setName(commentreply.getBy()
												.getName());
										com.setRp(rp);
									}

									dirarys.get(i).getDetail().getComments()
											.add(com);
									mAdapter.refresh(dirarys);
								}
							}

						} else {
							Utils.showShortToast("发布评论失败");
						}
					} catch (Exception e) {

						e.printStackTrace();
					}
					// The reply target and hint are cleared after every response, including
					// failures and parse errors.
					commentreply = null;
					et_comments.setHint("");
				}

			});
			task.executeByCheckSDK();
		}

	}

	@Override
	public void onResume() {
		// DealId names a diary to drop from the list; it is cleared after the scan so the removal
		// runs once.
		if(!TextUtils.isEmpty(BanJiaApplication.DealId)){
			if(dirarys!=null){
				for(int i=0;i<dirarys.size();i++){
					if(dirarys.get(i).get_id().equals(BanJiaApplication.DealId)){
						dirarys.remove(i);
						
			
						
					}
				}
				BanJiaApplication.DealId="";
				mAdapter.refresh(dirarys);
			}
		}
		// If pending posts for this class were merged, the list is redrawn, or the adapter is
		// created when none exists yet.
		if(controlPushingLog()){
			if (mAdapter != null) {
				mAdapter.refresh(dirarys);
			} else {
				mAdapter = new ClassRoomAdapter(this, getActivity(), ClassRoomActivity.userclass.getS_name(),
						ClassRoomActivity.userclass.getName(), dirarys, this);
				mListView.setAdapter(mAdapter);
				// 需要加载更多
				pull_down_view.enableAutoFetchMore(true, 1);
				// 提示已经刷新
				pull_down_view.notifyDidLoad();
			}
		}
		// isClassRoom is true only between onResume and onPause.
		BanJiaApplication.isClassRoom=true;
		super.onResume();
	}

	@Override
	public void onPause() {
		// Marks that the fragment has been paused; onRefresh then redraws even unchanged data.
		isPause = true;
		BanJiaApplication.isClassRoom=false;
		super.onPause();

	}

	@Override
	public void onFinsh(String id, int type) {

		// Type -2 for an id in the list marks that diary's type as "-1" and redraws it. Any other
		// type reloads through onRefresh. For example, onFinsh("x", -2) updates diary x only,
		// while onFinsh("x", 1) fetches the whole list again.
		if (dirarys != null && type == -2) {
			for (int j = 0; j < dirarys.size(); j++) {
				if (dirarys.get(j).get_id().equals(id)) {
					dirarys.get(j).setType("-1");
					if (mAdapter != null) {
						mAdapter.refresh(dirarys);
					} else {
						mAdapter = new ClassRoomAdapter(this, getActivity(),
								ClassRoomActivity.userclass.getS_name(),
								ClassRoomActivity.userclass.getName(), dirarys, this);
						mListView.setAdapter(mAdapter);
						// 需要加载更多
						pull_down_view.enableAutoFetchMore(true, 1);
						// 提示已经刷新
						pull_down_view.notifyDidLoad();
					}

				}
			}
		} else {
			onRefresh();
		}
	}

	public boolean controlPushingLog() {

		// Loads this user's pending rows of type 1; u_id is joined into the where clause.
		ArrayList<PostingData> newpd = (ArrayList<PostingData>) db
				.findAllByWhere(PostingData.class, "u_id=\""
						+ BanJiaApplication.u_id + "\" and type=1");
		boolean hasclass = false;
		// With no pending rows the result is false and the list is left as it is.
		if (newpd == null || newpd.isEmpty()) {
		} else {
			String pidall = "";
			// Joins the ids of rows in state -1 with commas. For example, ids a and b give "a,b,"
			// and the trailing comma is cut at the checkDiary call.
			for (int i = 0; i < newpd.size(); i++) {
				if (newpd.get(i).getState() == -1) {
					pidall = pidall + newpd.get(i).getId() + ",";
				}
			}
			if (!pidall.equals("")) {
				// When any row is in state -1, merging is left to checkDiary's callback and false
				// is returned at once.
				checkDiary(pidall.substring(0, pidall.length() - 1), newpd);
				return hasclass;
			}
			// Starts PostAsyncService so pending posts continue uploading.
			Intent intent = new Intent(getActivity(), PostAsyncService.class);
			getActivity().startService(intent);
			for (int i = 0; i < newpd.size(); i++) {
				PostingData pd = newpd.get(i);
				PushingLog log = gson.fromJson(pd.getContent(),
						PushingLog.class);
				UserMessage um = new UserMessage();
				um.set_id(BanJiaApplication.u_id);
				um.setImg_icon(BanJiaApplication.img);
				um.setName(BanJiaApplication.r_name);
				um.setRole(ClassRoomActivity.role);
				// Builds a local Diary from the stored PushingLog: the current user as author,
				// both timestamps set to now in seconds, and the row state as the type string.
				Detail detail = new Detail(log.getAdd(),
						new ArrayList<Comments>(), log.getContent(), log
								.getDrr().toArray(new String[0]), log.getLat(),
						log.getLng(), new ArrayList<Comments>());

				Diary dia = new Diary(pd.getId(), um, 0, new Created(""
						+ System.currentTimeMillis() / 1000, ""), detail, 0,
						new Created("" + System.currentTimeMillis() / 1000, ""), ""
								+ pd.getState(), log.getC_id(), ClassRoomActivity.userclass.getName(),
						false, false);
				// Only posts for the open class are shown. Each goes to index 0 unless an entry
				// with the same id is already present.
				if (log.getC_id().equals(ClassRoomActivity.classid)) {
					if (dirarys == null) {
						dirarys = new ArrayList<Diary>();
						dirarys.add(0, dia);
					} else {
						
						boolean has = false;
						for (int j = 0; j < dirarys.size(); j++) {
							if (dirarys.get(j).get_id().equals(dia.get_id()))
								has = true;
						}
						if (!has) {
							dirarys.add(0, dia);
						}
					}
					// Reports that at least one pending post belongs to this class, so the caller
					// redraws.
					hasclass = true;
				}
			}
		}
		return hasclass;

	}

	private void checkDiary(String checkdiary,
			final ArrayList<PostingData> newpd) {

		Map<String, Object> map = new HashMap<String, Object>();
		// hash carries the comma-joined ids built in controlPushingLog.
		map.put("hash", checkdiary);
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/Diaries/mbCheckHash");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			@Override
			public void taskFinish(String result) {

				try {
					JSONObject object = new JSONObject(result);
					final int code = object.getInt("code");
					if (code == 1) {
						JSONObject data = object.getJSONObject("data");
						Intent intent = new Intent(getActivity(),
								PostAsyncService.class);
						getActivity().startService(intent);
						for (int i = 0; i < newpd.size(); i++) {
							// data maps each id sent to a boolean. A state -1 row whose id maps to
							// true has its local row deleted; every other row is shown as in
							// controlPushingLog. The state test comes first, so getBoolean only
							// looks up ids that were sent.
							if (newpd.get(i).getState() == -1
									&& data.getBoolean(newpd.get(i).getId())) {
								db.deleteByWhere(PostingData.class, "id=\""
										+ newpd.get(i).getId() + "\"");
							} else {
								PostingData pd = newpd.get(i);
								PushingLog log = gson.fromJson(pd.getContent(),
										PushingLog.class);
								UserMessage um = new UserMessage();
								um.set_id(BanJiaApplication.u_id);
								um.setImg_icon(BanJiaApplication.img);
								um.setName(BanJiaApplication.r_name);
								um.setRole(ClassRoomActivity.role);
								Detail detail = new Detail(log.getAdd(),
										new ArrayList<Comments>(), log
												.getContent(), log.getDrr()
												.toArray(new String[0]), log
												.getLat(), log.getLng(),
										new ArrayList<Comments>());
								Diary dia = new Diary(pd.getId(), um, 0,
										new Created(""
												+ System.currentTimeMillis()
												/ 1000, ""), detail, 0,
										new Created(""
												+ System.currentTimeMillis()
												/ 1000, ""), "" + pd.getState(),
										log.getC_id(), ClassRoomActivity.userclass.getName(), false,
										false);
								if (log.getC_id().equals(ClassRoomActivity.classid)) {
									if (dirarys == null) {
										dirarys = new ArrayList<Diary>();
										dirarys.add(0, dia);
									} else {
										boolean has = false;
										for (int j = 0; j < dirarys.size(); j++) {
											if (dirarys.get(j).get_id()
													.equals(dia.get_id()))
												has = true;
										}
										if (!has) {
											dirarys.add(0, dia);
										}
									}
								}
							}
						}
						// Redraws after the merge, or creates the adapter if the list had not been
						// drawn yet.
						if (mAdapter != null) {
							mAdapter.refresh(dirarys);
						} else {
							mAdapter = new ClassRoomAdapter(
									ClassRoomFragment.this, getActivity(),
									ClassRoomActivity.userclass.getS_name(),
									ClassRoomActivity.userclass.getName(), dirarys, ClassRoomFragment.this);
							mListView.setAdapter(mAdapter);
							// 需要加载更多
							pull_down_view.enableAutoFetchMore(true, 1);
							// 提示已经刷新
							pull_down_view.notifyDidLoad();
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
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request code 2 returns an edited diary under "diary". It replaces the entry with the
		// same id, with its type set to "1".
		switch (requestCode) {
		case 2:
			Bundle extras = data.getExtras();

			try {
				Diary diary = (Diary) extras.getSerializable("diary");
				if (dirarys != null) {
					for (int i = 0; i < dirarys.size(); i++) {
						// Failures while reading or applying the result are ignored, and the list
						// is left unchanged.
						if (dirarys.get(i).get_id().equals(diary.get_id())) {
							diary.setType("1");
							dirarys.set(i, diary);
							if (mAdapter != null) {
								mAdapter.refresh(dirarys);
							} else {
								mAdapter = new ClassRoomAdapter(this,
										getActivity(), schoolname, classname,
										dirarys, this);
								mListView.setAdapter(mAdapter);
								// 需要加载更多
								pull_down_view.enableAutoFetchMore(true, 1);
								// 提示已经刷新
								pull_down_view.notifyDidLoad();
							}
						}
					}
				}
			} catch (Exception e) {
			}
			break;
		}
	}

	@Override
	public void commentClick(int position, int heigh, Diary diary1) {
		// Remembers the target diary and scrolls its row to 160dp from the top so the bar does not
		// cover it. Any reply target and hint are cleared, so this posts a plain comment.
		diary = diary1;
		mListView.setSelectionFromTop(position, Utils.dip2px(getActivity(),
				160));
		layout_pc.setVisibility(View.VISIBLE);
		et_comments.setFocusable(true);
		et_comments.setFocusableInTouchMode(true);
		et_comments.requestFocus();
		commentreply = null;
		et_comments.setHint("");
		// The keyboard is shown 100 ms later through handler message 1, after the focus request.
		handler.sendEmptyMessageDelayed(1, 100);
	}

	/**
	 * Not needed here; the adapter's comment changes are applied in publish instead.
	 */
	@Override
	public void commentChange(boolean isAdd) {

	}

	@Override
	public void commentReply(Comments comment, Diary diary1) {

		// Same as commentClick without scrolling, but the comment is kept as the reply target and
		// the hint shows the name of the author being answered.
		diary = diary1;

		layout_pc.setVisibility(View.VISIBLE);
		et_comments.setFocusable(true);
		et_comments.setFocusableInTouchMode(true);
		et_comments.requestFocus();
		commentreply = comment;
		et_comments.setHint("回复:" + comment.getBy().getName());
		handler.sendEmptyMessageDelayed(1, 100);

	}

	/**
	 * Bound to the looper of the thread that creates the fragment. Message 1 shows the soft
	 * keyboard, and other codes are ignored.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				Utils.showSoftInput(getActivity());
				break;
			default:
				break;
			}
			super.handleMessage(msg);
		}

	};
}
