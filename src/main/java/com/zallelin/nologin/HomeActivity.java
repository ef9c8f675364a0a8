/*
 * Runs the home screen of a Bluetooth wristband app: an activity view with steps per quarter hour,
 * a sleep view running from noon to noon, and a heart-rate view hosted in a child fragment. Band
 * replies arrive as broadcasts in BandReceiver, which parses them, stores them through DbDao and
 * SportDetailDao, and redraws. A pull-to-refresh starts a day-by-day sync: refreshData sets
 * sendDay, updateData asks for one day's detail, the receiver collects and saves it and calls
 * sendTotalData, the totals reply calls sendNextDay, and the loop counts down to 0 and then shows
 * today again. The static fields mDevice, spUtil, deviceAddress and tm are shared with other
 * classes, and spUtil is only set once onCreateView has run.
 */
package com.zallelin.nologin;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.zallelin.nologin.ble.BraceletDevice;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.customview.CicleProgress;
import com.zallelin.nologin.customview.MyTitleView;
import com.zallelin.nologin.customview.ShareDialog;
import com.zallelin.nologin.customview.SlidingMenu;
import com.zallelin.nologin.db.DbDao;
import com.zallelin.nologin.db.SportDetailDao;
import com.zallelin.nologin.entity.SportData;
import com.zallelin.nologin.fragment.SetPlanGoalFragment;
import com.zallelin.nologin.ppg.B005HealthFragment;
import com.zallelin.nologin.ppg.BPHistoryActivity;
import com.zallelin.nologin.ppg.J1632Fragment;
import com.zallelin.nologin.ppg.J1751Fragment;
import com.zallelin.nologin.ppg.PPG2Activity;
import com.zallelin.nologin.utils.DateUtil;
import com.zallelin.nologin.utils.GoogleFitUtils;
import com.zallelin.nologin.utils.NotificationListener;
import com.zallelin.nologin.utils.ResolveData;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;
import com.zallelin.nologin.utils.Tools;

import java.io.File;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.ColumnValue;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.ColumnChartView;

