/*
 * Runs the settings screen: the feedback, password and about rows open their own screens, the
 * version row calls API.updateVersion, and back returns to MainActivity with whichPage 3. Logging
 * out clears SharedPreferences but writes the current app version back under "version". It then
 * removes WebView cookies and, after 500 ms through the handler, shows a toast and opens
 * MainActivity with whichPage 0. PullableWebView can also report a logout result through
 * ExitCallBack, which either does the same clearing and navigation or shows a failure toast.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.elretor.jkty.R;
import com.elretor.jkty.common.API;
import com.elretor.jkty.utils.LogUtils;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullableWebView;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private RelativeLayout rl_feedback, rl_modify_psw, rl_update_version, rl_about;
	private Button btn_back, btn_exit;
	private TextView tv_title;
	/**
	 * Only hidden in this file, in both ExitCallBack outcomes.
	 */
	private ProgressBar pb_loading;
	private API api;
	private PullableWebView webview;

	@Override
	protected int getContentViewId() {
		return R.layout.actiivty_setting;
	}

	@Override
	protected void init() {
		api = API.getInstance(this);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		rl_feedback = (RelativeLayout) findViewById(R.id.rl_feedback);
		rl_modify_psw = (RelativeLayout) findViewById(R.id.rl_modify_psw);
		rl_update_version = (RelativeLayout) findViewById(R.id.rl_update_version);
		rl_about = (RelativeLayout) findViewById(R.id.rl_about);
		btn_exit = (Button) findViewById(R.id.btn_exit);
		webview = (PullableWebView) findViewById(R.id.webview);
		pb_loading = (ProgressBar) findViewById(R.id.pb_sloading);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		rl_feedback.setOnClickListener(this);
		rl_modify_psw.setOnClickListener(this);
		rl_update_version.setOnClickListener(this);
		rl_about.setOnClickListener(this);
		btn_exit.setOnClickListener(this);
		// ExitCallBack receives the web view's logout success or failure.
		webview.setUnloginCallback(new ExitCallBack());
	}

	@Override
	protected void initData() {
		tv_title.setText("设置");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_feedback:
			feedback();
			break;
		case R.id.rl_modify_psw:
			modifyPsw();
			break;
		case R.id.rl_update_version:
			updateVersion();
			break;
		case R.id.rl_about:
			about();
			break;
		case R.id.btn_exit:
			exitSystem();
			break;
		case R.id.btn_back:
			goBack();
			break;

		default:
			break;
		}
	}

	private void goBack() {
		Intent intent = new Intent(this, MainActivity.class);
		// The exit paths pass 0 to MainActivity instead; this screen passes only these two values.
		intent.putExtra("whichPage", 3);
		startActivity(intent);
		pageSwitch();
	}

	private void feedback() {
		Intent intent = new Intent(this, FeedBackActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	private void modifyPsw() {
		Intent intent = new Intent(this, ModifyPSWActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	private void updateVersion() {
		try {
			api.updateVersion(this);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			showToast_Short("版本更新失败！");
		}
	}

	private void about() {
		Intent intent = new Intent(this, AboutActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	private void exitSystem() {
		// The version is read after the clear and saved back, so it outlives logout.
		// removeAllCookie clears and saves again, which leaves the same stored state.
		SharedPeferencesUtils.clear(this);//清空SharedPeferences
		String current = PromptManager.getCurrentVersion(this);//获取当前版本
		SharedPeferencesUtils.saveString(this, "version",current);//保存当前版本到SharedPeferences当中
		removeAllCookie();
		// handleMessage ignores msg.what, so this message, or any other sent to the handler, shows
		// the toast and navigates to MainActivity.
		handler.sendEmptyMessageDelayed(0,500);
	}
	
	Handler handler = new Handler(){
		public void handleMessage(Message msg) {
			Toast.makeText(SettingActivity.this, "退出成功", Toast.LENGTH_SHORT).show();
			Intent intent = new Intent(SettingActivity.this, MainActivity.class);
			intent.putExtra("whichPage",0);
			startActivity(intent);
			pageSwitch();
		};
	};
	
	/**
	 * 清除Cookie，并重置SharedPeferences
	 */
	private void removeAllCookie() {
		// createInstance must run before sync() can be called on the returned manager. sync()
		// flushes the cookie removals below to storage.
		CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(webview.getContext());
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeSessionCookie();
		cookieManager.removeAllCookie();
		cookieSyncManager.sync();
		LogUtils.i("SettingActivity","退出成功，清理cookie");
		SharedPeferencesUtils.clear(this);//清空SharedPeferences
		String current = PromptManager.getCurrentVersion(this);//获取当前版本
		SharedPeferencesUtils.saveString(this, "version",current);//保存当前版本到SharedPeferences当中
	}

	private class ExitCallBack implements PullableWebView.UnloginCallBack {

		@Override
		public void onUnloginSuccess() {
			// The progress bar is hidden first in both outcomes, so it never stays on screen after
			// a logout attempt.
			pb_loading.setVisibility(View.GONE);
		
			// This is the same clear-and-keep-version step as exitSystem, and removeAllCookie
			// repeats it, but here the user is navigated away at once, with no 500 ms delay.
			SharedPeferencesUtils.clear(SettingActivity.this);//清空SharedPeferences
			String current = PromptManager.getCurrentVersion(SettingActivity.this);//获取当前版本
			SharedPeferencesUtils.saveString(SettingActivity.this, "version",current);//保存当前版本到SharedPeferences当中
			removeAllCookie();
			showToast_Lang("退出成功！");
			Intent intent = new Intent(SettingActivity.this, MainActivity.class);
			intent.putExtra("whichPage",0);
			startActivity(intent);
			pageSwitch();
		}
		@Override
		public void onUnloginFail(String result) {
			pb_loading.setVisibility(View.GONE);
			showToast_Lang("退出失败");
		}
	}
}
