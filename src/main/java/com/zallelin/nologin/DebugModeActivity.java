/*
 * Logs every frame the band broadcasts, as hex prefixed with "< ". Each frame the user sends is
 * logged with "> " if SendData.send returned true, or "x " otherwise. Typed input is parsed as hex
 * numbers: the first is the command and up to 14 more are payload for SendData.frame. The receiver
 * is registered in onCreate and unregistered in onDestroy.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SendData;

// Shows the band's frames as they arrive (hex) and sends one frame typed in hex.
public class DebugModeActivity extends BaseActivity {
	private TextView tv_log;
	private EditText et_frame;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_debugmode);
		tv_log = (TextView) findViewById(R.id.debug_tv_log);
		et_frame = (EditText) findViewById(R.id.debug_et_frame);
		findViewById(R.id.debug_bt_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tokens may be separated by spaces, commas or both; for example, "25 1, 9" splits
				// into "25", "1" and "9".
				String[] hex = et_frame.getText().toString().trim().split("[\\s,]+");
				// Only the first 16 tokens are used; any more are ignored.
				int[] b = new int[Math.min(hex.length, 16)];
				try {
					for (int i = 0; i < b.length; i++) {
						// Empty input splits into one empty token, which fails to parse here and
						// shows the "hex" error.
						b[i] = Integer.parseInt(hex[i], 16);
					}
				} catch (NumberFormatException e) {
					et_frame.setError("hex");
					return;
				}
				// b[0] is the command and b[1..14] are the payload. With input "25 1 9", the frame
				// gets command 0x25 and payload {1, 9}.
				byte[] data = SendData.frame(b[0], java.util.Arrays.copyOfRange(b, 1, Math.min(b.length, 15)));
				// A 16th value is written straight into byte 15 of the built frame, replacing what
				// frame put there.
				if (b.length == 16) data[15] = (byte) b[15];
				log(SendData.send(data) ? "> " : "x ", data);
			}
		});
		registerReceiver(receiver, new IntentFilter("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE"));
	}

	private void log(String prefix, byte[] data) {
		tv_log.append(prefix + Util.Show20Hexes(data) + "\n");
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The byte array from the broadcast extra is logged as is.
			byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			log("< ", data);
		}
	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
}
