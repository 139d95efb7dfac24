/*
 * ACTION_DIAL only fills in the dialler; the user places the call, so no call permission is
 * needed.
 */
package com.pellabex.phonerepair.models;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class PellaBexToolsAndroid {

	/** Opens the dialler with the number. */
	public static void call(Activity activity, String number) {
		activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number.trim())));
	}
}
