package com.norvevia;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

import org.junit.Test;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ListView;
import backend.Users;

import com.norvevia.activity.NewsActivity;
import com.norvevia.activity.R;
import com.norvevia.activity.WebActivity;
import com.norvevia.mainmenuedraw.LeftDrawerSample;

public class NewsActivityTest extends AppTest {
	@Test
	public void opensTheNewsFromTheHomeBannerAndANewsPage() throws Exception {
		Map<String, String> ad = Map.of("img", "/files/ad.png", "href", "https://www.banjia.com/news");
		Users.ads.add(ad);
		try {
			String[] wang = user("13800000001", "王老师");
			api("/Diaries/mbAddDiaries", "u_id", wang[0], "token", wang[1], "c_id", classOf(wang, "三年二班"), "content", "开学了");
			LeftDrawerSample main = login("13800000001");
			until(() -> main.findViewById(R.id.imageView1) != null);
			main.findViewById(R.id.imageView1).performClick();
			NewsActivity news = next(main, NewsActivity.class);
			ListView list = (ListView) news.findViewById(R.id.listView);
			View row = list.getAdapter().getView(list.getHeaderViewsCount(), null, list);
			row.findViewById(R.id.news_main).performClick();
			WebActivity web = next(news, WebActivity.class);
			WebView page = (WebView) ((ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
			assertEquals("https://www.baidu.com/", shadowOf(page).getLastLoadedUrl());
		} finally {
			Users.ads.remove(ad);
		}
	}
}
