/*
 * Takes SAMPLES band readings and stores their averages. Start resets the sums and sends
 * enableHeart. Each 0x2C reading with a nonzero rate is added up and answered with another
 * real-heart request until SAMPLES is reached, and then finishMeasure turns the heart off and
 * writes the row. Stopping or leaving the screen switches the heart off and drops any partial
 * measurement.
 */
package com.zallelin.nologin.ppg;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.SendData;

// PPG measurement: heart on, the band's 0x2C readings (rate, systolic, diastolic) averaged and stored as a PPG row.
public class PPG2Activity extends BaseActivity implements View.OnClickListener {
	private static final int SAMPLES = 10;
	private Button bt_start;
	private TextView tv_state, tv_result;
	private int count, hrSum, sbpSum, dbpSum, bpCount;
	private boolean measuring;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] d = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			// Frames that arrive while not measuring, or that are shorter than 16 bytes, are
			// ignored. HomeActivity.mDevice must be set for the sends below.
			if (!measuring || d.length < 16) return;
			if (d[0] == 0x19) {
				HomeActivity.mDevice.sendData(SendData.b018PlusRealHeart());
			} else if (d[0] == 0x2c && d[1] != 0) {
				count++;
				// Bytes are read unsigned, so a raw -56 adds 200. Pressure is summed only when
				// d[2] is nonzero and has its own count, so readings without it do not pull the
				// averages down.
				hrSum += d[1] & 0xff;
				if (d[2] != 0) {
					bpCount++;
					sbpSum += d[2] & 0xff;
					dbpSum += d[3] & 0xff;
				}
				tv_state.setText(getString(R.string.heart_ppg_progress, count, SAMPLES));
				if (count < SAMPLES) HomeActivity.mDevice.sendData(SendData.b018PlusRealHeart());
				else finishMeasure();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ppg2);
		bt_start = (Button) findViewById(R.id.ppg2_bt_start);
		bt_start.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.ppg2_tv_state);
		tv_result = (TextView) findViewById(R.id.ppg2_tv_result);
		registerReceiver(receiver, new IntentFilter("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE"));
	}

	@Override
	public void onClick(View v) {
		if (measuring) {
			enable(false);
			tv_state.setText("");
		} else if (!SendData.connected()) {
			Toast.makeText(this, R.string.chosenDevice_str3, Toast.LENGTH_SHORT).show();
		} else {
			count = hrSum = sbpSum = dbpSum = bpCount = 0;
			tv_result.setText("");
			tv_state.setText(getString(R.string.heart_ppg_progress, 0, SAMPLES));
			enable(true);
		}
	}

	private void enable(boolean on) {
		measuring = on;
		bt_start.setText(on ? R.string.stop_real_heart : R.string.start_real_heart);
		// The second argument is 0 for device type 1770 and 6 for any other type.
		HomeActivity.mDevice.sendData(SendData.enableHeart(on, Common.userInfo.getDeviceType().equals("1770") ? 0 : 6));
	}

	private void finishMeasure() {
		enable(false);
		// These are integer averages. count equals SAMPLES here, so it is never 0. Example: rates
		// summing to 725 give 72. With no pressure readings, sbp and dbp are stored as 0.
		int hr = hrSum / count, sbp = bpCount == 0 ? 0 : sbpSum / bpCount, dbp = bpCount == 0 ? 0 : dbpSum / bpCount;
		DBHelper.getDbHelper(this).addPPGData(System.currentTimeMillis(), hr, sbp, dbp);
		tv_result.setText(getString(R.string.heart_ppg_result, hr, sbp, dbp));
	}

	@Override
	protected void onDestroy() {
		if (measuring) enable(false);
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
