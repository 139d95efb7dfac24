// Stand-in for the location service (a device): start() and requestLocation() hand the device's last
// known position (Android's LocationManager) to the registered listeners, in GCJ-02 as the service gives it.
package com.baidu.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.ArrayList;
import java.util.List;

public class LocationClient {
	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private boolean mStarted = false;

	public LocationClient(Context context) {
		mContext = context.getApplicationContext();
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void unRegisterLocationListener(BDLocationListener listener) {
		mListeners.remove(listener);
	}

	/**
	 * This stub ignores the option, unlike the real client, which applies the requested coordinate
	 * type and scan interval; here every fix comes in GCJ-02, one per start() or
	 * requestLocation().
	 */
	public void setLocOption(LocationClientOption option) {
	}

	public void start() {
		mStarted = true;
		requestLocation();
	}

	public void stop() {
		mStarted = false;
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void requestLocation() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				Location fix = lastKnownLocation();
				if (!mStarted || fix == null) return;
				// WGS-84 -> BD-09, then BD-09 back to GCJ-02
				LatLng bd = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS)
						.coord(new LatLng(fix.getLatitude(), fix.getLongitude())).convert();
				double xPi = Math.PI * 3000.0 / 180.0;
				double x = bd.longitude - 0.0065;
				double y = bd.latitude - 0.006;
				double z = Math.sqrt(x * x + y * y) - 0.00002 * Math.sin(y * xPi);
				double theta = Math.atan2(y, x) - 0.000003 * Math.cos(x * xPi);
				BDLocation location = new BDLocation(z * Math.sin(theta), z * Math.cos(theta), fix.getAccuracy(), fix.getBearing());
				for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
					listener.onReceiveLocation(location);
				}
			}
		});
	}

	// the newest last known location of any provider; none without the location permission
	private Location lastKnownLocation() {
		LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
		Location best = null;
		try {
			for (String provider : manager.getAllProviders()) {
				Location fix = manager.getLastKnownLocation(provider);
				if (fix != null && (best == null || fix.getTime() > best.getTime())) best = fix;
			}
		} catch (SecurityException e) {
			return null;
		}
		return best;
	}
}
