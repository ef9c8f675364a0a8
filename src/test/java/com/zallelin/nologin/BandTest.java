package com.zallelin.nologin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
import android.view.View;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.stubs.Band;

import org.junit.Before;
import org.robolectric.Robolectric;

import java.time.Duration;

// A bound band linked the way the user does it: main page, the title's Bluetooth icon.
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

	protected void connect() {
		start();
		click(main.findViewById(R.id.myTitleView_home).findViewById(R.id.mtv_right));
	}

	protected static void settle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
	}

	protected static void click(View v) {
		v.performClick();
		settle();
	}

	protected void click(int id) {
		click(main.findViewById(id));
	}

	protected boolean sent(int command) {
		synchronized (band.received) {
			return band.received.stream().anyMatch(f -> f[0] == (byte) command);
		}
	}
}
