/*
 * Holds one emergency contact and maps it to the SQLite table SOSContactList through static
 * helpers. The helpers build SQL from format patterns and run it on the database exposed by
 * DBHelper's db field. Rows are grouped by _uid, so calling deleteAllData and then insertAllData
 * replaces one user's list, getAllDataByUid reads it back, and deleteData and updateData work on
 * single rows by _id.
 */
package com.zallelin.nologin.entity;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zallelin.nologin.ppg.utils.DBHelper;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SOSContacts implements Serializable {

	private int id;
	private int uid;
	private String uname;
	private String phone;
	private String remake;
	public String getAreaCode() {
		return areaCode;
	}
	public void setAreaCode(String areaCode) {
		this.areaCode = areaCode;
	}
	private String areaCode;

	public int getId() {
		return id;
	}
	public void setId(int id) {
		this.id = id;
	}
	public int getUid() {
		return uid;
	}
	public void setUid(int uid) {
		this.uid = uid;
	}
	public String getUname() {
		return uname;
	}
	public void setUname(String uname) {
		this.uname = uname;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getRemake() {
		return remake;
	}
	public void setRemake(String remake) {
		this.remake = remake;
	}

	final static String TABLE_NAME = "SOSContactList";


	/**
	 * The table has no primary key or uniqueness constraint, so duplicate _id values can be
	 * inserted, and deleteData and updateData then affect every row that shares that id.
	 */
	public static void createTableStructure(SQLiteDatabase db){

		String create_sql_pattern = "create table %s(_id integer ,_uid integer,_uname varchar,  _phone varchar, _remake varchar)";
		String create_sql = String.format(create_sql_pattern, TABLE_NAME);

		db.execSQL(create_sql);
	}

	public static void deleteAllData(DBHelper db,int uid){

		// uid is an int formatted with %d, so uid 7 gives "delete from SOSContactList where
		// _uid=7".
		String delete_sql_pattern = "delete from %s where _uid=%d";
		String delete_sql = String.format(delete_sql_pattern, TABLE_NAME,uid);

		db.db.execSQL(delete_sql);
	}

	public static void insertAllData(DBHelper db,List<SOSContacts> contacts){

		// Each contact's fields are bound as parameters in the order of the column list.
		String insert_sql_pattern = "insert into %s(_id,_uid,_uname,_phone,_remake) values(?,?,?,?,?)";
		String insert_sql = String.format(insert_sql_pattern, TABLE_NAME);

		// Each row is inserted as its own statement with no transaction in this method, so a
		// failure partway leaves the earlier rows inserted. An empty list inserts nothing.
		for(SOSContacts item : contacts){
			db.db.execSQL(insert_sql, new Object[]{item.id,
					item.uid,item.uname,item.phone,item.remake});
		}
	}

	public static ArrayList<SOSContacts> getAllDataByUid(DBHelper db, int uid) {

		ArrayList<SOSContacts> contacts = new ArrayList<SOSContacts>();

		String query_sql_pattern = "select * from %s where _uid=%d";
		String query_sql = String.format(query_sql_pattern, TABLE_NAME,uid);

		Cursor cursor = null;

		try {
			// Columns are looked up by name, so the column order of select * does not matter.
			cursor = db.db.rawQuery(query_sql, null);
			while (cursor.moveToNext()) {
				SOSContacts contact = new SOSContacts();
				contact.setId(cursor.getInt(cursor.getColumnIndex("_id")));
				contact.setUid(cursor.getInt(cursor.getColumnIndex("_uid")));
				contact.setUname(cursor.getString(cursor.getColumnIndex("_uname")));
				contact.setPhone(cursor.getString(cursor.getColumnIndex("_phone")));
				contact.setRemake(cursor.getString(cursor.getColumnIndex("_remake")));



				contacts.add(contact);
			}
		} catch (Exception e) {

			// On any exception the stack trace is printed and the rows read so far are returned,
			// so callers get a possibly partial or empty list rather than an exception.
			e.printStackTrace();
		} finally {
			// The cursor is closed on every path, and is skipped only when rawQuery threw before
			// assigning it.
			if (null != cursor)
				cursor.close();
		}

		return contacts;
	}

	public static void deleteData(DBHelper db, int id) {

		String delete_sql_pattern = "delete from %s where _id= %d";
		String delete_sql = String.format(delete_sql_pattern, TABLE_NAME, id);


		db.db.execSQL(delete_sql);
	}

	public static void updateData(DBHelper db, SOSContacts contact) {

		// _id selects the row and is bound last to match the where clause; the id itself is not
		// changed.
		String update_sql_pattern = "update %s set _uid=?,_uname=?,_phone=?,_remake=? where _id=?";
		String update_sql = String.format(update_sql_pattern, TABLE_NAME);

		db.db.execSQL(update_sql, new Object[]{contact.uid,
				contact.uname,contact.phone,contact.remake,
				contact.id});
	}
}
