/*
 * Robolectric test of the GPS page in the main activity. A track stored through DBHelper appears
 * as one formatted row, and the start button shows a toast until a band is linked, after which it
 * opens GpsMapActivity.
 */
package com.zallelin.nologin.gpstrack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.MainFragmentActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.ScreensTest;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.ppg.utils.DBHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;

public class GpsTrackTest extends AppTest {
	// The GPS page lists a stored track; start needs a linked band, then opens GpsMapActivity.
	@Test
	public void listShowsTrackAndStartsMap() {
		GPSTrack t = new GPSTrack();
		Calendar c = Calendar.getInstance();
		c.set(2024, Calendar.MARCH, 5, 7, 8);
		t.setTime(c);
		// 3725 s is 1 h 2 min 5 s, shown as 01:02:05; distance 1234 is shown divided by 100, as
		// 12.34 km.
		t.setDuration(3725);
		t.setDistance(1234);
		DBHelper.getDbHelper(app).addGPSTrack(t);
		MainFragmentActivity m = ScreensTest.menu(R.id.button_menu_GPS);
		ListView lv = (ListView) m.findViewById(R.id.gpstrack_lv);
		assertEquals(1, lv.getAdapter().getCount());
		assertEquals("2024-03-05 07:08   01:02:05   12.34 km", lv.getAdapter().getItem(0));

		while (shadowOf(m).getNextStartedActivity() != null) ;
		ScreensTest.click(m, R.id.gpstrack_bt_start);
		assertEquals(app.getString(R.string.band_not_connected), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(m).getNextStartedActivity());
		// link() connects a simulated band; after that, the same press opens the map.
		ScreensTest.link(this);
		ScreensTest.click(m, R.id.gpstrack_bt_start);
		assertEquals(GpsMapActivity.class.getName(), shadowOf(m).getNextStartedActivity().getComponent().getClassName());
	}
}
