/*
 * Lists each student's result for one exam passed in the intent and opens ReportDetailActivity for
 * the tapped row. Rows come from exam.getDetails(). The tapped row's position is sent as stunu
 * along with the whole exam. Each row shows the student's index text and the sum of their scores.
 */
package com.norvevia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norvevia.entity.Exam;
import com.norvevia.entity.Score;
import com.norvevia.entity.StuExam;
import com.norvevia.view.RoundAngleImageView;
import com.umeng.analytics.MobclickAgent;

import java.math.BigDecimal;
import java.util.ArrayList;

public class StudentsReportList extends BaseActivity {

	private ListView lv_students;
	private String e_id;
	private Exam exam;
	private ArrayList<StuExam> stuexams;
	private MyAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_students_report);
		e_id = getIntent().getStringExtra("e_id");
		exam = (Exam) getIntent().getSerializableExtra("exam");
		// The adapter reads this list directly, so its order fixes the row positions that are
		// later sent as stunu.
		stuexams = exam.getDetails();
		init();
		control();
	}

	private void init() {
		lv_students = (ListView) this.findViewById(R.id.lv_students);
	}

	private void control() {
		adapter = new MyAdapter();
		lv_students.setDivider(null);
		lv_students.setSelector(new ColorDrawable(Color.TRANSPARENT)); // 去掉点击后背景色
		lv_students.setAdapter(adapter);
		lv_students.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(StudentsReportList.this, ReportDetailActivity.class);
				intent.putExtra("e_id", exam.get_id());
				intent.putExtra("exam", exam);
				// The position equals the index into exam.getDetails(), because getCount and
				// getView map rows one-to-one onto that list.
				intent.putExtra("stunu", position);
				startActivity(intent);
				overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
			}
		});
	}

	public void back(View view) {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(this.getClass().getName());
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}

	public class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return stuexams.size();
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
			ViewHolder viewHolder = null;
			final StuExam stuexam = stuexams.get(position);
			// Rows are reused when possible, so every field below must be set on each call, not
			// only when the row is first inflated.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = LayoutInflater.from(StudentsReportList.this).inflate(R.layout.inflater_report_student, null);
				viewHolder.iv_head = (RoundAngleImageView) convertView.findViewById(R.id.iv_head);
				viewHolder.title = (TextView) convertView.findViewById(R.id.title);
				viewHolder.tv_totlescpre = (TextView) convertView.findViewById(R.id.tv_totlescpre);
				viewHolder.layout_line = (RelativeLayout) convertView.findViewById(R.id.layout_line);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			// Hides the separator on the last row only; it is set both ways because a reused row
			// keeps its earlier visibility.
			if (position == stuexams.size() - 1) {
				viewHolder.layout_line.setVisibility(View.GONE);
			} else {
				viewHolder.layout_line.setVisibility(View.VISIBLE);
			}
			// An index such as "Tom|12" shows as "Tom(12)", and only the first two parts are used.
			// Because split drops trailing empty parts, "Tom|" gives one part and shows just
			// "Tom".
			if (stuexam.getIndex().contains("|")) {
				try {
					String[] ss = stuexam.getIndex().split("\\|");
					if (ss.length <= 1) {
						viewHolder.title.setText(ss[0]);
					} else {
						viewHolder.title.setText(ss[0] + "(" + ss[1] + ")");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				viewHolder.title.setText(stuexam.getIndex());
			}
			ArrayList<Score> scores = stuexam.getScores();
			if (scores != null && !scores.isEmpty()) {
				// Scores are summed as BigDecimal so that decimals add exactly, and a score that
				// is null or not a number is skipped. For example, "80.0" and "20" sum to 100.0,
				// which stripTrailingZeros and toPlainString show as "100".
				BigDecimal sc = BigDecimal.ZERO;
				for (int i = 0; i < scores.size(); i++) {
					try {
						sc = sc.add(new BigDecimal(scores.get(i).getScore()));
					} catch (NumberFormatException | NullPointerException e) {
						e.printStackTrace();
					}
				}
				viewHolder.tv_totlescpre.setText(sc.stripTrailingZeros().toPlainString());
			} else {
				// Cleared when there are no scores, since a reused row may still hold another
				// student's total.
				viewHolder.tv_totlescpre.setText("");
			}
			return convertView;
		}

		public class ViewHolder {
			RoundAngleImageView iv_head;
			TextView title;
			TextView tv_totlescpre;
			RelativeLayout layout_line;
		}
	}
}
