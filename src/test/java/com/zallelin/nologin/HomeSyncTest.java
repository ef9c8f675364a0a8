package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.utils.DateUtil;

import org.junit.Test;

import java.io.File;
import java.util.Date;

public class HomeSyncTest extends BandTest {
	private final String today = DateUtil.getformatDay(new Date()), yesterday = DateUtil.getYesterday(today);

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	private String day() {
		return text(R.id.textView_j055_steps) + " " + text(R.id.textView_j055_goal) + " " + text(R.id.textView_j055_calorie) + " "
				+ text(R.id.textView_j055_distance) + " " + text(R.id.textview_j055_distanceUnit) + " " + text(R.id.textView_j055_time);
	}

	// the user's swipe down on the Home page
	private void pull() {
		View v = main.findViewById(R.id.myswipe);
		long t = SystemClock.uptimeMillis();
		int[][] moves = {{MotionEvent.ACTION_DOWN, 20}, {MotionEvent.ACTION_MOVE, 60}, {MotionEvent.ACTION_MOVE, 600}, {MotionEvent.ACTION_UP, 600}};
		for (int[] m : moves) v.dispatchTouchEvent(MotionEvent.obtain(t, t, m[0], 100, m[1], 0));
		// the screen's frames run the spinner animation, whose end starts the refresh
		Bitmap b = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
		for (int i = 0; i < 3; i++) {
			v.draw(new Canvas(b));
			settle();
		}
	}

	// Job 6: a pull reads the band's days into the database and shows today; previous/next day; live steps only for today.
	@Test
	public void pullStoresDaysAndShowsThem() {
		connect();
		band.day(1).steps[40] = 800;
		band.day(1).distance[40] = 600;
		band.day(0).steps[10] = 1200;
		band.day(0).calories[10] = 4500;
		band.day(0).distance[10] = 900;
		band.day(0).minutes[10] = 75;
		long t0=System.currentTimeMillis(); int n0=band.received.size();
		System.out.println("DBG before refreshing=" + ((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.myswipe)).isRefreshing());
		for (byte[] f : band.received) System.out.print(String.format("DBG %02x %02x|", f[0], f[1]));
		pull();
		System.out.println("DBG pull " + (System.currentTimeMillis()-t0) + " " + n0 + " -> " + band.received.size() + " refreshing=" + ((android.support.v4.widget.SwipeRefreshLayout) main.findViewById(R.id.myswipe)).isRefreshing()+ " h=" + main.findViewById(R.id.myswipe).getHeight());
		assertEquals(2, DbDao.getDBdao(app).getSaveDate(band.address).size());
		SportDetailDao totals = new SportDetailDao(app);
		assertEquals(800, totals.findDetailData(band.address, yesterday).getSteps());
		assertEquals(1200, totals.findDetailData(band.address, today).getSteps());
		assertEquals("1200 12 45.0 0.9 " + main.getString(R.string.history_km) + " 01:15", day());

		click(R.id.imageView_home_left);
		assertEquals(yesterday.substring(3), text(R.id.textView_home_date));
		assertTrue(day().startsWith("800 8 0.0 0.6 "));
		band.day(0).steps[11] = 300;
		band.live();
		settle();
		assertTrue(day().startsWith("800 "));
		click(R.id.imageView_home_right);
		assertEquals(main.getString(R.string.home_today), text(R.id.textView_home_date));
		assertEquals(View.GONE, main.findViewById(R.id.imageView_home_right).getVisibility());
		band.live();
		settle();
		assertTrue(day().startsWith("1500 15 "));
		assertEquals(1500, totals.findDetailData(band.address, today).getSteps());
	}

	// Job 7: the sleep tab sums the night from the day's 12:00 to the next day's 12:00.
	@Test
	public void sleepTabSumsTheNight() {
		long t0=System.currentTimeMillis();
		connect();
		System.out.println("DBG connect " + (System.currentTimeMillis()-t0));
		band.day(1).light[10] = 7;
		band.day(1).deep[88] = 10;
		band.day(1).light[89] = 5;
		band.day(0).deep[4] = 20;
		band.day(0).light[5] = 25;
		band.day(0).light[60] = 45;
		pull();
		click(R.id.rb_sleep);
		assertEquals(View.VISIBLE, main.findViewById(R.id.tv_nosleepdata_tips).getVisibility());
		click(R.id.imageView_home_left);
		assertEquals("00:30 00:30 01:00 50 1.0", text(R.id.textView_deepsleep_time) + " " + text(R.id.textView_lightsleep_time) + " "
				+ text(R.id.textView_totalsleep_time) + " " + text(R.id.textView_sleep_goal) + " " + text(R.id.textView_cicleCenter));
	}

	// Job 9: share saves a snapshot and offers it through a chooser.
	@Test
	public void shareOffersSnapshot() {
		start();
		click(R.id.button_home_share);
		Intent chooser = shadowOf(main).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		File shot = new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
		assertTrue(shot.length() > 0);
	}
}
