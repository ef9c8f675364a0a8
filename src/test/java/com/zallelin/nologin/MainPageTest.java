/*
 * Drives the main screen through Robolectric. start() builds MainFragmentActivity and calls
 * idle(). page() reads whichever fragment currently fills the home frame, and back() sends one
 * full back key press. The tests use these helpers to check three things: menu navigation with the
 * double-back exit, the title's Bluetooth icon against a simulated band, and the resume of an
 * unfinished firmware update. Where the activity must see a preference at creation, such as a
 * stored MAC, the test sets it in sp before calling start().
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.dfu.DfuService;
import com.zallelin.nologin.dfu.OtaActivity;
import com.zallelin.nologin.gpstrack.GpsTrackFragment;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.stubs.FirmwareServer;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import no.nordicsemi.android.dfu.DfuBaseService;

public class MainPageTest extends AppTest {
	MainFragmentActivity start() {
		// setup() takes the activity through create, start and resume, and idle() follows so that
		// checks run after the work queued during those steps.
		MainFragmentActivity a = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		idle();
		return a;
	}

	static Fragment page(MainFragmentActivity a) {
		// The fragment in home_framelayout is the current page; tests compare its class to tell
		// which menu entry is shown.
		return a.getSupportFragmentManager().findFragmentById(R.id.home_framelayout);
	}

	static void back(MainFragmentActivity a) {
		// A down and an up event are both sent so the press is complete whichever of the two the
		// activity acts on.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		idle();
	}

	static int icon(View right) {
		// getCompoundDrawables returns left, top, right and bottom, so index 2 is the title view's
		// right drawable; its shadow gives the resource it was created from.
		return shadowOf(((TextView) right).getCompoundDrawables()[2]).getCreatedFromResId();
	}

	// Each page opens the menu from its title and each entry shows its page; back goes Home, then two presses within 2 s leave
	@Test
	public void menuSwitchesPagesAndBackLeaves() throws InterruptedException {
		MainFragmentActivity a = start();
		SlidingMenu menu = a.findViewById(R.id.slidingmenu);
		assertTrue(page(a) instanceof HomeActivity);
		// With the menu still closed, tapping an entry must leave the Home page in place.
		a.findViewById(R.id.button_menu_plan).performClick();
		assertTrue(page(a) instanceof HomeActivity);
		int[] ids = {R.id.button_menu_plan, R.id.button_menu_track, R.id.button_menu_usersetting, R.id.button_menu_ota,
				R.id.button_menu_GPS, R.id.button_menu_home};
		Class<?>[] pages = {SportPlanActivity.class, HistoryActivity.class, UserinfoActivity.class, OtaActivity.class,
				GpsTrackFragment.class, HomeActivity.class};
		// Each round opens the menu from the current page's left title button, picks entry i and
		// expects pages[i]; the last entry brings the test back to Home.
		for (int i = 0; i < ids.length; i++) {
			page(a).getView().findViewById(R.id.mtv_left).performClick();
			assertTrue(menu.isOpen);
			a.findViewById(ids[i]).performClick();
			idle();
			assertFalse(menu.isOpen);
			assertSame(pages[i], page(a).getClass());
		}
		// The plan page is opened again so the first back press has a non-Home page to leave.
		a.findViewById(R.id.mtv_left).performClick();
		a.findViewById(R.id.button_menu_plan).performClick();
		idle();
		back(a);
		assertTrue(page(a) instanceof HomeActivity);
		assertFalse(a.isFinishing());
		// At Home the first press only shows the press-again toast.
		back(a);
		assertEquals(a.getString(R.string.press_again), ShadowToast.getTextOfLatestToast());
		// Sleeping 2100 ms lets the 2000 ms window lapse, so the next press counts as a first
		// press again and must not finish; only the press right after it does.
		Thread.sleep(2100);
		back(a);
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	// The title's Bluetooth icon: no band bound, Bluetooth off (asked, then connects), tap to disconnect and reconnect
	@Test
	public void titleIconConnectsAndDisconnects() {
		Band band = new Band(ScreensTest.MAC, "J-1751", 0x17, 0x51, 0);
		// Bluetooth starts enabled, so the first tap fails only for lack of a bound band.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainFragmentActivity a = start();
		View right = page(a).getView().findViewById(R.id.mtv_right);
		assertEquals(R.drawable.home_bluetooth, icon(right));
		right.performClick();
		assertEquals(a.getString(R.string.No_binding_bracelet), ShadowToast.getTextOfLatestToast());
		// No band MAC is stored yet, so the tap shows the no-binding toast and leaves
		// HomeActivity.mDevice null.
		assertNull(HomeActivity.mDevice);
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, ScreensTest.MAC);
		// With a MAC bound but Bluetooth off, the tap shows a dialog, and its positive button
		// leads to the connection checked below.
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
		right.performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(band.isLinked());
		assertEquals(R.drawable.home_bluetooth_connected, icon(right));
		assertEquals(a.getString(R.string.connected_success), ShadowToast.getTextOfLatestToast());
		// The connect sequence must have sent the band at least one frame whose first byte is
		// 0x01.
		assertTrue(band.received.stream().anyMatch(f -> f[0] == 0x01));
		// Once connected, a tap disconnects and restores the plain icon; a further tap reconnects.
		right.performClick();
		idle();
		assertFalse(band.isLinked());
		assertEquals(R.drawable.home_bluetooth, icon(right));
		right.performClick();
		idle();
		assertTrue(band.isLinked());
		assertEquals(R.drawable.home_bluetooth_connected, icon(right));
	}

	// The last update did not finish: the band is not linked at start; the dialog's OK opens the firmware page, which fetches the latest and restarts DFU
	@Test
	public void unfinishedUpdateDialogResumesUpdate() {
		start();
		// A first start with default preferences shows no dialog, so the dialog below comes only
		// from the preferences set next.
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		sp.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, false);
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, ScreensTest.MAC);
		Common.userInfo.setDeviceType("1751");
		// The firmware server holds a 100-byte image for device type 1751, the same type set on
		// Common.userInfo.
		FirmwareServer.put("1751", "V1.3", new byte[100]);
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		MainFragmentActivity a = start();
		android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(a.getString(R.string.Find_New_firmware_version2), shadowOf(d).getMessage());
		// The dialog appears before any connection, so no device is linked at this point.
		assertNull(HomeActivity.mDevice);
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(page(a) instanceof OtaActivity);
		// The test waits for the OTA state text to show updating before it reads the started
		// service.
		until(() -> ScreensTest.text(a, R.id.ota_tv_state).equals(a.getString(R.string.ota_updating)));
		// The started service must be DfuService, aimed at the bound band's MAC.
		Intent dfu = shadowOf(a.getApplication()).getNextStartedService();
		assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
		assertEquals(ScreensTest.MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
	}
}
