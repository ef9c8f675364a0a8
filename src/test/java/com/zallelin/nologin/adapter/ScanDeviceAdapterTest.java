/*
 * Robolectric test of the scan list on DeviceManagerActivity. Simulated bands advertise through
 * the shadowed Bluetooth adapter, and the test checks the rows, the type labels, what a row pick
 * stores, and that closing the screen unregisters the LE scan.
 */
package com.zallelin.nologin.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.widget.ListView;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.DeviceManagerActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class ScanDeviceAdapterTest extends AppTest {
	// A band heard again keeps its one row with the latest RSSI, types come from name or bytes; a pick hands back that row's band and type; closing stops the scan.
	@Test
	public void oneRowPerBand() {
		// j and k share the bytes 0x16 0x32, and k's name gives no type, so k reads "1632" from
		// the bytes. e has the same bytes with a last value of 8, and the check below expects
		// "1632-08" for it.
		Band j = new Band("AA:00:00:00:00:01", "J-Style", 0x16, 0x32, 0), b = new Band("AA:00:00:00:00:02", "B1751", 0x17, 0x51, 0);
		Band k = new Band("AA:00:00:00:00:03", "Kx", 0x16, 0x32, 0), e = new Band("AA:00:00:00:00:04", "Ex", 0x16, 0x32, 8);
		DeviceManagerActivity a = Robolectric.buildActivity(DeviceManagerActivity.class).setup().get();
		// b's RSSI is set before its only advert. j advertises at its default value and then again
		// at -40, so its single row must show -40, and the count stays at 4 rows for 4 bands.
		b.rssi = -70;
		j.advertise();
		b.advertise();
		j.rssi = -40;
		j.advertise();
		k.advertise();
		e.advertise();
		idle();
		ListView lv = a.findViewById(R.id.deviceManager_lv);
		assertEquals(4, lv.getCount());
		String t = texts(lv);
		assertTrue(t, t.contains("1632 RSSI -40") && t.contains("1751 RSSI -70"));
		ScanDeviceAdapter adapter = (ScanDeviceAdapter) lv.getAdapter();
		assertEquals("1632", adapter.getDeviceType(k.device));
		assertEquals("1632-08", adapter.getDeviceType(e.device));
		// Row 1 is b, the second band heard; picking it stores b's address and name and sets the
		// device type to "1751".
		shadowOf(lv).performItemClick(1);
		assertEquals(b.address, sp.getSpString(SharePrefenceUtils.DEVICE_MAC));
		assertEquals("B1751", sp.getSpString(SharePrefenceUtils.DEVICE_NAME));
		assertEquals("1751", Common.userInfo.getDeviceType());

		// A second activity is closed and destroyed; after that, no LE scan callback may remain
		// registered.
		ActivityController<DeviceManagerActivity> c = Robolectric.buildActivity(DeviceManagerActivity.class).setup();
		c.get().findViewById(R.id.deviceManager_iv_close).performClick();
		c.destroy();
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
	}
}
