/*
 * Loads the web page named by the "loadUrl" extra into a PullableWebView. It shows a progress bar
 * from each page start until that page finishes, through the view's callback.
 */
package com.elretor.jkty.ui.activity;

import android.view.View;
import android.widget.ProgressBar;

import com.elretor.jkty.R;
import com.elretor.jkty.widget.PullableWebView;

public class PayActivity extends BaseActivity {

	private ProgressBar pb_loading;

	private PullableWebView pwebview;

	private String urlStart;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_pay;
	}

	@Override
	protected void init() {
		// Read in init so it is ready when initData starts loading.
		urlStart = getIntent().getStringExtra("loadUrl");
	}

	@Override
	protected void initView() {
		pwebview = (PullableWebView) findViewById(R.id.pwebview);
		pb_loading = (ProgressBar) findViewById(R.id.pb_loading);

	}

	@Override
	protected void setListener() {
		pwebview.setCallBack(new PullableWebView.WVCallBack() {

			@Override
			public boolean onLoadUrl(String url) {
				return true;
			}

			@Override
			public void onPageStarted(String url) {
				// Shown on every page start, including redirects and links followed inside the
				// view.
				pb_loading.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(String url) {
				pb_loading.setVisibility(View.GONE);
			}

			@Override
			public void onGetTitle(String title) {
			}
		});
	}

	@Override
	protected void initData() {
		// Relies on setListener having installed the callback first, or the progress bar would not
		// react to this first load.
		pwebview.loadUrl(urlStart);
	}

	@Override
	protected void processLogic() {

	}

}
