/*
 * Runs the account-and-password login screen and also acts as the WeChat SDK event handler. A
 * login tap checks the fields and calls api.login. A success code puts the returned unique key
 * into a URL that the web view loads. onLoginSuccess, registered as that view's login callback,
 * stores the credentials and requests user info, and the user-info reply saves the profile to
 * shared preferences and leaves the screen. The fields account, psw and unique_key carry state
 * between these steps, and the loading dialog spans them.
 */
package com.elretor.jkty.wxapi;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elretor.jkty.R;
import com.elretor.jkty.bean.User;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.activity.BaseActivity;
import com.elretor.jkty.ui.activity.FindPSWMobileActivity;
import com.elretor.jkty.ui.activity.MainActivity;
import com.elretor.jkty.ui.activity.RegisterMobileActivity;
import com.elretor.jkty.ui.dialog.LoadingDialog;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullableWebView;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXEntryActivity extends BaseActivity implements View.OnClickListener,
		API.Listener, PullableWebView.LoginCallBack, IWXAPIEventHandler {

	public static String USER_TYPE = "user_type";
	private EditText et_account;
	private ImageButton ib_account;
	private EditText et_psw;
	private ImageButton ib_psw;
	private Button btn_login;
	private Button btn_login_qq;
	private Button btn_login_weibo;
	private Button btn_login_weixin;
	private Button btn_back;
	private Button find_psw;
	private Button btn_right;
	private TextView tv_title;
	/**
	 * Origin page read from the whichPage extra, 0 if absent; 14 makes leaving simply finish this
	 * screen, while any other value is passed on to the next activity.
	 */
	private int whichPage;
	private API api;
	/**
	 * Static, so all instances share one dialog; each init call replaces it with one bound to the
	 * newest activity.
	 */
	private static LoadingDialog dialog;
	private String account;
	private String psw;
	/**
	 * Set from the login reply; it forms the web login URL, is saved in onLoginSuccess and keys
	 * the user-info request.
	 */
	private String unique_key;
	private Intent intent;
	private PullableWebView webview;
	public IWXAPI iwxAPI;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_login;
	}

	@Override
	protected void init() {
		api = API.getInstance(this);
		intent = getIntent();
		dialog = new LoadingDialog(this);
		iwxAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.btn_right);
		et_account = (EditText) findViewById(R.id.et_account);
		ib_account = (ImageButton) findViewById(R.id.ib_account);
		et_psw = (EditText) findViewById(R.id.et_psw);
		ib_psw = (ImageButton) findViewById(R.id.ib_psw);
		find_psw = (Button) findViewById(R.id.find_psw);
		btn_login = (Button) findViewById(R.id.btn_login);
		webview = (PullableWebView) findViewById(R.id.webview);
		btn_login_qq = (Button) findViewById(R.id.btn_login_qq);
		btn_login_weibo = (Button) findViewById(R.id.btn_login_weibo);
		btn_login_weixin = (Button) findViewById(R.id.btn_login_weixin);
	}

	@Override
	protected void setListener() {
		api.setListener(this);
		webview.setLoginCallback(this);
		btn_back.setOnClickListener(this);
		et_account.addTextChangedListener(new AccountTextWatcher());
		et_psw.addTextChangedListener(new PasswordTextWatcher());
		find_psw.setOnClickListener(this);
		btn_login.setOnClickListener(this);
		ib_account.setOnClickListener(this);
		ib_psw.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_login_qq.setOnClickListener(this);
		btn_login_weibo.setOnClickListener(this);
		btn_login_weixin.setOnClickListener(this);
	}

	@Override
	protected void initData() {
		whichPage = intent.getIntExtra("whichPage", 0);
		tv_title.setText("登录");
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText("注册");
	}

	@Override
	protected void processLogic() {
		// Passes the launching intent to the SDK, which calls onReq or onResp on this handler when
		// the intent carries a WeChat message.
		iwxAPI.handleIntent(getIntent(), this);
		iwxAPI.registerApp("YOUR_WECHAT_APP_ID");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_account:
			et_account.setText("");
			break;
		case R.id.ib_psw:
			et_psw.setText("");
			break;
		case R.id.btn_login:
			login();
			break;
		case R.id.find_psw:
			findPSW();
			break;
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_right:
			fastRegister();
			break;
		default:
			break;
		}
	}

	/**
	 * 返回：whichPage 为 14 时直接关闭本页，否则回到主界面中对应的页面
	 * */
	private void goBack() {
		// Hides the keyboard only when the window's soft input mode is unspecified.
		if (getWindow().getAttributes().softInputMode == WindowManager.LayoutParams.SOFT_INPUT_STATE_UNSPECIFIED) {
			PromptManager.hideInput(this);
		}
		if (whichPage == 14) {
			finish();
			pageSwitch();
		} else {
			Intent intent = new Intent(this, MainActivity.class);
			intent.putExtra("whichPage", whichPage);
			startActivity(intent);
			pageSwitch();
		}

	}

	private void fastRegister() {
		Intent intent = new Intent(this, RegisterMobileActivity.class);
		intent.putExtra("whichPage", whichPage);
		startActivity(intent);
		pageSwitch();
	}

	private void findPSW() {
		Intent intent = new Intent(this, FindPSWMobileActivity.class);
		intent.putExtra("whichPage", whichPage);
		startActivity(intent);
		pageSwitch();
	}

	private void login() {
		// Nothing happens without a network; both fields are trimmed, so an entry of only spaces
		// counts as empty and shows the prompt dialog instead of calling the API.
		if (NetCheck()) {
			account = et_account.getText().toString().trim();
			psw = et_psw.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				showCommonDialog("提示", "账号不能为空");
			} else {
				if (TextUtils.isEmpty(psw)) {
					showCommonDialog("提示", "密码不能为空");
				} else {
					// The loading dialog opened here stays up until a failure branch in
					// onAPISuccess, onLoginFail or onLoginSuccess closes it.
					showDialog();
					//账号验证
					api.login(this, account, psw);
				}

			}

		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Reacts only to the first back event, ignoring auto-repeats while the key is held, and
		// skips super.onKeyDown so the default back handling does not run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			goBack();
			return false;
		}
		return super.onKeyDown(keyCode, event);

	}

	/**
	 * 登录成功操作，保存账号密码，并获取个人信息
	 * */
	@Override
	public void onLoginSuccess() {
		// Persists the values captured by login() and the key set in onAPISuccess, so it relies on
		// that login reply having arrived first; the dialog closes before the user-info request
		// starts.
		SharedPeferencesUtils.saveString(this,
				"account", account);
		SharedPeferencesUtils.saveString(this,
				"password", psw);
		closeDialog();
		Toast.makeText(this, "登录成功!", Toast.LENGTH_LONG).show();
		SharedPeferencesUtils.saveBoolean(this,
				"is_logined", true);
		SharedPeferencesUtils.saveString(this,
				"uniqueKey", unique_key);
		getUserInfo();
	}

	private void getUserInfo() {
		// With an empty key no request is made, so no user-info reply ever arrives to move off
		// this screen.
		if (!TextUtils.isEmpty(unique_key)) {
			api.getUserInfo(this, unique_key);

		}
	}

	private void jumpToHome() {
		Intent intent = new Intent(this, MainActivity.class);
		// After a login not started from page 14, MainActivity always opens on page 3.
		intent.putExtra("whichPage", 3);
		startActivity(intent);
		pageSwitch();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 登录失败操作，提示登录失败
	 * */
	@Override
	public void onLoginFail() {
		closeDialog();
		Toast.makeText(this, "登录失败!", Toast.LENGTH_LONG).show();
	}

	/**
	 * 监听输入的账号，并决定右边输入框部分内容的显示与隐藏
	 * */
	private class AccountTextWatcher implements TextWatcher {
		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Reads the field rather than s; a value of "  " trims to empty and hides the clear
			// button, while any other text shows it.
			String account = et_account.getText().toString().trim();
			if (TextUtils.isEmpty(account)) {
				ib_account.setVisibility(View.INVISIBLE);
			} else {
				ib_account.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 监听输入的密码，并决定右边输入框部分内容的显示与隐藏
	 * */
	private class PasswordTextWatcher implements TextWatcher {

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// Same rule as the account field, applied to the password clear button.
			String psw = et_psw.getText().toString().trim();
			if (TextUtils.isEmpty(psw)) {
				ib_psw.setVisibility(View.INVISIBLE);
			} else {
				ib_psw.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 监听登录、获取个人信息接口返回的信息
	 * */
	@Override
	public void onAPISuccess(int marker, Object objcode, Object obj) {
		// A null code is ignored entirely; otherwise marker tells which request replied, and code
		// is compared as a string.
		if (objcode != null) {
			String code = (String) objcode;
			switch (marker) {
			case API.LOGIN:
				// Code "1" with a key goes on to the web login and keeps the dialog open; "2"
				// means an unknown user name, "3" a wrong password, and any other code or a
				// missing key is a generic failure.
				if (code.equals("1")) {
					User user = (User) obj;
					unique_key = user.getUnique_key();
					if (!TextUtils.isEmpty(unique_key)) {
						webview.loadUrl(WebUrls.LOGIN_WEB + unique_key);
					} else {
						closeDialog();
						showCommonDialog("提示", "登录失败");
					}
				} else if (code.equals("2")) {
					closeDialog();
					showCommonDialog("提示", "用户名不存在");
				} else if (code.equals("3")) {
					closeDialog();
					showCommonDialog("提示", "密码错误");
				} else {
					closeDialog();
					showCommonDialog("提示", "登录失败");
				}
				break;
			case API.GET_USER_INFO:
				// Only code "1" saves the profile and leaves the screen; any other code just shows
				// a toast and the screen stays.
				if (code.equals("1")) {
					User user = (User) obj;
					updateUserInfo(user);

				} else {
					showToast_Lang("获取个人信息失败");
				}
				break;

			default:
				break;
			}
		}
	}

	// 保存用户信息
	private void updateUserInfo(User user) {
		SharedPeferencesUtils.saveString(this,
				"photoUrl", user.getPhotoUrl());
		SharedPeferencesUtils.saveString(this,
				"bgUrl", user.getBgUrl());
		SharedPeferencesUtils.saveString(this,
				"nickName", user.getNickName());
		SharedPeferencesUtils.saveString(this,
				"userName", user.getUserName());
		SharedPeferencesUtils.saveString(this,
				"gender", user.getGender());
		SharedPeferencesUtils.saveString(this,
				"mobile", user.getMobile());
		SharedPeferencesUtils.saveString(this,
				"certType", user.getCertType());
		SharedPeferencesUtils.saveString(this,
				"certificate", user.getCertificate());
		// Same exit rule as goBack: page 14 simply closes this screen, other pages go to
		// MainActivity.
		if (whichPage == 14) {
			finish();
			pageSwitch();
		} else {
			jumpToHome();
		}
	}

	private void showDialog() {
		// The null and isShowing checks mean repeated show or close calls have no further effect.
		if (dialog != null) {
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}

	private void closeDialog() {
		if (dialog != null) {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		}
	}

	@Override
	public void onReq(BaseReq arg0) {

	}

	@Override
	public void onResp(BaseResp resp) {
		// Only the denied, cancelled and OK codes get a toast, but every response finishes the
		// screen whatever its code.
		switch (resp.errCode) {
		case BaseResp.ErrCode.ERR_AUTH_DENIED:
			showToastShort("分享失败");
			break;
		case BaseResp.ErrCode.ERR_USER_CANCEL:
			showToastShort("分享取消");
			break;
		case BaseResp.ErrCode.ERR_OK:
			showToastShort("分享成功");
			break;
		}
		finish();
		pageSwitch();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Stores the new intent so later getIntent calls return it rather than the launch intent.
		setIntent(intent);
	}

}
