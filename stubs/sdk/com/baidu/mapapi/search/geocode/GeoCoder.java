// Stand-in for the geocoding server: a reverse geocode is answered, on the main thread, with the
// address the device's geocoder (android.location.Geocoder, see geocoder()) gives for the point.
package com.baidu.mapapi.search.geocode;

import android.app.ActivityThread;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class GeoCoder {
	private static Context sApplication;
	private static Geocoder sGeocoder;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetGeoCoderResultListener mListener;

	public static GeoCoder newInstance() {
		return new GeoCoder();
	}

	/** The device geocoder all answers come from, one per application (a run or test sets it up). */
	public static synchronized Geocoder geocoder() {
		Context application = ActivityThread.currentApplication();
		if (sGeocoder == null || sApplication != application) {
			sApplication = application;
			sGeocoder = new Geocoder(application, Locale.CHINA);
		}
		return sGeocoder;
	}

	public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
		mListener = listener;
	}

	public void destroy() {
		mListener = null;
	}

	public void reverseGeoCode(final ReverseGeoCodeOption option) {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				// BD-09 -> WGS-84 for the device geocoder, by inverting the forward conversion
				LatLng bd = option.mLocation;
				LatLng wgs = bd;
				for (int i = 0; i < 4; i++) {
					LatLng back = new CoordinateConverter().from(CoordinateConverter.CoordType.GPS).coord(wgs).convert();
					wgs = new LatLng(wgs.latitude + bd.latitude - back.latitude, wgs.longitude + bd.longitude - back.longitude);
				}
				Address address = null;
				try {
					List<Address> found = geocoder().getFromLocation(wgs.latitude, wgs.longitude, 1);
					if (found != null && !found.isEmpty()) address = found.get(0);
				} catch (IOException | IllegalArgumentException e) {
					// no answer: the result has no address detail
				}
				if (mListener != null) mListener.onGetReverseGeoCodeResult(new ReverseGeoCodeResult(address));
			}
		});
	}
}
