/*
 * Keeps local SQLite copies of server data and user choices for the repair app, and adds a few
 * wrappers that call the network layer and then store or regroup its results. Every method gets
 * the shared PellaBexDatabaseHelper instance for the given Context and creates its table on first
 * use. Search words, home tiles, saved phones and a key/value cache of raw response strings each
 * have their own table. Other methods upload files over FTP and write a daily request log to
 * external storage. Readers of a table return null or an empty result when that table does not
 * exist yet.
 */
package com.pellabex.phonerepair.controls;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import com.pellabex.phonerepair.R;
import com.pellabex.phonerepair.models.PellaBexDatabaseHelper;
import com.pellabex.phonerepair.models.PellaBexFtpClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AWLocalInterface extends AWNetworkInterface{
	/**
	 * Names of the SQLite tables this class manages; DB_ADDRESS is only read here and is never
	 * created by this class.
	 */
	public final static String DB_ADDRESS = "db_address";
	private final static String DB_MY_SERVICES = "db_my_services";
	private final static String DB_SEARCH_WORDS = "db_search_words";
	private final static String DB_HOME = "db_home";
	private final static String DB_PHONE = "db_phone";
	private final static String DB_CATCHE_NETWORK = "db_catche_network";
	/**
	 * Fetches the service list through the parent class and rebuilds DB_MY_SERVICES from it, so
	 * the table holds only the latest fetch. String.valueOf turns a missing domain, domain1 or
	 * mark into the text "null" in the stored row.
	 */
	public static List<Map<String, Object>> myBusinessList4Http(
			Context context, Map<String, Object> item) {
		List<Map<String, Object>> list = AWNetworkInterface
				.myBusinessList4Http(context, item);
		
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		String[] columnTitles = new String[]{"domain", "domain1", "mark"};
		// rebuild the local copy of the service list on every fetch
		aw_helper.dropTable(DB_MY_SERVICES);
		// The table was just dropped, so this branch runs on every call and recreates the table.
		if (!aw_helper.isExist(DB_MY_SERVICES)) {
			int size = columnTitles.length;
			String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
			StringBuffer sql = new StringBuffer(columns);
			for(int i = 0 ; i < size ; i++){
				sql.append(", "+columnTitles[i]+" VARCHAR(64)");
			}
			sql.append(", UPDATE_TIME DATE NOT NULL DEFAULT '0000-00-00 00:00:00'");
			
			aw_helper.createTable(DB_MY_SERVICES, sql.toString());
		}
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			String[] values = new String[]{String.valueOf(map.get("domain")), String.valueOf(map.get("domain1")),
					String.valueOf(map.get("mark"))};
			aw_helper.insertRowIntoTable(DB_MY_SERVICES, columnTitles, values);
		}
		
		return list;
	}
	
	/**
	 * Reports whether DB_MY_SERVICES has a row for the item's domain, and its domain1 when that
	 * differs from domain. When mark is given, the row's mark must also contain it. It returns
	 * false when the table is missing.
	 */
	public static boolean isExistService(Context context , Map<String, Object> sitem)
	{
		boolean flag = false;
		String domain = (String) (sitem.get("domain"));
		String domain1 = (String) (sitem.get("domain1"));
		String mark = (String) (sitem.get("mark"));
	
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);

		if (!aw_helper.isExist(DB_MY_SERVICES))
		{
			flag = false;
		}
		else
		{
			int count = 0;
			if(mark == null)
			{
				// A null domain1, or one equal to domain, means a first-level service, so only
				// domain is matched.
				if(domain1 == null||domain1.equals(domain))
				{
					Cursor cursor = aw_helper.queryRows(DB_MY_SERVICES, new String[]{"_id"}, 
							"domain=?",new String[]{domain}
							, null);
					count = cursor.getCount();
					flag = (count > 0?true:false);
					cursor.close();
				}
				else{
					Cursor cursor = aw_helper.queryRows(DB_MY_SERVICES, new String[]{"_id"}, 
							"domain=? and domain1=?",new String[]{domain,domain1}
							, null);
					count = cursor.getCount();
					flag = (count > 0?true:false);
					cursor.close();

				}
			}
			else
			{
				if(domain1 == null||domain1.equals(domain))
				{
					// The mark test is a substring match: with mark "B", a stored mark "AB" also
					// counts.
					Cursor cursor = aw_helper.queryRows(DB_MY_SERVICES, new String[]{"_id"}, 
							"domain=? and mark like ?",new String[]{domain,"%"+mark+"%"}
							, null);
					count = cursor.getCount();
					flag = (count > 0?true:false);
					cursor.close();

				}
				else{
					Cursor cursor = aw_helper.queryRows(DB_MY_SERVICES, new String[]{"_id"}, 
							"domain=? and domain1=? and mark like ?",new String[]{domain,domain1,"%"+mark+"%"}
							, null);
					count = cursor.getCount();
					flag = (count > 0?true:false);
					cursor.close();

				}
			}
			
		
		}
		return flag;
	}
	
	/**
	 * Uses the keys ftitle, stitle and brandname, not domain, domain1 and mark. It removes every
	 * occurrence of the brand text from the mark of the first matching row. For example, stored
	 * "A,B" with brandname "B" becomes "A,". It returns updateRows' result, or -1 when there is no
	 * table, no brand or no matching row.
	 */
	public static long removeServiceMark(Context context , Map<String, Object> sitem)
	{
		long lgnum = -1;
		String domain = (String) (sitem.get("ftitle"));
		String domain1 = (String) (sitem.get("stitle"));
		String mark = (String) (sitem.get("brandname"));
		
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);

		if (aw_helper.isExist(DB_MY_SERVICES))
		{
			if(mark == null)
			{
				return lgnum;
			}
			// Same rule as in isExistService: a null or equal second title matches on domain only.
			if(domain1 == null||domain.equals(domain1))
			{
				Cursor cursor = aw_helper.queryRows(DB_MY_SERVICES,new String[]{"_id","domain","domain1","mark"},"domain=? and mark like ?", 
						new String[]{domain,"%"+mark+"%"},
						null);
				
				if(cursor.getCount() > 0)
				{
				
					// Only the first matching row is changed, even if the LIKE pattern matches
					// several.
					cursor.moveToNext();
					String sid = cursor.getString(0);//ID
				
					String smark = cursor.getString(3);
					cursor.close();
					
					smark = smark.replace(mark, "");
					lgnum = aw_helper.updateRows(DB_MY_SERVICES, new String[]{"mark"}, new String[]{smark}, "_id=?", new String[]{sid});
					
				}
				else
				{
					cursor.close();
					
				}
			}
			else
			{
				Cursor cursor = aw_helper.queryRows(DB_MY_SERVICES,new String[]{"_id","domain","domain1","mark"},"domain=? and domain1=? and mark like ?", 
						new String[]{domain,domain1,"%"+mark+"%"},
						null);
				
				if(cursor.getCount() > 0)
				{
				
					cursor.moveToNext();
					String sid = cursor.getString(0);//ID
				
					String smark = cursor.getString(3);
					cursor.close();
					
					smark = smark.replace(mark, "");
					lgnum = aw_helper.updateRows(DB_MY_SERVICES, new String[]{"mark"}, new String[]{smark}, "_id=?", new String[]{sid});
					
				}
				else
				{
					cursor.close();
					
				}
			}
		
		
		}
		return lgnum;
	}
	
	/**
	 * Both list fetchers hand the network result to dealMobilesNettypes, so callers get the
	 * grouped map rather than a flat list.
	 */
	public static Map<String, Object> mobileKeyword4HttpList(Context context,String[] params, Object[] values) {
		List<Map<String, Object>> mobilesList = AWNetworkInterface.mobileKeyword4Http(context, params, values);
		Map<String,Object> data = dealMobilesNettypes(mobilesList);
		return data;
	}
	
	public static Map<String, Object> mobileList4HttpList(Context context,String[] params, Object[] values) {
		List<Map<String, Object>> mobilesList = AWNetworkInterface.mobileList4Http(context, params, values);
		Map<String,Object> data = dealMobilesNettypes(mobilesList);
		return data;
	}

	/**
	 * Sorts phone items into three lists by network keywords and also returns an unchanged copy
	 * under AllList. goodsname is checked first, and an item that matches there goes into exactly
	 * one list. Only when goodsname matches none of the three does each space-separated token of
	 * nettype2 get checked, so one item can end up in several lists.
	 */
	private static Map<String,Object> dealMobilesNettypes(List<Map<String,Object>> mobilesList) {

		List<Map<String,Object>> newmobilesList = new ArrayList<Map<String,Object>>();
		newmobilesList.addAll(mobilesList);
		
		List<Map<String,Object>> chinaMobileList = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> chinaTelecomList = new ArrayList<Map<String,Object>>();
		List<Map<String,Object>> chinaUnicomList = new ArrayList<Map<String,Object>>();
		for(int i = 0 ; i < mobilesList.size() ; i++)
		{
			Map<String,Object> item = mobilesList.get(i);
			// String.valueOf makes a missing nettype2 the single token "null", which matches no
			// keyword.
			String [] nettypes = String.valueOf(item.get("nettype2")).trim().split(" ");
			String termname = String.valueOf(item.get("goodsname")).trim();
			// contains() compares maps by equality, so two equal items are kept only once per
			// list.
			if((termname.contains("GSM") || termname.contains("移动")) && !chinaMobileList.contains(item))
			{
				chinaMobileList.add(item);
			}
			else if(termname.contains("电信") && !chinaTelecomList.contains(item))
			{
				chinaTelecomList.add(item);
			}
			else if(termname.contains("联通") && !chinaUnicomList.contains(item))
			{
				chinaUnicomList.add(item);
			}
			else
			{
				for(String type:nettypes)
				{
					if((type.contains("GSM") || type.contains("移动")) && !chinaMobileList.contains(item))
					{
						chinaMobileList.add(item);
					}
					else if(type.contains("电信") && !chinaTelecomList.contains(item))
					{
						chinaTelecomList.add(item);
					}
					else if(type.contains("联通") && !chinaUnicomList.contains(item))
					{
						chinaUnicomList.add(item);
					}
				}
			}
		}
		
		// Result keys: YidongList for "GSM"/"移动" matches, DianxinList for "电信", LiantongList for
		// "联通", and AllList for every item in input order.
		Map<String,Object> data = new HashMap<String,Object>();
		data.put("YidongList", chinaMobileList);
		data.put("DianxinList", chinaTelecomList);
		data.put("LiantongList", chinaUnicomList);
		data.put("AllList", newmobilesList);
		
		return data;
		
	}
	
	/**
	 * Opens an FTP session with the configured host and port and uploads the local file into
	 * "/imggs". It returns the client's upload result, or the literal "failuer" when login fails.
	 */
	public static String uploadFile(Context context, String fileName){
		PellaBexFtpClient ftpClient = new PellaBexFtpClient(AWEnvironments.FTP_HOST, AWEnvironments.FTP_PORT, "FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER",context);
		if (ftpClient.login()) {
			return ftpClient.uploadFile("/imggs", fileName);
		}else{
			return "failuer";
		}

	}
	
	/**
	 * Same flow as uploadFile but into "/logs"; writeLog calls this after every entry.
	 */
	public static String uploadLogs(Context context, String fileName){
		PellaBexFtpClient ftpClient = new PellaBexFtpClient(AWEnvironments.FTP_HOST, AWEnvironments.FTP_PORT, "FTP_USER_PLACEHOLDER", "FTP_PASSWORD_PLACEHOLDER",context);
		if (ftpClient.login()) {
			return ftpClient.uploadFile("/logs", fileName);
		}else{
			return "failuer";
		}

	}
	
	/**
	 * Returns a cursor of distinct province and _id pairs, or null when the address table does not
	 * exist. The caller must close the cursor.
	 */
	private static Cursor selectProvinces(Context context){
		Cursor cursor = null;
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		if (aw_helper.isExist(DB_ADDRESS)){
			String sql = "select distinct PROVINCE,_id from " + DB_ADDRESS;
			cursor = aw_helper.queryRows(sql);
			cursor.getCount();
		}
		
		
		return cursor;
		
	}
	
	/**
	 * Returns the CITY column of every row for the province, in cursor order. The result is null
	 * when the address table is missing and an empty array when no row matches.
	 */
	public static String[] selectCitys(Context context, String province){
		String[] ss = null;
		String[] citys = null;
		String[] columnTitles = new String[]{"PROVINCE", "CITY", "_id"};
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		if (aw_helper.isExist(DB_ADDRESS)){
			Cursor cursor = aw_helper.queryRows(DB_ADDRESS, columnTitles, "PROVINCE=?", new String[]{province}
											  , null);
			if (cursor.getCount()>0) {
				citys = new String[cursor.getCount()];
				int index = 0;
				// The index bound keeps the loop inside the array sized from getCount.
				while (cursor.moveToNext() && index<citys.length) {
					citys[index] = cursor.getString(1);
					++index;
				}
			}
			cursor.close();
			ss = citys==null?new String[0]:citys;
		}
		
		return ss;
		
	}
	
	
	/**
	 * Records a search keyword with the current time. An existing keyword only has its UPDATE_TIME
	 * refreshed, and the call returns -22. Otherwise the return value is the insert's result. The
	 * "yyyy-MM-dd HH:mm:ss" form sorts as text in time order, which getKeywordsCursor depends on.
	 */
	public static long addSearchWords(String value , Context context){
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		String[] columnTitles = new String[]{"keyword"};
		long lgnumber = -1;
		if (!aw_helper.isExist(DB_SEARCH_WORDS)) {
			int size = columnTitles.length;
			String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
			StringBuffer sql = new StringBuffer(columns);
			for(int i = 0 ; i < size ; i++){
				sql.append(", "+columnTitles[i]+" VARCHAR(64)");
			}
			sql.append(", UPDATE_TIME DATE NOT NULL DEFAULT '0000-00-00 00:00:00'");
			
			aw_helper.createTable(DB_SEARCH_WORDS, sql.toString());
		}
		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(new Date());
		Cursor cursor = aw_helper.queryRows(DB_SEARCH_WORDS, new String[]{"_id","keyword"}, "keyword=?", new String[]{value}
		  , null);
		
		if(cursor.getCount() > 0)
		{
			// keyword already stored: only refresh its time and report it as existing
			cursor.moveToNext();
			String rowids = cursor.getString(0);//ID
			cursor.close();

			aw_helper.updateRows(DB_SEARCH_WORDS, new String[]{"UPDATE_TIME"}, new String[]{date}, "_id=?", new String[]{rowids});
			lgnumber = -22;
		}
		else
		{
			cursor.close();
			String[] valuess = new String[]{value,date};
			lgnumber = aw_helper.insertRowIntoTable(DB_SEARCH_WORDS, new String[]{"keyword","UPDATE_TIME"}
			, valuess);
		}
	
		
		return lgnumber;
	}
	
	/**
	 * Prefix search over stored keywords, newest first. For example, "ip" matches "iphone". The
	 * ORDER BY is appended to the selection text after the placeholder. It returns null when the
	 * table is missing or the query throws SQLiteException, and the caller must close a non-null
	 * cursor.
	 */
	public static Cursor getKeywordsCursor(Context context , String keyword)
	{
		Cursor cursor = null;
		PellaBexDatabaseHelper data_base = PellaBexDatabaseHelper.getInstance(context);
		if (data_base.isExist(DB_SEARCH_WORDS)) {
			try {
				cursor = data_base
						.queryRows(DB_SEARCH_WORDS, null,
								"keyword like ? order by UPDATE_TIME desc", new String[]{keyword+"%"}, null);
			} catch (SQLiteException e) {
			}
		

		}
		return cursor;
	}
	
	/**
	 * Creates and seeds the home tile table only when it is absent, so later calls change nothing.
	 * drawableId needs at least param.length entries. Each tile starts with is_select "0" and sort
	 * equal to its position, so tile 3 gets sort 3.
	 */
	public static void createDbHome(String[] param , int[] drawableId , Context context){
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		String[] columnTitles = new String[]{"title", "drawable", "is_select", "sort"};
		if (!aw_helper.isExist(DB_HOME)) {
			int size = columnTitles.length;
			String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
			StringBuffer sql = new StringBuffer(columns);
			// Every column except the last gets VARCHAR(32); sort, the last title, is INTEGER so
			// it orders numerically.
			for(int i = 0 ; i < size-1 ; i++){
				sql.append(", "+columnTitles[i]+" VARCHAR(32)");
			}
			sql.append(", "+columnTitles[size-1]+" INTEGER");
			
			aw_helper.createTable(DB_HOME, sql.toString());
			
			for (int i = 0; i < param.length; i++) {
				aw_helper.insertRowIntoTable(DB_HOME, columnTitles, new String[]{param[i], String.valueOf(drawableId[i]), "0", String.valueOf(i)});
			}
		}
	}
	
	/**
	 * Sets is_select on the tile with this _id and gives it a sort one above the current highest.
	 * This moves it to the end of the ascending order that querySelectDbHome uses.
	 */
	public static void updateDbHome(String id , String isSelect,Context context){
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		String[] columnTitles = new String[]{"is_select", "sort"};
		
		if (aw_helper.isExist(DB_HOME)) {
			Cursor cursor = aw_helper.queryRows(DB_HOME, null, null, null, "order by sort desc");
			int sort = 0;
			if (cursor.getCount()>0) {
				cursor.moveToFirst();
				// Column 4 is sort, after _id, title, drawable and is_select. With sorts 0 to 10
				// the tile gets 11.
				sort = cursor.getInt(4)+1;
			}
			cursor.close();
			aw_helper.updateRows(DB_HOME, columnTitles, new String[]{isSelect, String.valueOf(sort)}, "_id=?", new String[]{id});
		}
	}
	
	/**
	 * Lazily seeds the table from R.array.home_titles and the 11 icons, then returns every tile in
	 * _id order.
	 */
	public static List<Map<String, Object>> queryAllDbHome(Context context){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		Map<String, Object> map;
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		String[] columnTitles = new String[]{"id", "title", "drawable", "is_select", "sort"};
		if (!aw_helper.isExist(DB_HOME)) {
			String[] param = context.getResources().getStringArray(R.array.home_titles);
			createDbHome(param, 
					new int[]{R.drawable.hp_icon_phone, R.drawable.hp_icon_pad,
				R.drawable.hp_icon_pc, R.drawable.hp_icon_jd, R.drawable.hp_icon_car, 
				R.drawable.hp_icon_dc, R.drawable.hp_icon_fc, R.drawable.hp_icon_xc,
				R.drawable.hp_icon_kc, R.drawable.hp_icon_gcc, R.drawable.hp_icon_gcjx}, 
				context);
		}
		Cursor cursor = aw_helper.queryRows(DB_HOME, null, null, null, "order by _id asc");
		if (cursor.getCount()>0) {
			while(cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				// Column 0 (_id) is stored under "id". Columns 2 (drawable) and 4 (sort) are read
				// as ints, so the drawable resource id comes back as a number even though it was
				// stored as text.
				for (int i = 0; i < columnTitles.length; i++) {
					if (i == 2 || i == 4) {
						map.put(columnTitles[i], cursor.getInt(i));
					}else {
						map.put(columnTitles[i], cursor.getString(i));
					}
				}
				list.add(map);
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Same seeding and row mapping as queryAllDbHome, but returns only tiles whose is_select is
	 * "0", ordered by sort.
	 */
	public static List<Map<String, Object>> querySelectDbHome(Context context){
		List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
		Map<String, Object> map;
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		String[] columnTitles = new String[]{"id", "title", "drawable", "is_select", "sort"};
		if (!aw_helper.isExist(DB_HOME)) {
			String[] param = context.getResources().getStringArray(R.array.home_titles);
			createDbHome(param, 
					new int[]{R.drawable.hp_icon_phone, R.drawable.hp_icon_pad,
				R.drawable.hp_icon_pc, R.drawable.hp_icon_jd, R.drawable.hp_icon_car, 
				R.drawable.hp_icon_dc, R.drawable.hp_icon_fc, R.drawable.hp_icon_xc,
				R.drawable.hp_icon_kc, R.drawable.hp_icon_gcc, R.drawable.hp_icon_gcjx}, 
				context);
		}
		Cursor cursor = aw_helper.queryRows(DB_HOME, null, "is_select=?", new String[]{"0"}, "order by sort asc");
		if (cursor.getCount()>0) {
			while(cursor.moveToNext()) {
				map = new HashMap<String, Object>();
				for (int i = 0; i < columnTitles.length; i++) {
					if (i == 2 || i == 4) {
						map.put(columnTitles[i], cursor.getInt(i));
					}else {
						map.put(columnTitles[i], cursor.getString(i));
					}
				}
				list.add(map);
			}
		}
		cursor.close();
		return list;
	}
	
	/**
	 * Saves a phone from the map's goodsid, pic1, goodsname and pubprice keys. It returns -22 if
	 * that goodsid is already stored, and -33 when the table already holds more than 10 rows.
	 * Otherwise it returns the insert's result. A missing key is stored as the text "null".
	 */
	public static long addDbPhone(Map<String, Object> param, Context context){
		long lgnumber = -1;
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		String[] columnTitles = new String[]{"goodsid", "pic1", "goodsname", "pubprice"};
		if (!aw_helper.isExist(DB_PHONE)) {
			int size = columnTitles.length;
			String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
			StringBuffer sql = new StringBuffer(columns);
			for(int i = 0 ; i < size ; i++){
				sql.append(", "+columnTitles[i]+" VARCHAR(32)");
			}
			
			aw_helper.createTable(DB_PHONE, sql.toString());
		}
		
		Cursor cursor = aw_helper.queryRows(DB_PHONE, columnTitles, "goodsid=?", 
				new String[]{String.valueOf(param.get(columnTitles[0]))}, null);
		
		if(cursor.getCount() > 0){
			lgnumber = -22;
			cursor.close();

		}else{
			cursor.close();
			cursor = aw_helper.queryRows(DB_PHONE, columnTitles, null, null, null);
			// The check counts rows before the insert, so a table with 10 rows still accepts one
			// more, and the cap is reached at 11.
			if (cursor.getCount()<=10) {
				cursor.close();
				String[] values = new String[columnTitles.length];
				for (int i = 0; i < columnTitles.length; i++) {
					values[i] = String.valueOf(param.get(columnTitles[i]));
				}
				lgnumber = aw_helper.insertRowIntoTable(DB_PHONE, columnTitles, values);
				
			}else{
				lgnumber = -33;
				cursor.close();

			}
		}
		
		return lgnumber;
	}
	
	/**
	 * Deletes by goodsid, not by _id, and does nothing when the table is absent.
	 */
	public static void deleteDbPhone(String id, Context context){
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		if (aw_helper.isExist(DB_PHONE)) {
			aw_helper.deleteRows(DB_PHONE, "goodsid=?", new String[]{id});
		}
	}

	public static void dropDbPhone(Context context){
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		aw_helper.dropTable(DB_PHONE);
	}
	
	/**
	 * Returns every saved phone as a map of its four columns, all as strings. The list is empty
	 * when the table is missing or empty.
	 */
	public static List<Map<String, Object>> selectDbPhone(Context context){
		List<Map<String, Object>> selectPhoneList = new ArrayList<Map<String,Object>>();
		String[] columnTitles = new String[]{"goodsid", "pic1", "goodsname", "pubprice"};
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		if (aw_helper.isExist(DB_PHONE)) {
			Cursor cursor = aw_helper.queryRows(DB_PHONE, columnTitles, null, null, null);
			if (cursor.getCount()>0) {
				while(cursor.moveToNext()) {
					Map<String, Object> item = new HashMap<String, Object>();
					selectPhoneList.add(item);
					for (int i = 0; i < columnTitles.length; i++) {
						item.put(columnTitles[i], cursor.getString(cursor.getColumnIndex(columnTitles[i])));
					}
				}
			}
			cursor.close();
		}
		
		return selectPhoneList;
	}
	
	/**
	 * Builds an entry with a millisecond timestamp, the URL, params and response, and prepends it
	 * to a per-day log file under PhoneRepair/Logs. The file name includes the NickName
	 * preference. The entry also goes to logcat, and then the whole file is uploaded.
	 */
	public static void writeLog(Context context, String _url, String params, String response_result, Bundle bundle){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
		String dateStr = sdf.format(new Date());

		StringBuffer strBuf = new StringBuffer(String.format("\t%s\n\tServiceTestLog: Url: %s\n\tParams: %s\n\tResponse: %s", 
				dateStr, _url, params, response_result));
		SharedPreferences pref = context.getSharedPreferences("PhoneRepair.pref", Context.MODE_PRIVATE);
		// Flags an entry when more than 5000 ms have passed since the previous writeLog call. The
		// stored value starts at 0, so the first entry ever is always flagged.
		long oldTime = pref.getLong("LastLogTime", 0);
		long time = new Date().getTime();
		if (time-oldTime>5000) {
			strBuf.append(" \n\n\n\tConnected Time Too Long\n\n");
		}
		SharedPreferences.Editor edit = pref.edit();
		edit.putLong("LastLogTime", time);
		edit.commit();
		
		File file = null, tempFile;
		sdf = new SimpleDateFormat("_yyyyMMdd");
		String dateStr1 = sdf.format(new Date());
		String logName = String.format("ServiceLog_%s_%s.txt", pref.getString("NickName", ""), dateStr1);
		try {
			File sdcard= Environment.getExternalStorageDirectory();  
			String rootPath = sdcard.getAbsolutePath() + File.separator + "PhoneRepair";
			String path = rootPath + File.separator + "Logs" + File.separator + logName;
			tempFile = new File(rootPath + File.separator + "Logs" + File.separator + "ServiceLog_temp.txt");
			file = new File(path);
			if (!file.exists()) {
				file.getParentFile().mkdirs();
				file.createNewFile();
			}
			if (!tempFile.exists()) {
				tempFile.getParentFile().mkdirs();
				tempFile.createNewFile();
			}
			// Prepending works through a temp file: new entry, blank line, then the old file
			// content, after which the temp file replaces the dated file.
			FileInputStream fInput = new FileInputStream(file);
			FileOutputStream tempFOutput = new FileOutputStream(tempFile);
			
			// newest entry first, then the previous log content
			tempFOutput.write(strBuf.toString().getBytes());
			tempFOutput.write("\n\n".getBytes());
			byte[] buf = new byte[1024*10];
			int temp;
			while ((temp=fInput.read(buf))>0) {
				tempFOutput.write(buf, 0, temp);
			}
			fInput.close();
			tempFOutput.flush();
			tempFOutput.close();
			file.delete();
			tempFile.renameTo(file);
		}catch (FileNotFoundException e) {
			e.printStackTrace();
		}catch (IOException e) {
			e.printStackTrace();
		}
		// Logcat output goes in 4000-character pieces. A 9000-character entry prints as 4000, 4000
		// and 1000.
		while (strBuf.length()>4000) {
			Log.i("ServiceTestLog", strBuf.substring(0, 4000));
			strBuf.delete(0, 4000);
		}
		Log.i("ServiceTestLog", strBuf.toString());
		// file is assigned before any I/O, so the upload still runs after an I/O exception as long
		// as the path could be built.
		if (file!=null) {
			uploadLogs(context, file.getAbsolutePath());
		}
	}
	
	/**
	 * Reads the cached string for key and rebuilds maps from it. A top-level list lands under
	 * "Root", while a top-level map's entries go straight into the result. The result is empty
	 * when the table or key is absent.
	 */
	public static Map<String, Object> loadNetData(Context context, String key){
		Map<String, Object> result = new HashMap<String, Object>();
		Cursor cursor;
		PellaBexDatabaseHelper aw_helper = PellaBexDatabaseHelper.getInstance(context);
		if (aw_helper.isExist(DB_CATCHE_NETWORK)){
			String[] columnTitles = new String[]{"key", "value"};
			cursor = aw_helper.queryRows(DB_CATCHE_NETWORK, columnTitles, "key=?", new String[]{key}
					, null);
			if (cursor.getCount()>0) {
				if (cursor.moveToNext())
					parseMapString(cursor.getString(1), result, "Root");
			}
			cursor.close();
		}
		return result;
	}
	
	// parses the Map/List toString() form ("{k=v, ...}", "[{...}, {...}]") back into maps
	private static void parseMapString(String content, Map<String, Object> map, String key){
		content = content.trim();
		if (content.startsWith("[")) {
			List<Map<String, Object>> list = new ArrayList<Map<String,Object>>();
			map.put(key, list);
			String[] contentList;
			// Splitting on "}," removes the closing brace from every element except the last,
			// which is why one is added back below.
			contentList = content.substring(content.indexOf("[")+1, content.lastIndexOf("]")).split("\\}\\,");
			
			for(String itemContent : contentList){
				itemContent = itemContent.trim();
				// Pieces of two characters or fewer, such as "{}", are skipped.
				if (itemContent.length()>2) {
					Map<String, Object> itemMap = new HashMap<String, Object>();
					list.add(itemMap);
					if (!itemContent.endsWith("}")) {
						itemContent += "}";
					}
					parseMapString(itemContent, itemMap, key);
				}
			}
		}else if(content.startsWith("{")) {
			String[] contentArray;
			// split only at a comma that starts the next "key=", so a value such as "26.08,119.30" stays whole
			contentArray = content.substring(content.indexOf("{")+1, content.lastIndexOf("}")).split(",(?=\\s*[^,=]+=)");
			for (String itemContent : contentArray) {
				itemContent = itemContent.trim();
				String[] keyValue = itemContent.split("=", 2);
				// An entry without "=" keeps its text as the key with an empty string as its
				// value.
				if (keyValue.length!=2) {
					keyValue = new String[]{keyValue[0], ""};
				}
				parseMapString(keyValue[1], map, keyValue[0]);
			}
		}else {
			map.put(key, content);
		}
	}
	
	/**
	 * Dropping the table clears every cached entry, and catcheNetData recreates the table on its
	 * next call.
	 */
	public static void clearDataCatcheNet(Context context){
		PellaBexDatabaseHelper.getInstance(context).dropTable(DB_CATCHE_NETWORK);
	}
	
	/**
	 * Stores a response string under key, replacing the value when the key exists and inserting a
	 * row otherwise. A null or empty value is not stored and returns -1. Otherwise the result of
	 * the update or insert is returned.
	 */
	public static long catcheNetData(Context context, String key, String value){
		PellaBexDatabaseHelper aw_helper;
		String[] columnTitles;
		Cursor cursor;
		if (value==null || value.length()==0) {
			return -1;
		}
		aw_helper = PellaBexDatabaseHelper.getInstance(context);
		columnTitles = new String[]{"key", "value"};
		String[] values = new String[]{key, value};
		long result = -1;
		if (!aw_helper.isExist(DB_CATCHE_NETWORK)) {
			int size = columnTitles.length;
			String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
			StringBuffer sql = new StringBuffer(columns);
			for(int i = 0 ; i < size ; i++){
				sql.append(", "+columnTitles[i]+" TEXT");
			}
			
			aw_helper.createTable(DB_CATCHE_NETWORK, sql.toString());
		}
		
		
		cursor = aw_helper.queryRows(DB_CATCHE_NETWORK, columnTitles, "key=?", new String[]{key}
		  , null);
		if(cursor.getCount() > 0){
			cursor.close();
			// The update rewrites both columns; the key is rewritten with its own value.
			result = aw_helper.updateRows(DB_CATCHE_NETWORK, columnTitles, values, "key=?", new String[]{key});

		}
		else{
			cursor.close();
			result = aw_helper.insertRowIntoTable(DB_CATCHE_NETWORK, columnTitles, values);
		}
		return result;
	}
}
