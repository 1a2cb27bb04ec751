// Stand-in for the WeChat SDK (not served by any registry): inert, WeChat counts as not installed.
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject {

	public String webpageUrl;
}
