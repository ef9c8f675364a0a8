// Stand-in for Google Maps CameraUpdate (the map draws nothing, so it carries nothing).
package com.google.android.gms.maps;

public final class CameraUpdate {
}
