// Stand-in for Google Fit DataSource (builder only).
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
	public static final int TYPE_RAW = 0;

	public static final class Builder {
		public Builder setAppPackageName(Context context) {
			return this;
		}

		public Builder setDataType(DataType type) {
			return this;
		}

		public Builder setStreamName(String name) {
			return this;
		}

		public Builder setType(int kind) {
			return this;
		}

		/**
		 * Never checks anything; Google Fit requires a data type and a source type.
		 */
		public DataSource build() {
			return new DataSource();
		}
	}
}
