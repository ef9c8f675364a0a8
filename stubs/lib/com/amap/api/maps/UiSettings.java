// Stand-in for AMap's UiSettings: the gesture and control switches of a map that draws nothing.
package com.amap.api.maps;

public class UiSettings {
	public void setTiltGesturesEnabled(boolean on) {
	}

	public void setRotateGesturesEnabled(boolean on) {
	}

	public void setZoomControlsEnabled(boolean on) {
	}

	public void setScrollGesturesEnabled(boolean on) {
	}

	public void setZoomGesturesEnabled(boolean on) {
	}
}
