/*
 * Starting a recording sends ECG request on and resets the sample buffer. The receiver then
 * appends seven samples per matching frame until 1500 (50 × 30) are collected. done turns the
 * stream off, writes the buffer to ecg.txt in the app's files directory, and opens ReportActivity
 * with that path. Pressing the button while recording stops the stream and discards what was
 * collected. recording, count and samples are shared between the click handler and the receiver.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.utils.SendData;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

// Records 30 s of the band's ECG into a file (one sample per line, 50 Hz) for ReportActivity.
// Band frames: request 0x99 on(1)/off(0); data 0x99 + seven 16-bit big-endian signed samples in bytes 1..14.
public class EcgActivityWatch extends BaseActivity implements View.OnClickListener {
	private static final int ECG = 0x99, RATE = 50, SECONDS = 30;
	private final StringBuilder samples = new StringBuilder();
	private int count;
	private boolean recording;
	private Button bt_start;
	private TextView tv_state;

	private final BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] d = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			// Frames are ignored when not recording, when shorter than 16 bytes, or when byte 0 is
			// not the ECG command.
			if (!recording || d.length < 16 || d[0] != (byte) ECG) return;
			// The high byte is sign-extended and shifted, and the low byte is masked, so that
			// bytes 0xFF, 0x38 give the short -200. Each frame adds exactly seven lines.
			for (int i = 1; i < 15; i += 2, count++) samples.append((short) (d[i] << 8 | d[i + 1] & 0xff)).append('\n');
			tv_state.setText(getString(R.string.heart_ecg_progress, count / RATE, SECONDS));
			// Samples arrive in sevens, so the threshold is passed at 215 frames and the file
			// holds 1505 samples, not 1500.
			if (count >= RATE * SECONDS) done();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ecg_watch);
		bt_start = (Button) findViewById(R.id.ecg_bt_start);
		bt_start.setOnClickListener(this);
		tv_state = (TextView) findViewById(R.id.ecg_tv_state);
		registerReceiver(receiver, new IntentFilter("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE"));
	}

	@Override
	public void onClick(View v) {
		// Only starting needs a connection; a running recording can always be stopped.
		if (!recording && !SendData.connected()) {
			Toast.makeText(this, R.string.chosenDevice_str3, Toast.LENGTH_SHORT).show();
			return;
		}
		// The buffer is cleared on stop as well as start, so stopping by hand discards the
		// samples.
		samples.setLength(0);
		count = 0;
		record(!recording);
	}

	private void record(boolean on) {
		recording = on;
		bt_start.setText(on ? R.string.stop_real_heart : R.string.start_real_heart);
		SendData.send(SendData.frame(ECG, on ? 1 : 0));
	}

	private void done() {
		record(false);
		File file = new File(getFilesDir(), "ecg.txt");
		// On a write error the partial file is deleted, but ReportActivity is still started with
		// its path.
		try (FileWriter w = new FileWriter(file)) {
			w.write(samples.toString());
		} catch (IOException e) {
			file.delete();
		}
		startActivity(new Intent(this, ReportActivity.class).putExtra("filepath", file.getPath()));
		finish();
	}

	@Override
	protected void onDestroy() {
		// Leaving mid-recording sends the off request so that the band stops streaming.
		if (recording) record(false);
		unregisterReceiver(receiver);
		super.onDestroy();
	}
}
