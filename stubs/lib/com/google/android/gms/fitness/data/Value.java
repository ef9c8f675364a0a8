// Stand-in for Google Fit Value (one field of a data point; kept nowhere).
package com.google.android.gms.fitness.data;

public final class Value {
	public void setInt(int value) {
	}

	public void setFloat(float value) {
	}
}
