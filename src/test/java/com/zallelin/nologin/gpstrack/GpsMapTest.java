/*
 * Robolectric tests of the GPS workout screens. fix() feeds location fixes through the shadowed
 * LocationManager, a linked simulated band sends live totals, and the tests check the shown
 * values, pause and resume, the stored track and its points, and the frame sent on close. points()
 * reads the stored points back from the same DBHelper the screens write to.
 */
package com.zallelin.nologin.gpstrack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationManager;

import com.amap.api.maps.MapView;
import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ScreensTest;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.stubs.Band;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

public class GpsMapTest extends AppTest {
	/**
	 * Sends one GPS fix through the shadowed LocationManager and idles so that listeners run; it
	 * is static so other tests can use it.
	 */
	public static void fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Application.LOCATION_SERVICE)).simulateLocation(l);
		idle();
	}

	/**
	 * Returns the is_start value of each stored point of a track, in insert order, as one digit
	 * string such as "1010".
	 */
	String points(int track) {
		StringBuilder sb = new StringBuilder();
		try (Cursor c = DBHelper.getDbHelper(app).db.rawQuery("select is_start from gps_track_detail where track_id=? order by _id",
				new String[]{String.valueOf(track)})) {
			while (c.moveToNext()) sb.append(c.getInt(0));
		}
		return sb.toString();
	}

	/**
	 * Builds the map screen and presses start once.
	 */
	GpsMapActivity start() {
		GpsMapActivity a = Robolectric.buildActivity(GpsMapActivity.class).setup().get();
		ScreensTest.click(a, R.id.gps_gpsmap_iv_start);
		return a;
	}

	// Start, fixes over 5 m stored as points, band totals, time and heart shown, pause/resume, end stores the track, close tells the band.
	@Test
	public void sessionStoresTrackAndPoints() {
		shadowOf((Application) app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		Band band = ScreensTest.link(this);
		band.hr = 88;
		GpsMapActivity a = start();
		fix(31.0, 121.0);
		// 0.00002° of latitude is about 2.2 m, under 5 m, so this fix is not stored. 31.001 is
		// about 111 m from the first fix, so it is stored.
		fix(31.00002, 121.0);
		fix(31.001, 121.0);
		Band.Day d = band.day(0);
		d.totalSteps = 30;
		d.totalDistance = 1500;
		d.totalCalories = 5000;
		band.live();
		idle();
		// Distance 1500 and calories 5000 are each shown divided by 100.
		assertEquals("15.00", ScreensTest.text(a, R.id.gpsMap_tv_distance));
		assertEquals("50", ScreensTest.text(a, R.id.gpsMap_tv_calories));
		assertEquals("88", ScreensTest.text(a, R.id.gpsMap_tv_hr));
		// The second press of start pauses. The fix and the band's jump to 9000 that follow both
		// fall inside the pause, and the third press resumes.
		ScreensTest.click(a, R.id.gps_gpsmap_iv_start);
		fix(31.002, 121.0);
		d.totalDistance = 9000;
		band.live();
		idle();
		ScreensTest.click(a, R.id.gps_gpsmap_iv_start);
		fix(31.003, 121.0);
		fix(31.004, 121.0);
		// The points before and after the pause draw as two separate polylines.
		assertEquals(2, ((MapView) a.findViewById(R.id.gps_mapview)).getMap().polylines.size());
		GpsMapActivity g = a;
		until(() -> !ScreensTest.text(g, R.id.gpsMap_tv_duration).equals("00:00:00"));
		ScreensTest.click(a, R.id.gps_gpsmap_iv_ending);
		List<GPSTrack> tracks = DBHelper.getDbHelper(app).getGPSTracks();
		assertEquals(1, tracks.size());
		// The distance stays at 1500 rather than 9000, because the gain made during the pause is
		// left out.
		assertEquals(1500, tracks.get(0).getDistance());
		assertEquals(30, tracks.get(0).getStep());
		assertTrue(tracks.get(0).getDuration() > 0);
		// Stored points: 31.0 (1), 31.001 (0), then after resuming 31.003 (1) and 31.004 (0). The
		// 1 marks the first point of each segment, and the fix taken in the pause is missing.
		assertEquals("1010", points(tracks.get(0).getId()));
		ScreensTest.click(a, R.id.gpsMap_tv_close);
		// The close frame is 16 bytes: 10 first and last, with zeros between.
		byte[] close = new byte[16];
		close[0] = close[15] = 10;
		assertArrayEquals(close, ScreensTest.last(band));
		assertTrue(a.isFinishing());

		// A session with one fix and no distance ends with the GpsMap_str1 toast, stores no new
		// track, and no points exist for the next id.
		a = start();
		fix(31.0, 121.0);
		ScreensTest.click(a, R.id.gps_gpsmap_iv_ending);
		assertEquals(a.getString(R.string.GpsMap_str1), ShadowToast.getTextOfLatestToast());
		assertEquals(1, DBHelper.getDbHelper(app).getGPSTracks().size());
		assertEquals("", points(tracks.get(0).getId() + 1));
	}

	// On the older map screen: what is walked in a pause is left out, and a track starts again after one ended.
	@Test
	public void olderScreenPauseAndRestart() {
		Band band = ScreensTest.link(this);
		GpsMapActivity_bak a = Robolectric.buildActivity(GpsMapActivity_bak.class).setup().get();
		ScreensTest.click(a, R.id.gps_gpsmap_iv_start);
		Band.Day d = band.day(0);
		// Trace: 1000 arrives while running and counts, then start pauses. 3000 arrives while
		// paused and its 2000 is dropped, then start resumes. 3500 adds 500, for 1500, shown as
		// "15.00".
		for (int distance : new int[]{1000, 3000, 3500}) {
			d.totalDistance = distance;
			band.live();
			idle();
			ScreensTest.click(a, R.id.gps_gpsmap_iv_start);
		}
		assertEquals("15.00", ScreensTest.text(a, R.id.gpsMap_tv_distance));
		// Pressing start after ending begins a new track, and the store then holds two.
		ScreensTest.click(a, R.id.gps_gpsmap_iv_ending);
		ScreensTest.click(a, R.id.gps_gpsmap_iv_start);
		assertEquals(2, DBHelper.getDbHelper(app).getGPSTracks().size());
	}
}
