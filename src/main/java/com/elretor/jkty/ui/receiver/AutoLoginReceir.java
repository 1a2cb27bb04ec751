/*
 * Replays a saved login when a broadcast arrives: if preferences say the user is logged in and
 * hold a non-empty account and password, it calls API.login with itself as listener. A login reply
 * with code "1" makes a PullableWebView created here load the web login URL plus the user's unique
 * key. Only when that web view reports success is the key saved under "uniqueKey". The unique_key
 * field carries the key from the API callback to the web view callback.
 */
package com.elretor.jkty.ui.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.elretor.jkty.bean.User;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullableWebView;

/**
 * 自动登录
 * 
 */
public class AutoLoginReceir extends BroadcastReceiver implements
		API.Listener, PullableWebView.LoginCallBack {
	private API api;

	private Context context;
	private String unique_key;
	private PullableWebView webview;
	@Override
	public void onReceive(Context context, Intent intent) {
		this.context = context;
		api = API.getInstance(context);
		// Routes the login reply back to onAPISuccess on this receiver.
		api.setListener(this);

		webview = new PullableWebView(context);
		webview.setLoginCallback(this);

		boolean isLogin = SharedPeferencesUtils.getBoolean(context, "is_logined", false);

		if (isLogin) {
			String account = SharedPeferencesUtils.getString(context, "account", "");
			String password = SharedPeferencesUtils.getString(context, "password", "");

			// A missing preference falls back to its default and skips the login without any
			// message.
			if (!TextUtils.isEmpty(account) && !TextUtils.isEmpty(password)) {
				api.login(context,account,password);
			}
		}
	}

	@Override
	public void onAPISuccess(int requestCode, Object code, Object data) {
		switch (requestCode) {
			// 登录请求
			case API.LOGIN:
				String codeStr = (String) code;
				// Only code "1" counts as success; any other code, or any other requestCode, is
				// ignored.
				if ("1".equals(codeStr)) {
					User user = (User) data;
					unique_key = user.getUnique_key();
					webview.loadUrl(WebUrls.LOGIN_WEB+unique_key);
				}
				break;
		}
	}

	@Override
	public void onLoginSuccess() {
		// Saves the key captured in onAPISuccess once the web login confirms it.
		SharedPeferencesUtils.saveString(context, "uniqueKey", unique_key);
	}

	/**
	 * A failed web login leaves the saved key as it was.
	 */
	@Override
	public void onLoginFail() {

	}
}
