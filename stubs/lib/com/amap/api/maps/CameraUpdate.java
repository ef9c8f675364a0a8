// Stand-in for AMap's CameraUpdate (the map draws nothing, so it carries nothing).
package com.amap.api.maps;

public final class CameraUpdate {
}
