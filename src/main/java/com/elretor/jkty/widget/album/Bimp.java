/*
 * Keeps the static list of picked images shared between screens. showThumbnail decodes a local
 * file shrunk by a power of two and shows fault_image when decoding returns null.
 */
package com.elretor.jkty.widget.album;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.elretor.jkty.R;
import com.elretor.jkty.utils.ImageItem;

import java.util.ArrayList;

/**
 * 相册选择的共享数据
 */
public class Bimp {
	/** 已选择的图片 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/**
	 * 按需要的边长压缩读取本地图片显示为缩略图，读取失败显示fault_image
	 */
	public static void showThumbnail(ImageView iv, String path, int size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The factor doubles while both halved sides stay at least size. For a 1000x800 image and
		// size 200 it goes to 2, then 4, and stops before 8, decoding about 250x200.
		int sample = 1;
		while (options.outWidth / (sample * 2) >= size && options.outHeight / (sample * 2) >= size) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap != null) {
			iv.setImageBitmap(bitmap);
		} else {
			iv.setImageResource(R.drawable.fault_image);
		}
	}
}
