/*
 * Singleton that launches the camera, gallery picker and crop screens and builds QR bitmaps.
 * Capture, crop and picker use the Uri held by PhotoUtil. toAlbum points it at a new temp file
 * before launching, and cropImageUri uses that same Uri as both input and output, so a crop should
 * follow the step that filled it. createQR renders a ZXing bit matrix into a black-and-white
 * bitmap.
 */
package com.elretor.jkty.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

/**
 * 拍照、相册、裁剪、二维码工具；图片Uri由PhotoUtil保存
 */
public class PicUtils {

	private static PicUtils instance;
	private PhotoUtil photoUtil;

	private PicUtils(Context context) {
		photoUtil = PhotoUtil.getInstance(context);
	}

	/**
	 * The first call's context is kept and later contexts are ignored.
	 */
	public static PicUtils getInstance(Context context) {
		if (instance == null) {
			instance = new PicUtils(context);
		}
		return instance;
	}

	/**
	 * 拍照、裁剪、相册选择后的图片都保存在这个Uri
	 */
	public Uri getUri() {
		return photoUtil.getUri();
	}

	/**
	 * 拍照，全尺寸图片保存到getUri()
	 */
	public void toPhotograph(Activity act, int requestCode) {
		photoUtil.toPhotographAll(act, requestCode);
	}

	/**
	 * 拍照，不指定保存位置，图片Uri由返回的data.getData()得到
	 */
	public void toPhotograph2(Activity act, int requestCode) {
		// No output extra is set, so the camera hands back its result through the result intent.
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		act.startActivityForResult(intent, requestCode);
		AnimationUtils.switchActivity(act);
	}

	/**
	 * 裁剪getUri()的图片，结果覆盖原图
	 */
	public void cropImageUri(Activity act, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		// The same Uri is also set as EXTRA_OUTPUT in putCropExtras, so the cropped image replaces
		// the source.
		intent.setDataAndType(getUri(), "image/*");
		putCropExtras(intent, outputX, outputY);
		act.startActivityForResult(intent, requestCode);
	}

	/**
	 * 从相册选择并裁剪，结果保存到新的getUri()
	 */
	public void toAlbum(Activity act, int outputX, int outputY, int requestCode) {
		// Assigned before putCropExtras, which reads getUri() for the output extra.
		photoUtil.imageUri = Uri.fromFile(PromptManager.getTempPicture());
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		putCropExtras(intent, outputX, outputY);
		act.startActivityForResult(intent, requestCode);
		AnimationUtils.switchActivity(act);
	}

	private void putCropExtras(Intent intent, int outputX, int outputY) {
		intent.putExtra("crop", "true");
		// Fixed 1:1 aspect at the requested output size, for example 300x300.
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		// With return-data false, the image stays out of the result intent and the crop is written
		// to EXTRA_OUTPUT as JPEG.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, getUri());
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);
	}

	/**
	 * 生成二维码图片
	 */
	public Bitmap getQR(Context context, String content) throws WriterException {
		// 200 dp is converted to pixels so the code keeps the same physical size across screen
		// densities. saveQR uses a fixed 400 px instead.
		return createQR(content, PromptManager.dip2px(context, 200));
	}

	/**
	 * 生成二维码并保存到myImage目录
	 */
	public static File saveQR(String content) throws WriterException {
		return PromptManager.bitmap2File(createQR(content, 400));
	}

	private static Bitmap createQR(String content, int size) throws WriterException {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The UTF-8 hint makes non-ASCII content encode as UTF-8 bytes.
		hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
		BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
		int width = matrix.getWidth();
		int height = matrix.getHeight();
		// Pixels are stored row by row: (x, y) sits at y*width + x. A 400x400 matrix needs 160000
		// ints.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				// Set modules become opaque black and all others opaque white.
				pixels[y * width + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
			}
		}
		return Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
	}
}
