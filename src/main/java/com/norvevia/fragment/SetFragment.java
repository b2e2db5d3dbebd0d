/*
 * Builds the settings screen, where the user sees a profile summary, links and unlinks third-party
 * accounts and shares the app. On each resume it first draws any cached profile and account list
 * from ACache, then refreshes both through PostAsyncTask and caches successful replies. Binding
 * takes one of two routes. ShareSDK platforms go authorize, then onComplete, then login, which
 * posts /users/mbBindAccount. WeChat sends an auth request, and controlWx later turns the code in
 * LoginByOther.code into user info and calls login. Share results come back through UIHandler to
 * handleMessage, which posts a status-bar notification. The fields thirdtype, name, sex, isShare
 * and isWx carry state between these callbacks, so the click that sets them must come before the
 * callback that reads them.
 */
package com.norvevia.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.framework.utils.UIHandler;
import cn.sharesdk.renren.Renren;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qzone.QZone;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.BindTelephone;
import com.norvevia.activity.LoginByOther;
import com.norvevia.activity.R;
import com.norvevia.cache.ACache;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.dao.PushMessagesAll;
import com.norvevia.entity.LoginMes;
import com.norvevia.entity.Mes;
import com.norvevia.entity.ThridId;
import com.norvevia.entity.UserSelf;
import com.norvevia.fragment.selffragment.ChangePassFragment;
import com.norvevia.fragment.selffragment.MyselfFragment;
import com.norvevia.fragment.selffragment.OCAFragment;
import com.norvevia.fragment.selffragment.SelfSetFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.share.OnekeyShare;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.Base64Coder;
import com.norvevia.util.Constant;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;

import org.json.JSONObject;

/**
 * One instance serves as the click listener, the ShareSDK action listener, the UIHandler callback
 * and the push-message callback, so every result lands back in this object's fields.
 */
