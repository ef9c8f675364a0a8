package com.zallelin.nologin.utils;

import android.app.AlertDialog;
import android.content.Context;

public class DialogUtil {
	// a dialog that only its two buttons close; each runs its Runnable
	public static AlertDialog showModalDialog(Context context, int title, int message, int positive, int negative,
			final Runnable onPositive, final Runnable onNegative) {
		return new AlertDialog.Builder(context).setTitle(title).setMessage(message).setCancelable(false)
				.setPositiveButton(positive, (d, w) -> onPositive.run())
				.setNegativeButton(negative, (d, w) -> onNegative.run())
				.show();
	}
}
