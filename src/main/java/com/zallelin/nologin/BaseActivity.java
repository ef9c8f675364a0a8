/*
 * Base activity that removes itself from AppManager's list when destroyed, before the platform
 * teardown runs.
 */
package com.zallelin.nologin;

import android.support.v7.app.AppCompatActivity;

import com.zallelin.nologin.utils.AppManager;

public class BaseActivity extends AppCompatActivity {

	@Override
	protected void onDestroy() {
		AppManager.getInstance().removeActivity(this);
		super.onDestroy();
	}
}
