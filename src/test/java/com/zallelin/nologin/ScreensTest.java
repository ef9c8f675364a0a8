/*
 * Exercises single screens end to end against a simulated band and StubServer. It covers the
 * profile form and its upload, the history list, the sport plan, the alarm, sedentary and heart
 * settings, the debug frame console and the user head picture. link() points HomeActivity.mDevice
 * at a Band on MAC and waits for the connection, after which last() gives the latest frame the
 * band got. click() and pickDate() press views and date dialogs, then let queued work run. store()
 * writes sport days straight into the database. menu() opens the main screen with the sliding menu
 * toggled open and picks an entry. Screens started by another screen are rebuilt by hand from the
 * intent that was started, and results are handed back with receiveResult.
 */
package com.zallelin.nologin;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.DatePickerDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;
import android.widget.TimePicker;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.stubs.Band;
import com.zallelin.nologin.stubs.StubServer;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDatePickerDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

public class ScreensTest extends AppTest {
	/**
	 * Band address shared with other test classes through link() and ScreensTest.MAC.
	 */
	public static final String MAC = "C0:00:00:00:00:16";

	public static Band link(AppTest t) {
		shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
		Band band = new Band(MAC, "J1751", 0x17, 0x51, 0);
		// The app's device is set directly on the MAC of the Band created just before, instead of
		// being found by a scan.
		HomeActivity.mDevice = new BraceletDevice(t.app, MAC);
		until(() -> HomeActivity.mDevice.isConnected());
		idle();
		return band;
	}

	public static byte[] last(Band band) {
		// The newest frame is the last in the list; an empty list makes get(-1) throw
		// IndexOutOfBoundsException.
		return band.received.get(band.received.size() - 1);
	}

	public static void click(View v) {
		v.performClick();
		// idle() follows the click so that work the listener queued has run before the caller
		// checks.
		idle();
	}

	public static void click(Activity a, int id) {
		click(a.findViewById(id));
	}

