// Stand-in for a map renderer's view change: a new centre.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
	final LatLng mTarget;

	MapStatusUpdate(LatLng target) {
		mTarget = target;
	}
}
