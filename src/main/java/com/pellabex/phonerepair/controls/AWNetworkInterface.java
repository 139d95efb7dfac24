package com.pellabex.phonerepair.controls;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.pellabex.phonerepair.models.AWHttpClient;

import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 文件名：AWNetworkInterface
 * 功能: 接口方法类
 */
public class AWNetworkInterface {

	/**
	 * Base of every backend URL: the server address from AWEnvironments followed by
	 * /terminal/pages/, so endpoint paths such as Business/save4http.do are appended directly with
	 * no extra slash.
	 */
	private static final String PHONE_REPAIR_SERVICE_URL = "http://" + AWEnvironments.SERVER_IP + "/terminal/pages/";
	
	
	/**商户发布
	 * @param lstData
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> myBusinessSave4Http(Context context, List<Map<String, Object>> lstData){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Business/save4http.do";
		
		// The whole list is sent as one serialized object through the list variant of the POST
		// transport.
		Object resultObject = postConnectToServerList(context, urlStr, lstData);
		// The reply is cast without a type check, so a failed request returns null to the caller
		// and a reply of another type throws ClassCastException when it is used as a map.
		return (Map<String, Object>) resultObject;
	}//myBusinessSave4Http
	
	/**商户删除
	 * @param busiid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> myBusinessDeleteHttp(Context context, String busiid){
		
		// Delete and edit endpoints use GET with the id in the query string instead of a
		// serialized body.
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Business/delete4http.do";
		// String.format turns a null id into the text null, giving busiid=null; the value is
		// appended as given, so it must already be valid inside a URL query.
		String params = String.format("busiid=%s", busiid);
		// Same null-or-cast contract as the save call above: a failed request reaches the caller
		// as null.
		Object resultObject = getConnectToServer(context, urlStr, params);
		return (Map<String, Object>) resultObject;
	}//myBusinessDeleteHttp
	

	/**获取商户列表
	 * @param dicParams 包含 条件 
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> myBusinessList4Http(Context context, Map<String, Object> dicParams){
		//接口地址
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Business/list4http.do";
		//条件参数
		dicParams.put("pagesize", 1000);
		// Asks for page 1 with 1000 rows (set on the line above) so one request returns the whole
		// list; both entries are written into the caller's map, so the caller sees them afterwards
		// and a null map throws NullPointerException.
		dicParams.put("pagenumber", 1);
		// Starting from an empty list means a failed request or a non-list reply yields an empty
		// list, never null.
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		
		Object resultObject = postConnectToServer(context, urlStr, dicParams);
		// instanceof is already false for null, so this also guards the cast below against map or
		// number replies.
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		return lstResult;
	}//myBusinessList4Http
	
	
	/**商品发布
	 * @param dicData
	 * @return
	 */
	public static int mygoodsSave4Http(Context context , Map<String, Object> dicData){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mygoods/save4http.do";
		Object resultObject = postConnectToServer(context, urlStr, dicData);
		// A null reply maps to 0; any other reply must be an Integer, or the cast throws
		// ClassCastException.
		return resultObject == null ? 0 : (Integer)resultObject;
	}//mygoodsSave4Http
	
	
	/**商品删除
	 * @param goodsid
	 * @return
	 */
	public static Integer mygoodsDeleteHttp(Context context, String goodsid){
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mygoods/delete4http.do";
		// Produces e.g. goodsid=42, appended after a question mark by getConnectToServer.
		String params = String.format("goodsid=%s", goodsid);
		Object resultObject = getConnectToServer(context, urlStr, params);
		// Same contract as the save call: 0 when the request fails, otherwise the server's
		// Integer.
		int resultI = resultObject == null ? 0 : (Integer) resultObject;
		return resultI;
	}//mygoodsDeleteHttp
	
	
	
