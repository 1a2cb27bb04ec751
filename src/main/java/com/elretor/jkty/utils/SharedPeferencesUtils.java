/*
 * Typed read and write helpers over a single private preferences file named "config". Every save
 * commits synchronously. clear wipes every key in that file, including the login credential that
 * AppContext.getUniqueKey reads.
 */
package com.elretor.jkty.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences工具类，所有数据存在同一个文件中
 */
public class SharedPeferencesUtils {

	private static final String NAME = "config";

	private static SharedPreferences getSp(Context context) {
		return context.getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}

	public static void saveString(Context context, String key, String value) {
		// commit writes to disk before returning, which blocks the calling thread. Its success
		// flag is discarded.
		getSp(context).edit().putString(key, value).commit();
	}

	public static String getString(Context context, String key, String defValue) {
		// defValue is returned when the key is missing.
		return getSp(context).getString(key, defValue);
	}

	public static void saveBoolean(Context context, String key, boolean value) {
		getSp(context).edit().putBoolean(key, value).commit();
	}

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return getSp(context).getBoolean(key, defValue);
	}

	public static void saveInt(Context context, String key, int value) {
		getSp(context).edit().putInt(key, value).commit();
	}

	public static int getInt(Context context, String key, int defValue) {
		return getSp(context).getInt(key, defValue);
	}

	/**
	 * 清空所有数据
	 */
	public static void clear(Context context) {
		getSp(context).edit().clear().commit();
	}
}
