/*
 * Records a GPS track on a map while a connected band streams step, calorie, distance and
 * heart-rate data. A start click creates a stored track, sends the band a frame and starts a
 * one-second timer. Later location fixes are then saved as track points and drawn as a red line.
 * Band broadcasts update the counters, measured against a baseline taken at the first reading
 * after start. The end click saves the totals to the track. The close button, which appears only
 * after an end click, sends a second frame, turns heart rate off and finishes the activity.
 */
package com.zallelin.nologin.gpstrack;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.SendData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class GpsMapActivity_bak extends BaseActivity implements AMap.OnMyLocationChangeListener,View.OnClickListener{
    MapView mMapView;
    AMap aMap;
    UiSettings uiSettings;
    boolean firstTimeIn = true;
    /**
     * Points accepted for the current track, in order; the whole list is redrawn as a polyline
     * after each fix while recording.
     */
    List<LatLng> latLngs = new ArrayList<>();
    /**
     * Last accepted point; a new fix is kept only if it is more than 5 metres from this one.
     */
    LatLng lastLatlng;
    ImageView iv_start;
    ImageView iv_ending;
    boolean isStart = false;
    boolean isPause = false;
    Polyline  polyline;
    TextView tv_hr;
    TextView tv_speed;
    TextView tv_distance;
    TextView tv_calories;
    TextView tv_duration;
    TextView tv_close;
    Calendar startTime;
    /**
     * calories, distance and step hold the band's running totals at the baseline; the cur_ fields
     * hold totals minus baseline, which is what is shown and saved.
     */
    int calories;
    int cur_calories;
    int distance;
    int cur_distance;
    int step;
    int cur_step;
    int hr;
    /**
     * Elapsed recording time in seconds, raised once per timer tick and not raised while paused.
     */
    int duration;
    int speed;
    /**
     * Set on start so the next 0x09 reply from the band takes the baseline instead of being
     * counted.
     */
    boolean isFirstTimeOpen09 = false;
    GPSTrack current_track = null;
    Timer timer = new Timer();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gps_gpsmap);
        getViews();
        mMapView = (MapView) findViewById(R.id.gps_mapview);
        // The map view is given the activity's saved state before initMap asks it for the map.
        mMapView.onCreate(savedInstanceState);
        initMap();
        IntentFilter filter = new IntentFilter();
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
		filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
		registerReceiver(receiver, filter);
    }

    private void initMap(){
            if (aMap == null) {
                aMap = mMapView.getMap();
            }
            // All gestures are turned off, so the camera moves only through the calls in
            // onMyLocationChange.
            uiSettings = aMap.getUiSettings();
            uiSettings.setTiltGesturesEnabled(false);
            uiSettings.setRotateGesturesEnabled(false);
            uiSettings.setZoomControlsEnabled(false);
            uiSettings.setScrollGesturesEnabled(false);
            uiSettings.setZoomGesturesEnabled(false);
            MyLocationStyle myLocationStyle = new MyLocationStyle();
            myLocationStyle.strokeWidth(0);
            // Location updates are requested every 5000 ms, and this activity receives them
            // through onMyLocationChange.
            myLocationStyle.interval(5000);
            myLocationStyle.myLocationType(4);
            myLocationStyle.showMyLocation(true);
            aMap.setMyLocationStyle(myLocationStyle);
            aMap.setMyLocationEnabled(true);
            aMap.setOnMyLocationChangeListener(this);
       
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        mMapView.onDestroy();
        unregisterReceiver(receiver);
        // The receiver is unregistered and the timer stopped here, so neither can touch the views
        // once the activity is gone.
        timer.cancel();
    }


    @Override
    public void onResume() {
        super.onResume();
        mMapView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        mMapView.onPause();
    }


   

    private void getViews() {

        iv_start = (ImageView) findViewById(R.id.gps_gpsmap_iv_start);
        iv_start.setOnClickListener(this);
        iv_ending = (ImageView) findViewById(R.id.gps_gpsmap_iv_ending);
        iv_ending.setOnClickListener(this);
        tv_close = (TextView) findViewById(R.id.gpsMap_tv_close);
        tv_close.setOnClickListener(this);
        
        tv_hr = (TextView) findViewById(R.id.gpsMap_tv_hr);
        tv_hr.setTypeface(Common.typeface_number);
        tv_speed = (TextView) findViewById(R.id.gpsMap_tv_speed);
        tv_speed.setTypeface(Common.typeface_number);
        tv_distance = (TextView) findViewById(R.id.gpsMap_tv_distance);
        tv_distance.setTypeface(Common.typeface_number);
        tv_calories = (TextView) findViewById(R.id.gpsMap_tv_calories);
        tv_calories.setTypeface(Common.typeface_number);
        tv_duration = (TextView) findViewById(R.id.gpsMap_tv_duration);
        tv_duration.setTypeface(Common.typeface_number);
    }


    @Override
    public void onMyLocationChange(Location location) {
        // Fixes with a zero latitude or longitude are ignored. The first valid fix only centres
        // the camera at zoom 18 and is never stored.
        if (firstTimeIn && location.getLatitude() != 0 && location.getLongitude() != 0) {
            firstTimeIn = false;
            aMap.moveCamera(CameraUpdateFactory.newLatLng(new LatLng(location.getLatitude(), location.getLongitude())));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        } else if (location.getLatitude() != 0 && location.getLongitude() != 0) {
            if (!isStart) {  //没有开始跑，就不记录跑动的位置
                return;
            }
            LatLng currentLocation = new LatLng(location.getLatitude(), location.getLongitude());
            // The first fix after start is always stored; it gives the distance check a point to
            // compare against.
            if (lastLatlng == null) {
                lastLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                latLngs.add(lastLatlng);
                GPSTrackDetail detail = new GPSTrackDetail();
                // Each point is saved under the current track's id, which the start click sets
                // before it sets isStart.
                detail.setId(current_track.getId());
                detail.setLongitude(location.getLongitude());
                detail.setLatitude(location.getLatitude());
                DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
            } else {
                float lineDistance = AMapUtils.calculateLineDistance(currentLocation, lastLatlng);
                if (lineDistance > 5) {
                    latLngs.add(currentLocation);
                    lastLatlng = currentLocation;
                    GPSTrackDetail detail = new GPSTrackDetail();
                    detail.setId(current_track.getId());
                    detail.setLongitude(location.getLongitude());
                    detail.setLatitude(location.getLatitude());
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
                }
            }
            polyline = aMap.addPolyline((new PolylineOptions())
                    .addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18));
        }
    }

    @Override
    public void onClick(View v) {
        if(v==iv_start){
            // Once recording, the start button toggles pause. Pausing cancels the timer, and
            // resuming needs a new Timer because a cancelled one cannot be scheduled again.
            if (isStart) {
                isPause = !isPause;
                if(isPause) {
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_start));
                    timer.cancel();;
                }else{
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new MyTimerTask(), 1000, 1000);
                }
            }else {
                //open 09
                GPSTrack track = new GPSTrack();
                track.setTime(Calendar.getInstance());
                current_track = DBHelper.getDbHelper(this).addGPSTrack(track);
                isStart = true;
                isFirstTimeOpen09 = true;
                byte[] bs = new byte[16];
                bs[0] = 9;
                bs[15] = 9;
                HomeActivity.mDevice.sendData(bs);
                // Each start takes a new Timer, since an ended track has cancelled the last one.
                timer = new Timer();
                timer.schedule(new MyTimerTask(), 1000, 1000);
                iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
            }
        }else if(v==iv_ending){
            // The end click saves the counters to the stored track. It leaves isPause true, so
            // later band readings only move the baseline.
            if(isStart){
                current_track.setDuration(duration);
                current_track.setStep(cur_step);
                current_track.setCalories(cur_calories);
                current_track.setDistance(cur_distance);
                current_track.setSpeed(speed);
                current_track.setHr(hr);
                DBHelper.getDbHelper(this).updateGPSTrack(current_track);
                isStart = false;
                isPause = true;
                timer.cancel();
            }
            // The close button is shown after any end click, even if recording never started.
            tv_close.setVisibility(View.VISIBLE);
        }else if(v==tv_close){
            byte[] bs = new byte[16];
            bs[0] = 10;
            bs[15] = 10;
            HomeActivity.mDevice.sendData(bs);
            enableHR(false);
            finish();
        }
    }


    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so the text update is posted to the UI thread. For
            // example, 3725 seconds gives hours 1, minutes (3725/60)%60 = 2 and seconds 5.
            duration++;
            GpsMapActivity_bak.this.runOnUiThread(new TimerTask() {
                @Override
                public void run() {
                    tv_duration.setText(Util.concateZero(duration / 3600) + ":" + Util.concateZero((duration / 60) % 60) + ":" + Util.concateZero(duration % 60));
                }
            });

        }
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered receivers run on the main thread, so displayData can update the views
			// directly from here.
			if (intent.getAction().equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
				byte[] value = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
				if (value == null || value.length == 0) {
					return;
				}

				if (value[0] == 0x09) {
					// Bytes 1 to 12 are read below, so shorter frames are dropped.
					if (value.length < 13) {
						return;
					}
					if (isFirstTimeOpen09) {
						isFirstTimeOpen09 = !isFirstTimeOpen09;
						enableHR(true);
						// Each count is a 24-bit big-endian value; bytes 0x00, 0x01, 0x2C give
						// 300.
						step = ((value[1] & 0xff) << 16) + ((value[2] & 0xff) << 8) + (value[3] & 0xff);
						calories = ((value[7] & 0xff) << 16) + ((value[8] & 0xff) << 8) + (value[9] & 0xff);
						distance = ((value[10] & 0xff) << 16) + ((value[11] & 0xff) << 8) + (value[12] & 0xff);
					}
					int cur_total_step = ((value[1] & 0xff) << 16) + ((value[2] & 0xff) << 8) + (value[3] & 0xff);
					int cur_total_calories = ((value[7] & 0xff) << 16) + ((value[8] & 0xff) << 8) + (value[9] & 0xff);
					int cur_total_distance = ((value[10] & 0xff) << 16) + ((value[11] & 0xff) << 8) + (value[12] & 0xff);
					// While paused the baseline moves with the totals, so what is walked in a pause
					// is not counted after resuming.
					if (isPause) {
						// Example: the baseline is 1000 and cur_step is 200. A paused reading of
						// 1250 moves the baseline to 1050, so a resumed reading of 1300 shows 250.
						step = cur_total_step - cur_step;
						calories = cur_total_calories - cur_calories;
						distance = cur_total_distance - cur_distance;
						return;
					}
					// Shown values are the totals minus the baseline.
					cur_distance = cur_total_distance - distance;
					cur_calories = cur_total_calories - calories;
					cur_step = cur_total_step - step;
					displayData();
				}else if(value[0]==10){
					// A reply starting with 10 turns heart rate off on the band.
					enableHR(false);
				}else if(value[0]==0x19){
					//开启实时心率
					HomeActivity.mDevice.sendData(SendData.b018PlusRealHeart());
				}else if(value[0]==0x2c){
					//0x2C 实时心率
					if (value.length < 2) {
						return;
					}
					// The byte is read unsigned, giving 0 to 255.
					hr = (value[1] & 0xff);
					displayData();
				}
			}
		}

	};

	private void displayData() {
		tv_hr.setText(hr + "");
		// Raw values are divided by 100 and shown with two decimals; cur_distance 1234 shows
		// 12.34.
		float distanceKM = (cur_distance / 100f);
		tv_distance.setText("" + String.format("%.2f", distanceKM));
		float caloriesKcal = (cur_calories / 100f);
		tv_calories.setText("" + String.format("%.2f", caloriesKcal));
	}

	private void enableHR(boolean enable) {
		// The second argument to enableHeart is 0 for device type "1770" and 6 for any other type.
		if (Common.userInfo.getDeviceType().equals("1770")) {
			HomeActivity.mDevice.sendData(SendData.enableHeart(enable, 0));
		} else {
			HomeActivity.mDevice.sendData(SendData.enableHeart(enable, 6));
		}
	}


    @Override
    public void onBackPressed() {
    }

}
