// Stand-in for the statistics service: a plain stand-in that starts nothing and sends nothing.
package com.tencent.stat;

import android.content.Context;

public class StatService {
	public static void startStatService(Context context, String appKey, String sdkVersion) {
	}
}
