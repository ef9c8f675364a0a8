/*
 * Lets the user choose which incoming events produce reminders, keeping one on/off flag per source
 * in shared preferences, and opens the sport-reminder and clock screens. Phone and SMS switches
 * write their flags directly, while the six app switches first require that this package hold
 * notification listener access, read live from the secure settings on every toggle. When access is
 * missing the switch is forced off and a dialog offers the system settings screen instead of
 * saving. On creation it asks for contacts, phone state and SMS permissions one at a time,
 * continuing the chain from the permission result callback.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.TipsDialog;
import com.zallelin.nologin.utils.SharePrefenceUtils;

public class RemindActivity extends BaseActivity implements View.OnClickListener {
	private MyTitleView titleView;
	private Button sport_remind;
	private ShSwitchView shSwitchView_qq, shSwitchView_wechart,
			shSwitchView_phone, shSwitchView_sms;
	ShSwitchView shSwitchView_whatsapp,shSwitchView_twitter,shSwitchView_facebook,shSwitchView_line;
	private SharePrefenceUtils spUtils;
	private String spName = "zallelin_userinfo";
	private String SP_PHONE = "zallelin_phone";
	private String SP_SMS = "zallelin_sms";
	private String SP_QQ = "zallelin_qq";
	private String SP_WECHART = "zallelin_wechart";
	private String SP_HOUR = "zallelin_hour";
	private String SP_MIN = "zallelin_min";
	private Button clock;
	private Dialog timeDialog;
	private TimePicker timePicker;
	private Button bt_cancle;
	private Button bt_confim;
	private int saveHour;
	private int saveMin;
    /**
     * Intent action for the system screen where the user grants notification listener access; used
     * only from the confirm dialog's OK button.
     */
    private static final String ACTION_NOTIFICATION_LISTENER_SETTINGS = "android.settings.ACTION_NOTIFICATION_LISTENER_SETTINGS";
    /**
     * Secure settings key whose value lists the granted notification listeners as colon-separated
     * flattened component names.
     */
    private static final String ENABLED_NOTIFICATION_LISTENERS = "enabled_notification_listeners";
    private int noteType;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_remind);
		// Must be created before initView, which reads every stored switch flag through it.
		spUtils=new SharePrefenceUtils(this, SharePrefenceUtils.SP_NAME);
		initView();
		// Permissions are requested one per call in a fixed order (contacts, then phone state,
		// then SMS); only the first missing one is asked for here and onRequestPermissionsResult
		// asks for the next.
		int hasReadContactsPermission=ContextCompat.checkSelfPermission(RemindActivity.this, Manifest.permission.READ_CONTACTS);

		if(hasReadContactsPermission!=PackageManager.PERMISSION_GRANTED){
			// Without contacts permission the SMS switch is shown off before the request is made.
			shSwitchView_sms.setOn(false);
			// All three requests share request code 1, so the result callback tells them apart by
			// the permission name rather than the code.
			ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_CONTACTS},1);
		}else {
			int hasReadPhonePermission=ContextCompat.checkSelfPermission(RemindActivity.this, Manifest.permission.READ_PHONE_STATE);
			if(hasReadPhonePermission!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},1);
			}else {
				int hasReceiveSmsPermission=ContextCompat.checkSelfPermission(RemindActivity.this, Manifest.permission.RECEIVE_SMS);
				if(hasReceiveSmsPermission!=PackageManager.PERMISSION_GRANTED){
					ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},1);
				}
			}
		}
	}
	
	/**
	 * Continues the permission chain: a grant of contacts moves on to phone state or, if that is
	 * already held, to SMS; a grant of phone state moves on to SMS. A denial at any step ends the
	 * chain until the next onCreate starts it again.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
										   int[] grantResults) {
		// A cancelled request delivers empty arrays.
		if(permissions.length==0 || grantResults.length==0){
			return;
		}
		// Only index 0 is examined because every request in this class carries exactly one
		// permission.
		if(permissions[0]. equals(Manifest.permission.READ_CONTACTS) && grantResults[0]==PackageManager. PERMISSION_GRANTED ){
			int hasReadPhonePermission=ContextCompat.checkSelfPermission(RemindActivity.this, Manifest.permission.READ_PHONE_STATE);
			if(hasReadPhonePermission!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE},1);
			}else if(ContextCompat.checkSelfPermission(RemindActivity.this, Manifest.permission.RECEIVE_SMS)!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},1);
			}
		}else if(permissions[0]. equals(Manifest.permission.READ_PHONE_STATE) && grantResults[0]==PackageManager. PERMISSION_GRANTED ){
			int hasReceiveSmsPermission=ContextCompat.checkSelfPermission(RemindActivity.this, Manifest.permission.RECEIVE_SMS);
			if(hasReceiveSmsPermission!=PackageManager.PERMISSION_GRANTED){
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECEIVE_SMS},1);
			}
		}
	}
	private void initView() {
		titleView = (MyTitleView) findViewById(R.id.myTitleView_remind);
		sport_remind = (Button) findViewById(R.id.button_remind_sport);
		sport_remind.setOnClickListener(this);
		
		// Stored flags are read first so each switch shows its saved state before its listener is
		// attached.
		boolean qq = spUtils.getSpBoolean(SP_QQ);
		boolean wechart = spUtils.getSpBoolean(SP_WECHART);
		boolean sms = spUtils.getSpBoolean(SP_SMS);
		boolean phone = spUtils.getSpBoolean(SP_PHONE);
		boolean facebookEnabled = spUtils.getSpBoolean("FACEBOOK_ENABLE");
		boolean whatsappEnabled = spUtils.getSpBoolean("WHATSAPP_ENABLE");
		boolean twitterEnabled = spUtils.getSpBoolean("TWITTER_ENABLE");
		boolean lineEnabled = spUtils.getSpBoolean("LINE_ENABLE");
		shSwitchView_phone = (ShSwitchView) findViewById(R.id.shSwitchView_phone);
		shSwitchView_phone.setOn(phone);
		shSwitchView_sms = (ShSwitchView) findViewById(R.id.shSwitchView_sms);
		shSwitchView_sms.setOn(sms);
		shSwitchView_qq = (ShSwitchView) findViewById(R.id.shSwitchView_remind_qq);
		shSwitchView_qq.setOn(qq);
		shSwitchView_wechart = (ShSwitchView) findViewById(R.id.shSwitchView_remind_wechart);
		shSwitchView_wechart.setOn(wechart);
		shSwitchView_line = (ShSwitchView) findViewById(R.id.shSwitchView_remind_line);
		shSwitchView_line.setOn(lineEnabled);
		// Phone and SMS flags are saved as soon as the switch changes, with no notification access
		// check.
		shSwitchView_phone
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isChecked) {
						spUtils.setSpBoolean(SP_PHONE, isChecked);
					}
				});
		shSwitchView_sms
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isChecked) {
						spUtils.setSpBoolean(SP_SMS, isChecked);
					}
				});
		shSwitchView_qq
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isChecked) {
						// Without notification access, nothing is written for either direction of
						// the toggle; the saved flag keeps its previous value and the switch is
						// reset by askNotificationAccess.
						if (!isEnabled()) {
							askNotificationAccess(shSwitchView_qq);
							return;
						}
						spUtils.setSpBoolean(SP_QQ, isChecked);
					}
				});
		
		shSwitchView_wechart
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isChecked) {
						if (!isEnabled()) {
							askNotificationAccess(shSwitchView_wechart);
							return;
						}
						spUtils.setSpBoolean(SP_WECHART, isChecked);
					}
				});

		// The twitter, whatsapp, facebook and line switches follow the same gate as qq and wechart
		// but store under literal keys rather than the field constants.
		shSwitchView_twitter = (ShSwitchView) findViewById(R.id.shSwitchView_remind_twitter);
		shSwitchView_twitter.setOn(twitterEnabled);
		shSwitchView_twitter
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isChecked) {
						if (!isEnabled()) {
							askNotificationAccess(shSwitchView_twitter);
							return;
						}
						spUtils.setSpBoolean("TWITTER_ENABLE", isChecked);
					}
				});
		shSwitchView_whatsapp = (ShSwitchView) findViewById(R.id.shSwitchView_remind_whatsapp);
		shSwitchView_whatsapp.setOn(whatsappEnabled);
		shSwitchView_whatsapp
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isChecked) {
						if (!isEnabled()) {
							askNotificationAccess(shSwitchView_whatsapp);
							return;
						}
						spUtils.setSpBoolean("WHATSAPP_ENABLE", isChecked);
					}
				});
		
		shSwitchView_facebook = (ShSwitchView) findViewById(R.id.shSwitchView_remind_FACEBOOK);
		shSwitchView_facebook.setOn(facebookEnabled);
		shSwitchView_facebook
				.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {

					@Override
					public void onSwitchStateChange(boolean isChecked) {
						if (!isEnabled()) {
							askNotificationAccess(shSwitchView_facebook);
							return;
						}
						spUtils.setSpBoolean("FACEBOOK_ENABLE", isChecked);
					}
				});
		shSwitchView_line.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean isChecked) {
				if (!isEnabled()) {
					askNotificationAccess(shSwitchView_line);
					return;
				}
				spUtils.setSpBoolean("LINE_ENABLE", isChecked);
			}
		});
		
		 clock = (Button) findViewById(R.id.button_remind_set);
		clock.setOnClickListener(this);
	}

	/**
	 * Called from a gated switch's listener when access is missing: resets that switch to off,
	 * then shows the dialog that leads to the settings screen.
	 */
	void askNotificationAccess(ShSwitchView shSwitchView) {
		shSwitchView.setOn(false, true);
		showConfirmDialog();
	}

	private void openNotificationAccess() {
		startActivity(new Intent(ACTION_NOTIFICATION_LISTENER_SETTINGS));
	}

	/**
	 * OK leaves the app for the notification listener settings; Cancel only closes the dialog.
	 * Nothing is saved either way, so the user must toggle the switch again after granting access.
	 */
	private void showConfirmDialog() {
		new AlertDialog.Builder(this)
				.setMessage(getString(R.string.enable_notifcation_tips))
				.setTitle(getString(R.string.enable_notify_title))
				.setIconAttribute(android.R.attr.alertDialogIcon)
				.setCancelable(true)
				.setPositiveButton(android.R.string.ok,new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						openNotificationAccess();
					}
				})
				.setNegativeButton(android.R.string.cancel,new DialogInterface.OnClickListener() {
                     public void onClick(DialogInterface dialog, int which) {
                     }
                 })
				.create().show();
	}

    /**
     * Splits the secure setting on ':' and returns true as soon as any entry parses to a component
     * in this app's package. For example "a.b/.S:com.zallelin.nologin/.Svc" yields true on the
     * second entry; a null or empty setting returns false without looping.
     */
    private boolean isEnabled() {
        String pkgName = getPackageName();
        final String flat = Settings.Secure.getString(getContentResolver(),ENABLED_NOTIFICATION_LISTENERS);
        if (!TextUtils.isEmpty(flat)) {
            final String[] names = flat.split(":");
            for (int i = 0; i < names.length; i++) {
                final ComponentName cn = ComponentName.unflattenFromString(names[i]);
                // Entries that do not parse as a component name give null and are skipped.
                if (cn != null) {
                    if (TextUtils.equals(pkgName, cn.getPackageName())) {
                        return true;
                    }
                }
            }
        }
        return false;
    }
	/**
	 * Each of the two buttons opens its own screen; other views never register this listener.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button_remind_sport:
			startActivity(new Intent(this,ActivityTimeAlarmActivity.class));
			break;
		case R.id.button_remind_set:
			startActivity(new Intent(this,ClockActivity.class));
			break;
		}
	}

	private void showAcitvityDialog(){
		Dialog dialog=TipsDialog.creatTipsDialog(this, R.layout.activity_activitytime);
		dialog.show();
	}
}
