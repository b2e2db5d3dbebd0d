/*
 * Provides a search picker over a list of SelectBean received in the arrayList extra. Each
 * keystroke rebuilds filterDateList with the beans whose name contains the text or whose
 * CharacterParser.getSelling value starts with it, and shows that list. Tapping a row stores its
 * index in position, and onBackPressed swaps that index for the bean's id. The result is returned
 * with code 2 in the position extra, which is -1 when nothing was picked.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.dao.MyImageLoaderListener;
import com.norvevia.entity.SelectBean;
import com.norvevia.util.Constant;
import com.norvevia.util.Utils;
import com.norvevia.view.RoundAngleImageView;
import com.norvevia.view.sortlistview.CharacterParser;
import com.norvevia.view.sortlistview.ClearEditText;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class SelectActivity extends BaseActivity {
	private ListView lv_select;
	private MyAdapter adapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions imgOptions;
	private TextView tv_warn;
	private ArrayList<SelectBean> beans;// 初始数据
	private ArrayList<SelectBean> filterDateList;// 过滤后数据
	private CharacterParser characterParser;// 搜索
	private ClearEditText filter_edit;// 搜索框
	private RelativeLayout layout_select;
	/**
	 * True while the search box holds text; it controls whether tapping the background layout
	 * closes the screen.
	 */
	private boolean hasresult = false;
	/**
	 * Holds the tapped row index in filterDateList until onBackPressed replaces it with that
	 * bean's id; -1 means no choice.
	 */
	private int position = -1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);
		BanJiaApplication.addActivity(this);
		init();
		control();
	}

	private void init() {
		characterParser = CharacterParser.getInstance();
		imageLoader = BanJiaApplication.getImageLoader();
		imgOptions = BanJiaApplication.getHeadImgOptions();
		beans = (ArrayList<SelectBean>) getIntent().getSerializableExtra("arrayList");
		lv_select = (ListView) findViewById(R.id.lv_select);
		tv_warn = (TextView) findViewById(R.id.tv_warn);
		layout_select = (RelativeLayout) findViewById(R.id.layout_selectbean);
		filter_edit = (ClearEditText) findViewById(R.id.filter_edit);
	}

	private void control() {
		layout_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the background closes the picker only while the search box is empty, so
				// taps around visible results do not dismiss it.
				if (!hasresult) {
					onBackPressed();
				}
			}
		});
		filter_edit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (TextUtils.isEmpty(s)) {
					lv_select.setVisibility(View.GONE);
					hasresult = false;
					layout_select.setBackgroundResource(R.color.whitehid);
					tv_warn.setVisibility(View.GONE);
				} else {
					lv_select.setVisibility(View.VISIBLE);
					hasresult = true;
					layout_select.setBackgroundResource(R.color.white);
				}
				// Runs for empty text too; an empty filter matches every name because indexOf of
				// an empty string is 0, so the hidden list still holds every bean.
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		lv_select.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
				position = pos;
				onBackPressed();
			}
		});
	}

	public void concle(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		Utils.hideSoftInput(this);
		if (position != -1) {
			// Index to id: tapping row 2 of a filtered list whose third bean has id 15 returns 15.
			// This depends on filterDateList still being the list that was on screen when tapped.
			position = filterDateList.get(position).get_id();
		}
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// The result code is 2 whether or not a row was chosen; the caller tells the two cases
		// apart by position being -1.
		setResult(2, intent);
		super.onBackPressed();
		finish();
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 */
	private void filterData(String filterStr) {
		filterDateList = new ArrayList<SelectBean>();
		// With a null or empty source list nothing changes: no adapter is set and the warning
		// keeps its current state.
		if (beans != null && !beans.isEmpty()) {
			for (SelectBean sortModel : beans) {
				String name = sortModel.getName();
				// The placeholder is used only for matching; the bean's own name is left as it
				// was.
				if (TextUtils.isEmpty(name)) {
					name = "anonymity";
				}
				// A match is a case-sensitive substring anywhere in the name, or a prefix of the
				// getSelling value; for example "ab" matches the name "xab".
				if (name.indexOf(filterStr) != -1 || characterParser.getSelling(name).startsWith(filterStr)) {
					filterDateList.add(sortModel);
				}
			}
			// The adapter is created on the first filter and reused afterwards, with refresh
			// swapping in the new list.
			if (adapter != null) {
				adapter.refresh(filterDateList);
			} else {
				adapter = new MyAdapter(filterDateList);
				lv_select.setAdapter(adapter);
			}
			// filterDateList is always non-null here, so this shows the warning exactly when
			// nothing matched.
			if (filterDateList == null || filterDateList.isEmpty()) {
				tv_warn.setVisibility(View.VISIBLE);
			} else {
				tv_warn.setVisibility(View.GONE);
			}
		}
	}

	public class MyAdapter extends BaseAdapter {
		private ArrayList<SelectBean> beans;

		public MyAdapter(ArrayList<SelectBean> beans) {
			this.beans = beans;
		}

		/**
		 * Replaces the list reference rather than copying items, so later changes to the passed
		 * list show up on the next redraw.
		 */
		public void refresh(ArrayList<SelectBean> beans) {
			this.beans = beans;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return beans.size();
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
			SelectBean bea = beans.get(position);
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = View.inflate(SelectActivity.this, R.layout.item_select, null);
				viewHolder.iv_head = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
				viewHolder.tv_title = (TextView) convertView.findViewById(R.id.tv_title);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The image URL is Constant.UrlTop followed by the bean's icon path; a recycled row
			// has its image reloaded for the new bean.
			imageLoader.displayImage(Constant.UrlTop + bea.getImg_icon(), viewHolder.iv_head, imgOptions, new MyImageLoaderListener());
			viewHolder.tv_name.setText(bea.getName());
			viewHolder.tv_title.setText(bea.getSortLetters());
			return convertView;
		}
	}

	/**
	 * Caches a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	public class ViewHolder {
		RoundAngleImageView iv_head;
		TextView tv_name, tv_title;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getName()); // 在 MobclickAgent.onPause 之前调用
		MobclickAgent.onPause(this);
	}
}
