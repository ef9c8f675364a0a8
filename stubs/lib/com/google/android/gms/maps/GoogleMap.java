// Stand-in for Google Maps GoogleMap: draws nothing, records the lines; its my-location layer takes fixes from the system LocationManager.
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap implements LocationListener {
	public interface OnMyLocationChangeListener {
		void onMyLocationChange(Location location);
	}

	private final LocationManager locationManager;
	private OnMyLocationChangeListener myLocationListener;
	public final List<PolylineOptions> polylines = new ArrayList<>();

	GoogleMap(Context context) {
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
		myLocationListener = listener;
	}

	public void setMyLocationEnabled(boolean enabled) {
		if (enabled) {
			// Takes every raw GPS fix instead of Google's own location source.
			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, this, Looper.getMainLooper());
		} else {
			locationManager.removeUpdates(this);
		}
	}

	public void animateCamera(CameraUpdate update) {
	}

	/**
	 * Only records the options; Google Maps draws and returns a Polyline.
	 */
	public void addPolyline(PolylineOptions options) {
		polylines.add(options);
	}

	@Override
	public void onLocationChanged(Location location) {
		if (myLocationListener != null) {
			myLocationListener.onMyLocationChange(location);
		}
	}
}
