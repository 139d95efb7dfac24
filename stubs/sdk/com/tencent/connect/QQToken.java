// Stand-in for the QQ sign-in session: the openid and the access token with its expiry.
package com.tencent.connect;

import android.text.TextUtils;

public class QQToken {
	private String mOpenId = "";
	private String mAccessToken = "";
	private long mExpiresAt = 0;

	public String getOpenId() {
		return mOpenId;
	}

	public void setOpenId(String openId) {
		mOpenId = openId;
	}

	public void setAccessToken(String accessToken, String expiresIn) {
		mAccessToken = accessToken;
		mExpiresAt = System.currentTimeMillis() + Long.parseLong(expiresIn) * 1000;
	}

	public boolean isSessionValid() {
		return !TextUtils.isEmpty(mAccessToken) && mExpiresAt > System.currentTimeMillis();
	}
}
