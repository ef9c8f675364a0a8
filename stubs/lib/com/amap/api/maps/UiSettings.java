// Stand-in for AMap's UiSettings: the gesture and control switches.
package com.amap.api.maps;

public class UiSettings {
	public boolean tilt = true, rotate = true, zoomControls = true, scroll = true, zoom = true;

	public void setTiltGesturesEnabled(boolean on) {
		tilt = on;
	}

	public void setRotateGesturesEnabled(boolean on) {
		rotate = on;
	}

	public void setZoomControlsEnabled(boolean on) {
		zoomControls = on;
	}

	public void setScrollGesturesEnabled(boolean on) {
		scroll = on;
	}

	public void setZoomGesturesEnabled(boolean on) {
		zoom = on;
	}
}
