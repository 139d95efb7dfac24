// Stand-in for the QQ sign-in service: login() signs the device's user in at once (openid from the
// device's ANDROID_ID, a fresh access token for 90 days); the session lasts until logout or an empty token.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;

import com.tencent.connect.QQToken;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONObject;

public class Tencent {
	private final QQToken mToken = new QQToken();

	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public boolean isSessionValid() {
		return mToken.isSessionValid();
	}

	public void login(Activity activity, String scope, IUiListener listener) {
		String androidId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
		String openid = UUID.nameUUIDFromBytes(("qq:" + androidId).getBytes()).toString().replace("-", "").toUpperCase();
		String token = UUID.randomUUID().toString().replace("-", "").toUpperCase();
		String expiresIn = "7776000";
		mToken.setOpenId(openid);
		mToken.setAccessToken(token, expiresIn);
		Map<String, String> response = new HashMap<String, String>();
		response.put("openid", openid);
		response.put("access_token", token);
		response.put("expires_in", expiresIn);
		listener.onComplete(new JSONObject(response));
	}

	public void setOpenId(String openId) {
		mToken.setOpenId(openId);
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mToken.setAccessToken(accessToken, expiresIn);
	}

	public QQToken getQQToken() {
		return mToken;
	}

	public void logout(Context context) {
		mToken.setAccessToken("", "0");
		mToken.setOpenId("");
	}

	public void releaseResource() {
	}
}
