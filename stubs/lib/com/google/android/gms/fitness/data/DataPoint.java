// Stand-in for Google Fit DataPoint (the cloud service is not rebuilt, so it keeps nothing).
package com.google.android.gms.fitness.data;

import java.util.concurrent.TimeUnit;

public final class DataPoint {
	public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
		return this;
	}

	public Value getValue(Field field) {
		return new Value();
	}

	public DataPoint setIntValues(int... v) {
		return this;
	}

	public DataPoint setFloatValues(float... v) {
		return this;
	}
}
