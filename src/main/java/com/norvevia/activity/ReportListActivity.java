/*
 * Lists a class's exams in a pull-down list; the first load, refresh and load-more all post to
 * "/classes/mbExamsList" with the token, u_id, class id and role. getMessage and onRefresh both
 * replace the exams list: getMessage binds a new ReporAdapter, while onRefresh keeps the existing
 * one where possible. onMore requests the next page and appends its exams to the current list.
 * Tapping a row fetches that exam's details and opens StudentsReportList for the "teachers" role,
 * or ReportDetailActivity otherwise, passing the Exam so the next screen can skip its own fetch.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.norvevia.entity.Exam;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.PullDownView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ReportListActivity extends BaseActivity implements PullDownView.OnPullDownListener{

	private PullDownView lv_report2;
	private ListView lv_report;
	private ReporAdapter adapter;
	private ArrayList<Exam> exams;
	/**
	 * Page number as last reported by the server; onMore pre-increments it to ask for the next
	 * page.
	 */
	private int page;
	/**
	 * True while a load-more request is in flight; cleared only in that request's callback.
	 */
	private boolean isMore = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_report);
		init();
		control();
	}
	
	private void init(){
		lv_report2 = (PullDownView) findViewById(R.id.lv_report);
		// The layout's lv_report id is a PullDownView; the inner ListView it wraps receives the
		// adapter, selector and click listener.
		lv_report = lv_report2.getListView();
	}
	
	private void control(){
		lv_report2.setOnPullDownListener(this);
		// A transparent selector (color 0) hides the default press highlight.
		lv_report.setSelector(new ColorDrawable(0));
		lv_report.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The clicked position is used directly as the index into exams.
				getMess(position);
				
			}
			
		});
	}
	
	/**
	 * Sends the tapped exam's _id. When code is 1 and a non-null Exam is parsed, the role decides
	 * which screen opens; otherwise the not-found toast is shown.
	 */
	private void getMess(final int position){
		final Dialog dialog = DialogUtil.getWaitDialog(ReportListActivity.this, "获取中");
		dialog.show();
		Map<String, Object> map= new HashMap<String, Object>();
		map.put("e_id",exams.get(position).get_id() );
		map.put("u_id", BanJiaApplication.u_id);
		map.put("token", BanJiaApplication.token);
		PostAsyncTask task = new PostAsyncTask(ReportListActivity.this, map, "/users/mbExamDetails");
		task.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject jsonObject= new JSONObject(result);
					int code= jsonObject.getInt("code");
					if(1==code){
						Gson gson=new Gson();
						JSONObject data = jsonObject.getJSONObject("data");
						Exam exam= gson.fromJson(data.toString(), Exam.class);
						if(exam==null){
							Utils.showShortToast("没有查找到成绩信息！");
							return;
						}
						else{
							// Only the exact role "teachers" goes to the per-student list; any
							// other role goes to the detail screen.
							if(ClassRoomActivity.role.equals("teachers")){ 
								Intent intent = new Intent(ReportListActivity.this,StudentsReportList.class);
								intent.putExtra("e_id", exam.get_id());
								intent.putExtra("exam",exam);
								startActivity(intent);
								// The slide-left transition pairs with the slide-right played on
								// back.
								ReportListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}else{
								Intent intent = new Intent(ReportListActivity.this,ReportDetailActivity.class);
								intent.putExtra("e_id", exam.get_id());
								intent.putExtra("exam",exam);
								startActivity(intent);
								ReportListActivity.this.overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
							}
						}
					}else{
						Utils.showShortToast("没有查找到成绩信息！");
					}
						
				} catch (JSONException e) {
					Utils.showShortToast("没有查找到成绩信息！");
					e.printStackTrace();
				}
				dialog.dismiss();
			}
		});
		task.executeByCheckSDK();
	}
	/**
	 * The first load sends no page parameter. On code 1, exams and page are replaced and a fresh
	 * adapter is bound; an empty list shows the toast but still binds an empty adapter. Any other
	 * code leaves exams as it was.
	 */
	private void getMessage(){
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		map.put("role", ClassRoomActivity.role);
		PostAsyncTask post = new PostAsyncTask(this, map, "/classes/mbExamsList");
		post.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code==1){
						Gson gson = new Gson();
						exams = new ArrayList<Exam>();
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("exams");
						exams = gson.fromJson(jsonArray.toString(),
								new TypeToken<ArrayList<Exam>>() {
								}.getType());
						if (exams.isEmpty()) {
							Utils.showShortToast("没有查找到成绩信息！");
						}
						page = data.getInt("page");
						adapter = new ReporAdapter();
						lv_report.setAdapter(adapter);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Runs after every outcome, so the view always leaves its loading state and auto
				// fetch-more is switched on.
				lv_report2.enableAutoFetchMore(true, 1);
				lv_report2.notifyDidLoad();
			}
		});
		post.executeByCheckSDK();
	}

	public void back(View v) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ReportListActivity.this.overridePendingTransition(
				R.anim.push_right_in, R.anim.push_right_out);
	}
	

	public class ReporAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// getMessage and onRefresh both assign exams before binding this adapter. getCount and
			// getView read the field on each call, so a replaced list is picked up after
			// notifyDataSetChanged.
			return exams.size();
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
			Exam exam = exams.get(position);
			ViewHolder viewHolder;
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(ReportListActivity.this).inflate(
						R.layout.inflater_report, null);
				viewHolder.tv_title = (TextView) convertView
						.findViewById(R.id.tv_title);
				viewHolder.tv_number = (TextView) convertView
						.findViewById(R.id.tv_number);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.tv_title.setText(exam.getName());
			// Teachers see how many took the exam; other roles see their own total.
			if(ClassRoomActivity.role.equals("teachers")){
				viewHolder.tv_number.setText(Html.fromHtml("共有<font color=\"#3ac571\">"+exam.getMembers_num()+"</font>人参加考试"));
			}else{
				viewHolder.tv_number.setText(Html.fromHtml("总成绩<font color=\"#3ac571\">"+exam.getTotal()+"</font>分"));
			}
			return convertView;
		}

		public class ViewHolder {
			TextView tv_title;
			TextView tv_number;
		}
	}

	@Override
	public void onRefresh() {
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("token", BanJiaApplication.token);
		map.put("u_id", BanJiaApplication.u_id);
		map.put("c_id", ClassRoomActivity.classid);
		map.put("role", ClassRoomActivity.role);
		PostAsyncTask post = new PostAsyncTask(this, map, "/classes/mbExamsList");
		post.setTaskCallBack(new PostAsyncTask.PostCallBack() {

			@Override
			public void taskFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code==1){
						Gson gson = new Gson();
						exams = new ArrayList<Exam>();
						JSONObject data = jsonObject.getJSONObject("data");
						JSONArray jsonArray = data.getJSONArray("exams");
						exams = gson.fromJson(jsonArray.toString(),
								new TypeToken<ArrayList<Exam>>() {
								}.getType());
						page = data.getInt("page");
						if (adapter == null) {
							adapter = new ReporAdapter();
							lv_report.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Called after every outcome so the pull header resets even on failure.
				lv_report2.notifyDidRefresh();
			}
		});
		post.executeByCheckSDK();
	}

	@Override
	public void onMore() {
		// a page is already being loaded
		if (isMore) {
			// Ends this pull at once, without sending a second request.
			lv_report2.notifyDidMore();
		} else {
			isMore = true;
			Map<String, Object> map = new HashMap<String, Object>();
			map.put("token", BanJiaApplication.token);
			map.put("u_id", BanJiaApplication.u_id);
			map.put("c_id", ClassRoomActivity.classid);
			map.put("role", ClassRoomActivity.role);
			// page is incremented before the response arrives, e.g. 1 becomes 2 for this request;
			// it is then overwritten by the server's "page".
			map.put("page", ++page);
			PostAsyncTask task = new PostAsyncTask(ReportListActivity.this, map,
					"/classes/mbExamsList");
			task.setTaskCallBack(new PostAsyncTask.PostCallBack() {

				@Override
				public void taskFinish(String result) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						int code = jsonObject.getInt("code");
						if (1 == code) {
							Gson gson = new Gson();
							ArrayList<Exam> newexams = new ArrayList<Exam>();
							JSONObject data = jsonObject.getJSONObject("data");
							JSONArray jsonArray = data.getJSONArray("exams");
							newexams = gson.fromJson(jsonArray.toString(),
									new TypeToken<ArrayList<Exam>>() {
									}.getType());
							page = data.getInt("page");
							// New exams are appended in server order after the current ones; a
							// null or empty page shows the no-more toast instead.
							if (!(newexams == null || newexams
									.isEmpty())) {
								for (int i = 0; i < newexams.size(); i++) {
									exams.add(exams.size(),
											newexams.get(i));
								}
							}else {
								Utils.showShortToast("没有更多了！");
							}

							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Reset after every outcome, including exceptions, so later pulls can load
					// again.
					isMore = false;
					lv_report2.notifyDidMore();
				}
			});
			task.executeByCheckSDK();
		}
	}
	
	@Override
	protected void onResume() {
		// Runs on every resume, including first start and returning from a detail screen, so the
		// first page is reloaded each time.
		getMessage();
		super.onResume();
	}
}
