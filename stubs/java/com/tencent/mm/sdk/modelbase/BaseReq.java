// Stand-in for the WeChat SDK (not served by any registry): inert, WeChat counts as not installed.
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

	public String transaction;
}
