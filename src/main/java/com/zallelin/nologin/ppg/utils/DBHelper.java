/*
 * Keeps one SQLite database for GPS tracks and their points, heart-rate and blood-pressure rows,
 * PPG rows and the table SOSContacts creates. getDbHelper makes a single instance on the
 * application context, whose writable db is opened once in the constructor. The heart and PPG
 * tables share HrBp and the private addRow and rows helpers, differing only in table name. Track
 * points are tied to tracks only by track_id, so deleting a track and deleting its points are
 * separate calls.
 */
package com.zallelin.nologin.ppg.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

// GPS tracks and their points, heart rate + blood pressure rows, PPG rows, SOS contacts (SOSContacts' table)
public class DBHelper extends SQLiteOpenHelper {
	private static final String TRACK = "gps_track", DETAIL = "gps_track_detail", HEART = "heart", PPG = "ppg";
	private static DBHelper instance;
	/**
	 * Opened once by the constructor; as a public field, other classes may use it directly.
	 */
	public SQLiteDatabase db;

	// one row of the heart or PPG table
	public static class HrBp {
		public long time;
		public int hr, sbp, dbp;
	}

	private DBHelper(Context context) {
		super(context, "zallelin.db", null, 1);
		db = getWritableDatabase();
	}

	/**
	 * Synchronized so that concurrent first calls create only one instance. The application
	 * context keeps the instance from holding an activity.
	 */
	public static synchronized DBHelper getDbHelper(Context context) {
		if (instance == null) {
			instance = new DBHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase d) {
		// Runs only when the database file is first created. The heart and ppg tables have no key,
		// so identical rows can be stored twice.
		d.execSQL("create table " + TRACK + "(_id integer primary key autoincrement, time integer, duration integer,"
				+ " step integer, calories integer, distance integer, speed integer, hr integer)");
		d.execSQL("create table " + DETAIL + "(_id integer primary key autoincrement, track_id integer,"
				+ " latitude real, longitude real, is_start integer)");
		d.execSQL("create table " + HEART + "(time integer, hr integer, sbp integer, dbp integer)");
		d.execSQL("create table " + PPG + "(time integer, hr integer, sbp integer, dbp integer)");
		SOSContacts.createTableStructure(d);
	}

	@Override
	public void onUpgrade(SQLiteDatabase d, int oldVersion, int newVersion) {
	}

	private static ContentValues trackValues(GPSTrack t) {
		ContentValues v = new ContentValues();
		// time is stored as epoch milliseconds, so getTime must not be null.
		v.put("time", t.getTime().getTimeInMillis());
		v.put("duration", t.getDuration());
		v.put("step", t.getStep());
		v.put("calories", t.getCalories());
		v.put("distance", t.getDistance());
		v.put("speed", t.getSpeed());
		v.put("hr", t.getHr());
		return v;
	}

	// stores the track and returns it with its new id
	public GPSTrack addGPSTrack(GPSTrack track) {
		// insert returns the new row id, or -1 on failure, and that value becomes the track's id.
		track.setId((int) db.insert(TRACK, null, trackValues(track)));
		return track;
	}

	public void updateGPSTrack(GPSTrack track) {
		db.update(TRACK, trackValues(track), "_id=?", new String[]{String.valueOf(track.getId())});
	}

	// every track, newest first
	public List<GPSTrack> getGPSTracks() {
		List<GPSTrack> list = new ArrayList<>();
		try (Cursor c = db.rawQuery("select _id, time, duration, step, calories, distance, speed, hr from " + TRACK
				+ " order by time desc, _id desc", null)) {
			while (c.moveToNext()) {
				GPSTrack t = new GPSTrack();
				t.setId(c.getInt(0));
				Calendar cal = Calendar.getInstance();
				cal.setTimeInMillis(c.getLong(1));
				t.setTime(cal);
				t.setDuration(c.getInt(2));
				t.setStep(c.getInt(3));
				t.setCalories(c.getInt(4));
				t.setDistance(c.getInt(5));
				t.setSpeed(c.getInt(6));
				t.setHr(c.getInt(7));
				list.add(t);
			}
		}
		return list;
	}

	public void deleteGpsTrack(int id) {
		// Removes only the track row. Its points stay until deleteGPSTrackDetail is called with
		// the same id.
		db.delete(TRACK, "_id=?", new String[]{String.valueOf(id)});
	}

	public void deleteGpsTracks() {
		db.delete(TRACK, null, null);
	}

	public void addGPSTrackDetail(GPSTrackDetail detail) {
		ContentValues v = new ContentValues();
		// A point's id field holds its track's id and is written as track_id.
		v.put("track_id", detail.getId());
		v.put("latitude", detail.getLatitude());
		v.put("longitude", detail.getLongitude());
		v.put("is_start", detail.getIsStart());
		db.insert(DETAIL, null, v);
	}

	public void deleteGPSTrackDetail(int trackId) {
		db.delete(DETAIL, "track_id=?", new String[]{String.valueOf(trackId)});
	}

	public void deleteGpsTrackDetails() {
		db.delete(DETAIL, null, null);
	}

	private void addRow(String table, long time, int hr, int sbp, int dbp) {
		// Values are bound as arguments. Only the table name, which is always HEART or PPG, is
		// concatenated.
		db.execSQL("insert into " + table + "(time, hr, sbp, dbp) values(?,?,?,?)", new Object[]{time, hr, sbp, dbp});
	}

	// rows with from <= time < to, oldest first
	private List<HrBp> rows(String table, long from, long to) {
		List<HrBp> list = new ArrayList<>();
		// Example: getHrAndBp(0, Long.MAX_VALUE), as the history screen calls it, returns every
		// row.
		try (Cursor c = db.rawQuery("select time, hr, sbp, dbp from " + table + " where time>=? and time<? order by time",
				new String[]{String.valueOf(from), String.valueOf(to)})) {
			while (c.moveToNext()) {
				HrBp r = new HrBp();
				r.time = c.getLong(0);
				r.hr = c.getInt(1);
				r.sbp = c.getInt(2);
				r.dbp = c.getInt(3);
				list.add(r);
			}
		}
		return list;
	}

	public void addHrAndBp(long time, int hr, int sbp, int dbp) {
		addRow(HEART, time, hr, sbp, dbp);
	}

	public List<HrBp> getHrAndBp(long from, long to) {
		return rows(HEART, from, to);
	}

	public void deleteHrAndBp() {
		db.delete(HEART, null, null);
	}

	public void addPPGData(long time, int hr, int sbp, int dbp) {
		addRow(PPG, time, hr, sbp, dbp);
	}

	public List<HrBp> getPPGDatas(long from, long to) {
		return rows(PPG, from, to);
	}

	public void deletePPGDatas() {
		db.delete(PPG, null, null);
	}
}
