// Stand-in for the WeChat sign-in service: signs the device's user in at once and gives the user's
// openid (from the device's ANDROID_ID), nickname and head image URL.
package com.tencent.mm.signin;

import android.content.Context;
import android.provider.Settings;

import java.util.UUID;

public class WXSignIn {
	public final String openid;
	public final String nickname;
	public final String headimgurl;

	private WXSignIn(String openid) {
		this.openid = openid;
		nickname = "微信用户" + openid.substring(0, 4);
		headimgurl = "http://wx.qlogo.invalid/" + openid + "/132";
	}

	public static WXSignIn signIn(Context context) {
		String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		return new WXSignIn(UUID.nameUUIDFromBytes(("wx:" + androidId).getBytes()).toString().replace("-", ""));
	}
}
