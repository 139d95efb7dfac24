/*
 * Wraps one SQLite database, weixiu.db by default, in a lazily created singleton whose private
 * constructor opens the writable database into _db. onCreate and onUpgrade only log, so tables are
 * made at runtime. createTable builds one from a column list, and importCsvFileToTable builds one
 * from a CSV header and inserts every row in one transaction. Row helpers fill ContentValues from
 * parallel name and value arrays, and queryRows builds SQL text with its arguments inlined as
 * quoted literals. Instances from the public constructors have no _db until createTable or
 * dropTable runs.
 */
package com.pellabex.phonerepair.models;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.regex.Matcher;

public class PellaBexDatabaseHelper extends SQLiteOpenHelper{
	/**
	 * 默认的数据库名称
	 */
	public static final String DATABASE_NAME = "weixiu.db";
	/**
	 * 默认数据库的版本号
	 */
	private static final int DATABASE_VERSION = 1;
	/**
	 * 当前数据库（对象）
	 */
	private SQLiteDatabase _db = null;
	/**
	 * 父UI（应用）类
	 */
	private Context _context = null;
	/**
	 * 当前单例类实例
	 */
	public static  PellaBexDatabaseHelper _data_base = null;
	
	/**
	 * @param context: 
	 * 			父UI（应用）类
	 * @param name: 
	 * 			数据库名称
	 * @param factory: 
	 * 			回调函数形式
	 * @param version: 
	 * 			数据库版本
	 */
	public PellaBexDatabaseHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
		_context = context;
	}
	public PellaBexDatabaseHelper(Context context, String name) {
		super(context, name, null, DATABASE_VERSION);
		_context = context;
	}
	private PellaBexDatabaseHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
		_context = context;
		// Opening here creates the database file when it is missing, which runs onCreate and then
		// onOpen.
		_db = getWritableDatabase();
	}
	
	/**
	 * 获取单例实例对象
	 * @param context:
	 * 			父UI（应用）类
	 * @return _data_base: 返回数据库对象实例
	 */
	public static PellaBexDatabaseHelper getInstance(Context context) {
		// The context from the first call is kept. Later calls return the same instance whatever
		// context they pass, until releaseInstance clears it.
		if (_data_base == null) {
			_data_base = new PellaBexDatabaseHelper(context);
		}
		
		return _data_base;
	}
	
	/**
	 * 释放单例实例对象
	 */
	public static void releaseInstance() {
		// After release, the next getInstance builds a new helper and reopens the database.
		if (_data_base != null) {
			try {
				_data_base.close();
			}catch (NullPointerException e) {
				
			}
			_data_base = null;
		}
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		Log.w("sqlitedatabase operation", "数据库创建成功");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		Log.w("sqlitedatabase operation", "数据库升级成功");	
	}

	@Override
	public void onOpen(SQLiteDatabase db) {
		Log.w("sqlitedatabase operation", "数据库打开成功");	
	}
	
	/**
	 * 判断数据库中的表(table_name名称)是否存在
	 * @param table_name：
	 * 			表明
	 * @return boolean: 判断结果
	 */
	public boolean isExist(String table_name){
		boolean result = false;
		Cursor cursor = null;
		try {
			// Counts sqlite_master entries of type table with the trimmed name bound as a
			// parameter. Any exception, such as a null name or a null _db, yields false.
			String sql = "select count(*) as c from Sqlite_master "
					+ " where type ='table' and name =?";
			cursor = _db.rawQuery(sql, new String[]{table_name.trim()});
			if (cursor != null && cursor.moveToNext()) {
				int count = cursor.getInt(0);
				if (count > 0) {
					result = true;
				}
			}
			cursor.close();
		} catch (Exception e) {
			if (cursor != null)
				cursor.close();
			result = false;
		}
		return result;
	}
	
	/**
	 * 根据name创建表名称的table表格
	 * @param table_name:
	 * 			表名称
	 * @param columns:
	 * 			列名称
	 */
	public void createTable(String table_name, String columns) {
		// Refreshes _db first. columns is raw SQL, for example "_id INTEGER PRIMARY KEY, name
		// TEXT", and table_name goes in unquoted.
		_db = getWritableDatabase();
		boolean exsit = isExist(table_name);
		if (exsit == false) {
			String sql = PellaBexDataBaseSentence.CREATE_TABLE + " IF NOT EXISTS "
					+ table_name + " (" +  columns + ")";
			_db.execSQL(sql);
		}
	}
	
	/**
	 * 根据table_name来删除table表格
	 * @param table_name:
	 * 			表名称
	 */
	public void dropTable(String table_name) {
		_db = getWritableDatabase();
		boolean exist = isExist(table_name);
		if(exist) {
			try {
				String sql = PellaBexDataBaseSentence.DROP_TABLE + " IF EXISTS " + table_name;
				_db.execSQL(sql);
			} catch (SQLiteException e) {

			}
		}
	}
	
	/**
	 * 添加一列（ column类型的列）到表名称为(table_name)中
	 * @param table_name:
	 * 			表名称
	 * @param column:
	 * 			要添加的column（包含列名称，类型）
	 */
	public void alterTableAddColumn(String table_name, String column) {
		// An SQLiteException whose message begins with "duplicate" is swallowed, so adding a
		// column that already exists can pass. Any other error is rethrown.
		String sql = PellaBexDataBaseSentence.ALTER_TABLE + " " + table_name + " ADD COLUMN " + column;
		try {
			_db.execSQL(sql);
		}catch (SQLiteException e) {
			if (e.getMessage().trim().startsWith("duplicate")) {
				
			} else {
				throw e;
			}
		}
	}
	
	public void alterTableAddPrimary(String table_name, String column_name) {
		String sql = "ALTER TALBE " + table_name + "ADD PRIMARY KEY " + column_name;
		_db.execSQL(sql);
	}
	
	public void alterTableDropPrimary(String table_name, String column_name) {
		String sql = "ALTER TALBE " + table_name + "DROP PRIMARY KEY " + column_name;
		_db.execSQL(sql);
	}
	
	/**
	 * 插入行数据到指定的表名中
	 * @param table_name：
	 * 			表名称
	 * @param column_names：
	 * 			要插入的列名称数组
	 * @param column_values：
	 * 			要插入的列名称对应的对应数组
	 * @return
	 */
	public long insertRowIntoTable(String table_name, String[] column_names
									, String[] column_values){
		ContentValues content_values = new ContentValues();
		int length;
		
		// Only the first min(names, values) pairs are stored, and null names are skipped; 3 names
		// and 2 values give 2 columns. Returns the new row id, or -1 when insert fails.
		if (column_names.length < column_values.length) {
			length = column_names.length;
		}
		else {
			length = column_values.length;
		}
	
		for(int index = 0; index < length; ++index) {
			if(column_names[index] != null) {
				content_values.put(column_names[index], column_values[index]);
			}
		}
		
		return _db.insert(table_name, null, content_values);
	}
	
	/**
	 * 导入Csv(逗号分隔值)文件数据到table_name的表格中
	 * @param table_name
	 * @param filePath
	 * @param coulmnSize
	 * @param maxValueSize
	 * @return
	 */
	public String importCsvFileToTable(String table_name, String filePath
			,int coulmnSize, String maxValueSize){
		String strResult = "error file";
		
		try {
			RandomAccessFile randomFile = new RandomAccessFile(filePath, "r");
			long len = randomFile.length();
			final long start = randomFile.getFilePointer();
			// Offset of the file's last byte, where the backward scan for the last line begins.
			long nextend = start + len - 1;
			String encodeType = this.getEncodeType(randomFile);
			String readStr;
			// a UTF-8 byte order mark is no part of the first title, so the header is read after it
			randomFile.seek("utf-8".equals(encodeType) ? start + 3 : start);
			readStr = randomFile.readLine();
			// Header titles become identifiers: "Speed (km.h)" turns into Speed _km.h), then Speed
			// _km_h), then Speed _km_h, and finally Speed__km_h.
			readStr = readStr.replaceAll("\"", "");
			readStr = readStr.replaceAll("\\.\\(", "_");
			readStr = readStr.replaceAll("\\(", "_");
			readStr = readStr.replaceAll("\\.", "_");
			readStr = readStr.replaceAll("\\)", "");
			readStr = readStr.replaceAll(" ", "_");
			
			// The split limit keeps any titles beyond coulmnSize together in one extra element.
			// The first title must match req: "Speed__km_h" passes, while "1st" fails because it
			// begins with a digit.
			final String[] columTitles = readStr.split(",", coulmnSize+1);
			String req = "[a-z|A-Z]{1,}[0-9|a-z|A-Z|_]{0,}";
			boolean b =  columTitles[0].matches(req);
			
			if (!b)
				return "no true columnTitle, columnTitles name is not true format, now it is" + columTitles[0];
			final int length = columTitles.length;
			
			// coulmnSize shrinks to the number of titles found. If there are more titles, the
			// extra element that holds the rest of the header is nulled so it never becomes a
			// column.
			if (length < coulmnSize)
				coulmnSize = length;
			else if (length > coulmnSize)
				columTitles[coulmnSize] = null;
			
			// Holds the 1-based positions of the longitude and latitude titles; 0 means no such
			// title was found.
			final int[] othColumnIndex= new int[2];
			for (int i=0; i<coulmnSize; i++) {
				if ("long".equalsIgnoreCase(columTitles[i])
						|| "lon".equalsIgnoreCase(columTitles[i])
						|| "longitude".equalsIgnoreCase(columTitles[i])) {
					othColumnIndex[0] = i + 1;
				}
				else if ("lat".equalsIgnoreCase(columTitles[i])
						|| "latitude".equalsIgnoreCase(columTitles[i])){
					othColumnIndex[1] = i + 1;
				}
			}
			
			// Titles are quoted after the longitude and latitude match so that the raw names are
			// compared. The quoted form is used in CREATE, in ContentValues and in the duplicate
			// query.
			for (int i=0; i<coulmnSize; i++) {
				columTitles[i] = quoteIdentifier(columTitles[i]);
			}
			
			// 从文件末尾向前查找最后一个非空行
			String [] tempColumnValus;
			// Steps back one byte at a time until a newline is followed by a non-empty line. For
			// "a,b\n1,2\n", the final newline is followed only by end of file, so the scan moves
			// on to the newline after "a,b" and reads "1,2". At offset 0 it takes the first line.
			randomFile.seek(nextend);
			for(;nextend > start;) {
				int c = randomFile.read();
				if (c == '\n' || c == '\r') {
					readStr = randomFile.readLine();
	                if (readStr != null && readStr.length() > 0) {
						break;
					}
	            }
				nextend--;
				randomFile.seek(nextend);
				if (nextend == 0) {
					readStr = randomFile.readLine();
					break;
				}
	        }
			// A last line of zero or one character returns "error file".
			if (readStr.length() <= 1)
				return strResult;
			readStr = readStr.replaceAll("\"", "");
			// decoded as UTF-8 like the rows below, so the check against the stored rows can match
			readStr = new String(readStr.getBytes("ISO-8859-1"), "utf-8");
			tempColumnValus = readStr.split(",");
			
			// A new table gets an autoincrement _id plus one VARCHAR(maxValueSize) column for each
			// title.
			if(!isExist(table_name)) {
				randomFile.seek(start);			// 重置到起点
				randomFile.readLine();			//跳过第一行
				String columns = "_id INTEGER PRIMARY KEY AUTOINCREMENT";
				StringBuffer sql = new StringBuffer(columns);
				
				for(int i=0; i<coulmnSize; ++i) {
						sql.append(", " + columTitles[i] + " VARCHAR(" + maxValueSize + ")");
				}
				createTable(table_name, sql.toString());
			}else {
				// When a row already holds the last line's first value in the first column, the
				// file counts as imported and nothing is inserted. An empty value is replaced by
				// ''.
				String sql = columTitles[0] + "=?";
				if (tempColumnValus[0].length() <= 0)
					tempColumnValus[0] = "''";
				Cursor cursor = queryRows(table_name
						, new String[]{"_id"}
						, sql, new String[]{tempColumnValus[0]}, null);
				if (cursor.getCount() > 0) {
					cursor.close();
					return "last line record exist";
				}
				cursor.close();
				randomFile.seek(start);			// 重置到起点
				randomFile.readLine();			//跳过第一行
				queryRows(table_name, columTitles, "_id=1", null, null);
			}
			
			
			// All rows go in one transaction, which is marked successful only after the whole file
			// has been read.
			this._db.beginTransaction();			//开启事务
			ContentValues content_values = new ContentValues();
			while ((readStr = randomFile.readLine()) != null) {
				content_values.clear();
				
				readStr = readStr.replaceAll("\"", "");
	            // Rows are decoded as UTF-8 from the raw bytes that readLine yields, one byte per
	            // char.
	            readStr = new String(readStr.getBytes("ISO-8859-1"), "utf-8");
	            
				// Values beyond coulmnSize stay together in one tail element, and that element is
				// nulled so it is never stored.
				String[] columVaules = readStr.split(",", coulmnSize + 1);
				final int lenth = columTitles.length;
				if (lenth < coulmnSize)
					continue;
				else if (columVaules.length > coulmnSize)
					columVaules[coulmnSize] = null;
				
				int lenh;
				// Pairs values with titles up to the shorter array. With 3 titles, the row "1,2"
				// stores two values and leaves the third column null.
				if ( columVaules.length < columTitles.length)
					lenh = columVaules.length;
				else
					lenh = columTitles.length;
				for (int i=0; i<lenh; i++) {
	            		if (columTitles[i] != null)
		            		content_values.put(columTitles[i], columVaules[i]);
				}
				
				this._db.insert(table_name, null, content_values);
			}
			randomFile.close();
			this._db.setTransactionSuccessful();
			this._db.endTransaction();
			strResult = "success";
		} catch (Exception e) {
			strResult = e.getMessage();
			// an import that failed midway leaves no open transaction behind
			if (this._db.inTransaction())
				this._db.endTransaction();
		}
		
		return strResult;
	}
	
	/**
	 * 删除表格中满足whereClause参数条件的所有数据
	 * @param table_name：
	 * 			表格名称
	 * @param whereClause：
	 * 			删除条件
	 * @param whereArgs：
	 * 			删除条件对应的数组参数
	 */
	public void deleteRows(String table_name, String whereClause, String[] whereArgs){
		// Passed through to SQLiteDatabase.delete, where a null whereClause deletes every row.
		_db.delete(table_name, whereClause, whereArgs);
	}
	
	/**
	 * 更新表格中数据
	 * @param table_name：
	 * 			表格名称
	 * @param column_names：
	 * 			更新的列名称
	 * @param column_values：
	 * 			更新的值所对应的数组
	 * @param whereClause：
	 * 			更新的条件
	 * @param whereArgs：
	 * 			更新条件的对应数组参数
	 * @return：返回受影响的行数
	 */
	public long updateRows(String table_name, String[] column_names
							, String[] column_values, String whereClause, String[] whereArgs){
		ContentValues content_values = new ContentValues();
		
		// The loop runs over column_values, so column_names needs at least as many entries.
		// Returns the number of rows updated.
		for(int index = 0; index < column_values.length; ++index) {
			content_values.put(column_names[index], column_values[index]);
		}
		return _db.update(table_name, content_values, whereClause, whereArgs);
	}

	/**
	 * 相关SQL数据库操作.
	 *
	 */
	public static final class PellaBexDataBaseSentence {
		/**
		 * 以下是一些相关SQL数据库操作的命令
		 */
		public static final String CREATE_DATABASE = "CREATE DATABASE";
		public static final String DROP_DATABASE = "DROP DATABASE";
		public static final String CREATE_TABLE = "CREATE TABLE";
		public static final String DROP_TABLE = "DROP TABLE";
		public static final String ALTER_TABLE = "ALTER TABLE";
	}
	/**
	 * 根据传进的参数查找对应的行数据
	 * @param table_name：
	 * 			表格名称
	 * @param column_names：
	 * 			要包含的列的名称数组
	 * @param selection：
	 * 			查找的条件
	 * @param selectionArgs：
	 * 			查找条件的对应数组参数
	 * @param orderBy：
	 * 			排序方式
	 * @return：返回查找的相关游标数据
	 */
	public Cursor queryRows(String table_name, String[] column_names
		, String selection, String[] selectionArgs, String orderBy){
		StringBuffer sqlBuf = new StringBuffer("select ");
		
		// A null column list selects all columns.
		if (column_names == null) {
			sqlBuf.append("*");
		}
		else {
			int length = column_names.length;
			if(length > 0) {
				for(int count=0; count < length - 1; ++count ) {
					sqlBuf.append(column_names[count] + ", ");
				}
				sqlBuf.append(column_names[length - 1]);
			}
		}
			sqlBuf.append(" from " + table_name);

			if (selection != null && !("".equals(selection))) {
				sqlBuf.append(" where ");
				// Each ? is replaced in turn by the next argument as a quoted literal with its
				// single quotes doubled: "name=?" with O'Brien becomes name='O''Brien'.
				// quoteReplacement keeps $ and \ in the argument literal.
				if (selection.contains("?")) {
					int length = selectionArgs.length;
					for(int count = 0; count < length; ++count) {
						if (selectionArgs[count].length() <= 0)
							selectionArgs[count] = "";
						// 参数中的单引号需转义，避免破坏SQL语句
						selection = selection.replaceFirst("\\?", Matcher.quoteReplacement(
								"'" + selectionArgs[count].replace("'", "''") + "'"));
					}
					sqlBuf.append(selection);
				}
				else {
					sqlBuf.append(selection);
				}
			}
		
		// orderBy is appended as given, after a space, so it has to carry its own ORDER BY
		// keyword.
		if(orderBy != null)
			sqlBuf.append(" " + orderBy);
		
		return _db.rawQuery(sqlBuf.toString(), null);
	}
	
	public Cursor queryRows(String sql) {
		return _db.rawQuery(sql, null);
	}

	private static String quoteIdentifier(String name) {
		// Wraps the name in backticks and doubles any inner backtick: a`b becomes `a``b`.
		return "`" + name.replace("`", "``") + "`";
	}

	public void getTables(){
			
	}
	
	/**
	 * 根据文件开头的字节（BOM）判断（文件）编码方式
	 * @param randomFile
	 * @return
	 */
	private String getEncodeType(RandomAccessFile randomFile) {
		// Same BOM test as in AssetsManager. Here only a utf-8 result matters, because it makes
		// the import skip three bytes before the header.
		String type = "utf-8";
		if (randomFile != null) {
			try {
				randomFile.seek(0);
	            byte[] first3bytes = new byte[3];
	            randomFile.read(first3bytes);
	            if (first3bytes[0] == (byte) 0xEF && first3bytes[1] == (byte) 0xBB
	                    && first3bytes[2] == (byte) 0xBF) {// utf-8
	            	type = "utf-8";
	            }
	            else if (first3bytes[0] == (byte) 0xFF
	                    && first3bytes[1] == (byte) 0xFE) {
	            	type = "unicode";
	            } else if (first3bytes[0] == (byte) 0xFE
	                    && first3bytes[1] == (byte) 0xFF) {
	            	type = "utf-16be";
	            } else if (first3bytes[0] == (byte) 0xFF && first3bytes[1] == (byte) 0xFF) {
	            	type = "utf-16le";
	            } else {
	            	type = "gbk";
	            }
	            randomFile.seek(0);
			} catch (IOException e)
	        {
	            e.printStackTrace();
	        }
		}
		
		return type;
	}
}
