// Stand-in for Google Fit Field (name and value format).
package com.google.android.gms.fitness.data;

public final class Field {
	public static final int FORMAT_INT32 = 1;
	public static final int FORMAT_FLOAT = 2;
	public static final Field FIELD_STEPS = new Field("steps", FORMAT_INT32);
	public static final Field FIELD_DISTANCE = new Field("distance", FORMAT_FLOAT);
	public static final Field FIELD_CALORIES = new Field("calories", FORMAT_FLOAT);
	public static final Field FIELD_BPM = new Field("bpm", FORMAT_FLOAT);
	public final String name;
	public final int format;

	private Field(String name, int format) {
		this.name = name;
		this.format = format;
	}
}
