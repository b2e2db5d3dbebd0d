/*
 * Base activity for a left drawer menu. It inflates the drawer layout, shows the user's name and
 * avatar from BanJiaApplication, and fills a ten-entry list in which even positions are separators
 * and odd positions are the five page titles, each with count 0. The list, adapter and header
 * views live in static fields so other code can reach them, while subclasses supply onItemClick.
 */
package com.norvevia.mainmenuedraw;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.util.Constant;

import java.util.ArrayList;
import java.util.List;

// 左侧菜单：items 的奇数位是各页面（标题+未读数），偶数位是分隔线
public abstract class BaseListSample extends FragmentActivity implements AdapterView.OnItemClickListener {
	/**
	 * Static and replaced on every onCreate, so a newer activity's list and adapter overwrite an
	 * older one's.
	 */
	public static List<Item> items;
	public static MenuAdapter mAdapter;
	public static ImageView image;
	public static TextView tv_name;
	protected View menu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_left_drawer);
		menu = findViewById(R.id.left_menu);
		image = (ImageView) findViewById(R.id.image);
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_name.setText(BanJiaApplication.r_name);
		BanJiaApplication.getImageLoader().displayImage(Constant.UrlTop + BanJiaApplication.img, image,
				BanJiaApplication.getHeadImgOptions());
		items = new ArrayList<Item>();
		// Each title is preceded by a blank separator, giving separators at 0, 2, 4, 6 and 8 and
		// titles at 1, 3, 5, 7 and 9. For example, the chat record title lands at 7.
		for (String title : new String[] { "首页", "我的班级", "我的好友", "聊天记录", "个人中心" }) {
			items.add(new Item("", 0));
			items.add(new Item(title, 0));
		}
		mAdapter = new MenuAdapter(this, items);
		ListView lv_menu = (ListView) findViewById(R.id.lv_menu);
		lv_menu.setAdapter(mAdapter);
		lv_menu.setOnItemClickListener(this);
	}

	public void closeMenu(View v) {
		menu.setVisibility(View.GONE);
	}

	public static class MenuAdapter extends BaseAdapter {
		private Context context;
		private List<Item> list;

		public MenuAdapter(Context context, List<Item> list) {
			this.context = context;
			this.list = list;
		}

		/**
		 * Swaps in the new list and redraws; the caller must keep the separator and title
		 * alternation or isEnabled and getView will mislabel rows.
		 */
		public void refresh(List<Item> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			// Only odd rows, the titles, take clicks; separator rows are disabled.
			return position % 2 == 1;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Builds a new TextView on every call and ignores convertView, so rows are never
			// recycled.
			TextView tv = new TextView(context);
			if (position % 2 == 0) {
				// Separator rows are full width, one pixel high and light gray, with no text.
				tv.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
				tv.setBackgroundColor(Color.LTGRAY);
				return tv;
			}
			Item item = list.get(position);
			// The count is shown only when positive; for example, a title with count 3 becomes
			// "title  (3)", and count 0 shows the bare title.
			tv.setText(item.getmCount() > 0 ? item.getmTitle() + "  (" + item.getmCount() + ")" : item.getmTitle());
			tv.setTextSize(16);
			tv.setPadding(40, 30, 40, 30);
			return tv;
		}
	}
}
