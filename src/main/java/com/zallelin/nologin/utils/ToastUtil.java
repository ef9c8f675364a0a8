/*
 * Shows a short toast from a string resource id and keeps no state.
 */
package com.zallelin.nologin.utils;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {
	public static void showShortToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}
}
