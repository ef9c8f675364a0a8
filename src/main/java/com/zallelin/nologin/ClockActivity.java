/*
 * Loads the alarm switch, hour and minute into a 24-hour TimePicker. Cancel closes without saving;
 * OK stores all three values, sends a 0x23 frame and closes.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.widget.TimePicker;

import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

// The band's alarm clock: on/off and time, stored under RemindActivity's keys and sent to the band.
public class ClockActivity extends BaseActivity {
	/**
	 * The keys are shared with RemindActivity, so a change saved here is what that screen reads.
	 */
	private static final String SP_HOUR = "zallelin_hour", SP_MIN = "zallelin_min", SP_CLOCK = "zallelin_clock";
	private SharePrefenceUtils spUtils;
	private TimePicker timePicker;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_clock);
		spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		ShSwitchView swv = (ShSwitchView) findViewById(R.id.clock_swv);
		swv.setOn(spUtils.getSpBoolean(SP_CLOCK));
		timePicker = (TimePicker) findViewById(R.id.clock_tp);
		// The 24-hour view makes getCurrentHour return 0..23, which is the value stored and sent.
		timePicker.setIs24HourView(true);
		// never set: 20:20 (getSpInteger's default)
		timePicker.setCurrentHour(spUtils.getSpInteger(SP_HOUR));
		timePicker.setCurrentMinute(spUtils.getSpInteger(SP_MIN));
		findViewById(R.id.clock_bt_cancel).setOnClickListener(v -> finish());
		findViewById(R.id.clock_bt_ok).setOnClickListener(v -> {
			// These values are read once, at the moment of the click, and the same values are used
			// for storage and for the frame.
			int h = timePicker.getCurrentHour(), m = timePicker.getCurrentMinute();
			spUtils.setSpBoolean(SP_CLOCK, swv.isOn());
			spUtils.setSpInteger(SP_HOUR, h);
			spUtils.setSpInteger(SP_MIN, m);
			// 0x23 on, hour, minute
			SendData.send(SendData.frame(0x23, swv.isOn() ? 1 : 0, h, m));
			finish();
		});
	}
}
