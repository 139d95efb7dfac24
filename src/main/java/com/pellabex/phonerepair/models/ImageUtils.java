package com.pellabex.phonerepair.models;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class ImageUtils {

	/** Folder of the photos the screens take or pick. */
	public static final String FILE_SAVEPATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ File.separator + "PhoneRepair" + File.separator + "Portrait" + File.separator;

	/** Path of the image a content or file URI points at; null when it cannot be found. */
	public static String getAbsoluteImagePath(Activity context, Uri uri) {
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}
		String path = null;
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			if (cursor.moveToFirst()) {
				path = cursor.getString(0);
			}
			cursor.close();
		}
		return path;
	}

	/** Path of a file URI (file:///...); "" for any other URI. */
	public static String getAbsolutePathFromNoStandardUri(Uri uri) {
		return "file".equals(uri.getScheme()) ? uri.getPath() : "";
	}

	public static boolean isEmpty(String str) {
		return str == null || str.trim().length() == 0;
	}

	/** Saves the bitmap as JPEG at path and returns the file; null when it cannot be written. */
	public static File saveBitmap(Context context, Bitmap bitmap, String path) {
		File file = new File(path);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return file;
	}
}
