// Stand-in for Google Fit DataPoint: a time interval and one value per field of its type.
package com.google.android.gms.fitness.data;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public final class DataPoint {
	private final DataType type;
	public final Map<Field, Value> values = new LinkedHashMap<>();
	public long startMillis, endMillis;

	DataPoint(DataType type) {
		this.type = type;
	}

	public DataPoint setTimeInterval(long start, long end, TimeUnit unit) {
		startMillis = unit.toMillis(start);
		endMillis = unit.toMillis(end);
		return this;
	}

	public Value getValue(Field field) {
		Value v = values.get(field);
		if (v == null) {
			values.put(field, v = new Value());
		}
		return v;
	}

	public DataPoint setIntValues(int... v) {
		for (int i = 0; i < v.length; i++) {
			getValue(type.fields[i]).setInt(v[i]);
		}
		return this;
	}

	public DataPoint setFloatValues(float... v) {
		for (int i = 0; i < v.length; i++) {
			getValue(type.fields[i]).setFloat(v[i]);
		}
		return this;
	}
}
