/*
 * Network check that forwards to PromptManager.isNetworkAvailable.
 */
package com.elretor.jkty.utils;

import android.content.Context;

/**
 * 网络工具类
 */
public class NetWorkUtils {

	public static boolean isNetworkConnected(Context context) {
		return PromptManager.isNetworkAvailable(context);
	}
}
