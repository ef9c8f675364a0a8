/*
 * Holds one GATT connection to a band and turns its events into broadcasts. connected opens the
 * link. On connect the callback discovers services and enables notifications on NOTIFY through its
 * CCCD descriptor. Only when that descriptor write completes is the WRITE characteristic set,
 * which releases queued frames. sendData queues copies of frames, and next writes them one at a
 * time, each onCharacteristicWrite starting the next. A disconnect or a failed discovery goes
 * through disconnectedDevice and lost, which empty the queue and broadcast a disconnect.
 */
package com.zallelin.nologin.ble;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayDeque;
import java.util.UUID;

// The app's link to the band: one GATT connection, notifications on NOTIFY, frames written to WRITE
// one at a time; every event is broadcast under the actions the screens register for.
public class BraceletDevice {
	private static final UUID SERVICE = UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	private static final UUID WRITE = UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	private static final UUID NOTIFY = UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");
	private static final String P = "com.youhong.teethcare.ble.service.";
	public static final String ACTION_GATT_CONNECTED = P + "ACTION_GATT_CONNECTED";
	public static final String ACTION_GATT_DISCONNECTED = P + "ACTION_GATT_DISCONNECTED";
	public static final String ACTION_GATT_SERVICES_DISCOVERED = P + "ACTION_GATT_SERVICES_DISCOVERED";
	public static final String ACTION_DATA_AVAILABLE = P + "ACTION_DATA_AVAILABLE";
	public static final String EXTRA_DATA = P + "EXTRA_DATA";
	private static final String ACTION_DESCRIPTOR_WRITE = "onDescriptorWrite";

	private final Context context;
	private BluetoothGatt gatt;
	private BluetoothGattCharacteristic writer;
	/**
	 * Set from GATT callbacks and read by isConnected without taking the lock.
	 */
	private volatile boolean connected;
	/**
	 * True while a write is pending. next clears it and sets it again only when it starts another
	 * write.
	 */
	private boolean busy;
	private final ArrayDeque<byte[]> queue = new ArrayDeque<>();

	public BraceletDevice(Context context, String address) {
		this.context = context;
		connected(address);
	}

	// (re)connects to the band at address, dropping any earlier link
	public synchronized void connected(String address) {
		// Closing the old link first means its later callbacks no longer match gatt and are
		// ignored.
		disconnectedDevice();
		BluetoothManager bm = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		gatt = bm.getAdapter().getRemoteDevice(address).connectGatt(context, false, callback);
	}

	public synchronized void disconnectedDevice() {
		BluetoothGatt g = gatt;
		// gatt is cleared before disconnect, so any later callback from this link fails the g !=
		// gatt check instead of re-entering here.
		gatt = null;
		if (g != null) {
			g.disconnect();
			g.close();
		}
		lost();
	}

	public void exitAll() {
		disconnectedDevice();
	}

	public boolean isConnected() {
		return connected;
	}

	// frames sent while the link is being set up go out once notifications are on
	public synchronized void sendData(byte[] data) {
		// With no link (before connected or after a disconnect) the frame is dropped, not queued.
		if (gatt == null) {
			return;
		}
		// A copy is queued so that later changes to the caller's array do not alter the frame.
		queue.add(data.clone());
		if (!busy) {
			next();
		}
	}

	private synchronized void next() {
		busy = false;
		if (writer == null || gatt == null || queue.isEmpty()) {
			return;
		}
		busy = true;
		writer.setValue(queue.poll());
		// If the write cannot be started, the polled frame is discarded and the next one is tried,
		// so a refused frame does not stall the queue.
		if (!gatt.writeCharacteristic(writer)) {
			next();
		}
	}

	private synchronized void lost() {
		writer = null;
		queue.clear();
		busy = false;
		// Only a link that reached STATE_CONNECTED broadcasts ACTION_GATT_DISCONNECTED, and only
		// once, because connected is cleared first.
		if (connected) {
			connected = false;
			broadcast(ACTION_GATT_DISCONNECTED, null);
		}
	}

	private void broadcast(String action, byte[] data) {
		Intent intent = new Intent(action);
		if (data != null) {
			intent.putExtra(EXTRA_DATA, data);
		}
		context.sendBroadcast(intent);
	}

	private final BluetoothGattCallback callback = new BluetoothGattCallback() {
		@Override
		public void onConnectionStateChange(BluetoothGatt g, int status, int newState) {
			// Ignores events from a connection that has been replaced or closed.
			if (g != gatt) {
				return;
			}
			if (newState == BluetoothProfile.STATE_CONNECTED) {
				connected = true;
				broadcast(ACTION_GATT_CONNECTED, null);
				g.discoverServices();
			} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
				disconnectedDevice();
			}
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt g, int status) {
			BluetoothGattService service = g.getService(SERVICE);
			// A failed discovery, or a band without SERVICE, is handled as a lost link.
			if (status != BluetoothGatt.GATT_SUCCESS || service == null) {
				disconnectedDevice();
				return;
			}
			broadcast(ACTION_GATT_SERVICES_DISCOVERED, null);
			BluetoothGattCharacteristic notify = service.getCharacteristic(NOTIFY);
			g.setCharacteristicNotification(notify, true);
			BluetoothGattDescriptor d = notify.getDescriptor(CCCD);
			d.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
			g.writeDescriptor(d);
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor d, int status) {
			synchronized (BraceletDevice.this) {
				writer = g.getService(SERVICE).getCharacteristic(WRITE);
			}
			// This action does not carry the P prefix, so receivers must register for this exact
			// string.
			broadcast(ACTION_DESCRIPTOR_WRITE, null);
			next();
		}

		@Override
		public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int status) {
			next();
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt g, BluetoothGattCharacteristic c) {
			// A copy of the value is broadcast, so the receiver's bytes do not depend on the
			// characteristic's stored value.
			broadcast(ACTION_DATA_AVAILABLE, c.getValue().clone());
		}
	};
}
