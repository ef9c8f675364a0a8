// Stand-in for Google Fit Field (the fields the app names).
package com.google.android.gms.fitness.data;

public final class Field {
	public static final Field FIELD_STEPS = new Field();
	public static final Field FIELD_DISTANCE = new Field();
	public static final Field FIELD_CALORIES = new Field();
}
