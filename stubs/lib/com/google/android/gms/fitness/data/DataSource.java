// Stand-in for Google Fit DataSource (builder only).
package com.google.android.gms.fitness.data;

import android.content.Context;

public final class DataSource {
	public static final int TYPE_RAW = 0;
	public final String packageName, streamName;
	public final DataType type;
	public final int kind;

	private DataSource(Builder b) {
		packageName = b.packageName;
		streamName = b.streamName;
		type = b.type;
		kind = b.kind;
	}

	public static final class Builder {
		private String packageName, streamName;
		private DataType type;
		private int kind;

		public Builder setAppPackageName(Context context) {
			packageName = context.getPackageName();
			return this;
		}

		public Builder setDataType(DataType type) {
			this.type = type;
			return this;
		}

		public Builder setStreamName(String name) {
			streamName = name;
			return this;
		}

		public Builder setType(int kind) {
			this.kind = kind;
			return this;
		}

		public DataSource build() {
			return new DataSource(this);
		}
	}
}
