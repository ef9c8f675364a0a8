/*
 * Robolectric test of the OTA screen. A simulated band reports its version, a stub firmware server
 * holds a zip per device type or none at all, and the screen's state text is followed through
 * check failed, up to date, new version, updating and done. The last step runs the DFU service by
 * hand from the intent the screen started.
 */
package com.zallelin.nologin.dfu;

import static com.zallelin.nologin.ScreensTest.MAC;
import static com.zallelin.nologin.ScreensTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ScreensTest;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.stubs.FirmwareServer;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import no.nordicsemi.android.dfu.DfuBaseService;

public class OtaTest extends AppTest {
	/**
	 * Toggles the sliding menu before each click, moving to home and back to OTA, so the OTA
	 * screen runs its check again.
	 */
	private static void reopen(MainFragmentActivity m) {
		for (int button : new int[]{R.id.button_menu_home, R.id.button_menu_ota}) {
			((SlidingMenu) m.findViewById(R.id.slidingmenu)).toggle();
			ScreensTest.click(m, button);
		}
	}

	// The band's version (asked with 39) against the server's: none there, up to date, newer firmware downloaded and sent through DFU (SP_IS_UPDATE_SUCCESS false until done).
	@Test
	public void firmwareUpToDateOrNewer() throws Exception {
		// Builds an in-memory zip with one 1000-byte app.bin entry to serve as the firmware
		// package.
		ByteArrayOutputStream zip = new ByteArrayOutputStream();
		try (ZipOutputStream z = new ZipOutputStream(zip)) {
			z.putNextEntry(new ZipEntry("app.bin"));
			z.write(new byte[1000]);
		}
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
		Common.userInfo.setDeviceType("1751");
		// Clearing the stub server means the first check finds no firmware for type 1751.
		FirmwareServer.clear();
		Band band = ScreensTest.link(this);
		band.version = "V1.10";
		MainFragmentActivity m = ScreensTest.menu(R.id.button_menu_ota);
		until(() -> text(m, R.id.ota_tv_state).equals(app.getString(R.string.ota_check_failed)));
		// The last frame sent to the band is the version request built by SendData.frame(39).
		assertArrayEquals(SendData.frame(39), ScreensTest.last(band));

		FirmwareServer.put("1751", "V1.10", zip.toByteArray());
		reopen(m);
		until(() -> text(m, R.id.ota_tv_state).equals(app.getString(R.string.Firmware_version_is_thelastest)));
		assertEquals("V1.10", text(m, R.id.ota_tv_version));

		// With V1.3 on the band and V1.10 on the server, the screen must offer V1.10 as new. A
		// plain string comparison would rank V1.3 higher.
		band.version = "V1.3";
		reopen(m);
		until(() -> text(m, R.id.ota_tv_state).equals(app.getString(R.string.ota_new, "V1.10")));
		assertEquals("V1.3", text(m, R.id.ota_tv_version));
		ScreensTest.click(m, R.id.ota_bt_update);
		until(() -> text(m, R.id.ota_tv_state).equals(app.getString(R.string.ota_updating)));
		Intent dfu = shadowOf(m.getApplication()).getNextStartedService();
		assertEquals(DfuService.class.getName(), dfu.getComponent().getClassName());
		assertEquals(MAC, dfu.getStringExtra(DfuBaseService.EXTRA_DEVICE_ADDRESS));
		// This is read with a default of true, so false proves the flag was written as false when
		// the update began.
		assertFalse(sp.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true));
		// Robolectric does not run started services, so DfuService is built from the captured
		// intent and started by hand.
		ServiceController<DfuService> service = Robolectric.buildService(DfuService.class, dfu).create().startCommand(0, 1);
		until(() -> sp.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS));
		service.destroy();
		assertEquals(app.getString(R.string.ota_done), text(m, R.id.ota_tv_state));
	}
}
