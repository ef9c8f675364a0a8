/*
 * Loads the sedentary-reminder settings from shared preferences into a switch and three number
 * pickers. The OK button stores the chosen values, sends them to the band as one 0x25 frame and
 * closes the screen. The interval picker works on indexes into INTERVALS, not on minutes. So each
 * value is mapped both ways: a stored minute count becomes an index when loading, and the index
 * becomes minutes again when saving.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.widget.NumberPicker;

import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

// Sedentary reminder: on/off, the hours it is active and the interval, stored and sent to the band.
public class ActivityTimeAlarmActivity extends BaseActivity {
	/**
	 * Preference keys for the reminder; they are read in onCreate and written only by the OK
	 * button.
	 */
	private static final String SP_SIT = "sit", SP_START = "sit_start", SP_END = "sit_end", SP_INTERVAL = "sit_interval";
	/**
	 * The picker value is an index into this array, and setDisplayedValues shows the same numbers
	 * in the same order.
	 */
	private static final int[] INTERVALS = {30, 60, 90, 120};
	private SharePrefenceUtils spUtils;
	private NumberPicker np_start, np_end, np_interval;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_activitytime);
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		ShSwitchView swv = (ShSwitchView) findViewById(R.id.activitytime_swv);
		swv.setOn(spUtils.getSpBoolean(SP_SIT));
		// getSpInteger returns 20 for a key that was never set, so an unset start hour shows 9 and
		// an unset end hour shows 18.
		np_start = picker(R.id.activitytime_np_start, 23, spUtils.getSpInteger(SP_START) == 20 ? 9 : spUtils.getSpInteger(SP_START));
		np_end = picker(R.id.activitytime_np_end, 23, spUtils.getSpInteger(SP_END) == 20 ? 18 : spUtils.getSpInteger(SP_END));
		// The interval picker starts at index 1 (60 minutes). The loop below moves it only when
		// the stored minutes match an entry, so an unset value (20) keeps 60.
		np_interval = picker(R.id.activitytime_np_interval, INTERVALS.length - 1, 1);
		np_interval.setDisplayedValues(new String[]{"30", "60", "90", "120"});
		for (int i = 0; i < INTERVALS.length; i++) {
			if (INTERVALS[i] == spUtils.getSpInteger(SP_INTERVAL)) {
				np_interval.setValue(i);
			}
		}
		findViewById(R.id.activitytime_bt_ok).setOnClickListener(v -> {
			// The interval index is turned back into minutes; for example, picker value 2 gives
			// INTERVALS[2] = 90.
			int start = np_start.getValue(), end = np_end.getValue(), interval = INTERVALS[np_interval.getValue()];
			spUtils.setSpBoolean(SP_SIT, swv.isOn());
			spUtils.setSpInteger(SP_START, start);
			spUtils.setSpInteger(SP_END, end);
			spUtils.setSpInteger(SP_INTERVAL, interval);
			// 0x25 on, start hour, end hour, interval in minutes
			SendData.send(SendData.frame(0x25, swv.isOn() ? 1 : 0, start, end, interval));
			finish();
		});
	}

	/**
	 * setValue comes after setMaxValue because NumberPicker clamps the value to its range. The
	 * minimum stays at the default 0, so the hour pickers cover 0..23.
	 */
	private NumberPicker picker(int id, int max, int value) {
		NumberPicker np = (NumberPicker) findViewById(id);
		np.setMaxValue(max);
		np.setValue(value);
		return np;
	}
}
