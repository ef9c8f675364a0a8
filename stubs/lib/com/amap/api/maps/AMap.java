// Stand-in for AMap's map controller: draws nothing, records lines; its my-location layer takes fixes from the system LocationManager.
package com.amap.api.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.amap.api.maps.model.MyLocationStyle;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class AMap implements LocationListener {
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final LocationManager locationManager;
	private final UiSettings uiSettings = new UiSettings();
	public OnMyLocationChangeListener myLocationListener;
	public final List<Polyline> polylines = new ArrayList<>();

	AMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public UiSettings getUiSettings() {
		return uiSettings;
	}

	public void setMyLocationStyle(MyLocationStyle style) {
	}

	public void setMyLocationEnabled(boolean enabled) {
		try {
			if (enabled) {
				locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
			} else {
				locationManager.removeUpdates(this);
			}
		} catch (SecurityException e) {
		}
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	/**
	 * Empty in this stub, so the camera never moves; the AMap SDK's moveCamera repositions the map
	 * view.
	 */
	public void moveCamera(CameraUpdate update) {
	}

	public Polyline addPolyline(PolylineOptions options) {
		Polyline p = new Polyline();
		polylines.add(p);
		return p;
	}

	@Override
	public void onLocationChanged(Location location) {
		if (myLocationListener != null) {
			myLocationListener.onMyLocationChange(location);
		}
	}
}
