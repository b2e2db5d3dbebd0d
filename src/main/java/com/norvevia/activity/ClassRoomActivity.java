/*
 * Shows one class's page as four tabs (activity, notices, members, more), swapping a fragment into
 * R.id.classMain for each tab. The class data lives in static fields, which are either set before
 * launch or filled by controlShortCut from the cache when a shortcut passes a "c_id" extra.
 * onCreate parses the shortcut first and then checks userclass. It calls Utils.noAuth when
 * userclass is missing; otherwise it builds the tabs and badges and may offer a desktop shortcut.
 * The static fm and changeFragment let callers swap fragments, but only after onCreate has
 * assigned fm. transfermsg and getPushMessages are callbacks that switch tabs or raise badge
 * counts.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvevia.cache.ACache;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.dao.PushMessages;
import com.norvevia.entity.Power;
import com.norvevia.entity.UserClass;
import com.norvevia.fragment.InClassInfo;
import com.norvevia.fragment.classfragment.ClassRoomFragment;
import com.norvevia.fragment.classfragment.ExpandFragment;
import com.norvevia.fragment.classfragment.MemberFragment;
import com.norvevia.fragment.classfragment.NoticeFragment;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.receiver.PushMessageReceiver;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.StringUtils;
import com.norvevia.util.Utils;
import com.google.gson.Gson;
import com.umeng.analytics.MobclickAgent;

public class ClassRoomActivity extends FragmentActivity implements View.OnClickListener,
															IBtnCallListener, PushMessages {
	/**
	 * Static, so every instance and any caller share these values. userclass must be non-null by
	 * the time onCreate checks it, or the page is not built.
	 */
	public static String classid;
	public static UserClass userclass;
	/**
	 * Set true when onClick starts and reset when it ends, so a click is ignored while the flag is
	 * true.
	 */
	private boolean ischange=false;//tab切换时的变量
	
	public static Power power;//自己在班级中的权限
	public static String role;//自己在班级中的身份
	public static int unchecked_num;
	public static int admin;
	private ACache cache;
	
	public static String type="";
	public static boolean isAdmin=false;
	
	private ImageView button1,button2,button3,button4;
	private TextView iv_classroom,iv_notice,iv_member;
	private LinearLayout linearLayout1;
	
	/**
	 * Static so the static changeFragment overloads can reach it. It is assigned only in
	 * onCreate's non-null branch, so calling changeFragment before that throws a
	 * NullPointerException.
	 */
	private static FragmentManager fm;
	
	//班级页面的四个Fragment
	private ClassRoomFragment classRoomFragment = null;//班级动态
	private NoticeFragment noticeFragment = null;//班级通知
	private MemberFragment memberFragment = null;//班级成员
	private ExpandFragment expandFragment = null;//更多
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_class_room);
		// Must run before the userclass check, because a shortcut launch fills userclass from the
		// cache here.
		controlShortCut();
		if (userclass==null) {
			Utils.noAuth(this);
		}else {
			BanJiaApplication.addActivity(this);
			fm = getSupportFragmentManager();
			classRoomFragment = new ClassRoomFragment();
			// The first fragment is not put on the back stack, so Back cannot pop the container to
			// empty.
			initFragment(classRoomFragment);	
			// Registers this activity as the receiver's push callback, which is how
			// getPushMessages gets called.
			PushMessageReceiver.setPushMessageCallBack(this);
			linearLayout1=(LinearLayout) findViewById(R.id.linearLayout1);
			button1 = (ImageView) findViewById(R.id.button1);
			button2 = (ImageView) findViewById(R.id.button2);
			button3 = (ImageView) findViewById(R.id.button3);
			button4 = (ImageView) findViewById(R.id.button4);
			button1.setOnClickListener(this);
			button2.setOnClickListener(this);
			button3.setOnClickListener(this);
			button4.setOnClickListener(this);
			
			if (userclass!=null) {
				classid = userclass.get_id();
			}
			type=getIntent().getStringExtra("type");
			isAdmin = getIntent().getBooleanExtra("isAdmin", false);
			
			
			iv_classroom=(TextView) findViewById(R.id.iv_classroom);
			iv_notice=(TextView) findViewById(R.id.iv_notice);
			iv_member=(TextView) findViewById(R.id.iv_member);
			

			// A non-empty type hides the tab bar. Otherwise each count above zero shows its badge,
			// for example getUcdiary() of 3 shows "3". A zero count leaves the badge as the layout
			// defines it.
			if (type!=null&&!type.equals("")) {
				linearLayout1.setVisibility(View.GONE);
			}else {
				if (userclass.getUcdiary()>0) {
					iv_classroom.setVisibility(View.VISIBLE);
					iv_classroom.setText(""+userclass.getUcdiary());
					
				}
				if (userclass.getNotice()>0) {
					iv_notice.setVisibility(View.VISIBLE);
					iv_notice.setText(""+userclass.getNotice());
				}
				if (userclass.getUcmember()>0) {
					iv_member.setVisibility(View.VISIBLE);
					iv_member.setText(""+userclass.getUcmember());
				}
			}
			Utils.isFristHome(this);
			// The prompt appears at most once per class id. The flag is saved before the dialog
			// shows, so pressing cancel also counts as shown.
			if (!SharedUtils.getBoolean(userclass.get_id(), false)&&
					!Utils.hasShortcut(this, userclass.getName())&&(type==null||type.equals("")||isAdmin)) {
				SharedUtils.setBoolean(userclass.get_id(), true);
				DialogUtil.confirmDialog(this, "将该班级发送到桌面？", "确定", "取消", new DialogUtil.ConfirmDialog() {
					
					@Override
					public void onOKClick() {
						Utils.addShortCut(ClassRoomActivity.this, userclass);
					}
					
					@Override
					public void onCancleClick() {
						
					}
				}).show();
			}
		}
	}
	
	/**
	 * 解析快捷方式打开activity的参数
	 */
	public void controlShortCut(){
		try {
			// With no token, the id is kept in ShortCutCid and finish() is called. onCreate still
			// continues afterward, and userclass decides whether noAuth runs. With a token, the
			// JSON cached under c_id is parsed into InClassInfo and copied into the statics.
			String c_id=this.getIntent().getStringExtra("c_id");
			if (StringUtils.isBlank(BanJiaApplication.token)) {
				BanJiaApplication.ShortCutCid=c_id;
		        this.finish();
			}else if (!StringUtils.isBlank(c_id)) {
				cache=ACache.get(this);
				Gson gson=new Gson();
				InClassInfo ici=gson.fromJson(cache.getAsString(c_id), InClassInfo.class);
				power = ici.getPower();
				role = ici.getRole();
				admin = ici.getAdmin();
				unchecked_num = ici.getUnchecked_num();
				userclass = ici.getUserclass();
				classid = ici.get_id();
			}
		} catch (Exception e) {
			// Any failure, such as no cache entry for c_id, is only printed. The statics keep
			// their earlier values.
			e.printStackTrace();
		}
		
	}
	
	
	@Override
	public void onBackPressed() {
		// A class page opened with a type or as admin just goes back. Otherwise the drawer screen
		// is started with the user id and token, and this activity finishes. When isOtherClass is
		// set, Back returns to the activity tab instead of leaving.
		if (BanJiaApplication.isClassRoom) {
			if (type!=null&&!type.equals("")||isAdmin) {
				super.onBackPressed();
			}else {
				Intent intent=new Intent(this, LeftDrawerSample.class);
				intent.putExtra("u_id",BanJiaApplication.u_id);
				intent.putExtra("token",BanJiaApplication.token);
				startActivity(intent);
				this.finish();
			}
		}else if (BanJiaApplication.isOtherClass) {
			transfermsg("classroom");
		}else {
			super.onBackPressed();
		}
		// Runs after every branch, so each exit path gets the same slide-out animation.
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);//返回退出效果
	}
	
	/**
	 * 替换Fragment
	 * @param f
	 */
	public static void changeFragment(Fragment f) {
		changeFragment(f, false);
	}
	/**
	 * 初始化Fragment
	 * @param f
	 */
	public static void initFragment(Fragment f) {
		changeFragment(f, true);
	}
	/**
	 * 替换/显示Fragment
	 * @param f
	 * @param init
	 */
	private static void changeFragment(Fragment f, boolean init) {
		FragmentTransaction ft = fm.beginTransaction();
		//添加切换动画
		ft.setCustomAnimations(R.anim.show, R.anim.hide);
		ft.replace(R.id.classMain, f);
		//当传递参数不是初始化版块的时候，将操作添加到回退栈
		if (!init) {
			// Only tab switches are pushed, so Back pops to the previously shown fragment.
			ft.addToBackStack(null);
		}
		ft.commit();	
	}
	
	@Override
	public void onClick(View v) {
		if(!ischange){
		ischange=true;
		// Each case sets its own button's selected icon and the other three to unselected. It then
		// creates that tab's fragment on first use and reuses it afterward.
		switch (v.getId()) {
		//班级动态
		case R.id.button1:
			button1.setImageResource(R.drawable.tab_space);
			button2.setImageResource(R.drawable.tab_nitic);
			button3.setImageResource(R.drawable.tab_membe);
			button4.setImageResource(R.drawable.tab_mor);
			if(classRoomFragment==null){
				classRoomFragment=new ClassRoomFragment();
			}
			changeFragment(classRoomFragment);
			break;
		//班级通知
		case R.id.button2:
			button1.setImageResource(R.drawable.tab_spac);
			button2.setImageResource(R.drawable.tab_notice);
			button3.setImageResource(R.drawable.tab_membe);
			button4.setImageResource(R.drawable.tab_mor);
			if(noticeFragment==null){
				noticeFragment=new NoticeFragment();
			}
			changeFragment(noticeFragment);
			break;
		//班级成员
		case R.id.button3:
			button1.setImageResource(R.drawable.tab_spac);
			button2.setImageResource(R.drawable.tab_nitic);
			button3.setImageResource(R.drawable.tab_member);
			button4.setImageResource(R.drawable.tab_mor);
			if(memberFragment==null){
				memberFragment=new MemberFragment();
			}
			changeFragment(memberFragment);
			break;
		//更多信息
		case R.id.button4:
			button1.setImageResource(R.drawable.tab_spac);
			button2.setImageResource(R.drawable.tab_nitic);
			button3.setImageResource(R.drawable.tab_membe);
			button4.setImageResource(R.drawable.tab_more);
			if (expandFragment==null) {
				expandFragment=new ExpandFragment();
			}
			changeFragment(expandFragment);
			break;
		default:
			break;
		}
		ischange=false;
		}
	}

	/**
	 * 接受自其他Fragment发来的切换回调
	 */
	@Override
	public void transfermsg(String msg) {
		// Only the text before the first colon is matched, so "classroom:abc" selects the activity
		// tab. Unmatched prefixes do nothing.
		String s=msg.split(":")[0];
		if (s.equals("classroom")) {
			button1.setImageResource(R.drawable.tab_space);
			button2.setImageResource(R.drawable.tab_nitic);
			button3.setImageResource(R.drawable.tab_membe);
			button4.setImageResource(R.drawable.tab_mor);
			if(classRoomFragment==null){
				classRoomFragment=new ClassRoomFragment();
			}
			changeFragment(classRoomFragment);
		}else if (s.equals("classmember")) {
			// This branch swaps the fragment but leaves the tab icons unchanged.
			if(memberFragment==null){
				memberFragment=new MemberFragment();
			}
			changeFragment(memberFragment);
		}
	}
	
	@Override
	public void onResume() {
		// These application flags are set before super.onResume runs.
		BanJiaApplication.isClassBack = true;
		BanJiaApplication.isClassPage = true;
		BanJiaApplication.isInClass = true;
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		// Only isClassPage is cleared on pause. isClassBack and isInClass stay true.
		BanJiaApplication.isClassPage = false;
		super.onPause();
		MobclickAgent.onPause(this);
		Utils.stopBroad();
	}

	/**
	 * 当有信息推送时会将信息推送结果通过该代码给接口
	 */
	@Override
	public void getPushMessages(String msg) {
		// "c_apply" and "apply" raise the member count; "notice" raises the notice count. For
		// example, 2 members become 3 and the badge reads "3". The count is changed on the shared
		// userclass, and any other message is ignored.
		if (msg.equals("c_apply")||msg.equals("apply")) {
			iv_member.setVisibility(View.VISIBLE);
			userclass.setUcmember(userclass.getUcmember()+1);
			iv_member.setText(""+userclass.getUcmember());
		}else if (msg.equals("notice")) {
			iv_notice.setVisibility(View.VISIBLE);	
			userclass.setNotice(userclass.getNotice()+1);
			iv_notice.setText(""+userclass.getNotice());
		}
	}
	
	
	
	

}
