/*
 * Hosts a swipeable set of invite pages with a row of tab buttons and a sliding cursor image under
 * them. onCreate reads an optional UserClass extra. When it is present, an extra first page is
 * added (four pages instead of three) and the button row starts shifted right by one slot. Setup
 * must run in order: init builds the pager, InitImageView measures the cursor offset, and control
 * wires the listeners and builds the page listener that reads those measurements. Button clicks
 * pick a page index, and each page change animates the cursor and, on some moves, the whole button
 * row, tracking position in currIndex and isfirst.
 */
package com.norvevia.fragment.invite;

import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.sharesdk.framework.ShareSDK;

import com.norvevia.activity.BanJiaApplication;
import com.norvevia.activity.R;
import com.norvevia.dao.IBtnCallListener;
import com.norvevia.entity.UserClass;
import com.norvevia.util.Utils;
import com.norvevia.view.ViewPageWithHorizontalScrollVIew;

import java.util.ArrayList;

public class InviteFragment extends FragmentActivity implements View.OnClickListener,
		IBtnCallListener {

	/**
	 * Set from the intent on every create. Null means the activity was opened without a class,
	 * which gives three pages.
	 */
	public static UserClass userclass;
	private ViewPageWithHorizontalScrollVIew mViewPager;
	private ImageView cursor;
	/**
	 * Left margin that centers the cursor bitmap inside one third of the screen width; computed in
	 * InitImageView.
	 */
	private int offset = 0;
	private ImageView bt_blog;
	private ImageView bt_wechat;
	private ImageView bt_telephone;
	private ImageView bt_friend;
	/**
	 * Index of the page selected last. onPageSelected compares the new index against it before
	 * updating it.
	 */
	private int currIndex = 0;
	private LinearLayout iv_back;
	private int bmpW;
	/**
	 * True while the button row sits in its first position. In class mode that position is shifted
	 * right by one slot, set by control; onPageSelected flips the flag whenever it slides the row.
	 */
	private boolean isfirst = true;

	private PagerAdapter mPagerAdapter;
	private boolean isFromClass;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.fragment_invite);
		BanJiaApplication.addActivity(this);
		userclass = (UserClass) getIntent().getSerializableExtra("userClass");
		if (userclass != null) {
			isFromClass = true;
		} else {
			isFromClass = false;
		}
		// Order matters: control builds the page listener, whose slot widths read offset and bmpW,
		// and InitImageView must set those first.
		init();
		InitImageView();
		control();

	}

	private void InitImageView() {
		cursor = (ImageView) findViewById(R.id.cursor);
		bmpW = BitmapFactory
				.decodeResource(getResources(), R.drawable.selectbg2x).getWidth();
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenW = dm.widthPixels;
		// Example: a 720 px screen and a 120 px bitmap give (240 - 120) / 2 = 60, so the cursor
		// starts centered in the first third.
		offset = (screenW / 3 - bmpW) / 2;
		Matrix matrix = new Matrix();
		matrix.postTranslate(offset, 0);
		cursor.setImageMatrix(matrix);
	}

	private void init() {
		ShareSDK.initSDK(this);
		iv_back = (LinearLayout) findViewById(R.id.iv_back);
		bt_telephone = (ImageView) findViewById(R.id.bt_telephone);
		bt_blog = (ImageView) findViewById(R.id.bt_blog);
		bt_wechat = (ImageView) findViewById(R.id.bt_wechat);
		bt_friend = (ImageView) findViewById(R.id.bt_friend);
		mViewPager = (ViewPageWithHorizontalScrollVIew) findViewById(R.id.viewpager);
		// With at most four pages, a limit of 4 keeps every page alive while swiping instead of
		// recreating it.
		mViewPager.setOffscreenPageLimit(4);
		mPagerAdapter = new PagerAdapter(this);
		// The friend page is added only when a class is present, so every later page index is one
		// higher in that mode.
		if (isFromClass) {
			mPagerAdapter.addTab(FriendIFragment.class, null);
		}
		mPagerAdapter.addTab(TelephoneFragment.class, null);
		mPagerAdapter.addTab(WeChatFragment.class, null);
		mPagerAdapter.addTab(BlogFragment.class, null);
		mViewPager.setAdapter(mPagerAdapter);
	}

	private void control() {
		iv_back.setOnClickListener(this);

		bt_telephone.setOnClickListener(this);
		bt_wechat.setOnClickListener(this);
		bt_blog.setOnClickListener(this);
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		if (isFromClass) {
			// One slot width: offset + bmpW + offset, about a third of the screen (60 + 120 + 60 =
			// 240 in the example above).
			int one = offset * 2 + bmpW;
			Animation animation = new TranslateAnimation(0, one, 0, 0);
			isfirst = true;
			animation.setFillAfter(true);
			// Zero duration with fillAfter applies the shift at once, so the buttons are drawn one
			// slot to the right from the start.
			animation.setDuration(0);
			bt_friend.startAnimation(animation);
			bt_blog.startAnimation(animation);
			bt_telephone.startAnimation(animation);
			bt_wechat.startAnimation(animation);
		}

	}

	@Override
	public void onClick(View v) {
		// In class mode the index each button selects depends on where the button row currently
		// sits, as recorded in isfirst.
		if (isFromClass) {
			if (isfirst) {
				switch (v.getId()) {
				case R.id.iv_back:
					onBackPressed();
					break;
				case R.id.bt_telephone:
					mViewPager.setCurrentItem(2);
					break;
				case R.id.bt_wechat:
					mViewPager.setCurrentItem(1);
					break;
				case R.id.bt_blog:
					mViewPager.setCurrentItem(0);
					break;
				}
			} else {
				switch (v.getId()) {
				case R.id.iv_back:
					onBackPressed();
					break;
				case R.id.bt_telephone:
					mViewPager.setCurrentItem(3);
					break;
				case R.id.bt_wechat:
					mViewPager.setCurrentItem(2);
					break;
				case R.id.bt_blog:
					mViewPager.setCurrentItem(1);
					break;
				}
			}

		} else {
			// Without a class the indexes follow the order the tabs were added: telephone, WeChat,
			// blog.
			switch (v.getId()) {
			case R.id.iv_back:
				onBackPressed();
				break;
			case R.id.bt_telephone:
				mViewPager.setCurrentItem(0);
				break;
			case R.id.bt_wechat:
				mViewPager.setCurrentItem(1);
				break;
			case R.id.bt_blog:
				mViewPager.setCurrentItem(2);
				break;
			}
		}
	}

	public class PagerAdapter extends FragmentPagerAdapter {
		private final FragmentActivity content;

		public PagerAdapter(final FragmentActivity ct) {
			super(ct.getSupportFragmentManager());
			this.content = ct;
		}

		/**
		 * Tabs in display order; a tab's position in this list is its page index.
		 */
		private final ArrayList<TabInfo> mTabs = new ArrayList<TabInfo>();

		final class TabInfo {
			private final Class<?> mClss;

			private final Bundle mArgs;

			TabInfo(final Class<?> aClss, final Bundle someArgs) {
				super();
				mClss = aClss;
				mArgs = someArgs;
			}
		}

		@Override
		public int getCount() {
			return mTabs.size();
		}

		@Override
		public Fragment getItem(final int arg0) {
			final TabInfo info = mTabs.get(arg0);

			// Creates the fragment by class name with the stored arguments. FragmentPagerAdapter
			// calls getItem only when its FragmentManager holds no fragment for that position yet.
			return Fragment.instantiate(content, info.mClss.getName(),
					info.mArgs);
		}

		public void addTab(final Class<?> aClss, final Bundle someArgs) {
			final TabInfo info = new TabInfo(aClss, someArgs);
			mTabs.add(info);
			// Tells the pager the count changed, so a tab added after setAdapter would still be
			// picked up.
			notifyDataSetChanged();
		}

	}

	class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {
		/**
		 * Computed once, when control builds the listener, so these use the offset and bmpW
		 * measured just before. two is the start of the third slot.
		 */
		int one = offset * 2 + bmpW;
		int two = one * 2;

		@Override
		public void onPageScrollStateChanged(int arg0) {
			// Hides the keyboard on every scroll state change, so swiping away from a page with
			// input closes it.
			Utils.hideSoftInput(InviteFragment.this);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageSelected(int arg0) {
			// anima moves the cursor, bmpAnim shifts the tab buttons
			Animation anima = null;
			Animation bmpAnim = null;
			// Branches key on the new page and the previous currIndex: anima slides the cursor,
			// bmpAnim slides all the buttons together. Example in class mode: going from page 1 to
			// page 2 with isfirst true leaves the cursor still, slides the row from one back to 0
			// and sets isfirst to false.
			if (arg0 == 0) {
				if (currIndex == 1) {
					if (isfirst) {
						anima = new TranslateAnimation(one, 0, 0, 0);
					} else {
						if (isFromClass) {
							bmpAnim = new TranslateAnimation(0, one, 0, 0);

						} else {
							bmpAnim = new TranslateAnimation(-one, 0, 0, 0);
						}
						isfirst = true;
					}

				} else if (currIndex == 2) {
					anima = new TranslateAnimation(two, 0, 0, 0);

				} else if (currIndex == 3) {
				}
			} else if (arg0 == 1) {
				if (currIndex == 0) {
					anima = new TranslateAnimation(offset, one, 0, 0);
				} else if (currIndex == 2) {
					if (isfirst) {
						anima = new TranslateAnimation(two, one, 0, 0);
					} else {
						if (isFromClass) {
							bmpAnim = new TranslateAnimation(0, one, 0, 0);
							isfirst = true;
						} else {
							anima = new TranslateAnimation(one, 0, 0, 0);
						}

					}

				} else if (currIndex == 3) {
					if (isFromClass) {
						anima = new TranslateAnimation(two, one, 0, 0);
						bmpAnim = new TranslateAnimation(0, one, 0, 0);
						isfirst = true;
					}
				}
			} else if (arg0 == 2) {
				if (currIndex == 0) {
					if (isFromClass) {
						anima = new TranslateAnimation(offset, one, 0, 0);
						bmpAnim = new TranslateAnimation(one, 0, 0, 0);
						isfirst = false;
					} else {
						anima = new TranslateAnimation(offset, two, 0, 0);
					}

				} else if (currIndex == 1) {
					if (isfirst) {
						if (isFromClass) {
							bmpAnim = new TranslateAnimation(one, 0, 0, 0);
							isfirst = false;
						} else {
							anima = new TranslateAnimation(one, two, 0, 0);
						}

					} else {
						anima = new TranslateAnimation(0, one, 0, 0);
					}

				} else if (currIndex == 3) {
					anima = new TranslateAnimation(two, one, 0, 0);
				}
			} else if (arg0 == 3) {
				if (currIndex == 0) {
					if (isFromClass) {
						anima = new TranslateAnimation(offset, two, 0, 0);
					}
				} else if (currIndex == 1) {
					if (isFromClass) {
						anima = new TranslateAnimation(one, two, 0, 0);
					}
				} else if (currIndex == 2) {
					if (isfirst) {
						if (isFromClass) {
							bmpAnim = new TranslateAnimation(one, 0, 0, 0);
							isfirst = false;
						} else {
							bmpAnim = new TranslateAnimation(0, -one, 0, 0);
							isfirst = false;
						}
					} else {
						anima = new TranslateAnimation(one, two, 0, 0);
					}

				}
			}
			// Updated only after the animations are chosen, so the branches above see the previous
			// page.
			currIndex = arg0;
			if (anima != null) {
				// fillAfter keeps the cursor drawn at its end position. The next animation starts
				// from its own fromX value.
				anima.setFillAfter(true);
				anima.setDuration(300);
				cursor.startAnimation(anima);
			}
			if (bmpAnim != null) {
				bmpAnim.setFillAfter(true);
				bmpAnim.setDuration(300);
				// One animation object is shared by all four buttons, so the row moves as a unit.
				bt_blog.startAnimation(bmpAnim);
				bt_telephone.startAnimation(bmpAnim);
				bt_wechat.startAnimation(bmpAnim);
				bt_friend.startAnimation(bmpAnim);
			}

		}

	}

	@Override
	public void onDestroy() {
		// Pairs with the initSDK call in init.
		ShareSDK.stopSDK(this);
		super.onDestroy();
	}

	@Override
	public void transfermsg(String msg) {
	}

	@Override
	public void onBackPressed() {
		// The keyboard is hidden before finishing. The back button in onClick also comes here, so
		// both ways out use the same transition.
		Utils.hideSoftInput(InviteFragment.this);
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in,
				R.anim.push_right_out);
	}

}
