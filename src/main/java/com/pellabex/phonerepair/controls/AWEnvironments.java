package com.pellabex.phonerepair.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.util.Log;

/**
 * EnvironmentConfigs   -   环境配置
 */
public class AWEnvironments
{
	// host[:port] of the server; the system property points it elsewhere (tests, the replacement servers)
	public static final String SERVER_IP = System.getProperty("phonerepair.server", "203.0.113.10");
	/**
	 * Static fields initialise in textual order, so SERVER_IP is already set here. Any port is
	 * dropped: "host:8080" gives "host", and a value without a colon is kept whole; the FTP port
	 * comes from FTP_PORT instead.
	 */
	public static final String FTP_HOST = SERVER_IP.split(":")[0];
	/**
	 * Integer.getInteger falls back to 21 when the property is missing or not a valid integer, so
	 * a port written in SERVER_IP never reaches FTP connections.
	 */
	public static final int FTP_PORT = Integer.getInteger("phonerepair.ftp.port", 21);
	public static final String ADVERTISE_HOST = "http://" + SERVER_IP + "/terminal/pages/Advertise/";
	public static final String ADVERTISE_LIST = "http://" + SERVER_IP + "/terminal/pages/Advertise/list4http.do";
	public static final String BASEDATA_HOST = "http://" + SERVER_IP + "/terminal/pages/Basedata/";
	public static final String BASEDATA_LIST_HTTP= "http://" + SERVER_IP + "/terminal/pages/Basedata/list4http.do";
	public static final String BRAND_HOST = "http://"+ SERVER_IP + "/terminal/pages/Brand/";
	public static final String BRAND_LIST4_HTTP= "http://"+ SERVER_IP + "/terminal/pages/Brand/list4http.do";
	public static final String BRAND_EDIT4_HTTP= "http://"+ SERVER_IP + "/terminal/pages/Brand/edit4http.do";
	public static final String BUSINESS_DELETE_HTTP="http://"+SERVER_IP+"/terminal/pages/Business/delete4http.do";
	public static final String  BUSINESS_HOST_SAVE4_HTTP =  "http://"+SERVER_IP+"/terminal/pages/Business/save4http.do";
	public static final String BUSINESS_HOST = "http://"+SERVER_IP+"/terminal/pages/Business/";
	public static final String BUSINESS_HOST_UPDATE_HTTP = "http://"+SERVER_IP+"/terminal/pages/Business/update4http.do";
	public static final String BUSINESS_LIST_HTTP = "http://"+SERVER_IP+"/terminal/pages/Business/list4http.do";
	public static final String  CHARGER_HOST =  "http://"+SERVER_IP+"/terminal/pages/Charger/";
	public static final String CHARGER__EDIT4_HTTP= "http://"+ SERVER_IP + "/terminal/pages/Charger/edit4http.do";
	public static final String CHARGER__LIST4_HTTP= "http://"+ SERVER_IP + "/terminal/pages/Charger/list4http.do";
	public static final String MEND_HOST = "http://" + SERVER_IP + "/terminal/pages/Mend/";
	public static final String MEND_LIST4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mend/list4http.do";
	public static final String MEND_SAVE4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mend/save4http.do";
	public static final String MEND_EDIT4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mend/edit4http.do";
	public static final String MOBILEDATA_LIST4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mobiledata/list4http.do";
	public static final String MOBILEDATA_LIST4_HTTP_COUNT= "http://" + SERVER_IP + "/terminal/pages/Mobiledata/queryCount.do";
	public static final String MOBILEDATA_HOST = "http://" + SERVER_IP + "/terminal/pages/Mobiledata/";
	