public class SetFragment extends Fragment implements View.OnClickListener,
		IBtnCallListener, PlatformActionListener, Handler.Callback,
		PushMessagesAll {
	// 菜单
	private IBtnCallListener mbtnListener;
	private Button iv_add;
	/**
	 * Kept across onCreateView calls so the inflated layout is reused instead of built again.
	 */
	private View rootView;
	// 图片描述
	private DisplayImageOptions imgOptions;
	private ImageLoader imageLoader;
	// 自己信息
	private TextView tv_swname, tv_qqname, tv_rrname, tv_wxname;
	private TextView tv_rename, tv_num, iv_warn;
	/**
	 * The nickname from the latest authorization, written by login or controlWx and shown in the
	 * bound row when the bind succeeds.
	 */
	private String name = "";
	private String sex = "";
	private RoundAngleImageView iv_head;
	private TextView tv_classnum;
	// 微信
	private IWXAPI api;
	/**
	 * Wait dialog from init; the WeChat branch replaces it, so later dismiss calls close whichever
	 * dialog was created last.
	 */
	private Dialog dialog;
	private FinalHttp http;
	// 第三方登录的类型
	private String thirdtype;
	/**
	 * Null until an account list has been parsed from cache or server; the certification click
	 * guards against this.
	 */
	private ThridId thirdid;
	/**
	 * Keys are the user id plus the endpoint name, so cached replies stay per user.
	 */
	private ACache cache;
	// 控件
	private RelativeLayout layout_classnumber;
	private RelativeLayout layout_blog;
	private RelativeLayout layout_wx;
	private RelativeLayout layout_qq;
	private RelativeLayout layout_phone;
	private RelativeLayout layout_pass;
	private RelativeLayout layout_self;
	private RelativeLayout layout_set;
	private RelativeLayout layout_c;
	private ImageView menue;
	private TextView tv_swstate, tv_qqstate, tv_rrstate, tv_wxstate, tv_mes,
			tv_jf;
	private ImageView img_auth;
	private ImageView iv_phone;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflates only once; later calls return the same view after detaching it.
		if (rootView == null) {
			rootView = inflater.inflate(R.layout.fragment_set, container, false);
		}
		// 缓存的rootView需要判断是否已经被加过parent， 如果有parent需要从parent删除，
		// 要不然会发生这个rootview已经有parent的错误。
		ViewGroup parent = (ViewGroup) rootView.getParent();
		if (parent != null) {
			parent.removeView(rootView);
		}
		return rootView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init must run first because control attaches listeners to views that init looks up in
		// the activity's hierarchy, which exists only once the activity is created.
		init();
		control();
	}

	/**
	 * Shows the cached account list at once, then asks the server; a successful reply overwrites
	 * the cache and redraws the rows, so the screen may be drawn twice.
	 */
	private void getAcountList() {
		// 缓存
		JSONObject obj = cache.getAsJSONObject(LeftDrawerSample.u_id
				+ "mbGetAccountList");
		if (obj != null) {
			controlAccount(obj);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbGetAccountList");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					// Only code 1 is cached and drawn; any other code or a parse error leaves the
					// previous cache and screen untouched.
					if (object.getInt("code") == 1) {
						cache.put(LeftDrawerSample.u_id + "mbGetAccountList",
								object);
						controlAccount(object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Maps the server's "data" object onto ThridId and sets four platform rows plus the
	 * certification row; errors are logged and the rows stay as they were.
	 */
	private void controlAccount(JSONObject object) {
		try {
			Gson gson = new Gson();
			JSONObject data = object.getJSONObject("data");
			thirdid = gson.fromJson(data.toString(), ThridId.class);
			// The state label text is the only bind/unbind state: onClick compares it with the
			// bind label to decide whether to authorize or to offer unbinding.
			if (thirdid.getQq() != null) {
				tv_qqname.setText("(" + thirdid.getQq() + ")");
				tv_qqstate.setText("解绑");
			} else {
				tv_qqname.setText("");
				tv_qqstate.setText("绑定");
			}
			if (thirdid.getRr() != null) {
				tv_rrname.setText("(" + thirdid.getRr() + ")");
				tv_rrstate.setText("解绑");
			} else {
				tv_rrname.setText("");
				tv_rrstate.setText("绑定");
			}
			if (thirdid.getSw() != null) {
				tv_swname.setText("(" + thirdid.getSw() + ")");
				tv_swstate.setText("解绑");
			} else {
				tv_swname.setText("");
				tv_swstate.setText("绑定");
			}
			if (thirdid.getWx() != null) {
				tv_wxname.setText("(" + thirdid.getWx() + ")");
				tv_wxstate.setText("解绑");
			} else {
				tv_wxname.setText("");
				tv_wxstate.setText("绑定");
			}
			// 控制认证
			if (thirdid.getT_checked() == 1) {
				layout_c.setVisibility(View.GONE);
				img_auth.setVisibility(View.VISIBLE);
			} else {
				// An empty or null img_id means nothing has been submitted, so no status text is
				// shown.
				if (TextUtils.isEmpty(thirdid.getImg_id())) {
					tv_mes.setText("");
				} else {
					tv_mes.setText("正在审核");
				}
				layout_c.setVisibility(View.VISIBLE);
				img_auth.setVisibility(View.INVISIBLE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same cache-then-refresh pattern as getAcountList, using the user-info endpoint and its own
	 * cache key.
	 */
	private void getMessage() {
		JSONObject object = cache.getAsJSONObject(BanJiaApplication.u_id
				+ "mbGetUserInfo");
		if (object != null) {
			controlselfMessage(object);
		}
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbGetUserInfo");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						cache.put(BanJiaApplication.u_id + "mbGetUserInfo",
								object);
						controlselfMessage(object);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Copies the profile into the views and into the global BanJiaApplication fields, then saves a
	 * fresh login record so stored login data follows the latest server profile.
	 */
	private void controlselfMessage(JSONObject object) {
		try {
			String data = object.getJSONObject("data").toString();
			Gson gson = new Gson();
			UserSelf user = gson.fromJson(data, UserSelf.class);
			// Names longer than 8 characters are cut. For example, a 10-character name shows its
			// first 8 characters followed by "...".
			if (!(TextUtils.isEmpty(user.getR_name())) && user.getR_name().length()>8) {
				tv_rename.setText(user.getR_name().substring(0, 8)+"...");
			}else{
				tv_rename.setText(user.getR_name());
			}
			tv_num.setText("用户ID:" + user.getNumber());
			// The avatar URL comes from BanJiaApplication.img, not from the parsed response.
			imageLoader.displayImage(Constant.UrlTop + BanJiaApplication.img,
					iv_head, imgOptions, new MyImageLoaderListener());
			BanJiaApplication.imgbk = user.getImg_kb();
			// With no phone, the row shows the bind-phone prompt, which the layout_classnumber
			// click compares literally, and the change-password row is hidden; with a phone, both
			// follow the number.
			if (TextUtils.isEmpty(user.getPhone())) {
				BanJiaApplication.telephone = "";
				tv_classnum.setText("绑定手机号");
				layout_pass.setVisibility(View.GONE);
			} else {
				BanJiaApplication.telephone = user.getPhone();
				tv_classnum.setText(user.getPhone());
				layout_pass.setVisibility(View.VISIBLE);
			}
			SharedUtils.setString("phonenumber", BanJiaApplication.telephone);
			if (TextUtils.isEmpty(user.getJf())) {
				tv_jf.setText("积分:0");
			} else {
				tv_jf.setText("积分:" + user.getJf());
			}
			// 更新数据
			LoginMes mes = new LoginMes(1, new Mes(BanJiaApplication.u_id,
					BanJiaApplication.token, user.getImg_icon(),
					user.getR_name(), user.getSex(), ""));
			SharedUtils.setString("loadMessage", new Gson().toJson(mes));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Looks up all views through the activity rather than rootView, so the ids must exist in the
	 * hosting activity's current layout.
	 */
	private void init() {
		// Clearing the shared WeChat code here means a code left over from before this fragment
		// existed is not exchanged by controlWx.
		LoginByOther.code = "";
		api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WX_APP_ID");
		api.registerApp("YOUR_WX_APP_ID");
		// Registers for push events, which arrive in getPushMessagesAll.
		PushMessageReceiver.setPushMessageAllCallBack(this);
		cache = ACache.get(getActivity());
		ShareSDK.initSDK(getActivity());
		// Writes the share image on a background thread; share reads TEST_IMAGE whenever it is
		// clicked, so it may still be null if the thread has not finished or failed.
		new Thread() {
			@Override
			public void run() {
				initImagePath();
			}
		}.start();// 初始化分享的图片。
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		menue = (ImageView) getActivity().findViewById(R.id.menue);
		iv_add = (Button) getActivity().findViewById(R.id.iv_add);
		layout_self = (RelativeLayout) getActivity().findViewById(
				R.id.layout_self);
		layout_c = (RelativeLayout) getActivity().findViewById(R.id.layout_c);
		layout_pass = (RelativeLayout) getActivity().findViewById(
				R.id.layout_pass);
		layout_classnumber = (RelativeLayout) getActivity().findViewById(
				R.id.layout_classnumber);
		layout_blog = (RelativeLayout) getActivity()
				.findViewById(R.id.layout_blog);
		layout_qq = (RelativeLayout) getActivity().findViewById(R.id.layout_qq);
		layout_phone = (RelativeLayout) getActivity().findViewById(
				R.id.layout_phone);
		layout_set = (RelativeLayout) getActivity().findViewById(
				R.id.layout_set);
		layout_wx = (RelativeLayout) getActivity().findViewById(R.id.layout_wx);
		img_auth = (ImageView) getActivity().findViewById(R.id.img_auth);
		iv_phone = (ImageView) getActivity().findViewById(R.id.iv_phone);
		tv_rename = (TextView) getActivity().findViewById(R.id.tv_rename);
		iv_head = (RoundAngleImageView) getActivity().findViewById(R.id.iv_head);
		tv_classnum = (TextView) getActivity().findViewById(R.id.tv_classnum);
		tv_num = (TextView) getActivity().findViewById(R.id.tv_num);
		tv_swstate = (TextView) getActivity().findViewById(R.id.tv_swstate);
		tv_qqstate = (TextView) getActivity().findViewById(R.id.tv_qqstate);
		tv_rrstate = (TextView) getActivity().findViewById(R.id.tv_rrstate);
		tv_wxstate = (TextView) getActivity().findViewById(R.id.tv_wxstate);

		tv_swname = (TextView) getActivity().findViewById(R.id.tv_swname);
		tv_qqname = (TextView) getActivity().findViewById(R.id.tv_qqname);
		tv_rrname = (TextView) getActivity().findViewById(R.id.tv_rrname);
		tv_wxname = (TextView) getActivity().findViewById(R.id.tv_wxname);
		tv_mes = (TextView) getActivity().findViewById(R.id.tv_mes);
		tv_jf = (TextView) getActivity().findViewById(R.id.tv_jf);
		iv_warn = (TextView) getActivity().findViewById(R.id.iv_warn);
		dialog = DialogUtil.getWaitDialog(getActivity(), "绑定中");
	}

	private void control() {
		menue.setOnClickListener(this);
		iv_add.setOnClickListener(this);
		layout_self.setOnClickListener(this);
		layout_c.setOnClickListener(this);
		layout_classnumber.setOnClickListener(this);
		layout_blog.setOnClickListener(this);
		layout_qq.setOnClickListener(this);
		layout_wx.setOnClickListener(this);
		layout_phone.setOnClickListener(this);
		layout_set.setOnClickListener(this);
		layout_pass.setOnClickListener(this);
		// Sets the first visibility from the global phone value; controlselfMessage later
		// overrides layout_pass once the profile loads.
		if (BanJiaApplication.telephone != null
				&& !TextUtils.isEmpty(BanJiaApplication.telephone)) {
			layout_pass.setVisibility(View.VISIBLE);
			iv_phone.setVisibility(View.INVISIBLE);
		} else {
			iv_phone.setVisibility(View.VISIBLE);
			layout_pass.setVisibility(View.GONE);
		}
		imageLoader.displayImage(Constant.UrlTop + BanJiaApplication.img,
				iv_head, imgOptions, new MyImageLoaderListener());
	}

	/**
	 * Each third-party row decides between binding and unbinding by the current text of its state
	 * label, as set by controlAccount, login or unBindThird.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.iv_add:
			// Marks the next ShareSDK callbacks as share results rather than authorization
			// results.
			isShare = true;
			share();
			break;
		case R.id.menue:
			mbtnListener.transfermsg("open");
			break;
		// 跳到绑定手机号界面
		case R.id.layout_classnumber:
			// Opens phone binding only while the row still shows the bind prompt, so a bound
			// number cannot be rebound from here.
			if ("绑定手机号".equals(tv_classnum.getText().toString())) {
				Intent in = new Intent(getActivity(), BindTelephone.class);
				startActivity(in);
				getActivity().overridePendingTransition(R.anim.push_left_in,
						R.anim.push_left_out);
			}
			break;
		// 博客
		case R.id.layout_blog:
			// thirdtype must be set before authorize because login picks which userInfo fields to
			// read, and which row to update, from it.
			if (tv_swstate.getText().equals("绑定")) {
				thirdtype = "sw";
				authorize(new SinaWeibo(getActivity()), "SinaWeibo");
			} else {
				// 解绑
				DialogUtil.confirmDialog(getActivity(), "您确定解除该账号绑定吗？",
						"确定", "取消", new DialogUtil.ConfirmDialog() {

							@Override
							public void onOKClick() {
								unBindThird("sw");
							}

							@Override
							public void onCancleClick() {

							}
						}).show();
			}
			break;
		// QQ
		case R.id.layout_qq:
			if (tv_qqstate.getText().equals("绑定")) {
				thirdtype = "qq";
				authorize(new QZone(getActivity()), "Qzone");
			} else {
				// 解绑
				DialogUtil.confirmDialog(getActivity(), "您确定解除该账号绑定吗？",
						"确定", "取消", new DialogUtil.ConfirmDialog() {

							@Override
							public void onOKClick() {
								unBindThird("qq");
							}

							@Override
							public void onCancleClick() {

							}
						}).show();
			}
			break;
		// 人人
		case R.id.layout_phone:
			if (tv_rrstate.getText().equals("绑定")) {
				thirdtype = "rr";
				authorize(new Renren(getActivity()), "Renren");
			} else {
				// 解绑
				DialogUtil.confirmDialog(getActivity(), "您确定解除该账号绑定吗？",
						"确定", "取消", new DialogUtil.ConfirmDialog() {

							@Override
							public void onOKClick() {
								unBindThird("rr");
							}

							@Override
							public void onCancleClick() {

							}
						}).show();
			}
			break;
		// 个人信息
		case R.id.layout_self:
			Intent intent = new Intent(getActivity(), MyselfFragment.class);
			startActivity(intent);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// 微信
		case R.id.layout_wx:
			if (tv_wxstate.getText().equals("绑定")) {
				// Without the WeChat app installed the click only shows a toast and returns,
				// leaving thirdtype and isWx unchanged.
				if (!api.isWXAppInstalled()) {
					Utils.showShortToast("请安装微信!");
					return;
				} else {
					// isWx makes onPause keep the "fail" marker while the user is away in WeChat,
					// instead of clearing it.
					isWx = true;
					thirdtype = "wx";
					SendAuth.Req req = new SendAuth.Req();
					req.scope = "snsapi_userinfo";
					req.state = "wechat_sdk_demo";
					api.sendReq(req);
					// The wait dialog is replaced here, so the dismiss calls in controlWx and
					// login act on this one.
					dialog = DialogUtil.getWaitDialog(getActivity(), "正在跳转");
					dialog.show();
					// controlWx reads LoginByOther.code on the next resume: "fail" only closes the
					// dialog, and any other non-empty value is treated as a WeChat authorization
					// code.
					LoginByOther.code = "fail";
				}
			} else {
				// 解绑
				DialogUtil.confirmDialog(getActivity(), "您确定解除该账号绑定吗？",
						"确定", "取消", new DialogUtil.ConfirmDialog() {

							@Override
							public void onOKClick() {
								unBindThird("wx");
							}

							@Override
							public void onCancleClick() {

							}
						}).show();
			}
			break;
		// 修改密码
		case R.id.layout_pass:
			Intent intentpass = new Intent(getActivity(),
					ChangePassFragment.class);
			startActivity(intentpass);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// 认证
		case R.id.layout_c:
			// Certification needs a bound phone; the extras are null when the account list has not
			// loaded yet.
			if (TextUtils.isEmpty(BanJiaApplication.telephone)) {
				Utils.showShortToast("您还没有绑定手机号！请先绑定手机号？");
				return;
			}
			Intent intentc = new Intent(getActivity(), OCAFragment.class);
			intentc.putExtra("img_id", thirdid == null ? null : thirdid.getImg_id());
			intentc.putExtra("img_tcard", thirdid == null ? null : thirdid.getImg_tcard());
			startActivity(intentc);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		// 设置
		case R.id.layout_set:
			Intent intents = new Intent(getActivity(), SelfSetFragment.class);
			startActivity(intents);
			getActivity().overridePendingTransition(R.anim.push_left_in,
					R.anim.push_left_out);
			break;
		default:
			break;
		}
	}

	// 解绑 a_type
	public void unBindThird(final String a_type) {
		// Posts the unbind request for one type ("sw", "qq", "rr" or "wx"). On code 1 it resets
		// only the matching row to the unbound labels. A non-1 code or a parse error shows the
		// toast saying at least one account must remain.
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("a_type", a_type);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbUnbindAccount");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.getInt("code") == 1) {
						if (a_type.equals("sw")) {
							tv_swname.setText("");
							tv_swstate.setText("绑定");
						} else if (a_type.equals("qq")) {
							tv_qqname.setText("");
							tv_qqstate.setText("绑定");
						} else if (a_type.equals("rr")) {
							tv_rrname.setText("");
							tv_rrstate.setText("绑定");
						} else if (a_type.equals("wx")) {
							tv_wxname.setText("");
							tv_wxstate.setText("绑定");
						}
					} else {
						Utils.showShortToast("解绑失败！您至少要有一种账号存在。");
						return;
					}
				} catch (Exception e) {
					Utils.showShortToast("解绑失败！您至少要有一种账号存在。");
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * The order matters: profile and account refreshes start before controlWx, and isWx is cleared
	 * so a later pause without a new WeChat request clears the code.
	 */
	@Override
	public void onResume() {
		isWx = false;
		if (Utils.hasNewMes(9)) {
			iv_warn.setVisibility(View.VISIBLE);
		} else {
			iv_warn.setVisibility(View.GONE);
		}
		getMessage();
		getAcountList();

		controlWx();
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName());
	}

	/**
	 * Handles the return from WeChat: "fail" closes the wait dialog, while a real code starts the
	 * two-step token exchange; either way the code is cleared afterwards.
	 */
	private void controlWx() {
		if (LoginByOther.code != null && !(LoginByOther.code.equals(""))) {
			if (LoginByOther.code.equals("fail")) {
				if (dialog != null) {
					dialog.dismiss();
					Utils.showShortToast("操作成功！");
				}
			} else {
				// The first request exchanges the code for access_token and openid; only its
				// success starts the second request for the user profile.
				http = BanJiaApplication.getFh();
				http.get("https://api.weixin.qq.com/sns/oauth2/access_token?appid="
						+ "YOUR_WX_APP_ID"
						+ "&secret="
						+ "YOUR_WX_APP_SECRET"
						+ "&code="
						+ LoginByOther.code
						+ "&grant_type=authorization_code",
						new AjaxCallBack<Object>() {
							@Override
							public void onSuccess(Object t) {
								try {
									JSONObject ob = new JSONObject(t
											.toString());
									String access_token = ob
											.getString("access_token");
									String openid = ob.getString("openid");
									http.get(
											"https://api.weixin.qq.com/sns/userinfo?access_token="
													+ access_token
													+ "&openid=" + openid,
											new AjaxCallBack<Object>() {

												@Override
												public void onSuccess(Object t) {
													try {
														JSONObject object = new JSONObject(
																t.toString());
														// unionid becomes the bound account id. Sex 1 maps
														// to male and any other value to female.
														String userId = object
																.getString("unionid");
														name = object
																.getString("nickname");
														// The nickname is passed under "name" because
														// login's "wx" branch reads that key.
														if (object
																.getInt("sex") == 1) {
															sex = "男";
														} else {
															sex = "女";
														}
														HashMap<String, Object> map = new HashMap<String, Object>();
														map.put("name", name);
														login("wx", userId, map);
													} catch (Exception e) {
														Utils.showShortToast("授权失败！");
														if (dialog != null) {
															dialog.dismiss();
														}
														e.printStackTrace();
													}
												}

												@Override
												public void onFailure(
														Throwable t,
														int errorNo,
														String strMsg) {
													if (dialog != null) {
														Utils.showShortToast("请检查网络！");
														dialog.dismiss();
													}
												}

											});
								} catch (Exception e1) {
									if (dialog != null) {
										dialog.dismiss();
										Utils.showShortToast("授权失败！");
									}

								}
							}

							@Override
							public void onFailure(Throwable t, int errorNo,
									String strMsg) {
								if (dialog != null) {
									Utils.showShortToast("请检查网络！");
									dialog.dismiss();
								}
								super.onFailure(t, errorNo, strMsg);
							}
						});
			}
			// Cleared right after the requests start, since the code is already in the URL; this
			// stops the next resume from exchanging it again.
			LoginByOther.code = "";
		}
	}

	/**
	 * Leaving for WeChat (isWx true) stores "fail" so the return trip at least dismisses the
	 * dialog. Any other pause clears the code.
	 */
	@Override
	public void onPause() {
		if (isWx) {
			LoginByOther.code = "fail";
		} else {
			LoginByOther.code = "";
		}
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName());
	}

	/**
	 * Appended to either the external storage root or the app's files directory.
	 */
	private static final String FILE_NAME = "/share_pic.jpg";
	/**
	 * Static path of the share image, set by initImagePath and read by share; it is null on
	 * failure.
	 */
	public static String TEST_IMAGE;

	/**
	 * what codes for handleMessage: a toast, a share result (with 1/2/3 in arg1) and a delayed
	 * notification cancel.
	 */
	private static final int MSG_TOAST = 1;
	private static final int MSG_ACTION_CCALLBACK = 2;
	private static final int MSG_CANCEL_NOTIFY = 3;

	/**
	 * Builds the OnekeyShare dialog. Results come back to onComplete, onError or onCancel because
	 * this fragment is the callback and isShare is already true.
	 */
	private void share() {
		OnekeyShare oks = new OnekeyShare();
		oks.setNotification(R.drawable.ic_launcher, "班家分享");
		oks.setTitle("班家");
		oks.setTitleUrl(Constant.ADD);
		// The text comes from stored preference "tem1", falling back to the built-in description
		// with Constant.ADD appended.
		String tem1 = SharedUtils.getString("tem1","班家是一个方便老师，家长，学生有效沟通的平台，在这里你可以找到属于你的班级家庭，你可以和班级成员无间隙沟通，你可以随时随地分享班级生活，快来一起加入吧！"
				+ Constant.ADD);
		oks.setText(tem1);
		oks.setImagePath(TEST_IMAGE);
		oks.setUrl(Constant.ADD);
		oks.setComment("comment");
		oks.setSite("班家");
		oks.setSiteUrl(Constant.ADD);
		oks.setSilent(false);
		oks.setCallback(this);
		oks.show(getActivity());
	}

	/**
	 * The host activity must implement IBtnCallListener; otherwise attaching throws
	 * ClassCastException naming the activity.
	 */
	@Override
	public void onAttach(Activity activity) {
		try {
			mbtnListener = (IBtnCallListener) activity;
		} catch (Exception e) {
			throw new ClassCastException(activity.toString()
					+ "must implement mbtnListener");
		}
		super.onAttach(activity);
	}

	/**
	 * Required by the interface; messages sent to this fragment are ignored.
	 */
	@Override
	public void transfermsg(String msg) {

	}

	// 授权
	private void authorize(Platform plat, String third) {
		// Shows the wait dialog and removes any stored authorization first. If the platform still
		// reports valid with a user id, login is called directly with null userInfo, which skips
		// the a_type field and reuses the current name value.
		dialog.show();
		plat.removeAccount();
		if (plat.isValid()) {
			String userId = plat.getDb().getUserId();
			if (userId != null) {
				login(plat.getName(), userId, null);
				return;
			}
		}
		plat.setPlatformActionListener(this);
		plat.SSOSetting(false);
		// Asks the platform for the current user; the result arrives in onComplete with
		// ACTION_USER_INFOR.
		plat.showUser(null);
	}

	/**
	 * A share result is forwarded with arg1 1 and handled in handleMessage. An authorization
	 * result binds only when the action is user info; any other action just closes the dialog.
	 */
	@Override
	public void onComplete(Platform platform, int action,
			HashMap<String, Object> res) {
		if (isShare) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 1;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			isShare = false;
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} else {
			if (action == Platform.ACTION_USER_INFOR) {
				login(platform.getName(), platform.getDb().getUserId(), res);
			} else {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * Share failures are forwarded with arg1 2. A failed user-info request clears the platform's
	 * stored account so the next attempt starts fresh.
	 */
	@Override
	public void onError(Platform platform, int action, Throwable t) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		t.printStackTrace();
		if (isShare) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 2;
			msg.arg2 = action;
			msg.obj = t;
			UIHandler.sendMessage(msg, this);
			isShare = false;
		} else {
			if (action == Platform.ACTION_USER_INFOR) {
				platform.removeAccount();
			}
		}

	}

	/**
	 * Cancel mirrors onError: arg1 3 for a share, account removal for an aborted user-info
	 * request.
	 */
	@Override
	public void onCancel(Platform platform, int action) {
		if (dialog.isShowing()) {
			dialog.dismiss();
		}
		if (isShare) {
			Message msg = new Message();
			msg.what = MSG_ACTION_CCALLBACK;
			msg.arg1 = 3;
			msg.arg2 = action;
			msg.obj = platform;
			UIHandler.sendMessage(msg, this);
			isShare = false;
		} else {
			if (action == Platform.ACTION_USER_INFOR) {
				platform.removeAccount();
			}
		}
	}

	/**
	 * Builds the bind request from thirdtype and the platform's userInfo. Field names differ by
	 * platform: QQ uses nickname/gender, Weibo name and "m", Renren name and basicInformation.sex
	 * "MALE", WeChat the "name" key.
	 */
	private void login(String plat, String userId,
			HashMap<String, Object> userInfo) {
		Map<String, Object> map = new HashMap<String, Object>();
		// With null userInfo, a_type is not added and name and sex keep their previous values.
		if (userInfo != null) {
			if (thirdtype.equals("qq")) {
				map.put("a_type", "qq");
				name = (String) userInfo.get("nickname");
				sex = (String) userInfo.get("gender");
			} else if (thirdtype.equals("sw")) {
				map.put("a_type", "sw");
				name = (String) userInfo.get("name");
				sex = (String) userInfo.get("gender");
				if (sex.equals("m")) {
					sex = "男";
				} else {
					sex = "女";
				}
			} else if (thirdtype.equals("rr")) {
				map.put("a_type", "rr");
				name = (String) userInfo.get("name");
				sex = (String) ((HashMap<String, Object>) userInfo
						.get("basicInformation")).get("sex");
				if (sex.equals("MALE")) {
					sex = "男";
				} else {
					sex = "女";
				}
			} else if (thirdtype.equals("wx")) {
				map.put("a_type", "wx");
				name = (String) userInfo.get("name");
			}
		}
		// This request takes token and user id from LeftDrawerSample, while the profile and unbind
		// requests use BanJiaApplication.
		map.put("token", LeftDrawerSample.token);
		map.put("u_id", LeftDrawerSample.u_id);
		map.put("a_id", userId);
		map.put("n_name", name);
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbBindAccount");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				// The dialog is closed before parsing, so it also goes away when the reply is
				// unreadable.
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				try {
					JSONObject object = new JSONObject(result);
					// On code 1 the matching row shows "(name)" and the unbind label, which makes
					// the next click on that row offer unbinding; any other code shows the
					// already-bound toast.
					if (object.getInt("code") == 1) {
						Utils.showShortToast("绑定成功！");
						if (thirdtype.equals("qq")) {
							tv_qqname.setText("(" + name + ")");
							tv_qqstate.setText("解绑");
						} else if (thirdtype.equals("sw")) {
							tv_swname.setText("(" + name + ")");
							tv_swstate.setText("解绑");
						} else if (thirdtype.equals("rr")) {
							tv_rrname.setText("(" + name + ")");
							tv_rrstate.setText("解绑");
						} else if (thirdtype.equals("wx")) {
							tv_wxname.setText("(" + name + ")");
							tv_wxstate.setText("解绑");
						}
					} else {
						Utils.showShortToast("该帐号已被绑定！");
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/** 复制图片 */
	private void initImagePath() {
		// Prefers the external storage root when it is mounted and exists, otherwise the app's
		// files directory.
		try {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())
					&& Environment.getExternalStorageDirectory().exists()) {
				TEST_IMAGE = Environment.getExternalStorageDirectory()
						.getAbsolutePath() + FILE_NAME;
			} else {
				TEST_IMAGE = getActivity().getApplication().getFilesDir()
						.getAbsolutePath()
						+ FILE_NAME;
			}
			File file = new File(TEST_IMAGE);
			// The launcher icon is written as a JPEG at quality 100 only when the file is missing,
			// so an existing file is reused as is.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getResources(),
						R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.JPEG, 100, fos);
				fos.flush();
				fos.close();
			}
		} catch (Throwable t) {
			// Any failure leaves TEST_IMAGE null, and share then passes a null image path.
			t.printStackTrace();
			TEST_IMAGE = null;
		}

	}

	/**
	 * Stops the ShareSDK instance started in init.
	 */
	@Override
	public void onDestroy() {
		ShareSDK.stopSDK(getActivity());
		super.onDestroy();
	}

	/**
	 * Runs the messages queued through UIHandler. A share outcome (1 done, 2 failed, 3 cancelled)
	 * becomes a notification that is removed after 2000 ms, and only a completed share also
	 * reports to the server.
	 */
	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case MSG_TOAST: {
			String text = String.valueOf(msg.obj);
			Utils.showShortToast(text);
		}
			break;
		case MSG_ACTION_CCALLBACK: {
			switch (msg.arg1) {
			case 1: {
				showNotification(2000, "分享完成");
				registRet();
			}
				break;
			case 2: {
				// 失败
				showNotification(2000, "分享失败");
			}
				break;
			case 3: {
				// 取消
				showNotification(2000, "取消分享");
			}
				break;
			}
		}
			break;
		// Cancels the notification whose id and manager were packed into the message by
		// showNotification.
		case MSG_CANCEL_NOTIFY: {
			NotificationManager nm = (NotificationManager) msg.obj;
			if (nm != null) {
				nm.cancel(msg.arg1);
			}
		}
			break;
		}
		return false;
	}

	/**
	 * Reports a completed share. p_id carries the Base64 encoding of the fixed string "qq",
	 * whatever platform was used.
	 */
	public void registRet() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("p_id", Base64Coder.encodeString("qq"));
		PostAsyncTask task = new PostAsyncTask(getActivity(), map,
				"/users/mbRetransmit");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject object = new JSONObject(result);
					object.getInt("code");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		task.executeByCheckSDK();
	}

	/**
	 * Set by the share button and cleared by whichever share callback fires; while true, ShareSDK
	 * callbacks are treated as share results instead of bind attempts.
	 */
	private boolean isShare = false;
	/**
	 * Set when a WeChat auth request is sent and cleared on each resume; onPause reads it to
	 * choose the code marker.
	 */
	private boolean isWx = false;

	/**
	 * @summary 在status bar上显示通知
	 * */
	private void showNotification(long cancelTime, String text) {
		// Uses one fixed id, so cancelling it first keeps at most one share notification on
		// screen.
		try {
			Context app = getActivity().getApplicationContext();
			NotificationManager nm = (NotificationManager) app
					.getSystemService(Context.NOTIFICATION_SERVICE);

			final int id = 165191050;
			nm.cancel(id);

			long when = System.currentTimeMillis();
			Notification notification = new Notification(R.drawable.ic_launcher,
					text, when);
			PendingIntent pi = PendingIntent.getActivity(app, 0,
					new Intent(), 0);
			notification.setLatestEventInfo(app, "banjia", text, pi);
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			nm.notify(id, notification);

			// With a positive delay, a MSG_CANCEL_NOTIFY carrying the manager and id is queued.
			// For example, 2000 removes the notification about two seconds later; 0 or less leaves
			// it until the user dismisses it.
			if (cancelTime > 0) {
				Message msg = new Message();
				msg.what = MSG_CANCEL_NOTIFY;
				msg.obj = nm;
				msg.arg1 = id;
				UIHandler.sendMessageDelayed(msg, cancelTime, this);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only chat, c_apply, f_apply and notice push types show the warning badge. This method never
	 * hides it; onResume recomputes it.
	 */
	@Override
	public void getPushMessagesAll(String type) {
		if (type != null
				&& (type.equals("chat")
						|| type.equals("c_apply")
						|| type.equals("f_apply") || type
							.equals("notice"))) {
			iv_warn.setVisibility(View.VISIBLE);
		}
	}

}
