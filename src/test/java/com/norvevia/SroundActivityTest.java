/*
 * Tests the nearby-schools list reached from school selection while adding a class. The radius is
 * picked from a drop-down, and each choice reloads the list. The list is checked through the names
 * its adapter builds, in order. A second test leaves the screen and returns at once, before the
 * location is known, and still expects the list to load.
 */
package com.norvevia;

import static com.norvevia.SelectSchoolActivityTest.*;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.R;
import com.norvevia.activity.SelectSchoolActivity;
import com.norvevia.activity.SroundActivity;
import com.norvevia.view.PullDownView;

public class SroundActivityTest extends AppTest {
	/** The names the list shows, in order. */
	static String names(ListView lv) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
			View v = lv.getAdapter().getView(i, null, lv);
			if (v != null && v.findViewById(R.id.tv_name) != null)
				s.append(' ').append(((TextView) v.findViewById(R.id.tv_name)).getText());
		}
		return s.toString().trim();
	}

	@Test
	public void listsSchoolsNearMeWithinTheRadiusIChoose() throws Exception {
		schools();
		user("13800000004", "赵云");
		SroundActivity r = sround();
		click(r, "1000米");
		ListView lv = r.<PullDownView>findViewById(R.id.lv_location).getListView();
		tap("5000米");
		// Widening to 5000 m lists four schools, two more than the starting list.
		until(() -> names(lv).equals("中关村外国语学校 中关村实验学校 北京市八一学校 五道口学校"));
		await(r.getWindow().getDecorView(), "5000米");
		click(r, "5000米");
		// At 500 m nothing matches, so the app toasts and the earlier rows must leave the list.
		tap("500米");
		says("没有查到相关信息！");
		// An adapter change shows only after a layout pass, so one is requested and the main
		// looper is run before the check.
		lv.requestLayout(); // the list's next layout
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(seen(lv, "中关村外国语学校"));
	}

	@Test
	public void findsSchoolsNearMeWhenIComeBackBeforeMyPlaceIsKnown() throws Exception {
		schools();
		user("13800000004", "赵云");
		SelectSchoolActivity s = selectSchool(AddClassActivityTest.addClass(login("13800000004")));
		click(s, "周边学校");
		ActivityController<SroundActivity> r = Robolectric.buildActivity(SroundActivity.class, shadowOf(s).getNextStartedActivity()).create().start().resume();
		// Paused, stopped, restarted and resumed straight after the first resume, before the
		// location has arrived.
		r.pause().stop().restart().resume(); // I leave at once and come back
		ListView lv = r.get().<PullDownView>findViewById(R.id.lv_location).getListView();
		until(() -> names(lv).equals("中关村外国语学校 中关村实验学校"));
	}

	/**
	 * Opens the nearby screen as the fourth user and waits for the starting list of two schools;
	 * callers must have loaded the schools and registered that user.
	 */
	static SroundActivity sround() throws Exception {
		SelectSchoolActivity s = selectSchool(AddClassActivityTest.addClass(login("13800000004")));
		click(s, "周边学校");
		SroundActivity r = next(s, SroundActivity.class);
		ListView lv = r.<PullDownView>findViewById(R.id.lv_location).getListView();
		until(() -> names(lv).equals("中关村外国语学校 中关村实验学校"));
		return r;
	}
}
