/*
 * Runs the settings screen as a support Fragment and keeps a connected device's settings in step
 * with the UI through HomeActivity.mDevice. Settings travel both ways. User changes are saved with
 * SharePrefenceUtils and sent as SendData byte commands. MyRecevier reads device replies from the
 * ACTION_DATA_AVAILABLE broadcast and writes the same preferences and controls, using isRecevier
 * so those updates are not sent back. Creating the view asks for the distance unit, whose reply
 * then asks for the time mode, and onResume asks for the hand-light status. The class also hosts
 * Google sign-in and Fit helpers, restart, factory-reset and share-login dialogs, and logout from
 * the title bar.
 */
package com.zallelin.nologin;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.internal.zzh;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.fitness.Fitness;
import com.google.android.gms.fitness.FitnessOptions;
import com.google.android.gms.fitness.data.DataPoint;
import com.google.android.gms.fitness.data.DataSet;
import com.google.android.gms.fitness.data.DataSource;
import com.google.android.gms.fitness.data.DataType;
import com.google.android.gms.fitness.data.Field;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShSwitchView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.service.MyApplication;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.GoogleFitUtils;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.PermissionsUtils;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.ShareTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the click listener for its buttons, the ShareTools result listener for the `qq` switch,
 * and the title bar's right-click handler, which performs logout.
 */
public class UserinfoActivity extends Fragment implements View.OnClickListener,ShareTools.ShareListener,MyTitleView.TitleRightOnclikListener{
	private Button bt_bondDevice;
	private Button bt_toRemind;
	private ShareTools shareTools;
	private MyTitleView titleView;
	private String spName = "zallelin_userinfo";
	private String DEVICE_NAME="device_name";
	private String qq="QQ";
	/**
	 * Preference key for the bound device's MAC, re-read on each onResume.
	 */
	private String DEVICE_MAC="address";
	private String TOKEN="token";
	private String OPENID="openid";
	private String sit="sit";
	/**
	 * Preference key for the login state. changeTitleViewDisplay shows it in the title bar and
	 * rightOnclick resets it to 0.
	 */
	private String loginType="login_type";
	private ShSwitchView qqSwitch;
	private SharePrefenceUtils spUtils;
	private ShSwitchView wechatSwitch;
	private int DeviceType;
	private String deviceAddress;
	private MyRecevier receiver;
	
	private RadioButton rbLeft;
	private RadioButton rbRight;
	/**
	 * 0 when the right-hand radio is chosen, 1 for the left. Set by the radios and by the device's
	 * 0x3b reply.
	 */
	private int handType;
	
	private String DEVICE_TYPE="device_type";
	private int DEVICE_B018=5;
	
	private RadioGroup radioGroup_hand;
	
	
	ShSwitchView shSwitchView;
	/**
	 * 1/0 mirror of the hand-light switch, so the radio listeners can resend it with the new hand.
	 */
	int enable=0;
	private AlarmManager alarmManager;
	
	RadioGroup rg_distance;
	RadioGroup rg_TimeMode;
	/**
	 * True while MyRecevier applies a device-reported unit or time mode, so the radio-group
	 * listeners store the value but do not send it back.
	 */
	boolean isRecevier;
	protected boolean isRest;
	/**
	 * 0 selects km and 1 selects mile. timeMode below uses 0 for the 12-hour radio and 1 for the
	 * 24-hour radio.
	 */
	int unitMode;
	int timeMode;
	Button btn_photo;
	Button btn_displaySetting;
	Button btn_sos;
	ShSwitchView shv_googleFit;
	FitnessOptions fitnessOptions;
	DataSet distanceDataSet;
	DataSet stepDataSet;
	/**
	 * Request code 0x1001 (4097) that onActivityResult matches for the Google sign-in result.
	 */
	public static final int GOOGLE_SIGN_IN = 0x00001001;
	View rootView;

