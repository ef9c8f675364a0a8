package com.zallelin.nologin.utils;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

// The phone's last known position (sent to the SOS contacts), kept from the system LocationManager.
public class AmapLocationUtils {
	public static double lat, lng;
	private static final LocationListener listener = AmapLocationUtils::set;

	// Called at app start; again later (e.g. once location permission is granted) it just re-registers.
	public static void start(Context context) {
		LocationManager lm = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
		try {
			Location newest = null;
			for (String provider : lm.getProviders(true)) {
				Location last = lm.getLastKnownLocation(provider);
				if (last != null && (newest == null || last.getTime() > newest.getTime())) {
					newest = last;
				}
				lm.requestLocationUpdates(provider, 10000, 0, listener, Looper.getMainLooper());
			}
			if (newest != null) {
				set(newest);
			}
		} catch (SecurityException e) {
			// no location permission yet: lat/lng stay as they are
		}
	}

	private static void set(Location location) {
		lat = location.getLatitude();
		lng = location.getLongitude();
	}
}
