/*
 * Wraps one private SharedPreferences file with string, boolean and int accessors. The constants
 * are the file name and the key names that callers share, so renaming one loses values already
 * stored under the old name. Writes use apply, which updates memory at once and saves to disk in
 * the background.
 */
package com.zallelin.nologin.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SharePrefenceUtils {
	public static final String SP_NAME = "zallelin_sp";
	public static final String DEVICE_MAC = "address";
	public static final String DEVICE_TYPE = "device_type";
	public static final String DEVICE_NAME = "device_name";
	public static final String LAST_DAY = "lastDay";
	public static final String SP_USER_ID = "user_id";
	public static final String SP_GENDER = "userinfo_gender";
	public static final String SP_AGE = "userinfo_birth";
	public static final String SP_HEIGHT = "userinfo_height";
	public static final String SP_WEIGHT = "userinfo_weight";
	public static final String SP_GOOGLE_FIT = "google_fit";
	public static final String SP_IS_UPDATE_SUCCESS = "is_update_success";
	public static final String SP_WRIST_ON = "wrist_on";
	public static final String SP_SAVE_UNIT = "save_unit";

	private final SharedPreferences sp;

	public SharePrefenceUtils(Context context, String name) {
		sp = context.getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	public String getSpString(String key) {
		// Gives null for a missing key; MyApplication relies on this to skip loading the user.
		return sp.getString(key, null);
	}

	public void setSpString(String key, String value) {
		sp.edit().putString(key, value).apply();
	}

	public boolean getSpBoolean(String key) {
		// A missing key reads as false, so switches such as NotificationListener's stay off until
		// set.
		return sp.getBoolean(key, false);
	}

	public boolean getSpBoolean(String key, boolean def) {
		return sp.getBoolean(key, def);
	}

	public void setSpBoolean(String key, boolean value) {
		sp.edit().putBoolean(key, value).apply();
	}

	public int getSpInteger(String key) {
		// A missing int reads as 20, not 0, and every key shares that default.
		return sp.getInt(key, 20);
	}

	public void setSpInteger(String key, int value) {
		sp.edit().putInt(key, value).apply();
	}
}
