// Stands in for Nordic's DFU library (no.nordicsemi.android:dfu): its starter. Maven Central holds only androidx builds of it.
package no.nordicsemi.android.dfu;

import android.content.Context;
import android.content.Intent;

public class DfuServiceInitiator {
	private final String deviceAddress;
	private String filePath;

	public DfuServiceInitiator(String deviceAddress) {
		this.deviceAddress = deviceAddress;
	}

	public DfuServiceInitiator setDeviceName(String name) {
		return this;
	}

	public DfuServiceInitiator setZip(String path) {
		filePath = path;
		return this;
	}

	public void start(Context context, Class<? extends DfuBaseService> service) {
		context.startService(new Intent(context, service)
				.putExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS, deviceAddress)
				.putExtra(DfuBaseService.EXTRA_FILE_PATH, filePath));
	}
}
