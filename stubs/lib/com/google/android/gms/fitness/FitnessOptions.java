// Stand-in for Google Fit FitnessOptions (builder only: the cloud service is not rebuilt).
package com.google.android.gms.fitness;

import com.google.android.gms.fitness.data.DataType;

public class FitnessOptions {
	public static final int ACCESS_WRITE = 1;

	public static Builder builder() {
		return new Builder();
	}

	public static final class Builder {
		public Builder addDataType(DataType type, int mode) {
			return this;
		}

		public FitnessOptions build() {
			return new FitnessOptions();
		}
	}
}
