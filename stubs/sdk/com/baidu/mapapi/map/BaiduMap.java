// Stand-in for a map renderer's map: keeps the view state, the listeners, the markers (child views of
// the MapView whose tap goes to the marker listener) and the "my location" icon.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public interface OnMapClickListener {
		void onMapClick(LatLng point);

		boolean onMapPoiClick(MapPoi poi);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private MapStatus mStatus;
	private final List<View> mMarkerViews = new ArrayList<View>();
	private OnMapClickListener mMapClickListener;
	private OnMarkerClickListener mMarkerClickListener;
	private boolean mMyLocationEnabled = false;
	private MyLocationData mMyLocationData;
	private MyLocationConfiguration mMyLocationConfig;
	private View mMyLocationView;

	BaiduMap(MapView view, MapStatus status) {
		mView = view;
		mStatus = status;
	}

	public MapStatus getMapStatus() {
		return mStatus;
	}

	public void setMapStatus(MapStatusUpdate update) {
		// Only the update's target is taken and the zoom is kept, whereas the real map also
		// applies zoom changes such as those from MapStatusUpdateFactory.zoomTo.
		mStatus = new MapStatus(update.mTarget, mStatus.zoom);
		mView.requestLayout();
	}

	public void setOnMapClickListener(OnMapClickListener listener) {
		mMapClickListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public Marker addOverlay(OverlayOptions options) {
		// Only marker options are handled: any other OverlayOptions, which the real map draws as
		// lines, circles or text, fails this cast with a ClassCastException.
		MarkerOptions markerOptions = (MarkerOptions) options;
		final Marker marker = new Marker(markerOptions.mExtraInfo);
		View view = mView.addIcon(markerOptions.mIcon, markerOptions.mPosition);
		view.setContentDescription(markerOptions.mTitle);
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mMarkerClickListener != null) mMarkerClickListener.onMarkerClick(marker);
			}
		});
		mMarkerViews.add(view);
		return marker;
	}

	public void clear() {
		for (View view : mMarkerViews) {
			mView.removeView(view);
		}
		mMarkerViews.clear();
	}

	public void hideInfoWindow() {
		// no code here shows an info window, so there is none to hide
	}

	public void setMyLocationEnabled(boolean enabled) {
		mMyLocationEnabled = enabled;
		showMyLocation();
	}

	public void setMyLocationData(MyLocationData data) {
		mMyLocationData = data;
		showMyLocation();
	}

	public void setMyLocationConfigeration(MyLocationConfiguration config) {
		mMyLocationConfig = config;
		showMyLocation();
	}

	void mapClick(LatLng point) {
		if (mMapClickListener != null) mMapClickListener.onMapClick(point);
	}

	private void showMyLocation() {
		if (mMyLocationView != null) mView.removeView(mMyLocationView);
		mMyLocationView = null;
		if (mMyLocationEnabled && mMyLocationData != null && mMyLocationConfig != null) {
			LatLng point = new LatLng(mMyLocationData.mLatitude, mMyLocationData.mLongitude);
			mMyLocationView = mView.addIcon(mMyLocationConfig.mIcon, point);
		}
	}
}
