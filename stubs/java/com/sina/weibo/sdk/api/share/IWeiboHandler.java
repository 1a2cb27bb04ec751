// Stand-in for the Sina Weibo SDK (not served by any registry): inert, Weibo counts as not installed.
package com.sina.weibo.sdk.api.share;

public interface IWeiboHandler {

	interface Response {
		void onResponse(BaseResponse response);
	}
}
