/*
 * Bridges WebView chrome events to the app. Page progress ends a pull-down refresh. A received
 * title goes to the WVCallBack, or a "Database Error" title sends the WebView to a bundled error
 * page. HTML5 full-screen video is shown in a separate container: the WebView and title bar are
 * hidden, the platform-supplied view is added to fullView, and that view and its callback are kept
 * until onHideCustomView reverses each step. setFullView must be called before any video goes full
 * screen.
 */
package com.elretor.jkty.widget;

import android.app.Activity;
import android.content.Context;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.utils.LogUtils;

public class MyWebChromeClient extends WebChromeClient implements MediaPlayer.OnErrorListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnPreparedListener {

    private LinearLayout titleLinear;
    private FrameLayout fullView;// 全屏播放视频的容器
    private View xCustomView;
    private WebChromeClient.CustomViewCallback xCustomViewCallback;
    private View xprogressvideo;// 这个是我们的缓冲页面
    private MediaPlayer mediaPalyer;
    private PullableWebView.WVCallBack callBack;
    private Activity act;
    private PullableWebView webview;
    private Context context = AppContext.getInstance();

    public MyWebChromeClient(PullableWebView webview) {
        this.webview = webview;
    }

    public void setCallBack(PullableWebView.WVCallBack callBack) {
        this.callBack = callBack;
    }

    public void setActivity(Activity act) {
        this.act = act;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        // 加载完成后结束下拉刷新
        if (newProgress >= 100) {
            // Only pages that enabled pull-down refresh touch the parent, which must then be a
            // PullToRefreshLayout or the cast throws; progress of 100 marks the load as done.
            if (webview.isNeedPullDownToRefresh) {
                PullToRefreshLayout refreshView = (PullToRefreshLayout) webview.getParent();
                refreshView.refreshFinish(PullToRefreshLayout.SUCCEED);
            }
        }
        super.onProgressChanged(view, newProgress);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // 传递标题到安卓原生程序
        if (!TextUtils.isEmpty(title) && title.contains("Database Error")) {
            // 表示异常跳转的页面
            webview.addJavascriptInterface(new MyObject(), "java2js");
            // The empty object is registered as java2js before the load because injected objects
            // appear to JavaScript only after the next page load; the title callback is not told
            // about this error title.
            webview.loadUrl("file:///android_asset/error.html");
        } else {
            if (callBack != null) {
                callBack.onGetTitle(title);
            }
            super.onReceivedTitle(view, title);
        }
    }

    private class MyObject {
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Returning false reports the error as unhandled, so MediaPlayer then calls its completion
        // listener.
        return false;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogUtils.e("MyWebChromeClient", "----------onCompletion：取到MediaPlayer------------");
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mediaPalyer = mp;
        LogUtils.e("MyWebChromeClient", "------------onPrepared：获取到MediaPlayer-------------");
    }

    public void setFullView(FrameLayout fullView, LinearLayout titleLinear) {
        this.fullView = fullView;
        this.titleLinear = titleLinear;
    }

    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback) {
        // The requested orientation is ignored; full-screen display goes through the two-argument
        // overload.
        onShowCustomView(view, callback);
    }

    @Override
    public View getVideoLoadingProgressView() {
        // Inflated once from the application context and reused for every later loading request.
        if (xprogressvideo == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            xprogressvideo = inflater.inflate(R.layout.video_loading_progress, null);
        }
        return xprogressvideo;
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        // if a view already exists then immediately terminate the new one
        if (xCustomView != null) {
            // Only one custom view is shown at a time; a second request is rejected at once
            // through its own callback.
            callback.onCustomViewHidden();
        } else {
            try {
                webview.setVisibility(View.INVISIBLE);
                fullView.setVisibility(View.VISIBLE);
                fullView.addView(view);
                // The view and callback are stored only after addView succeeds, so a failure
                // caught below leaves no custom view recorded and onHideCustomView then does
                // nothing.
                xCustomView = view;
                xCustomViewCallback = callback;
                titleLinear.setVisibility(View.INVISIBLE);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onHideCustomView() {
        if (xCustomView != null) {
            xCustomView.setVisibility(View.GONE);
            // Remove the custom view from its container.
            fullView.removeView(xCustomView);
            // Cleared before the callback, so a repeated hide finds no view and returns without
            // touching the containers again.
            xCustomView = null;
            fullView.setVisibility(View.INVISIBLE);
            xCustomViewCallback.onCustomViewHidden();
            titleLinear.setVisibility(View.VISIBLE);
            webview.setVisibility(View.VISIBLE);
        }
    }

}
