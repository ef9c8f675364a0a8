package com.zallelin.nologin.gpstrack.javabeans;

// one point of a track; id is the track's id, isStart 1 opens a new line segment
public class GPSTrackDetail {
	private int id, isStart;
	private double latitude, longitude;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public double getLatitude() { return latitude; }
	public void setLatitude(double latitude) { this.latitude = latitude; }
	public double getLongitude() { return longitude; }
	public void setLongitude(double longitude) { this.longitude = longitude; }
	public int getIsStart() { return isStart; }
	public void setIsStart(int isStart) { this.isStart = isStart; }
}
