// Stand-in for Google Fit DataSet: the points of one data source.
package com.google.android.gms.fitness.data;

import java.util.ArrayList;
import java.util.List;

public final class DataSet {
	public final DataSource source;
	public final List<DataPoint> points = new ArrayList<>();

	private DataSet(DataSource source) {
		this.source = source;
	}

	public static DataSet create(DataSource source) {
		return new DataSet(source);
	}

	public DataPoint createDataPoint() {
		return new DataPoint(source.type);
	}

	public void add(DataPoint point) {
		points.add(point);
	}

	public boolean isEmpty() {
		return points.isEmpty();
	}
}
