// Stand-in for Google Fit DataType (name only).
package com.google.android.gms.fitness.data;

public final class DataType {
	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta");
	public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta");
	public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended");
	public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm");
	/**
	 * Only a name; Google Fit's data types also carry their fields.
	 */
	private final String name;

	private DataType(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
