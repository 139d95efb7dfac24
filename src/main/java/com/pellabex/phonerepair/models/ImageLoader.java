/*
 * Downloads an image URL into the app cache directory and reports the result twice: as the return
 * value (file path or "") and through the ImageCallback via the handler. Message 0 calls
 * imageLoaded and message 1 calls loadImageFailed. The callback and result path are fields the
 * handler reads at delivery time, so a later loadImage call replaces what earlier pending messages
 * will report. deleteCaches clears three fixed directories, and getImageByName decodes a stored
 * file.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 图片加载工具类
 */
public class ImageLoader {
	/**
	 * sdcard 路径
	 */
	public static final String SDCARD_IMAGE_PATH = "/sdcard/Ijob/image_temp";
	
	/**
	 * 内存缓存路径
	 */
	public static final String INTERNEL_IMAGE_PATH = "/data/data/com.pellabex.fangdichan/cache/image_temp";
			
	public static final String SDCARD_INTERNEL_IMAGE_PATH = "/mnt/sdcard/Ijob/image_temp";
	
	/**
	 * Uses the looper of the thread that built this loader, so callbacks run there after loadImage
	 * has returned.
	 */
	private Handler handler = new Handler(new Handler.Callback() {
		public synchronized boolean handleMessage(Message msg) {
			// With no callback set, the message is reported as unhandled.
			if (imageCallback == null) {
				return false;
			}
			switch (msg.what) {
			case 0:
				imageCallback.imageLoaded(bm_path);
				break;
			case 1:
				imageCallback.loadImageFailed();
				break;
			default:
				break;
			}
			return true;
		}
	});

	private ImageCallback imageCallback = null;
	private String bm_path = null;

	/**
	 * 
	 * @param imgUrl
	 *            需要加载的图片路径
	 * @param imageCallback
	 *            获加载结果的回掉接口
	 * @return 加载成功后的图片路径
	 */
	public String loadImage(Context context, String imgUrl,
			ImageCallback imageCallback) {
		this.imageCallback = imageCallback;
		
		String path = null;
		
		// A null or empty URL fails at once: the failure message is posted and "" is returned.
		if(imgUrl==null||imgUrl.equals("")){
			handler.sendEmptyMessage(1);
			return "";
		}
		path = context.getCacheDir().getAbsolutePath()+File.separator+"images_temp";
		
		int index = imgUrl.lastIndexOf("/");
		if (index < 0) {
			handler.sendEmptyMessage(1);
			return "";
		}

		// Keeps the leading slash, so "x/b.png" yields "/b.png", appended straight after
		// images_temp.
		String img_name = imgUrl.substring(index);

		File file = new File(path + img_name);
		file.delete();
		if (file.exists() &&file.length()>500) {			
			bm_path = file.getAbsolutePath();
			handler.sendEmptyMessage(0);
			return bm_path;
		}

		// The download goes to name plus "_temp" and is renamed only on success, so a partial
		// download never carries the final name.
		File temp_file = new File(path + img_name + "_temp");
		//删除不完整的图片
		if (temp_file.exists()) {
			temp_file.delete();
		}

		if (!(file.exists()&&file.length()>=500)&&loadImage(temp_file, imgUrl)) {
			temp_file.renameTo(file);
			temp_file.delete();	
			bm_path = file.getAbsolutePath();
			handler.sendEmptyMessage(0);
			temp_file = null;
			return bm_path;
		} else {
			handler.sendEmptyMessage(1);
			temp_file = null;
			return "";
		}
	}

	/**
	 * 保存图片
	 * @param file
	 * @param imgUrl
	 * @return 是否加载成功
	 */
	private boolean loadImage(File file, String imgUrl) {
		boolean result = false;
		
		try {
			File parent = file.getParentFile();
			if (!parent.exists()) {
				parent.mkdirs();
			}
		
			// The chmod process is not waited for, and its IOException is printed and ignored.
			if(!parent.canWrite()){
				String command = "chmod -ld 666 "+parent.getAbsolutePath();
				
				Runtime runTime = Runtime.getRuntime();
		        
		        try{
		    	 	runTime.exec(command);
		        }catch(IOException e){
		            e.printStackTrace();
		        }
			}
			file.createNewFile();
		} catch (IOException e2) {
			e2.printStackTrace();
		}
		HttpURLConnection conn = null;
		try {
			URL url = new URL(imgUrl);
			conn = (HttpURLConnection) url.openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(10 * 1000);
			conn.setDoInput(true);

			int bytesize = 1024 * 10;
			byte[] buf = new byte[bytesize];
			FileOutputStream output = new FileOutputStream(file);
			InputStream input = conn.getInputStream();

			while (true) {
				int numbytes = input.read(buf);
				if (numbytes == -1)
					break;
				
				output.write(buf, 0, numbytes);
				output.flush();
			}

			output.flush();
			output.close();
			input.close();

			result = true;
		} catch (IOException ioe) {
			ioe.printStackTrace();
		} finally {
			if (conn != null) {
				// Runs on both success and failure.
				conn.disconnect();
			}
		}

		return result;
	}

	public interface ImageCallback {
		void imageLoaded(String bitmap_path);

		void loadImageFailed();
	}

	/**
	 * Each directory is removed only if it exists; loadImage's images_temp directory is not among
	 * them.
	 */
	public static void deleteCaches() {
		File sdcardDir = new File(SDCARD_IMAGE_PATH);
		if (sdcardDir.exists())
			deleteFile(sdcardDir);
		
		File internelDir =  new File(INTERNEL_IMAGE_PATH);
		if (internelDir.exists())
			deleteFile(internelDir);
		
		File sdcardInternelDir = new File(SDCARD_INTERNEL_IMAGE_PATH);
		if (sdcardInternelDir.exists())
			deleteFile(sdcardInternelDir);
	}

	/**
	 * Deletes children before their directory, since a directory must be empty to delete. A null
	 * listing skips straight to deleting the entry itself.
	 */
	private static void deleteFile(File file) {
		if (file.isDirectory()) {
			File[] files = file.listFiles();
			if(files!=null){
				for (File f : files) {
					deleteFile(f);
				}
			}
		}
		file.delete();
	}
	
	public static Bitmap getImageByName(Context context, String bim_path,int size) {
		BitmapFactory.Options opts = new BitmapFactory.Options();
		// The decoder keeps every size-th pixel; 4 gives a quarter of the width and height.
		// decodeFile returns null when the file cannot be decoded.
		opts.inSampleSize = size;
		
		Bitmap bmp = BitmapFactory.decodeFile(bim_path, opts);

		return bmp;
	}

}
