/*
 * Shows a themed dialog with one close image; tapping it runs the optional close callback and then
 * hides the dialog.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class DeviceNotFoundDialog extends Dialog implements View.OnClickListener {
	
	Runnable runnable_close;
	ImageView iv_close;
	

	/**
	 * The callback is stored after the theme constructor has already inflated the layout and wired
	 * the click listener.
	 */
	public DeviceNotFoundDialog(Context context, Runnable run_close) {
		this(context,R.style.dialog_device_not_found);
		this.runnable_close = run_close;
	}

	public DeviceNotFoundDialog(Context context, int theme) {
		super(context, theme);
		
		setContentView(R.layout.dialog_device_not_found);
		
		iv_close = (ImageView) findViewById(R.id.deviceNotFound_iv_close);
		iv_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v == iv_close) {
			// A null callback is skipped, so the dialog can be built through either constructor
			// without one.
			if(runnable_close != null){runnable_close.run();}
			hide();
		}
	}

}
