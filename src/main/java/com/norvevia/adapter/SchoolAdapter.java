/*
 * Lists schools, each row showing the school name and its class count in the form "(N个班)". The
 * backing list is swapped as a whole through refresh, which also redraws the list.
 */
package com.norvevia.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevia.activity.R;
import com.norvevia.entity.School;

import java.util.ArrayList;

public class SchoolAdapter extends BaseAdapter{
	/**
	 * Held by reference, so refresh and the constructor share the caller's list.
	 */
	private ArrayList<School> schools;
	@SuppressLint("ResourceAsColor") 
	public SchoolAdapter(Context context,ArrayList<School> schools) {
		super();
		this.schools = schools;
		this.context = context;
	}

	private Context context;
	/**刷新数据*/
	public void refresh(ArrayList<School> schools){
		// Replaces the list and asks the list view to redraw from it.
		this.schools = schools;
		this.notifyDataSetChanged();
	}
	@Override
	public int getCount() {
		return schools.size();
	}

	@Override
	public Object getItem(int arg0) {
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	@Override
	public View getView(int i, View view, ViewGroup arg2) {
		

		View v = null;
		v = View.inflate(context, R.layout.inflater_textview, null);
		TextView tv = (TextView)v.findViewById(R.id.tv_name);
		TextView tv_classnum = (TextView)v.findViewById(R.id.tv_classnum);
		// An empty or null class count shows as "(0个班)" instead of printing a blank or "null".
		if(TextUtils.isEmpty(schools.get(i).getClasses_num())){
			tv_classnum.setText("(0个班)");
		}else{
			tv_classnum.setText("("+schools.get(i).getClasses_num()+"个班)");
		}
		
		tv.setText(schools.get(i).getName());
		
		return v;
	}

}
