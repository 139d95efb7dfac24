// Stand-in for the QQ user-info service: answers with the signed-in user's nickname and head image URL.
package com.tencent.connect;

import android.content.Context;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class UserInfo {
	private final QQToken mToken;

	public UserInfo(Context context, QQToken token) {
		mToken = token;
	}

	/**
	 * Answers synchronously from the openid alone, where the SDK queries the QQ server.
	 */
	public void getUserInfo(IUiListener listener) {
		if (!mToken.isSessionValid()) {
			listener.onError(new UiError("未登录"));
			return;
		}
		String openid = mToken.getOpenId();
		Map<String, String> info = new HashMap<String, String>();
		info.put("nickname", "QQ用户" + openid.substring(0, Math.min(4, openid.length())));
		info.put("figureurl_qq_2", "http://q.qlogo.invalid/" + openid + "/100");
		listener.onComplete(new JSONObject(info));
	}
}
