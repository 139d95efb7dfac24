package com.pellabex.phonerepair.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Background service started by the splash screen.
 */
public class BackService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
