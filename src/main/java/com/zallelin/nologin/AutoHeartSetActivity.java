/*
 * Shows the band's automatic heart-rate setting as a switch and an interval picker, both loaded
 * from shared preferences. OK stores both values, sends them in a 0x2A frame and closes the
 * screen. The picker holds an index into INTERVALS, which is converted to minutes on save.
 */
package com.zallelin.nologin;

import android.os.Bundle;
import android.widget.NumberPicker;

import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

// Automatic heart-rate measuring on the band: on/off and the interval, stored and sent to the band.
public class AutoHeartSetActivity extends BaseActivity {
	private static final String SP_AUTO = "auto_heart", SP_INTERVAL = "auto_heart_interval";
	private static final int[] INTERVALS = {10, 30, 60};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoheart);
		SharePrefenceUtils spUtils = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		ShSwitchView swv = (ShSwitchView) findViewById(R.id.autoheart_swv);
		swv.setOn(spUtils.getSpBoolean(SP_AUTO));
		NumberPicker np = (NumberPicker) findViewById(R.id.autoheart_np_interval);
		// The minimum stays at 0, so the picker indexes 0..2 line up with INTERVALS.
		np.setMaxValue(INTERVALS.length - 1);
		np.setDisplayedValues(new String[]{"10", "30", "60"});
		// If no entry matches the stored minutes (for example the unset default 20), the picker
		// keeps its initial index 0, which is 10 minutes.
		for (int i = 0; i < INTERVALS.length; i++) {
			if (INTERVALS[i] == spUtils.getSpInteger(SP_INTERVAL)) {
				np.setValue(i);
			}
		}
		findViewById(R.id.autoheart_bt_ok).setOnClickListener(v -> {
			// The index maps back to minutes; for example, index 1 gives 30.
			int interval = INTERVALS[np.getValue()];
			spUtils.setSpBoolean(SP_AUTO, swv.isOn());
			spUtils.setSpInteger(SP_INTERVAL, interval);
			// 0x2A on, interval in minutes
			SendData.send(SendData.frame(0x2A, swv.isOn() ? 1 : 0, interval));
			finish();
		});
	}
}
