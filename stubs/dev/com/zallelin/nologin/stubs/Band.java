// Stands in for the fitness band device: advertises, accepts the GATT link through Robolectric's Bluetooth shadows, answers the app's 16-byte frames.
package com.zallelin.nologin.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.IntStream;

/**
 * One band. Its data are handed in by the caller: {@link #day(int)} gives the day that many days
 * back (created empty), whose 96 quarter-hour slots and optional totals the caller fills; hr/sbp/dbp
 * are what the heart sensor reads, ecg the recording it streams, version its firmware. Settings the
 * app writes are kept in the public fields, every valid frame received is in {@link #received}.
 * Replies and spontaneous frames are posted to the main looper.
 */
public class Band {
	public static final java.util.UUID SERVICE = java.util.UUID.fromString("0000fff0-0000-1000-8000-00805f9b34fb");
	public static final java.util.UUID WRITE = java.util.UUID.fromString("0000fff6-0000-1000-8000-00805f9b34fb");
	public static final java.util.UUID NOTIFY = java.util.UUID.fromString("0000fff7-0000-1000-8000-00805f9b34fb");
	public static final java.util.UUID CCCD = java.util.UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	public static class Day {
		// activity slot: steps, calories (1/100 kcal), distance (m), active minutes
		public final int[] steps = new int[96], calories = new int[96], distance = new int[96], minutes = new int[96];
		// sleep slot (deep or light > 0): minutes of deep and light sleep, quality
		public final int[] deep = new int[96], light = new int[96], quality = new int[96];
		// day totals; -1 = the sum of the slots
		public int totalSteps = -1, totalCalories = -1, totalDistance = -1, totalMinutes = -1;

		static int t(int total, int[] slots) {
			return total >= 0 ? total : IntStream.of(slots).sum();
		}
	}

	public final String address;
	public final BluetoothDevice device;
	public final byte[] scanRecord;
	public final List<byte[]> received = Collections.synchronizedList(new ArrayList<>());
	public final Map<String, Day> days = new HashMap<>();
	public int rssi = -60, hr, sbp, dbp;
	public int[] ecg = {}; // ECG samples, 50 Hz
	public String version = "";
	public int unit, timeMode, wrist, hand, display, rotate;
	public boolean heart, inRange = true;
	public String time; // "yy-MM-dd HH:mm:ss" last set by the app

	private final Handler handler = new Handler(Looper.getMainLooper());
	private BluetoothGatt gatt;
	private BluetoothGattCallback app;
	private BluetoothGattCharacteristic notify;
	private int ecgAt;
	private final Runnable ecgStream = this::ecgFrame;

	// type: the three bytes DeviceManagerActivity reads at 15..17, e.g. 0x17, 0x51, 0 for a 1751
	public Band(String address, String name, int type0, int type1, int type2) {
		this.address = address;
		device = adapter().getRemoteDevice(address);
		shadowOf(device).setName(name);
		shadowOf(device).setGattConnectionInterceptor(this::accept);
		ByteBuffer b = ByteBuffer.allocate(62).put(new byte[]{2, 1, 6, 14, (byte) 0xff, (byte) 0xff, (byte) 0xff});
		for (String h : address.split(":")) {
			b.put((byte) Integer.parseInt(h, 16));
		}
		byte[] n = name.getBytes(StandardCharsets.UTF_8);
		b.put(new byte[]{0, 0, (byte) type0, (byte) type1, (byte) type2, (byte) (n.length + 1), 9}).put(n);
		scanRecord = b.array();
	}

