/*
 * Builds a Dialog with no title around a given layout through a static factory, the only way to
 * create one.
 */
package com.zallelin.nologin.customview;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

public class TipsDialog extends Dialog {

	private TipsDialog(Context context) {
		super(context);
	}

	public static TipsDialog creatTipsDialog(Context context, int layoutId) {
		TipsDialog dialog = new TipsDialog(context);
		// The title feature must be removed before setContentView, because Android rejects
		// requestWindowFeature after content is set.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(layoutId);
		return dialog;
	}
}
