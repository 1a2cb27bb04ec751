// Stand-in for the Sina Weibo SDK (not served by any registry): inert, Weibo counts as not installed.
package com.sina.weibo.sdk.utils;

import java.util.UUID;

public class Utility {

	public static String generateGUID() {
		return UUID.randomUUID().toString();
	}
}
