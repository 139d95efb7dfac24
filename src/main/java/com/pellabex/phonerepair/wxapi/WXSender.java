package com.pellabex.phonerepair.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.mm.signin.WXSignIn;

import java.nio.charset.StandardCharsets;

/**
 * Signs in with WeChat and hands the user to Login through its WXEntryListener broadcast.
 */
public class WXSender {
	public static void sendUserInfo(Activity activity) {
		WXSignIn user = WXSignIn.signIn(activity);
		Intent intent = new Intent(activity.getPackageName() + ".WXEntryListener");
		// Login's receiver is not exported.
		intent.setPackage(activity.getPackageName());
		intent.putExtra("isWXLogin", true);
		intent.putExtra("openid", user.openid);
		// Login decodes the nickname's ISO-8859-1 bytes as UTF-8.
		intent.putExtra("nickname", new String(user.nickname.getBytes(StandardCharsets.UTF_8), StandardCharsets.ISO_8859_1));
		intent.putExtra("headimgurl", user.headimgurl);
		// Before 33 Login listens only to broadcasts sent inside the app.
		if (Build.VERSION.SDK_INT >= 33) {
			activity.sendBroadcast(intent);
		} else {
			LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
		}
	}
}
