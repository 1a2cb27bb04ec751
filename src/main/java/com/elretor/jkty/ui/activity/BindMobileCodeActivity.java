/*
 * Takes the verification code sent to the number chosen on BindMobileActivity, lets the user
 * resend it after a 60-second countdown, and checks it with the server. A passing check leads to a
 * bind request. Page 11 binds to the app's own account and returns to ModifyInfoActivity. Page 4
 * binds with onlyKey and then loads the web login page in the layout's PullableWebView. The login
 * callback stores the third-party profile, sets GlobalCache.LOGIN_TYPE and opens MainActivity. The
 * count field is shared between the handler's ticks and the resend button.
 */
package com.elretor.jkty.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.GlobalCache;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullableWebView;

@SuppressLint("ResourceAsColor") public class BindMobileCodeActivity extends
		BaseActivity implements View.OnClickListener, API.Listener, PullableWebView.LoginCallBack {

	private Button	btn_back;
	private TextView	tv_title;
	private EditText	et_code;
	private Button	btn_code;
	private Button	btn_next;
	private PullableWebView	webview;
	private API	api;
	/**
	 * Seconds left before a resend is allowed. The handler shows and decrements it, and resets it
	 * to 60 once it reaches 0.
	 */
	private int	count = 60;
	private String	mobile;
	private Intent	intent;
	private int	page;
	private String	photoUrl;
	private String	nickName;
	private String	uniqueKey;
	private String	onlyKey;

	// Counts down the resend button once per second
	Handler				handler	= new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (count > 0) {
					// Shows the value before decrementing, so starting from 60 the button reads
					// 60, 59 and so on down to 1. The tick after 1 finds count at 0 and re-enables
					// the button, so the lock lasts about 60 seconds.
					btn_code.setText(String.valueOf(count--));
					btn_code.setClickable(false);
					// Schedules the next tick one second later. The chain ends only through the
					// count == 0 branch.
					countDown(1, 1000);
				} else if (count == 0) {
					btn_code.setClickable(true);
					btn_code.setBackgroundResource(R.drawable.bghuoqu);
					btn_code.setText("重新获取");
					count = 60;
				}
				break;
			default:
				break;
			}
		}
	};
	/**
	 * Kept by next so the bind call in onAPISuccess sends the same code the check accepted.
	 */
	private String				currentCode;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bind_mobile_code;
	}

	@Override
	protected void init() {
		intent = getIntent();
		api = API.getInstance(this);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
		btn_next = (Button) findViewById(R.id.btn_next);
		webview = (PullableWebView) findViewById(R.id.webview);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		webview.setLoginCallback(this);
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("绑定手机");
		mobile = intent.getStringExtra("mobile");
		page = intent.getIntExtra("whichPage", 0);
	}

	@Override
	protected void processLogic() {
		if (page == 4 || page == 5 || page == 6) {
			onlyKey = intent.getStringExtra("onlyKey");
			photoUrl = intent.getStringExtra("thirdPhoto");
			nickName = intent.getStringExtra("thirdNickname");
			uniqueKey = intent.getStringExtra("thirdUniqueKey");
		}
		// The first code was requested by BindMobileActivity before this screen opened, so the
		// countdown starts at once with the bgdjs background.
		countDown(1, 0);
		btn_code.setBackgroundResource(R.drawable.bgdjs);
	}

	/**
	 * Posts message what to the handler after delayMillis. The new thread only does the posting,
	 * and handleMessage runs on the thread that built the handler, here the one that created the
	 * activity.
	 */
	private void countDown(final int what, final int delayMillis) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				handler.sendEmptyMessageDelayed(what, delayMillis);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			next();
			break;
		case R.id.btn_code:
			getCode();
			break;
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		Intent intent = new Intent(this, BindMobileActivity.class);
		intent.putExtra("whichPage", page);
		// Sends the number back as detailInfo so BindMobileActivity prefills it.
		intent.putExtra("detailInfo", mobile);
		if (page == 4 || page == 5 || page == 6) {
			intent.putExtra("thirdPhoto", photoUrl);
			intent.putExtra("thirdNickname", nickName);
			intent.putExtra("onlyKey", onlyKey);
			intent.putExtra("thirdUniqueKey", uniqueKey);
		}
		startActivity(intent);
		pageSwitch();
	}

	private void next() {
		currentCode = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(currentCode)) {
			showCommonDialog("提示", "验证码输入为空");
		} else {
			// The check result arrives in onAPISuccess as BIND_CHECK_CODE.
			api.bindCheckCode(mobile, currentCode, this);

		}
	}

	private void getCode() {
		// Restarts the countdown before sending so the button is locked while the new code is on
		// its way. It becomes clickable again only when count reaches 0.
		countDown(1, 0);
		btn_code.setBackgroundResource(R.drawable.bgdjs);
		api.bindSendCode(mobile, this);
	}

	@Override
	public void onAPISuccess(int requestCode, Object codeObj, Object data) {
		String num = (String) codeObj;
		switch (requestCode) {
		case API.BIND_SEND_CODE: // result of bindSendCode
			if ("1".equals(num)) {
				showToast_Lang("发送成功");
			} else if ("2".equals(num)) {
				showCommonDialog("提示", "手机号码已经被使用");
			} else if ("5".equals(num)) {
				showCommonDialog("提示", "今日短信发送量到达上线");
			} else {
				showToast_Lang("发送验证码失败");
			}
			break;
		case API.BIND_CHECK_CODE: // result of bindCheckCode
			// Only pages 11 and 4 issue a bind request after a passing check. For other page
			// values, no further call follows.
			if ("1".equals(num)) {
				if (page == 11) {
					// Page 11 binds with the app's own key, not the third-party key held in the field.
					api.bindPhoneNomal(mobile, currentCode, AppContext.getUniqueKey(), this);
				} else if (page == 4) {
					api.bindPhoneOther(mobile, currentCode, onlyKey, this);
				}

			} else if ("2".equals(num)) {
				// Status 2 is a wrong code and 3 an expired one. Any other value that is not 1
				// gets a short toast.
				showCommonDialog("提示", "验证码错误");
			} else if ("3".equals(num)) {
				showCommonDialog("提示", "验证码失效");
			} else {
				showToast_Short("验证失败");
			}
			break;
		case API.BIND_PHONE_NOMAL: // result of bindPhoneNomal
			if ("1".equals(num)) {
				showToast_Lang("绑定成功");
				Intent inten = new Intent(this, ModifyInfoActivity.class);
				startActivity(inten);
				pageSwitch();
			} else {
				showCommonDialog("提示", "绑定失败");
			}
			break;
		case API.BIND_PHONE_OTHER: // result of bindPhoneOther
			if ("1".equals(num)) {
				// The web login page is keyed by uniqueKey, the third-party key from the intent.
				// It reports back through the onLoginSuccess or onLoginFail callback registered in
				// setListener.
				webview.loadUrl(WebUrls.LOGIN_WEB + uniqueKey);
			} else {
				showCommonDialog("提示", "绑定失败");
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onLoginSuccess() {
		showToast_Lang("绑定成功");
		// LOGIN_TYPE becomes 1 for page 4 and 2 for page 5. Other pages leave it unchanged.
		if (page == 4) {
			GlobalCache.LOGIN_TYPE = 1;
		} else if (page == 5) {
			GlobalCache.LOGIN_TYPE = 2;
		}
		// Stores the third-party profile and the logged-in flag in shared preferences so they
		// outlive this activity.
		SharedPeferencesUtils.saveString(this, "photoUrl", photoUrl);
		SharedPeferencesUtils.saveString(this, "nickName", nickName);
		SharedPeferencesUtils.saveString(this, "uniqueKey", uniqueKey);
		SharedPeferencesUtils.saveBoolean(this, "is_logined", true);
		Intent inte = new Intent(this, MainActivity.class);
		// MainActivity is always opened with whichPage 0 after a successful login here.
		inte.putExtra("whichPage", 0);
		startActivity(inte);
		pageSwitch();
	}

	@Override
	public void onLoginFail() {
		showToast_Short("登录失败");
	}

	@Override
	protected void onDestroy() {
		// 倒计时的消息随页面一起清除
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
