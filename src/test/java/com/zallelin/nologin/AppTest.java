/*
 * Base for the Robolectric tests. Before each test it clears the singletons and static fields the
 * app keeps between screens and restarts the stub server. After each test it closes every open
 * screen and disconnects the home device. until() pumps the main looper while other threads
 * answer, and texts() reads what a view tree shows.
 */
package com.zallelin.nologin;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.stubs.FirmwareServer;
import com.zallelin.nologin.stubs.StubServer;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

// Base of the app's tests: fresh static state, the server replacement running, helpers to wait and read screens.
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	protected Context app;
	protected SharePrefenceUtils sp;

	@Before
	public void resetState() throws Exception {
		app = RuntimeEnvironment.getApplication();
		sp = new SharePrefenceUtils(app, SharePrefenceUtils.SP_NAME);
		// The database helpers and LocalBroadcastManager keep a static instance; nulling it by
		// reflection makes each test build new ones on its own application.
		for (Class<?> c : new Class<?>[] {com.zallelin.nologin.ppg.utils.DBHelper.class, com.zallelin.nologin.db.DbDao.class,
				android.support.v4.content.LocalBroadcastManager.class}) {
			java.lang.reflect.Field f = c.getDeclaredField(c == android.support.v4.content.LocalBroadcastManager.class ? "mInstance" : "instance");
			f.setAccessible(true);
			f.set(null, null);
		}
		// Static fields survive from test to test in the same JVM, so each is set back to its
		// starting value.
		HomeActivity.mDevice = null;
		Frangmentj087.mDevice = null;
		MainFragmentActivity.isContinueUpdate = false;
		Common.uid = 0;
		Common.sosList = new ArrayList<>();
		Common.userInfo = new Common.UserInfo();
		Common.isFirstTimeConnect = false;
		Common.isGoogle = false;
		Common.topicList = new ArrayList<>();
		StubServer.reset();
		// The value start() returns is handed to FirmwareServer.register.
		FirmwareServer.register(StubServer.start());
	}

	@After
	public void closeScreens() {
		AppManager.getInstance().killAllActivity();
		if (HomeActivity.mDevice != null) HomeActivity.mDevice.disconnectedDevice();
	}

	/** Runs the main looper until cond holds (network replies come from other threads), at most 10 s. */
	protected static void until(BooleanSupplier cond) {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idles before checking so that callbacks posted to the main thread run; the 20 ms
			// sleep lets the network threads move on.
			shadowOf(Looper.getMainLooper()).idle();
			if (cond.getAsBoolean()) return;
			if (System.currentTimeMillis() > end) throw new AssertionError("condition not reached");
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	protected static void idle() {
		// Runs only what is already queued and, unlike idleFor, moves no clock.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Every shown text under v, one per line. */
	protected static String texts(View v) {
		StringBuilder sb = new StringBuilder();
		collect(v, sb);
		return sb.toString();
	}

	protected static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static void collect(View v, StringBuilder sb) {
		// GONE and INVISIBLE views and everything under them are left out; empty texts add no
		// line.
		if (v.getVisibility() != View.VISIBLE) return;
		if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append(((TextView) v).getText()).append('\n');
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
		}
	}
}
