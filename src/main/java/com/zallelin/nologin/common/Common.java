/*
 * Holds app-wide static state that screens share: the uid, SOS contacts, feedback topics, flags, a
 * number typeface and the current UserInfo. UserInfo's device type and log flag can be saved to
 * and read back from the app's SharedPreferences file.
 */
package com.zallelin.nologin.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;

import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.javabeans.TopicItem;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.List;

public class Common {
	public static int uid;
	public static List<SOSContacts> sosList = new ArrayList<>();
	public static UserInfo userInfo = new UserInfo();
	public static boolean isFirstTimeConnect;
	public static List<TopicItem> topicList = new ArrayList<>();
	public static boolean isGoogle;
	public static Typeface typeface_number;

	/**
	 * syncToLocal and readLocal use the same two keys in SharePrefenceUtils.SP_NAME, so saved
	 * values read back into a new instance. readLocal returns that instance and does not replace
	 * Common.userInfo.
	 */
	public static class UserInfo {
		private static final String KEY_TYPE = "userinfo_device_type", KEY_LOG = "userinfo_collect_log";
		private String deviceType = "";
		private boolean collectLog;

		public String getDeviceType() {
			return deviceType;
		}

		public void setDeviceType(String deviceType) {
			// Null becomes an empty string, so getDeviceType never returns null.
			this.deviceType = deviceType == null ? "" : deviceType;
		}

		public boolean getCollectLog() {
			return collectLog;
		}

		public void setCollectLog(boolean collectLog) {
			this.collectLog = collectLog;
		}

		public void syncToLocal(Context context) {
			prefs(context).edit().putString(KEY_TYPE, deviceType).putBoolean(KEY_LOG, collectLog).apply();
		}

		public static UserInfo readLocal(Context context) {
			SharedPreferences sp = prefs(context);
			UserInfo info = new UserInfo();
			info.setDeviceType(sp.getString(KEY_TYPE, ""));
			info.collectLog = sp.getBoolean(KEY_LOG, false);
			return info;
		}

		private static SharedPreferences prefs(Context context) {
			return context.getSharedPreferences(SharePrefenceUtils.SP_NAME, Context.MODE_PRIVATE);
		}
	}
}
