/*
 * Shows a video topic web page in a PullableWebView that is opened with the loadUrl extra, with a
 * progress bar while pages load. A share button appears only when the finished page's URL marks it
 * as shareable. Page titles can hold a "^#^" marker: the part before it is shown in the title bar
 * and the part after it becomes the share title. The back key and back button first leave
 * full-screen video, then step back through web history, then close the page.
 */
package com.elretor.jkty.ui.activity;

import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.ui.dialog.ShareDialog;
import com.elretor.jkty.widget.PullableWebView;

/**
 * 视频专题页面
 * 
 */
public class VideoActivity extends BaseActivity {
	// 响应的布局
	private ProgressBar pb_loading;
	private Button btn_back;
	private ImageButton ib_right;
	private ImageView iv_line;
	private TextView tv_title;
	private LinearLayout titleLayout;
	private PullableWebView webview;
	private ShareDialog shareDialg;

	// 全屏时视频加载view
	private FrameLayout video_fullView;

	/**
	 * Comes from the loadUrl Intent extra and is loaded once in initData.
	 */
	private String urlStart;// 初始加载的网页url
	private String currentTitl;// 当前分享的标题
	private String currentUrl;// 当前分享的链接

	@Override
	protected int getContentViewId() {
		return R.layout.activity_video;
	}

	@Override
	protected void init() {
		urlStart = getIntent().getStringExtra("loadUrl");
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		webview = (PullableWebView) findViewById(R.id.webview_video);
		pb_loading = (ProgressBar) findViewById(R.id.vpb_loading);
		titleLayout = (LinearLayout) findViewById(R.id.title_layout);
		video_fullView = (FrameLayout) findViewById(R.id.video_fv);
		iv_line = (ImageView) findViewById(R.id.iv_line);
		ib_right = (ImageButton) findViewById(R.id.ib_right);
	}

	@Override
	protected void setListener() {
		// Both web clients get this activity, and processLogic gives the Chrome client the
		// full-screen container and title bar.
		webview.myChromeClient.setActivity(this);
		webview.myWebViewClient.setActivity(this);
		btn_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBack();
			}
		});

		// 右侧按钮的点击监听
		ib_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				shareDialg.show();
			}
		});

		webview.setCallBack(new PullableWebView.WVCallBack() {

			@Override
			public void onPageStarted(String url) {
				pb_loading.setVisibility(View.VISIBLE);
				// The URL is saved when loading starts, so the share dialog always offers the page
				// being loaded or shown.
				currentUrl = url.trim();
			}

			@Override
			public void onPageFinished(String url) {

				pb_loading.setVisibility(View.GONE);
				// The button is hidden with INVISIBLE rather than GONE, so the title bar layout
				// keeps its space.
				boolean isShow = isShareShow(url);
				if (isShow) {
					ib_right.setVisibility(View.VISIBLE);
				} else {
					ib_right.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public boolean onLoadUrl(String url) {
				return true;
			}

			@Override
			public void onGetTitle(String title) {
				currentTitl = title.trim();// 保存完整标题，分享时取分隔标记后的部分
				// 标题含分隔标记时只显示前部分
				if (!TextUtils.isEmpty(title) && title.contains("^#^")) {
					// For "Match^#^Watch now" the title bar shows "Match", while currentTitl keeps
					// the whole string for the share dialog.
					title = title.split("\\^#\\^", -1)[0];
				}
				tv_title.setText(title);
			}
		});
	}

	/**
	 * 判断分享按钮是否应该显示
	 */
	private boolean isShareShow(String url) {
		// Lowercasing first means "SHARE=1" matches too, and the marker is looked for anywhere in
		// the URL.
		url = url.toLowerCase().trim();
		return !TextUtils.isEmpty(url)
				&& (url.contains("share=1") || url
						.contains(WebActivity.SHARE_2));
	}

	@Override
	protected void initData() {
		webview.loadUrl(urlStart);

		shareDialg = new ShareDialog(this, new ShareDialog.ShareDataListener() {

			@Override
			public String getTitle() {
				// With the marker, the text after it is shared: "A^#^B" gives "B". A limit of -1
				// keeps a trailing empty part, so "A^#^" gives an empty title instead of an index
				// error.
				return !TextUtils.isEmpty(currentTitl)
						&& currentTitl.contains("^#^") ? currentTitl
						.split("\\^#\\^", -1)[1]
						: currentTitl;
			}

			@Override
			public String getUrl() {
				return currentUrl;
			}
		});
	}

	@Override
	protected void processLogic() {
		webview.myChromeClient.setFullView(video_fullView, titleLayout);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			goBack();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void goBack() {
		// While full-screen video is showing, back only leaves full screen and does not move in
		// the page history.
		if (video_fullView.getVisibility() == View.VISIBLE) {
			webview.myChromeClient.onHideCustomView();
		} else {
			boolean canGoBack = webview.canGoBack();
			if (!canGoBack) {
				finish();
				pageSwitch();
			} else {
				webview.goBack();
			}
		}
	}

	// 通过反射调用webview的onResume
	@Override
	protected void onResume() {
		super.onResume();
		try {
			// Looked up by name at run time; any failure is only printed, so resuming the activity
			// never stops on it.
			webview.getClass().getMethod("onResume").invoke(webview, (Object[]) null);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// 通过反射调用webview的onPause，并清除历史和缓存
	@Override
	protected void onPause() {
		super.onPause();
		try {
			webview.getClass().getMethod("onPause").invoke(webview, (Object[]) null);
			// History is cleared on every pause, so after the page comes back canGoBack is false
			// and back closes the activity.
			webview.clearHistory();
			webview.clearCache(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
