/*
 * Runs once per process before any activity. It starts the "network" handler thread and creates
 * the language helper, both kept in static fields. It then loads the number font and the locally
 * stored user info into Common. If a user id is stored, it loads that user's SOS contacts from the
 * database. Location updates start last.
 */
package com.zallelin.nologin.service;

import android.app.Application;
import android.graphics.Typeface;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.utils.AmapLocationUtils;
import com.zallelin.nologin.utils.LanguageUtils;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ZallelinHandlerThread;

public class MyApplication extends Application {
	public static ZallelinHandlerThread handlerThread;
	public static LanguageUtils mLanguageUtils;

	@Override
	public void onCreate() {
		super.onCreate();
		handlerThread = new ZallelinHandlerThread("network");
		handlerThread.start();
		mLanguageUtils = new LanguageUtils();
		Common.typeface_number = Typeface.createFromAsset(getAssets(), "fangzheng.ttf");
		Common.userInfo = Common.UserInfo.readLocal(this);
		// getSpString gives null when no id was saved, which skips the SOS load. A saved value
		// that is not numeric makes parseInt throw during startup.
		String uid = new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME).getSpString(SharePrefenceUtils.SP_USER_ID);
		if (uid != null) {
			Common.uid = Integer.parseInt(uid);
			Common.sosList = SOSContacts.getAllDataByUid(DBHelper.getDbHelper(this), Common.uid);
		}
		AmapLocationUtils.start(this);
	}
}
