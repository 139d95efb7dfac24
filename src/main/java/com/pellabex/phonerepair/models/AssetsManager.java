/*
 * Moves data into and out of the app's cache directory. It copies a packaged asset there, writes
 * string content to a named cache file, and hands a cached APK to the package installer. It also
 * converts a MIF-style text file into two CSV files beside it: one of numbered coordinates and one
 * of line features that refer to them. Failures are printed and come back as a null path or, for
 * the conversion, as an error message.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

public class AssetsManager {
	private final static int BUFFERSIZE = 1024*1024;
	public static String loadAssetsFile(Context context, String file) {
		String cachePath = null;
		File cacheF = context.getCacheDir();
		String path = cacheF.getAbsolutePath();
		File f = new File(path + File.separator + file);
		SharedPreferences spf = context.getSharedPreferences("FileCache", Context.MODE_PRIVATE);
		long fileLength= spf.getLong("FileLength", 0);
		long lastModifyTime = spf.getLong("LastModifyTime", 0);
		// A cached copy is reused when its length is within 10 bytes and its modification time
		// within 1000 ms of the "FileCache" pair. For example, a recorded 2048 bytes against a
		// 2050-byte file written 400 ms apart is a hit. There is one pair for every asset name, so
		// it describes whichever asset was copied last.
		if (f.exists()) {
			long dif = Math.abs(f.length()-fileLength);
			if (dif<=10L && Math.abs(f.lastModified()- lastModifyTime) <= 1000L) {
				return f.getAbsolutePath();
			}
			else
				f.delete();
		}
	    try {
	    	// mkdirs lets the asset name contain subfolders, which are recreated under the cache
	    	// directory.
	    	f.getParentFile().mkdirs();
	    	f.createNewFile();
	    	FileOutputStream fileout = new FileOutputStream(f);
			InputStream input = context.getAssets().open(file);
			byte[] buffer = new byte[BUFFERSIZE];
			int len;
			while((len=input.read(buffer)) != -1){  
				fileout.write(buffer, 0, len);  
			}  
			
			fileout.flush();
			fileout.close();
			input.close();
			// The pair is written only after the copy completes, holding the length and time the
			// new file ended up with.
			SharedPreferences.Editor editor = spf.edit();
			editor.putLong("FileLength", f.length());
			editor.putLong("LastModifyTime", f.lastModified());
			editor.commit();
			cachePath = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return cachePath;
	}
	
	/**
	 * Replaces the file with the bytes of cotent in the platform default charset and returns its
	 * absolute path, or null on an IOException.
	 */
	public static String writeFile(Context context, String filename, String cotent){
		String cachePath = null;
		File cacheF = context.getCacheDir();
		String path = cacheF.getAbsolutePath();
		File f = new File(path + File.separator + filename);
			if (f.exists())
				f.delete();
	    try {
	    	f.getParentFile().mkdirs();
	    	f.createNewFile();
	    	FileOutputStream fileout = new FileOutputStream(f);
			fileout.write(cotent.getBytes());
			fileout.flush();
			fileout.close();
			cachePath = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return cachePath;
	}
	
	/**
	 * Same steps as writeFile, with the content argument before the file name.
	 */
	public static String loadContent(Context context, String cotent,
			String filename) {
		String cachePath = null;
		File cacheF = context.getCacheDir();
		String path = cacheF.getAbsolutePath();
		File f = new File(path + File.separator + filename);
			if (f.exists())
				f.delete();
	    try {
	    	f.getParentFile().mkdirs();
	    	f.createNewFile();
	    	FileOutputStream fileout = new FileOutputStream(f);
			fileout.write(cotent.getBytes());
			fileout.flush();
			fileout.close();
			cachePath = f.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return cachePath;
	}
	
	public boolean installApk(Context context, String filename) {
		// The APK asset is first copied into the cache, and the installer is pointed at that cache
		// copy.
		String apk_path = loadAssetsFile(context, filename);
		// Mode 644 makes the cache file readable by all, so another app can open it. The method
		// returns true whatever exec does.
		String[] command = {"chmod", "644", apk_path};
        Runtime runTime = Runtime.getRuntime();
         try {  
            runTime.exec(command);   
        }catch (IOException e) { 
           e.printStackTrace();
        }
  
        Uri uri = Uri.fromFile(new File(apk_path));  
        // Asks for a view of the file as an Android package, sent directly to the named installer
        // activity. NEW_TASK lets a context that is not an activity start it.
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);  
        intent.setDataAndType(uri, "application/vnd.android.package-archive"); 
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        intent.setClassName("com.android.packageinstaller", "com.android.packageinstaller.PackageInstallerActivity");  
        context.startActivity(intent);
		return true;
	}
	
	public static String parseMifData(String filePath) {
		String result;
		if (filePath == null)
			result = "file path is null";
		else {
			// The output names replace the text after the last dot: "roads.mif" gives "roads.atr"
			// and "roads.cod". With no dot, or only a leading one (index not above 0), the suffix
			// is appended, so ".mif" gives ".mif.atr".
			int index = filePath.lastIndexOf(".");
			String atrFilePath = null;
			String codFilePath = null;
			
			if (index > 0) {
				atrFilePath = filePath.substring(0, index+1) + "atr";
				codFilePath = filePath.substring(0, index+1) + "cod";
			}
			else {
				atrFilePath = filePath + ".atr";
				codFilePath = filePath + ".cod";
			}
		
			try {
				File file = new File(atrFilePath);
				if (file.exists())
					file.delete();
				file.createNewFile();
				file = new File(codFilePath);
				if (file.exists())
					file.delete();
				file.createNewFile();
				FileOutputStream atrFout = new FileOutputStream(atrFilePath);
				FileOutputStream codFout = new FileOutputStream(codFilePath);
				RandomAccessFile randomFile = new RandomAccessFile(filePath, "r");
				long len = randomFile.length();
				index = 0;
				int id=0;
				int ids=0;
				String[] arr;
				String ss="";
				String encode = getEncodeType(randomFile);
				
				atrFout.write("ID,Begin_Coord_ID,End_Coord_ID\n".getBytes());
				codFout.write("ID,LON,LAT\n".getBytes());
				
				// readLine turns each byte into one char, so getBytes ISO-8859-1 restores the raw
				// bytes before they are decoded with the detected charset.
				while (randomFile.getFilePointer() < len) {
					ss = randomFile.readLine();
					ss = new String(ss.getBytes("ISO-8859-1"), encode);
					ss = ss.trim();
					// A Pline record takes the following lines, up to one that starts with Pen, as
					// points; a line that splits into exactly two tokens becomes a .cod row with
					// the running id. One .atr row then links the feature to its first and last
					// point. For example, with id at 4 and three points, the points get 5, 6 and 7
					// and the row is index,5,7.
					if (ss.startsWith("Pline")) {
						ids = id;
						while ((ss=randomFile.readLine()) != null) {
							ss = new String(ss.getBytes("ISO-8859-1"), encode);
							ss = ss.trim();
							if (ss.startsWith("Pen"))
								break;
							else {
								arr = ss.split(" ");
								if (arr != null && arr.length == 2) {
									id += 1;
									codFout.write(new StringBuilder(String.valueOf(id)).append(",").append(arr[0])
											.append(",").append(arr[1]).append("\n").toString().getBytes());
								}
							}
						}
						index+=1;
						int n = ids+1;
						atrFout.write(new StringBuilder(String.valueOf(index)).append(",").append(n).append(",").append(id).
								append("\n").toString().getBytes());
					}
					else if (ss.startsWith("Line"))
					{
						ss = new String(ss.getBytes("ISO-8859-1"), encode);
						ss = ss.trim();
						index += 1;
						arr = ss.split(" ");
						
						if (arr!=null && arr.length>= 5) {
							id += 1;
							codFout.write(new StringBuilder(String.valueOf(id)).append(",")
									.append(arr[1]).append(",").append(arr[2]).append("\n").toString().getBytes());
							id += 1;
							codFout.write(new StringBuilder(String.valueOf(id)).append(",")
									.append(arr[3]).append(",").append(arr[4]).append("\n").toString().getBytes());
							atrFout.write(new StringBuilder(String.valueOf(index)).append(",")
									.append(id-1).append(",").append(id).append("\n").toString().getBytes());
						}
						else {
							index -= 1;
							continue;
						}
					}
				}
				atrFout.flush();
				codFout.flush();
				atrFout.close();
				codFout.close();
				randomFile.close();
				result = "success";
			}catch (Exception e) {
				result = e.getMessage();
			}
		}
		return result;
	}
	
	/**
	 * Picks the charset from the first bytes: EF BB BF gives utf-8, FF FE gives "unicode", FE FF
	 * gives utf-16be, FF FF gives utf-16le, and anything else gives gbk, including a file shorter
	 * than three bytes. The file is rewound to 0 afterwards, so the mark is read as part of the
	 * first line.
	 */
	private static String getEncodeType(RandomAccessFile randomFile) {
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
