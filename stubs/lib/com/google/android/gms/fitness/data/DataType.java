// Stand-in for Google Fit DataType (name and fields).
package com.google.android.gms.fitness.data;

public final class DataType {
	public static final DataType TYPE_STEP_COUNT_DELTA = new DataType("com.google.step_count.delta", Field.FIELD_STEPS);
	public static final DataType TYPE_DISTANCE_DELTA = new DataType("com.google.distance.delta", Field.FIELD_DISTANCE);
	public static final DataType TYPE_CALORIES_EXPENDED = new DataType("com.google.calories.expended", Field.FIELD_CALORIES);
	public static final DataType TYPE_HEART_RATE_BPM = new DataType("com.google.heart_rate.bpm", Field.FIELD_BPM);
	private final String name;
	final Field[] fields;

	private DataType(String name, Field... fields) {
		this.name = name;
		this.fields = fields;
	}

	public String getName() {
		return name;
	}
}
