// Stand-in for a map renderer's marker: the extra data it was added with.
package com.baidu.mapapi.map;

import android.os.Bundle;

public class Marker {
	private final Bundle mExtraInfo;

	Marker(Bundle extraInfo) {
		mExtraInfo = extraInfo;
	}

	public Bundle getExtraInfo() {
		return mExtraInfo;
	}
}
