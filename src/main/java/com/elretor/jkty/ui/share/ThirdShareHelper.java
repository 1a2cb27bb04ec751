/*
 * Sends a web link to QQ, Qzone, WeChat chat or Moments, Weibo, or the SMS composer. Each public
 * method builds the request format its target SDK expects and passes it to the clients set up by
 * the base constructor. QQ and Qzone report the result through listeners that show toasts. WeChat
 * and Weibo first check that their app is installed, and their requests carry a transaction string
 * taken from the current time in milliseconds.
 */
package com.elretor.jkty.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elretor.jkty.R;
import com.elretor.jkty.utils.AnimationUtils;
import com.elretor.jkty.utils.BitmapUtils;
import com.sina.weibo.sdk.api.WebpageObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.sina.weibo.sdk.utils.Utility;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;

/**
 * 分享工具类
 */
public class ThirdShareHelper extends BaseThirdHelper {

    /**
     * Sent as req_type for QQ; a value of 5 makes the image URL also go under imageLocalUrl.
     */
    private int shareType = 1;
    /**
     * Passed unchanged as the cflag entry.
     */
    private int mExtarFlag = 0x00;

    public ThirdShareHelper(Activity act) {
        super(act);
    }

    /**
     * QQ分享
     */
    public void qqShare(final Activity act, String targetUrl, String imageUrl,
                        String title, String summary) {

        final Bundle params = new Bundle();

        params.putString("title", title);
        params.putString("targetUrl", targetUrl);
        params.putString("summary", summary);
        params.putString("imageUrl", imageUrl);
        // With shareType 1 this writes the same value to imageUrl again; only with 5 is
        // imageLocalUrl added next to the imageUrl set above.
        params.putString(shareType != 5 ? "imageUrl" : "imageLocalUrl", imageUrl);
        params.putInt("req_type",
                shareType);
        params.putString("appName",
                act.getString(R.string.app_name));
        params.putInt("cflag", mExtarFlag);

        // If the static share object is null, the call does nothing and shows no toast.
        if (mQQShare != null) {
            // The listener captures act, which is why the parameter is final; each outcome shows
            // exactly one toast.
            mQQShare.shareToQQ(act, params, new IUiListener() {

                @Override
                public void onError(UiError arg0) {
                    showToast(act, "分享失败！");
                }

                @Override
                public void onComplete(Object response) {
                    showToast(act, "分享成功！");
                }

                @Override
                public void onCancel() {
                    showToast(act, "分享取消！");
                }
            });
        }

    }

    /**
     * Sent as req_type for Qzone; when it is 6, targetUrl is left out of the request.
     */
    int qzoneShareType = 1;

    /**
     * QQ空间分享
     */
    public void qqZoneShare(final Activity act, String targetUrl, String imageUrl,
                            String title, String summary) {

        Bundle params = new Bundle();
        params.putInt("req_type", qzoneShareType);
        // A null or empty title is left out rather than sent as an empty value.
        if (!TextUtils.isEmpty(title)) {
            params.putString("title", title);
        }
        params.putString("summary", summary);
        if (qzoneShareType != 6) {
            params.putString("targetUrl", targetUrl);
        }

        // Qzone takes a list of image URLs; a one-element list is built even when imageUrl is
        // null.
        ArrayList<String> imageUrls = new ArrayList<String>();
        imageUrls.add(imageUrl);
        params.putStringArrayList("imageUrl", imageUrls);

        if (mQzoneShare != null) {
            mQzoneShare.shareToQzone(act, params, new IUiListener() {
                @Override
                public void onError(UiError arg0) {
                    showToast(act, "分享失败！");
                }

                @Override
                public void onComplete(Object response) {
                    showToast(act, "分享成功！");

                }

                @Override
                public void onCancel() {
                    showToast(act, "分享取消！");
                }
            });
        }
    }

    /**
     * Sends to a single WeChat chat by passing the session scene.
     */
    public void wxShareUrl(Activity act, String title, String description, String url) {
        wxShareUrl(act, title, description, url, null, SendMessageToWX.Req.WXSceneSession);
    }

    /**
     * Same link share, but sent to the Moments timeline scene.
     */
    public void wxPyqShareUrl(Activity act, String title, String description, String url) {
        wxShareUrl(act, title, description, url, null, SendMessageToWX.Req.WXSceneTimeline);
    }

