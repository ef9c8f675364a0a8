package com.zallelin.nologin.utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

// one runtime permission; the answer arrives in activity.onRequestPermissionsResult (finishActivity is unused)
public class PermissionUtils {
	public static void requestPermission(Activity activity, int requestCode, String permission, boolean finishActivity) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}
