// Stand-in for the Tencent QQ SDK (not served by any registry): inert, QQ counts as not installed.
package com.tencent.connect.share;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;

public class QQShare {

	public QQShare(Context context, QQToken token) {
	}

	/** 不分享，也不回调 */
	public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
	}
}