	/**商品列表
	 * @param dicParams 查询条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> mygoodsList4Http(Context context, Map<String, Object> dicParams){
		//接口地址
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mygoods/list4http.do";
		//条件参数
		dicParams.put("pagesize", 1000);
		// Paging entries go into the caller's map before it is serialized, overriding any pagesize
		// or pagenumber already there.
		dicParams.put("pagenumber", 1);
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		
		Object resultObject = postConnectToServer(context, urlStr, dicParams);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		return lstResult;
	}//mygoodsList4Http

	
	/**详情
	 * @param dicParams 查询条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> showGoodsList4Http(Context context, Map<String, Object> dicParams){
		//接口地址
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mygoods/showGoods.do";
		// No paging entries are added here; the caller's map is sent exactly as passed.
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		
		// A single-item detail still comes back as a list, so an empty list means either no match
		// or a failed request.
		Object resultObject = postConnectToServer(context, urlStr, dicParams);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		return lstResult;
	}//showGoodsList4Http

	
	
	/** 商品编辑
	 * @param goodsid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> mygoodsEdit4Http(Context context , String goodsid){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mygoods/edit4http.do";
		String params = String.format("goodsid=%s", goodsid);
		// A failed request gives null, replaced by an empty map below; a non-map reply would throw
		// ClassCastException at this cast.
		Map<String, Object> resultMap = (Map<String, Object>) getConnectToServer(context, urlStr, params);
		if (resultMap == null) {
			resultMap = new HashMap<String, Object>();
		}
		return resultMap;
		
	}//mygoodsEdit4Http
	
	
	
	/**品牌列表http缓存
	 * @param brandtype
	 * @param hadmend
	 * @param hadgoods
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> brandList4HttpCache(Context context , String brandtype , Object hadgoods , Object hadmend){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		// Parallel arrays of names and values; both hold three entries, so all three keys are put,
		// including null values.
		String[] metaData = {"brandtype","hadgoods","hadmend"};
		final Object[] dataList = {brandtype,hadgoods,hadmend};
		if (metaData == null || dataList == null) {
			
		}else {
			// keySize is the shorter of the two lengths, here 3, so no index runs past either
			// array.
			int keySize = metaData.length<dataList.length?metaData.length:dataList.length;
			for(int index=0;index<keySize;index++){
				dicParam.put(metaData[index], dataList[index]);
			}
		}
		
		//缓存键
		String url = PHONE_REPAIR_SERVICE_URL + "Brand/list4http.do?=" + dicParam.toString();
		
		//取缓存数据
		Map<String, Object> loadCacheData = AWLocalInterface.loadNetData(context, url);
		
		// The stored entry is read from the Root key of the map loadNetData returns; when Root is
		// absent the empty list is returned, and no network request is made.
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		if (loadCacheData.get("Root") != null) {
			lstResult = (List<Map<String, Object>>) loadCacheData.get("Root");
		}
		
		return lstResult;
	}//brandList4HttpCache

	
	/**品牌列表
	 * @param brandtype
	 * @param hadmend
	 * @param hadgoods
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> brandList4Http(Context context , String brandtype , Object hadgoods , Object hadmend){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		String[] metaData = {"brandtype","hadgoods","hadmend"};
		// Must put the same three keys as brandList4HttpCache, because the cache key is built from
		// this map's toString.
		final Object[] dataList = {brandtype,hadgoods,hadmend};
		if (metaData == null || dataList == null) {
			
		}else {
			int keySize = metaData.length<dataList.length?metaData.length:dataList.length;
			for(int index=0;index<keySize;index++){
				dicParam.put(metaData[index], dataList[index]);
			}
		}
		//请求网络
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Brand/list4http.do";
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		// Values are sent as given, so a null hadgoods or hadmend is serialized as a null entry in
		// the map.
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		//更新缓存
		if (lstResult.size() > 0) {
			// Reached only for a non-empty list, so an empty or failed reply never replaces an
			// earlier cached list; the key is the URL, then ?=, then the map's toString, which
			// brandList4HttpCache rebuilds from the same parameters.
			String url = PHONE_REPAIR_SERVICE_URL + "Brand/list4http.do?=" + dicParam.toString();
			// The list is stored as its toString text, not as a serialized object.
			String data = lstResult.toString();
			//缓存数据
			AWLocalInterface.catcheNetData(context, url, data);
					
		}
		return lstResult;
	}//brandList4Http
	
	
	
	/**品牌编辑
	 * @param brandid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> brandEdit4Http(Context context , String brandid){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Brand/edit4http.do";
		String params = String.format("brandid=%s", brandid);
		Map<String, Object> resultMap = (Map<String, Object>) getConnectToServer(context, urlStr, params);
		if (resultMap == null) {
			resultMap = new HashMap<String, Object>();
		}
		return resultMap;
	}//brandEdit4Http
	
	
	
	
	/**按品牌类型和名称查询品牌
	 * @param brandtype
	 * @param brandname
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> brandByTypeAndName4Http(Context context , String brandtype,String brandname ){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		dicParam.put("brandtype", brandtype);
		dicParam.put("brandname", brandname);
		// Reuses the brand list endpoint with a name filter; unlike the other list calls no paging
		// entries are added.
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Brand/list4http.do";
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		// Only the first match is returned; no match or a failed request gives an empty map.
		Map<String, Object> resultMap = lstResult.size()>0?lstResult.get(0):new HashMap<String, Object>();
		return resultMap;
	}//brandByTypeAndName4Http
	
	
	
	
	/**手机列表
	 * @param metaDatas 关键字
	 * @param dataList 值
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> mobileKeyword4Http(Context context , String [] metaDatas , Object [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			// When the arrays differ in length the extra entries are ignored, e.g. three names and
			// two values give keySize 2 and the third name is dropped.
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				// Empty-string values are skipped so that key is not sent at all, while null
				// values are still put; e.g. names {brand, model} with values {"", "X"} send only
				// model.
				if ("".equals(dataList[index])) {
					continue;
				}
				
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		// Paging entries are put after the loop, so they override same-named entries passed in the
		// arrays.
		dicParam.put("pagesize", 1000);
		dicParam.put("pagenumber", 1);
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mobiledata/listByKey4http.do";
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		return lstResult;
	}//mobileKeyword4Http
	
	
	
	/**手机数据获取Count
	 * @param metaDatas 关键字
	 * @param dataList 值
	 * @return
	 */
	public static int mobileList4HttpCount(Context context , String [] metaDatas , Object [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				if ("".equals(dataList[index])) {
					continue;
				}
				
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		
		// No paging entries are added here, since the reply is a single count.
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mobiledata/queryCount.do";
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		if (resultObject == null) {
			return 0;
		}else {
			// A null reply gives 0; any other reply must be an Integer or this cast throws
			// ClassCastException.
			return (Integer)resultObject;
		}
	}//mobileList4HttpCount
	
	
	
	
	/**手机列表
	 * @param metaDatas 关键字
	 * @param dataList 值
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> mobileList4Http(Context context , String [] metaDatas , Object [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				if ("".equals(dataList[index])) {
					continue;
				}
				
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		dicParam.put("pagesize", 1000);
		dicParam.put("pagenumber", 1);
		// hadgoods is put after the loop, so it always goes out as 1 even if the arrays carry a
		// hadgoods value.
		dicParam.put("hadgoods", 1);
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mobiledata/list4http.do";
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		return lstResult;
	}//mobileList4Http
	
	
	
	/** 手机编辑
	 * @param goodsid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> mobileEdit4Http(Context context , String goodsid){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mobiledata/edit4http.do";
		String params = String.format("goodsid=%s", goodsid);
		Object resultObject = getConnectToServer(context, urlStr, params);
		// A failed request, or a reply whose string form is -1 (Integer -1 and the String "-1"
		// alike), becomes an empty map; any other non-map reply would fail the cast below.
		if (resultObject == null || "-1".equals(String.valueOf(resultObject))) {
			resultObject = new HashMap<String, Object>();
		}
		return (Map<String, Object>) resultObject;
		
	}//mobileEdit4Http
	
	
	
	/**获取配件列表
	 * @param metaDatas 条件
	 * @param dataList 值
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> repairList4Http(Context context ,  String [] metaDatas , String [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				// Unlike the keyword lists, null and empty values are sent as given, and no paging
				// entries are added.
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Repair/list4http.do";
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		return lstResult;
	}//repairList4Http
	
	
	
	/**用户注册
	 * @param metaDatas
	 * @param dataList
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static Map<String, Object> userSave4Http(Context context , String [] metaDatas , String [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "User/save4http.do";
		
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		Map<String, Object> dicResult = new HashMap<String, Object>();
		// Both a failed request and a reply that is not a map, such as a bare number, give an
		// empty map.
		if (resultObject != null && resultObject instanceof Map<?, ?>) {
			dicResult =  (Map<String, Object>) resultObject;
		}
		return dicResult;
	}//userSave4Http
	
	
	/**用户修改
	 * @param dicParam
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> userUpdate4Http(Context context , Map<String, Object> dicParam){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "User/update4http.do";
		
		// The caller's map is sent unchanged; no entries are added.
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		Map<String, Object> dicResult = new HashMap<String, Object>();
		if (resultObject != null && resultObject instanceof Map<?, ?>) {
			dicResult =  (Map<String, Object>) resultObject;
		}
		return dicResult;
	}//userUpdate4Http
	
	
	
	/**用户登录
	 * @param metaDatas
	 * @param dataList
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static Map<String, Object> userLoginHttp(Context context , String [] metaDatas , String [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				// Pairs names and values by position, e.g. names {a, b} with values {x, y} put a=x
				// and b=y; a null array sends an empty map.
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "User/login.do";
		
		// The map transport logs only parameter names and reply keys, so the values sent here do
		// not appear in the log.
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		Map<String, Object> dicResult = new HashMap<String, Object>();
		if (resultObject != null && resultObject instanceof Map<?, ?>) {
			dicResult =  (Map<String, Object>) resultObject;
		}
		return dicResult;
	}//userLoginHttp
	
	
	
	/**第三方登录
	 * @param metaDatas
	 * @param dataList
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static Map<String, Object> login4other(Context context , String [] metaDatas , String [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "User/login4other.do";
		
		// Same request and reply handling as userLoginHttp, aimed at the third-party login
		// endpoint.
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		Map<String, Object> dicResult = new HashMap<String, Object>();
		if (resultObject != null && resultObject instanceof Map<?, ?>) {
			dicResult =  (Map<String, Object>) resultObject;
		}
		return dicResult;
	}//login4other
	
	
	
	/**团购发布
	 * @param dicData
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> mendSave4Http(Context context , Map<String, Object> dicData){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mend/save4http.do";
		Object resultObject = postConnectToServer(context, urlStr, dicData);
		// Returned without a null check or type check, so a failed request reaches the caller as
		// null.
		return (Map<String, Object>) resultObject;
	}//mendSave4Http
	
	
	/**用户信息编辑
	 * @param ueId 用户id
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> userEdit4Http(Context context , String ueId){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "User/edit4http.do";
		String params = String.format("ueId=%s", ueId);
		// A failed request gives an empty map; a non-map reply would throw ClassCastException
		// here.
		Map<String, Object> resultMap = (Map<String, Object>) getConnectToServer(context, urlStr, params);
		if (resultMap == null) {
			resultMap = new HashMap<String, Object>();
		}
		return resultMap;
		
	}//userEdit4Http
	
	
	/**团购状态更改
	 * @param dicData
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> mendUpdate4Http(Context context , Map<String, Object> dicData){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mend/update4http.do";
		Object resultObject = postConnectToServer(context, urlStr, dicData);
		// As with mendSave4Http, a failed request reaches the caller as null.
		return (Map<String, Object>) resultObject;
	}//mendUpdate4Http
	
	
	
	
	/**关键字查询团购列表(手机) 带缓存
	 * @param metaDatas 关键字
	 * @param dataList 值
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> mendKeyword4HttpCache(Context context , String [] metaDatas , String [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				// Skips null or zero-length values so blank fields are never sent;
				// mendKeyword4Http applies the same rule, which keeps both methods building the
				// same cache key.
				if (dataList[index] == null || dataList[index].length() <= 0) {
					continue;
				}
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		// The paging entries also become part of the cache key, matching what mendKeyword4Http
		// stores.
		dicParam.put("pagesize", 1000);
		dicParam.put("pagenumber", 1);
		
		//缓存键
		String url = PHONE_REPAIR_SERVICE_URL + "Mend/listByKey4http.do?=" + dicParam.toString();
		
		//取缓存数据
		Map<String, Object> loadCacheData = AWLocalInterface.loadNetData(context, url);
		
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		if (loadCacheData.get("Root") != null) {
			// Reads only the cached list; a missing Root entry leaves the empty list.
			lstResult = (List<Map<String, Object>>) loadCacheData.get("Root");
		}
		return lstResult;
	}//mendKeyword4HttpCache
	
	
	
	/**关键字查询团购列表(手机)
	 * @param metaDatas 关键字
	 * @param dataList 值
	 * @return
	 */
	@SuppressWarnings({ "unchecked" })
	public static List<Map<String, Object>> mendKeyword4Http(Context context , String [] metaDatas , String [] dataList){
		
		Map<String, Object> dicParam = new HashMap<String, Object>();
		if (metaDatas == null || dataList == null) {
			
		}else {
			int keySize = metaDatas.length<dataList.length?metaDatas.length:dataList.length;
			for(int index=0;index<keySize;index++){
				// Must filter exactly like mendKeyword4HttpCache, otherwise the stored key and the
				// looked-up key differ.
				if (dataList[index] == null || dataList[index].length() <= 0) {
					continue;
				}
				dicParam.put(metaDatas[index], dataList[index]);
			}
		}
		dicParam.put("pagesize", 1000);
		dicParam.put("pagenumber", 1);
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mend/listByKey4http.do";
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		Object resultObject = postConnectToServer(context, urlStr, dicParam);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		//更新缓存
		if (lstResult.size() > 0) {
			// Stores only non-empty results, keyed by URL plus ?= plus the parameter map's
			// toString after the paging entries were added.
			String url = PHONE_REPAIR_SERVICE_URL + "Mend/listByKey4http.do?=" + dicParam.toString();
			String data = lstResult.toString();
			//缓存数据
			AWLocalInterface.catcheNetData(context, url, data);
		
		}
		return lstResult;
	}//mendKeyword4Http
	
	
	
	/**Logos分类-列表 缓存
	 * @param dicParams 条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> mendLogosList4HttpCache(Context context , Map<String, Object> dicParams){
		// Adds the same paging entries as mendLogosList4Http, directly into the caller's map, so
		// the cache key string matches the one written there.
		dicParams.put("pagesize", 1000);
		dicParams.put("pagenumber", 1);
		
		//缓存键
		String url = PHONE_REPAIR_SERVICE_URL + "Basedata/list4http.do?=" + dicParams.toString();
		
		//取缓存数据
		Map<String, Object> loadCacheData = AWLocalInterface.loadNetData(context, url);
		
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		if (loadCacheData.get("Root") != null) {
			lstResult = (List<Map<String, Object>>) loadCacheData.get("Root");
		}
		return lstResult;
	}//mendLogosList4HttpCache
	
	
	
	/**Logos分类-列表
	 * @param dicParams 条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> mendLogosList4Http(Context context , Map<String, Object> dicParams){
		//接口地址
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Basedata/list4http.do";
		//条件参数
		dicParams.put("pagesize", 1000);
		// The caller's map gains these entries before it is both sent and used as the cache key
		// below.
		dicParams.put("pagenumber", 1);
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		
		Object resultObject = postConnectToServer(context, urlStr, dicParams);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		//更新缓存
		if (lstResult.size() > 0) {
			// The key uses the same mutated map, so it contains pagesize and pagenumber as well as
			// the caller's conditions.
			String url = PHONE_REPAIR_SERVICE_URL + "Basedata/list4http.do?=" + dicParams.toString();
			String data = lstResult.toString();
			//缓存数据
			AWLocalInterface.catcheNetData(context, url, data);
		
		}
		return lstResult;
	}//mendLogosList4Http
	
	
	
	
	/**广告列表
	 * @param dicData
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> adverticeList4Http(Context context , Map<String, Object> dicData){
		
		// The caller's map is sent without paging entries, and the result is not cached.
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Advertise/list4http.do";
		Object resultObject = postConnectToServer(context, urlStr, dicData);
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		 if (resultObject != null && resultObject instanceof List<?>) {
			 lstResult = (List<Map<String, Object>>) resultObject;
		}
		
		return lstResult;
	}//adverticeList4Http
	
	
	

	/**团购列表    带缓存
	 * @param dicParams 条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> mendList4HttpCache(Context context , Map<String, Object> dicParams){
		
		dicParams.put("pagesize", 1000);
		dicParams.put("pagenumber", 1);
		// state 1 joins the cache key, matching what mendList4Http puts before storing its result.
		dicParams.put("state", 1);
		
		
		//缓存键
		String url = PHONE_REPAIR_SERVICE_URL + "Mend/list4http.do?=" + dicParams.toString();
		
		//取缓存数据
		Map<String, Object> loadCacheData = AWLocalInterface.loadNetData(context, url);
		
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		if (loadCacheData.get("Root") != null) {
			lstResult = (List<Map<String, Object>>) loadCacheData.get("Root");
		}
		
		return lstResult;
		

	}//mendList4HttpCache
	
	
	/**团购列表
	 * @param dicParams 条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> mendList4Http(Context context , Map<String, Object> dicParams){
		//接口地址
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mend/list4http.do";
		//条件参数
		dicParams.put("pagesize", 1000);
		dicParams.put("pagenumber", 1);
		// pagesize, pagenumber and state are written into the caller's map, overriding any values
		// the caller set under those names.
		dicParams.put("state", 1);
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		
		Object resultObject = postConnectToServer(context, urlStr, dicParams);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		//更新缓存
		if (lstResult.size() > 0) {
			// Key built after the three entries were added, mirroring mendList4HttpCache.
			String url = PHONE_REPAIR_SERVICE_URL + "Mend/list4http.do?=" + dicParams.toString();
			String data = lstResult.toString();
			//缓存数据
			AWLocalInterface.catcheNetData(context, url, data);
		
		}
		return lstResult;
	}//mendList4Http
	
	
	

	/**获取维修点列表 带缓存
	 * @param dicParams 条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> chargeList4HttpCache(Context context , Map<String, Object> dicParams){
		//条件参数
		dicParams.put("pagesize", 1000);
		dicParams.put("pagenumber", 1);
		// Same three fixed entries as chargeList4Http; if either side changes them, the cached
		// list is no longer found.
		dicParams.put("state", 1);
		//缓存键
		String url = PHONE_REPAIR_SERVICE_URL + "Charger/list4http.do?=" + dicParams.toString();
				
				//取缓存数据
				Map<String, Object> loadCacheData = AWLocalInterface.loadNetData(context, url);
				
				List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
				if (loadCacheData.get("Root") != null) {
					// An absent Root entry leaves the empty list, and no network request is made.
					lstResult = (List<Map<String, Object>>) loadCacheData.get("Root");
				}
				
				return lstResult;
	}//chargeList4HttpCache
	
	
	
	
	/**获取维修点列表
	 * @param dicParams 条件
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static List<Map<String, Object>> chargeList4Http(Context context , Map<String, Object> dicParams){
		//接口地址
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Charger/list4http.do";
		//条件参数
		dicParams.put("pagesize", 1000);
		dicParams.put("pagenumber", 1);
		// Fixed entries override same-named caller entries and mutate the caller's map.
		dicParams.put("state", 1);
		List<Map<String, Object>> lstResult = new ArrayList<Map<String, Object>>();
		
		Object resultObject = postConnectToServer(context, urlStr, dicParams);
		if (resultObject != null && resultObject instanceof List<?>) {
			lstResult = (List<Map<String, Object>>) resultObject;
		}
		//更新缓存
		if (lstResult.size() > 0) {
			// Only non-empty lists are cached, so a failed fetch leaves any earlier stored list in
			// place.
			String url = PHONE_REPAIR_SERVICE_URL + "Charger/list4http.do?=" + dicParams.toString();
			String data = lstResult.toString();
			//缓存数据
			AWLocalInterface.catcheNetData(context, url, data);
		
		}
		return lstResult;
	}//chargeList4Http

	
	
	
	/** 团购编辑
	 * @param mendid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> mendEdit4Http(Context context , String mendid){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Mend/edit4http.do";
		String params = String.format("mendid=%s", mendid);
		Object resultObject = getConnectToServer(context, urlStr, params);
		if (resultObject == null) {
			resultObject = new HashMap<String, Object>();
		}
		// After the null check resultObject is never null here; a reply of -1, as Integer or
		// String, is replaced by an empty map.
		if ("-1".equals(String.valueOf(resultObject))) {
			resultObject = new HashMap<String, Object>();
		}
		return (Map<String, Object>) resultObject;
	}//mendEdit4Http
	
	
	
	/** 维修点编辑
	 * @param chargerid
	 * @return
	 */
	@SuppressWarnings("unchecked")
	public static Map<String, Object> chargeEdit4Http(Context context , String chargerid){
		
		String urlStr = PHONE_REPAIR_SERVICE_URL + "Charger/edit4http.do";
		String params = String.format("chargerid=%s", chargerid);
		Object resultObject = getConnectToServer(context, urlStr, params);
		if (resultObject == null) {
			resultObject = new HashMap<String, Object>();
		}
		// Same -1 handling as mendEdit4Http; other non-map replies would fail the cast below.
		if ("-1".equals(String.valueOf(resultObject))) {
			resultObject = new HashMap<String, Object>();
		}
		return (Map<String, Object>) resultObject;
	}//chargeEdit4Http
	
	
	
	/**获取微信用户信息
	 * @param accesstoken 参数
	 * @param openid 参数
	 * @return
	 */
	public static JSONObject wxuserinfo(Context context , String accesstoken , String openid){
		
		// Builds a query-style parameter string, e.g. access_token=t&openid=o; values are inserted
		// as given.
		String params = String.format("access_token=%s&openid=%s", accesstoken , openid);
		
		String urlStr = "https://api.weixin.qq.com/sns/userinfo";
		
		// The client is obtained per call for this WeChat URL, and the String its connect method
		// returns is parsed as JSON.
		AWHttpClient httpClient = AWHttpClient.getInstance(context , urlStr);
		String content = httpClient.connectToServerByApache(params);
		
		JSONObject jsonObj = null;
		try {
			// Text that is not valid JSON throws JSONException, which is only printed, leaving
			// jsonObj null.
			jsonObj = new JSONObject(content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		// A parse failure therefore returns an empty JSONObject rather than null.
		if (jsonObj == null) {
			jsonObj = new JSONObject();
		}
		return jsonObj;
	}//wxuserinfo
	
	
	
	/**通过code获取授权接口
	 * @param appid 参数
	 * @param secret 参数
	 * @param code
	 * @return
	 */
	public static JSONObject wxTokenByCode(Context context , String appid , String secret , String code){
		// The authorization code is exchanged with grant_type fixed to authorization_code.
		String params = String.format("appid=%s&secret=%s&code=%s&grant_type=authorization_code", appid , secret , code);
		
		String urlStr = "https://api.weixin.qq.com/sns/oauth2/access_token";
		
		AWHttpClient httpClient = AWHttpClient.getInstance(context , urlStr);
		String content = httpClient.connectToServerByApache(params);
		
		JSONObject jsonObj = null;
		try {
			// Same parse-or-empty handling as wxuserinfo.
			jsonObj = new JSONObject(content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (jsonObj == null) {
			jsonObj = new JSONObject();
		}
		return jsonObj;
		
	}//wxTokenByCode
	
	
	
	/**刷新或续期access_token使用
	 * @param appid 参数
	 * @param refresh_token 参数
	 * @return
	 */
	public static JSONObject wxRefreshToken(Context context , String appid , String refresh_token){
		
		// grant_type is fixed to refresh_token; the response is parsed the same way as the other
		// WeChat calls.
		String params = String.format("appid=%s&grant_type=refresh_token&refresh_token=%s", appid , refresh_token);
		
		String urlStr = "https://api.weixin.qq.com/sns/oauth2/refresh_token";
		
		AWHttpClient httpClient = AWHttpClient.getInstance(context , urlStr);
		String content = httpClient.connectToServerByApache(params);
		
		JSONObject jsonObj = null;
		try {
			jsonObj = new JSONObject(content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (jsonObj == null) {
			jsonObj = new JSONObject();
		}
		return jsonObj;
		
	}//wxRefreshToken

	
	
	/**检测access_token是否有效
	 * @param accesstoken 参数
	 * @param openid 参数
	 * @return
	 */
	public static JSONObject wxIsToken(Context context , String accesstoken , String openid){
		
		// Same parameter shape as wxuserinfo, sent to the token check URL.
		String params = String.format("access_token=%s&openid=%s", accesstoken , openid);
		
		String urlStr = "https://api.weixin.qq.com/sns/auth";
		
		AWHttpClient httpClient = AWHttpClient.getInstance(context , urlStr);
		String content = httpClient.connectToServerByApache(params);
		
		JSONObject jsonObj = null;
		try {
			// Invalid JSON yields an empty JSONObject, the same as in the other WeChat calls.
			jsonObj = new JSONObject(content);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		if (jsonObj == null) {
			jsonObj = new JSONObject();
		}
		return jsonObj;
	}//wxIsToken

	
	/**打开只接受JDK基础数据类型（集合、字符串、数值、日期等）的对象输入流
	 * @param is
	 * @return
	 * @throws IOException
	 */
	private static ObjectInputStream openObjectInput(InputStream is) throws IOException {
		// Subclasses ObjectInputStream so that each class named in the stream passes through
		// resolveClass before it is loaded.
		return new ObjectInputStream(is) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				// desc.getName gives the JVM binary name, where arrays carry one leading [ per
				// dimension.
				String name = desc.getName();
				int dims = 0;
				// Counts array dimensions, e.g. [[Ljava.lang.String; has two.
				while (dims < name.length() && name.charAt(dims) == '[') {
					dims++;
				}
				String elem = name.substring(dims);
				if (dims > 0) {
					if (elem.length() == 1) {
						return super.resolveClass(desc);
					}
					// Object arrays wrap the element class as L...;, so [[Ljava.lang.String;
					// reduces to java.lang.String and is then checked like a plain class.
					if (elem.startsWith("L") && elem.endsWith(";")) {
						elem = elem.substring(1, elem.length() - 1);
					}
				}
				// Resolves only classes under java.lang (except its reflect and invoke
				// subpackages), java.util, java.math and java.sql; e.g. java.util.HashMap and
				// java.lang.Integer pass, java.lang.reflect.Method does not.
				if ((elem.startsWith("java.lang.") && !elem.startsWith("java.lang.reflect.") && !elem.startsWith("java.lang.invoke."))
						|| elem.startsWith("java.util.")
						|| elem.startsWith("java.math.")
						|| elem.startsWith("java.sql.")) {
					return super.resolveClass(desc);
				}
				// Any other class, including the app's own types, stops reading with
				// InvalidClassException, an IOException that the transports catch and turn into a
				// null result.
				throw new InvalidClassException(name, "unsupported type");
			}

			@Override
			protected Class<?> resolveProxyClass(String[] interfaces) throws IOException, ClassNotFoundException {
				// Dynamic proxy classes are refused whatever interfaces they list.
				throw new InvalidClassException("proxy", "unsupported type");
			}
		};
	}

	
	
	
	
	
	
	/**通过post向服务器发送序列化列表，返回反序列化的对象
	 * @param urlStr
	 * @param module
	 * @return
	 */
	private static Object postConnectToServerList(Context context , String urlStr , List<Map<String, Object>> module) {
		
		Object object = null;
		
		URL url = null;
		HttpURLConnection conn = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		InputStream is = null;
		ObjectInputStream ois = null;
		try{
			
			//连接参数设置
			url = new URL(urlStr);
			// openConnection does not connect yet; the settings below must be applied before a
			// stream is requested, or they can no longer be changed.
			conn = (HttpURLConnection)url.openConnection();
			// Limits only how long establishing the connection may take, to 2000 ms.
			conn.setConnectTimeout(2000);
			// Enables a request body; with HttpURLConnection, requesting the output stream turns
			// the default GET into a POST.
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			
			//参数处理
			os = conn.getOutputStream();
			oos = new ObjectOutputStream(os);
			// The list goes out as one serialized object; flush pushes it through before the reply
			// is read.
			oos.writeObject(module);
			oos.flush();
			
			//接收参数
			is = conn.getInputStream();
			ois = openObjectInput(is);
			// Exactly one object is read, and every class in it must pass the openObjectInput
			// filter.
			object = ois.readObject();
			
		}catch (IOException e) {
			// IO and class failures are only printed, leaving object null, which the code below
			// treats as a lost connection.
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				if(oos != null){
					oos.close();
				}
				if(os != null){
					os.close();
				}
				if(is != null){
					is.close();
				}
				if(ois != null){
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// A null list is replaced only so the log line below can call toString.
		if (module == null) {
			module = new ArrayList<Map<String,Object>>();
		}
		// Unlike the map and GET transports, this log records the full request list and reply
		// text.
		String resultStr = object == null ? "null" : object.toString();
		//请求结果log
		Log.w("AWNetworkInterfaceLOG", "接口："+"\n"+urlStr+"\n"+"请求参数："+"\n"+module.toString()+"\n"+"返回数据："+"\n"+resultStr);
		
		//更新操作时间
		String packageName = context.getPackageName();
		// Every call stamps UNTOUCHEDTIME with the current epoch milliseconds, whether or not it
		// succeeded; commit writes synchronously.
		SharedPreferences pref = context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE); // 获取共享参数
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong("UNTOUCHEDTIME", new Date().getTime());
		editor.commit();
		//网络连接失败广播
		if (object == null) {
			// The action is the package name followed directly by network_disconnect with no
			// separator; a server that sends a serialized null also triggers it.
			context.sendBroadcast(new Intent(packageName+"network_disconnect"));
		}
		
		return object;
	}
	
	
	
	
	/**通过post向服务器发送序列化参数，返回反序列化的对象
	 * @param urlStr
	 * @param dicParam
	 * @return
	 */
	private static Object postConnectToServer(Context context , String urlStr , Map<String, Object> dicParam) {
		
		Object object = null;
		
		URL url = null;
		HttpURLConnection conn = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		InputStream is = null;
		ObjectInputStream ois = null;
		try{
			
			//连接参数设置
			url = new URL(urlStr);
			conn = (HttpURLConnection)url.openConnection();
			// Connect phase is limited to 2000 ms, as in the list transport.
			conn.setConnectTimeout(2000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			
			//参数处理
			os = conn.getOutputStream();
			oos = new ObjectOutputStream(os);
			// writeObject accepts null, so a null map is sent as a serialized null rather than
			// failing.
			oos.writeObject(dicParam);
			oos.flush();
			
			//接收参数
			is = conn.getInputStream();
			ois = openObjectInput(is);
			// The reply passes through the same class filter; rejected types end up as a null
			// result.
			object = ois.readObject();
			
		}catch (IOException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				if(oos != null){
					oos.close();
				}
				if(os != null){
					os.close();
				}
				if(is != null){
					is.close();
				}
				if(ois != null){
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Replaced only so the log can list its keys.
		if (dicParam == null) {
			dicParam = new HashMap<String, Object>();
		}
		// Map replies are logged by keys only, e.g. {a=1, b=2} appears as [a, b]; other replies
		// are logged whole, and parameters are logged by name only.
		String resultStr = object == null ? "null" : object instanceof Map<?, ?> ? ((Map<?, ?>) object).keySet().toString() : object.toString();
		//请求结果log（只记参数名和返回的键，不记密码等账号数据）
		Log.w("AWNetworkInterfaceLOG", "接口："+"\n"+urlStr+"\n"+"请求参数："+"\n"+dicParam.keySet().toString()+"\n"+"返回数据："+"\n"+resultStr);
		
		//更新操作时间
		String packageName = context.getPackageName();
		SharedPreferences pref = context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE); // 获取共享参数
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong("UNTOUCHEDTIME", new Date().getTime());
		// Same UNTOUCHEDTIME stamp as the other transports, written after success and failure
		// alike.
		editor.commit();
		//网络连接失败广播
		if (object == null) {
			// A null object fires the disconnect broadcast even when the server itself replied
			// with null.
			context.sendBroadcast(new Intent(packageName+"network_disconnect"));
		}
		
		return object;
	}
	
	
	
	/**通过get向服务器请求数据，返回反序列化的对象
	 * @param urlStr
	 * @param params
	 * @return
	 */
	private static Object getConnectToServer(Context context , String urlStr , String params) {
		
		Object object = null;
		
		URL url = null;
		HttpURLConnection conn = null;
		OutputStream os = null;
		ObjectOutputStream oos = null;
		InputStream is = null;
		ObjectInputStream ois = null;
		try{
			
			//连接参数设置
			urlStr = urlStr + "?" + params;
			// urlStr now holds the full query, e.g. .../Mygoods/delete4http.do?goodsid=42, so the
			// log below shows the parameters twice.
			url = new URL(urlStr);
			conn = (HttpURLConnection)url.openConnection();
			conn.setConnectTimeout(2000);
			conn.setDoOutput(true);
			conn.setDoInput(true);
			conn.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
			
			//接收参数
			is = conn.getInputStream();
			ois = openObjectInput(is);
			// Same single-object read through the class filter as the POST transports.
			object = ois.readObject();
			
		}catch (IOException e) {
			e.printStackTrace();
		}catch (ClassNotFoundException e) {
			e.printStackTrace();
		}finally{
			try {
				// oos and os are never assigned in this method, so only the input streams are
				// closed here.
				if(oos != null){
					oos.close();
				}
				if(os != null){
					os.close();
				}
				if(is != null){
					is.close();
				}
				if(ois != null){
					ois.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		
		// Map replies are logged by their keys only; lists, numbers and strings are logged whole.
		String resultStr = object == null ? "null" : object instanceof Map<?, ?> ? ((Map<?, ?>) object).keySet().toString() : object.toString();
		//请求结果log（返回的账号数据只记键）
		Log.w("AWNetworkInterfaceLOG", "接口："+"\n"+urlStr+"\n"+"请求参数："+"\n"+params+"\n"+"返回数据："+"\n"+resultStr);
		
		//更新操作时间
		String packageName = context.getPackageName();
		SharedPreferences pref = context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE); // 获取共享参数
		SharedPreferences.Editor editor = pref.edit();

		editor.putLong("UNTOUCHEDTIME", new Date().getTime());
		// Records the time of this request in the shared preferences, as the POST transports do.
		editor.commit();
		//网络连接失败广播
		if (object == null) {
			// Failure is signalled to the caller by a null return and to listeners by this
			// broadcast.
			context.sendBroadcast(new Intent(packageName+"network_disconnect"));
		}
		
		return object;
	}



}
