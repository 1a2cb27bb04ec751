/*
 * A WebView configured for the app's pages that can act as the Pullable content of a
 * pull-to-refresh layout. initView runs from every constructor: it applies the settings and
 * creates the MyWebViewClient and MyWebChromeClient that the setters and both clients rely on. The
 * clients read the pull-down flag and the login and logout callbacks back from this view.
 * canPullDown and canPullUp report the top or bottom edge only when the matching flag is set, and
 * touch handling can swallow ACTION_CANCEL on request from an intercepting parent.
 */
package com.elretor.jkty.widget;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.CookieManager;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.utils.LogUtils;

public class PullableWebView extends WebView implements Pullable {

 	public MyWebViewClient myWebViewClient;
 	public MyWebChromeClient myChromeClient;
	public boolean reload = false;
	public boolean isNeedPullDownToRefresh = false;
	public boolean isNeedPullUpToRefresh = false;
	private LoginCallBack loginCallback;
	private UnloginCallBack unloginCallback;
	private Context context;
	/**
	 * Set through ignoreTouchCancel; while true, onTouchEvent consumes ACTION_CANCEL without
	 * passing it to the WebView.
	 */
	boolean mIgnoreTouchCancel;
	public LoginCallBack getLoginCallback() {
		return loginCallback;
	}

	public void setLoginCallback(LoginCallBack loginCallback) {
		this.loginCallback = loginCallback;
	}

	public UnloginCallBack getUnloginCallback() {
		return unloginCallback;
	}

	public void setUnloginCallback(UnloginCallBack unloginCallback) {
		this.unloginCallback = unloginCallback;
	}

	/**
	 * One callback serves both clients: the view client uses it for URL and page events, and the
	 * chrome client for titles.
	 */
	public void setCallBack(WVCallBack callBack){
		myWebViewClient.setCallBack(callBack);
		myChromeClient.setCallBack(callBack);
	}
	
	public void setPushCallBack(MyWebViewClient.PushCallBack pushCallBack){
		myWebViewClient.setPushCallBack(pushCallBack);
	}
	
	public PullableWebView(Context context) {
		super(context);
		initView(context);
	}

	public PullableWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}
	
	public PullableWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView(context);
	}

	
	@SuppressLint("SetJavaScriptEnabled")
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void initView(Context context) {
		// WebView加载web资源
		this.context = context;
		// 在高低版本中图片的自动加载的处理不一样；
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
			// Below KITKAT, images start disabled, and MyWebViewClient.onPageFinished re-enables
			// them once a page has finished.
			getSettings().setLoadsImagesAutomatically(true);
		}else{
			getSettings().setLoadsImagesAutomatically(false);
		}
		// 隐藏滚动条
		setHorizontalScrollBarEnabled(false);
		setVerticalScrollBarEnabled(false);
		// 支持js
		WebSettings mWebSettings = getSettings();
		mWebSettings.setSaveFormData(true);
		mWebSettings.setUseWideViewPort(true);
		mWebSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		mWebSettings.setJavaScriptEnabled(true);
		mWebSettings.setAllowFileAccess(true);
		// 支持插件
		mWebSettings.setPluginState(WebSettings.PluginState.ON);
		// 支持缩放
		mWebSettings.setSupportZoom(true);
		mWebSettings.setBuiltInZoomControls(false);// 不显示内建的缩放工具;
		// 设置适当的排版
		mWebSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		// 初始自适应大小
		mWebSettings.setLoadWithOverviewMode(true);
		// 设置地理
		mWebSettings.setGeolocationEnabled(true);
		// 设置DomStorage;
		mWebSettings.setDomStorageEnabled(true);
        CookieManager.getInstance().setAcceptCookie(true);//设置cookie
		// 数据库缓存设置
		mWebSettings.setDatabaseEnabled(true);
		// Database storage lives under webcache in the application's files directory.
		final String cacheDirPath = AppContext.getInstance().getFilesDir().getAbsolutePath()+ "/webcache";
		mWebSettings.setDatabasePath(cacheDirPath);
		setDownloadListener(new MyWebViewDownLoadListener());
		myWebViewClient = new MyWebViewClient(context,this);
		setWebViewClient(myWebViewClient);
		myChromeClient = new MyWebChromeClient(this);
		setWebChromeClient(myChromeClient);
		// Registers an object with no members under java2js, the same name the clients reuse
		// before loading the error page.
		addJavascriptInterface(new Object() {
		}, "java2js");// 参数 java2js 在js中的对象;
	}
	
	public void ignoreTouchCancel(boolean val) {
		mIgnoreTouchCancel = val;
	}

    @Override
	public boolean onTouchEvent(MotionEvent evt) { 
		int action = evt.getAction();
    	if (action == MotionEvent.ACTION_DOWN) {
    		// Reports the current position as both the old and new scroll values, so listeners see
    		// the position at touch-down with no movement.
    		onScrollChanged(getScrollX(), getScrollY(), 
    				getScrollX(), getScrollY());
    	}
		// 父容器拦截事件时，忽略随之而来的 ACTION_CANCEL
		if (action == MotionEvent.ACTION_CANCEL && mIgnoreTouchCancel) {
			return true;
		}
		return super.onTouchEvent(evt);
	}

	@Override
	public boolean canPullDown() {
		if(isNeedPullDownToRefresh){
			// Pull-down is allowed only at the very top, where scrollY is 0.
			if (getScrollY() == 0){
				return true;
			}
			else
				return false;
		}else
			return false;
	}

	@Override
	public boolean canPullUp() {
		if(isNeedPullUpToRefresh){
			// Compares scrollY with the scaled content height minus the view height. Content of
			// 2000 at scale 1.5 with a view of 800 gives 2200, so pull-up is allowed from scrollY
			// 2200.
			if (getScrollY() 
					>= (getContentHeight() * getScale() - getMeasuredHeight()))
				return true;
			else
				return false;
		}else{
			return false;
		}
		
	}
	
	private class MyWebViewDownLoadListener implements DownloadListener {

	    @Override
	    public void onDownloadStart(final String url, String userAgent,
	            String contentDisposition, String mimetype, long contentLength) {
	    	// Each download first asks for confirmation; confirming logs the URL and closes the
	    	// dialog, and cancelling just closes it.
	    	AlertDialog.Builder builder = new AlertDialog.Builder(context);
			builder.setMessage("确认要下载吗？");
			builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
		    		String[] fileName = url.split("/");
		    		String name = fileName[fileName.length - 1];
		    		// Drops the last four characters of the final path segment, so app.apk gives
		    		// app. Math.max keeps names under four characters from a negative index, so ab
		    		// gives an empty string.
		    		name = name.substring(0, Math.max(name.length() - 4, 0));
		    		
		            LogUtils.e("MyWebView", "下载的软件的url--->" + url);
		            
		            dialog.dismiss();
		            
				}
			});
			builder.setNegativeButton("取消",new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
				}
			});
			builder.create().show();

	    }
	}
	
	//登录的回调
	public interface LoginCallBack {
		void onLoginSuccess();

		void onLoginFail();
	}

	//退出的回调
	public interface UnloginCallBack {
		void onUnloginSuccess();

		void onUnloginFail(String url);
	}

	public interface WVCallBack {
		 boolean onLoadUrl(String url);


		void onPageStarted(String url);

		void onPageFinished(String url);

		void onGetTitle(String title);

	}
	
}
