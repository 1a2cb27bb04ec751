/*
 * Routes WebView navigation for the app. shouldOverrideUrlLoading turns payment and login URLs
 * into native screens and lets the WVCallBack decide other URLs. onPageStarted watches for marker
 * URLs that signal login or logout results, and load errors swap in a bundled error page. The
 * login and logout callbacks live on the owning PullableWebView, while the page callback and
 * activity are injected through setters after construction. A LoadingDialog created here is
 * dismissed whenever a marker URL is handled.
 */
package com.elretor.jkty.widget;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.webkit.HttpAuthHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.SettingActivity;
import com.elretor.jkty.ui.dialog.LoadingDialog;
import com.elretor.jkty.utils.AnimationUtils;
import com.elretor.jkty.utils.LogUtils;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.UrlUtil;
import com.elretor.jkty.wxapi.WXEntryActivity;

import java.util.Map;

public class MyWebViewClient extends WebViewClient {
    private String TAG = "MyWebViewClient";
    public PullableWebView.WVCallBack callBack;
    private PushCallBack pushCallBack;
    public LoadingDialog dialog;
    private Context context;
    private Activity act;
    private PullableWebView webview;

    public MyWebViewClient(Context context, PullableWebView webview) {
        dialog = new LoadingDialog(context);
        this.context = context;
        this.webview = webview;
    }

    public void setCallBack(PullableWebView.WVCallBack callBack) {
        this.callBack = callBack;
    }

    public void setPushCallBack(PushCallBack pushCallBack) {
        this.pushCallBack = pushCallBack;
    }

    public void setActivity(Activity act) {
        this.act = act;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // true means the WebView must not load the URL itself; the branches are tried in order and
        // the first match wins.
        boolean result = true;
        if (WebUrls.toNoPay(url)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("whichPage", 3);
            intent.putExtra("jump", 1010);
            context.startActivity(intent);
        } else if (WebUrls.toPayOk(url)) {
            Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra("whichPage", 3);
            intent.putExtra("jump", 1011);
            context.startActivity(intent);
        } else if (checkLogin(url)) {
            Intent intent = new Intent(context, WXEntryActivity.class);
            intent.putExtra("whichPage", 14);
            // Requires setActivity to have been called, since the login screen is started from act
            // rather than context.
            act.startActivityForResult(intent, 1003);// 网页登录：无页面读取此请求码，结果不做处理
            AnimationUtils.switchActivity(act);
        } else if (callBack != null && !url.contains(WebUrls.HOME_FORUN) && !url.contains(WebUrls.HOME_LINE) && PromptManager.isNetworkAvailable(context)) {
            if (callBack.onLoadUrl(url))
                result = false;
        } else
            result = super.shouldOverrideUrlLoading(view, url);
        return result;
    }

    /**
     * True only when the parameters split out by UrlUtil.parseUrl have mod equal to logging and
     * action equal to login; an empty or null URL yields false without parsing.
     */
    private boolean checkLogin(String url) {
        if (!TextUtils.isEmpty(url)) {
            Map<String, String> map = UrlUtil.parseUrl(url);
            String mod = map.get("mod");
            String action = map.get("action");
            if ("logging".equals(mod) && "login".equals(action)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        LogUtils.i(TAG, "onPageStarted-->" + url);
        // Each marker is acted on only when its callback is set; otherwise the check falls
        // through, and the page start reaches the WVCallBack like any other URL.
        if (url.contains("http://www.loginfail.com")) {
            LogUtils.i(TAG, "------------登录失败-------url:" + url);
            if (webview.getLoginCallback() != null) {
                webview.getLoginCallback().onLoginFail();
                closeDialog();
                return;
            }
        }
        if (url.contains("http://www.fail.com")) {
            LogUtils.i(TAG, "-----------退出失败-------url:" + url);
            if (webview.getUnloginCallback() != null) {
                webview.getUnloginCallback().onUnloginFail(url);
                closeDialog();
                return;
            }
        }
        if (url.contains("http://www.loginsuccess.com")) {
            LogUtils.i(TAG, "-----------登录成功-------url:" + url);
            if (webview.getLoginCallback() != null) {
                webview.getLoginCallback().onLoginSuccess();
                closeDialog();
                return;
            }
        }
        // Logout success is reported only from SettingActivity and only while AppContext still
        // returns a non-empty unique key.
        if (url.contains("http://www.succuess.com") && (act != null && act instanceof SettingActivity)) {
            LogUtils.i(TAG, "-----------退出成功-------url:" + url);
            String uniquekey = AppContext.getUniqueKey();
            if (webview.getUnloginCallback() != null && !TextUtils.isEmpty(uniquekey)) {
                webview.getUnloginCallback().onUnloginSuccess();
                closeDialog();
                return;
            }
        }
        if (callBack != null) {
            callBack.onPageStarted(url);
        }
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        if (callBack != null) {
            callBack.onPageFinished(url);
        }
        // Turns image loading back on after a page finishes, since initView disables it below
        // KITKAT.
        if (!webview.getSettings().getLoadsImagesAutomatically()) {
            webview.getSettings().setLoadsImagesAutomatically(true);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        super.onReceivedError(view, errorCode, description, failingUrl);
        LogUtils.i(TAG, "onReceivedError-->" + failingUrl);
        if (!failingUrl.equals("android://native")) {
            webview.addJavascriptInterface(new MyObject(), "java2js");
            view.loadUrl("file:///android_asset/error.html");
        }
    }

    private class MyObject {
    }

    @Override
    public void onReceivedHttpAuthRequest(WebView view,
                                          HttpAuthHandler handler, String host, String realm) {
        super.onReceivedHttpAuthRequest(view, handler, host, realm);
    }

    @Override
    public void doUpdateVisitedHistory(WebView view, String url,
                                       boolean isReload) {
        super.doUpdateVisitedHistory(view, url, isReload);
    }

    private void closeDialog() {
        // Dismisses only a showing dialog, so handled markers can call this whether or not the
        // dialog was ever opened.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public interface PushCallBack {
    }
}
