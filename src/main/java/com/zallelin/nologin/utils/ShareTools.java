package com.zallelin.nologin.utils;

import android.app.Activity;

// QQ sign-in stand-in (QQ's SDK is not in this build): never signed in, qqLogin() always ends in ShareFailed().
public class ShareTools {
	private ShareListener listener;

	public interface ShareListener {
		void ShareSuccess(String date, String openId);

		void ShareFailed();
	}

	public ShareTools(Activity activity) {
	}

	public void setShareListener(ShareListener listener) {
		this.listener = listener;
	}

	public void qqLogin() {
		listener.ShareFailed();
	}
}
