/*
 * The system binds this listener service and calls it for each posted notification. The package
 * picks a preference key and a band type, and unknown packages stop here. Ongoing notifications
 * and apps whose switch is off are dropped. Title and text then go to SendData.smsAlarm, which
 * sends only while the band is connected.
 */
package com.zallelin.nologin.utils;

import android.app.Notification;
import android.os.Bundle;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;

// Forwards the notifications of the apps whose RemindActivity switch is on to the connected band
// (SendData.smsAlarm with the app's type: 1 QQ, 2 WeChat, 3 WhatsApp, 4 Twitter, 5 Facebook, 6 Line).
public class NotificationListener extends NotificationListenerService {

	@Override
	public void onNotificationPosted(StatusBarNotification sbn) {
		String key;
		int type;
		switch (sbn.getPackageName()) {
			case "com.tencent.mobileqq": key = "zallelin_qq"; type = 1; break;
			case "com.tencent.mm": key = "zallelin_wechart"; type = 2; break;
			case "com.whatsapp": key = "WHATSAPP_ENABLE"; type = 3; break;
			case "com.twitter.android": key = "TWITTER_ENABLE"; type = 4; break;
			// Facebook and its Messenger app share one switch and type 5.
			case "com.facebook.katana":
			case "com.facebook.orca": key = "FACEBOOK_ENABLE"; type = 5; break;
			case "jp.naver.line.android": key = "LINE_ENABLE"; type = 6; break;
			default: return;
		}
		// getSpBoolean defaults to false, so an app whose switch was never set is not forwarded.
		if (sbn.isOngoing() || !new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME).getSpBoolean(key)) {
			return;
		}
		Bundle extras = sbn.getNotification().extras;
		// The title goes in smsAlarm's number slot. It is looked up as a phone number, and with no
		// contact match it is sent as is, cut to 13 bytes.
		SendData.smsAlarm(type, String.valueOf(extras.getCharSequence(Notification.EXTRA_TITLE, "")),
				String.valueOf(extras.getCharSequence(Notification.EXTRA_TEXT, "")), this);
	}
}
