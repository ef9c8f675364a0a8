/*
 * Checks the band's 16-byte frames: what SendData builds (length, command byte, checksum), how
 * ResolveData's parts add up to unsigned fields and BCD dates, and how a day's 96 detail packets
 * become SportData rows.
 */
package com.zallelin.nologin.utils;

import static org.junit.Assert.assertEquals;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.entity.SportData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

public class BandProtocolTest extends AppTest {
	/**
	 * Fills a 16-byte frame with the low byte of each value and zeros elsewhere; unlike
	 * Band.sendFrame it writes no checksum.
	 */
	private static byte[] f(int... b) {
		byte[] r = new byte[16];
		for (int i = 0; i < b.length; i++) r[i] = (byte) b[i];
		return r;
	}

	// Rule: every frame the app sends is 16 bytes, byte 0 the command the band answers, byte 15 the low byte of the sum of 0..14.
	@Test
	public void framesCarryCommandAndChecksum() {
		byte[][] frames = {SendData.sendTime(), SendData.OneDayDetailData(29), SendData.OneDayTotalData(0),
				SendData.phoneAlarm(0, 1, "+8613800138000123", app), SendData.smsAlarm(1, "13912345678", "hi", app)};
		int[] commands = {0x01, 0x43, 0x07, 0x4D, 0x4E};
		for (int i = 0; i < frames.length; i++) {
			int sum = 0;
			// Signed and unsigned sums differ only by multiples of 256, so their low byte is the
			// same.
			for (int j = 0; j < 15; j++) sum += frames[i][j];
			assertEquals(16, frames[i].length);
			assertEquals(commands[i], frames[i][0] & 0xff);
			assertEquals((byte) sum, frames[i][15]);
		}
		assertEquals(29, SendData.OneDayDetailData(29)[1]);
	}

	// Rule: 24/16-bit big-endian fields as HomeActivity adds the parts (0x09 live, 0x07 totals), BCD dates.
	@Test
	public void partsAddUpUnsigned() {
		byte[] d = f(0x09, 0x01, 0xE2, 0x40, 0, 0, 0, 0xFF, 0xFF, 0xFF);
		// 0x01·65536 + 0xE2·256 + 0x40 = 65536 + 57856 + 64 = 123456; bytes 7..9 must read as 255
		// each, not −1, to reach 0xFFFFFF.
		assertEquals(123456, ResolveData.getValue(d[1]) + ResolveData.getHighValue(d[2]) + ResolveData.getLowValue(d[3]));
		assertEquals(0xFFFFFF, ResolveData.getValue(d[7]) + ResolveData.getHighValue(d[8]) + ResolveData.getLowValue(d[9]));
		assertEquals(40000, ResolveData.getHighValue((byte) 0x9C) + ResolveData.getLowValue((byte) 0x40));
		assertEquals("24-12-31", ResolveData.getDate((byte) 0x24, (byte) 0x12, (byte) 0x31));
	}

	// A day's 96 detail packets (one of them sleep) become 96 rows in bucket order.
	@Test
	public void dayOfPacketsBecomesRows() {
		List<byte[]> packets = new ArrayList<>();
		for (int i = 0; i < 96; i++) {
			int st = 400 * i, cal = 300 * i, dist = 600 * i;
			// Byte 5 is the slot and byte 6 is 0xFF for sleep (deep, light, quality). Otherwise
			// bytes 7..12 are big-endian pairs for steps, calories and distance, and byte 13 is
			// minutes.
			packets.add(i == 2 ? f(0x43, 0xF0, 0x24, 0x12, 0x31, i, 0xFF, 10, 5, 90)
					: f(0x43, 0xF0, 0x24, 0x12, 0x31, i, 0, st >> 8, st, cal >> 8, cal, dist >> 8, dist, i % 16));
		}
		ArrayList<SportData> rows = ResolveData.ResolveValue(packets, "AA:BB");
		assertEquals(96, rows.size());
		for (int i = 0; i < 96; i++) {
			// Slot i is a quarter hour: slot 2 gives 00:30, slot 95 gives 23:45.
			assertEquals(String.format("%02d:%02d", i / 4, i % 4 * 15), rows.get(i).getTime_bucket());
			assertEquals("24-12-31", rows.get(i).getDate());
			assertEquals("AA:BB", rows.get(i).getAddress());
		}
		SportData last = rows.get(95), sleep = rows.get(2);
		// Slot 95 gives steps 400·95 = 38000, raw calories 28500 read as 285, distance 57000 and
		// minutes 95 % 16 = 15.
		assertEquals(38000, last.getSteps());
		assertEquals(285f, last.getCalorie(), 0.001);
		assertEquals(57000, last.getDistance());
		assertEquals(15, last.getTime());
		assertEquals(0, sleep.getSteps());
		assertEquals(10, sleep.getDeepSleep());
		assertEquals(5, sleep.getLightSleep());
		assertEquals(90, sleep.getSleepQuilty());
	}
}
