/*
 * Sets up the QQ, Weibo and WeChat SDK clients for subclasses to share through. The constructor
 * runs the three initialisers in turn. The QQ client and its two share objects are static and
 * built only when still null, so later instances reuse them. The Weibo and WeChat objects are
 * created and registered again for every instance.
 */
package com.elretor.jkty.ui.share;

import android.app.Activity;

import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.tencent.connect.share.QQShare;
import com.tencent.connect.share.QzoneShare;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.tauth.Tencent;

/**
 * 第三方工具类
 *
 */
public abstract class BaseThirdHelper {

	/**
	 * Static, so one instance is shared by every helper and built at most once per process unless
	 * cleared.
	 */
	protected static Tencent mTencent;
	protected static QQShare mQQShare;
	protected static QzoneShare mQzoneShare;

	protected IWeiboShareAPI mWeiboShareAPI = null;
	protected AuthInfo mAuthInfo;
	protected Activity act;
	protected IWXAPI iwxAPI;


	public BaseThirdHelper(Activity act){
		this.act = act;
		// Each initialiser stores into fields the share methods read, so all three must run before
		// any share call.
		initQQ(act);
		initWeibo(act);
		initWechat(act);
	}

	private void initQQ(Activity context) {

		if (mTencent == null) {
			mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", context);
		}

		if (mQQShare == null) {
			// Both share objects take their token from mTencent, so mTencent has to be created
			// first, as the check above ensures.
			mQQShare = new QQShare(context, mTencent.getQQToken());
		}

		if (mQzoneShare == null) {
			mQzoneShare = new QzoneShare(context, mTencent.getQQToken());
		}
	}


	private void initWeibo(Activity act){
		mAuthInfo = new AuthInfo(act, "YOUR_WEIBO_APP_KEY", "http://sns.whalecloud.com/sina2/callback",
				"email,direct_messages_read,direct_messages_write,friendships_groups_read,friendships_groups_write,statuses_to_me_read,follow_app_official_microblog,invitation_write");
		// The share API is registered right after creation so it can send requests.
		mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(act, "YOUR_WEIBO_APP_KEY");
		mWeiboShareAPI.registerApp();
	}

	private void initWechat(Activity act){
		iwxAPI = WXAPIFactory.createWXAPI(act, "YOUR_WECHAT_APP_ID",
				false);
		// Registration is repeated for each helper, since iwxAPI is a per-instance field.
		iwxAPI.registerApp("YOUR_WECHAT_APP_ID");
	}


}
