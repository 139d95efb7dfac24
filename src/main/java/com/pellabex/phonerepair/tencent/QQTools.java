/*
 * Starts, resumes or ends a QQ login through the Tencent client held by the application object.
 * login either opens the SDK's login screen or, when the client already reports a valid session,
 * restores the openid and token saved in preferences and goes straight to getUserInfo. getUserInfo
 * hands the profile result to the caller's listener. logout signs out, blanks the client's
 * credentials and releases its resources.
 */
package com.pellabex.phonerepair.tencent;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.util.Log;

import com.pellabex.phonerepair.BMapApiDemoApp;
import com.tencent.connect.UserInfo;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;

public class QQTools {
	public static void login(Activity context, IUiListener loginlistener,IUiListener uilistener){
		BMapApiDemoApp mAPP = (BMapApiDemoApp)context.getApplication();
		Tencent mTencent = mAPP.getTencent();
		
		SharedPreferences sp = context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);  
		String openid = sp.getString("openid", "");
		String accesstoken = sp.getString("access_token", "");
		long expires_in = sp.getLong("expires_in_long", 0);
		// The stored expiry is an absolute time in milliseconds; this turns it into seconds still
		// left, e.g. a value 90,000 ms ahead of now gives 90.
		expires_in = (expires_in - System.currentTimeMillis())/1000;
	
		if (!mTencent.isSessionValid()) {
			mTencent.login(context, "all", loginlistener);
			Log.d("SDKQQAgentPref", "FirstLaunch_SDK:" + SystemClock.elapsedRealtime());
		}else{
			// Credentials are restored before getUserInfo because UserInfo is built from the
			// client's current token.
			mTencent.setOpenId(openid);
			mTencent.setAccessToken(accesstoken, String.valueOf(expires_in));
			getUserInfo(context, uilistener);
		}
	}
	
	public static void getUserInfo(Activity context, IUiListener uilistener){
		BMapApiDemoApp mAPP = (BMapApiDemoApp)context.getApplication();
		Tencent mTencent = mAPP.getTencent();
		UserInfo info = new UserInfo(context, mTencent.getQQToken());
		info.getUserInfo(uilistener);
	}
	
	public static void logout(Activity context){
		BMapApiDemoApp mAPP = (BMapApiDemoApp)context.getApplication();
		Tencent mTencent = mAPP.getTencent();
		mTencent.logout(context);
		// An empty token with a "0" lifetime blanks the cached credentials along with the logout.
		mTencent.setAccessToken("", "0");  
		mTencent.setOpenId("");
		mTencent.releaseResource();
	}
}
