/*
 * A plain serializable record of band activity, filled through setters. SportDetailDao reads and
 * writes only address, date, steps, calorie, distance and time, so the sleep fields and
 * time_bucket keep their defaults there.
 */
package com.zallelin.nologin.entity;

import java.io.Serializable;

// one 15-minute row (date + time_bucket) or, with an empty bucket, one day's totals
public class SportData implements Serializable {
	private String address, date, time_bucket;
	/**
	 * These default to 0, so SportDetailDao's fallback object for a day without a row shows zero
	 * totals.
	 */
	private int steps, distance, time, deepSleep, lightSleep, sleepQuilty;
	/**
	 * The only fractional measure; SportDetailDao reads it with getFloat.
	 */
	private float calorie;

	public String getAddress() { return address; }
	public void setAddress(String address) { this.address = address; }
	public String getDate() { return date; }
	public void setDate(String date) { this.date = date; }
	public String getTime_bucket() { return time_bucket; }
	public void setTime_bucket(String time_bucket) { this.time_bucket = time_bucket; }
	public int getSteps() { return steps; }
	public void setSteps(int steps) { this.steps = steps; }
	public float getCalorie() { return calorie; }
	public void setCalorie(float calorie) { this.calorie = calorie; }
	public int getDistance() { return distance; }
	public void setDistance(int distance) { this.distance = distance; }
	public int getTime() { return time; }
	public void setTime(int time) { this.time = time; }
	public int getDeepSleep() { return deepSleep; }
	public void setDeepSleep(int deepSleep) { this.deepSleep = deepSleep; }
	public int getLightSleep() { return lightSleep; }
	public void setLightSleep(int lightSleep) { this.lightSleep = lightSleep; }
	public int getSleepQuilty() { return sleepQuilty; }
	public void setSleepQuilty(int sleepQuilty) { this.sleepQuilty = sleepQuilty; }
}
