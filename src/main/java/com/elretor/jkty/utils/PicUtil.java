package com.elretor.jkty.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 相册图片路径工具
 */
public class PicUtil {

	/**
	 * 相册选择返回的图片路径，带file://前缀，可直接Uri.parse
	 */
	public static String getAlbumPath(Activity act, Intent data) {
		// data must be non-null and carry a data Uri. The path lookup is done by
		// PromptManager.getRealPathFromURI.
		return "file://" + PromptManager.getRealPathFromURI(act, data.getData());
	}
}
