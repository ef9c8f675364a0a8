/*
 * Reads and writes one row of day totals per band address and date in the TOTAL table of DbDao's
 * shared database. Both finders go through query, which maps cursor columns by position into
 * SportData, and updateData is the same call as insertSportData. Every address passes through a
 * before it is bound or stored, so lookups match what was written.
 */
package com.zallelin.nologin.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.zallelin.nologin.entity.SportData;

import java.util.ArrayList;

import static com.zallelin.nologin.db.DbDao.TOTAL;
import static com.zallelin.nologin.db.DbDao.a;

// a band's day totals
public class SportDetailDao {
	private final DbDao dao;

	public SportDetailDao(Context context) {
		dao = DbDao.getDBdao(context);
	}

	// never null: a day without a row gives zero totals for that address and date
	public SportData findDetailData(String address, String date) {
		ArrayList<SportData> list = query("address=? and date=?", a(address), date);
		if (!list.isEmpty()) {
			return list.get(0);
		}
		SportData d = new SportData();
		d.setAddress(a(address));
		d.setDate(date);
		return d;
	}

	// the days from..to inclusive, oldest first
	public ArrayList<SportData> findDetailData(String address, String from, String to) {
		return query("address=? and date>=? and date<=?", a(address), from, to);
	}

	private ArrayList<SportData> query(String where, String... args) {
		ArrayList<SportData> list = new ArrayList<>();
		// A null column list selects every column in table order, so the indexes below assume
		// address, date, steps, calorie, distance, time. Rows come back sorted by the date text,
		// and the try block closes the cursor.
		try (Cursor c = dao.db.query(TOTAL, null, where, args, null, null, "date")) {
			while (c.moveToNext()) {
				SportData d = new SportData();
				d.setAddress(c.getString(0));
				d.setDate(c.getString(1));
				d.setSteps(c.getInt(2));
				d.setCalorie(c.getFloat(3));
				d.setDistance(c.getInt(4));
				d.setTime(c.getInt(5));
				list.add(d);
			}
		}
		return list;
	}

	// inserts or replaces the row of the data's address and date
	public void insertSportData(SportData d) {
		ContentValues v = new ContentValues();
		v.put("address", a(d.getAddress()));
		v.put("date", d.getDate());
		v.put("steps", d.getSteps());
		v.put("calorie", d.getCalorie());
		v.put("distance", d.getDistance());
		v.put("time", d.getTime());
		dao.db.insertWithOnConflict(TOTAL, null, v, android.database.sqlite.SQLiteDatabase.CONFLICT_REPLACE);
	}

	public void updateData(SportData d) {
		// An update for a day that has no row therefore inserts it.
		insertSportData(d);
	}

	public void deleteData(String address) {
		dao.db.delete(TOTAL, "address=?", new String[]{a(address)});
	}
}
