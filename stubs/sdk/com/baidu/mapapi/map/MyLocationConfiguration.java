// Stand-in for a map renderer's "my location" look: the icon it is shown with.
package com.baidu.mapapi.map;

public class MyLocationConfiguration {
	public enum LocationMode {
		NORMAL
	}

	final BitmapDescriptor mIcon;

	public MyLocationConfiguration(LocationMode mode, boolean enableDirection, BitmapDescriptor customMarker) {
		mIcon = customMarker;
	}
}
