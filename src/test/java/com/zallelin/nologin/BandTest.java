/*
 * Base for tests with a band already bound. Before each test Bluetooth is on and the preferences
 * hold the band's address, name and type, so starting MainFragmentActivity links the band without
 * the bind screen.
 */
package com.zallelin.nologin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.stubs.Band;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

public abstract class BandTest extends AppTest {
	protected Band band;
	protected MainFragmentActivity main;

	@Before
	public void bind() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		band = new Band("C0:11:22:33:44:14", "J1632", 0x16, 0x32, 0);
		sp.setSpString("address", band.address);
		sp.setSpString("device_name", "J1632");
		sp.setSpInteger("device_type", 1);
		Common.userInfo.setDeviceType("1632");
	}

	protected void start() {
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
	}

	// the main page links the bound band by itself
	protected void connect() {
		start();
		settle();
	}

	protected static void settle() {
		// Moves the fake clock 2 s, running every task due in that time.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	protected boolean sent(int command) {
		synchronized (band.received) {
			// The cast keeps commands above 0x7F matching: f[0] is a signed byte, so 0x90 is
			// stored as -112.
			return band.received.stream().anyMatch(f -> f[0] == (byte) command);
		}
	}
}
