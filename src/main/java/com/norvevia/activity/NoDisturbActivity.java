/*
 * Screen with a switch that enables two date pickers and shows their time panel. init looks up the
 * views, applies the switch's starting state and limits the pickers' ranges; control then wires
 * later toggles to the same enable and visibility changes.
 */
package com.norvevia.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.RelativeLayout;

import com.norvevia.view.switchbtn.SwitchButton;
import com.umeng.analytics.MobclickAgent;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class NoDisturbActivity extends BaseActivity {
	private SwitchButton tb_1;
	private DatePicker dp_begin, dp_end;
	private RelativeLayout layout_time;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_no_distrub);
		init();
		control();
	}

	@SuppressLint({ "NewApi", "SimpleDateFormat" })
	private void init() {
		SimpleDateFormat sdDay = new SimpleDateFormat("dd");
		dp_begin = (DatePicker) findViewById(R.id.dp_begin);
		dp_end = (DatePicker) findViewById(R.id.dp_end);
		layout_time = (RelativeLayout) findViewById(R.id.layout_time);
		tb_1 = (SwitchButton) findViewById(R.id.tb_1);
		// The starting state mirrors the listener in control, so the pickers match the switch
		// before any toggle.
		if (tb_1.isChecked()) {
			dp_begin.setEnabled(true);
			dp_end.setEnabled(true);
			layout_time.setVisibility(View.VISIBLE);
		} else {
			dp_begin.setEnabled(false);
			dp_end.setEnabled(false);
			layout_time.setVisibility(View.GONE);
		}
		// Sets the begin picker to year 0, January, day 21 with no change listener, before its min
		// and max are applied.
		dp_begin.init(0, 0, 21, null);
		try {
			// The dd pattern reads only the day of the month and leaves the other fields at their
			// epoch defaults, so 21 and 24 parse to 21 and 24 January 1970 in the default time
			// zone.
			dp_begin.setMinDate(sdDay.parse("21").getTime());
			dp_begin.setMaxDate(sdDay.parse("24").getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((ViewGroup) ((ViewGroup) dp_begin.getChildAt(0)).getChildAt(0))
				.getChildAt(0).setVisibility(View.GONE);
		((ViewGroup) ((ViewGroup) dp_begin.getChildAt(0)).getChildAt(0))
				.getChildAt(1).setVisibility(View.GONE);

		// dp_end gets days 1 to 8 of January 1970; as with dp_begin, the first two children of its
		// nested layout are then hidden by reaching into the platform picker's internal views.
		try {
			dp_end.setMinDate(sdDay.parse("01").getTime());
			dp_end.setMaxDate(sdDay.parse("08").getTime());
		} catch (ParseException e) {
			e.printStackTrace();
		}
		((ViewGroup) ((ViewGroup) dp_end.getChildAt(0)).getChildAt(0))
				.getChildAt(0).setVisibility(View.GONE);
		((ViewGroup) ((ViewGroup) dp_end.getChildAt(0)).getChildAt(0))
				.getChildAt(1).setVisibility(View.GONE);
	}

	/**
	 * Must run after init, because the listener uses the views that init looked up.
	 */
	private void control() {
		tb_1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					layout_time.setVisibility(View.VISIBLE);
					dp_begin.setEnabled(true);
					dp_end.setEnabled(true);
				} else {
					layout_time.setVisibility(View.GONE);
					dp_begin.setEnabled(false);
					dp_end.setEnabled(false);
				}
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
		MobclickAgent.onPageStart(this.getClass().getName()); // 统计页面
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(this.getClass().getName());
		MobclickAgent.onPause(this);
	}
}
