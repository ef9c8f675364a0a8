/*
 * Reads every heart and PPG row, merges them, and shows each row that has a blood pressure as one
 * line of text.
 */
package com.zallelin.nologin.ppg;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ppg.utils.DBHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

// Stored blood-pressure readings (live 1751 readings and PPG measurements), newest first.
public class BPHistoryActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bp_history);
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US);
		DBHelper db = DBHelper.getDbHelper(this);
		// The range 0 to Long.MAX_VALUE covers every stored time. The returned list is extended in
		// place with the PPG rows.
		List<DBHelper.HrBp> all = db.getHrAndBp(0, Long.MAX_VALUE);
		all.addAll(db.getPPGDatas(0, Long.MAX_VALUE));
		// Each table comes back oldest first, so the merged list is sorted again by time,
		// descending.
		Collections.sort(all, (a, b) -> Long.compare(b.time, a.time));
		List<String> rows = new ArrayList<>();
		for (DBHelper.HrBp r : all) {
			// Rows with an sbp of 0, such as heart-rate-only readings, are left out.
			if (r.sbp > 0) rows.add(getString(R.string.heart_bp_row, f.format(r.time), r.sbp, r.dbp, r.hr));
		}
		ListView lv = (ListView) findViewById(R.id.bp_history_lv);
		lv.setEmptyView(findViewById(R.id.bp_history_tv_empty));
		lv.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
	}
}
