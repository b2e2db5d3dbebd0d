/*
 * Builds news rows in which each BanjiaNews carries a list of NewsAD entries: the first entry is
 * bound to the row's main area and each later one to a small sub-view inside a container. Tapping
 * any of them opens WebActivity with that entry's href and a slide-left transition. Rows are
 * recycled through a ViewHolder kept in the view tag, and sub-views are reused, appended or
 * trimmed to fit the current entry count.
 */
package com.norvevia.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;

import com.norvevia.activity.R;
import com.norvevia.activity.WebActivity;
import com.norvevia.entity.BanjiaNews;
import com.norvevia.entity.NewsAD;
import com.norvevia.view.TouchRelativeLayout;

import java.util.ArrayList;

public class NewsAdapter extends BaseAdapter{

    private ArrayList<BanjiaNews> news;
    private Context context;

    public NewsAdapter(Context context, ArrayList<BanjiaNews> news) {
    		super();
        // A null list becomes an empty one so getCount works; refresh stores its argument as is.
        this.news = news==null ? new ArrayList<>() : news;
        this.context = context;
    }

    @Override
    public int getCount() {
        return news.size();
    }
    
    public void refresh(ArrayList<BanjiaNews> news){
    	this.news=news;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // A recycled row already carries its holder in its tag, so lookups run only on first
        // inflation.
        if (convertView == null){
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.item_news, null);
            viewHolder.news_main = (TouchRelativeLayout) convertView.findViewById(R.id.news_main);
            viewHolder.lauout_news = (LinearLayout) convertView.findViewById(R.id.lauout_news);
            convertView.setTag(viewHolder);
        }else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        BanjiaNews banjianew = news.get(position);
        ArrayList<NewsAD> adds;
        // A null news entry counts as having no ads, so the trim below removes every sub-view.
        if (banjianew == null){
        	adds = new ArrayList<>();
        }else{
        	adds = banjianew.getAdds();
        }
        // If getAdds returns null, the recycled row keeps its old sub-views and listeners.
        if (adds != null ) {
					// drop recycled child views beyond the current number of items
					if (viewHolder.lauout_news.getChildCount() > adds.size()) {
						// Example: 4 children and 2 ads removes 2 views starting at index 2,
						// leaving children 0 and 1.
						viewHolder.lauout_news.removeViews(adds.size(), viewHolder.lauout_news.getChildCount() - adds.size());						
					}
            for (int i = 0; i < adds.size(); i++) {
                NewsAD add = adds.get(i);
                // The first ad has no sub-view of its own; it owns the row's main area.
                if (i == 0) {
                    viewHolder.news_main.setOnClickListener(new MyOnClickListener(add.getHref()));
                } else {
                    View minNew;
                    // Reuses the child at index i when present; otherwise inflates item_minnews
                    // and appends it at the end of the container.
                    if (viewHolder.lauout_news.getChildAt(i) != null) {
                        minNew = viewHolder.lauout_news.getChildAt(i);
                    } else {
                        minNew = LayoutInflater.from(context).inflate(R.layout.item_minnews, null);
                        viewHolder.lauout_news.addView(minNew);
                    }
                    TouchRelativeLayout layout_minNew = (TouchRelativeLayout) minNew.findViewById(R.id.layout_minNew);
                    // A new listener replaces any left over from the view's previous item.
                    layout_minNew.setOnClickListener(new MyOnClickListener(add.getHref()));
                }
            }
        }
        return convertView;
    }

    /**
     * Cached views of one row, stored in the row's tag.
     */
    class ViewHolder {
        TouchRelativeLayout news_main;
        LinearLayout lauout_news;
    }

    class MyOnClickListener implements View.OnClickListener {
        private String url;

        public MyOnClickListener(String url) {
            this.url = url;
        }

        @Override
        public void onClick(View arg0) {
            Intent inte = new Intent(context, WebActivity.class);
            inte.putExtra("url", url);
            // The cast requires the context to be an Activity; otherwise it throws after
            // WebActivity has been started.
            context.startActivity(inte);
            ((Activity) context).overridePendingTransition(
                    R.anim.push_left_in, R.anim.push_left_out);
        }
    }
}
