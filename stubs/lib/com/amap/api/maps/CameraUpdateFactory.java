// Stand-in for AMap's CameraUpdateFactory.
package com.amap.api.maps;

import com.amap.api.maps.model.LatLng;

public final class CameraUpdateFactory {
	/**
	 * Both factories ignore their argument and return an empty update, unlike AMap's, which
	 * carries the zoom or target.
	 */
	public static CameraUpdate zoomTo(float zoom) {
		return new CameraUpdate();
	}

	public static CameraUpdate newLatLng(LatLng target) {
		return new CameraUpdate();
	}
}