	static void pickDate(Activity a, int button, Calendar c) {
		click(a, button);
		DatePickerDialog d = (DatePickerDialog) ShadowDatePickerDialog.getLatestDialog();
		// Calendar.MONTH is zero-based, like the month updateDate takes, so it passes through
		// unchanged; May is 4 in both.
		d.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	static Calendar day(int offset) {
		// The time of day is kept and only the date moves, so day(-1) is yesterday at this hour.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DAY_OF_MONTH, offset);
		return c;
	}

	void store(int offset, int steps, String mac) {
		SportData d = new SportData();
		d.setAddress(mac);
		// Only the date, steps and MAC vary; distance 3200, calorie 120 and time 60 are the same
		// for every stored day, which the history text check relies on.
		d.setDate(DateUtil.getformatDay(day(offset).getTime()));
		d.setSteps(steps);
		d.setDistance(3200);
		d.setCalorie(120);
		d.setTime(60);
		new SportDetailDao(app).insertSportData(d);
	}

	public static MainFragmentActivity menu(int button) {
		// The sliding menu is toggled open right after setup, so the entry click needs no title
		// button.
		MainFragmentActivity m = Robolectric.buildActivity(MainFragmentActivity.class).setup().get();
		((SlidingMenu) m.findViewById(R.id.slidingmenu)).toggle();
		click(m, button);
		return m;
	}

	// Next -> SetUserInfoActivity stores the forms ChoseDeviceActivity reads; its title right posts them once MAC, birth, height are stored.
	@Test
	public void userInfoReachesProfilePost() {
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
		Common.userInfo.setDeviceType("1751");
		// The isShow and next extras open ChoseDeviceActivity as from settings, where the title's
		// right button posts the profile.
		Intent fromSettings = new Intent(app, ChoseDeviceActivity.class).putExtra("isShow", true).putExtra("next", "next");
		ChoseDeviceActivity c = Robolectric.buildActivity(ChoseDeviceActivity.class, fromSettings).setup().get();
		click(c, R.id.mtv_right);
		// Birth date and height are not stored yet, so nothing is posted.
		assertTrue(StubServer.requests("/heartbeatcollect/user/save").isEmpty());

		c = Robolectric.buildActivity(ChoseDeviceActivity.class).setup().get();
		// Opened without extras, the screen's Next button leads to SetUserInfoActivity.
		click(c, R.id.chosenDevice_btn_next);
		Intent next = shadowOf(c).getNextStartedActivity();
		assertEquals(SetUserInfoActivity.class.getName(), next.getComponent().getClassName());
		SetUserInfoActivity u = Robolectric.buildActivity(SetUserInfoActivity.class, next).setup().get();
		click(u, R.id.setuserinfo_rb_male);
		Calendar birth = Calendar.getInstance();
		birth.set(1990, Calendar.MAY, 1);
		pickDate(u, R.id.setuserinfo_bt_birth, birth);
		((EditText) u.findViewById(R.id.setuserinfo_et_height)).setText("170");
		click(u, R.id.setuserinfo_bt_done);
		// Weight is still empty, so the form is refused with fill_all_info and nothing is stored,
		// not even the age.
		assertEquals(app.getString(R.string.fill_all_info), ShadowToast.getTextOfLatestToast());
		assertNull(sp.getSpString(SharePrefenceUtils.SP_AGE));
		((EditText) u.findViewById(R.id.setuserinfo_et_weight)).setText("65");
		click(u, R.id.setuserinfo_bt_done);
		// Male is stored as true, and height and weight are stored with their units.
		assertTrue(sp.getSpBoolean(SharePrefenceUtils.SP_GENDER));
		assertEquals("1990-05-01", sp.getSpString(SharePrefenceUtils.SP_AGE));
		assertEquals("170cm", sp.getSpString(SharePrefenceUtils.SP_HEIGHT));
		assertEquals("65kg", sp.getSpString(SharePrefenceUtils.SP_WEIGHT));
		assertEquals(MainFragmentActivity.class.getName(), shadowOf(u).getNextStartedActivity().getComponent().getClassName());

		c = Robolectric.buildActivity(ChoseDeviceActivity.class, fromSettings).setup().get();
		click(c, R.id.mtv_right);
		until(() -> !StubServer.requests("/heartbeatcollect/user/save").isEmpty());
		Map<String, String> p = StubServer.requests("/heartbeatcollect/user/save").get(0);
		// The posted age is the whole-year difference between the current year and 1990, whatever
		// the month and day; stature and weight lose their units, and deviceID joins the device
		// type and MAC with an underscore.
		assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1990), p.get("age"));
		assertEquals("male", p.get("gender"));
		assertEquals("170", p.get("stature"));
		assertEquals("65", p.get("weight"));
		assertEquals("1751_" + MAC, p.get("deviceID"));
		// The post starts no other screen.
		assertNull(shadowOf(c).getNextStartedActivity());
	}

	// The history page lists the bound band's stored days, newest first, not another band's.
	@Test
	public void historyShowsStoredDays() {
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
		store(-1, 5000, MAC);
		store(0, 6000, MAC);
		// A day of 777 steps under another MAC on today's date must not appear.
		store(0, 777, "C0:00:00:00:00:99");
		MainFragmentActivity m = menu(R.id.button_menu_track);
		android.widget.ListAdapter rows = ((android.widget.ListView) m.findViewById(R.id.history_lv)).getAdapter();
		assertEquals(2, rows.getCount());
		// Rows run newest first; 3200 shows as 3.20 km, so distance is divided by 1000 to two
		// places, and calorie 120 shows as 120.0.
		assertTrue(rows.getItem(0).toString().startsWith(DateUtil.getformatDay(new Date()) + "   6000 steps   3.20 km   120.0"));
		assertTrue(rows.getItem(1).toString().startsWith(DateUtil.getformatDay(day(-1).getTime()) + "   5000 steps"));
	}

	// A plan set in SetPlanActivity is read back by SportPlanActivity: goal x plan days, done, remaining, workout or rest day.
	@Test
	public void planReadBackBySportPlan() {
		sp.setSpString(SharePrefenceUtils.DEVICE_MAC, MAC);
		store(-2, 9999, MAC);
		store(-1, 5000, MAC);
		store(0, 6000, MAC);
		MainFragmentActivity m = menu(R.id.button_menu_plan);
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so today is 0 to 6, the index of
		// today's child in the week row.
		int today = Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1;

		m.findViewById(R.id.myTitleView_sport_plan).findViewById(R.id.mtv_right).performClick();
		SetPlanActivity s = setPlan(m);
		click(s, R.id.setplan_rb_steps);
		click(s, R.id.setplangoal_rb1);
		// Clicking all seven children marks every weekday as a workout day.
		for (int i = 0; i < 7; i++) ((android.view.ViewGroup) s.findViewById(R.id.setplan_ll_week)).getChildAt(i).performClick();
		pickDate(s, R.id.setplan_bt_start, day(1));
		// A start after the end is refused with plan_date_order.
		pickDate(s, R.id.setplan_bt_end, day(-1));
		click(s, R.id.setplan_bt_save);
		assertEquals(app.getString(R.string.plan_date_order), ShadowToast.getTextOfLatestToast());
		pickDate(s, R.id.setplan_bt_start, day(-1));
		pickDate(s, R.id.setplan_bt_end, day(1));
		click(s, R.id.setplan_bt_save);
		returnPlan(m, s);
		// The plan spans yesterday to tomorrow. Done is 5000 + 6000 = 11000, because the 9999
		// steps of two days ago fall outside the range. The goal of 30000 is three plan days at
		// 10000 each from the first goal button, and 19000 is 30000 - 11000 still to do.
		assertEquals("11000/30000", text(m, R.id.textView_sport_plan_step));
		assertEquals("19000", text(m, R.id.textView_goal_caloir));
		assertEquals(app.getString(R.string.work_out_day), text(m, R.id.textView_plan_remind));

		m.findViewById(R.id.myTitleView_sport_plan).findViewById(R.id.mtv_right).performClick();
		s = setPlan(m);
		// The reopened form reads the saved plan back, with steps still chosen.
		assertTrue(((android.widget.RadioButton) s.findViewById(R.id.setplan_rb_steps)).isChecked());
		((EditText) s.findViewById(R.id.setplangoal_et_more)).setText("20000");
		((android.view.ViewGroup) s.findViewById(R.id.setplan_ll_week)).getChildAt(today).performClick();
		// Before this save the goal is set to 20000 and today's child is clicked, clearing today;
		// yesterday and tomorrow always fall on other weekdays, so they stay plan days.
		click(s, R.id.setplan_bt_save);
		returnPlan(m, s);
		// Two plan days at 20000 give 40000; done stays 11000, and today becomes a rest day.
		assertEquals("11000/40000", text(m, R.id.textView_sport_plan_step));
		assertEquals(app.getString(R.string.rest_day), text(m, R.id.textView_plan_remind));
	}

	SetPlanActivity setPlan(MainFragmentActivity m) {
		Intent i = shadowOf(m).getNextStartedActivity();
		// The plan screen must have been started from the title's right button, and it is then
		// built from that intent.
		assertEquals(SetPlanActivity.class.getName(), i.getComponent().getClassName());
		return Robolectric.buildActivity(SetPlanActivity.class, i).setup().get();
	}

	void returnPlan(MainFragmentActivity m, SetPlanActivity s) {
		assertTrue(s.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(s).getResultCode());
		// The two activities are built separately, so the plan screen's OK result is delivered to
		// the main activity by hand before the plan page is read.
		shadowOf(m).receiveResult(new Intent(m, SetPlanActivity.class), Activity.RESULT_OK, null);
		idle();
	}

	public static String text(Activity a, int id) {
		// Searching from the decor view finds views inside fragments as well as in the activity's
		// own layout.
		return text(a.getWindow().getDecorView(), id);
	}

	public static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	// The alarm clock and the sedentary reminder reach the band; the sedentary OK stays on screen.
	@Test
	public void clockAndSedentaryReachBand() {
		Band band = link(this);
		ClockActivity c = Robolectric.buildActivity(ClockActivity.class).setup().get();
		click(c, R.id.clock_swv);
		TimePicker tp = (TimePicker) c.findViewById(R.id.clock_tp);
		tp.setCurrentHour(7);
		tp.setCurrentMinute(30);
		click(c, R.id.clock_bt_ok);
		// With the switch on, hour 7 and minute 30 go out in the 0x23 frame, and the clock screen
		// closes after OK.
		assertArrayEquals(SendData.frame(0x23, 1, 7, 30), last(band));
		assertTrue(c.isFinishing());

		ActivityTimeAlarmActivity s = Robolectric.buildActivity(ActivityTimeAlarmActivity.class).setup().get();
		click(s, R.id.activitytime_swv);
		((NumberPicker) s.findViewById(R.id.activitytime_np_start)).setValue(8);
		((NumberPicker) s.findViewById(R.id.activitytime_np_end)).setValue(20);
		((NumberPicker) s.findViewById(R.id.activitytime_np_interval)).setValue(2);
		View ok = s.findViewById(R.id.activitytime_bt_ok);
		int[] at = new int[2];
		ok.getLocationInWindow(at);
		// The OK button must have a height and end inside the decor view, so it lies within the
		// window.
		assertTrue(ok.getHeight() > 0 && at[1] + ok.getHeight() <= s.getWindow().getDecorView().getHeight());
		click(ok);
		// Start 8 and end 20 pass straight into the 0x25 frame, while interval picker value 2 goes
		// out as 90.
		assertArrayEquals(SendData.frame(0x25, 1, 8, 20, 90), last(band));
		c = Robolectric.buildActivity(ClockActivity.class).setup().get();
		// Reopening both screens shows the saved hour and interval.
		assertEquals(7, (int) ((TimePicker) c.findViewById(R.id.clock_tp)).getCurrentHour());
		s = Robolectric.buildActivity(ActivityTimeAlarmActivity.class).setup().get();
		assertEquals(2, ((NumberPicker) s.findViewById(R.id.activitytime_np_interval)).getValue());
	}

	// Debug mode sends a typed frame and logs the band's answer; auto heart settings reach the band.
	@Test
	public void debugModeAndAutoHeartReachBand() {
		Band band = link(this);
		// hr is set so that the band's answer can be recognised in the log.
		band.hr = 72;
		DebugModeActivity d = Robolectric.buildActivity(DebugModeActivity.class).setup().get();
		EditText et = (EditText) d.findViewById(R.id.debug_et_frame);
		et.setText("zz");
		click(d, R.id.debug_bt_send);
		// A non-hex entry gets the field error hex.
		assertEquals("hex", et.getError().toString());
		et.setText("2c");
		click(d, R.id.debug_bt_send);
		assertArrayEquals(SendData.frame(0x2c), last(band));
		String log = text(d, R.id.debug_tv_log);
		// The log shows the sent frame after > and the answer after <; the answer's second byte,
		// 0x48, is 72, the hr set above.
		assertTrue(log, log.startsWith("> 2C 00") && log.contains("\n< 2C 48 "));

		AutoHeartSetActivity h = Robolectric.buildActivity(AutoHeartSetActivity.class).setup().get();
		click(h, R.id.autoheart_swv);
		((NumberPicker) h.findViewById(R.id.autoheart_np_interval)).setValue(1);
		click(h, R.id.autoheart_bt_ok);
		// Interval picker value 1 goes out as 30 in the 0x2A frame.
		assertArrayEquals(SendData.frame(0x2A, 1, 30), last(band));
	}

	static int head(View screen, int id) {
		// The drawable's intrinsic width tells which picture a view shows; the cropped head is 37
		// pixels wide.
		return ((ImageView) screen.findViewById(id)).getDrawable().getIntrinsicWidth();
	}

	// The head/name row opens UserIconActivity; the name saved there shows back, an emptied name keeps the stored one;
	// a picked and cropped head shows there, on the setup page, in the menu and on the settings page
	@Test
	public void nameRowOpensUserIcon() throws Exception {
		org.robolectric.android.controller.ActivityController<SetUserInfoActivity> c = Robolectric.buildActivity(SetUserInfoActivity.class).setup();
		// Before any name is saved, the setup page shows DEFUALT_USER_NAME.
		assertEquals(DeviceConstant.DEFUALT_USER_NAME, text(c.get(), R.id.setuserinfo_tv_name));
		click(c.get(), R.id.setuserinfo_ll_head);
		Intent i = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(UserIconActivity.class.getName(), i.getComponent().getClassName());
		UserIconActivity u = Robolectric.buildActivity(UserIconActivity.class, i).setup().get();
		((EditText) u.findViewById(R.id.editText_userinfo_name)).setText("Ann");
		click(u, R.id.mtv_right);
		assertTrue(u.isFinishing());
		// The setup page is paused and resumed, and it must then show the name stored by the icon
		// screen.
		c.pause().resume();
		assertEquals("Ann", text(c.get(), R.id.setuserinfo_tv_name));
		u = Robolectric.buildActivity(UserIconActivity.class, i).setup().get();
		assertEquals("Ann", text(u, R.id.editText_userinfo_name));
		((EditText) u.findViewById(R.id.editText_userinfo_name)).setText("");
		// Leaving through the left button with an emptied name keeps the saved name.
		click(u, R.id.mtv_left);
		c.pause().resume();
		assertEquals("Ann", text(c.get(), R.id.setuserinfo_tv_name));

		// With storage and camera granted, the head image click offers a dialog whose first button
		// starts the picker.
		shadowOf((Application) app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
		u = Robolectric.buildActivity(UserIconActivity.class, i).setup().get();
		click(u, R.id.imageView_userinfo_head);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.button_dialog_1));
		ShadowActivity.IntentForResult pick = shadowOf(u).getNextStartedActivityForResult();
		// The picked image's URI comes back as the pick result, after which the screen requests a
		// crop.
		shadowOf(u).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/1")));
		ShadowActivity.IntentForResult crop = shadowOf(u).getNextStartedActivityForResult();
		// The test writes the file named by the crop request's EXTRA_OUTPUT, and
		// try-with-resources closes it before the crop result arrives, so the screen reads a
		// complete JPEG.
		try (FileOutputStream out = new FileOutputStream(((Uri) crop.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(37, 37, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		}
		shadowOf(u).receiveResult(crop.intent, Activity.RESULT_OK, null);
		// The cropped picture must then show on the icon screen, on the resumed setup page, in the
		// menu head and in the settings page title.
		assertEquals(37, head(u.getWindow().getDecorView(), R.id.imageView_userinfo_head));
		c.pause().resume();
		assertEquals(37, head(c.get().getWindow().getDecorView(), R.id.setuserinfo_iv_head));
		MainFragmentActivity m = menu(R.id.button_menu_usersetting);
		assertEquals(37, head(m.getWindow().getDecorView(), R.id.imageView_menu_head));
		assertEquals(37, head(m.findViewById(R.id.myTitleView_usersetting), R.id.mtv_head));
	}
}
