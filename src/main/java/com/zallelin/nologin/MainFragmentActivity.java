/*
 * Hosts a sliding side menu whose buttons swap one content fragment at a time into a single frame,
 * and relays broadcasts to and from the bracelet object kept in HomeActivity.mDevice. onCreate
 * registers DisplayReceiver for data, descriptor-write, SMS and phone-state actions and builds the
 * view. After that, onClick sets the numeric type, showSelector highlights the matching button and
 * startTransaction replaces the frame's content. The connect paths (outsideConnectBLE,
 * enableBluetooth, enableConnect) show the shared progressDialog and arm a 20-second timer, and
 * either a descriptor-write broadcast or that timer dismisses and clears the dialog. Preferences
 * read through spUtil supply the user id, name, saved device address and device type.
 */
package com.zallelin.nologin;

import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.telephony.SmsMessage;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.MyCicleView;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.dfu.OtaActivity;
import com.zallelin.nologin.entity.SOSContacts;
import com.zallelin.nologin.fragment.Frangmentj087;
import com.zallelin.nologin.fragment.HeartFragment;
import com.zallelin.nologin.gpstrack.GpsTrackFragment;
import com.zallelin.nologin.javabeans.SOSHttpReturn;
import com.zallelin.nologin.utils.AmapLocationUtils;
import com.zallelin.nologin.utils.AppManager;
import com.zallelin.nologin.utils.DeviceConstant;
import com.zallelin.nologin.utils.ImageUtils;
import com.zallelin.nologin.utils.SOSHttpUtils;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MainFragmentActivity extends BaseActivity implements View.OnClickListener{
	private BraceletDevice device;
	private Timer timer;
	private SharePrefenceUtils spUtil;
	private String isFirst = "isFirstNew";
	private String spName = "zallelin_userinfo";
	private String spUserName = "userinfo_name";
	private String DEVICE_TYPE = "device_type";
	/**
	 * Codes compared with the integer stored under DEVICE_TYPE to pick the home content and
	 * whether the heart menu entry is shown.
	 */
	private int DEVICE_J064 = 0;
	private int DEVICE_J055 = 1;
	private int DEVICE_J080 = 3;
	private int DEVICE_J087 = 4;
	private int DEVICE_B018 = 5;
	private int DEVICE_B005 = 2;
	DisplayReceiver displayReceiver;
	IntentFilter filter = new IntentFilter();
	int uid = 0;
	private TimerTask task;
	/**
	 * Device type for which showHomeFragment last put home content in the frame; it starts at 1
	 * and removeLastFragment compares it with the stored type on every resume.
	 */
	private int lastFragment = 1;
	/**
	 * Selected menu page, 0 for home through 6 for GPS track; startTransaction and showSelector
	 * both switch on this value.
	 */
	private int type;
	private SportPlanActivity sportPlanActivity;
	private OtaActivity ota;
	private ImageView iv_head;
	private Button bt_home;
	private Button bt_plan;
	private Button bt_history;
	private Button bt_setting;
	private Button bt_about;
	private Button bt_gpsTrack;
	private Button bt_heart;
	private SlidingMenu slidingMenu;
	private ScrollView menu;
	private HeartFragment heartFragment;
	private GpsTrackFragment gpsTrackFragment;
	private UserinfoActivity userActivity;
	private HistoryActivity historyActivity;
	/**
	 * Time of the last back-key prompt in onKeyDown; it starts at 0, so the first press on the
	 * home page always counts as outside the 2000 ms window.
	 */
	private long downMills;
	public HomeActivity homeActivity;
	private Frangmentj087 frangmentj087;
	private TextView tv_name;
	private MyCicleView headView;
	public static int width;
	private BluetoothAdapter mBluetoothAdapter;
	private BluetoothManager mBluetoothManager;
	/**
	 * Fragment currently placed in the frame; startTransaction returns early, without committing,
	 * when the chosen page is already this one.
	 */
	Fragment previous_fragment;
	private TextView tv_display;
	/**
	 * Shared connecting dialog. It is set to null after each dismissal, so every connect path
	 * rebuilds it when null before calling show.
	 */
	private ProgressDialog progressDialog ;
	private AlertDialog dialog;
	/**
	 * Static so the firmware prompt callback in onStart and other classes can start transactions;
	 * it is assigned in initView.
	 */
	public static FragmentManager fragmentManager;
	/**
	 * Set to true when the user accepts the firmware update prompt in onStart.
	 */
	public static boolean isContinueUpdate;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// AppManager's killAllActivity runs before this activity is added to the list, so the call
		// cannot act on this activity.
		AppManager.getInstance().killAllActivity();
		AppManager.getInstance().addActivity(this);
		setContentView(R.layout.activity_slide);
		spUtil = new SharePrefenceUtils(this,SharePrefenceUtils.SP_NAME);
		// The first-launch flag is written once; later launches find it already true and skip the
		// write.
		if(!spUtil.getSpBoolean(isFirst)){
			spUtil.setSpBoolean(isFirst, true);
		}
		displayReceiver = new DisplayReceiver();
		// Data frames are checked for the contact alert, descriptor writes end a pending connect,
		// and SMS and call-state events are forwarded to the bracelet.
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("onDescriptorWrite");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.addAction("android.intent.action.PHONE_STATE");
		registerReceiver(displayReceiver, filter);
		// initView must run after spUtil is created, because it reads the stored user name from
		// preferences.
		initView();

		mBluetoothManager = (BluetoothManager)getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = mBluetoothManager.getAdapter();
		// Built here but only shown by the connect paths; the receiver and the timer may null it,
		// and later callers then rebuild it.
		progressDialog=new ProgressDialog(MainFragmentActivity.this);
		progressDialog.setMessage(getResources().getString(R.string.connectting));
		progressDialog.setCancelable(false);

		// When an id is stored it must parse as a decimal int; when none is stored, uid stays 0
		// and Common.uid receives 0.
		if (spUtil.getSpString(SharePrefenceUtils.SP_USER_ID) != null) uid = Integer.parseInt(spUtil.getSpString(SharePrefenceUtils.SP_USER_ID));
		Common.uid = uid;
	}


	/**
	 * Toggles the link: a connected device is disconnected. Otherwise Bluetooth being off opens
	 * the enable dialog, and a saved address starts enableConnect. With no saved address only a
	 * toast is shown.
	 */
	public void outsideConnectBLE(){
		if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()){
			HomeActivity.mDevice.disconnectedDevice();
		}else{
			if(!mBluetoothAdapter.isEnabled()){
				enableBluetooth();
			}else{
				String address = spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC);
				if(address==null){
					Toast.makeText(getApplicationContext(), getString(R.string.No_binding_bracelet), Toast.LENGTH_SHORT).show();
				}else{
					enableConnect();
				}	
			}
		}
	}
	
	
	@Override
	protected void onStart() {
		super.onStart();
		// The update-success flag defaults to true, so the prompt appears on every start only
		// while the flag is stored as false.
		if(!spUtil.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true))
		{
			//有新版本,显示提示信息
			new android.app.AlertDialog.Builder(MainFragmentActivity.this)
			.setMessage(getResources().getString(R.string.Find_New_firmware_version2))
			.setTitle(getResources().getString(R.string.Firmware_Update))
			.setIconAttribute(android.R.attr.alertDialogIcon)
			.setCancelable(true)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

				// onClick returns early when the menu is closed, so the type is set first and a
				// second transaction is started. With the menu open, onClick already switches to
				// the OTA page and this call returns early because previous_fragment is already
				// ota. With the menu closed, this call is the one that shows the page.
				public void onClick(DialogInterface dialog, int which) {
					isContinueUpdate = true;
					type = 4;
					MainFragmentActivity.this.onClick(bt_about);
					FragmentTransaction transaction = fragmentManager.beginTransaction();
					startTransaction(transaction);
				}
			})
			.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {

				public void onClick(DialogInterface dialog, int which) {

				}
			})
			.create().show();
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		

	}
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; it dispatches on the intent action
	 * string.
	 */
	class DisplayReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)){
				byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if(value==null){
					return;
				}
				// The array needs at least two bytes. Only frames starting with 57 followed by 0
				// send the alert to the contacts.
				if(value[0] == 57 && value[1] == 0)
				{
					spUtil.getSpString(SharePrefenceUtils.SP_USER_ID);


					// Each contact in Common.sosList gets its own request carrying the last
					// coordinates from AmapLocationUtils, so the bracelet can receive one reply
					// per contact. An empty list sends nothing.
					if(Common.sosList.size()!=0){
						for(SOSContacts contact :Common.sosList){
							SOSHttpUtils.sendToSOSContacts(contact.getUid(), AmapLocationUtils.lat, AmapLocationUtils.lng, new SOSHttpUtils.SOSQueryCallbackInterface(){
								@Override
								public void callback(SOSHttpReturn soshr) {
									// A message code of 1 counts as delivered. A null result or
									// any other code sends the negative reply, and either reply is
									// sent only while the device is connected.
									if(soshr!=null&&soshr.getMsgCode()==1){
										if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected())
											HomeActivity.mDevice.sendData(SendData.sendSOSReply(true));
									}else{
										if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected())
											HomeActivity.mDevice.sendData(SendData.sendSOSReply(false));
									}
								}
							});
						}
					}

				}
			}else if(action.equals("onDescriptorWrite")){
				// A descriptor write ends the connect attempt. Cancelling the timer and nulling it
				// stops the 20-second timeout from reporting a failure.
				if(timer!=null){
					timer.cancel();
					timer=null;
				}
				if(progressDialog!=null){
					// Dismissal is skipped once the activity is destroyed, but the reference is
					// cleared either way so the next connect builds a new dialog.
					if(!isDestroyed())
					progressDialog.dismiss();
					progressDialog=null;

				}
			}else if(action.equals("android.provider.Telephony.SMS_RECEIVED")){
				// The SMS reminder setting is re-read from preferences on each broadcast. Each PDU
				// is decoded and forwarded separately, so a message split over three PDUs produces
				// three forwards.
				HomeActivity.isSmsClock = spUtil.getSpBoolean(HomeActivity.SP_SMS);
				Bundle bundle = intent.getExtras();
				Object[] pdus = (Object[]) bundle.get("pdus");
				for (Object pdu : pdus) {
					SmsMessage message = SmsMessage.createFromPdu((byte[]) pdu);
					String phoneNum=message.getDisplayOriginatingAddress();
					String content=message.getDisplayMessageBody();
					if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()&&HomeActivity.isSmsClock){
						SendData.smsAlarm(0,phoneNum, content,MainFragmentActivity.this);
					}
				}

			}else if(action.equals("android.intent.action.PHONE_STATE")){
				// The call state comes from HomeActivity.tm rather than from the intent. The
				// number and state are forwarded only while the device is connected and the phone
				// reminder setting is on.
				int state = HomeActivity.tm.getCallState();
				String phonenumber = intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
				HomeActivity.isPhoneClock = spUtil.getSpBoolean(HomeActivity.SP_PHONE);
				if(HomeActivity.mDevice!=null&&HomeActivity.mDevice.isConnected()&&HomeActivity.isPhoneClock){
					SendData.phoneAlarm(0,state,phonenumber,MainFragmentActivity.this);
				}
			}
		}

	}

	/**
	 * Arms a one-shot timeout for the current connect attempt. The task runs on the Timer's own
	 * thread, so toasts and device calls are posted to the UI thread with runOnUiThread.
	 */
	private void startConnectTimer(){


		timer = new Timer();
		task = new TimerTask() {

			public void run() {
				// A dialog still showing after 20 s means no descriptor write arrived. In that
				// case the dialog is dismissed and cleared before the failure is reported.
				if(progressDialog.isShowing()){
					if(!isDestroyed())
					progressDialog.dismiss();
					progressDialog=null;
					runOnUiThread(new Runnable() {
						public void run() {

							// A timer field that is still set selects the failure path, which
							// toasts, disconnects and clears HomeActivity.mDevice. If another path
							// already nulled the timer, only the disconnected toast is shown.
							if(timer!=null){
								Toast.makeText(getApplicationContext(), getString(R.string.connected_failed), Toast.LENGTH_SHORT).show();
								if(HomeActivity.mDevice!=null){
									HomeActivity.mDevice.disconnectedDevice();
									HomeActivity.mDevice=null;
								}
							}else{
								Toast.makeText(getApplicationContext(), getString(R.string.disonnected), Toast.LENGTH_SHORT).show();
							}
						}
					});

				}


			}
		} ;
		// connection timeout after 20s
		timer.schedule(task, 20*1000);

	}
	/**
	 * Commits the first page before wiring the buttons; type is still 0 here, so the frame starts
	 * with the home content chosen by showHomeFragment.
	 */
	private void initView() {
		tv_display=(TextView) findViewById(R.id.tv_display);
		fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		startTransaction(transaction);

		
		bt_home = (Button) findViewById(R.id.button_menu_home);
		bt_home.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		bt_plan.setOnClickListener(this);
		bt_history = (Button) findViewById(R.id.button_menu_track);
		bt_history.setOnClickListener(this);
		bt_setting = (Button) findViewById(R.id.button_menu_usersetting);
		bt_setting.setOnClickListener(this);
		bt_about = (Button) findViewById(R.id.button_menu_ota);	
		bt_about.setOnClickListener(this);
		bt_gpsTrack = (Button) findViewById(R.id.button_menu_GPS);	
		bt_gpsTrack.setOnClickListener(this);
		bt_heart = (Button) findViewById(R.id.button_menu_heart);
		bt_heart.setOnClickListener(this);
		bt_plan = (Button) findViewById(R.id.button_menu_plan);
		slidingMenu = (SlidingMenu) findViewById(R.id.slidingmenu);
		tv_name = (TextView) findViewById(R.id.textView_menu_name);
		String name = spUtil.getSpString(spUserName);
		tv_name.setText(name);
		menu = (ScrollView) findViewById(R.id.include);
		iv_head = (ImageView) findViewById(R.id.imageView_menu_head);
		// On API 19 and above, a spacer at the top of the menu is sized to the status bar height
		// and kept invisible.
		if (Build.VERSION.SDK_INT >= 19) {
			int statusBarHeight = ScreenUtils.getStatusBarHeight(this);
			TextView status_view = (TextView) menu.findViewById(R.id.status_view_menu);
			status_view.setHeight(statusBarHeight);
			status_view.setVisibility(View.INVISIBLE);
		}
	}
	/**
	 * Uses the saved head image or the bundled default drawable, drawn through MyCicleView. An
	 * empty stored name falls back to DeviceConstant.DEFUALT_USER_NAME.
	 */
	private void setHeadView() {
		Bitmap bt = ImageUtils.findHeadBitmap(getApplicationContext());
		if(bt==null){
			bt = BitmapFactory.decodeResource(getResources(), R.drawable.zallelin_head);
		}
		headView = new MyCicleView(bt);
		iv_head.setImageDrawable(headView);
		String name = spUtil.getSpString(spUserName);
		if(TextUtils.isEmpty(name)){
			name = DeviceConstant.DEFUALT_USER_NAME;
		}
		tv_name.setText(name);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshing the head view on every resume picks up name or picture changes made while
		// another page or activity was in front.
		setHeadView();
		removeLastFragment();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		
	}

	/**
	 * The heart menu entry is visible only when the stored device type equals DEVICE_B018 (5);
	 * every other value hides it.
	 */
	private void showHeartMenu() {
		int device_number = spUtil.getSpInteger(DEVICE_TYPE);
		if(device_number==DEVICE_B018){
			bt_heart.setVisibility(View.VISIBLE);
		}else{
			bt_heart.setVisibility(View.GONE);
		}
	}
	/**
	 * Acts only when the stored type differs from lastFragment and lastFragment is DEVICE_J087.
	 * For example, with lastFragment 4 and stored type 1, Frangmentj087 is removed and nulled so
	 * that the next home selection builds fresh content.
	 */
	private void removeLastFragment() {
		int device_number = spUtil.getSpInteger(DEVICE_TYPE);
		if(device_number==lastFragment){
			return ;
		}
		if(lastFragment!=DEVICE_J087){
			return ;
		}
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		switch (lastFragment) {
		case 0:
		case 1:
		case 3:
			if (homeActivity != null) {
				transaction.remove(homeActivity);
				homeActivity = null;
			}
			break;
		case 4:
			if (frangmentj087 != null) {
				transaction.remove(frangmentj087);
				frangmentj087 = null;
			}
			break;
		}
		// commitAllowingStateLoss lets this commit run even if the activity's state has already
		// been saved.
		transaction.commitAllowingStateLoss();
	}

	@Override
	public void onClick(View v) {
		// Menu taps are ignored while the sliding menu is closed. An unknown id keeps the previous
		// type but still re-runs the highlight and transaction.
		if(!slidingMenu.isOpen){
			return;
		}
		switch (v.getId()) {
		case R.id.button_menu_home:
			type = 0;
			break;
		case R.id.button_menu_plan:
			type = 1;
			break;
		case R.id.button_menu_track:
			type = 2;
			break;
		case R.id.button_menu_usersetting:
			type = 3;
			break;
		case R.id.button_menu_ota:
			type = 4;
			break;
		case R.id.button_menu_heart:
			type = 5;
			break;
		case R.id.button_menu_GPS:
			type = 6;
			break;
		default:
			break;
		}
		showSelector();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		startTransaction(transaction);
		// Toggling after the switch closes the menu that was open for the tap.
		slidingMenu.toggle();
	}

	private void showSelector() {
		// All seven buttons are cleared first so only the button matching type keeps the selector
		// background; a type outside 0 to 6 leaves none highlighted.
		bt_home.setBackgroundColor(Color.TRANSPARENT);
		bt_plan.setBackgroundColor(Color.TRANSPARENT);
		bt_heart.setBackgroundColor(Color.TRANSPARENT);
		bt_history.setBackgroundColor(Color.TRANSPARENT);
		bt_setting.setBackgroundColor(Color.TRANSPARENT);
		bt_about.setBackgroundColor(Color.TRANSPARENT);
		bt_gpsTrack.setBackgroundColor(Color.TRANSPARENT);
		switch (type) {
		case 0:
			bt_home.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 1:
			bt_plan.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 2:
			bt_history.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 3:
			bt_setting.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 4:
			bt_about.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 5:
			bt_heart.setBackgroundResource(R.drawable.menu_selector);
			break;
		case 6:
			bt_gpsTrack.setBackgroundResource(R.drawable.menu_selector);
			break;

		default:
			break;
		}
	}

	/**
	 * Removes the home fragment if one exists; the transaction is committed even when it holds no
	 * operation.
	 */
	public void removeFragment() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		if (homeActivity != null) {
			transaction.remove(homeActivity);
		}
		transaction.commit();
	}

	/**
	 * Each page fragment is created on first use and reused afterwards. Selecting the page already
	 * in the frame returns before commit, so the transaction passed in is simply dropped.
	 */
	private void startTransaction(FragmentTransaction transaction) {
		switch (type) {
		case 0:{
			showHomeFragment(transaction);
		}
		break;
		case 1:{
			if (sportPlanActivity == null) {
				sportPlanActivity = new SportPlanActivity();
			} 
			if(previous_fragment==sportPlanActivity){
				return;
			}
			transaction.replace(R.id.home_framelayout, sportPlanActivity);
			transaction.show(sportPlanActivity);
			previous_fragment = sportPlanActivity;
		}
		break;
		case 2:{
			if (historyActivity == null) {
				historyActivity = new HistoryActivity();
				// The first creation of the history page adds it and then replaces the frame with
				// it in the same transaction.
				transaction.add(R.id.home_framelayout, historyActivity);
			} 
			if(previous_fragment==historyActivity){
				return;
			}
			transaction.replace(R.id.home_framelayout, historyActivity);
			previous_fragment = historyActivity;
		}
		break;
		case 3:{
			if (userActivity == null) {
				userActivity = new UserinfoActivity();
			}
			if(previous_fragment==userActivity){
				return;
			}
			transaction.replace(R.id.home_framelayout, userActivity);
			transaction.show(userActivity);
			previous_fragment = userActivity;
		}
		break;
		case 4:{
			if (ota == null) {
				ota = new OtaActivity();
			}
			if(previous_fragment==ota){
				return;
			}
			transaction.replace(R.id.home_framelayout, ota);
			transaction.show(ota);
			previous_fragment = ota;
		}
		break;
		case 5:{
			if(heartFragment==null){
				heartFragment = new HeartFragment();
			}
			if(previous_fragment==heartFragment){
				return;
			}
			transaction.replace(R.id.home_framelayout, heartFragment);
			transaction.show(heartFragment);
			previous_fragment = heartFragment;
		}
		break;
		case 6:{
			if(gpsTrackFragment==null){
				gpsTrackFragment = new GpsTrackFragment();
			}
			if(previous_fragment==gpsTrackFragment){
				return;
			}
			transaction.replace(R.id.home_framelayout, gpsTrackFragment);
			transaction.show(gpsTrackFragment);
			previous_fragment = gpsTrackFragment;
		}
		}
		transaction.commit();
	}

	/**
	 * A stored device type of 4 picks Frangmentj087, and any other value picks HomeActivity.
	 * lastFragment is updated only when a replace actually happens, since the early returns skip
	 * that line.
	 */
	private void showHomeFragment(FragmentTransaction transaction) {
		int device_number = spUtil.getSpInteger(DEVICE_TYPE);
		if(device_number==DEVICE_J087){
			if (frangmentj087 == null) {
				frangmentj087 = new Frangmentj087();
			}
			if(previous_fragment==frangmentj087){
				return;
			}
			transaction.replace(R.id.home_framelayout, frangmentj087);
			transaction.show(frangmentj087);
			previous_fragment = frangmentj087;
		}else{
			if (homeActivity == null) {
				homeActivity = new HomeActivity();
			}
			if(previous_fragment==homeActivity){
				return;
			}
			transaction.replace(R.id.home_framelayout, homeActivity);
			transaction.show(homeActivity);
			previous_fragment = homeActivity;
		}
		lastFragment = device_number;
	}

	/**
	 * Queues a hide for each non-null page among home, plan, history, user, OTA, J087 and GPS; the
	 * caller must commit the transaction.
	 */
	private void hideFragment(FragmentTransaction transaction) {
		if (homeActivity != null) {
			transaction.hide(homeActivity);
		}

		if (sportPlanActivity != null) {
			transaction.hide(sportPlanActivity);
		}

		if (historyActivity != null) {
			transaction.hide(historyActivity);
		}
		if(userActivity != null){
			transaction.hide(userActivity);
		}
		if(ota!=null){
			transaction.hide(ota);
		}
		if(frangmentj087!=null){
			transaction.hide(frangmentj087);
		}
		if(gpsTrackFragment!=null){
			transaction.hide(gpsTrackFragment);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// Google sign-in results are forwarded to userActivity, which exists only after the
		// user-settings page (type 3) has been opened once.
		case UserinfoActivity.GOOGLE_SIGN_IN:
			userActivity.onActivityResult(requestCode, resultCode, data);
			break;
		}
	}

	boolean isExit = false;
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		// Back on any page other than home switches to home and consumes the key. On home, a press
		// more than 2000 ms after the last prompt shows the toast and sets isBackPressed. For
		// example, a press at 10000 ms prompts, and a press at 11000 ms falls through to super,
		// whose onBackPressed sees isBackPressed set and exits.
		if(keyCode==KeyEvent.KEYCODE_BACK){
			FragmentTransaction transaction = fragmentManager.beginTransaction();
			if(type!=0){
				type = 0;
				startTransaction(transaction);
				return true;
			}else{
				isExit=true;
			}
			if(isExit){
				if(System.currentTimeMillis()-downMills>2000){
					downMills=System.currentTimeMillis();
					isBackPressed = true;
					Toast.makeText(this, getString(R.string.press_again), Toast.LENGTH_SHORT).show();
					return true;
				}
			}

		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A connected device is disconnected. Otherwise the dialog is shown, a new BraceletDevice is
	 * built for the saved address (replacing any existing object) and the 20-second timeout
	 * starts.
	 */
	public void enableConnect() {
		if(HomeActivity.mDevice!=null){
			if(HomeActivity.mDevice.isConnected()){
				HomeActivity.mDevice.disconnectedDevice();
			}else{
				if(progressDialog==null){
					progressDialog=new ProgressDialog(MainFragmentActivity.this);
					progressDialog.setMessage(getResources().getString(R.string.connectting));
					progressDialog.setCancelable(false);
				}
				progressDialog.show();
				HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC));
				startConnectTimer();
			}
		}else{
			if(progressDialog==null){
				progressDialog=new ProgressDialog(MainFragmentActivity.this);
				progressDialog.setMessage(getResources().getString(R.string.connectting));
				progressDialog.setCancelable(false);
			}
			progressDialog.show();
			HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC));
			startConnectTimer();
		}
	}

	private void enableBluetooth(){
		// The dialog is built once and reused by later calls; it cannot be cancelled, so the user
		// must choose ok or cancel.
		if(dialog==null){
			dialog=new AlertDialog.Builder(this)
					.setTitle(getString(R.string.turn_bluetooth_title))
					.setMessage(getString(R.string.turn_bluetooth_txt))
					.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// After requesting enable, the handler pauses 2000 ms on the calling
							// thread, then connects to the saved address if one is stored.
							mBluetoothAdapter.enable();
							try {
								Thread.sleep(2000);
							} catch (Exception e) {

							}
							String address = spUtil.getSpString(SharePrefenceUtils.DEVICE_MAC);
							if(address==null){
								return;
							}else{
								// An existing device that is not connected is reconnected through
								// connected(address), while a missing one is created anew. An
								// existing connected device gets neither the dialog nor the timer.
								if(HomeActivity.mDevice!=null){
									if(!HomeActivity.mDevice.isConnected()){
										if(progressDialog==null){
											progressDialog=new ProgressDialog(MainFragmentActivity.this);
											progressDialog.setMessage(getResources().getString(R.string.connectting));
											progressDialog.setCancelable(false);
										}
										progressDialog.show();
										HomeActivity.mDevice.connected(address);
										startConnectTimer();
									}
								}else{
									if(progressDialog==null){
										progressDialog=new ProgressDialog(MainFragmentActivity.this);
										progressDialog.setMessage(getResources().getString(R.string.connectting));
										progressDialog.setCancelable(false);
									}
									progressDialog.show();
									HomeActivity.mDevice = new BraceletDevice(getApplicationContext(), address);
									startConnectTimer();
								}	
							}
						}
					})
					.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							Toast.makeText(getApplicationContext(), getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
						}
					})
					.create();
			dialog.setCancelable(false);
		}
		dialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering matches the registration in onCreate; a pending connect timeout is
		// cancelled so it cannot fire after destruction.
		unregisterReceiver(displayReceiver);
		if(timer!=null){
			timer.cancel();
		}
	}
	/**
	 * Posts the delayed reset of isBackPressed for onBackPressed; the exit path clears its pending
	 * callbacks.
	 */
	Handler handler = new Handler();
	boolean isBackPressed = false;
	@Override
	public void onBackPressed() {
		// The first back press shows a toast and opens a 3-second window. A second press inside
		// that window cancels the pending reset and calls AppManager's killAllActivity.
		if(!isBackPressed){
			isBackPressed = true;
			Toast.makeText(MainFragmentActivity.this, R.string.press_again, Toast.LENGTH_SHORT).show();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					isBackPressed = false;
				}
			}, 3*1000);
		}else{
			handler.removeCallbacksAndMessages(null);
			AppManager.getInstance().killAllActivity();
		}
	}
}
