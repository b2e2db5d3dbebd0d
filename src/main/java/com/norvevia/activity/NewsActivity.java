/*
 * Activity that shows a pull-to-refresh news list filled with entries built in code when it is
 * created. onCreate sets the layout, sets up the list and its adapter, then getNews hands the
 * built entries to the adapter and jumps to the last row. A pull-to-refresh only ends the refresh
 * indicator, and loading more is switched off. Leaving the screen plays a slide-right animation.
 */
package com.norvevia.activity;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import com.norvevia.adapter.NewsAdapter;
import com.norvevia.entity.BanjiaNews;
import com.norvevia.entity.NewsAD;
import com.norvevia.view.chat.MsgListView;

import java.util.ArrayList;

public class NewsActivity extends BaseActivity implements MsgListView.IXListViewListener {


    private MsgListView listView;
    private NewsAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_news);
        initView();
        controlView();
        getNews();
    }


    private void initView() {

        listView = (MsgListView) findViewById(R.id.listView);
        listView.setDivider(null);
        listView.setSelector(new ColorDrawable(0));
        listView.setPullLoadEnable(false);
        listView.setXListViewListener(this);
        // The adapter starts with no data and must exist before getNews calls refresh, so initView
        // has to run first in onCreate.
        adapter = new NewsAdapter(this, null);
        listView.setAdapter(adapter);
    }

    private void controlView() {

    }


    public void getNews() {
        // Builds eight entries: two repeats of one item with three ads, three of one with four,
        // and three of one with two. Repeats are the same object, so a change to one shows in all
        // its rows.
        ArrayList<BanjiaNews> news = new ArrayList<BanjiaNews>();
        BanjiaNews newa = new BanjiaNews();
        ArrayList<NewsAD> ads = new ArrayList<NewsAD>();
        NewsAD ad = new NewsAD();
        ad.setHref("https://www.baidu.com/");
        ads.add(ad);
        ads.add(ad);
        ads.add(ad);
        newa.setAdds(ads);
        news.add(newa);
        news.add(newa);

        BanjiaNews newa2 = new BanjiaNews();
        ArrayList<NewsAD> ads2 = new ArrayList<NewsAD>();
        NewsAD ad2 = new NewsAD();
        ad2.setHref("https://www.baidu.com/");
        ads2.add(ad2);
        ads2.add(ad2);
        ads2.add(ad2);
        ads2.add(ad2);
        newa2.setAdds(ads2);
        news.add(newa2);
        news.add(newa2);
        news.add(newa2);

        BanjiaNews newa3 = new BanjiaNews();
        ArrayList<NewsAD> ads3 = new ArrayList<NewsAD>();
        NewsAD ad3 = new NewsAD();
        ad3.setHref("https://www.baidu.com/");
        ads3.add(ad3);
        ads3.add(ad3);
        newa3.setAdds(ads3);
        news.add(newa3);
        news.add(newa3);
        news.add(newa3);

        adapter.refresh(news);
        // Scrolls to the last row; with the eight entries above, that is position 7.
        listView.setSelection(adapter.getCount() - 1);
    }


    @Override
    public void onRefresh() {

        // No data is fetched here; only the refresh indicator is stopped.
        listView.stopRefresh();
    }

    @Override
    public void onLoadMore() {
    }

    public void back(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Called right after the activity finishes, so the slide animation replaces the default
        // exit transition.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }
}
