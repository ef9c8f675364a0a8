package com.zallelin.nologin.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.zallelin.nologin.HomeActivity;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

// Band requests: 16 bytes, byte 0 the command (the code of the band's reply), then the fields
// in order, byte 15 the low byte of the sum of bytes 0..14.
public class SendData {

	public static byte[] frame(int command, int... fields) {
		byte[] data = new byte[16];
		data[0] = (byte) command;
		for (int i = 0; i < fields.length; i++) {
			data[i + 1] = (byte) fields[i];
		}
		return checksum(data);
	}

	static byte[] checksum(byte[] data) {
		int sum = 0;
		for (int i = 0; i < 15; i++) {
			sum += data[i];
		}
		data[15] = (byte) sum;
		return data;
	}

	private static int bcd(int v) {
		return v / 10 << 4 | v % 10;
	}

	// 0x01 yy MM dd HH mm ss, BCD
	public static byte[] sendTime() {
		Calendar c = Calendar.getInstance();
		return frame(0x01, bcd(c.get(Calendar.YEAR) % 100), bcd(c.get(Calendar.MONTH) + 1),
				bcd(c.get(Calendar.DAY_OF_MONTH)), bcd(c.get(Calendar.HOUR_OF_DAY)),
				bcd(c.get(Calendar.MINUTE)), bcd(c.get(Calendar.SECOND)));
	}

	// day = days before today (0 = today)
	public static byte[] OneDayDetailData(int day) {
		return frame(0x43, day);
	}

	public static byte[] OneDayTotalData(int day) {
		return frame(0x07, day);
	}

	public static byte[] startRealTimeMeterMode() {
		return frame(0x09);
	}

	public static byte[] setDistanceUnit(int mode) {
		return frame(0x0F, mode);
	}

	public static byte[] getDistanceUnit() {
		return frame(0x4F);
	}

	public static byte[] setTimeMode(int mode) {
		return frame(0x37, mode);
	}

	public static byte[] getTimeMode() {
		return frame(0x38);
	}

	public static byte[] setHandStatus(boolean on, int hand) {
		return frame(0x3A, on ? 1 : 0, hand);
	}

	public static byte[] getHandLightStatus() {
		return frame(0x3B);
	}

	public static byte[] setDisplayState(int status) {
		return frame(0x52, status);
	}

	public static byte[] getDisplayState() {
		return frame(0x92);
	}

	public static byte[] setRotateState(int on) {
		return frame(0x11, on);
	}

	public static byte[] getRotateState() {
		return frame(0x51);
	}

	public static byte[] enableHeart(boolean on, int type) {
		return frame(0x19, on ? 1 : 0, type);
	}

	public static byte[] b018PlusRealHeart() {
		return frame(0x2C);
	}

	public static byte[] heartRateSwitch(boolean on) {
		return frame(0x69, on ? 1 : 0);
	}

	public static byte[] enableSleep(int on) {
		return frame(0x49, on);
	}

	public static byte[] sendSOSReply(boolean success) {
		return frame(0x39, 1, success ? 1 : 0);
	}

	public static byte[] reStart() {
		return frame(0x2E);
	}

	public static byte[] resetFactoryMode() {
		return frame(0x12);
	}

	// 0x4D type, call state (TelephonyManager), then up to 12 bytes of the caller's name or number
	public static byte[] phoneAlarm(int type, int state, String number, Context context) {
		return alarm(frame(0x4D, type, state), 3, caller(number, context));
	}

	// 0x4E type, then up to 13 bytes of the sender's name or number
	public static byte[] smsAlarm(int type, String number, String content, Context context) {
		return alarm(frame(0x4E, type), 2, caller(number, context));
	}

	public static boolean connected() {
		return HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected();
	}

	// true when the frame went to a connected band
	public static boolean send(byte[] data) {
		boolean on = connected();
		if (on) {
			HomeActivity.mDevice.sendData(data);
		}
		return on;
	}

	private static byte[] alarm(byte[] data, int from, String text) {
		byte[] b = text.getBytes(StandardCharsets.UTF_8);
		System.arraycopy(b, 0, data, from, Math.min(b.length, 15 - from));
		send(checksum(data));
		return data;
	}

	private static String caller(String number, Context context) {
		if (number == null) {
			return "";
		}
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		try (Cursor c = context.getContentResolver().query(uri,
				new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null)) {
			if (c != null && c.moveToFirst()) {
				return c.getString(0);
			}
		} catch (SecurityException e) {
			// no contacts permission: the number is sent
		}
		return number;
	}
}