    private void wxShareUrl(Activity act, String title, String description, String url, Bitmap thumb, int type) {

        // Returns before building anything, so nothing is sent when WeChat is missing.
        if (!iwxAPI.isWXAppInstalled()) {
            Toast.makeText(act, "未安装微信客户端", Toast.LENGTH_SHORT).show();
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = url;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = title;
        msg.description = description;
        // The thumbnail is always the launcher icon, turned into bytes for thumbData.
        Bitmap bit = BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher);
        msg.thumbData = BitmapUtils.bmpToByteArray(bit, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // A millisecond timestamp serves as the transaction tag for this request.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        // Any type other than WXSceneSession is sent as the timeline scene.
        req.scene = (type == SendMessageToWX.Req.WXSceneSession) ? SendMessageToWX.Req.WXSceneSession : SendMessageToWX.Req.WXSceneTimeline;
        iwxAPI.sendReq(req);
    }

    /**
     * 微博分享
     */
    public void weiboShareUrl(Activity act, String url, String title, String descpription, Bitmap bitmap, String defaultText) {
        // If Weibo is installed but reports no API support, nothing is sent and no toast is shown.
        if (mWeiboShareAPI.isWeiboAppInstalled()) {
            if (mWeiboShareAPI.isWeiboAppSupportAPI()) {
                // 获取微博客户端支持 SDK 的版本
                int supportApi = mWeiboShareAPI.getWeiboAppSupportAPI();
                // Clients at 10351 or above get a multi-message request; for example, 10350 takes
                // the single-message path.
                if (supportApi >= 10351) {
                    sendMultiMessage(act, url, title, descpription, bitmap, defaultText);//分享多个消息
                } else {
                    sendSingleMessage(act, url, title, descpription, bitmap, defaultText);//分享单个消息
                }
            }
        } else {
            showToast(act, "未安装微博客户端");
        }
    }

    /**
     * 分享单个消息
     */
    private void sendSingleMessage(Activity act, String url, String title, String descpription, Bitmap bitmap, String defaultText) {
        // 1. 初始化微博的分享消息
        WeiboMessage weiboMessage = new WeiboMessage();
        WebpageObject mediaObject = new WebpageObject();
        // A new GUID is generated for every call, so no two shared objects share an identify
        // value.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = descpription;
        // 设置缩略图
        mediaObject.setThumbImage(bitmap == null ? BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher) : bitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = defaultText;
        weiboMessage.mediaObject = mediaObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        // 用transaction唯一标识一个请求
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The single request takes message, while the multi request takes multiMessage.
        request.message = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(act, request);
    }

    /**
     * 分享多个消息
     */
    private void sendMultiMessage(Activity act, String url, String title, String descpription, Bitmap bitmap, String defaultText) {

        // 1. 初始化微博的分享消息
        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();

        WebpageObject mediaObject = new WebpageObject();
        // Built the same way as in sendSingleMessage, with the launcher icon as the fallback
        // thumbnail.
        mediaObject.identify = Utility.generateGUID();
        mediaObject.title = title;
        mediaObject.description = descpription;
        // 设置缩略图
        mediaObject.setThumbImage(bitmap == null ? BitmapFactory.decodeResource(act.getResources(), R.drawable.ic_launcher) : bitmap);
        mediaObject.actionUrl = url;
        mediaObject.defaultText = defaultText;
        weiboMessage.mediaObject = mediaObject;

        // 2. 初始化从第三方到微博的消息请求
        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        // The content must be wrapped in a WeiboMultiMessage for this request type.
        request.multiMessage = weiboMessage;

        // 3. 发送请求消息到微博，唤起微博分享界面
        mWeiboShareAPI.sendRequest(act, request);
    }

    public void smsShareUrl(Activity act, String content) {

        // smsto: with no number opens the composer with an empty recipient, and sms_body fills in
        // the text.
        Uri smsToUri = Uri.parse("smsto:");
        Intent sendIntent = new Intent(Intent.ACTION_VIEW, smsToUri);
        sendIntent.putExtra("sms_body", content);
        act.startActivity(sendIntent);
        // Runs right after startActivity, on the same calling activity.
        AnimationUtils.switchActivity(act);
    }

    /**
     * Shared by the QQ and Qzone listeners and by the Weibo check to show a short message.
     */
    private void showToast(Context context, String content) {
        Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
}
