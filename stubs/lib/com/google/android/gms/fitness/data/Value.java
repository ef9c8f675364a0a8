// Stand-in for Google Fit Value (one field of a data point).
package com.google.android.gms.fitness.data;

public final class Value {
	public int intValue;
	public float floatValue;

	public void setInt(int value) {
		intValue = value;
	}

	public void setFloat(float value) {
		floatValue = value;
	}
}
