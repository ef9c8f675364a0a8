/*
 * Tests the main page with the bound band from BandTest. It covers reading days from the band into
 * DbDao and SportDetailDao, the day totals shown, moving between days, live steps, the sleep tab
 * and sharing. day() and sleep() join the page's values with spaces, so one string compare checks
 * them all. pull() fires the swipe refresh that reads the band again.
 */
package com.zallelin.nologin;

import static com.zallelin.nologin.ScreensTest.click;
import static com.zallelin.nologin.ScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.MotionEvent;
import android.view.View;

import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.utils.DateUtil;

import org.junit.Test;

import java.io.File;
import java.lang.reflect.Field;
import java.util.Date;

public class HomeSyncTest extends BandTest {
	/**
	 * Both are in DateUtil's day format; yesterday is derived from today's string.
	 */
	private final String today = DateUtil.getformatDay(new Date()), yesterday = DateUtil.getYesterday(today);

	private String day() {
		return text(main, R.id.textView_j055_steps) + " " + text(main, R.id.textView_j055_goal) + " "
				+ text(main, R.id.textView_j055_calorie) + " " + text(main, R.id.textView_j055_distance) + " "
				+ text(main, R.id.textview_j055_distanceUnit) + " " + text(main, R.id.textView_j055_time);
	}

	private void pull() {
		View v = main.findViewById(R.id.myswipe);
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
		// A drag down from y 20 to y 600 on the swipe layout, with every event stamped with one
		// time.
		for (int[] m : moves) v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		try {
			Field f = SwipeRefreshLayout.class.getDeclaredField("mListener");
			f.setAccessible(true);
			// If the drag left the layout refreshing, its listener, read by reflection, is called
			// so that the sync runs.
			if (((SwipeRefreshLayout) v).isRefreshing()) ((SwipeRefreshLayout.OnRefreshListener) f.get(v)).onRefresh();
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
		settle();
	}

	// The bound band linked at start and then a pull read the band's days into the database and show today; previous/next day; live steps only for today.
	@Test
	public void syncStoresDaysAndShowsThem() {
		band.day(1).steps[40] = 800;
		band.day(1).distance[40] = 600;
		band.day(0).steps[10] = 1200;
		band.day(0).calories[10] = 4500;
		band.day(0).distance[10] = 900;
		band.day(0).minutes[10] = 75;
		connect();
		SportDetailDao totals = new SportDetailDao(app);
		assertEquals(800, totals.findDetailData(band.address, yesterday).getSteps());
		assertEquals(1200, totals.findDetailData(band.address, today).getSteps());
		// From today's slot: 1200 steps show goal 12, 4500 calories show 45.0, 900 distance shows
		// 0.9 km and 75 minutes show 01:15.
		assertEquals("1200 12 45.0 0.9 " + main.getString(R.string.history_km) + " 01:15", day());
		band.day(0).steps[11] = 300;
		pull();
		assertEquals(2, DbDao.getDBdao(app).getSaveDate(band.address).size());
		// The pulled slot 11 holds 300, and today now totals 1500, shown with goal 15.
		assertEquals(300, DbDao.getDBdao(app).queryData(band.address, today).get(11).getSteps());
		assertTrue(day().startsWith("1500 15 "));

		click(main, R.id.imageView_home_left);
		// The date label shows yesterday's string without its first three characters.
		assertEquals(yesterday.substring(3), text(main, R.id.textView_home_date));
		assertTrue(day().startsWith("800 8 0.0 0.6 "));
		band.day(0).steps[12] = 100;
		band.live();
		settle();
		// Live steps arriving while yesterday is shown leave yesterday's figures alone.
		assertTrue(day().startsWith("800 "));
		click(main, R.id.imageView_home_right);
		assertEquals(main.getString(R.string.home_today), text(main, R.id.textView_home_date));
		assertEquals(View.GONE, main.findViewById(R.id.imageView_home_right).getVisibility());
		// Back on today, the live 100 is added (1500 + 100 = 1600) and the stored total matches;
		// the right arrow hides on today.
		assertTrue(day().startsWith("1600 16 "));
		assertEquals(1600, totals.findDetailData(band.address, today).getSteps());
	}

	// The sleep tab sums the night from the day's 12:00 to the next day's 12:00.
	@Test
	public void sleepTabSumsTheNight() {
		connect();
		band.day(1).light[10] = 7;
		band.day(1).deep[88] = 10;
		band.day(1).light[89] = 5;
		band.day(0).deep[4] = 20;
		band.day(0).light[5] = 25;
		band.day(0).light[60] = 45;
		pull();
		click(main, R.id.rb_sleep);
		// Today's night holds only today's slot 60, 45 light minutes: deep 00:00, light 00:45,
		// total 00:45, centre 0.75 (45 / 60 hours).
		assertEquals("00:00 00:45 00:45 0 0.75", sleep());
		click(main, R.id.imageView_home_left);
		// Yesterday's night takes its own slots 88 and 89 and today's slots 4 and 5, but not its
		// own slot 10. So deep is 10 + 20 = 30, light is 5 + 25 = 30, total is 01:00 and centre is
		// 1.0.
		assertEquals("00:30 00:30 01:00 50 1.0", sleep());
	}

	private String sleep() {
		return text(main, R.id.textView_deepsleep_time) + " " + text(main, R.id.textView_lightsleep_time) + " "
				+ text(main, R.id.textView_totalsleep_time) + " " + text(main, R.id.textView_sleep_goal) + " "
				+ text(main, R.id.textView_cicleCenter);
	}

	// Share saves a snapshot and offers it through a chooser.
	@Test
	public void shareOffersSnapshot() {
		start();
		click(main, R.id.button_home_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		// The EXTRA_STREAM uri's path names the saved snapshot file, which must not be empty.
		File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shot.length() > 0);
	}
}