public class HomeActivity extends Fragment implements View.OnClickListener,
		MyTitleView.TitleLeftOnclikListener, MyTitleView.TitleRightOnclikListener, SwipeRefreshLayout.OnRefreshListener,
		ShareDialog.shareFinishListener {

	private static final double KM_TO_MILE = 0.6213712;
	/**
	 * Message code the handler answers by stopping the swipe spinner.
	 */
	static final int REFRESH_COMPLETE = 0X0110;
	private static final String TAG = "HomeActivity";
	/**
	 * Static preference wrapper set in onCreateView; getSwitch and MyPhoneListener read it, so
	 * they depend on onCreateView having run first.
	 */
	public static SharePrefenceUtils spUtil;
	/**
	 * Opened on the same preference file as spUtil; used for the distance unit and the
	 * fitness-sync switch.
	 */
	SharePrefenceUtils spUtils;
	/**
	 * Preference keys for the call and SMS reminder switches, read into isPhoneClock and
	 * isSmsClock by initDevice.
	 */
	public static String SP_PHONE = "zallelin_phone";
	public static String SP_SMS = "zallelin_sms";
	public static boolean isSmsClock,isPhoneClock,isQQ;
	private MyTitleView titleView;

	/**
	 * Shared band connection; every send is guarded by a null check except in enableSleep and the
	 * receiver's reply branches, and initDevice asks the host activity to connect while it is
	 * null.
	 */
	public static BraceletDevice mDevice;


	private BandReceiver receiver;

	private TextView tv_totalSleep, tv_deepSleep, tv_lightSleep, tv_date,
			tv_RunnningTime, tv_step, tv_goal, tv_Distance, tv_cicleBottom,
			tv_cicleCenter, tv_caloire, tv_sleep, tv_dataTips,
			tv_sleepDataTips,tv_sleepGoal,tv_distanceUnit;
	
	private Typeface typeFace;// 自定义字体
	private SwipeRefreshLayout mSwipeLayout;
	private ImageView bt_share;
	protected Bitmap bmp;
	private Bitmap overlay;
	private BitmapDrawable bgbitMAP;
	// 用一个集合来保存获取到的数据，byte[5]为0时清空集合再添加数据，
	// byte[5]等于95时解析数据，否则继续添加到集合中
	private ArrayList<byte[]> datas;
	/**
	 * Totals record for the day being synced; sendTotalData creates a fresh one per day, and the
	 * receiver's totals branch returns early while it is still null.
	 */
	public SportData totalData;
	private SportDetailDao detailDao;
	/**
	 * distanceMode 0 shows kilometres and any other value shows miles; it is loaded from
	 * "DISTANCE_UNITMODE" and replaced when the band sends a unit frame.
	 */
	private int NEEDUPDATE = 15,distanceMode;
	/**
	 * Day currently on screen, in DateUtil.getformatDay format; every database query and the date
	 * label are keyed on it.
	 */
	private String dayOfHome;
	/**
	 * showType is one of the TYPE_ constants and starts at 0 (activity); sendDay is the day index
	 * the sync loop requests and counts down to 0.
	 */
	private int showType,sendDay=29;
	/**
	 * Totals for the shown day as returned by findTodayData in onCreateView; live-count frames
	 * overwrite its fields and write it back through detailDao.
	 */
	private SportData todaySportData;
	private int count, totalStep;
	private String lastSendDay;  
	/**
	 * True while real-time heart measuring is on; it sets the start/stop button text and keeps
	 * runnable_twinkle blinking, and a disconnect resets it.
	 */
	private boolean isEnableHeart;
	private RadioButton rb_heart;
	private Button bt_startHeart,bt_toHeartHistory;

	public static TelephonyManager tm;
	public String version;

	private ViewFlipper viewFlipper_top,viewFlipper;
	private ImageView iv_cicleTop,iv_auto_heart_set;
	private Button iv_next, iv_prev;// 切换“前一天”和“后一天”按钮
	/**
	 * Band MAC address read from the preference key "address"; it is the key for all stored sport
	 * and sleep rows.
	 */
	public static String deviceAddress;
	private BluetoothAdapter mBluetoothAdapter;
	private DbDao dbDao;
	private int j;
	private ColumnChartView columnChartViewSport;
	private CicleProgress cicleProgress;
	private Button home_sport, home_sleep;
	private RelativeLayout relativeLayoutSport;
	private ColumnChartView mColumnView;

    public static String spName = "zallelin_userinfo";

	/**
	 * Created without a looper argument, so it posts to the looper of the thread that builds the
	 * fragment; it also runs the bpm blinking runnable, and onDestroy clears it.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == REFRESH_COMPLETE) {
				mSwipeLayout.setRefreshing(false);
			}
			// Message 9 drops the band connection and tells the user it is disconnected.
			if (msg.what == 9) {
				if (mDevice != null) {
					mDevice.disconnectedDevice();
				}
				Toast.makeText(getActivity(), getResources().getString(R.string.disonnected), Toast.LENGTH_SHORT).show();
			}
		}
	};

	/**
	 * Heart fragment now added to the container; initView picks it, showTodayData may swap it, and
	 * the receiver casts it to pass heart readings on.
	 */
	Fragment which_fragment = null;

	/**
	 * Reads a boolean switch through the static spUtil, which throws a NullPointerException if
	 * onCreateView has not yet assigned it.
	 */
	public static boolean getSwitch(String s) {
		return spUtil.getSpBoolean(s);
	}

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The permission request is asynchronous and its result is not waited for; the share
        // button writes a screenshot file, which needs this permission.
        if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(getActivity(), new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE },
                    1);
        }


		spUtils = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		distanceMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
		// Inflated without a parent, so the root takes no layout parameters from the container.
		View view = inflater.inflate(R.layout.fragment_home, null);
		final BluetoothManager bluetoothManager = (BluetoothManager)getActivity().getSystemService(
				Context.BLUETOOTH_SERVICE);
		// Without Bluetooth the host activity is finished and the bare view is returned, before
		// any view, DAO or receiver is set up.
		if (bluetoothManager == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.ble_not_supported), Toast.LENGTH_LONG)
					.show();
			getActivity().finish();
			return view;
		}
		mBluetoothAdapter = bluetoothManager.getAdapter();

		if (mBluetoothAdapter == null) {
			Toast.makeText(getActivity(), getResources().getString(R.string.ble_not_supported), Toast.LENGTH_LONG)
					.show();
			getActivity().finish();
			return view;
		}

		// generateSleepChartData reads entries 0 to 2 of this array for the Y-axis labels, so it
		// needs at least three entries and must be loaded before the first sleep chart is drawn.
		sleepStrings = getActivity().getResources().getStringArray(R.array.sleep_array);
		spUtil = new SharePrefenceUtils(getActivity(), SharePrefenceUtils.SP_NAME);
		tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
		// initView has to run before findTodayData, which writes into its views and charts, and
		// detailDao, dbDao and deviceAddress are needed by that first query.
		initView(view);
		detailDao = new SportDetailDao(getActivity());
		dbDao = DbDao.getDBdao(getActivity().getApplication());
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		registerFilter();
		initDevice();
		todaySportData = findTodayData();
		toggleNotificationListenerService();
		return view;
	}
	/**
	 * Disabling and then re-enabling the notification listener component, both times without
	 * killing the app, makes the system drop its binding to that service and bind to it again.
	 */
	private void toggleNotificationListenerService() {
		PackageManager pm = getActivity().getPackageManager();
        pm.setComponentEnabledSetting(new ComponentName(getActivity(), NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, PackageManager.DONT_KILL_APP);

        pm.setComponentEnabledSetting(new ComponentName(getActivity(), NotificationListener.class),
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED, PackageManager.DONT_KILL_APP);
    }
	/**
	 * Loads the stored totals for dayOfHome and redraws the chart for the current mode; the text
	 * figures are refreshed only in activity mode, and the totals record is returned to the
	 * caller.
	 */
	private SportData findTodayData() {
		SportData data;
		data = detailDao.findDetailData(deviceAddress, dayOfHome);

		// Sleep spans midnight, so the night is built from buckets at or after 12:00 on the shown
		// day plus buckets before 12:00 on the next day; because the two ranges never overlap,
		// keying by time bucket cannot collide.
		if (showType == TYPE_SLEEP) {
			ArrayList<SportData> sleepList_12 = dbDao.queryData(deviceAddress, dayOfHome);
			ArrayList<SportData> sleepList_0 = dbDao.queryData(deviceAddress, DateUtil.getNextDay(dayOfHome));
			HashMap<String, SportData> sleepMap = new HashMap<String, SportData>();
			for (SportData sportData : sleepList_12) {
				String time_Bucket = sportData.getTime_bucket();
				// Date.compareTo returns -1 only when the bucket is earlier, so this keeps buckets
				// from noon onward.
				if (DateUtil.getTimeDate(time_Bucket).compareTo(DateUtil.getTimeDate("12:00")) != -1) {
					sleepMap.put(time_Bucket, sportData);
				}
			}
			for (SportData sportData : sleepList_0) {
				String time_Bucket = sportData.getTime_bucket();
				if (DateUtil.getTimeDate(time_Bucket).before(DateUtil.getTimeDate("12:00"))) {
					sleepMap.put(time_Bucket, sportData);
				}
			}
			generateSleepChartData(sleepMap);
		} else {
			showSportView(dbDao.queryData(deviceAddress, dayOfHome));
		}

		if (showType == TYPE_ACTIVITY) {
			// Stored calories were divided by 100 when saved, and displayTextData divides again,
			// so they are scaled back first: a stored 123.45 becomes 12345 and is shown as 123.45.
			displayTextData(data.getSteps(), data.getCalorie() * 100, data.getTime(), data.getDistance());
		}
		return data;

	}
	private void showSportView(ArrayList<SportData> detailDatas) {
		// The top of 2000 matches the cap that generateColumnChartData puts on each bar, so the
		// tallest bar fills the chart.
		initColumnChartView(columnChartViewSport,2000);
			ColumnChartData data = generateColumnChartData(detailDatas);

			columnChartViewSport.setColumnChartData(data);
	}
	/**
	 * Fixes the viewport from 0 to maxValue vertically and up to 96 horizontally, one unit per
	 * quarter-hour column (96 × 15 minutes = 24 hours); automatic calculation is turned off so the
	 * library does not rescale to the data, and the left edge comes from the chart's current
	 * maximum viewport.
	 */
	private void initColumnChartView(ColumnChartView chartView,float maxValue) {
		Viewport viewport = new Viewport(chartView.getMaximumViewport());
		viewport.bottom = 0;
		viewport.top = maxValue;
		viewport.right = 96;
		chartView.setViewportCalculationEnabled(false);
		chartView.setMaximumViewport(viewport);
		chartView.setCurrentViewport(viewport, false);
	}


	private String[] sleepStrings;

	/**
	 * Draws 96 quarter-hour columns from noon to noon using the time bucket for each index, adds
	 * up deep and light minutes, and fills the circle, the percentage and the three duration
	 * labels.
	 */
	private void generateSleepChartData(HashMap<String, SportData> sleepMap) {
		tv_sleepDataTips.setVisibility(View.VISIBLE);
		List<Column> listColumns = new ArrayList<>();
		List<AxisValue> axisValues = new ArrayList<>();
		List<AxisValue> labelValues = new ArrayList<>();
		int totalDeepSleep = 0, totalLightSleep = 0;
		for (int i = 0; i < 96; i++) {
			List<ColumnValue> columnValues = new ArrayList<>();
			// Hour labels go on every fourth column and wrap after midnight: i=0 gives 12, i=44
			// gives 23, i=48 gives 12+12-24=0, and i=92 gives 11.
			if (i % 4 == 0) {
				int sleepHour = 12 + i / 4 - i / 48 * 24;
				axisValues.add(new AxisValue(i).setLabel((sleepHour + "").toCharArray()));
			}
			String timeBucket = DateUtil.timeBucketHistory(i);
			SportData sportData = sleepMap.get(timeBucket);
			if (sportData ==null) {
				columnValues.add(new ColumnValue(0f, getResources().getColor(R.color.Home_sleepcolumn_color)));
			}else {
				totalDeepSleep += sportData.getDeepSleep();
				totalLightSleep += sportData.getLightSleep();
				int sleepQuality = sportData.getSleepQuilty();
				Log.i(TAG, "generateSleepChartData: " + sportData.getDate()+" " + timeBucket +" "+sleepQuality);
				// The cap keeps bars under the 190 viewport top set below; the raise to 12 keeps a
				// bucket that has sleep minutes but zero quality visible as a short bar.
				if (sleepQuality > 180) {  // 如果睡眠质量大于180,就设为180
					sleepQuality = 180;
				}
				if (sleepQuality == 0 && (sportData.getDeepSleep()!=0 ||sportData.getLightSleep() !=0)) {
					sleepQuality = 12; //如果睡眠质量为0,但是深睡或者浅睡却不为0。设为12
				}
				columnValues.add(new ColumnValue(sleepQuality, getResources().getColor(R.color.Home_sleepcolumn_color)));
			}
			Column column = new Column(columnValues);
			column.setHasLabelsOnlyForSelected(true);
			listColumns.add(column);
		}
		ColumnChartData columnChartData = new ColumnChartData(listColumns);
		// 设置X轴数值
		Axis axisX = new Axis();
		axisX.setValues(axisValues);
		axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));
		// 设置Y轴的数值
		Axis axisY = new Axis().setHasLines(true).setTextSize(10);
		//分段文字代表的Y值
		for (int i = 1; i < 4; i++) {
			// Y labels sit at 60, 120 and 180, one for each of the first three sleep strings.
			labelValues.add(new AxisValue(i * 60).setLabel((sleepStrings[i-1].toCharArray())));
		}

		axisY.setInside(false);  //睡眠文字显示在数轴外部
		axisY.setValues(labelValues); //设置label
		//设置分割线
		axisY.setHasLeftLines(false);
		//修改颜色
		axisY.setTextColor(getResources().getColor(R.color.black)).setMaxLabelChars(6);
		columnChartData.setAxisXBottom(axisX);
		columnChartData.setAxisYLeft(axisY);
		mColumnView.setColumnChartData(columnChartData);

		// Totals are in minutes: 450 minutes shows 7.5 hours, and with 150 of them deep the ratio
		// is 0.333…, formatted as a percentage "33%" and shown as "33"; with no sleep the ratio is
		// set to 0 so nothing is divided by zero.
		int sleepTime = totalDeepSleep + totalLightSleep;
		// The "no sleep data" hint is shown at the start and hidden only once the night has some
		// minutes.
		if (sleepTime!=0) {
			tv_sleepDataTips.setVisibility(View.INVISIBLE);
		}
		float sleepTimeHour = sleepTime*1.f/60;
		tv_cicleCenter.setText(sleepTimeHour+"");
		float goal = sleepTime==0?0:(float)totalDeepSleep/sleepTime;
		NumberFormat nt = NumberFormat.getPercentInstance();
		String goalStr = nt.format(goal);
		goalStr = goalStr.replace("%", "");
		// 设置进度条
		initColumnChartView(mColumnView, 190f);
		cicleProgress.startAnim(goal);
		// sec2Time takes seconds, so the minute totals are multiplied by 60.
		tv_totalSleep.setText("" + Tools.sec2Time(sleepTime * 60));
		String deepSleepTime = Tools.sec2Time(totalDeepSleep * 60);
		String lightSleepTime = Tools.sec2Time(totalLightSleep * 60);
		tv_deepSleep.setText(deepSleepTime);
		tv_lightSleep.setText(lightSleepTime);
		tv_sleepGoal.setText(goalStr);
	}
	/**
	 * Builds one step column per list position, so the records must be in quarter-hour order from
	 * midnight for the bars to line up with the hour labels; a null or empty list gives 96 zero
	 * bars, and a shorter list stops early with fewer bars.
	 */
	private ColumnChartData generateColumnChartData(ArrayList<SportData> detailDatas) {
		tv_dataTips.setVisibility(View.VISIBLE);
		List<Column> listColumns = new ArrayList<Column>();
		List<AxisValue> axisValues = new ArrayList<AxisValue>();
		for (int i = 0; i < 96; i++) {
			List<ColumnValue> columnValues = new ArrayList<ColumnValue>();
			int value = 0;
			if (i % 4 == 0) {
				axisValues.add(new AxisValue(i).setLabel((i/4+"").toCharArray()));
			}
			// Any non-zero bucket hides the "no data" hint, and bars are capped at 2000 so a
			// 2500-step bucket is drawn at 2000.
			if (detailDatas!=null && detailDatas.size()!=0) {
				if (i >= detailDatas.size()) {
					break;
				}
				SportData sportData = detailDatas.get(i);
				if (sportData != null && sportData.getSteps() != 0) {
					value = sportData.getSteps();
					tv_dataTips.setVisibility(View.INVISIBLE);
				}
				if (value > 2000){
					value = 2000;
				}
				columnValues.add(new ColumnValue(value, getResources().getColor(R.color.Home_activitychart_color)));
			}else {
				value = 0;
				columnValues.add(new ColumnValue(value, getResources().getColor(R.color.Home_activitychart_color)));
			}

			Column column = new Column(columnValues);
			column.setHasLabelsOnlyForSelected(true);
			listColumns.add(column);
		}
		List<AxisValue> labelValues = new ArrayList<AxisValue>();
		// Y gridline labels at 400, 800, 1200, 1600 and 2000.
		for (int i = 1; i < 6; i++) {
			// 分段文字代表的Y值
			labelValues.add(new AxisValue(i * 400).setLabel(((i*400)+"").toCharArray()));
		}
		ColumnChartData columnChartData = new ColumnChartData(listColumns);
		// 设置X轴数值
		Axis axisX = new Axis();
		axisX.setValues(axisValues);
		axisX.setTextColor(getResources().getColor(R.color.Home_charttext_color));
		// 设置Y轴的数值
		Axis axisY = new Axis().setHasLines(true).setValues(labelValues);
		axisY.setHasLeftLines(false);
		// 修改颜色
		axisY.setTextColor(getResources().getColor(R.color.Home_charttext_color));

		columnChartData.setAxisXBottom(axisX);
		columnChartData.setAxisYLeft(axisY);
		return columnChartData;
	}

	/**
	 * When the tab is shown again it reloads the unit, reconnects if needed, jumps back to today,
	 * redraws, and starts a sync with the spinner on; changeDate runs while the spinner is still
	 * off, so today's real-time mode is requested before refreshData begins.
	 */
	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			distanceMode = spUtils.getSpInteger("DISTANCE_UNITMODE");
			initDevice();  
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
			changeDisplay();
			mSwipeLayout.setRefreshing(true);
			refreshData();
		}
		
	}

	/**
	 * Reloads the address and reminder switches on each call; with no band object it asks the host
	 * to connect unless the stored update-success flag is false (it counts as true when unset),
	 * and the cast needs the host to be MainFragmentActivity.
	 */
	private void initDevice() {
		deviceAddress = spUtil.getSpString(DEVICE_MAC);
		lastSendDay = spUtil.getSpString(LASTDAY);
		isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
		isSmsClock = spUtil.getSpBoolean(SP_SMS);
		if (mDevice == null) {

				boolean isSuccess = spUtil.getSpBoolean(SharePrefenceUtils.SP_IS_UPDATE_SUCCESS, true);
				if (isSuccess) {

					((MainFragmentActivity) getActivity()).outsideConnectBLE();

				}

		}
	}
	/**
	 * Re-syncs today's counters, but only while the band is connected.
	 */
	public void refreshQQ(){
		if(mDevice!=null && mDevice.isConnected()){
			//call refreshData() to refresh today step counter
			mSwipeLayout.setRefreshing(true);
			refreshData();
		}
	}
	@Override
	public void onResume() {

		super.onResume();
		// One-shot flag: it is cleared before syncing so that only the first resume after it is
		// set starts a sync.
		if(Common.isFirstTimeConnect){
			Common.isFirstTimeConnect = false; 
			mSwipeLayout.setRefreshing(true);
			refreshData();
		}		
	}

	/**
	 * 获取要发送的日期
	 */
	private int getSendDate() {
		ArrayList<String> saveDates = dbDao.getSaveDate(deviceAddress);
		if (saveDates.size() == 0) {
			return 29;
		}
		SimpleDateFormat sd = new SimpleDateFormat("yy-MM-dd");
		String lastSaveDate = saveDates.get(saveDates.size() - 1);
		long lateTime = 0;
		try {
			Calendar cal = Calendar.getInstance();
			cal.setTime(sd.parse(lastSaveDate));
			dbDao.deleteSpecificDayData(deviceAddress, cal);

			lateTime = sd.parse(lastSaveDate).getTime();
			long nowTime = System.currentTimeMillis();
			// Whole days by integer division from the parsed midnight to now; a date in the future
			// gives a negative value, which is clamped to 0.
			long time = (nowTime - lateTime) / (24 * 60 * 60 * 1000);

			if (time > 29) {
				time = 29;
			} else if (time <= 0) {
				time = 0;
			}
			return (int) (time + 1);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return 0;
	}

	/**
	 * All these actions go to one BandReceiver registered on the host activity, which tells them
	 * apart by string comparison; onDestroy unregisters it.
	 */
	private void registerFilter() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_SERVICES_DISCOVERED");
		filter.addAction("android.intent.action.PHONE_STATE");
		filter.addAction("android.provider.Telephony.SMS_RECEIVED");
		filter.addAction("onDescriptorWrite");
		receiver = new BandReceiver();
		getActivity().registerReceiver(receiver, filter);
	}


	FrameLayout fl_container;
	B005HealthFragment b005Fragment;
	J1632Fragment j1632Fragment;
	J1751Fragment j1751Fragment;
	LinearLayout ll_bpBlock,ll_hrBlock;
	private int lastType = -1;

	/**
	 * Looks up every view, sets fonts and listeners, and adds the heart fragment hidden, since the
	 * container starts out gone and only the heart tab shows it.
	 */
	private void initView(View view) {
		fl_container = (FrameLayout) view.findViewById(R.id.home_fl_fragmentContainer);
		b005Fragment = new B005HealthFragment();
		j1632Fragment = new J1632Fragment();
		j1751Fragment = new J1751Fragment();
		String deviceType = Common.userInfo.getDeviceType();
		FragmentTransaction t=getChildFragmentManager().beginTransaction();
		// The fragment is chosen by substring: types containing 1751 or 1770 get J1751, types
		// containing b005 in any case get B005, and all others, including a missing type, get
		// J1632; because the shorter patterns are tested first, "1668-06" and "1751-01" are caught
		// by "1668" and "1751".
		if (deviceType == null||deviceType.equals(""))
		{
			which_fragment = j1632Fragment;
		}
		else if (deviceType.contains("1618")){
			which_fragment = j1632Fragment;
		}
		else if (deviceType.contains("1632")) {
			which_fragment = j1632Fragment;
		}else if (deviceType.contains("1638")){
			which_fragment = j1632Fragment;
		}else if (deviceType.contains("1668")){
			which_fragment = j1632Fragment;
		}else if (deviceType.contains("1668-06")){
			which_fragment = j1632Fragment;
		}else if (deviceType.contains("1810")){
			which_fragment = j1632Fragment;
		}else if (deviceType.contains("1751")) {
			which_fragment = j1751Fragment;
		}else if (deviceType.contains("1770")) {
			which_fragment = j1751Fragment;
		}else if (deviceType.toLowerCase().contains("b005")) {
			which_fragment = b005Fragment;
		}else if (deviceType.contains("1751-01")) {
			which_fragment = j1751Fragment;
		}
		else {
			which_fragment = j1632Fragment;
		}
		t.add(R.id.home_fl_fragmentContainer, which_fragment);
			t.show(which_fragment);
		t.commit();
	    fl_container.setVisibility(View.GONE);

		ll_bpBlock = (LinearLayout) view.findViewById(R.id.home_ppg_ll_bpBlock);
		ll_hrBlock = (LinearLayout) view.findViewById(R.id.home_ppg_ll_hrBlock);

		typeFace = Typeface.createFromAsset(getActivity().getAssets(), "fangzheng.ttf");
		tv_cicleBottom = (TextView) view.findViewById(R.id.textView_cicleBottom);
		tv_cicleCenter = (TextView) view.findViewById(R.id.textView_cicleCenter);
		iv_cicleTop = (ImageView) view.findViewById(R.id.textView_cicleTop);

		tv_caloire = (TextView) view.findViewById(R.id.textView_j055_calorie);
		tv_Distance = (TextView) view.findViewById(R.id.textView_j055_distance);
		tv_distanceUnit = (TextView) view.findViewById(R.id.textview_j055_distanceUnit);
		tv_RunnningTime = (TextView) view.findViewById(R.id.textView_j055_time);
		tv_step = (TextView) view.findViewById(R.id.textView_j055_steps);
		tv_goal = (TextView) view.findViewById(R.id.textView_j055_goal);
		tv_sleepGoal = (TextView) view.findViewById(R.id.textView_sleep_goal);
		iv_auto_heart_set = (ImageView) view.findViewById(R.id.iv_autoheart_set);
		iv_auto_heart_set.setOnClickListener(this);

		setTextTypeface(tv_cicleCenter);

		setTextTypeface(tv_step);

		setTextTypeface(tv_goal);

		setTextTypeface(tv_caloire);

		setTextTypeface(tv_Distance);

		setTextTypeface(tv_RunnningTime);		
		
		setTextTypeface(tv_sleepGoal);
		
		datas = new ArrayList<byte[]>();
		tv_dataTips = (TextView) view.findViewById(R.id.tv_nodata_tips);
		tv_sleepDataTips = (TextView) view.findViewById(R.id.tv_nosleepdata_tips);
		titleView = (MyTitleView) view.findViewById(R.id.myTitleView_home);
		titleView.setLeftListener(this);
		titleView.setRightListener(this);

		viewFlipper = (ViewFlipper) view.findViewById(R.id.viewflipper);
		viewFlipper.setInAnimation(getActivity(),R.anim.push_right_in);

		Drawable drawableLeft = getResources().getDrawable(R.drawable.title_left);
		titleView.setTitleLeftDrawable(drawableLeft);

		Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth);
		titleView.setTitleRightDrawable(drawable);
		// If has connected the device, change the bluetooth sign
		if (mDevice != null) {
			Drawable drawable1 = getResources().getDrawable(R.drawable.home_bluetooth_connected);
			titleView.setTitleRightDrawable(drawable1);
		} else {
			Drawable drawable1 = getResources().getDrawable(R.drawable.home_bluetooth);
			titleView.setTitleRightDrawable(drawable1);
		}
		mSwipeLayout = (SwipeRefreshLayout) view.findViewById(R.id.myswipe);
		mSwipeLayout.setColorSchemeResources(android.R.color.holo_blue_bright,
				android.R.color.holo_green_light, android.R.color.holo_orange_light,
				android.R.color.holo_red_light);
		mSwipeLayout.setOnRefreshListener(this);

		iv_next = (Button) view.findViewById(R.id.imageView_home_right);
		iv_next.setOnClickListener(this);
		iv_prev = (Button) view.findViewById(R.id.imageView_home_left);
		iv_prev.setOnClickListener(this);
		tv_date = (TextView) view.findViewById(R.id.textView_home_date);
		// dayOfHome starts as today, so the label below shows "today" and the next-day button is
		// hidden, because no day after today can be viewed.
		dayOfHome = DateUtil.getformatDay(new Date());

		tv_deepSleep = (TextView) view.findViewById(R.id.textView_deepsleep_time);
		tv_lightSleep = (TextView) view.findViewById(R.id.textView_lightsleep_time);
		tv_totalSleep = (TextView) view.findViewById(R.id.textView_totalsleep_time);

		setTextTypeface(tv_deepSleep);

		setTextTypeface(tv_lightSleep);

		setTextTypeface(tv_totalSleep);

		columnChartViewSport = (ColumnChartView) view.findViewById(R.id.home_data_relativeLayout);
		columnChartViewSport.setZoomEnabled(false);

		mColumnView = (ColumnChartView) view.findViewById(R.id.home_data_sleep);
		String now = DateUtil.getformatDay(new Date());
		if (now.equals(dayOfHome)) {
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			iv_next.setVisibility(View.GONE);
		} else {
			iv_next.setEnabled(true);
			iv_next.setVisibility(View.VISIBLE);
			// When the first two characters match today's, the first three are cut off to give a
			// shorter label.
			if (dayOfHome.substring(0, 2).equals(now.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}
		}

		cicleProgress = (CicleProgress) view.findViewById(R.id.cicleProgress1);
		bt_share = (ImageView) view.findViewById(R.id.button_home_share);
		bt_share.setOnClickListener(this);
		rl_home_top = (RelativeLayout) view.findViewById(R.id.rl_home_top);

		RadioGroup rg = (RadioGroup) view.findViewById(R.id.rg_home);
		rb_heart = (RadioButton) view.findViewById(R.id.rb_heart);
		// Each radio choice only sets showType; changeDisplay then swaps the panels and reloads.
		rg.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.rb_sport:
					showType = TYPE_ACTIVITY;
					break;
				case R.id.rb_heart:
					showType = TYPE_HEART;
					
					break;
				case R.id.rb_sleep:
					showType = TYPE_SLEEP;
					break;
				default:
					break;
				}
				changeDisplay();
			}
		});
		
		viewFlipper_top = (ViewFlipper) view.findViewById(R.id.viewFlipper_home_top);
		
		tv_bpm = (TextView) view.findViewById(R.id.textView_ciclebpm);
		setTextTypeface(tv_bpm);
		bt_startHeart = (Button) view.findViewById(R.id.bt_b018_startheart);
		bt_startHeart.setOnClickListener(this);
		
		bt_toHeartHistory = (Button) view.findViewById(R.id.bt_b018_tohearthistory);
		bt_toHeartHistory.setOnClickListener(this);

	}

	
	private void setTextTypeface(TextView tv){
		tv.setTypeface(typeFace);
	}
	
	private static final int TYPE_ACTIVITY = 0;// 显示运动
	private static final int TYPE_SLEEP = 1;// 显示睡眠
	private static final int TYPE_HEART = 2;// 显示心率
	private RelativeLayout rl_home_top;
	/**
	 * Shows the panel for showType, reloads its data, and colours the circle for that mode.
	 */
	protected void changeDisplay() {

		showTodayData();
		int textColor = 0;
		
		switch (showType) {
		case TYPE_ACTIVITY:
			String now = DateUtil.getformatDay(new Date());
			// On today's activity view with the band connected, sends a 16-byte frame whose first
			// and last bytes are 0x09; the reply that starts with 9 is parsed by the receiver's
			// live-count branch.
			if (mDevice != null && mDevice.isConnected()&&now.equals(dayOfHome)) {
				byte[] data = new byte[16];
				data[0] = 0x09;
				data[15] = 0x09;
				mDevice.sendData(data);
			}
			fl_container.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			viewFlipper_top.setVisibility(View.VISIBLE);
			viewFlipper_top.setDisplayedChild(0);
			rl_home_top.setBackgroundResource(R.drawable.bg_home_activity);
			
			iv_cicleTop.setImageResource(R.drawable.home_cicle_activity);
			textColor = getResources().getColor(R.color.Home_activitychart_color);
			tv_cicleBottom.setText(getString(R.string.history_step));
			break;
		case TYPE_SLEEP:
			fl_container.setVisibility(View.GONE);
			viewFlipper.setVisibility(View.VISIBLE);
			viewFlipper_top.setVisibility(View.VISIBLE);
			viewFlipper_top.setDisplayedChild(0);
			rl_home_top.setBackgroundResource(R.drawable.bg_home_sleep);
			
			iv_cicleTop.setImageResource(R.drawable.home_cicle_sleep);
			textColor = getResources().getColor(R.color.Home_sleepchart_color);
			tv_cicleBottom.setText(getString(R.string.history_hour));
			break;
		case TYPE_HEART:
			viewFlipper.setVisibility(View.GONE);
			viewFlipper_top.setVisibility(View.GONE);
			fl_container.setVisibility(View.VISIBLE);
			rl_home_top.setBackgroundResource(R.drawable.bg_home_heart);
				// setBackgroundColor replaces the drawable set just before it, so the solid colour
				// is what shows.
				rl_home_top.setBackgroundColor(Color.parseColor("#EC433C"));
			

			ColorStateList csl = getResources().getColorStateList(R.color.tv_home_rb_selector);
			rb_heart.setTextColor(csl);
			rb_heart.setText(getString(R.string.Home_heart_rate));
			tv_bpm.setTextColor(getResources().getColor(R.color.heart_history_hard_color));
			
			break;
		}
		// In heart mode textColor stays 0, which is fully transparent in ARGB.
		tv_cicleCenter.setTextColor(textColor);
		tv_cicleBottom.setTextColor(textColor);
		cicleProgress.changeCicleColor(textColor);
		
	}

	/**
	 * Unregisters the receiver and drops all pending messages and runnables, so the blinking loop
	 * cannot touch views after destruction.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if (receiver != null) {
			getActivity().unregisterReceiver(receiver);
		}
		handler.removeCallbacksAndMessages(null);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.home_PPG_b005_iv_history:
			startActivity(new Intent(getActivity(), BPHistoryActivity.class));
			break;
		case R.id.home_btn_b005:
			// Saves "b005" as the device type, so the next heart view picks the B005 fragment.
			Common.userInfo.setDeviceType("b005");
			Common.userInfo.syncToLocal(getContext());
			break;
		case R.id.home_ppg_b005_ll_ecg:
			startActivity(new Intent(getContext(), PPG2Activity.class));
			break;
		case R.id.bt_b005_toheart:
			startActivity(new Intent(getActivity(), EcgActivityWatch.class));
			break;
		case R.id.home_withoutPPG_btn_startRT:
			startRealHeart();
			break;
		case R.id.bt_b018_startheart:
			startRealHeart();
			break;
		case R.id.bt_b018_tohearthistory:
			startActivity(new Intent(getActivity(), HeartPlusHistoryActivity.class));
			break;
		case R.id.home_ppg_ll_ppg:
			startActivity(new Intent(getContext(), PPG2Activity.class));
			break;
		case R.id.home_ppg_iv_history:
			startActivity(new Intent(getContext(), BPHistoryActivity.class));
			break;
		case R.id.home_ppg_btn_startRT:
			startRealHeart();
			break;
		case R.id.home_withoutPPG_iv_history:
			Intent intent_heartHistory = new Intent(getActivity(), HeartPlusHistoryActivity.class);
			startActivity(intent_heartHistory);
			break;
		case R.id.button_to_jdb018:
			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://item.jd.com/2342891.html"));
			startActivity(intent);
			break;
		// Moves one day forward or back, reloads the data and then relabels; changeDate hides the
		// next button again on reaching today.
		case R.id.imageView_home_right:
			dayOfHome = DateUtil.getNextDay(dayOfHome);
			findTodayData();

			changeDate();
			break;
		case R.id.imageView_home_left:
			dayOfHome = DateUtil.getYesterday(dayOfHome);
			findTodayData();
			changeDate();
			break;
		case R.id.button_home_share:
			// Takes a screenshot without the status bar, shares its file URI as an image through
			// the system chooser, and relies on the storage permission asked for in onCreateView.
			String filePath = ScreenUtils.snapShotWithoutStatusBar(getActivity());
			Uri uri = Uri.fromFile(new File(filePath));
			Log.d("share", "uri:" + uri);
			Intent shareIntent = new Intent();
			shareIntent.setAction(Intent.ACTION_SEND);
			shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
			shareIntent.setType("image/*");
			startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.shareTo)));
			
			break;
		
		case R.id.button_enable_confim:
			// Asks the adapter to turn on, then blocks the calling thread for one second.
			mBluetoothAdapter.enable();
			try {
				Thread.sleep(1000);
			} catch (Exception e) {
			}
			if (deviceAddress == null) {
				return;
			}
			
			break;
		case R.id.button_enable_cancel:
			Toast.makeText(getActivity(), getString(R.string.Bluetooth_is_not_open), Toast.LENGTH_SHORT).show();
			break;	
		case R.id.iv_autoheart_set:
			startActivity(new Intent(getActivity(), AutoHeartSetActivity.class));
			break;
		}

	}
	
	/**
	 * Toggles measuring and sends the enable command with 0 as the second argument for device type
	 * "1770" and 6 for any other type; getDeviceType must not return null here, and the blinking
	 * runnable is posted each time.
	 */
	public void startRealHeart(){
		isEnableHeart = !isEnableHeart;
		if(mDevice!=null){
			handler.post(runnable_twinkle);
			if (Common.userInfo.getDeviceType().equals("1770")){
				mDevice.sendData(SendData.enableHeart(isEnableHeart,0));
			}else{
				mDevice.sendData(SendData.enableHeart(isEnableHeart,6));
			}
			displayEnableHeart();
		}
	}
	/**
	 * Unlike the toggle version, also sends the heart-rate switch first and leaves isEnableHeart
	 * unchanged, so the button text keeps showing the flag as it was.
	 */
	public void startRealHeart(boolean isEnable){
		if(mDevice!=null){
			handler.post(runnable_twinkle);
			mDevice.sendData(SendData.heartRateSwitch(true));
			if (Common.userInfo.getDeviceType().equals("1770")){
				mDevice.sendData(SendData.enableHeart(isEnable,0));
			}else{
				mDevice.sendData(SendData.enableHeart(isEnable,6));
			}
			displayEnableHeart();
		}
	}

	public void displayEnableHeart(){
		if (isEnableHeart) {
			bt_startHeart.setText(getString(R.string.stop_real_heart));
		} else {
			bt_startHeart.setText(getString(R.string.start_real_heart));
		}
	}

	/**
	 * Expects calories in hundredths and distance in metres: 12345 shows 123.45, and 5230 shows
	 * 5.23 km, or in mile mode 5230 × 0.0006214 = 3.2499, shown as 3.25; time is in minutes,
	 * multiplied by 60 for sec2Time.
	 */
	private void displayTextData(int steps, float calorie, int time, float distance) {
		int deviceType = spUtil.getSpInteger("device_type");
		tv_cicleCenter.setText(steps + "");
		tv_caloire.setText((deviceType == 2 ? calorie / 100 : calorie / 100) + "");
		if(distanceMode==0){
			tv_Distance.setText(distance / 1000 + "");
			tv_distanceUnit.setText(getString(R.string.history_km));
		}else {
			// 米换算为英里
			tv_Distance.setText(String.format("%.2f", distance * 0.0006214));
			tv_distanceUnit.setText(getString(R.string.history_mile));
		}

		tv_RunnningTime.setText(Tools.sec2Time(time * 60));

		tv_step.setText(steps + "");
		updateCicleProgress(steps);

	}

	/**
	 * Picks the flipper child for the mode (0 activity, 1 sleep, 2 heart); the heart fragment is
	 * hidden outside heart mode, and the data is reloaded at the end in every mode.
	 */
	private void showTodayData() {
		if (showType == TYPE_SLEEP) {
			viewFlipper.setDisplayedChild(1);
			if(which_fragment != null){
				getChildFragmentManager().beginTransaction().hide(which_fragment).commit();
			}
		} else if (showType == TYPE_ACTIVITY) {
			viewFlipper.setDisplayedChild(0);
			if(which_fragment != null){
				getChildFragmentManager().beginTransaction().hide(which_fragment).commit();
			}
		}else if (showType == TYPE_HEART) {
			String deviceType = Common.userInfo.getDeviceType();

			Fragment next_fragment;
			// Unlike initView this matches exactly except for "1751", so a longer type such as one
			// only containing "1770" or "b005" gets J1632 here, and the fragment is replaced when
			// that differs from the one added at start; the receiver's heart branch casts by these
			// same rules.
			if (deviceType == null || deviceType.equals(""))
			{
				next_fragment = j1632Fragment;
			}
			else if (deviceType.equals("1618")){
				next_fragment = j1632Fragment;
			}else if (deviceType.equals("1632")) {
				next_fragment = j1632Fragment;
			}else if (deviceType.equals("1638")){
				next_fragment = j1632Fragment;
			}else if (deviceType.equals("1668")){
				next_fragment = j1632Fragment;
			}else if (deviceType.equals("1668-06")){
				next_fragment = j1632Fragment;
			}else if (deviceType.contains("1751")) {
				next_fragment = j1751Fragment;
			}else if (deviceType.equals("1770")) {
				next_fragment = j1751Fragment;
			}else if (deviceType.toLowerCase().equals("b005")) {
				next_fragment = b005Fragment;
			}else if (deviceType.equals("1751-01")) {
				next_fragment = j1751Fragment;
			}
			else {
				next_fragment = j1632Fragment;
			}
			if(next_fragment != which_fragment){
				getChildFragmentManager().beginTransaction().replace(R.id.home_fl_fragmentContainer, next_fragment).commit();
				which_fragment = next_fragment;
			}
				getChildFragmentManager().beginTransaction().show(which_fragment).commit();
				viewFlipper.setDisplayedChild(2);
		}
			lastType = showType;
			Log.e("timestamp", "Before:" + System.currentTimeMillis());
			findTodayData();
			Log.e("timestamp", " After:" + System.currentTimeMillis());
	}

	/**
	 * Returns false when today is shown, after also requesting real-time mode, and true for a past
	 * day; refreshData stops on true, so a sync only runs while today is on screen.
	 */
	private boolean changeDate() {
		String now = DateUtil.getformatDay(new Date());
		if (now.equals(dayOfHome)) {
			startRealTimeMeterMode();
			tv_date.setText(getResources().getString(R.string.home_today));
			iv_next.setEnabled(false);
			iv_next.setVisibility(View.GONE);
			return false;
		} else {
			iv_next.setEnabled(true);
			iv_next.setVisibility(View.VISIBLE);
			if (dayOfHome.substring(0, 2).equals(now.substring(0, 2))) {
				tv_date.setText(dayOfHome.substring(3));
			} else {
				tv_date.setText(dayOfHome);
			}
		}
		return true;
	}

	@Override
	public void leftOnclick() {
		((SlidingMenu) getActivity().findViewById(R.id.slidingmenu)).toggle();
	}

	private void getDisplayStatus() {
		if (mDevice != null) {
			mDevice.sendData(SendData.getDisplayState());
		}
	}

	/**
	 * 应该是与升级有关
	 */
	protected void checkNeedUpdate() {
		// The last byte is a checksum: the low eight bits of the sum of the first fifteen bytes,
		// here 39 + 0 × 14 = 39.
		byte[] data = new byte[16];
		data[0] = 39;
		int sum = 0;
		for (int i = 0; i < data.length - 1; i++) {
			sum += data[i];
		}
		data[data.length - 1] = (byte) sum;
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(data);
		}
	}


	private void sendTime() {
		if (mDevice != null && mDevice.isConnected()) {
			mDevice.sendData(SendData.sendTime());
		}
	}

	private void closeANCS() {
		if (mDevice != null && mDevice.isConnected()) {
			byte[] data = new byte[16];
			data[0] = 88;
			data[15] = 88;
			mDevice.sendData(data);
		}
	}

	private void startRealTimeMeterMode() {

		// Not sent while the swipe spinner is on, so the request does not mix with a running sync.
		if (mDevice != null && mDevice.isConnected() &&!mSwipeLayout.isRefreshing()) {
			mDevice.sendData(SendData.startRealTimeMeterMode());
		}

	}

	private static String qq = "QQ";
	/**
	 * Preference key under which the band MAC address is stored.
	 */
	private static String DEVICE_MAC = "address";
	private static String LASTDAY = "lastDay";
	private static String TOKEN = "token";
	private static String OPENID = "openid";
	private String token, openId;
	private boolean isQQhealth;
	private static String SP_TOSLEEP = "zallelin_toSleep";

	private TextView tv_bpm;

		/**
		 * Has no null check, so mDevice must be set before this is called.
		 */
		public void enableSleep() {

		mDevice.sendData(SendData.enableSleep(1));
	}

	private void sendDataToQQ(SportData sd) {
		String token = spUtil.getSpString(TOKEN);
		String openId = spUtil.getSpString(OPENID);
		isQQhealth = spUtil.getSpBoolean(qq);
		if (isQQhealth && token != null && openId != null) {
			Thread thread = new Thread() {
				@Override
				public void run() {
				}
			};
			thread.start();
		}
	}

	/**
	 * Ends or continues the sync loop: at 0 it stops the spinner, returns to today and reloads;
	 * otherwise it steps down one index and requests that day's detail. Starting from 2, it
	 * requests 1, then 0, then stops.
	 */
	private void sendNextDay() {
		if (sendDay == 0) {
			mSwipeLayout.setRefreshing(false);
			dayOfHome = DateUtil.getformatDay(new Date());
			changeDate();
			findTodayData();
				return;
		}
		sendDay--;
		updateData();

	}

	/**
	 * A new totals record per day keeps the receiver from mixing two days' fields; the record gets
	 * the address here and the date later from the reply.
	 */
	private void sendTotalData() {
		if (mDevice != null && mDevice.isConnected()) {
				totalData = new SportData();
				totalData.setAddress(deviceAddress);
				mDevice.sendData(SendData.OneDayTotalData(sendDay));
		}
	}

	/**
	 * The goal comes from the step plan table when plan type 2 is set, otherwise 10000: 7500 steps
	 * gives 75, and 12000 gives 120, capped at 100 so the ring stops full.
	 */
	private void updateCicleProgress(int steps) {
		double n = (double) steps / (spUtil.getSpInteger(SetPlanActivity.PLANTYPE) == 2 ? SportPlanActivity.steps[spUtil.getSpInteger(SetPlanGoalFragment.PLANGOAL)] : 10000);
		int r = (int) (n * 100);
		if (r > 100) {
			r = 100;
		}
		tv_goal.setText(r + "");
		cicleProgress.startAnim(1f * r / 100);
	}

	/**
	 * Requests the detail packets for the current sendDay; their replies start with 67 and drive
	 * the rest of the loop.
	 */
	private void updateData() {
		if (mDevice != null && mDevice.isConnected()) {

				mDevice.sendData(SendData.OneDayDetailData(sendDay));
		}

	}

	// 判断应该哪一天发送的
	private int getSendDay() {
		// Whole days between now and the shown day's timestamp; refreshData will not sync when
		// this is above 29.
		long todayLong = new Date().getTime();
		long dayLong = DateUtil.getDateLong(dayOfHome);
		long time = (todayLong - dayLong) / (24 * 60 * 60 * 1000);
		return (int)time;
	}

	@Override
	public void rightOnclick() {
		((MainFragmentActivity) getActivity()).outsideConnectBLE();

	}

	/**
	 * Blinks the bpm text, visible for 2000 ms and hidden for 750 ms, and reposts itself only
	 * while isEnableHeart is true, so turning measuring off ends the loop at its next run.
	 */
	Runnable runnable_twinkle = new TimerTask() {
		@Override
		public void run() {
			if (isEnableHeart) {
				if (isTwinkleShowed) {
					tv_bpm.setVisibility(View.INVISIBLE);
					handler.postDelayed(this, 750);
				} else {
					tv_bpm.setVisibility(View.VISIBLE);
					handler.postDelayed(this, 2000);
				}
				isTwinkleShowed = !isTwinkleShowed;
			}
		}

	};
	boolean isTwinkleShowed = false;

	/**
	 * Handles every band broadcast; the frame's first byte chooses the branch, frames of 14 bytes
	 * or fewer are ignored, and Tools.isChoice skips all handling while it is set.
	 */
	class BandReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Tools.isChoice){
				return;
			}
			String action = intent.getAction();
			final byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
			if ("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE".equals(action)) {
				if (data != null) {
					if (data.length > 14) {

					// Detail frames: 0xff in byte 1 means the band has no data for that day, so
					// the loop moves on; 0xf0 frames carry a packet index in byte 5 from 0 to 95,
					// so a whole day is 96 packets.
					if (data[0] == 67) {
						if (data[1] == (byte) 0xff) { // 已经没有日期的象征
							sendNextDay();
						} else if (data[1] == (byte) 0xf0) { // 具体详情日期

							if (data[5] == 0) {
								datas.clear();
							}
							datas.add(data);
							//读到最后的一包了
							if (data[5] == 95) {
								// Once the last packet arrives the day is parsed, stored,
								// optionally copied to Google Fit, and its totals are requested,
								// which keeps the loop going.
								ArrayList<SportData> list = ResolveData.ResolveValue(datas, deviceAddress);
								dbDao.insertDatas(list);
								if(spUtils.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT)){
									GoogleFitUtils.insertSportData(list, getActivity());
								}
								sendTotalData();
							}
						}
					} else if (data[0] == 7) {
						if(totalData == null){
							return;
						}
						int deviceType = spUtil.getSpInteger("device_type");
						String date = ResolveData.getDate(data[3], data[4], data[5]);
						if (data[1] == 0) {
							int totalStep = ResolveData.getLowValue(data[8]) + ResolveData.getHighValue(data[7]);
							// Byte 12 supplies bits 16–23 of the calorie value; device type 1
							// keeps whole hundreds (12345 becomes 123) and other types keep the
							// fraction (123.45).
							int calorie = ResolveData.getLowValue(data[14]) + ResolveData.getHighValue(data[13])
									+ (data[12] << 16 & 0x00ff0000);
							totalData.setDate(date);
							totalData.setSteps(totalStep);
							if (deviceType == 1) {
								totalData.setCalorie((int) (calorie / 100f));
							}else {
								totalData.setCalorie(calorie/100f);
							}
							
							
						} else if (data[1] == 1) {
							int time = ResolveData.getLowValue(data[10]) + ResolveData.getHighValue(data[9]);
							int distance = 0;
							// Device type 0 reports distance in tens of metres, so it is
							// multiplied by 10 here and in the live-count branch.
							if (deviceType == 0) {
								distance = (ResolveData.getLowValue(data[8]) + ResolveData.getHighValue(data[7])) * 10;
							}else {
								distance = (ResolveData.getLowValue(data[8]) + ResolveData.getHighValue(data[7]));
							}
							
							// A real date from the band moves the view to that day; "00-00-00" and
							// empty values are ignored.
							if(!TextUtils.isEmpty(date) && !date.equals("00-00-00")){
								dayOfHome = date;
								changeDate();
							}
							totalData.setTime(time);
							totalData.setDistance(distance);
							
							// On the last day sendNextDay reloads before the insert, so
							// findTodayData runs again after the record is saved to show it.
							sendNextDay();
							detailDao.insertSportData(totalData);
							findTodayData();
							
						}

					} else if (data[0] == 0x58) {
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								byte[] frame = new byte[16];
								frame[0] = 79;

								frame[frame.length - 1] = 79;
								mDevice.sendData(frame);
							}
						});

					} else if (data[0] == 0x4f) {
						// Stores the band's unit setting, then asks for a display reply and, 200
						// ms later, starts a sync.
						spUtils.setSpInteger("DISTANCE_UNITMODE", data[1] );
						distanceMode = data[1];
						
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								byte[] frame = new byte[16];
								frame[0] = 9;

								frame[frame.length - 1] = 9;
								mDevice.sendData(frame);
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										if (mSwipeLayout.isRefreshing()) return; // the refresh that the display reply started is still reading the band
										mSwipeLayout.setRefreshing(true);
										refreshData();
									}
								}, 200);
							}
						});
					} else if (data[0] == 1) { // init
						// 获取显示状态
						getDisplayStatus();
						// 关闭提醒
						closeANCS();
					}
					else if(data[0]==-110){
						mSwipeLayout.setRefreshing(true);
						refreshData();
					}
					else if (data[0] == 9) { // 正在运动中
						int device = spUtil.getSpInteger("device_type");
						String now = DateUtil.getformatDay(new Date());
						// Live counts apply only to today's activity or heart view; sleep mode and
						// past days are left alone.
						if (showType == TYPE_SLEEP||!now.equals(dayOfHome)) {
							return;
						}
						int step;
						int cal;
						int distance;
						int time;
						step = ResolveData.getValue(data[1]) + ResolveData.getHighValue(data[2]) + ResolveData.getLowValue(data[3]);
						cal = ResolveData.getValue(data[7]) + ResolveData.getHighValue(data[8]) + ResolveData.getLowValue(data[9]);
						distance = ResolveData.getValue(data[10]) + ResolveData.getHighValue(data[11]) + ResolveData.getLowValue(data[12]);

						time = ResolveData.getHighValue(data[13]) + ResolveData.getLowValue(data[14]);
						if (device == 0) {
							distance *= 10;
						}

						{
							// Calories are stored divided by 100 but passed to displayTextData
							// raw, which divides by 100 itself.
							todaySportData.setCalorie(cal / 100f);
							todaySportData.setSteps(step);
							todaySportData.setDistance(distance);
							todaySportData.setTime(time);
							detailDao.updateData(todaySportData);
							if(spUtils.getSpBoolean(SharePrefenceUtils.SP_GOOGLE_FIT)){
								ArrayList<SportData> list = new ArrayList<>();
								list.add(todaySportData);
							}
							displayTextData(step, cal, time, distance);
						}
					} else if (data[0] == 0x69) {
						// A heart frame marks measuring as on and shows the value only when it is
						// non-zero.
						isEnableHeart = true;
						displayEnableHeart();
						int val = ResolveData.getLowValue(data[1]);
						if (val != 0) {
							tv_bpm.setText(val + "");
						}
					} else if (data[0] == 0x19) {
						// While measuring, each 0x19 frame is answered with the real-time heart
						// request.
						if (isEnableHeart) {
							mDevice.sendData(SendData.b018PlusRealHeart());
						}
					} else if (data[0] == 0x2c) {
						// The reading is passed to the child fragment, cast by the same
						// exact-match rules showTodayData uses; types containing "1751" also
						// receive the two pressure bytes.
						int bpm = ResolveData.getLowValue(data[1]);
						if(bpm!=0) {
							isEnableHeart = true;
							displayEnableHeart();
							tv_bpm.setText(bpm + "");
							String deviceTypeIs = Common.userInfo.getDeviceType();
							if (deviceTypeIs == null || deviceTypeIs.equals("")) {
								((J1632Fragment)which_fragment).setHr(bpm);
							}
							else if (deviceTypeIs.equals("1618")){
								((J1632Fragment)which_fragment).setHr(bpm);
							}else if (deviceTypeIs.equals("1632")) {
								((J1632Fragment)which_fragment).setHr(bpm);
							}else if (deviceTypeIs.equals("1638")){
								((J1632Fragment)which_fragment).setHr(bpm);
							}else if (deviceTypeIs.equals("1668")){
								((J1632Fragment)which_fragment).setHr(bpm);
							}else if (deviceTypeIs.equals("1668-06")){
								((J1632Fragment)which_fragment).setHr(bpm);
							}else if (deviceTypeIs.contains("1751")) {
								((J1751Fragment)which_fragment).setHr(bpm);
								// Masking reads the byte unsigned, so -126 becomes 130.
								int sbp = 0xff & data[2];//高压
								int dbp = 0xff & data[3];//低压
								((J1751Fragment)which_fragment).setBp(sbp,dbp);
							}else if (deviceTypeIs.equals("1770")) {
								((J1751Fragment)which_fragment).setHr(bpm);
							}else {
								((J1632Fragment)which_fragment).setHr(bpm);
							}
						}
					} else if (data[0] == 0x62) {
						sendTime();
					}
					}
				}

			}

			else if ("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED".equals(action)) {
				// 连接成功时不做处理
			} else if ("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED".equals(action)) { // 蓝牙连接断开
				// On disconnect the heart state and icon are reset, and a running sync's spinner
				// is stopped so it does not keep spinning.
				isEnableHeart = false;
				displayEnableHeart();
				Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth);
				titleView.setTitleRightDrawable(drawable);
				if (mSwipeLayout.isRefreshing()) {
					mSwipeLayout.setRefreshing(false);
				}

			} else if ("onDescriptorWrite".equals(action)) {
				// This descriptor write is taken to mean the link is ready: a toast is shown if
				// the tab is visible, the icon is updated and the band clock is set.
				if (!isHidden()){
					Toast.makeText(getActivity(), getString(R.string.connected_success), Toast.LENGTH_SHORT).show();
				}

				Drawable drawable = getResources().getDrawable(R.drawable.home_bluetooth_connected);
				titleView.setTitleRightDrawable(drawable);
				sendTime();
			}
		}
	};

	@Override
	public void shareCancel() {

	}

	@Override
	public void shareSuccess() {

		bt_share.setVisibility(View.VISIBLE);

	}

	@Override
	public void onRefresh() {
		refreshData();
		
	}
	/**
	 * Syncs only when today is shown, the band is connected and the shown day is within 29 days;
	 * each early return stops the spinner that the callers turned on, and otherwise the loop
	 * starts at getSendDate's index.
	 */
	private void refreshData() {
		if(changeDate()){
			mSwipeLayout.setRefreshing(false);
			return;
			}
		if (mDevice == null || !mDevice.isConnected()) {
			mSwipeLayout.setRefreshing(false);
			return;
		}
		if(getSendDay()>29){
			
			mSwipeLayout.setRefreshing(false);
			return;
		}
		sendDay = getSendDate();
		updateData();
		
	}

	@Override
	public void startActivity(Intent intent) {
		super.startActivity(intent);
		getActivity().overridePendingTransition(R.anim.push_right_in, R.anim.push_left_out);
	}

	public void updateAdapterData(ArrayList<SportData> arrayList) {}

	/**
	 * Reads the call reminder switch again on each state change and forwards the state and number
	 * to the band only when it is on and the band is connected.
	 */
	class MyPhoneListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			super.onCallStateChanged(state, incomingNumber);
			isPhoneClock = spUtil.getSpBoolean(SP_PHONE);
			if (mDevice != null &&mDevice.isConnected()&& isPhoneClock) {
				mDevice.sendData(SendData.phoneAlarm(7, state, incomingNumber, getActivity()));
			}
		}
	}

}
