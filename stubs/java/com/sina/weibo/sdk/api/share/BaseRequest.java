// Stand-in for the Sina Weibo SDK (not served by any registry): inert, Weibo counts as not installed.
package com.sina.weibo.sdk.api.share;

public abstract class BaseRequest {

	public String transaction;
}
