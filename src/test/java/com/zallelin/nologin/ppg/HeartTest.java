/*
 * Robolectric tests of the heart tab and its history screens against a simulated 1751 band with
 * fixed readings. heartTab builds the main activity on the linked band and returns the tab's
 * fragment container; open then clicks an entry there and builds the started activity. The history
 * test writes rows straight into DBHelper to check how rows are grouped by minute and by day.
 */
package com.zallelin.nologin.ppg;

import static com.zallelin.nologin.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.view.View;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.HeartPlusHistoryActivity;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.Date;
import java.util.List;

public class HeartTest extends AppTest {
	/**
	 * The controller is shared by the static helpers, so open only works after heartTab has built
	 * it.
	 */
	private static ActivityController<MainFragmentActivity> main;

	/**
	 * Enables Bluetooth, stores the band as the linked device and sets its type before main is
	 * built. It then waits until the band has received a time, which shows the connection is made,
	 * and switches to the heart tab.
	 */
	public static View heartTab(SharePrefenceUtils sp, Band band, String type) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, band.address);
		Common.userInfo.setDeviceType(type);
		main = Robolectric.buildActivity(MainFragmentActivity.class).setup();
		until(() -> band.time != null);
		main.get().findViewById(R.id.rb_heart).performClick();
		idle();
		return main.get().homeActivity.getView().findViewById(R.id.home_fl_fragmentContainer);
	}

	/**
	 * Main is paused and stopped as it would be once covered. The activity it started is then
	 * built from the captured intent, since Robolectric does not launch it.
	 */
	public static <T extends Activity> T open(View f, int id, Class<T> c) {
		f.findViewById(id).performClick();
		main.pause().stop();
		return Robolectric.buildActivity(c, shadowOf((Activity) f.getContext()).getNextStartedActivity()).setup().get();
	}

	/**
	 * A 1751 band reporting a rate of 72 and a pressure of 121/79.
	 */
	private Band band1751() {
		Band b = new Band("C0:11:22:33:17:51", "J1751", 0x17, 0x51, 0);
		b.hr = 72;
		b.sbp = 121;
		b.dbp = 79;
		return b;
	}

	// Live start on a 1751 band shows rate and pressure, stores them, and the history shows the minute.
	@Test
	public void liveHeartOf1751() {
		Band band = band1751();
		View f = heartTab(sp, band, "1751");
		f.findViewById(R.id.home_ppg_btn_startRT).performClick();
		until(() -> text(f, R.id.heart_tv_hr).equals("72"));
		// A live measurement turns the band's heart flag on.
		assertTrue(band.heart);
		assertEquals("121/79", text(f, R.id.heart_tv_bp));
		idle();
		List<DBHelper.HrBp> rows = DBHelper.getDbHelper(app).getHrAndBp(0, Long.MAX_VALUE);
		// One rate-and-pressure row is stored for the measurement.
		assertEquals(1, rows.size());
		assertEquals(121, rows.get(0).sbp);
		HeartPlusHistoryActivity h = open(f, R.id.home_withoutPPG_iv_history, HeartPlusHistoryActivity.class);
		assertEquals("Average 72 bpm · max 72 · min 72 · 1 minutes", text(h, R.id.heart_history_tv_summary));
	}

	// A PPG measurement averages the band's readings, is stored as a PPG row and shown, also in the BP history.
	@Test
	public void ppgMeasurement() {
		Band band = band1751();
		View f = heartTab(sp, band, "1751");
		PPG2Activity p = open(f, R.id.home_ppg_ll_ppg, PPG2Activity.class);
		p.findViewById(R.id.ppg2_bt_start).performClick();
		until(() -> text(p, R.id.ppg2_tv_result).length() > 0);
		assertEquals("Heart rate 72 bpm, blood pressure 121/79 mmHg", text(p, R.id.ppg2_tv_result));
		idle();
		// After the PPG measurement the band's heart flag is off again. The result is stored as
		// one PPG row and not as a rate-and-pressure row.
		assertTrue(!band.heart);
		assertEquals(1, DBHelper.getDbHelper(app).getPPGDatas(0, Long.MAX_VALUE).size());
		assertEquals(0, DBHelper.getDbHelper(app).getHrAndBp(0, Long.MAX_VALUE).size());
		p.finish();
		// Main is restarted and resumed before its fragment is used again to open the BP history.
		main.restart().resume();
		BPHistoryActivity b = open(f, R.id.home_ppg_iv_history, BPHistoryActivity.class);
		assertTrue(texts(b).contains("121/79 mmHg 72 bpm"));
	}

	// Rule: the history averages rows per minute, counts PPG rows, keeps days apart.
	@Test
	public void historyPerMinuteAndDay() {
		// Rows at day start +10 s (60) and +50 s (80) share a minute and average 70. The PPG row
		// at +5 min counts as 120, so today has 2 minutes: average 95, max 120, min 70. The row 1
		// minute before day start belongs to the previous day.
		long day = DateUtil.getDateLong(DateUtil.getformatDay(new Date()));
		DBHelper db = DBHelper.getDbHelper(app);
		db.addHrAndBp(day + 10000, 60, 0, 0);
		db.addHrAndBp(day + 50000, 80, 0, 0);
		db.addPPGData(day + 5 * 60000, 120, 130, 85);
		db.addHrAndBp(day - 60000, 55, 0, 0);
		HeartPlusHistoryActivity h = Robolectric.buildActivity(HeartPlusHistoryActivity.class).setup().get();
		assertEquals("Average 95 bpm · max 120 · min 70 · 2 minutes", text(h, R.id.heart_history_tv_summary));
		// Next is disabled on today; prev moves to the previous day, which holds only 55.
		assertTrue(!h.findViewById(R.id.heart_history_bt_next).isEnabled());
		h.findViewById(R.id.heart_history_bt_prev).performClick();
		assertEquals("Average 55 bpm · max 55 · min 55 · 1 minutes", text(h, R.id.heart_history_tv_summary));
	}
}
