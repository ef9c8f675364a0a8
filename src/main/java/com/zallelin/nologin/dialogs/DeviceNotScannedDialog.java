/*
 * Presents a themed dialog with refresh, skip and close controls, each tied to its own callback
 * from the four-argument constructor. Every click first hides the dialog and then runs the
 * matching callback, so the dialog is already hidden when that callback runs.
 */
package com.zallelin.nologin.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.zallelin.nologin.R;

public class DeviceNotScannedDialog extends Dialog implements View.OnClickListener {
	
	Runnable run_refresh;
	Button btn_refresh;
	Runnable run_skip;
	Button btn_skip;
	Runnable run_close;
	ImageView iv_close;
	

	public DeviceNotScannedDialog(Context context, Runnable run_refresh,Runnable run_skip,Runnable run_close) {
		this(context,R.style.dialog_device_not_scanned);
		this.run_refresh = run_refresh;
		this.run_skip = run_skip;
		this.run_close = run_close;
	}

	/**
	 * Inflates the layout and registers this dialog as the click listener of all three controls,
	 * which onClick then tells apart.
	 */
	public DeviceNotScannedDialog(Context context, int theme) {
		super(context, theme);
		
		setContentView(R.layout.dialog_device_not_scanned);
		
		btn_refresh = (Button) findViewById(R.id.deviceNotFound_btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		btn_skip = (Button) findViewById(R.id.deviceNotFound_btn_skip);
		btn_skip.setOnClickListener(this);
		
		iv_close = (ImageView) findViewById(R.id.deviceNotFound_iv_close);
		iv_close.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Views are matched by identity, and a click on any other view does nothing.
		if (v == iv_close) {
			hide();
			run_close.run();
		} else if (v == btn_skip) {
			hide();
			run_skip.run();
		} else if (v == btn_refresh) {
			hide();
			run_refresh.run();
		}
	}

}
