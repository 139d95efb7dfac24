/*
 * Makes rounded-corner copies of bitmaps; the source is left untouched, and null gives null.
 */
package com.pellabex.phonerepair.models;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

public class BitmapUtill {

	/** The bitmap with its corners rounded to a fifth of its shorter side. */
	public static Bitmap toRoundCorner(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int w = bitmap.getWidth(), h = bitmap.getHeight();
		Bitmap output = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// A 200x100 bitmap gets a radius of 100 / 5 = 20 px.
		float radius = Math.min(w, h) / 5f;
		canvas.drawRoundRect(new RectF(0, 0, w, h), radius, radius, paint);
		// SRC_IN keeps source pixels only where the round rectangle was drawn, so the corners stay
		// transparent, which needs the ARGB_8888 output.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(bitmap, 0, 0, paint);
		return output;
	}
}
