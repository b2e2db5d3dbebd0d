/*
 * Shows one student's per-subject scores for an exam, followed by a total row. The Exam comes from
 * the launching Intent's "exam" extra. When that extra is missing, it is fetched from
 * "/users/mbExamDetails" by "e_id" behind a wait dialog. Either way, controlMes fills the header
 * views, sets the scores field and then binds MyAdapter, which reads that field on every call. The
 * "stunu" extra (default 0) picks which entry of the exam's details list is shown.
 */
package com.norvevia.activity;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.norvevia.entity.Exam;
import com.norvevia.entity.Score;
import com.norvevia.task.PostAsyncTask;
import com.norvevia.util.DateUtils;
import com.norvevia.util.DialogUtil;
import com.norvevia.util.Utils;
import com.norvevia.view.ListViewListView;
import com.google.gson.Gson;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportDetailActivity extends BaseActivity{

	private TextView tv_student;
	private TextView tv_testname;
	private TextView tv_pusher;
	private TextView tv_pushetime;
	private ListViewListView lv_rep;
	private MyAdapter adapter;
	private String e_id;
	private Exam exam;
	private ArrayList<Score> scores;
	private int stunu;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_detail_report);
		e_id = getIntent().getStringExtra("e_id");
		exam = (Exam) getIntent().getSerializableExtra("exam");
		stunu = getIntent().getIntExtra("stunu", 0);
		// init must run before control and controlMes, because both use the views it looks up.
		init();
		control();
		// A network fetch happens only when no serialized Exam was passed; otherwise the passed
		// one is rendered directly.
		if(exam==null){
			getMessage();
		}else{
			controlMes();
		}
	}
	
	private void init(){
		tv_student = (TextView) findViewById(R.id.tv_student);
		tv_testname = (TextView) findViewById(R.id.tv_testname);
		tv_pusher = (TextView) findViewById(R.id.tv_pusher);
		tv_pushetime = (TextView) findViewById(R.id.tv_pushetime);
		lv_rep = (ListViewListView) findViewById(R.id.lv_rep);
	}
	
	private void control(){
		lv_rep.setSelector(new ColorDrawable(0));
	}
	
	/**
	 * Posts e_id with the app-wide u_id and token. On code 1, "data" is parsed into exam with Gson
	 * and rendered; any other code, or a JSON error, shows the not-found toast.
	 */
	private void getMessage(){
		final Dialog dialog = DialogUtil.getWaitDialog(ReportDetailActivity.this, "获取中");
		dialog.show();
		Map<String, Object> map=new HashMap<String, Object>();
		map.put("e_id",e_id);
		map.put("u_id",BanJiaApplication.u_id);
		map.put("token",BanJiaApplication.token);
		PostAsyncTask postAsyncTask=new PostAsyncTask(ReportDetailActivity.this, map, "/users/mbExamDetails");
		postAsyncTask.setTaskCallBack(new PostAsyncTask.PostCallBack() {
			
			@Override
			public void taskFinish(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int code = jsonObject.getInt("code");
					if(code==1){
						Gson gson=new Gson();
						JSONObject object = jsonObject.getJSONObject("data");
						exam = gson.fromJson(object.toString(), Exam.class);
						controlMes();
					}else{
						Utils.showShortToast("没有查找到成绩信息！");
					}
				} catch (JSONException e) {
					Utils.showShortToast("没有查找到成绩信息！");
					e.printStackTrace();
				}
				// Placed after the try/catch so the wait dialog closes after success, a non-1 code
				// or a parse error alike.
				dialog.dismiss();
			}
		});
		postAsyncTask.executeByCheckSDK();
	}
	
	private void controlMes(){
		tv_testname.setText(exam.getName());
		tv_pusher.setText(exam.getPublishedBy().getName());
		// The publish time in seconds gets "000" appended to make a millisecond string, e.g. sec
		// 1500000000 becomes "1500000000000", before it is formatted as yyyy-MM-dd.
		tv_pushetime.setText(DateUtils.formatStringDate(exam.getpTime().getSec()+"000", "yyyy-MM-dd"));
		// stunu indexes the exam's details list; it is 0 when the extra was absent.
		scores = exam.getDetails().get(stunu).getScores();
		adapter = new MyAdapter();
		lv_rep.setAdapter(adapter);
		// A student viewing a non-teacher exam gets the fixed own-scores label; every other case
		// builds the header from the detail's index string.
		if("students".equals(ClassRoomActivity.role)&&!exam.isTeacher()){
			tv_student.setText("我的成绩");
		}else{
			String name = exam.getDetails().get(stunu).getIndex();
			// The pipe is escaped because split takes a regex. "A|7" gives "A(7)"; "A|" splits to
			// just ["A"] because trailing empty strings are dropped, so only "A" is shown.
			if(name.contains("|")){
				try {
					String[] ss = name.split("\\|");
					if(ss.length<=1){
						tv_student.setText(ss[0]+"的成绩");
					}else{
						tv_student.setText(ss[0]+"("+ss[1]+")的成绩");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				tv_student.setText(name+"的成绩");
			}
			
		}
	}

	public void back(View v){
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		ReportDetailActivity.this.overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}
	
	public class MyAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// One extra row past the last score holds the total.
			return scores.size() + 1;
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
				convertView = LayoutInflater.from(ReportDetailActivity.this).inflate(
						R.layout.inflater_test, null);
				viewHolder.tv_pbject = (TextView) convertView.findViewById(R.id.tv_pbject);
				viewHolder.tv_score = (TextView) convertView.findViewById(R.id.tv_score);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// The total is summed with BigDecimal to avoid float rounding; scores that are null or
			// not numeric are caught and skipped. stripTrailingZeros plus toPlainString turns 90.5
			// + 89.5 = 180.0 into "180" rather than "1.8E+2".
			if(position==scores.size()){
				BigDecimal sc = BigDecimal.ZERO;
				for(int i = 0;i<scores.size();i++){
					try {
						sc = sc.add(new BigDecimal(scores.get(i).getScore()));
					} catch (NumberFormatException | NullPointerException e) {
						e.printStackTrace();
					}
				}
				viewHolder.tv_pbject.setText("总分");
				viewHolder.tv_score.setText(sc.stripTrailingZeros().toPlainString());
			}else{
				Score score = scores.get(position);
				viewHolder.tv_pbject.setText(score.getName()+"");
				// A null or empty score shows the not-entered label instead of a blank cell.
				if(TextUtils.isEmpty(score.getScore())){
					viewHolder.tv_score.setText("未录入");
				}else{
					viewHolder.tv_score.setText(score.getScore()+"");
				}
			}
			return convertView;
		}

		/**
		 * Cached in the row's tag so recycled rows skip findViewById.
		 */
		class ViewHolder {
			TextView tv_pbject;
			TextView tv_score;
		}
	}
	
}