	public static final String MEND_UPDATE4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mend/update4http.do";
	public static final String REPAIR_HOST = "http://" + SERVER_IP + "/terminal/pages/Repair/";
	public static final String MYGOODS_HOST = "http://" + SERVER_IP + "/terminal/pages/Mygoods/";
	public static final String MYGOODS_DELETE_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mygoods/delete4http.do";
	public static final String MYGOODS_EDIT4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mygoods/edit4http.do";
	public static final String MYGOODS_LIST_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mygoods/list4http.do";
	public static final String MYGOODS_SAVE4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mygoods/save4http.do";
	public static final String MYGOODS_UPDATE_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mygoods/update4http.do";
	public static final String MYGOODS_SHOWGOODS_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mygoods/showGoods.do";
	public static final String MEND_KEYWORD_HTTP="http://"+SERVER_IP+"/terminal/pages/Mend/listByKey4http.do";
	public static final String MOBILEDATA_KEYWORD_HTTP="http://"+SERVER_IP+"/terminal/pages/Mobiledata/listByKey4http.do";
	public static final String MOBILEDATA_UPDATE4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Mobiledata/update4http.do";
	public static final String MOBILEDATA_EDIT4_HTTP= "http://"+ SERVER_IP + "/terminal/pages/Mobiledata/edit4http.do";
	public static final String REPAIR_LIST4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Repair/list4http.do";
	public static final String REPAIR_EDIT4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Repair/edit4http.do";
	public static final String REPAIR_UPDATE4_HTTP= "http://" + SERVER_IP + "/terminal/pages/Repair/update4http.do";
	public static final String USER_HOST = "http://" + SERVER_IP + "/terminal/pages/User/";
	public static final String USER_SAVE4_HTTP= "http://" + SERVER_IP + "/terminal/pages/User/save4http.do";
	public static final String USER_LOGIN_HTTP= "http://" + SERVER_IP + "/terminal/pages/User/login.do";
	public static final String USER_EDIT4_HTTP= "http://" + SERVER_IP + "/terminal/pages/User/edit4http.do";
	public static final String USER_UPDATE4_HTTP= "http://"+ SERVER_IP + "/terminal/pages/User/update4http.do";
	public static final String USER_LOGIN4_OTHER = "http://"+SERVER_IP+"/terminal/pages/User/login4other.do";

	/**
	 * This ends in a slash, so the four WeChat endpoints below append their paths without a
	 * leading one. They use https to a fixed host and do not depend on SERVER_IP.
	 */
	public static final String WX_HOST = "https://api.weixin.qq.com/" ;
	public static final String  WX_USERINFO = WX_HOST + "sns/userinfo";
	public static final String  WX_ISAUTH = WX_HOST + "sns/auth";
	public static final String  WX_REFRESH_TOKEN = WX_HOST + "sns/oauth2/refresh_token";
	public static final String WX_GET_TOKEN = WX_HOST + "sns/oauth2/access_token";

	public static final String PHOTOS_HEAD = "http://"+SERVER_IP+"/terminal/";// 图片路径头
	/**
	 * This is the PHOTOS_HEAD prefix plus ftproot but with no trailing slash, so a path joined to
	 * it must bring its own leading slash.
	 */
	public static final String PHOTOS_HEAD1 = "http://"+SERVER_IP+"/terminal/ftproot";// 图片路径头
	
	public static final String PACKAGE_DIRECTORY = "PhoneRepair";
	/**
	 * Name of the private SharedPreferences file in which getIMID caches the identifiers.
	 */
	public static final String PACKAGE_PREF = "PhoneRepair.pref";
	
	/**
	 * Returns a two-element array with the IMSI at index 0 and the IMEI at index 1, the reverse of
	 * the name's order. An entry can be null when neither the cache nor the telephony service has
	 * a value.
	 */
	public static String[] getIMID(Context context)
	{
		String[] result = new String[2];
		String imei = "";	// 国际移动设备号(International Mobile Equipment Identity)
		String imsi = "";	// 国际移动用户识别码(International Mobile SubScriber Identification Number)
		SharedPreferences preference = context.getSharedPreferences(PACKAGE_PREF, Context.MODE_PRIVATE);
		
		imei = preference.getString("IMEI", "");
		// getString yields "" when the key is absent, so an empty value means nothing is cached
		// yet.
		if (imei == null || imei.equals("")) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			// getDeviceId may return null. Null or empty results are not stored, so the lookup
			// repeats on the next call.
			imei = tm.getDeviceId();
			if (imei != null && !imei.equals("")) {
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("IMEI", imei);
				// commit() writes synchronously, so the cached value is on disk before the method
				// returns.
				editor.commit();
			}
		}
		
		imsi = preference.getString("IMSI", "");
		if (imsi == null || imsi.equals("")) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			imsi = tm.getSubscriberId();
			if (imsi != null && !imsi.equals("")) {
				SharedPreferences.Editor editor = preference.edit();
				editor.putString("IMSI", imsi);
				editor.commit();
			}
		}
		Log.i("LogTest", String.format("IMEI: %s, IMSI: %s", imei, imsi));
		
		result[0] = imsi;
		result[1] = imei;
		
		return result;
	}
}
