/*
 * For the selected day, merges heart-rate rows from DBHelper's two queries into 1440 minute
 * buckets and averages each minute. It then draws the averages and their zone types on the chart,
 * and shows the average, maximum, minimum, minute count and a score. The prev and next buttons
 * move day one day at a time and redraw.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zallelin.nologin.customview.RingScoreView;
import com.zallelin.nologin.customview.RyansColumnChart;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// A day of stored heart rate per minute; the score is the share of measured minutes at 50..100 bpm.
public class HeartPlusHistoryActivity extends BaseActivity implements View.OnClickListener {
	private String day;
	private TextView tv_date, tv_summary;
	private RyansColumnChart chart;
	private RingScoreView ring;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_heart_history);
		tv_date = (TextView) findViewById(R.id.heart_history_tv_date);
		tv_summary = (TextView) findViewById(R.id.heart_history_tv_summary);
		chart = (RyansColumnChart) findViewById(R.id.heart_history_chart);
		ring = (RingScoreView) findViewById(R.id.heart_history_ring);
		findViewById(R.id.heart_history_bt_prev).setOnClickListener(this);
		findViewById(R.id.heart_history_bt_next).setOnClickListener(this);
		day = DateUtil.getformatDay(new Date());
		show();
	}

	@Override
	public void onClick(View v) {
		day = v.getId() == R.id.heart_history_bt_prev ? DateUtil.getYesterday(day) : DateUtil.getNextDay(day);
		show();
	}

	private void show() {
		// The window is from midnight of day up to, but not including, midnight of the next day.
		long start = DateUtil.getDateLong(day), end = DateUtil.getDateLong(DateUtil.getNextDay(day));
		int[] sum = new int[1440], n = new int[1440], types = new int[1440];
		DBHelper db = DBHelper.getDbHelper(this);
		List<DBHelper.HrBp> rows = db.getHrAndBp(start, end);
		rows.addAll(db.getPPGDatas(start, end));
		for (DBHelper.HrBp r : rows) {
			// The minute index is milliseconds since midnight divided by 60000; for example,
			// 08:30:15 gives 510. Anything past the last minute goes into 1439.
			int m = (int) Math.min(1439, (r.time - start) / 60000);
			sum[m] += r.hr;
			// A zero reading adds nothing to the sum and is not counted, so it does not lower the
			// average.
			if (r.hr > 0) n[m]++;
		}
		List<Float> values = new ArrayList<>();
		int minutes = 0, normal = 0, total = 0, max = 0, min = 0;
		for (int m = 0; m < 1440; m++) {
			// The integer average of that minute's readings; for example, 72 and 75 give 73. A
			// minute with no readings gives 0 and is skipped below.
			int hr = n[m] == 0 ? 0 : sum[m] / n[m];
			values.add((float) hr);
			if (hr == 0) continue;
			// Zones: below 90 is 1, 90–109 is 2, 110–129 is 3, 130–149 is 4, and 150 or more is 5.
			// Empty minutes stay 0.
			types[m] = hr < 90 ? 1 : hr < 110 ? 2 : hr < 130 ? 3 : hr < 150 ? 4 : 5;
			minutes++;
			total += hr;
			if (hr >= 50 && hr <= 100) normal++;
			max = Math.max(max, hr);
			// min is 0 until the first measured minute, so it holds the lowest non-zero average.
			min = min == 0 ? hr : Math.min(min, hr);
		}
		// For example, 300 normal minutes out of 400 give 75, which points the ring RIGHT.
		int score = minutes == 0 ? 0 : normal * 100 / minutes;
		chart.setHeartRateTypes(types);
		chart.setHeartRateValues(values);
		chart.invalidate();
		ring.setPointerDirection(score >= 85 ? RingScoreView.TOP : score >= 70 ? RingScoreView.RIGHT
				: score >= 50 ? RingScoreView.BOTTOM : RingScoreView.LEFT);
		ring.setScore(score);
		tv_date.setText(day);
		tv_summary.setText(getString(R.string.heart_history_summary, minutes == 0 ? 0 : total / minutes, max, min, minutes));
		// The next button is disabled while the shown day has not yet ended, which includes today.
		findViewById(R.id.heart_history_bt_next).setEnabled(end <= System.currentTimeMillis());
	}
}
