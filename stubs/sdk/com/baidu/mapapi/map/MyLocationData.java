// Stand-in for a map renderer's "my location" data: the point it is shown at (accuracy and
// direction are not drawn).
package com.baidu.mapapi.map;

public class MyLocationData {
	final double mLatitude;
	final double mLongitude;

	MyLocationData(double latitude, double longitude) {
		mLatitude = latitude;
		mLongitude = longitude;
	}

	public static class Builder {
		private double mLatitude;
		private double mLongitude;

		public Builder accuracy(float accuracy) {
			return this;
		}

		public Builder direction(float direction) {
			return this;
		}

		public Builder latitude(double latitude) {
			mLatitude = latitude;
			return this;
		}

		public Builder longitude(double longitude) {
			mLongitude = longitude;
			return this;
		}

		public MyLocationData build() {
			return new MyLocationData(mLatitude, mLongitude);
		}
	}
}
