// Stand-in for Google Maps CameraPosition (builder only).
package com.google.android.gms.maps.model;

public final class CameraPosition {
	public static final class Builder {
		public Builder target(LatLng target) {
			return this;
		}

		public Builder zoom(float zoom) {
			return this;
		}

		public CameraPosition build() {
			return new CameraPosition();
		}
	}
}