	/**
	 * Null until connectGoogle runs. signIn, both subscribe methods and createDataForRequest read
	 * this field, so connectGoogle must come first.
	 */
	Activity activity = null;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		rootView = inflater.inflate(R.layout.activity_userinfo, null);
		shareTools=new ShareTools(getActivity());
		shareTools.setShareListener(this);
		alarmManager = (AlarmManager) getActivity().getSystemService(Context.ALARM_SERVICE);
		spUtils=new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		// Registered before initView because initView's getDistanceUnit request is answered
		// through this receiver. onDestroy unregisters it.
		registerFilter();
		initView(rootView);
		return rootView;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		getActivity().unregisterReceiver(receiver);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		// When the fragment is shown again, the radios are re-checked from the fields. If the
		// selection changes, the group listeners fire and, with isRecevier false, send the value
		// to the device.
		if (!hidden) {
			rg_distance.check(unitMode==0?R.id.rb_unit_km:R.id.rb_unit_mile);
			rg_TimeMode.check(timeMode==0?R.id.rb_timeMode_12:R.id.rb_timeMode_24);
		} 
		super.onHiddenChanged(hidden);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Asks for the hand-light status only while connected. The reply arrives as a 0x3b packet
		// in MyRecevier.
		if(HomeActivity.mDevice!=null ){
			if(HomeActivity.mDevice.isConnected()){
				setValue(SendData.getHandLightStatus());
			}
		}
		// When getLanguage returns 7, the raise-to-wake row is hidden.
		if(7==MyApplication.mLanguageUtils.getLanguage()) {
			rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(View.GONE);
		}
		// The type is lower-cased, so "B005" and "b005" both hide the raise-to-wake and
		// hand-switch rows.
		if(Common.userInfo.getDeviceType().toLowerCase().equals("b005")) {
			rootView.findViewById(R.id.ota_rl_raiseToWake).setVisibility(View.GONE);
			rootView.findViewById(R.id.ota_rl_handSwtich).setVisibility(View.GONE);
		}
		if(Common.userInfo.getDeviceType().toLowerCase().equals("b005") || Common.userInfo.getDeviceType().toLowerCase().equals("1668-06")) {
			btn_displaySetting.setVisibility(View.GONE);
		}
		// Reloaded on every resume rather than once in onCreateView.
		deviceAddress=spUtils.getSpString(DEVICE_MAC);
		DeviceType=spUtils.getSpInteger(DEVICE_TYPE);
		bt_toRemind.setVisibility(View.VISIBLE);
		
