// Stand-in for AMap's MyLocationStyle: the look and the interval of a layer that draws nothing and passes on every fix.
package com.amap.api.maps.model;

public class MyLocationStyle {
	public MyLocationStyle strokeWidth(float width) {
		return this;
	}

	public MyLocationStyle interval(long millis) {
		return this;
	}

	public MyLocationStyle myLocationType(int type) {
		return this;
	}

	public MyLocationStyle showMyLocation(boolean show) {
		return this;
	}
}
