/*
 * Checks the band's firmware against the server and runs an update. On open it asks the band for
 * its version, or, after an unfinished update, goes straight to a forced check. bandReceiver's
 * version reply starts queryLatest, whose HTTP call runs on a worker thread and posts its result
 * to the main thread through handler. update downloads the zip on another thread, then starts
 * DfuService and follows it through dfuReceiver. latest carries the check's reply over to update.
 */
package com.zallelin.nologin.dfu;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.feedback.FeedbackActivity;
import com.zallelin.nologin.javabeans.OtaHttpReturn;
import com.zallelin.nologin.ppg.utils.HttpJsonUtils2;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.apache.http.message.BasicNameValuePair;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import no.nordicsemi.android.dfu.DfuBaseService;
import no.nordicsemi.android.dfu.DfuServiceInitiator;

// Menu "firmware": the band's version (frame 39, answered by 39 with the version in ASCII from byte 1)
// against the server's latest for the band type; a newer one is downloaded and sent through the DFU
// library. SP_IS_UPDATE_SUCCESS is false from the start of an update until it completes.
public class OtaActivity extends Fragment {
	private static final String LATEST_URL = "https://app.vendor.example/usercenter/firmware/latest";
	private TextView tv_version, tv_state;
	private Button bt_update;
	private ProgressBar pb;
	private String bandVersion;
	private OtaHttpReturn latest;
	private final Handler handler = new Handler(Looper.getMainLooper());

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_ota, container, false);
		((MyTitleView) view.findViewById(R.id.myTitleView_ota)).setMenuButton();
		tv_version = (TextView) view.findViewById(R.id.ota_tv_version);
		tv_state = (TextView) view.findViewById(R.id.ota_tv_state);
		pb = (ProgressBar) view.findViewById(R.id.ota_pb);
		bt_update = (Button) view.findViewById(R.id.ota_bt_update);
		bt_update.setOnClickListener(v -> update());
		view.findViewById(R.id.ota_bt_feedback).setOnClickListener(v -> startActivity(new Intent(getActivity(), FeedbackActivity.class)));
		// Registered here and unregistered in onDestroyView, so band replies are handled only
		// while the views exist.
		getActivity().registerReceiver(bandReceiver, new IntentFilter("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE"));
		if (MainFragmentActivity.isContinueUpdate) {
			// the last update did not finish: the band may be in its bootloader, so no version is asked
			MainFragmentActivity.isContinueUpdate = false;
			queryLatest(true);
		} else if (!SendData.send(SendData.frame(39))) {
			tv_state.setText(R.string.band_not_connected);
		}
		return view;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		getActivity().unregisterReceiver(bandReceiver);
	}

	private final BroadcastReceiver bandReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			// Only frames longer than 14 bytes that start with 39 are taken. The version is read
			// from byte 1 up to the first zero byte, so it has at most 14 characters.
			if (data.length > 14 && data[0] == 39) {
				int n = 1;
				while (n < 15 && data[n] != 0) {
					n++;
				}
				// Example: the bytes 39, '1', '.', '2', 0 stop the loop at n = 4 and give the
				// three characters 1.2.
				bandVersion = new String(data, 1, n - 1, StandardCharsets.US_ASCII);
				tv_version.setText(bandVersion);
				queryLatest(false);
			}
		}
	};

	// force: update to the latest whatever the band's version
	private void queryLatest(boolean force) {
		tv_state.setText(R.string.ota_checking);
		String type = Common.userInfo.getDeviceType();
		new Thread(() -> {
			OtaHttpReturn r = HttpJsonUtils2.doGetHttpRequest_Sync(LATEST_URL,
					Collections.singletonList(new BasicNameValuePair("deviceType", type)), OtaHttpReturn.class);
			handler.post(() -> {
				// A null reply and any msgCode other than 1 both count as a failed check.
				if (r == null || r.getMsgCode() != 1) {
					tv_state.setText(R.string.ota_check_failed);
				} else if (force || newer(r.getVersion(), bandVersion)) {
					latest = r;
					tv_state.setText(tv_state.getContext().getString(R.string.ota_new, r.getVersion()));
					if (force) {
						update();
					} else {
						bt_update.setVisibility(View.VISIBLE);
					}
				} else {
					tv_state.setText(R.string.Firmware_version_is_thelastest);
				}
			});
		}).start();
	}

	// a above b: dot-separated numbers, other characters ignored ("V1.10" > "1.9")
	private static boolean newer(String a, String b) {
		// Example: 1.2 against 1.2.0 gives parts 1, 2 and 1, 2, 0. The missing third part counts
		// as 0, so no difference is found and false is returned.
		String[] x = a.replaceAll("[^0-9.]", "").split("\\."), y = b.replaceAll("[^0-9.]", "").split("\\.");
		for (int i = 0; i < Math.max(x.length, y.length); i++) {
			int d = part(x, i) - part(y, i);
			if (d != 0) {
				return d > 0;
			}
		}
		return false;
	}

	private static int part(String[] v, int i) {
		return i < v.length && !v[i].isEmpty() ? Integer.parseInt(v[i]) : 0;
	}

	private void update() {
		bt_update.setVisibility(View.GONE);
		tv_state.setText(R.string.ota_downloading);
		// Taken on the main thread before the download starts. The posted block and the DFU start
		// use this application context rather than the fragment.
		Context app = getActivity().getApplicationContext();
		SharePrefenceUtils spUtil = new SharePrefenceUtils(app, SharePrefenceUtils.SP_NAME);
		File file = new File(app.getFilesDir(), "firmware.zip");
		// latest must already be set by queryLatest, which sets it before it shows the button or
		// calls update.
		String url = latest.getUrl();
		new Thread(() -> {
			boolean ok = download(url, file);
			handler.post(() -> {
				if (!ok) {
					tv_state.setText(R.string.ota_download_failed);
					return;
				}
				tv_state.setText(R.string.ota_updating);
				// Cleared only after the download succeeds and just before the DFU start.
				// dfuReceiver sets it back to true on completion, and a failed download leaves it
				// unchanged.
				spUtil.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, false);
				IntentFilter filter = new IntentFilter(DfuBaseService.BROADCAST_PROGRESS);
				filter.addAction(DfuBaseService.BROADCAST_ERROR);
				LocalBroadcastManager.getInstance(app).registerReceiver(dfuReceiver, filter);
				new DfuServiceInitiator(spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC))
						.setDeviceName(spUtil.getSpString(SharePrefenceUtils.DEVICE_NAME))
						.setZip(file.getPath()).start(app, DfuService.class);
			});
		}).start();
	}

	private static boolean download(String url, File file) {
		// Overwrites firmware.zip in the app's files directory. Any IOException from the
		// connection, the reading or the writing gives false, and the try block closes both
		// streams.
		try (InputStream in = new URL(url).openStream(); OutputStream out = new FileOutputStream(file)) {
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
			}
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	// registered for one update, until it ends; it outlives the page's views
	private final BroadcastReceiver dfuReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// On an error broadcast EXTRA_DATA holds the error code, otherwise the progress value;
			// it is 0 if absent.
			int value = intent.getIntExtra(DfuBaseService.EXTRA_DATA, 0);
			if (DfuBaseService.BROADCAST_ERROR.equals(intent.getAction())) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				tv_state.setText(context.getString(R.string.ota_failed, value));
			} else if (value == DfuBaseService.PROGRESS_COMPLETED) {
				LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
				new SharePrefenceUtils(context, SharePrefenceUtils.SP_NAME).setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true);
				pb.setProgress(100);
				tv_state.setText(R.string.ota_done);
			} else if (value >= 0) {
				pb.setProgress(value);
			}
		}
	};
}
