/*
 * Splits the query of a URL, the text after the first '?' and before any later '#', into a map of
 * keys to values; each value is URL-decoded as UTF-8 and keys are kept as written.
 */
package com.elretor.jkty.utils;

import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * url工具类
 */
public class UrlUtil {

	/**
	 * 解析url中的参数，没有参数返回空map
	 */
	public static Map<String, String> parseUrl(String url) {
		Map<String, String> map = new HashMap<String, String>();
		int start = url.indexOf('?');
		if (start < 0) {
			return map;
		}
		String query = url.substring(start + 1);
		int end = query.indexOf('#');
		if (end >= 0) {
			query = query.substring(0, end);
		}
		// Empty pieces, as in "a=1&&b=2", are skipped. A piece without '=' maps to "", and a
		// repeated key keeps its last value.
		for (String param : query.split("&")) {
			if (param.length() == 0) {
				continue;
			}
			int eq = param.indexOf('=');
			String key = eq < 0 ? param : param.substring(0, eq);
			String value = eq < 0 ? "" : param.substring(eq + 1);
			try {
				value = URLDecoder.decode(value, "UTF-8");
			} catch (Exception e) {
				// 解码失败保留原值
			}
			map.put(key, value);
		}
		return map;
	}
}
