package com.elretor.jkty.common;

/**
 * 全局缓存
 */
public class GlobalCache {

	// 第三方登录类型：1 QQ，2 微博
	public static int LOGIN_TYPE;
}
