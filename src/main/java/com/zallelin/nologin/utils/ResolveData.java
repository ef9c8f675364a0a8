package com.zallelin.nologin.utils;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResolveData {

	public static int getValue(byte b) {
		return (b & 0xff) << 16;
	}

	public static int getHighValue(byte b) {
		return (b & 0xff) << 8;
	}

	public static int getLowValue(byte b) {
		return b & 0xff;
	}

	// BCD year, month, day as "yy-MM-dd"
	public static String getDate(byte year, byte month, byte day) {
		return String.format(Locale.US, "%02x-%02x-%02x", year & 0xff, month & 0xff, day & 0xff);
	}

	// Detail packet 0x43 0xF0: bytes 2..4 date (BCD), 5 bucket 0..95, 6 kind.
	// Kind 0x00 activity: 7..8 steps, 9..10 calories (1/100 kcal), 11..12 distance (m), 13 active minutes.
	// Kind 0xFF sleep: 7 deep-sleep minutes, 8 light-sleep minutes, 9 sleep quality.
	public static ArrayList<SportData> ResolveValue(List<byte[]> packets, String address) {
		ArrayList<SportData> list = new ArrayList<>();
		for (byte[] p : packets) {
			SportData d = new SportData();
			d.setAddress(address);
			d.setDate(getDate(p[2], p[3], p[4]));
			d.setTime_bucket(DateUtil.timeBucket(getLowValue(p[5])));
			if (p[6] == (byte) 0xff) {
				d.setDeepSleep(getLowValue(p[7]));
				d.setLightSleep(getLowValue(p[8]));
				d.setSleepQuilty(getLowValue(p[9]));
			} else {
				d.setSteps(getHighValue(p[7]) + getLowValue(p[8]));
				d.setCalorie((getHighValue(p[9]) + getLowValue(p[10])) / 100f);
				d.setDistance(getHighValue(p[11]) + getLowValue(p[12]));
				d.setTime(getLowValue(p[13]));
			}
			list.add(d);
		}
		return list;
	}
}
