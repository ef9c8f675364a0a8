// Stand-in for AMap's PolylineOptions (builder only: the line is never drawn).
package com.amap.api.maps.model;

public final class PolylineOptions {
	public PolylineOptions addAll(Iterable<LatLng> p) {
		return this;
	}

	public PolylineOptions width(float width) {
		return this;
	}

	public PolylineOptions color(int color) {
		return this;
	}
}