		changeTitleViewDisplay();
		// Same head-image refresh as changeHeadView: use ImageUtils' stored bitmap, or fall back
		// to the bundled zallelin_head drawable when it returns null.
		Bitmap bitmap = ImageUtils.findHeadBitmap(getActivity());
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		
		MyCicleView myCicleView=new MyCicleView(bitmap);
		titleView.setHeadView(myCicleView);
	}
	
	private void changeTitleViewDisplay() {
		titleView.showLoginStatus(spUtils.getSpInteger(loginType));
	}
	
	private void initView(View rootView) {
		btn_sos = (Button) rootView.findViewById(R.id.button_sos);
		btn_sos.setOnClickListener(this);
		shv_googleFit = (ShSwitchView) rootView.findViewById(R.id.shSwitchView_googleFit);
		// Restores the switch from the saved flag before its listener is attached.
		if(spUtils.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT)) {
			shv_googleFit.setOn(true);
		}
		shv_googleFit.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			@Override
			public void onSwitchStateChange(boolean on) {
				// Turning the switch on saves the flag first. All stored records for the saved MAC
				// are uploaded only when GoogleFitUtils.connectGoogle returns true. Turning it off
				// only clears the flag.
				if (on) {
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, true);
					if (GoogleFitUtils.connectGoogle(getActivity())) {
						String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
						ArrayList<SportData> list = DbDao.getDBdao(getContext()).queryAllData(mac);
						GoogleFitUtils.insertSportData(list,getActivity());
					}
				} else {
					spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, false);
				}
			}
		});
		btn_displaySetting = (Button) rootView.findViewById(R.id.button_displaySetting);
		btn_displaySetting.setOnClickListener(this);
		Button button_googleFit = (Button) rootView.findViewById(R.id.button_googleFit);
		button_googleFit.setOnClickListener(this);
		// Unlike the checks in onResume, this comparison is case-sensitive.
		if (Common.userInfo.getDeviceType().equals("1810") || Common.userInfo.getDeviceType().equals("1751-06")) {
			btn_displaySetting.setVisibility(View.GONE);
		}
		btn_photo = (Button) rootView.findViewById(R.id.button_photo);
		btn_photo.setOnClickListener(this);
		rg_distance=(RadioGroup) rootView.findViewById(R.id.rg_distance);
		rg_TimeMode=(RadioGroup) rootView.findViewById(R.id.rg_timeMode);
		unitMode=spUtils.getSpInteger("DISTANCE_UNITMODE");
		timeMode=spUtils.getSpInteger("DISTANCE_TIME_MODE");
		// Checked before the listeners are attached, so the stored selection does not fire them
		// and send a command at start-up.
		rg_distance.check(unitMode==0?R.id.rb_unit_km:R.id.rb_unit_mile);
		rg_TimeMode.check(timeMode==0?R.id.rb_timeMode_12:R.id.rb_timeMode_24);
		rg_distance.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Any id other than the km radio maps to 1, the mile setting.
				unitMode=checkedId==R.id.rb_unit_km?0:1;
				// Saved before the isRecevier check, so a unit reported by the device is also
				// persisted through this path.
				spUtils.setSpInteger("DISTANCE_UNITMODE", unitMode);
				// a change triggered by the device's own report is not sent back
				if (isRecevier) {
					return;
				}
				if (HomeActivity.mDevice!=null) {
					HomeActivity.mDevice.sendData(SendData.setDistanceUnit(unitMode));
				}
			}
		});
		shSwitchView=(ShSwitchView) rootView.findViewById(R.id.switchView_hand_light);
		// The saved state is applied before the listener is set, so start-up sends nothing.
		shSwitchView.setOn(spUtils.getSpBoolean(SharePrefenceUtils.SP_WRIST_ON,false));
		shSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(boolean on) {
				// The command goes through setValue, so it is dropped when the device is absent or
				// not connected, although the preference is still saved.
				enable=on?1:0;
				spUtils.setSpBoolean(SharePrefenceUtils.SP_WRIST_ON, on);
				setValue(SendData.setHandStatus( on, handType));
			}
		});
		radioGroup_hand=(RadioGroup) rootView.findViewById(R.id.rg_hand);
		rbRight=(RadioButton) rootView.findViewById(R.id.rb_hand_right);
		rbRight.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Only the newly checked radio acts. The one being unchecked gets isChecked false
				// and sends nothing. Each choice resends the current light state with the new
				// hand.
				if(isChecked){
					handType=0;
					byte[] value = SendData.setHandStatus(enable==1, 0);
					setValue(value);
					
				}
			}
		});
		rbLeft=(RadioButton) rootView.findViewById(R.id.rb_hand_left);
		rbLeft.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					handType=1;
					byte[] value = SendData.setHandStatus(enable==1, 1);
					setValue(value);
					
				}
			}
		});
		rootView.findViewById(R.id.bt_about_restart).setOnClickListener(this);
		rootView.findViewById(R.id.bt_about_resetFactory).setOnClickListener(this);
		rootView.findViewById(R.id.bt_about_debugMode).setOnClickListener(this);
		rg_TimeMode.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The 12-hour radio maps to 0 and anything else to 1. Storage and the echo guard
				// follow the same rules as the distance group.
				timeMode=checkedId==R.id.rb_timeMode_12?0:1;
				spUtils.setSpInteger("DISTANCE_TIME_MODE", timeMode);
				if (isRecevier) {
					return;
				}
				if (HomeActivity.mDevice!=null) {
					HomeActivity.mDevice.sendData(SendData.setTimeMode(timeMode));
				}
			}
		});
		// First request of the chain: the 0x4F reply in MyRecevier then calls getTimeMode.
		getDistanceUnit();
		rootView.findViewById(R.id.button_usersetting_device_info).setOnClickListener(this);
		rootView.findViewById(R.id.button_userinfo_set).setOnClickListener(this);
		
		bt_toRemind=(Button) rootView.findViewById(R.id.button_userinfo_sport);
		bt_toRemind.setOnClickListener(this);
		
		titleView=(MyTitleView) rootView.findViewById(R.id.myTitleView_usersetting);
		titleView.setbackground(R.drawable.userinfo_title);
		bt_bondDevice=(Button) rootView.findViewById(R.id.button_usersetting_device_info);
		Drawable drawable = getResources().getDrawable(
				R.drawable.title_left);
		
		titleView.setTitleLeftDrawable(drawable);
		
		titleView.setRightListener(this);
		titleView.setLeftListener(new MyTitleView.TitleLeftOnclikListener() {
			
			@Override
			public void leftOnclick() {
				// The left title button opens or closes the host's SlidingMenu.
				SlidingMenu slidingMenu=(SlidingMenu) getActivity().findViewById(R.id.slidingmenu);
				slidingMenu.toggle();
			}
		});
		titleView.setHeadViewVisable();
		Bitmap bitmap = ImageUtils.findHeadBitmap(getActivity());
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		MyCicleView myCicleView=new MyCicleView(bitmap);
		titleView.setHeadView(myCicleView);
		
		// `qq` and `sit` are boolean preference keys. Only the `qq` switch is shown and wired
		// here.
		boolean isQQon=spUtils.getSpBoolean(qq);
		boolean isWeChaton=spUtils.getSpBoolean(sit);
		qqSwitch=(ShSwitchView) rootView.findViewById(R.id.shSwitchView_qq);
		qqSwitch.setOn(isQQon);
		qqSwitch.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
			
			@Override
			public void onSwitchStateChange(boolean on) {
				// Read on each toggle, so a login made meanwhile counts.
				String token=spUtils.getSpString(TOKEN);
				// With no stored token, the login dialog is shown and the preference is left
				// unchanged.
				if (token==null) {
					toLoginByQQ();
					return;
				}
				spUtils.setSpBoolean(qq, on);
			}
		});
	}

	private void getDistanceUnit() {
		// Sends whenever a device object exists, with no isConnected check, unlike setValue.
		if (HomeActivity.mDevice!=null) {
			HomeActivity.mDevice.sendData(SendData.getDistanceUnit());
		}
	}
	
	private void getTimeMode() {
		if (HomeActivity.mDevice!=null) {
			HomeActivity.mDevice.sendData(SendData.getTimeMode());
		}
	}
	
	/**
	 * Confirming starts shareTools.qqLogin, whose outcome returns through ShareSuccess or
	 * ShareFailed. Cancelling turns the switch back off.
	 */
	protected void toLoginByQQ() {
		new AlertDialog.Builder(getActivity())
		.setMessage("是否登录QQ")
		.setTitle("暂未绑定QQ")
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				shareTools.qqLogin();
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				qqSwitch.setOn(false);
			}
		})
		.create().show();
	}
	
	/**
	 * Both branches build an equal intent (same action, category and request code 0), so cancel
	 * matches the PendingIntent that setRepeating registered. When on, the broadcast repeats
	 * hourly from DateUtil.getAlarmTime and wakes the device.
	 */
	protected void setAlarm(boolean b) {
		Intent intent = new Intent("android.intent.action.ALARM_RECEIVER");
		intent.addCategory("android.intent.category.jstylelife");
		PendingIntent pendingIntent = PendingIntent.getBroadcast(getActivity(), 0,
				intent, 0);
		if (b) {
			alarmManager.setRepeating(
					AlarmManager.RTC_WAKEUP,
					DateUtil.getAlarmTime(getActivity()),
					AlarmManager.INTERVAL_HOUR,
					pendingIntent);
		} else {
			alarmManager.cancel(pendingIntent);
		}
	}
	
	/**
	 * Re-renders the title bar's round head image. A stored bitmap is used when present, otherwise
	 * the default drawable.
	 */
	public void changeHeadView() {
		Bitmap bitmap = ImageUtils.findHeadBitmap(getActivity());
		if(bitmap==null){
			bitmap=BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		MyCicleView myCicleView=new MyCicleView(bitmap);
		titleView.setHeadView(myCicleView);
	}
	
	private void showRestartDialog() {
		
		new AlertDialog.Builder(getActivity())
		.setMessage(getActivity().getString(R.string.restart_title))
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setCancelable(true)
		.setPositiveButton(R.string.restart_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The restart command is sent only when a device exists and is connected.
				// Otherwise confirming does nothing.
				if (HomeActivity.mDevice != null) {
					if (HomeActivity.mDevice.isConnected()) {
						isRest = true;
						byte[] value = SendData.reStart();
						HomeActivity.mDevice.sendData(value);
					}
				}
			}
		})
		.setNegativeButton(R.string.restart_no, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create().show();
	}
	
	@Override
	public void onClick(View view) {
		// Child activities opened here go through the overridden startActivity, so they get the
		// push transition.
		switch (view.getId()) {
		case R.id.button_userinfo_set:// 用户信息
			Intent intent = new Intent(getActivity(), SetUserInfoActivity.class);
			intent.putExtra("isShow", true);
			startActivity(intent);
			break;
		case R.id.button_usersetting_device_info:
			// The device chooser opens only after location permission is granted. onFail does
			// nothing.
			PermissionsUtils.getNewPermission_Location(getActivity(),new PermissionsUtils.PermissionsUtilsListener() {
				@Override
				public void onSuccess() {
					Intent intent = new Intent(getActivity(), ChoseDeviceActivity.class);
					intent.putExtra("isShow", true);
					intent.putExtra("next", "next");
					startActivity(intent);
				}
				@Override
				public void onFail() {
				}
			});
			break;
		case R.id.button_userinfo_sport:
			startActivity(new Intent(getActivity(), RemindActivity.class));
			break;
		case R.id.bt_about_restart:
			showRestartDialog();
			break;
		case R.id.button_photo:

			// command that switches the device into camera mode
			byte[] value=new byte[16];
			// The other 13 bytes stay zero. Photo2Activity opens even when no device exists, in
			// which case nothing is sent.
			if (HomeActivity.mDevice!=null) {
				value[0]=(byte) 0x90;
				value[1]=1;
				value[15]=(byte) 0x91;
				HomeActivity.mDevice.sendData(value);
			}
			startActivity(new Intent(getContext(), Photo2Activity.class));
			break;
		case R.id.bt_about_resetFactory:
			showResetDialog();
			break;
		case R.id.bt_about_debugMode:
			startActivity(new Intent(getContext(), DebugModeActivity.class));
			break;
		case R.id.button_displaySetting:
			startActivity(new Intent(getActivity(), ScreenSettingActivity.class));
			break;
		case R.id.button_sos:
			startActivity(new Intent(getActivity(),SOSActivity.class));
			break;
		case R.id.button_googleFit:
			break;
		default:
			break;
		}
	}

	/**
	 * Builds write access for step and distance deltas. With no last signed-in account it launches
	 * sign-in and returns false. Otherwise it hands over to subscribe and returns true. Any
	 * exception is printed and yields false.
	 */
	public boolean connectGoogle() {
		try {
			fitnessOptions =
					FitnessOptions.builder()
							.addDataType(DataType.TYPE_STEP_COUNT_DELTA, FitnessOptions.ACCESS_WRITE)
							.addDataType(DataType.TYPE_DISTANCE_DELTA, FitnessOptions.ACCESS_WRITE)
							.build();
			activity = getActivity();
			GoogleSignInAccount account = GoogleSignIn.getLastSignedInAccount(activity);
			if (account == null) {
				signIn();
				return false;
			} else {
				subscribe(account, fitnessOptions);
			}
			return true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	private void signIn() {
		GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
				.requestEmail()
				.build();
		GoogleSignInClient mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
		Intent signInIntent = mGoogleSignInClient.getSignInIntent();
		// Started on the host activity, so the result goes to the host's onActivityResult with
		// request code GOOGLE_SIGN_IN.
		activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == GOOGLE_SIGN_IN) {
			// Success needs both RESULT_OK and a true result from GoogleFitUtils.connectGoogle.
			// Anything else shows the failure toast, turns the switch off (passing true) and
			// clears the saved flag.
			if (resultCode == Activity.RESULT_OK && GoogleFitUtils.connectGoogle(getActivity())) {
				try {
					// On a successful sign-in result, the account is subscribed through
					// GoogleFitUtils and every stored record for the saved MAC is uploaded. An
					// ApiException from getResult ends the handling with nothing changed.
					if (zzh.getSignInResultFromIntent(data).isSuccess()) {
						Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
						GoogleSignInAccount account = task.getResult(ApiException.class);
						GoogleFitUtils.subscribe(account,GoogleFitUtils.fitnessOptions,getActivity());
						String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
						ArrayList<SportData> mArrayList = DbDao.getDBdao(getContext()).queryAllData(mac);
						GoogleFitUtils.insertSportData(mArrayList,getActivity());
					}
				} catch (ApiException e) {
				}
			} else {
				Toast.makeText(getContext(),"Authorization failed", Toast.LENGTH_SHORT).show();
				shv_googleFit.setOn(false, true);
				spUtils.setSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT, false);
			}
		}
	}

	/**
	 * A null account does nothing. Missing Fit permissions are requested with request code 111 on
	 * the host activity. When permissions are already held, step and distance recording
	 * subscriptions are started.
	 */
	private void subscribe(GoogleSignInAccount account,FitnessOptions fitnessOptions) {
		if (account == null) {
			return;
		}
		if (!GoogleSignIn.hasPermissions(account, fitnessOptions)) {
			GoogleSignIn.requestPermissions(
					activity,
					111,
					account,
					fitnessOptions);
		} else {
			subscriptionData();
		}
	}

	/**
	 * Re-reads the last signed-in account and returns if there is none. A toast names the data
	 * type on success, and failure is ignored.
	 */
	private void subscribe(final DataType dataType) {
		if (GoogleSignIn.getLastSignedInAccount(activity) == null) {
			return;
		}

		Fitness.getRecordingClient(activity, GoogleSignIn.getLastSignedInAccount(activity))
				.subscribe(dataType)
				.addOnSuccessListener(
						new OnSuccessListener<Void>() {
							@Override
							public void onSuccess(Void aVoid) {
								Toast.makeText(activity,"datatype:" + dataType.getName() + " subscription OK!", Toast.LENGTH_SHORT).show();
							}
						})
				.addOnFailureListener(
						new OnFailureListener() {
							@Override
							public void onFailure(Exception e) {
							}
						});

	}

	/**
	 * Returns a one-point DataSet over [startTime, endTime] in milliseconds. For calories or heart
	 * rate, `value` must be a Float and fills the given field. For other types an Integer goes to
	 * setIntValues, and anything else is cast to Float for setFloatValues. For example, a step
	 * delta of Integer 120 becomes setIntValues(120).
	 */
	private DataSet createDataForRequest(DataType dataType, Field field, Object value, long startTime, long endTime) {
		DataSource dataSource = new DataSource.Builder()
				.setAppPackageName(activity)
				.setDataType(dataType)
				.setStreamName("streamName")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSet dataSet = DataSet.create(dataSource);
		DataPoint dataPoint = dataSet.createDataPoint().setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
		if ((dataType == DataType.TYPE_CALORIES_EXPENDED) || (dataType == DataType.TYPE_HEART_RATE_BPM)) {
			dataPoint.getValue(field).setFloat((Float) value);
		} else {
			if (value instanceof Integer) {
				dataPoint = dataPoint.setIntValues((Integer) value);
			} else {
				dataPoint = dataPoint.setFloatValues((Float) value);
			}
		}
		dataSet.add(dataPoint);
		return dataSet;
	}

	/**
	 * Starts the step subscription and then the distance subscription. Each reports on its own.
	 */
	private void subscriptionData(){
		subscribe(DataType.TYPE_STEP_COUNT_DELTA);
		subscribe(DataType.TYPE_DISTANCE_DELTA);
	}

	/**
	 * Writes the set to Fit history under the account last signed in for this context and shows a
	 * toast for success or failure. The returned Task lets callers chain further work.
	 */
	private Task<Void> insertDataToFitness(DataSet dataSet){
		return Fitness.getHistoryClient(getActivity(), GoogleSignIn.getLastSignedInAccount(getContext()))
				.insertData(dataSet)
				.addOnCompleteListener(new OnCompleteListener<Void>() {
					@Override
					public void onComplete(Task<Void> task) {
						if (task.isSuccessful()) {
							Toast.makeText(getActivity(),"Data insert was successful!", Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(getActivity(),"There was a problem inserting the dataset.", Toast.LENGTH_SHORT).show();
						}
					}
				});

	}

	/**
	 * Builds step, distance and calorie sets, one point per SportData record. Only the step set is
	 * passed to insertDataToFitness, and only when it has points.
	 */
	private void InsertDataTask(ArrayList<SportData> arrayList) {
		DataSource dataSource = new DataSource.Builder()
                .setAppPackageName(getActivity())
				.setDataType(DataType.TYPE_STEP_COUNT_DELTA)
				.setStreamName(" - step count")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSource dataSource1 = new DataSource.Builder()
                .setAppPackageName(getActivity())
				.setDataType(DataType.TYPE_DISTANCE_DELTA)
				.setStreamName(" - distance count")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSource dataSource2 = new DataSource.Builder()
                .setAppPackageName(getActivity())
				.setDataType(DataType.TYPE_CALORIES_EXPENDED)
				.setStreamName(" - calories count")
				.setType(DataSource.TYPE_RAW)
				.build();
		DataSet stepDataSet = DataSet.create(dataSource);
		DataSet distanceDataSet = DataSet.create(dataSource1);
		DataSet caloriesDataSet = DataSet.create(dataSource2);
		for (int i = 0; i < arrayList.size(); i++) {
			SportData sportData = arrayList.get(i);
			// Each record covers a 15-minute slot: the date's millis plus the time bucket's
			// millis, ending 15*60*1000 = 900000 ms later.
			long startTime = DateUtil.getDateLong(sportData.getDate()) + DateUtil.getTimeLong(sportData.getTime_bucket());
			long endTime = startTime + 15 *60*1000;
			try {
				DataPoint dataPoint = stepDataSet.createDataPoint()
						.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
				dataPoint.getValue(Field.FIELD_STEPS).setInt(sportData.getSteps());
				stepDataSet.add(dataPoint);
				DataPoint dataPoint1 = distanceDataSet.createDataPoint()
						.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
				// Distances above 5000 are written as 7000. For example, 6000 becomes 7000 while
				// 4000 stays 4000.
				dataPoint1.getValue(Field.FIELD_DISTANCE).setFloat(sportData.getDistance() > 5000 ? 7000 : sportData.getDistance());
				distanceDataSet.add(dataPoint1);
				DataPoint dataPoint2 = caloriesDataSet.createDataPoint()
						.setTimeInterval(startTime, endTime, TimeUnit.MILLISECONDS);
				// Calories are capped at 500, so 620 becomes 500.
				dataPoint2.getValue(Field.FIELD_CALORIES).setFloat(sportData.getCalorie() > 500 ? 500 : sportData.getCalorie());
				caloriesDataSet.add(dataPoint2);
			} catch (Exception e) {
				 // 创建Calendar对象
                Calendar cStart = Calendar.getInstance();
                // A record that throws is logged with its start and end as local "year-month-day
                // hour:minute". Calendar.MONTH counts from 0, hence the +1. The loop then
                // continues.
                cStart.setTimeInMillis(startTime);
				String start = String.format("%d-%d-%d %d:%d", // 设置日历显示格式
                        cStart.get(Calendar.YEAR), cStart.get(Calendar.MONTH) + 1,
                        cStart.get(Calendar.DAY_OF_MONTH),
                        cStart.get(Calendar.HOUR_OF_DAY), cStart.get(Calendar.MINUTE));
				 Calendar cEnd = Calendar.getInstance();
	             cEnd.setTimeInMillis(endTime);
	             String end = String.format("%d-%d-%d %d:%d", // 设置日历显示格式
                        cEnd.get(Calendar.YEAR), cEnd.get(Calendar.MONTH) + 1,
                        cEnd.get(Calendar.DAY_OF_MONTH),
                        cEnd.get(Calendar.HOUR_OF_DAY), cEnd.get(Calendar.MINUTE));
				Log.e("step","steps:" + sportData.getSteps() + "start:" + start + "end:" + end);
			}
		}

		if (!stepDataSet.isEmpty()) {
			insertDataToFitness(stepDataSet);
		}
	}

	private void showResetDialog() {
		new AlertDialog.Builder(getActivity())
		.setMessage(getActivity().getString(R.string.Restore_factory_tips))
		.setTitle(getActivity().getString(R.string.Restore_factory))
		.setIconAttribute(android.R.attr.alertDialogIcon)
		.setCancelable(true)
		.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Nothing happens unless a device exists and is connected. In that case local data
				// is wiped first and the reset command is sent last.
				if (HomeActivity.mDevice!=null) {
					if (HomeActivity.mDevice.isConnected()) {
						isRest = true;
						// Sport and sport-detail rows are deleted for the saved MAC. The DBHelper
						// calls below take no MAC and clear their tables as a whole.
						String mac = spUtils.getSpString(SharePrefenceUtils.DEVICE_MAC);
						DbDao.getDBdao(getContext()).deleteData(mac);
						new SportDetailDao(getContext()).deleteData(mac);
						DBHelper dbHelper = DBHelper.getDbHelper(getContext());
						dbHelper.deleteGpsTracks();
						dbHelper.deleteGpsTrackDetails();
						dbHelper.deleteHrAndBp();
						dbHelper.deletePPGDatas();
						HomeActivity.mDevice.sendData(SendData.resetFactoryMode());
					}
				}
			}
		})
		.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		})
		.create().show();
	}
	
	@Override
	public void ShareSuccess(String date,String openId) {
	}

	@Override
	public void ShareFailed() {
		// A failed share login turns the switch back off. ShareSuccess leaves the switch and
		// preference as they are.
		qqSwitch.setOn(false);
	}

	@Override
	public void rightOnclick() {
		spUtils.setSpInteger(loginType, 0);
		((MainFragmentActivity) getActivity()).removeFragment();
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		getActivity().startActivity(intent);
		getActivity().finish();
	}
	
	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	private void registerFilter() {
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		receiver=new MyRecevier();
		getActivity().registerReceiver(receiver, intentFilter);
	}

	/**
	 * Reads the device's byte packet from the broadcast extra. Packets under 2 bytes are dropped,
	 * and the first byte selects the reply type.
	 */
	class MyRecevier extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				final byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (value == null || value.length < 2) {
					return;
				}
				if (value[0]==0x4F) {
					// The flag stays true only when the reported unit differs from unitMode. In
					// that case check fires the group listener, which stores the value but does
					// not send it back. Example: unitMode 0 with a reported 1 switches to the mile
					// radio without sending.
					isRecevier=true;
					spUtils.setSpInteger("DISTANCE_UNITMODE", (int) value[1]);
					if (unitMode==(int)value[1]) {
						isRecevier=false;
					}
					rg_distance.check(value[1]==0?R.id.rb_unit_km:R.id.rb_unit_mile);
					isRecevier=false;
					// The unit reply triggers the time-mode request, so the two arrive in order
					// after start-up.
					getTimeMode();
				} else if (value[0] == 0x38) {
					isRecevier=true;
					spUtils.setSpInteger("DISTANCE_TIME_MODE", (int) value[1]);
					if (timeMode==(int)value[1]) {
						isRecevier=false;
					}
					rg_TimeMode.check(value[1]==0?R.id.rb_timeMode_12:R.id.rb_timeMode_24);
					isRecevier=false;
				} else if (value[0] == 0x3b && value.length >= 3) {
					enable=ResolveData.getLowValue(value[1]);
					handType=ResolveData.getLowValue(value[2]);
					shSwitchView.setOn(enable==1?true:false);
					// Checking a radio whose state changes fires its listener, which sends
					// setHandStatus back to the device through setValue.
					if( handType== 0){
						rbRight.setChecked(true);
					} else {
						rbLeft.setChecked(true);
					}
				}
			}
		}
	}

	/**
	 * Sends only while a device exists and is connected. Otherwise the bytes are dropped silently.
	 */
	private void setValue(byte[] value) {
		if(HomeActivity.mDevice!=null ){
			if(HomeActivity.mDevice.isConnected()){
				HomeActivity.mDevice.sendData(value);
			}
		}
	}
}
