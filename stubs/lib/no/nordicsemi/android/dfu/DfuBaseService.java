// Stands in for Nordic's DFU library service: the band's bootloader is a device, so the zip's image is read in 20-byte packets as they would be sent, with the library's progress and error broadcasts.
package no.nordicsemi.android.dfu;

import android.app.Activity;
import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

public abstract class DfuBaseService extends IntentService {
	public static final String BROADCAST_PROGRESS = "no.nordicsemi.android.dfu.broadcast.BROADCAST_PROGRESS";
	public static final String BROADCAST_ERROR = "no.nordicsemi.android.dfu.broadcast.BROADCAST_ERROR";
	public static final String EXTRA_DATA = "no.nordicsemi.android.dfu.extra.EXTRA_DATA";
	public static final String EXTRA_DEVICE_ADDRESS = "no.nordicsemi.android.dfu.extra.EXTRA_DEVICE_ADDRESS";
	public static final String EXTRA_FILE_PATH = "no.nordicsemi.android.dfu.extra.EXTRA_FILE_PATH";
	public static final int PROGRESS_COMPLETED = -6;
	public static final int ERROR_FILE_INVALID = 0x1003;

	public DfuBaseService() {
		super("DfuBaseService");
	}

	protected abstract Class<? extends Activity> getNotificationTarget();

	@Override
	protected void onHandleIntent(Intent intent) {
		String address = intent.getStringExtra(EXTRA_DEVICE_ADDRESS);
		try (ZipFile zip = new ZipFile(intent.getStringExtra(EXTRA_FILE_PATH))) {
			ZipEntry image = null;
			// With several .bin or .hex entries the last one wins; the library picks images by
			// standard name or from manifest.json.
			for (Enumeration<? extends ZipEntry> e = zip.entries(); e.hasMoreElements(); ) {
				ZipEntry entry = e.nextElement();
				if (entry.getName().endsWith(".bin") || entry.getName().endsWith(".hex")) {
					image = entry;
				}
			}
			if (image == null || image.getSize() <= 0) {
				throw new IOException("no firmware image");
			}
			byte[] packet = new byte[20];
			long sent = 0;
			int last = -1;
			try (InputStream in = zip.getInputStream(image)) {
				for (int n; (n = in.read(packet)) > 0; ) {
					sent += n;
					int percent = (int) (sent * 100 / image.getSize());
					if (percent != last) {
						broadcast(BROADCAST_PROGRESS, address, last = percent);
					}
				}
			}
			broadcast(BROADCAST_PROGRESS, address, PROGRESS_COMPLETED);
		} catch (IOException e) {
			broadcast(BROADCAST_ERROR, address, ERROR_FILE_INVALID);
		}
	}

	private void broadcast(String action, String address, int data) {
		LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent(action)
				.putExtra(EXTRA_DEVICE_ADDRESS, address).putExtra(EXTRA_DATA, data));
	}
}
