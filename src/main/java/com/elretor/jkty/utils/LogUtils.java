/*
 * Forwards info and error messages to android.util.Log while the static flag is true, and nothing
 * here sets it false.
 */
package com.elretor.jkty.utils;

import android.util.Log;

/**
 * 
 * 日志工具类
 * 
 * 
 */
public class LogUtils {

	private static boolean tag = true;

	public static void i(String name, String s) {
		if (tag) {
			Log.i(name, s);
		}
	}

	public static void e(String name, String s) {
		if (tag) {
			Log.e(name, s);
		}
	}
}
