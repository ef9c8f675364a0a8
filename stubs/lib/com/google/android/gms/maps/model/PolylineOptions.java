// Stand-in for Google Maps PolylineOptions (points, width, colour).
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class PolylineOptions {
	final List<LatLng> points = new ArrayList<>();
	float width;
	int color;

	public PolylineOptions add(LatLng... p) {
		Collections.addAll(points, p);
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
