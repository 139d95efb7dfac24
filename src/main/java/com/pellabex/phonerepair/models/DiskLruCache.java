/*
 * Stores bitmaps as PNG files in one folder and reads them back by key. Each put trims the folder,
 * deleting the oldest-modified files first until the total size is within the limit. The public
 * methods are synchronized, so a write and its trim do not interleave with another put or get on
 * the same cache.
 */
package com.pellabex.phonerepair.models;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Bitmaps kept as files in one folder, named by the MD5 of their key; the least recently
 * written files go first when the folder grows past its size.
 */
public class DiskLruCache {

	private final File _dir;
	private final long _maxSize;

	private DiskLruCache(File dir, long maxSize) {
		_dir = dir;
		_maxSize = maxSize;
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		return new File(context.getCacheDir(), uniqueName);
	}

	/**
	 * Returns null when the folder is missing and cannot be created.
	 */
	public static DiskLruCache openCache(Context context, File cacheDir, long maxByteSize) {
		if (!cacheDir.exists() && !cacheDir.mkdirs()) {
			return null;
		}
		return new DiskLruCache(cacheDir, maxByteSize);
	}

	public synchronized void put(String key, Bitmap data) {
		File file = new File(_dir, MD5.Md5(key));
		try {
			FileOutputStream out = new FileOutputStream(file);
			data.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		trim();
	}

	public synchronized Bitmap get(String key) {
		File file = new File(_dir, MD5.Md5(key));
		return file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
	}

	private void trim() {
		File[] files = _dir.listFiles();
		if (files == null) {
			return;
		}
		long size = 0;
		for (File f : files) {
			size += f.length();
		}
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				return Long.compare(a.lastModified(), b.lastModified());
			}
		});
		// With a limit of 100 and files of 60 (oldest), 50 and 30 bytes, the total of 140 drops to
		// 80 after the first delete and the loop stops. The file just written can go too if it
		// alone exceeds the limit.
		for (int i = 0; i < files.length && size > _maxSize; i++) {
			size -= files[i].length();
			files[i].delete();
		}
	}
}
