/*
 * Asks a third-party login user to pick a user name, saves it on the server under the onlyKey from
 * the intent, and then logs in through a web login page. next validates the name and sends it.
 * onAPISuccess handles the THIRD_PARTY_SAVE_NAME reply and, on success, loads the login URL in a
 * PullableWebView built in code. onLoginSuccess then stores the third-party profile, sets
 * GlobalCache.LOGIN_TYPE and opens MainActivity, the same ending as BindMobileCodeActivity's web
 * login.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.elretor.jkty.R;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.GlobalCache;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.dialog.CommonDialog;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullableWebView;
import com.elretor.jkty.wxapi.WXEntryActivity;

public class BindUserNameActivity extends BaseActivity implements
		View.OnClickListener, API.Listener, PullableWebView.LoginCallBack {

	private Button	btn_back;
	private TextView	tv_title;
	private EditText	et_number;
	private ImageButton	ib_delete;
	private Button	btn_next;
	private API	api;
	private String	username;
	private Intent	intent;
	private int	page;
	private String	onlyKey;
	private String	photoUrl;
	private String	nickName;
	private String	uniqueKey;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bind_username;
	}

	@Override
	protected void init() {
		api = API.getInstance(this);
		intent = getIntent();
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_number = (EditText) findViewById(R.id.et_number);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		btn_next = (Button) findViewById(R.id.btn_next);
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		et_number.addTextChangedListener(new UserNameTextWatcher());
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("保存用户名");
		page = intent.getIntExtra("whichPage", 0);
		// All four third-party extras are read whatever the page value. Missing ones are null, and
		// onlyKey is passed as is to the save call.
		onlyKey = intent.getStringExtra("onlyKey");
		photoUrl = intent.getStringExtra("thirdPhoto");
		nickName = intent.getStringExtra("thirdNickname");
		uniqueKey = intent.getStringExtra("thirdUniqueKey");
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete:
			et_number.setText("");
			break;
		case R.id.btn_next:
			next();
			break;
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}
	}

	private void goBack() {
		// Back returns to WXEntryActivity with no extras, whatever the page value.
		Intent intent = new Intent(this, WXEntryActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	private void next() {
		username = et_number.getText().toString().trim();
		// Trimmed, so a name made only of spaces is rejected as empty. No other format check
		// happens here, and the server's status code decides validity.
		if (TextUtils.isEmpty(username)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "用户名不可以为空");
			dialog.show();
		} else {
			String ptype;
			// Page 4 saves as qq. Every other page value, including 5, 6 and the default 0, saves
			// as weibo.
			if (page == 4) {
				ptype = "qq";
			} else {
				ptype = "weibo";
			}
			api.thirdPartySaveName(this, onlyKey, ptype, username);
		}
	}

	@Override
	public void onAPISuccess(int requestCode, Object codeObj, Object data) {
		String num = (String) codeObj;
		switch (requestCode) {
		case API.THIRD_PARTY_SAVE_NAME: // result of thirdPartySaveName
			// Status 1 continues to login, 3 is an illegal name and 4 a name already in use.
			// Anything else shows a generic failure.
			if ("1".equals(num)) {
				// The web view is created here and is not added to the layout. It only runs the
				// login page for uniqueKey and reports back to this activity's LoginCallBack
				// methods.
				PullableWebView webview = new PullableWebView(this);
				webview.setLoginCallback(this);
				webview.loadUrl(WebUrls.LOGIN_WEB + uniqueKey);
			} else if ("3".equals(num)) {
				showCommonDialog("提示", "非法用户名");
			} else if ("4".equals(num)) {
				showCommonDialog("提示", "用户名已经被使用");
			} else {
				showCommonDialog("提示", "保存用户名失败");
			}
			break;
		default:
			break;
		}
	}

	private class UserNameTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			// The clear button shows only when the trimmed text is non-empty, the same rule as the
			// mobile field on BindMobileActivity.
			String name = et_number.getText().toString().trim();
			if (TextUtils.isEmpty(name)) {
				ib_delete.setVisibility(View.GONE);
			} else {
				ib_delete.setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}

		@Override
		public void onTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {
		}
	}

	@Override
	public void onLoginSuccess() {
		Toast.makeText(this, "保存用户名成功！", Toast.LENGTH_SHORT).show();
		// LOGIN_TYPE becomes 1 for page 4 and 2 for page 5, and other pages leave it unchanged.
		// The profile and logged-in flag then go to shared preferences before MainActivity opens
		// with whichPage 0.
		if (page == 4) {
			GlobalCache.LOGIN_TYPE = 1;
		} else if (page == 5) {
			GlobalCache.LOGIN_TYPE = 2;
		}
		SharedPeferencesUtils.saveString(this, "photoUrl", photoUrl);
		SharedPeferencesUtils.saveString(this, "nickName", nickName);
		SharedPeferencesUtils.saveString(this, "uniqueKey", uniqueKey);
		SharedPeferencesUtils.saveBoolean(this, "is_logined", true);
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("whichPage", 0);
		startActivity(intent);
		pageSwitch();
	}

	@Override
	public void onLoginFail() {

	}
}
