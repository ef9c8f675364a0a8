/*
 * Shows and changes a connected device's screen orientation and rotation setting. On creation it
 * asks the device for its display state; the reply, received through a broadcast receiver, checks
 * the matching radio button and then triggers a request for the rotation state, whose reply sets
 * the switch. User changes to the switch or radio group send the new value to the device, and the
 * rotation row is hidden for some device types.
 */
package com.zallelin.nologin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

public class ScreenSettingActivity extends BaseActivity {
	ShSwitchView swv;
    SharePrefenceUtils spUtils;
    RadioGroup rgDisplay;
    RelativeLayout rl_rotate;
    private TextView tv_display;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_screen_setting);
		spUtils=new SharePrefenceUtils(getBaseContext(), SharePrefenceUtils.SP_NAME);
		// All device commands go through the shared HomeActivity.mDevice and are skipped when it
		// is null.
		if(HomeActivity.mDevice!=null){
			HomeActivity.mDevice.sendData(SendData.getDisplayState());
		}
		swv=(ShSwitchView) findViewById(R.id.screenSetting_swv_rotate);
		swv.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isChecked) {
				if(HomeActivity.mDevice!=null){
					HomeActivity.mDevice.sendData(SendData.setRotateState(isChecked?1:0));
				}
			}
		});
		rl_rotate=(RelativeLayout) findViewById(R.id.userinfo_rl_displayRotate);
		tv_display=(TextView) findViewById(R.id.tv_display);
		rgDisplay=(RadioGroup) findViewById(R.id.rg_display);
		rgDisplay.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Horizontal is sent as 1 and any other choice as 0.
				int status=checkedId==R.id.rb_display_horizontal?1:0;
				setDisplayStatus(status);
			}
		});
		showRotateRowOrNot();
		IntentFilter filter=new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		// Registered here and unregistered in onDestroy, so replies are handled only while this
		// screen exists.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiver);
	}
	BroadcastReceiver receiver=new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(intent.getAction())){
				byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
					// The cast matters because Java bytes are signed: 0x92 as an int is 146, which
					// no byte equals, while (byte)0x92 matches the reply code.
					if(data[0]==(byte)0x92){
						changeRgDisplay(data[1]);
						// Rotation state is requested only after the display state reply arrives,
						// so the two replies come back in that order.
						HomeActivity.mDevice.sendData(SendData.getRotateState());
					}else if(data[0]==(byte)0x51){
						if(data[1]==1)
							swv.setOn(true);
						else
							swv.setOn(false);
					}
			}
		}
	};
	private void changeRgDisplay(int status){
		// RadioGroup.check notifies the change listener when the selection changes, so a reported
		// state that differs from the current check is also sent back to the device as a
		// setDisplayState command.
		rgDisplay.check(status==1?R.id.rb_display_horizontal:R.id.rb_display_vertical);
	}
	private void setDisplayStatus(int status){
		if(HomeActivity.mDevice!=null){
			HomeActivity.mDevice.sendData(SendData.setDisplayState(status));
		}
	}
	private void showRotateRowOrNot(){
		Tools.getVersionByName(spUtils.getSpString("device_name"));
		// The row is hidden for type "1668-06" (exact match) and for "b005" or "1770" in any
		// letter case; every other type shows it. Common.userInfo and its device type must be set
		// before this screen opens.
		if(Common.userInfo.getDeviceType().equals("1668-06")||Common.userInfo.getDeviceType().toLowerCase().equals("b005")||Common.userInfo.getDeviceType().toLowerCase().equals("1770")){
			rl_rotate.setVisibility(View.GONE);
		}else {
			rl_rotate.setVisibility(View.VISIBLE);
		}
	}

}