	static BluetoothAdapter adapter() {
		return ((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
	}

	// one advertisement, heard by every running LE scan
	public void advertise() {
		for (BluetoothAdapter.LeScanCallback cb : new ArrayList<>(shadowOf(adapter()).getLeScanCallbacks())) {
			cb.onLeScan(device, rssi, scanRecord);
		}
	}

	// bonded to the phone and linked (the "bitmore" path of ChoseDeviceActivity)
	public void pair() {
		shadowOf(adapter()).setBondedDevices(Collections.singleton(device));
		shadowOf((BluetoothManager) RuntimeEnvironment.getApplication().getSystemService(Context.BLUETOOTH_SERVICE))
				.addDevice(BluetoothProfile.GATT, BluetoothProfile.STATE_CONNECTED, device);
	}

	public Day day(int daysAgo) {
		return days.computeIfAbsent(key(date(daysAgo)), k -> new Day());
	}

	public boolean isLinked() {
		return gatt != null && shadowOf(gatt).isConnected();
	}

	private void accept(final BluetoothGatt g) {
		if (!inRange) {
			return;
		}
		BluetoothGattService s = new BluetoothGattService(SERVICE, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		s.addCharacteristic(new BluetoothGattCharacteristic(WRITE, BluetoothGattCharacteristic.PROPERTY_WRITE
				| BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE, BluetoothGattCharacteristic.PERMISSION_WRITE));
		BluetoothGattCharacteristic n = new BluetoothGattCharacteristic(NOTIFY, BluetoothGattCharacteristic.PROPERTY_NOTIFY,
				BluetoothGattCharacteristic.PERMISSION_READ);
		n.addDescriptor(new BluetoothGattDescriptor(CCCD, BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		s.addCharacteristic(n);
		shadowOf(g).addDiscoverableService(s);
		shadowOf(g).allowCharacteristicNotification(n);
		final BluetoothGattCallback a = shadowOf(g).getGattCallback();
		synchronized (this) {
			gatt = g;
			app = a;
			notify = n;
		}
		// the air between the app and the band: the app's callbacks pass through, writes reach the band
		shadowOf(g).setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt gt, int status, int state) {
				a.onConnectionStateChange(gt, status, state);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt gt, int status) {
				a.onServicesDiscovered(gt, status);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt gt, BluetoothGattDescriptor d, int status) {
				a.onDescriptorWrite(gt, d, status);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt gt, BluetoothGattCharacteristic c, int status) {
				receive(c.getValue().clone());
				a.onCharacteristicWrite(gt, c, status);
			}
		});
		handler.post(() -> shadowOf(g).notifyConnection(address));
	}

	// a raw notification, as the band sends it (e.g. the shutter AA BB CC)
	public void send(final byte[] raw) {
		handler.post(() -> {
			synchronized (Band.this) {
				if (gatt == null || !shadowOf(gatt).isConnected()
						|| !Arrays.equals(notify.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
					return;
				}
				notify.setValue(raw);
				app.onCharacteristicChanged(gatt, notify, raw);
			}
		});
	}

	// a 16-byte frame: the bytes given from byte 0, byte 15 the low byte of the sum of 0..14
	public void sendFrame(int... bytes) {
		byte[] f = new byte[16];
		for (int i = 0; i < bytes.length; i++) {
			f[i] = (byte) bytes[i];
		}
		send(sum(f));
	}

	static byte[] sum(byte[] f) {
		int s = 0;
		for (int i = 0; i < 15; i++) {
			s += f[i];
		}
		f[15] = (byte) s;
		return f;
	}

	private void receive(byte[] f) {
		if (f.length != 16 || sum(f.clone())[15] != f[15]) {
			return;
		}
		received.add(f);
		int a = f[1] & 0xff, b = f[2] & 0xff;
		switch (f[0] & 0xff) {
			case 0x43: detail(a); return;
			case 0x07: totals(a); return;
			case 0x09: live(); return;
			case 0x4f: sendFrame(0x4f, unit); return;
			case 0x38: sendFrame(0x38, timeMode); return;
			case 0x3b: sendFrame(0x3b, wrist, hand); return;
			case 0x92: sendFrame(0x92, display); return;
			case 0x51: sendFrame(0x51, rotate); return;
			case 0x99: ecg(a == 1); return;
			case 0x27: sendFrame(IntStream.concat(IntStream.of(0x27), version.chars()).limit(15).toArray()); return; // the version in ASCII from byte 1
			case 0x2c: sendFrame(0x2c, hr, sbp, dbp); return;
			case 0x69: heart = a == 1; sendFrame(0x69, hr); return;
			case 0x01: time = String.format(Locale.US, "%02x-%02x-%02x %02x:%02x:%02x", f[1], f[2], f[3], f[4], f[5], f[6]); break;
			case 0x0f: unit = a; break;
			case 0x37: timeMode = a; break;
			case 0x3a: wrist = a; hand = b; break;
			case 0x52: display = a; break;
			case 0x11: rotate = a; break;
			case 0x19: heart = a == 1; break;
			case 0x12: days.clear(); unit = timeMode = wrist = hand = display = rotate = 0; break;
			default: break;
		}
		send(f.clone()); // a setting or command is acknowledged with its own frame
	}

	// on: the recording from its start, seven samples a frame every 140 ms; off: no more frames
	private void ecg(boolean on) {
		handler.removeCallbacks(ecgStream);
		ecgAt = 0;
		if (on) {
			handler.post(ecgStream);
		}
	}

	// 0x99 and seven 16-bit big-endian samples in bytes 1..14
	private void ecgFrame() {
		if (ecgAt >= ecg.length) {
			return;
		}
		int[] f = new int[15];
		f[0] = 0x99;
		for (int k = 0; k < 7 && ecgAt < ecg.length; k++, ecgAt++) {
			f[1 + 2 * k] = ecg[ecgAt] >> 8;
			f[2 + 2 * k] = ecg[ecgAt];
		}
		sendFrame(f);
		handler.postDelayed(ecgStream, 140);
	}

	// 96 packets 0x43 0xF0 date slot kind ...; 0x43 0xFF when the band holds no such day
	private void detail(int daysAgo) {
		int[] d = date(daysAgo);
		Day day = days.get(key(d));
		if (day == null) {
			sendFrame(0x43, 0xff);
			return;
		}
		for (int i = 0; i < 96; i++) {
			if (day.deep[i] + day.light[i] > 0) {
				sendFrame(0x43, 0xf0, d[0], d[1], d[2], i, 0xff, day.deep[i], day.light[i], day.quality[i]);
			} else {
				sendFrame(0x43, 0xf0, d[0], d[1], d[2], i, 0, day.steps[i] >> 8, day.steps[i], day.calories[i] >> 8,
						day.calories[i], day.distance[i] >> 8, day.distance[i], day.minutes[i]);
			}
		}
	}

	private void totals(int daysAgo) {
		int[] d = date(daysAgo);
		Day day = days.getOrDefault(key(d), new Day());
		int st = Day.t(day.totalSteps, day.steps), cal = Day.t(day.totalCalories, day.calories);
		int dist = Day.t(day.totalDistance, day.distance), min = Day.t(day.totalMinutes, day.minutes);
		sendFrame(0x07, 0, 0, d[0], d[1], d[2], 0, st >> 8, st, 0, 0, 0, cal >> 16, cal >> 8, cal);
		sendFrame(0x07, 1, 0, d[0], d[1], d[2], 0, dist >> 8, dist, min >> 8, min);
	}

	// today's running totals: steps 1..3, calories 7..9, distance 10..12, minutes 13..14
	public void live() {
		Day day = days.getOrDefault(key(date(0)), new Day());
		int st = Day.t(day.totalSteps, day.steps), cal = Day.t(day.totalCalories, day.calories);
		int dist = Day.t(day.totalDistance, day.distance), min = Day.t(day.totalMinutes, day.minutes);
		sendFrame(0x09, st >> 16, st >> 8, st, 0, 0, 0, cal >> 16, cal >> 8, cal, dist >> 16, dist >> 8, dist, min >> 8, min);
	}

	// BCD year, month, day of the day daysAgo back
	static int[] date(int daysAgo) {
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, -daysAgo);
		int[] v = {c.get(Calendar.YEAR) % 100, c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH)};
		for (int i = 0; i < 3; i++) {
			v[i] = v[i] / 10 << 4 | v[i] % 10;
		}
		return v;
	}

	static String key(int[] d) {
		return String.format(Locale.US, "%02x-%02x-%02x", d[0], d[1], d[2]);
	}
}
