/*
 * A serializable track record that DBHelper writes and reads column by column.
 */
package com.zallelin.nologin.gpstrack.javabeans;

import java.io.Serializable;
import java.util.Calendar;

// one recorded track: start time, duration (s), steps, calories and distance (band units), speed, heart rate
public class GPSTrack implements Serializable {
	/**
	 * id is 0 until DBHelper.addGPSTrack sets it from the insert. The track list shows distance
	 * divided by 100.
	 */
	private int id, duration, step, calories, distance, speed, hr;
	/**
	 * Stored as epoch milliseconds and rebuilt with Calendar.getInstance, so it comes back in the
	 * device's default time zone. It must be set before the track is stored.
	 */
	private Calendar time;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
	public Calendar getTime() { return time; }
	public void setTime(Calendar time) { this.time = time; }
	public int getDuration() { return duration; }
	public void setDuration(int duration) { this.duration = duration; }
	public int getStep() { return step; }
	public void setStep(int step) { this.step = step; }
	public int getCalories() { return calories; }
	public void setCalories(int calories) { this.calories = calories; }
	public int getDistance() { return distance; }
	public void setDistance(int distance) { this.distance = distance; }
	public int getSpeed() { return speed; }
	public void setSpeed(int speed) { this.speed = speed; }
	public int getHr() { return hr; }
	public void setHr(int hr) { this.hr = hr; }
}
