/*
 * Tests choosing a city for the school search. After start, the app loads its cities into the
 * local afinal.db database. SelectCityActivity is then opened with the intent that
 * SelectSchoolActivity started, and backing out before the list loads gives no result. The pinyin
 * filter narrows the list to two cities, and the picked city is handed back to the school screen
 * by hand. catalog() reads the section header of a list row.
 */
package com.norvevia;

import static com.norvevia.SelectSchoolActivityTest.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.activity.R;
import com.norvevia.activity.SelectCityActivity;
import com.norvevia.activity.SelectSchoolActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;
import com.norvevia.util.SharedUtils;

public class SelectCityActivityTest extends AppTest {
	@Test
	public void picksACityFromTheListFilteredByPinyin() throws Exception {
		schools();
		user("13800000004", "赵云");
		Thread.sleep(2500); // the city loader an earlier test's start left running marks its work done in this app: undo it
		SharedUtils.setBoolean("city", false);
		LeftDrawerSample main = login("13800000004");
		until(() -> SharedUtils.getBoolean("city", false)); // the app loads its cities two seconds after it starts
		SelectSchoolActivity s = selectSchool(AddClassActivityTest.addClass(main));
		s.findViewById(R.id.layout_city).performClick();
		Intent pick = shadowOf(s).getNextStartedActivityForResult().intent;
		// An open transaction on afinal.db keeps the city screen from reading its list until it
		// ends.
		SQLiteDatabase busy = s.openOrCreateDatabase("afinal.db", Context.MODE_PRIVATE, null);
		busy.beginTransaction(); // the city list is slow to read
		SelectCityActivity early = open(SelectCityActivity.class, pick);
		early.onBackPressed(); // before its list has loaded: no city picked
		busy.endTransaction();
		busy.close();
		// Backing out before the list arrived sets no result.
		assertNull(shadowOf(early).getResultIntent());
		SelectCityActivity c = open(SelectCityActivity.class, pick);
		ListView lv = c.findViewById(R.id.lv_city);
		until(() -> lv.getAdapter() != null);
		// The list starts with the current city and then the hot cities, as the catalogs of rows 0
		// and 1 show, so 北京 appears more than once.
		assertEquals("北京 北京 上海 天津 北京", SroundActivityTest.names(lv).substring(0, 14));
		assertEquals("您所在的城市", catalog(lv, 0));
		assertEquals("热门城市", catalog(lv, 1));
		type(c, R.id.filter_edit, "sh");
		assertEquals("上海 深圳", SroundActivityTest.names(lv));
		tap(lv, "深圳");
		// The city screen was opened on its own, so its result code and intent are passed to the
		// school screen directly.
		shadowOf(s).receiveResult(pick, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		assertEquals("深圳", s.<TextView>findViewById(R.id.tv_city).getText().toString());
		// Once 深圳 is chosen, the region row is hidden.
		until(() -> s.findViewById(R.id.layout_region).getVisibility() == View.GONE);
	}

	static String catalog(ListView lv, int i) {
		return ((TextView) lv.getAdapter().getView(i, null, lv).findViewById(R.id.catalog)).getText().toString();
	}
}
