package com.zallelin.nologin.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zallelin.nologin.AppTest;
import com.zallelin.nologin.common.Common;

import org.junit.Test;

public class PrefsTest extends AppTest {
	// Rule: unset keys give what the callers test for (null, false, a given default, 20 = "not chosen"); writes are seen by other instances.
	@Test
	public void defaultsAsCallersTestThem() {
		assertNull(sp.getSpString(SharePrefenceUtils.DEVICE_MAC));
		assertEquals(false, sp.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT));
		assertTrue(sp.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true));
		assertEquals(20, sp.getSpInteger("plantype"));
		sp.setSpInteger("plantype", 0);
		sp.setSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, false);
		SharePrefenceUtils other = new SharePrefenceUtils(app, SharePrefenceUtils.SP_NAME);
		assertEquals(0, other.getSpInteger("plantype"));
		assertEquals(false, other.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true));
	}

	// Rule: the band type and log flag synced by DeviceManagerActivity/FeedbackActivity, and the user id, are read back at app start.
	@Test
	public void userInfoReadBackAtStart() {
		Common.userInfo.setDeviceType("1751");
		Common.userInfo.setCollectLog(true);
		Common.userInfo.syncToLocal(app);
		sp.setSpString(SharePrefenceUtils.SP_USER_ID, "7");
		Common.userInfo = new Common.UserInfo();
		((Application) app).onCreate();
		assertEquals("1751", Common.userInfo.getDeviceType());
		assertTrue(Common.userInfo.getCollectLog());
		assertEquals(7, Common.uid);
	}
}
