package com.zallelin.nologin.utils;

import android.app.Activity;
import android.support.v4.app.ActivityCompat;

// one runtime permission asked with a request code (utils.PermissionsUtils asks through RxPermissions with a listener)
public class PermissionUtils {
	// the answer arrives in activity.onRequestPermissionsResult(requestCode, ...); finishActivity is the caller's note
	// that it cannot go on without the permission
	public static void requestPermission(Activity activity, int requestCode, String permission, boolean finishActivity) {
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}
}
