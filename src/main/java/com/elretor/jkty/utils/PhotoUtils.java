/*
 * Bitmap helpers: one draws a drawable resource into a bitmap, the other crops a bitmap to its
 * centred square and masks it into a circle.
 */
package com.elretor.jkty.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 图片处理工具类
 */
public class PhotoUtils {

	/**
	 * 资源图片转Bitmap
	 */
	public static Bitmap drawable2Bitmap(Context context, int resId) {
		Drawable drawable = context.getResources().getDrawable(resId);
		if (drawable instanceof BitmapDrawable) {
			// A bitmap-backed drawable hands back its own bitmap without allocating a new one.
			return ((BitmapDrawable) drawable).getBitmap();
		}
		// Drawables without a size, such as a ColorDrawable reporting -1, get 1 px so createBitmap
		// receives a positive size.
		int w = Math.max(drawable.getIntrinsicWidth(), 1);
		int h = Math.max(drawable.getIntrinsicHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, w, h);
		drawable.draw(canvas);
		return bitmap;
	}

	/**
	 * 转成圆形图片（头像），取中间的正方形；null返回null
	 */
	public static Bitmap toRoundBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			return null;
		}
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		// For example, a 400x300 image gives size 300, left 50 and top 0, so the middle 300x300
		// square is used.
		int size = Math.min(width, height);
		int left = (width - size) / 2;
		int top = (height - size) / 2;

		Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		// Clears the canvas to transparent so the pixels outside the circle stay see-through.
		canvas.drawARGB(0, 0, 0, 0);
		canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
		// SRC_IN keeps the image only where the circle was drawn, cutting the square into a
		// circle.
		paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
		Rect src = new Rect(left, top, left + size, top + size);
		Rect dst = new Rect(0, 0, size, size);
		canvas.drawBitmap(bitmap, src, dst, paint);
		return output;
	}
}
