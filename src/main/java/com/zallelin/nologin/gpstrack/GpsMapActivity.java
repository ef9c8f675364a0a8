package com.zallelin.nologin.gpstrack;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.UiSettings;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.zallelin.nologin.BaseActivity;
import com.zallelin.nologin.HomeActivity;
import com.zallelin.nologin.R;
import com.zallelin.nologin.common.Common;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrack;
import com.zallelin.nologin.gpstrack.javabeans.GPSTrackDetail;
import com.zallelin.nologin.ppg.utils.DBHelper;
import com.zallelin.nologin.ppg.utils.Util;
import com.zallelin.nologin.utils.PermissionUtils;
import com.zallelin.nologin.utils.ScreenUtils;
import com.zallelin.nologin.utils.SendData;
import com.zallelin.nologin.utils.SharePrefenceUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 在高德地图或谷歌地图上记录运动轨迹，同时显示手环发来的步数、卡路里、距离和心率。
 */
public class GpsMapActivity extends BaseActivity implements AMap.OnMyLocationChangeListener,
        View.OnClickListener, OnMapReadyCallback, GoogleMap.OnMyLocationChangeListener,
        ActivityCompat.OnRequestPermissionsResultCallback {

    /**
     * Values for leftButtonState (FIRST_TIME_STARTED, CONTINUED, PAUSED) and rightButtonState
     * (NOT_STARTED, STARTED, ENDED); they only need to be distinct within each field.
     */
    private static final int PAUSED = 1, CONTINUED = 2, ENDED = 16, STARTED = 18, NOT_STARTED = 17;
    /**
     * States of gpsState: both FIRST_TIME values make the next fix an anchor stored with isStart
     * 1, and NORMAL makes later fixes extend the line.
     */
    private static final int NORMAL = 34, FIRST_TIME_GET_DATA = 32, FIRST_TIME_IN_AFTER_PAUSED = 33;
    private static final int FIRST_TIME_STARTED = 0;
    private static final int LOCATION_PERMISSION_REQUEST_CODE = 1;
    Calendar startTime;
    MapView mMapView;
    TextView tv_close, tv_hr, tv_speed, tv_distance, tv_duration, tv_log, tv_calories;
    LinearLayout ll_hr, ll_calories;
    TextView tv_distanceUnit, tv_speedUnit;
    ImageView iv_start, iv_ending;
    AMap aMap;
    UiSettings uiSettings;
    boolean firstTimeIn = true;
    /**
     * Reused buffer holding only the two end points of the newest AMap segment; it is cleared
     * before each segment is added.
     */
    List<LatLng> latLngs = new ArrayList<>();
    /**
     * Last accepted AMap point; segments start from it and movement is measured against it, so an
     * anchor fix must set it before any NORMAL fix arrives.
     */
    LatLng AmapLastLatlng;
    /**
     * Until the start button is pressed, location fixes and device deltas are ignored.
     */
    private int leftButtonState = FIRST_TIME_STARTED, rightButtonState = NOT_STARTED;
    /**
     * Starts as FIRST_TIME_GET_DATA, so the first fix after start becomes the track's first anchor
     * point.
     */
    private int gpsState = FIRST_TIME_GET_DATA;
    Polyline polyline;
    /**
     * step, calories and distance hold the last raw device counters and are used only to form
     * differences; hr and speed are shown and saved as they stand; duration counts timer ticks,
     * one per second.
     */
    int hr, speed, distance, duration, calories, step, distanceMode;
    /**
     * Running totals for the current track, built from differences between consecutive device
     * frames, so counts the device held before start are left out.
     */
    int cur_calories, cur_distance, cur_step;
    SharePrefenceUtils spUtil;
    /**
     * isFirstTimeOpen09 is raised by the start button so that the next counter frame only sets the
     * baselines.
     */
    boolean isStart = false, isPause = false, isFirstTimeOpen09 = false;
    /**
     * Created by the start button; every use of it is gated by rightButtonState being STARTED,
     * which is set in the same step.
     */
    GPSTrack current_track = null;
    /**
     * A cancelled java.util.Timer cannot schedule again, which is why the resume branch replaces
     * this instance before scheduling.
     */
    Timer timer = new Timer();
    /**
     * Step difference seen on the previous tick; an unchanged value together with a stale
     * last_receivedTime closes the speed window.
     */
    int last_stepDiffertial = 0;
    long last_receivedTime = 0;
    long distanceTimeInterval = 0;
    long lastMs = 0;
    /**
     * Start time of the current speed window and the step total at that moment, where 0 means no
     * window is open; both the receiver and the Timer thread write them, hence volatile.
     */
    volatile long cal_startTime = 0;
    volatile int cal_startStep = 0;
    GoogleMap mGoogleMap;
    com.google.android.gms.maps.model.LatLng googleMapLastLatlng;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_gps_gpsmap);
        getViews();
        // Only the AMap path creates mMapView, so the lifecycle methods below check the same flag
        // before touching it.
        if (!Common.isGoogle) {
            mMapView = (MapView) findViewById(R.id.gps_mapview);
            mMapView.setVisibility(View.VISIBLE);
            mMapView.onCreate(savedInstanceState);
            initAMap();
        } else {
            SupportMapFragment mapFragment = SupportMapFragment.newInstance();
            FragmentManager fragmentManager = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction =
                    fragmentManager.beginTransaction();
            fragmentTransaction.add(R.id.gpsMapActivity_fl_googleMap, mapFragment);
            fragmentTransaction.commit();
            // The Google path receives its map later through onMapReady, which sets the location
            // listener and checks the permission.
            mapFragment.getMapAsync(this);
        }
        // The receiver stays registered until onDestroy; it only reads frames of the
        // ACTION_DATA_AVAILABLE action.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_CONNECTED");
        filter.addAction("com.youhong.teethcare.ble.service.ACTION_GATT_DISCONNECTED");
        registerReceiver(receiver, filter);
    }

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered this way runs on the main thread, so it can update the views
            // directly.
            final String action = intent.getAction();
            if (action.equals("com.youhong.teethcare.ble.service.ACTION_DATA_AVAILABLE")) {
                byte[] data = intent.getByteArrayExtra("com.youhong.teethcare.ble.service.EXTRA_DATA");
                // Absent or empty payloads are dropped; the first byte selects the frame type.
                if (data == null || data.length == 0) {
                    return;
                }
                if (data[0] == 9) {
                    // A type-9 frame is read up to index 12, so any shorter frame is ignored
                    // before indexing.
                    if (data.length < 13) {
                        return;
                    }
                    // On the first frame after start, the baselines are taken from this same
                    // frame, so its differences below come out zero and nothing counted before
                    // start is added; heart-rate reporting is switched on at this point.
                    if (isFirstTimeOpen09) {
                        isFirstTimeOpen09 = false;
                        enableHR(true);
                        step = ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
                        calories = ((data[7] & 0xFF) << 16) + ((data[8] & 0xFF) << 8) + (data[9] & 0xFF);
                        distance = ((data[10] & 0xFF) << 16) + ((data[11] & 0xFF) << 8) + (data[12] & 0xFF);
                    }
                    int new_step, new_calories, new_distance;
                    // Each counter is three unsigned bytes, high byte first, giving 0 to 16777215;
                    // bytes 0x00, 0x01, 0x2C give 300. Bytes 4 to 6 are not read.
                    new_step = ((data[1] & 0xFF) << 16) + ((data[2] & 0xFF) << 8) + (data[3] & 0xFF);
                    new_calories = ((data[7] & 0xFF) << 16) + ((data[8] & 0xFF) << 8) + (data[9] & 0xFF);
                    new_distance = ((data[10] & 0xFF) << 16) + ((data[11] & 0xFF) << 8) + (data[12] & 0xFF);
                    // Before start, while paused and after the end, the baselines keep following
                    // the device, so after a resume only later changes are added.
                    if (leftButtonState == PAUSED || rightButtonState == NOT_STARTED || rightButtonState == ENDED) {
                        step = new_step;
                        calories = new_calories;
                        distance = new_distance;
                        return;
                    } else {

                        // A new value smaller than the baseline gives a negative difference, which
                        // lowers the total.
                        int differtial_distance = new_distance - distance;
                        cur_distance += differtial_distance;
                        Log.e("Distance.", "" + cur_distance);
                        int differtial_calories = new_calories - calories;
                        cur_calories += differtial_calories;
                        /*累计步数，记录速度计算的起点*/
                        int differtial_step = new_step - step;
                        cur_step += differtial_step;
                        // Only a frame with new steps refreshes last_receivedTime, which the timer
                        // uses to detect that steps have stopped.
                        if (differtial_step != 0) {
                            last_receivedTime = System.currentTimeMillis();
                        }
                        // Opens a speed window when none is open, anchored at the current step
                        // total.
                        if (cal_startTime == 0) {
                            cal_startTime = System.currentTimeMillis();
                            cal_startStep = cur_step;
                        }
                        // The baselines move to this frame only after the differences have been
                        // taken.
                        step = new_step;
                        calories = new_calories;
                        distance = new_distance;
                        displayData();
                    }
                } else if (data[0] == 10) {

                } else if (data[0] == 0x19) {
                    // A frame starting with 0x19 is answered by sending the
                    // SendData.b018PlusRealHeart frame to the device.
                    HomeActivity.mDevice.sendData(SendData.b018PlusRealHeart());
                } else if (data[0] == 44) {
                    if (data.length < 2) {
                        return;
                    }
                    // Heart rate is the unsigned value of byte 1, from 0 to 255, and is shown at
                    // once without waiting for a type-9 frame.
                    hr = data[1] & 0xFF;
                    displayData();
                }
            }
        }
    };

    private void initAMap() {
        // The map is fetched only once; a later call reuses it.
        if (aMap == null) {
            aMap = mMapView.getMap();
        }
        // Every gesture is turned off, so the user cannot move the camera; onMyLocationChange sets
        // zoom 18 on every fix instead.
        uiSettings = aMap.getUiSettings();
        uiSettings.setTiltGesturesEnabled(false);
        uiSettings.setRotateGesturesEnabled(false);
        uiSettings.setZoomControlsEnabled(false);
        uiSettings.setScrollGesturesEnabled(false);
        uiSettings.setZoomGesturesEnabled(false);
        MyLocationStyle myLocationStyle = new MyLocationStyle();
        myLocationStyle.strokeWidth(0);
        // Location updates are requested every 5000 ms, and each one reaches onMyLocationChange
        // through the listener set below.
        myLocationStyle.interval(5000);
        myLocationStyle.myLocationType(4);
        myLocationStyle.showMyLocation(true);
        aMap.setMyLocationStyle(myLocationStyle);
        aMap.setMyLocationEnabled(true);
        aMap.setOnMyLocationChangeListener(this);
    }

    private void initGoogleMap(GoogleMap googleMap) {
        // The map is stored before enableMyLocation runs, because that method skips the layer
        // while mGoogleMap is null.
        mGoogleMap = googleMap;
        mGoogleMap.setOnMyLocationChangeListener(this);
        enableMyLocation();
    }

    /**
     * Enables the My Location layer if the fine location permission has been granted.
     */
    @SuppressLint("MissingPermission")
    private void enableMyLocation() {
        // 1. Check if permissions are granted, if so, enable the my location layer
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) {
            // Returns without enabling the layer; onRequestPermissionsResult calls this method
            // again once the permission is granted.
            PermissionUtils.requestPermission(this, LOCATION_PERMISSION_REQUEST_CODE,
                    Manifest.permission.ACCESS_FINE_LOCATION, true);
            return;
        }
        if (mGoogleMap != null) {
            mGoogleMap.setMyLocationEnabled(true);
        }
    }

    /**
     * Once fine location is granted, the location layer that enableMyLocation left off is enabled.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == LOCATION_PERMISSION_REQUEST_CODE && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            enableMyLocation();
        }
    }

    /**
     * Returns the distance between two LatLng points in meters
     *
     * @param LatLng1 the first point
     * @param LatLng2 the second point
     * @return the distance between the two points in meters
     */
    public double getDistance(com.google.android.gms.maps.model.LatLng LatLng1, com.google.android.gms.maps.model.LatLng LatLng2) {
        // Spherical law of cosines: the central angle times the radius in kilometres, then times
        // 1000 for metres. Two points 0.001 degrees of latitude apart on one meridian give
        // 0.001*pi/180 = 1.745e-5 rad, times 6371 = 0.1112 km, which is about 111 m.
        double radius = 6371;// 地球半径
        double lat1 = (LatLng1.latitude * (Math.PI / 180));
        double lat2 = (LatLng2.latitude * (Math.PI / 180));
        double lon1 = (LatLng1.longitude * (Math.PI / 180));
        double lon2 = (LatLng2.longitude * (Math.PI / 180));
        double value = Math.acos(Math.sin(lat1) * Math.sin(lat2) + Math.cos(lat1) * Math.cos(lat2)
                * Math.cos(lon2 - lon1))
                * radius;
        return value * 1000;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mMapView exists only in AMap mode; the Google fragment follows the activity lifecycle on
        // its own.
        if (!Common.isGoogle) {
            mMapView.onDestroy();
        }
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver(receiver);
        // A timer started again after the track ended would otherwise run on.
        timer.cancel();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!Common.isGoogle) {
            // The AMap MapView needs the activity lifecycle forwarded by hand, here and in
            // onPause.
            mMapView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (!Common.isGoogle) {
            mMapView.onPause();
        }
    }

    private void getViews() {
        ll_hr = (LinearLayout) findViewById(R.id.gpsMap_ll_hr);
        ll_calories = (LinearLayout) findViewById(R.id.gpsMap_ll_calories);
        // For these two device types, the heart-rate block is hidden and the calories block is
        // moved right by 18.5 percent of the screen width. On a 1080 px screen that is 199.8,
        // which the int cast truncates to 199. "b005" is matched ignoring case, "1751" exactly.
        if (Common.userInfo.getDeviceType().toLowerCase().equals("b005") || Common.userInfo.getDeviceType().equals("1751")) {
            ll_hr.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) ll_calories.getLayoutParams();
            params.leftMargin = (int) (ScreenUtils.getScreenWidth(getApplicationContext()) * 0.185f);
            ll_calories.setLayoutParams(params);
        }
        tv_speedUnit = (TextView) findViewById(R.id.gpsMap_tv_speedUnit);
        tv_distanceUnit = (TextView) findViewById(R.id.gpsMap_tv_distanceUnit);
        spUtil = new SharePrefenceUtils(getApplicationContext(), SharePrefenceUtils.SP_NAME);
        // Mode 1 swaps the speed and distance unit labels; displayData applies the matching factor
        // to the distance.
        distanceMode = spUtil.getSpInteger("DISTANCE_UNITMODE");
        if (distanceMode == 1) {
            tv_speedUnit.setText(R.string.gps_str15_1);
            tv_distanceUnit.setText(R.string.history_mile);
        }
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
        tv_log = (TextView) findViewById(R.id.gpsMap_tv_log);
    }

    @Override
    public void onMyLocationChange(final Location location) {
        if (!Common.isGoogle) {
            // Runs before the checks below, so every fix sets the zoom, even one that is not
            // recorded.
            aMap.moveCamera(CameraUpdateFactory.zoomTo(18f));
            // A fix with either coordinate exactly zero is discarded in both branches.
            if (location.getLatitude() == 0f || location.getLongitude() == 0f)
                return;
            // Fixes before start, during a pause or after the end are neither stored nor drawn.
            if (leftButtonState == PAUSED || leftButtonState == FIRST_TIME_STARTED)
                return;
            if (rightButtonState == ENDED || rightButtonState == NOT_STARTED)
                return;
            switch (gpsState) {
                // The first fix of a run stores an anchor row with isStart 1 and becomes the point
                // that later segments start from.
                case FIRST_TIME_GET_DATA:
                    AmapLastLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                    GPSTrackDetail detail = new GPSTrackDetail();
                    detail.setId(current_track.getId());
                    detail.setLongitude(location.getLongitude());
                    detail.setLatitude(location.getLatitude());
                    detail.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
                    gpsState = NORMAL;
                    break;
                // After a resume, the new anchor keeps any segment from joining the last point
                // before the pause to the first point after it; the stored row is flagged with
                // isStart 1 like the first point of the run.
                case FIRST_TIME_IN_AFTER_PAUSED:
                    AmapLastLatlng = new LatLng(location.getLatitude(), location.getLongitude());
                    detail = new GPSTrackDetail();
                    detail.setId(current_track.getId());
                    detail.setLongitude(location.getLongitude());
                    detail.setLatitude(location.getLatitude());
                    detail.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
                    gpsState = NORMAL;
                    break;
                case NORMAL:
                    LatLng nowLatLng = new LatLng(location.getLatitude(), location.getLongitude());
                    // Fixes within 5 of the last accepted point are dropped without moving the
                    // anchor, so small jitter adds no segments; the anchor moves only when a
                    // segment is drawn.
                    final float moved = AMapUtils.calculateLineDistance(nowLatLng, AmapLastLatlng);
                    if (moved > 5) {
                        // The buffer holds just two points, so each accepted fix adds its own
                        // two-point Polyline to the map.
                        latLngs.clear();
                        latLngs.add(AmapLastLatlng);
                        latLngs.add(nowLatLng);
                        AmapLastLatlng = nowLatLng;
                        /*存storcedate*/
                        detail = new GPSTrackDetail();
                        detail.setId(current_track.getId());
                        detail.setLongitude(location.getLongitude());
                        detail.setLatitude(location.getLatitude());
                        // isStart 0 marks a point that continues the current segment.
                        detail.setIsStart(0);
                        DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
                        if (polyline == null)
                            polyline = aMap.addPolyline(new PolylineOptions().
                                    addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
                        else {
                            polyline = aMap.addPolyline(new PolylineOptions().
                                    addAll(latLngs).width(10).color(Color.argb(255, 255, 1, 1)));
                        }
                    }
                    break;
            }
        } else {
            if (location.getLatitude() == 0f || location.getLongitude() == 0f)
                return;
            if (leftButtonState == PAUSED || leftButtonState == FIRST_TIME_STARTED)
                return;
            if (rightButtonState == ENDED || rightButtonState == NOT_STARTED)
                return;
            switch (gpsState) {
                case FIRST_TIME_GET_DATA:
                    googleMapLastLatlng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    GPSTrackDetail detail = new GPSTrackDetail();
                    detail.setId(current_track.getId());
                    detail.setLongitude(location.getLongitude());
                    detail.setLatitude(location.getLatitude());
                    detail.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
                    gpsState = NORMAL;
                    // The Google branch centres the camera on the anchor at zoom 16 on the first
                    // fix of a run, and again on each accepted move.
                    CameraUpdate center =
                            com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(googleMapLastLatlng).
                                    zoom(16f).build());
                    mGoogleMap.animateCamera(center);
                    break;
                // Unlike the first fix of the run, the anchor set after a resume does not move the
                // camera.
                case FIRST_TIME_IN_AFTER_PAUSED:
                    googleMapLastLatlng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    detail = new GPSTrackDetail();
                    detail.setId(current_track.getId());
                    detail.setLongitude(location.getLongitude());
                    detail.setLatitude(location.getLatitude());
                    detail.setIsStart(1);
                    DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
                    gpsState = NORMAL;
                    break;
                case NORMAL:
                    com.google.android.gms.maps.model.LatLng nowLatLng = new com.google.android.gms.maps.model.LatLng(location.getLatitude(), location.getLongitude());
                    // getDistance returns metres, so only moves of more than 5 m draw a segment
                    // from the previous point and store a point.
                    final double moved = getDistance(nowLatLng, googleMapLastLatlng);
                    if (moved > 5) {
                        mGoogleMap.addPolyline(new com.google.android.gms.maps.model.PolylineOptions().add(googleMapLastLatlng, nowLatLng).
                                width(2).
                                color(Color.RED));

                        googleMapLastLatlng = nowLatLng;
                        /*存storcedate*/
                        detail = new GPSTrackDetail();
                        detail.setId(current_track.getId());
                        detail.setLongitude(location.getLongitude());
                        detail.setLatitude(location.getLatitude());
                        detail.setIsStart(0);
                        DBHelper.getDbHelper(this).addGPSTrackDetail(detail);
                        center =
                                com.google.android.gms.maps.CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder().target(nowLatLng).
                                        zoom(16f).build());
                        mGoogleMap.animateCamera(center);
                    }
                    break;
            }
        }
    }

    @Override
    public void onPointerCaptureChanged(boolean hasCapture) {

    }

    @Override
    public void onClick(View v) {
        if (v == iv_start) {
            // The start button goes from FIRST_TIME_STARTED to CONTINUED, and then toggles between
            // CONTINUED and PAUSED.
            switch (leftButtonState) {
                case FIRST_TIME_STARTED:
                    // The track row is inserted first, so current_track is set before
                    // rightButtonState becomes STARTED and fixes start being recorded.
                    GPSTrack gpsTrack = new GPSTrack();
                    gpsTrack.setTime(Calendar.getInstance());
                    current_track = DBHelper.getDbHelper(this).addGPSTrack(gpsTrack);
                    isFirstTimeOpen09 = true;
                    // Sends a 16-byte frame whose first and last bytes are 9, and arms
                    // isFirstTimeOpen09 so the next type-9 frame sets the baselines.
                    byte[] frame = new byte[16];
                    frame[0] = 9;
                    frame[15] = 9;
                    HomeActivity.mDevice.sendData(frame);
                    // The first tick comes one second after the press and adds one second to
                    // duration.
                    timer.schedule(new MyTimerTask(), 1000, 1000);
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
                    leftButtonState = CONTINUED;
                    rightButtonState = STARTED;
                    break;
                case PAUSED:
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_pause));
                    // A fresh Timer is needed because the pause branch cancelled the previous one;
                    // duration keeps its value, so the clock resumes where it stopped.
                    timer = new Timer();
                    timer.scheduleAtFixedRate(new MyTimerTask(), 1000, 1000);
                    leftButtonState = CONTINUED;
                    // Makes the next fix a new anchor instead of a segment from the point before
                    // the pause.
                    gpsState = FIRST_TIME_IN_AFTER_PAUSED;

                    break;
                case CONTINUED:
                    iv_start.setImageDrawable(getResources().getDrawable(R.mipmap.gps_map_start));
                    // Cancelling stops the duration and speed updates, and the receiver stops
                    // adding deltas once leftButtonState is PAUSED.
                    timer.cancel();
                    leftButtonState = PAUSED;
                    break;
            }
        } else if (v == iv_ending) {
            switch (rightButtonState) {
                case STARTED:
                    /*存进数据记录中*/
                    current_track.setDuration(duration);
                    current_track.setStep(cur_step);
                    current_track.setCalories(cur_calories);
                    current_track.setDistance(cur_distance);
                    current_track.setSpeed(speed);
                    current_track.setHr(hr);
                    DBHelper.getDbHelper(this).updateGPSTrack(current_track);
                    // cur_distance is in the raw unit that displayData divides by 100, so a value
                    // of 10 shows as 0.10.
                    if (current_track.getDistance() < 10) {
                        Toast.makeText(this, getString(R.string.GpsMap_str1), Toast.LENGTH_SHORT).show();
                        DBHelper.getDbHelper(this).deleteGpsTrack(current_track.getId());
                        DBHelper.getDbHelper(this).deleteGPSTrackDetail(current_track.getId());
                    }
                    isStart = false;
                    isPause = true;
                    timer.cancel();

                    // ENDED stops both location recording and counter accumulation; in this state
                    // the ending button does nothing more.
                    rightButtonState = ENDED;
                    tv_close.setVisibility(View.VISIBLE);
                    break;
                // With no started track, the ending button only reveals the close control.
                case NOT_STARTED://点击完成
                    tv_close.setVisibility(View.VISIBLE);
                    break;
            }
        } else if (v == tv_close) {
            // Closing sends a 16-byte frame with 10 in its first and last bytes before leaving;
            // this is the only call to finish in the class.
            byte[] frame = new byte[16];
            frame[0] = 10;
            frame[15] = 10;
            HomeActivity.mDevice.sendData(frame);
            finish();
        }
    }

    private void displayData() {
        tv_hr.setText("" + hr);

        // The raw distance is divided by 100. In mode 1 (mile) it is also multiplied by 0.6213, so 250
        // shows as 1.55.
        float distanceKm = cur_distance / 100f;
        if (distanceMode == 1) {
            tv_distance.setText("" + String.format("%.2f", distanceKm * 0.6213f));
        } else {
            tv_distance.setText("" + String.format("%.2f", distanceKm));
        }
        // Calories are shown as whole units after dividing by 100 and rounding: 123456 gives
        // 1234.56, shown as "1235". A four-character result sets the text to 20 sp, and this
        // method does not set the size back.
        String calories_str = String.format("%.0f", cur_calories / 100f);
        if (calories_str.length() == 4) {
            tv_calories.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
        }
        tv_calories.setText(calories_str);
    }

    class MyTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread, so views are changed only through runOnUiThread. duration
            // counts seconds: 3725 splits into 1 h, 2 min and 5 s.
            duration++;
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    tv_duration.setText(Util.concateZero(duration / 3600) + ":" + Util.concateZero((duration % 3600) / 60) + ":" + Util.concateZero(duration % 60));
                }
            });
            // While no speed window is open (cal_startTime is 0), only the clock advances.
            if (cal_startTime == 0) {
                return;
            } else {
                // Steps taken since the window opened.
                int differtial_step = cur_step - cal_startStep;
                // When the step difference has not changed since the last tick and no new steps
                // have arrived for more than 3000 ms, the window closes and speed shows 0. The
                // receiver opens a new window on its next counter frame.
                if (last_stepDiffertial == differtial_step && (System.currentTimeMillis() - last_receivedTime) > 3000) {
                    cal_startTime = 0;
                    cal_startStep = 0;
                    speed = 0;
                    last_stepDiffertial = 0;
                    displaySpeed();
                } else if (differtial_step < 12) {
                    speed = differtial_step * 45;
                    displaySpeed();
                } else {
                    // Otherwise speed is steps times 0.0725, divided by the elapsed seconds and
                    // scaled by 3600: 24 steps over 20 s give 24*0.0725/20*3600 = 313.2, stored as
                    // 313.
                    float elapsedSeconds = (System.currentTimeMillis() - cal_startTime) / 1000f;

                    speed = (int) ((differtial_step * 0.0725f / elapsedSeconds) * 3600);
                    displaySpeed();
                }
                // Kept so the next tick can tell whether the step count has stopped changing.
                last_stepDiffertial = differtial_step;
            }
        }
    }

    /**
     * The empty override keeps the back key from leaving the screen, so the close control is the
     * way out.
     */
    @Override
    public void onBackPressed() {
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // Called once the fragment's map is ready; in Google mode, location handling starts only
        // from here.
        initGoogleMap(googleMap);
    }

    private void displaySpeed() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A zero speed is shown directly, so the pace formula never divides by zero.
                if (speed == 0) {
                    tv_speed.setText("0");
                } else {
                    // Pace works out to 6000 divided by speed, rounded: speed 450 gives 13.33,
                    // shown as 13, and speed 313 gives 19.17, shown as 19.
                    int pace = Math.round((1 / (speed / 100f)) * 60);
                    tv_speed.setText("" + pace);
                }
            }
        });
    }

    private void enableHR(boolean enable) {
        // Device type "1770" passes 0 as the second argument of SendData.enableHeart and every
        // other type passes 6; the flag is passed through unchanged.
        if (Common.userInfo.getDeviceType().equals("1770")) {
            HomeActivity.mDevice.sendData(SendData.enableHeart(enable, 0));
        } else {
            HomeActivity.mDevice.sendData(SendData.enableHeart(enable, 6));
        }
    }
}
