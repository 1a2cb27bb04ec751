/*
 * Encodes a bitmap to PNG bytes in memory and can recycle the source afterwards.
 */
package com.elretor.jkty.utils;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap工具类
 */
public class BitmapUtils {

	/**
	 * Bitmap转byte[]（微信分享缩略图）
	 */
	public static byte[] bmpToByteArray(Bitmap bmp, boolean needRecycle) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		// PNG is lossless, so the quality value 100 does not change the output.
		bmp.compress(Bitmap.CompressFormat.PNG, 100, output);
		if (needRecycle) {
			// Recycling comes after compress, so the bytes are already written. The caller must
			// not use bmp afterwards.
			bmp.recycle();
		}
		return output.toByteArray();
	}
}
