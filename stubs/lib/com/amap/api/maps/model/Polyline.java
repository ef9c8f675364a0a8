// Stand-in for AMap's Polyline: a line the map holds (never drawn).
package com.amap.api.maps.model;

public final class Polyline {
}
