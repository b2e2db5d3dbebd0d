/*
 * Shows a searchable, letter-indexed list of cities and returns the one the user picks to the
 * caller. onCreate loads the level-2 cities from the local FinalDb on a worker thread and gives
 * each a sort letter through filledUser. It then sorts them with MyPinyin and puts the hot cities
 * and the optional current city at the top. mHandler then runs control() on the main thread, which
 * binds CityAdapter, the side bar and the filter box. citys holds the full list and cityLi holds
 * the latest filtered result; onItemClick reads whichever of the two the adapter is showing, then
 * onBackPressed sends the result.
 */
package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.norvevia.entity.City;
import com.norvevia.view.sortlistview.CharacterParser;
import com.norvevia.view.sortlistview.ClearEditText;
import com.norvevia.view.sortlistview.SideBar;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import net.tsz.afinal.FinalDb;

public class SelectCityActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private FinalDb db;
	private ClearEditText filter_edit;
	private ListView lv_city;
	private TextView dialog; // 中部提示字母View
	private SideBar sidrbar;
	private CharacterParser characterParser;
	private MyPinyin pinyin;
	private CityAdapter adapter;
	/**
	 * City the user clicked. It stays null until a row is clicked, and while it is null
	 * onBackPressed falls back to the first row.
	 */
	private City city;
	/**
	 * Optional city passed in under "currentcity". When present it becomes the first row, with the
	 * label 您所在的城市 as its header.
	 */
	private City currentcity;
	/**
	 * Full list in display order: current city, then hot cities, then cities sorted by letter. It
	 * is null until the loader thread finishes.
	 */
	private ArrayList<City> citys;
	/**
	 * Result of the last non-empty filter. It only matches the screen while the filter box holds
	 * text.
	 */
	private ArrayList<City> cityLi;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_select_city);
		if (getIntent().getSerializableExtra("currentcity") != null) {
			currentcity = (City) getIntent().getSerializableExtra("currentcity");
		}else{
			currentcity=null;
		}
		init();

		// The database reads and sorting run off the main thread. The views are touched only after
		// the handler message, because views must be updated on the main thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				citys = filledUser((ArrayList<City>) db.findAllByWhere(
						City.class, "level=2", "name"));
				
				
				// Sorting happens before the special rows are inserted, so they stay at the top
				// instead of being mixed into the letter order.
				Collections.sort(citys, pinyin);
				City cithot = new City();
				// Each add(0, ...) pushes earlier rows down, so inserting 天津, 上海, 北京 in this order
				// leaves them as 北京, 上海, 天津. get(0) needs each of these cities to exist in the
				// table.
				cithot = ((ArrayList<City>) db.findAllByWhere(City.class,
						"name=\"天津\" and level=2")).get(0);
				cithot.setSortLetters("热门城市");
				citys.add(0, cithot);

				cithot = ((ArrayList<City>) db.findAllByWhere(City.class,
						"name=\"上海\" and level=2")).get(0);
				cithot.setSortLetters("热门城市");
				citys.add(0, cithot);

				cithot = ((ArrayList<City>) db.findAllByWhere(City.class,
						"name=\"北京\" and level=2")).get(0);
				cithot.setSortLetters("热门城市");
				citys.add(0, cithot);
				
				// This row is added last so it lands at index 0, above the hot cities. Its sort
				// letters double as its header text.
				if (currentcity!=null) {
					currentcity.setSortLetters("您所在的城市");
					citys.add(0, currentcity);
				}
				
				// Message 0 tells mHandler that citys is ready.
				mHandler.sendEmptyMessage(0);}
		}).start();
	}

	private void init() {
		db = BanJiaApplication.getMessageDb();
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
		lv_city = (ListView) findViewById(R.id.lv_city);
		dialog = (TextView) findViewById(R.id.dialog);
		sidrbar = (SideBar) findViewById(R.id.sidrbar);
		characterParser = CharacterParser.getInstance();
		pinyin = new MyPinyin();
	}

	/**
	 * Runs only after the data load, so citys is set before the adapter and listeners use it.
	 */
	private void control() {
		pinyincontrol();
		lv_city.setOnItemClickListener(this);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:

				control();
				break;
			default:
				break;
			}
		}
	};

	public class MyPinyin implements Comparator<City> {
		@Override
		public int compare(City lhs, City rhs) {
			// Orders rows by sort letter, with "@" first and "#" last; equal letters give 0.
			// Example: comparing "#" with "B" fails the first two tests and hits the lhs "#" test,
			// giving 1, so "#" goes after "B".
			return lhs.getSortLetters().equals(rhs.getSortLetters()) ? 0 : (lhs.getSortLetters().equals("@")
					|| rhs.getSortLetters().equals("#")) ? -1 : (lhs
					.getSortLetters().equals("#")
					|| rhs.getSortLetters().equals("@")) ? 1 : lhs
					.getSortLetters().compareTo(rhs.getSortLetters());
		}

	}

	// 拼音
	private void pinyincontrol() {
		sidrbar.setTextView(dialog);
		sidrbar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				// 该字母首次出现的位置
				int position = adapter.getPositionForSection(s.charAt(0));
				// -1 means no row starts with that letter, so the list stays where it is.
				if (position != -1) {
					lv_city.setSelection(position);
				}

			}
		});
		adapter = new CityAdapter(citys);
		lv_city.setAdapter(adapter);
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Empty text restores the full list, including the current-city and hot rows.
				if (TextUtils.isEmpty(s.toString())) {
					adapter.updateListView(citys);
				} else {
					cityLi = new ArrayList<City>();
					for (City sortModel : citys) {
						String name = sortModel.getName();
						// A row matches when its name contains the typed text, or when its full
						// spelling from CharacterParser starts with the typed text.
						if (name.indexOf(s.toString()) != -1
								|| characterParser.getSelling(name)
										.startsWith(s.toString())) {
							// Rows tagged as current city or hot city are left out, so the results
							// contain only letter-sorted rows.
							if (sortModel.getSortLetters().equals("您所在的城市")) {

							} else if (sortModel.getSortLetters().equals("热门城市")) {

							} else {
								cityLi.add(sortModel);
							}
						}
					}

					// Re-sorted so the letter headers in getView still mark the start of each run
					// of letters.
					Collections.sort(cityLi, pinyin);
					adapter.updateListView(cityLi);
				}

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

	}

	/**
	 * Feeds the list and maps sections to rows. Here a section is the first character of a row's
	 * sort letters, not an index into getSections, which returns null.
	 */
	public class CityAdapter extends BaseAdapter implements SectionIndexer {
		private ArrayList<City> citysLi;

		public CityAdapter(ArrayList<City> citysLi) {
			super();
			this.citysLi = citysLi;
		}

		@Override
		public int getCount() {
			return citysLi.size();
		}

		/**
		 * Swaps the backing list reference without copying it. onItemClick relies on citys or
		 * cityLi being the very list on screen.
		 */
		public void updateListView(ArrayList<City> citysLi) {
			this.citysLi = citysLi;
			notifyDataSetChanged();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(SelectCityActivity.this)
						.inflate(R.layout.item_city, null);
				viewHolder.name = (TextView) convertView
						.findViewById(R.id.tv_name);
				viewHolder.catalog = (TextView) convertView
						.findViewById(R.id.catalog);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Header choice: the current-city row always shows its label. Among the hot rows only
			// 北京, the first of them, shows 热门城市. Any other row shows its letter only when it is
			// the first row with that letter.
			if (citysLi.get(position).getSortLetters().equals("您所在的城市")) {
				viewHolder.catalog.setVisibility(View.VISIBLE);
				viewHolder.catalog.setText(citysLi.get(position)
						.getSortLetters());
			} else if (citysLi.get(position).getSortLetters().equals("热门城市")) {
				if (citysLi.get(position).getName().equals("北京")) {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText(citysLi.get(position)
							.getSortLetters());
				}else{viewHolder.catalog.setVisibility(View.GONE);}
			} else {
				int section = getSectionForPosition(position);
				// Example: with rows B, B, C, row 1 has section 'B', whose first row is 0, so row
				// 1 hides its header.
				if (position == getPositionForSection(section)) {
					viewHolder.catalog.setVisibility(View.VISIBLE);
					viewHolder.catalog.setText(citysLi.get(position)
							.getSortLetters());
				} else {
					viewHolder.catalog.setVisibility(View.GONE);
				}
			}
			viewHolder.name.setText(citysLi.get(position).getName());
			return convertView;
		}

		@Override
		public Object[] getSections() {
			return null;
		}

		@SuppressLint("DefaultLocale")
		@Override
		public int getPositionForSection(int section) {
			// Linear scan that returns the first row whose upper-cased first sort character equals
			// the section, or -1 when no row matches.
			for (int i = 0; i < citysLi.size(); i++) {
				String sortStr = citysLi.get(i).getSortLetters();
				char firstChar = sortStr.toUpperCase().charAt(0);
				if (firstChar == section) {
					return i;
				}
			}
			return -1;
		}

		@Override
		public int getSectionForPosition(int position) {
			return citysLi.get(position).getSortLetters().charAt(0);
		}

		class ViewHolder {
			TextView name, catalog;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The filter text decides which list the clicked position indexes, matching the list
		// updateListView last received.
		String s = filter_edit.getText().toString();
		if (TextUtils.isEmpty(s)) {
			city = citys.get(position);
		} else {
			city = cityLi.get(position);
		}

		onBackPressed();
	}

	@Override
	public void onClick(View v) {

	}

	@Override
	public void onBackPressed() {
		Intent intent = new Intent();
		// Order of choice for the result: the clicked city first; otherwise the first row of
		// citys, which is the current city when one was passed in and 北京 otherwise.
		if (city != null) {
			intent.putExtra("cityid", city.get_id());
			intent.putExtra("name", city.getName());
		} else if (citys == null) {// 城市列表尚未加载，不返回城市
			intent = null;
		} else {
			intent.putExtra("cityid", citys.get(0).get_id());
			intent.putExtra("name", citys.get(0).getName());
		}
		// Result code 2 is sent in every case; a null intent carries no extras.
		setResult(2, intent);
		super.onBackPressed();
		finish();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	public void back(View view) {
		onBackPressed();
	}

	/**
	 * Tags each city with the upper-cased first letter of its spelled name, or with "#" when that
	 * character is not A–Z. A null or empty list is returned as it came.
	 */
	private ArrayList<City> filledUser(ArrayList<City> citys2) {
		if (citys2 != null && !citys2.isEmpty()) {
			for (int i = 0; i < citys2.size(); i++) {
				String pinyin = characterParser.getSelling(citys2.get(i)
						.getName());
				// Example: if getSelling returns "beijing", this gives "B"; a spelling that starts
				// with a digit ends up as "#".
				String sortString = pinyin.substring(0, 1).toUpperCase();
				if (sortString.matches("[A-Z]")) {
					citys2.get(i).setSortLetters(sortString.toUpperCase());
				} else {
					citys2.get(i).setSortLetters("#");
				}
			}
		}
		return citys2;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// These analytics calls pair with onPageEnd and onPause in onPause.
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
