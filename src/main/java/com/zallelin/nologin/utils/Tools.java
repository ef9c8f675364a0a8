package com.zallelin.nologin.utils;

import java.nio.charset.StandardCharsets;
import java.util.Locale;

public class Tools {
	// true while ChoseDeviceActivity is binding a band: HomeActivity then ignores band frames
	public static boolean isChoice;
	public static final int requestCode_setplan = 101;

	// seconds as "HH:mm"
	public static String sec2Time(int seconds) {
		return String.format(Locale.US, "%02d:%02d", seconds / 3600, seconds % 3600 / 60);
	}

	// the local name (AD type 0x09, else 0x08) of a BLE advertisement, null when it has none
	public static String decodeDeviceName(byte[] scanRecord) {
		String shortName = null;
		int i = 0;
		while (i < scanRecord.length && scanRecord[i] != 0) {
			int len = scanRecord[i] & 0xff;
			if (i + len >= scanRecord.length) {
				break;
			}
			int type = scanRecord[i + 1] & 0xff;
			if (type == 0x09 || type == 0x08) {
				String name = new String(scanRecord, i + 2, len - 1, StandardCharsets.UTF_8).trim();
				if (type == 0x09) {
					return name;
				}
				shortName = name;
			}
			i += len + 1;
		}
		return shortName;
	}

	// the version suffix of a band name such as "J1632-V2.1" ("V2.1"), "" when there is none
	public static String getVersionByName(String name) {
		if (name == null) {
			return "";
		}
		int i = Math.max(name.lastIndexOf('-'), name.lastIndexOf('_'));
		return i < 0 ? "" : name.substring(i + 1);
	}
}
