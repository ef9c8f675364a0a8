package com.zallelin.nologin.dfu;

import android.app.Activity;

import com.zallelin.nologin.MainFragmentActivity;

import no.nordicsemi.android.dfu.DfuBaseService;

// The DFU library's service for this app; its notification leads back to the main page.
public class DfuService extends DfuBaseService {
	@Override
	protected Class<? extends Activity> getNotificationTarget() {
		return MainFragmentActivity.class;
	}
}
