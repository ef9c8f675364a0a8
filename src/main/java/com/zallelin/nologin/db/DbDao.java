/*
 * Stores sport and sleep figures per band address in a SQLite database held by a single
 * process-wide instance. Rows live in the detail table keyed by address, date and time bucket.
 * Writes replace any row with the same key, and reads return rows sorted by date and then bucket.
 * queryData expands one day's stored rows into all 96 buckets, filling the gaps with empty
 * records.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.utils.DateUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// 15-minute rows per band and day ("yy-MM-dd", buckets "HH:mm")
public class DbDao {
	static final String DETAIL = "sport_detail", TOTAL = "sport_total";
	private static DbDao instance;
	/**
	 * Opened writable once in the constructor and kept for the life of the instance.
	 */
	final SQLiteDatabase db;

	private DbDao(Context context) {
		db = new SQLiteOpenHelper(context, "sport.db", null, 1) {
			@Override
			public void onCreate(SQLiteDatabase d) {
				d.execSQL("create table " + DETAIL + "(address text, date text, time_bucket text, steps integer,"
						+ " calorie real, distance integer, time integer, deep integer, light integer, quality integer,"
						+ " primary key(address, date, time_bucket))");
				d.execSQL("create table " + TOTAL + "(address text, date text, steps integer, calorie real,"
						+ " distance integer, time integer, primary key(address, date))");
			}

			@Override
			public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
			}
		}.getWritableDatabase();
	}

	public static synchronized DbDao getDBdao(Context context) {
		if (instance == null) {
			// The application context is kept, so the singleton does not hold on to an Activity.
			instance = new DbDao(context.getApplicationContext());
		}
		return instance;
	}

	/**
	 * Null addresses are stored and queried as an empty string, so rows saved without an address
	 * are still found by a lookup with null.
	 */
	static String a(String address) {
		return address == null ? "" : address;
	}

	// the day's 96 buckets in order (missing ones zero), empty when nothing is stored for it
	public ArrayList<SportData> queryData(String address, String date) {
		ArrayList<SportData> rows = query("address=? and date=?", a(address), date);
		if (rows.isEmpty()) {
			return rows;
		}
		ArrayList<SportData> day = new ArrayList<>();
		int r = 0;
		// Rows come sorted by time_bucket, so a single index r walks them while i walks the 96
		// buckets. A bucket with no matching row gets a zero record carrying the address, date and
		// bucket. This depends on DateUtil.timeBucket(i) producing the stored strings in the same
		// order.
		for (int i = 0; i < 96; i++) {
			String bucket = DateUtil.timeBucket(i);
			if (r < rows.size() && rows.get(r).getTime_bucket().equals(bucket)) {
				day.add(rows.get(r++));
			} else {
				SportData d = new SportData();
				d.setAddress(a(address));
				d.setDate(date);
				d.setTime_bucket(bucket);
				day.add(d);
			}
		}
		return day;
	}

	public ArrayList<SportData> queryAllData(String address) {
		return query("address=?", a(address));
	}

	private ArrayList<SportData> query(String where, String... args) {
		ArrayList<SportData> list = new ArrayList<>();
		// Columns are read by position, so this follows the create-table order: address, date,
		// time_bucket, steps, calorie, distance, time, deep, light, quality.
		try (Cursor c = db.query(DETAIL, null, where, args, null, null, "date, time_bucket")) {
			while (c.moveToNext()) {
				SportData d = new SportData();
				d.setAddress(c.getString(0));
				d.setDate(c.getString(1));
				d.setTime_bucket(c.getString(2));
				d.setSteps(c.getInt(3));
				d.setCalorie(c.getFloat(4));
				d.setDistance(c.getInt(5));
				d.setTime(c.getInt(6));
				d.setDeepSleep(c.getInt(7));
				d.setLightSleep(c.getInt(8));
				d.setSleepQuilty(c.getInt(9));
				list.add(d);
			}
		}
		return list;
	}

	public void insertDatas(List<SportData> list) {
		// endTransaction without setTransactionSuccessful rolls back, so an exception partway
		// through leaves no rows from this call.
		db.beginTransaction();
		try {
			for (SportData d : list) {
				ContentValues v = new ContentValues();
				v.put("address", a(d.getAddress()));
				v.put("date", d.getDate());
				v.put("time_bucket", d.getTime_bucket());
				v.put("steps", d.getSteps());
				v.put("calorie", d.getCalorie());
				v.put("distance", d.getDistance());
				v.put("time", d.getTime());
				v.put("deep", d.getDeepSleep());
				v.put("light", d.getLightSleep());
				v.put("quality", d.getSleepQuilty());
				// CONFLICT_REPLACE overwrites a row with the same address, date and bucket, so
				// syncing a bucket again keeps only the latest values.
				db.insertWithOnConflict(DETAIL, null, v, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	// the days holding rows, oldest first
	public ArrayList<String> getSaveDate(String address) {
		ArrayList<String> dates = new ArrayList<>();
		// Sorting the date text orders days correctly because yy-MM-dd is fixed-width with the
		// largest unit first.
		try (Cursor c = db.rawQuery("select distinct date from " + DETAIL + " where address=? order by date",
				new String[]{a(address)})) {
			while (c.moveToNext()) {
				dates.add(c.getString(0));
			}
		}
		return dates;
	}

	public void deleteSpecificDayData(String address, Calendar day) {
		// The Calendar is formatted with DateUtil.getformatDay, which has to produce the same date
		// strings that insertDatas stored.
		db.delete(DETAIL, "address=? and date=?", new String[]{a(address), DateUtil.getformatDay(day.getTime())});
	}

	public void deleteData(String address) {
		// Removes every detail row for the band.
		db.delete(DETAIL, "address=?", new String[]{a(address)});
	}
}
