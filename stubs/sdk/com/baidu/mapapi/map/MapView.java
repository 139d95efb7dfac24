// Stand-in for a map renderer's view: a plain FrameLayout whose children (marker and "my location"
// icons) are placed around the map centre at the zoom's scale; a tap elsewhere goes to the map click listener.
package com.baidu.mapapi.map;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.baidu.mapapi.model.LatLng;

public class MapView extends FrameLayout {
	private final BaiduMap mMap;
	// the last touch, in pixels from the centre; a click without a touch taps the centre
	private float mTouchX = 0;
	private float mTouchY = 0;

	public MapView(Context context, BaiduMapOptions options) {
		super(context);
		mMap = new BaiduMap(this, options.mStatus);
		setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LatLng centre = mMap.getMapStatus().target;
				double scale = scale();
				mMap.mapClick(new LatLng(centre.latitude - mTouchY / scale, centre.longitude + mTouchX / scale));
				mTouchX = 0;
				mTouchY = 0;
			}
		});
	}

	public BaiduMap getMap() {
		return mMap;
	}

	public void onPause() {
	}

	public void onResume() {
	}

	// drops the marker and location icons
	public void onDestroy() {
		removeAllViews();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		mTouchX = event.getX() - getWidth() / 2f;
		mTouchY = event.getY() - getHeight() / 2f;
		return super.onTouchEvent(event);
	}

	ImageView addIcon(BitmapDescriptor icon, LatLng point) {
		ImageView view = new ImageView(getContext());
		view.setImageResource(icon.mResId);
		view.setTag(point);
		addView(view, new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
		return view;
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		LatLng centre = mMap.getMapStatus().target;
		double scale = scale();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			LatLng point = (LatLng) child.getTag();
			// the icon's bottom centre sits on its point
			int x = (int) ((right - left) / 2 + (point.longitude - centre.longitude) * scale) - child.getMeasuredWidth() / 2;
			int y = (int) ((bottom - top) / 2 - (point.latitude - centre.latitude) * scale) - child.getMeasuredHeight();
			child.layout(x, y, x + child.getMeasuredWidth(), y + child.getMeasuredHeight());
		}
	}

	// pixels per degree: 256 pixels span the world at zoom 0, twice as many at each level
	private double scale() {
		return 256 * Math.pow(2, mMap.getMapStatus().zoom) / 360;
	}
}
