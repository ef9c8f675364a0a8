package com.zallelin.nologin.utils;

import android.app.Activity;

// QQ sign-in. QQ's SDK is a sign-in service this build has not: its stand-in is never signed in,
// so qqLogin() always ends in ShareFailed().
public class ShareTools {
	private final Activity activity;
	private ShareListener listener;

	public interface ShareListener {
		void ShareSuccess(String date, String openId);

		void ShareFailed();
	}

	public ShareTools(Activity activity) {
		this.activity = activity;
	}

	public void setShareListener(ShareListener listener) {
		this.listener = listener;
	}

	public void qqLogin() {
		if (listener != null) {
			activity.runOnUiThread(listener::ShareFailed);
		}
	}
}
