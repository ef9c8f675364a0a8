// Stand-in for Google Fit FitnessOptions: the data types and access asked for.
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

import java.util.LinkedHashMap;
import java.util.Map;

public class FitnessOptions {
	public static final int ACCESS_READ = 0;
	public static final int ACCESS_WRITE = 1;
	public final Map<DataType, Integer> access;

	private FitnessOptions(Map<DataType, Integer> access) {
		this.access = access;
	}

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		private final Map<DataType, Integer> access = new LinkedHashMap<>();

		public Builder addDataType(DataType type, int mode) {
			access.put(type, mode);
			return this;
		}

		public FitnessOptions build() {
			return new FitnessOptions(access);
		}
	}
}
