package com.zallelin.nologin.ppg.utils;

public class Util {
	// the first 20 bytes as upper-case hex pairs separated by spaces
	public static String Show20Hexes(byte[] data) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < data.length && i < 20; i++) {
			sb.append(i == 0 ? "" : " ").append(String.format("%02X", data[i] & 0xff));
		}
		return sb.toString();
	}

	// at least two digits: 5 -> "05"
	public static String concateZero(int value) {
		return value < 10 ? "0" + value : String.valueOf(value);
	}
}
