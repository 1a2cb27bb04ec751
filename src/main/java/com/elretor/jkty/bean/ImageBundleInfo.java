/*
 * Carries a decoded bitmap together with the view that shows it and the URL it came from, read
 * back through plain getters.
 */
package com.elretor.jkty.bean;

import android.graphics.Bitmap;
import android.view.View;

import java.io.Serializable;

/**
 * AsyncImageLoader线程间传递图片用，只在进程内使用
 */
public class ImageBundleInfo implements Serializable {

	public Bitmap bitmap;
	public View iv;
	public String imageUrl;

	public Bitmap getBitmap() {
		return bitmap;
	}

	public View getIv() {
		return iv;
	}

	public String getImageUrl() {
		return imageUrl;
	}
}
