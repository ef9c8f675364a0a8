/*
 * Checks which phone events the app forwards to a simulated band as reminder frames. sms()
 * broadcasts a received message built from a fixed PDU, and whatsapp() hands a notification
 * straight to the app's NotificationListener. Incoming calls arrive as phone-state broadcasts.
 * Each test then reads the frames the band collected in band.received. The RemindActivity switches
 * gate each source, and tests flip one switch between events so that a frame count or the last
 * frame shows which source got through.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.service.notification.StatusBarNotification;

import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.utils.NotificationListener;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.math.BigInteger;

public class RemindersTest extends AppTest {
	/**
	 * BigInteger.toByteArray gives exactly the hex bytes here only because the first byte is
	 * nonzero and below 0x80; otherwise a sign byte would be added or a leading zero byte dropped.
	 */
	static final byte[] PDU = new BigInteger("07911326040000F0040B911346610089F60000208062917314080CC8329BFD06DDDF723619", 16).toByteArray();

	int reminders(Band band) {
		int n = 0;
		// Reminder frames are those whose first byte is 0x4E; every other frame the band got is
		// ignored by the count.
		for (byte[] f : band.received) if (f[0] == 0x4E) n++;
		return n;
	}

	static String alarm(byte[] f) {
		// Renders the first two bytes in signed decimal and bytes 2 to 14 as text, with trim
		// removing the padding; 0x4E prints as 78, so an SMS frame reads "78 0 " followed by the
		// number.
		return f[0] + " " + f[1] + " " + new String(f, 2, 13).trim();
	}

	void sms() {
		// A "pdus" extra holding an array of raw PDUs is the layout of the platform's SMS_RECEIVED
		// broadcast.
		app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED").putExtra("pdus", new Object[]{PDU}));
		idle();
	}

	void whatsapp(NotificationListener l) {
		Notification n = new Notification.Builder(app, "c").setContentTitle("Ann").setContentText("hi").build();
		// The listener is called directly, with the package name given in the
		// StatusBarNotification and the title and text in the notification.
		l.onNotificationPosted(new StatusBarNotification("com.whatsapp", "com.whatsapp", 1, null, 0, 0, n, Process.myUserHandle(), null, 0));
		idle();
	}

	// An SMS and a WhatsApp notification reach the band only when switched on; the app switch needs notification access.
	@Test
	public void smsAndAppNotificationsReachBandWhenOn() {
		Band band = ScreensTest.link(this);
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		NotificationListener l = Robolectric.setupService(NotificationListener.class);
		sms();
		whatsapp(l);
		// Both switches start off, so neither event yields a reminder frame.
		assertEquals(0, reminders(band));

		RemindActivity r = Robolectric.buildActivity(RemindActivity.class).setup().get();
		ScreensTest.click(r, R.id.shSwitchView_sms);
		sms();
		// The SMS frame has 0 as its second field, and its text is the sender number.
		assertEquals("78 0 +31641600986", alarm(ScreensTest.last(band)));

		// The queue of started activities is emptied next, so the check after the dialog sees only
		// the activity the dialog starts.
		ShSwitchView wa = r.findViewById(R.id.shSwitchView_remind_whatsapp);
		while (shadowOf(r).getNextStartedActivity() != null) ;
		ScreensTest.click(r, R.id.shSwitchView_remind_whatsapp);
		// Without notification access the switch stays off and WHATSAPP_ENABLE stays false; a
		// dialog asks for access instead.
		assertFalse(wa.isOn());
		assertFalse(sp.getSpBoolean("WHATSAPP_ENABLE"));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.enable_notifcation_tips), shadowOf(d).getMessage());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS", shadowOf(r).getNextStartedActivity().getAction());
		whatsapp(l);
		// The count is still 1, the earlier SMS frame, because the app switch is off.
		assertEquals(1, reminders(band));

		// The value is the flattened component, package then class, which the platform stores for
		// granted listeners; with it present the switch turns on.
		Settings.Secure.putString(app.getContentResolver(), "enabled_notification_listeners",
				app.getPackageName() + "/" + NotificationListener.class.getName());
		ScreensTest.click(r, R.id.shSwitchView_remind_whatsapp);
		assertTrue(wa.isOn());
		whatsapp(l);
		// App notifications use 3 as the second field and carry the notification title as text.
		assertEquals("78 3 Ann", alarm(ScreensTest.last(band)));
	}

	// Without contacts permission the SMS switch shows off and the stored choice is kept.
	@Test
	public void smsSwitchOffWithoutContactsPermission() {
		sp.setSpBoolean("zallelin_sms", true);
		RemindActivity r = Robolectric.buildActivity(RemindActivity.class).setup().get();
		// The switch shows off because the contacts permission was never granted, yet the stored
		// preference keeps true.
		assertFalse(((ShSwitchView) r.findViewById(R.id.shSwitchView_sms)).isOn());
		assertTrue(sp.getSpBoolean("zallelin_sms"));
	}

	// An incoming call reaches the band (0x4D, call state, number) only when the call switch is on.
	@Test
	public void incomingCallReachesBandWhenOn() {
		Band band = ScreensTest.link(this);
		shadowOf((Application) app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		Robolectric.buildActivity(MainFragmentActivity.class).setup();
		// HomeActivity.tm is set to ringing before the broadcast, so the app sees an incoming
		// call.
		shadowOf(HomeActivity.tm).setCallState(TelephonyManager.CALL_STATE_RINGING);
		Intent ring = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "+31641600986");
		app.sendBroadcast(ring);
		idle();
		assertFalse(band.received.stream().anyMatch(f -> f[0] == 0x4D));
		ScreensTest.click(Robolectric.buildActivity(RemindActivity.class).setup().get(), R.id.shSwitchView_phone);
		app.sendBroadcast(ring);
		idle();
		byte[] f = ScreensTest.last(band);
		// Bytes 3 to 14 are read untrimmed, so the 12-character number must fill them exactly;
		// 0x4D prints as 77 and the third byte, 1, is the call state.
		assertEquals("77 0 1 +31641600986", f[0] + " " + f[1] + " " + f[2] + " " + new String(f, 3, 12));
	}
}
