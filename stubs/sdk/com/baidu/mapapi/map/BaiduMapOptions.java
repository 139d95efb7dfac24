// Stand-in for a map renderer's start options: the first view state (the stand-in draws no zoom buttons).
package com.baidu.mapapi.map;

public class BaiduMapOptions {
	MapStatus mStatus = new MapStatus.Builder().build();

	public BaiduMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public BaiduMapOptions mapStatus(MapStatus status) {
		mStatus = status;
		return this;
	}
}
