// Stand-in for a map renderer's icon: the drawable resource it shows.
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	final int mResId;

	BitmapDescriptor(int resId) {
		mResId = resId;
	}
}
