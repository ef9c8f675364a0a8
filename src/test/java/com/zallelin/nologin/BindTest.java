/*
 * Tests ChoseDeviceActivity, the bind screen. It covers the Bluetooth permission request,
 * switching the adapter on, scanning and picking from DeviceManagerActivity's list. It also covers
 * the 20 s scan and connect watchdogs with their DeviceNotFoundDialog, offering a bonded band, and
 * unbinding. Each test plays the system's part by hand through Robolectric shadows: granting
 * permissions, handing back activity results and advancing the main looper's clock.
 */
package com.zallelin.nologin;

import static com.zallelin.nologin.ScreensTest.MAC;
import static com.zallelin.nologin.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;

public class BindTest extends AppTest {
	/**
	 * 21 s takes the clock just past the 20 s watchdog, so its dialog shows if it is still armed.
	 */
	static void watchdog() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
	}

	// Connect → permissions → Bluetooth on → scan → typed list → pick → device panel, time sent, no connect timeout
	@Test
	public void bindsABandFromTheScan() {
		Band band = new Band(MAC, "J-1751", 0x17, 0x51, 0);
		// A second advertiser with a plain name, used to check that the list shows only the band.
		Band phone = new Band("C0:11:22:33:44:66", "Phone", 0, 0, 0);
		ChoseDeviceActivity a = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		a.findViewById(R.id.chosenDevice_btn_connect).performClick();
		idle();
		// Takes out any intent started earlier so that the next call returns the Bluetooth enable
		// request.
		shadowOf(a).getNextStartedActivityForResult();
		ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
		assertTrue(Arrays.asList(req.requestedPermissions).contains(Manifest.permission.BLUETOOTH_SCAN));
		shadowOf((Application) app).grantPermissions(req.requestedPermissions);
		// An int array of zeros marks every permission as PERMISSION_GRANTED, which is 0.
		a.onRequestPermissionsResult(req.requestCode, req.requestedPermissions, new int[req.requestedPermissions.length]);
		idle();
		ShadowActivity.IntentForResult on = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, on.intent.getAction());
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// The adapter is switched on before the result comes back, as a real enable would leave
		// it.
		shadowOf(a).receiveResult(on.intent, Activity.RESULT_OK, null);
		// Heard on the scan started by the enable result; the screen then opens
		// DeviceManagerActivity for a result.
		band.advertise();
		idle();
		ShadowActivity.IntentForResult list = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(DeviceManagerActivity.class.getName(), list.intent.getComponent().getClassName());
		DeviceManagerActivity dm = Robolectric.buildActivity(DeviceManagerActivity.class, list.intent).setup().get();
		phone.advertise();
		band.advertise();
		idle();
		ListView lv = dm.findViewById(R.id.deviceManager_lv);
		// Two devices advertised but one row shown: the Phone advertiser is left out.
		assertEquals(1, lv.getAdapter().getCount());
		lv.performItemClick(null, 0, 0);
		assertTrue(dm.isFinishing());
		// Picking the row closes the list and sets the device type to "1751" for this band.
		assertEquals("1751", Common.userInfo.getDeviceType());
		// The list screen's own result intent is handed back to the bind screen, which then shows
		// its connecting dialog.
		shadowOf(a).receiveResult(list.intent, Activity.RESULT_OK, shadowOf(dm).getResultIntent());
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Within 600 ms of fake time the link is made and the dialog goes.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(band.isLinked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.chosenDevice_rl_deviceInfo).getVisibility());
		assertEquals("J-1751", text(a, R.id.chosenDevice_tv_deviceName));
		assertEquals(MAC, text(a, R.id.chosenDevice_tv_deviceMac));
		// Exactly one frame starting 0x01 reached the band once the link was up.
		assertEquals(1, band.received.stream().filter(f -> f[0] == 0x01).count());
		// Still linked and showing the panel after 21 s, so the connect watchdog did not fire
		// after a good link.
		watchdog();
		assertTrue(band.isLinked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.chosenDevice_rl_deviceInfo).getVisibility());
	}

	// Nothing heard for 20 s → dialog; refresh scans again, skip goes on to the profile
	@Test
	public void scanWatchdogRefreshAndSkip() {
		// Permissions are granted and the adapter is on beforehand, so the click goes straight to
		// scanning.
		shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		ChoseDeviceActivity a = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		a.findViewById(R.id.chosenDevice_btn_connect).performClick();
		idle();
		watchdog();
		// After the watchdog the LE scan has stopped; refresh starts it again.
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		ShadowDialog.getLatestDialog().findViewById(R.id.deviceNotFound_btn_refresh).performClick();
		assertFalse(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		watchdog();
		ShadowDialog.getLatestDialog().findViewById(R.id.deviceNotFound_btn_skip).performClick();
		// Skip leads to SetUserInfoActivity.
		assertEquals(SetUserInfoActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	// Replacing the band deletes its rows only and clears its keys
	@Test
	public void replaceDeletesTheBandsRows() {
		// Rows for the bound MAC and for one other MAC go into both DbDao and SportDetailDao, so
		// the test can show that only the bound band's rows are removed.
		for (String mac : new String[]{MAC, "C0:11:22:33:44:66"}) {
			SportData d = new SportData();
			d.setAddress(mac);
			d.setDate("24-05-01");
			d.setTime_bucket("10:00");
			d.setSteps(100);
			DbDao.getDBdao(app).insertDatas(Collections.singletonList(d));
			new SportDetailDao(app).insertSportData(d);
		}
		Band band = new Band(MAC, "J-1751", 0x17, 0x51, 0);
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
		sp.setSpString(SharePrefenceUtils.DEVICE_NAME, "J-1751");
		sp.setSpString(SharePrefenceUtils.LAST_DAY, "24-05-01");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		// A BraceletDevice for the band, set as HomeActivity.mDevice, makes the screen open on the
		// bound band's panel.
		HomeActivity.mDevice = new com.zallelin.nologin.ble.BraceletDevice(app, MAC);
		idle();
		ChoseDeviceActivity a = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		assertEquals(MAC, text(a, R.id.chosenDevice_tv_deviceMac));
		a.findViewById(R.id.chosenDevice_btn_disconnect).performClick();
		// Disconnect asks for confirmation; the positive button does the unbinding.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(DbDao.getDBdao(app).queryAllData(MAC).isEmpty());
		assertTrue(new SportDetailDao(app).findDetailData(MAC, "24-05-01", "24-05-01").isEmpty());
		// The other MAC keeps its single row.
		assertEquals(1, DbDao.getDBdao(app).queryAllData("C0:11:22:33:44:66").size());
		assertNull(sp.getSpString(SharePrefenceUtils.DEVICE_MAC));
		assertNull(sp.getSpString(SharePrefenceUtils.DEVICE_NAME));
		assertNull(sp.getSpString(SharePrefenceUtils.LAST_DAY));
		// Unbinding also clears the shared device and drops the link.
		assertNull(HomeActivity.mDevice);
		assertFalse(band.isLinked());
		assertEquals(View.GONE, a.findViewById(R.id.chosenDevice_rl_deviceInfo).getVisibility());
		assertEquals(View.VISIBLE, a.findViewById(R.id.chosenDevice_btn_connect).getVisibility());
	}

	// Without a Bluetooth adapter the screen says so, closes and is destroyed
	@Test
	public void noBluetoothAdapter() {
		ShadowBluetoothAdapter.setIsBluetoothSupported(false);
		// Only create() runs: the screen is already finishing after onCreate when Bluetooth is not
		// supported, and destroy() checks it can still be torn down.
		ActivityController<ChoseDeviceActivity> c = Robolectric.buildActivity(ChoseDeviceActivity.class).create();
		assertEquals(app.getString(R.string.ble_not_supported), ShadowToast.getTextOfLatestToast());
		assertTrue(c.get().isFinishing());
		c.destroy();
	}

	// A linked bonded "bitmore" band is offered beside a nameless bonded device; out of range the connect watchdog shows its dialog, in range it connects
	@Test
	public void pairedBitmoreAndConnectWatchdog() {
		shadowOf((Application) app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT, Manifest.permission.BLUETOOTH_SCAN);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Band band = new Band(MAC, "BitMore B1", 0x17, 0x51, 0);
		// The band is bonded under the name "BitMore B1"; the nameless device is placed first in
		// the bonded set, ahead of the band.
		band.pair();
		BluetoothDevice nameless = BluetoothAdapter.getDefaultAdapter().getRemoteDevice("C0:11:22:33:44:77");
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(nameless, band.device)));
		// Out of range, the connect attempt never links, which lets the connect watchdog fire.
		band.inRange = false;
		ChoseDeviceActivity a = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		a.findViewById(R.id.chosenDevice_btn_connect).performClick();
		idle();
		// Instead of scanning, the screen asks in an alert with message strings84 whether to use
		// the bonded band.
		assertEquals(app.getString(R.string.strings84), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		// Accepting saves the band's MAC and connects without any LE scan.
		assertEquals(MAC, sp.getSpString(SharePrefenceUtils.DEVICE_MAC));
		assertTrue(shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks().isEmpty());
		watchdog();
		assertTrue(ShadowDialog.getLatestDialog() instanceof com.zallelin.nologin.dialogs.DeviceNotFoundDialog);
		// The connect watchdog reuses DeviceNotFoundDialog, here with the connection_timeout text.
		assertTrue(texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(app.getString(R.string.connection_timeout)));
		ShadowDialog.getLatestDialog().findViewById(R.id.deviceNotFound_iv_close).performClick();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// Closing the dialog brings back the connect button for another try.
		assertEquals(View.VISIBLE, a.findViewById(R.id.chosenDevice_btn_connect).getVisibility());

		// In range, the same steps link within 600 ms and send the time frame once.
		band.inRange = true;
		a.findViewById(R.id.chosenDevice_btn_connect).performClick();
		idle();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
		assertTrue(band.isLinked());
		assertEquals(View.VISIBLE, a.findViewById(R.id.chosenDevice_rl_deviceInfo).getVisibility());
		assertEquals(1, band.received.stream().filter(f -> f[0] == 0x01).count());
	}
}
