// Stand-in for Google Fit DataSet: the points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
	private final List<DataPoint> points = new ArrayList<>();

	public static DataSet create(DataSource source) {
		return new DataSet();
	}

	public DataPoint createDataPoint() {
		return new DataPoint();
	}

	public void add(DataPoint point) {
		points.add(point);
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}
}
