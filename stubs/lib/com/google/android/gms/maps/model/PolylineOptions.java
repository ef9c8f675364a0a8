// Stand-in for Google Maps PolylineOptions (builder only: the line is never drawn).
package com.google.android.gms.maps.model;

public final class PolylineOptions {
	public PolylineOptions add(LatLng... p) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
