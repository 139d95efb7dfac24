// Stand-in for a map renderer's info window; the code only names its click listener.
package com.baidu.mapapi.map;

public class InfoWindow {
	public interface OnInfoWindowClickListener {
		void onInfoWindowClick();
	}
}
