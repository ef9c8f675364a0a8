/*
 * Robolectric tests of the settings screen, driven against the simulated band and stores that
 * BandTest supplies through main, band, sp, connect(), sent() and settle(). Each test connects,
 * seeds values on band, opens settings, and then checks what the screen shows and what reached the
 * band or the stores. The helpers all act on the shared main activity, so openSettings must run
 * before checked or confirm.
 */
package com.zallelin.nologin;

import static com.zallelin.nologin.ScreensTest.click;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.RadioButton;

import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Collections;
import java.util.Date;

public class SettingsTest extends BandTest {
	/**
	 * Opens settings through the home title bar's left icon and then the user-setting menu entry;
	 * settle() lets posted work finish before any view is read.
	 */
	private void openSettings() {
		click(main.findViewById(R.id.myTitleView_home).findViewById(R.id.mtv_left));
		click(main, R.id.button_menu_usersetting);
		settle();
	}

	private boolean checked(int id) {
		return ((RadioButton) main.findViewById(id)).isChecked();
	}

	/**
	 * Presses a button that raises a confirmation dialog, then presses that dialog's positive
	 * button. This relies on the latest shadow dialog being the one this click raised.
	 */
	private void confirm(int button) {
		click(main, button);
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		settle();
	}

	// The band's unit, 12/24 h and wrist settings are shown without being sent back; the user's changes reach the band.
	@Test
	public void bandSettingsShownAndSent() {
		connect();
		// Setting all four to 1 means the screen must show the non-default choices: mile, 24 h,
		// left hand and the wrist switch on.
		band.unit = band.timeMode = band.wrist = band.hand = 1;
		openSettings();
		assertTrue(checked(R.id.rb_unit_mile) && checked(R.id.rb_timeMode_24) && checked(R.id.rb_hand_left));
		ShSwitchView wrist = main.findViewById(R.id.switchView_hand_light);
		assertTrue(wrist.isOn());
		// The unit and time mode read from the band are also written to preferences, as 1 and 1.
		assertEquals("1 1", sp.getSpInteger("DISTANCE_UNITMODE") + " " + sp.getSpInteger("DISTANCE_TIME_MODE"));
		// Only showing the values must not send frame 0x0f or 0x37 to the band.
		assertFalse(sent(0x0f) || sent(0x37));

		click(main, R.id.rb_unit_km);
		click(main, R.id.rb_timeMode_12);
		click(wrist);
		click(main, R.id.rb_hand_right);
		// Each of the four clicks turns one band value back to 0.
		assertEquals("0 0 0 0", band.unit + " " + band.timeMode + " " + band.wrist + " " + band.hand);
		assertEquals(0, sp.getSpInteger("DISTANCE_UNITMODE"));
	}

	// Restart and factory reset reach the band, the reset clears this band's stored days only; log out -> LoginActivity.
	@Test
	public void restartResetAndLogOut() {
		// A row under another address, used to prove that the reset leaves other bands' rows
		// alone.
		SportData other = new SportData();
		other.setAddress("C0:11:22:33:44:99");
		other.setDate("24-01-02");
		other.setTime_bucket("10:00");
		DbDao.getDBdao(app).insertDatas(Collections.singletonList(other));
		// Steps in one bucket of today give the band data to sync on connect, so the check that
		// follows finds rows for this address.
		band.day(0).steps[10] = 1200;
		connect();
		assertFalse(DbDao.getDBdao(app).queryAllData(band.address).isEmpty());
		openSettings();

		confirm(R.id.bt_about_restart);
		assertTrue(sent(0x2e));
		confirm(R.id.bt_about_resetFactory);
		assertTrue(DbDao.getDBdao(app).queryAllData(band.address).isEmpty());
		// After the reset, today's total for the band still comes back as an object, with 0 steps.
		assertEquals(0, new SportDetailDao(app).findDetailData(band.address, DateUtil.getformatDay(new Date())).getSteps());
		assertEquals(1, DbDao.getDBdao(app).queryAllData(other.getAddress()).size());
		assertTrue(band.days.isEmpty());

		// The settings title bar's right icon logs out.
		click(main.findViewById(R.id.myTitleView_usersetting).findViewById(R.id.mtv_right));
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertEquals(0, sp.getSpInteger("login_type"));
		assertTrue(main.isFinishing());
	}

	// The display screen shows the band's orientation and rotation and sends the user's changes.
	@Test
	public void displaySettingRoundTrip() {
		connect();
		// Both set to 1 mean horizontal display and rotation on.
		band.display = band.rotate = 1;
		openSettings();
		click(main, R.id.button_displaySetting);
		// Robolectric only records the started intent, so the test builds ScreenSettingActivity
		// from it.
		Intent i = shadowOf(main).getNextStartedActivity();
		ScreenSettingActivity s = Robolectric.buildActivity(ScreenSettingActivity.class, i).setup().get();
		settle();
		assertTrue(((RadioButton) s.findViewById(R.id.rb_display_horizontal)).isChecked());
		assertTrue(((ShSwitchView) s.findViewById(R.id.screenSetting_swv_rotate)).isOn());
		click(s.findViewById(R.id.rb_display_vertical));
		click(s.findViewById(R.id.screenSetting_swv_rotate));
		assertEquals("0 0", band.display + " " + band.rotate);
	}
}
