/*
 * Tests SOS contacts against StubServer and the database. It covers adding, editing and deleting
 * contacts through their screens, the band's SOS frame that posts the current location, and two
 * list queries in flight at once. Each change goes to the server and into Common.sosList, which
 * the tests read to check the app's cached list. row() opens a contact by clicking its list row
 * and returns the intent that click started.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.widget.ListView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.gpstrack.GpsMapTest;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.stubs.StubServer;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Map;

public class SOSTest extends AppTest {
	Intent row(SOSActivity s, int pos) {
		ListView lv = s.findViewById(R.id.sos_lv);
		// performItemClick needs a row view, which is built here from the adapter for that
		// position.
		lv.performItemClick(lv.getAdapter().getView(pos, null, lv), pos, pos);
		return shadowOf(s).getNextStartedActivity();
	}

	// Add up to three (empty phone refused, a fourth refused), list cached, edit and delete against the server.
	@Test
	public void addEditDelete() {
		// Common.uid and the stored SP_USER_ID are both set, so every screen sees the same
		// signed-in user.
		int uid = StubServer.addUser("ann@mail.example", "abc_123");
		sp.setSpString(SharePrefenceUtils.SP_USER_ID, "" + uid);
		Common.uid = uid;
		SOSActivity s = Robolectric.buildActivity(SOSActivity.class).setup().get();
		for (int i = 1; i <= 3; i++) {
			s.findViewById(R.id.sos_tv_add).performClick();
			AddSOSActivity a = Robolectric.buildActivity(AddSOSActivity.class, shadowOf(s).getNextStartedActivity()).setup().get();
			AccountTest.type(a, R.id.addSOS_et_uname, "Ann" + i);
			// The first contact is tried with a name but no phone; the save is refused with
			// sos_string8 and no add request reaches the server.
			if (i == 1) {
				a.findViewById(R.id.mtv_right).performClick();
				AccountTest.shows(R.string.sos_string8);
				assertTrue(StubServer.requests("/pushServer/api/sos/add").isEmpty());
			}
			// The phones are 13800000001 to 13800000003, and the app sends them with a 0086-
			// prefix, as the third add request shows.
			AccountTest.type(a, R.id.addSOS_et_phone, "1380000000" + i);
			a.findViewById(R.id.mtv_right).performClick();
			until(a::isFinishing);
		}
		assertEquals("0086-13800000003", StubServer.requests("/pushServer/api/sos/add").get(2).get("phone"));
		assertEquals(3, Common.sosList.size());
		// A fourth add is refused with sos_string13 and opens no screen.
		s.findViewById(R.id.sos_tv_add).performClick();
		AccountTest.shows(R.string.sos_string13);
		assertNull(shadowOf(s).getNextStartedActivity());

		s = Robolectric.buildActivity(SOSActivity.class).setup().get();
		// The rebuilt SOSActivity loads the list, and the database holds all three contacts for
		// this uid.
		assertEquals(3, SOSContacts.getAllDataByUid(DBHelper.getDbHelper(app), uid).size());
		EditSOSActivity e = Robolectric.buildActivity(EditSOSActivity.class, row(s, 0)).setup().get();
		AccountTest.type(e, R.id.addSOS_et_uname, "Anna");
		e.findViewById(R.id.mtv_right).performClick();
		AccountTest.shows(R.string.sos_string11);
		assertTrue(e.isFinishing());
		Map<String, String> form = StubServer.requests("/pushServer/api/sos/update").get(0);
		// Editing only the name still sends the stored phone with the update.
		assertEquals("0086-13800000001", form.get("phone"));
		assertEquals("Anna", Common.sosList.get(0).getUname());

		e = Robolectric.buildActivity(EditSOSActivity.class, row(s, 1)).setup().get();
		e.findViewById(R.id.editSOS_btn_delete).performClick();
		until(e::isFinishing);
		// Deleting row 1 removes the second contact, so index 1 now holds the third one, Ann3.
		assertEquals(2, Common.sosList.size());
		assertEquals("Ann3", Common.sosList.get(1).getUname());
	}

	// The band's SOS frame posts the location for the contacts loaded at login; the band gets the reply (failure when the server is down).
	@Test
	public void bandSosFrame() {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Band band = new Band("C1:00:00:00:00:39", "J1751", 0x17, 0x51, 0);
		int uid = StubServer.addUser("eve@mail.example", "abc_123");
		// The contact is added straight on the server before login, so the app can get it only
		// through the list it loads at login.
		SOSHttpUtils.addSOSContact(uid, "Ann", "0086-13800000001", "", hr -> { });
		until(() -> !StubServer.requests("/pushServer/api/sos/add").isEmpty());
		sp.setSpBoolean("isFirstNew", true);
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, band.address);
		LoginActivity l = AccountTest.login("eve@mail.example", "abc_123");
		until(() -> Common.sosList.size() == 1);
		Robolectric.buildActivity(MainFragmentActivity.class, shadowOf(l).getNextStartedActivity()).setup();
		// Waits until the band is linked and has got at least one frame, so the SOS frame below
		// meets a ready connection.
		until(() -> HomeActivity.mDevice != null && HomeActivity.mDevice.isConnected() && !band.received.isEmpty());

		// GpsMapTest.fix sets the position that the SOS request must send as lat and lng.
		GpsMapTest.fix(22.5, 113.9);
		band.sendFrame(0x39, 0);
		until(() -> reply(band) >= 0);
		// Reply 1 marks success, and the posted form carries the uid and the fixed position.
		assertEquals(1, reply(band));
		Map<String, String> form = StubServer.requests("/pushServer/api/sos/sos").get(0);
		assertEquals("" + uid, form.get("uid"));
		assertEquals("22.5", form.get("lat"));
		assertEquals("113.9", form.get("lng"));

		// With the server stopped, the same frame must get reply 0; received is cleared first
		// because reply() returns the last match, which would otherwise still be the old 1.
		StubServer.stop();
		band.received.clear();
		band.sendFrame(0x39, 0);
		until(() -> reply(band) >= 0);
		assertEquals(0, reply(band));
	}

	// Rule: two overlapping list queries each reach their own caller with their own list.
	@Test
	public void overlappingQueriesEachGetTheirList() {
		int ann = StubServer.addUser("ann@mail.example", "abc_123"), bob = StubServer.addUser("bob@mail.example", "abc_123");
		SOSHttpUtils.addSOSContact(ann, "Cy", "0086-13800000001", "", hr -> { });
		until(() -> !StubServer.requests("/pushServer/api/sos/add").isEmpty());
		SOSHttpReturn[] got = new SOSHttpReturn[2];
		// Both queries start before either answers, and each callback writes its own slot, so
		// crossed results would show up as swapped lengths.
		SOSHttpUtils.querySOSContacts(ann, r -> got[0] = r);
		SOSHttpUtils.querySOSContacts(bob, r -> got[1] = r);
		until(() -> got[0] != null && got[1] != null);
		assertEquals(1, got[0].getData().length);
		assertEquals(0, got[1].getData().length);
	}

	static int reply(Band band) {
		// Scans while holding the list's monitor because frames can still arrive while the test
		// waits; r keeps f[2] of the last frame starting 0x39, 1, or stays -1 while there is none.
		synchronized (band.received) {
			int r = -1;
			for (byte[] f : band.received) if (f[0] == 0x39 && f[1] == 1) r = f[2];
			return r;
		}
	}
}
