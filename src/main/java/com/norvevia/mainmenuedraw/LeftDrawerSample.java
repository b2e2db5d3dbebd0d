/*
 * Main drawer activity built on BaseListSample. It keeps one live instance by finishing the
 * previous one and reads token and u_id from the intent into static fields. It then puts stored
 * unread counts on the friends and chat rows and picks the first page from BanJiaApplication
 * flags. Menu taps switch pages, the "open" message toggles the menu, and back first closes an
 * open menu.
 */
package com.norvevia.mainmenuedraw;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.fragment.FriendFragment;
import com.norvevia.fragment.HomeFragment;
import com.norvevia.fragment.MessageFragment;
import com.norvevia.fragment.MyClassFragment;
import com.norvevia.fragment.SetFragment;
import com.norvevia.util.SharedUtils;
import com.norvevia.util.StringUtils;

// 主界面：左侧菜单切换首页、我的班级、我的好友、聊天记录、个人中心
public class LeftDrawerSample extends BaseListSample implements IBtnCallListener {
	public static String token, u_id;
	private static LeftDrawerSample main;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Checked before main is overwritten, so only an older instance that is not yet destroyed
		// is finished.
		if (main != null && !main.isDestroyed()) {
			main.finish();// 只保留一个主界面
		}
		main = this;
		BanJiaApplication.addActivity(this);
		token = getIntent().getStringExtra("token");
		u_id = getIntent().getStringExtra("u_id");
		// Slots 5 and 7 are the friends and chat titles; super.onCreate must already have filled
		// items. Counts come from SharedUtils under u_id + "newfriends" and under u_id alone.
		items.set(5, new Item("我的好友", SharedUtils.getInt(u_id + "newfriends", 0)));
		items.set(7, new Item("聊天记录", SharedUtils.getInt(u_id, 0)));
		int page = 0;
		// The class page wins when both flags are set. Both flags are cleared below, so a later
		// start defaults to home.
		if (BanJiaApplication.isClassBack || getIntent().getBooleanExtra("isNew", false)
				|| !StringUtils.isBlank(BanJiaApplication.ShortCutCid)) {
			page = 1;
		} else if (BanJiaApplication.isSelfBack) {
			page = 4;
		}
		BanJiaApplication.isClassBack = false;
		BanJiaApplication.isSelfBack = false;
		show(page);
	}

	private void show(int page) {
		// Any page other than 1 to 4, including 0, falls to HomeFragment.
		Fragment f = page == 1 ? new MyClassFragment() : page == 2 ? new FriendFragment()
				: page == 3 ? new MessageFragment() : page == 4 ? new SetFragment() : new HomeFragment();
		getSupportFragmentManager().beginTransaction().replace(R.id.main_content, f).commit();
		menu.setVisibility(View.GONE);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Titles sit at odd positions, so integer halving maps 1, 3, 5, 7 and 9 to pages 0 to 4.
		// For example, position 7 gives 3, the message page.
		show(position / 2);
	}

	@Override
	public void transfermsg(String msg) {
		if (msg.equals("open")) {
			menu.setVisibility(menu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	@Override
	public void onBackPressed() {
		if (menu.getVisibility() == View.VISIBLE) {
			menu.setVisibility(View.GONE);
		} else {
			super.onBackPressed();
		}
	}
}
