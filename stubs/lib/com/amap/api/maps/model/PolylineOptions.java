// Stand-in for AMap's PolylineOptions (points, width, colour).
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	float width;
	int color;

	public PolylineOptions addAll(Iterable<LatLng> p) {
		for (LatLng l : p) {
			points.add(l);
		}
		return this;
	}

	public PolylineOptions width(float width) {
		this.width = width;
		return this;
	}

	public PolylineOptions color(int color) {
		this.color = color;
		return this;
	}
}
