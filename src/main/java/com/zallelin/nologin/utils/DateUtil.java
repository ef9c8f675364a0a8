package com.zallelin.nologin.utils;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class DateUtil {

	private static SimpleDateFormat dayFormat() {
		return new SimpleDateFormat("yy-MM-dd", Locale.US);
	}

	private static SimpleDateFormat timeFormat() {
		SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.US);
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f;
	}

	public static String getformatDay(Date date) {
		return dayFormat().format(date);
	}

	public static long getDateLong(String day) {
		try {
			return dayFormat().parse(day).getTime();
		} catch (ParseException e) {
			throw new IllegalArgumentException(day, e);
		}
	}

	private static String addDays(String day, int n) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(getDateLong(day));
		c.add(Calendar.DAY_OF_MONTH, n);
		return getformatDay(c.getTime());
	}

	public static String getNextDay(String day) {
		return addDays(day, 1);
	}

	public static String getYesterday(String day) {
		return addDays(day, -1);
	}

	// "HH:mm" as a Date on 1970-01-01 UTC, so getTime() is the offset from midnight
	public static Date getTimeDate(String hhmm) {
		try {
			return timeFormat().parse(hhmm);
		} catch (ParseException e) {
			throw new IllegalArgumentException(hhmm, e);
		}
	}

	public static long getTimeLong(String hhmm) {
		return getTimeDate(hhmm).getTime();
	}

	// bucket i (0..95) of a day: "00:00", "00:15" ... "23:45"
	public static String timeBucket(int i) {
		return String.format(Locale.US, "%02d:%02d", i / 4, i % 4 * 15);
	}

	// bucket i (0..95) of the sleep chart, which runs from 12:00 to 11:45 next day
	public static String timeBucketHistory(int i) {
		return timeBucket((i + 48) % 96);
	}

	public static int getBetweenYear(String year) {
		return Calendar.getInstance().get(Calendar.YEAR) - Integer.parseInt(year.trim());
	}

	// Calendar.DAY_OF_WEEK of today, 1 (Sunday) .. 7 (Saturday)
	public static int getNextDayOfWeek() {
		return Calendar.getInstance().get(Calendar.DAY_OF_WEEK);
	}

	// the next full hour, the start of an hourly alarm
	public static long getAlarmTime(Context context) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.HOUR_OF_DAY, 1);
		return c.getTimeInMillis();
	}
}
