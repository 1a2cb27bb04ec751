// Stand-in for the WeChat SDK (not served by any registry): inert, WeChat counts as not installed.
package com.tencent.mm.sdk.modelmsg;

public class WXMediaMessage {

	public String title;
	public String description;
	public byte[] thumbData;

	public WXMediaMessage(WXWebpageObject object) {
	}
}
