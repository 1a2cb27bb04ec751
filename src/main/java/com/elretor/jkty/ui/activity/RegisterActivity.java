/*
 * Finishes sign-up after a phone number has been verified. It takes the number and SMS code from
 * the intent and checks the nickname and password fields on the device. It then chains server
 * calls: name check, then register, then login. Each reply comes back to onAPISuccess, sorted by
 * request code. A successful login yields a unique key that is loaded into an off-screen
 * PullableWebView. That view's login callback saves the credentials and opens MainActivity on
 * success, or opens WXEntryActivity on failure. nickName, psw, mobile, code, unique_key and
 * webview carry state between these asynchronous steps.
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
import com.elretor.jkty.bean.User;
import com.elretor.jkty.common.API;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;
import com.elretor.jkty.widget.PullableWebView;
import com.elretor.jkty.wxapi.WXEntryActivity;

/*
 * 注册页面
 */
public class RegisterActivity extends BaseActivity implements View.OnClickListener,
		API.Listener, PullableWebView.LoginCallBack {

	private Button btn_back;

	private TextView tv_title;

	private EditText et_nick;

	private EditText et_psw;

	private EditText et_rpsw;

	private ImageButton ib_delete_nick;

	private ImageButton ib_delete_psw;

	private ImageButton ib_delete_rpsw;

	private Button btn_register;

	private Intent intent;

	private API api;
	/**
	 * Phone number and SMS code from the previous screen; both are sent with the name check and
	 * register calls, and mobile is also used to log in.
	 */
	private String mobile;
	private String code;
	private String nickName;
	/**
	 * Stored by register() so the later register and login calls, and onLoginSuccess, reuse the
	 * values that passed validation.
	 */
	private String psw;
	private String rpsw;
	/**
	 * Set from the User in the LOGIN reply, appended to WebUrls.LOGIN_WEB and saved as "uniqueKey"
	 * once the web login succeeds.
	 */
	private String unique_key;
	/**
	 * Created only in jumpToLogin, which runs before the LOGIN reply arrives, so the LOGIN branch
	 * has a view to load into.
	 */
	private PullableWebView webview;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_register;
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
		et_nick = (EditText) findViewById(R.id.et_nick);
		et_psw = (EditText) findViewById(R.id.et_psw);
		et_rpsw = (EditText) findViewById(R.id.et_rpsw);
		ib_delete_nick = (ImageButton) findViewById(R.id.ib_delete_nick);
		ib_delete_psw = (ImageButton) findViewById(R.id.ib_delete_psw);
		ib_delete_rpsw = (ImageButton) findViewById(R.id.ib_delete_rpsw);
		btn_register = (Button) findViewById(R.id.btn_register);

	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		ib_delete_nick.setOnClickListener(this);
		ib_delete_psw.setOnClickListener(this);
		ib_delete_rpsw.setOnClickListener(this);
		et_nick.addTextChangedListener(new NickTextWatcher());
		et_psw.addTextChangedListener(new PswTextWatcher());
		et_rpsw.addTextChangedListener(new RpswTextWatcher());
		btn_register.setOnClickListener(this);
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("注册");
		mobile = intent.getStringExtra("registerMobile");
		code = intent.getStringExtra("registerCode");
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete_psw:
			et_psw.setText("");
			break;
		case R.id.ib_delete_rpsw:
			et_rpsw.setText("");
			break;
		case R.id.ib_delete_nick:
			et_nick.setText("");
			break;
		case R.id.btn_register:
			register();
			break;
		case R.id.btn_back:
			goBack();
			break;
		}
	}

	/**
	 * Reopens the code screen with "goback" 7 and the mobile number instead of finishing this
	 * screen.
	 */
	private void goBack() {
		Intent intent = new Intent(this,RegisterCodeActivity.class);
		intent.putExtra("goback", 7);
		intent.putExtra("registerMobile", mobile);
		startActivity(intent);
		pageSwitch();
	}

	/**
	 * Checks run in order and only the first failure is shown, e.g. nick "a b" stops at the space
	 * check; trimming removes outer spaces first, so only inner spaces reject a name.
	 */
	private void register() {
		nickName = et_nick.getText().toString().trim();
		psw = et_psw.getText().toString().trim();
		rpsw = et_rpsw.getText().toString().trim();
		if (TextUtils.isEmpty(nickName)) {
			showCommonDialog("提示", "昵称为空");
		} else if (nickName.contains(" ")) {
			showCommonDialog("提示", "昵称包含空格");
		} else if (TextUtils.isEmpty(psw)) {
			showCommonDialog("提示", "密码为空");
		} else if (!PromptManager.isPSW(psw)) {
			showCommonDialog("提示", "密码格式不正确");
		} else if (TextUtils.isEmpty(rpsw)) {
			showCommonDialog("提示", "确认密码为空");
		} else if (!psw.equals(rpsw)) {
			showCommonDialog("提示", "两次密码输入不一致");
		} else {
			// 名称检测
			api.registerCheckName(nickName, code, mobile, this);
		}
	}

	private class NickTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			// Resets the red text and icon that a rejected name check may have set, so editing
			// clears the error marks.
			ib_delete_nick.setBackgroundResource(R.drawable.user_delete);
			et_nick.setTextColor(getResources().getColor(R.color.text_black3));
			String nick = et_nick.getText().toString().trim();
			if (TextUtils.isEmpty(nick)) {
				// INVISIBLE keeps the button's space, so the field layout does not shift.
				ib_delete_nick.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_nick.setVisibility(View.VISIBLE);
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

	private class PswTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable arg0) {
			String psw = et_psw.getText().toString().trim();
			if (TextUtils.isEmpty(psw)) {
				ib_delete_psw.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_psw.setVisibility(View.VISIBLE);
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

	private class RpswTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable arg0) {
			String psw = et_psw.getText().toString().trim();
			String rpsw = et_rpsw.getText().toString().trim();
			if (TextUtils.isEmpty(rpsw)) {
				ib_delete_rpsw.setVisibility(View.INVISIBLE);
			} else {
				ib_delete_rpsw.setVisibility(View.VISIBLE);
			}
			// Shows the check icon only when both trimmed fields match and are non-empty, e.g.
			// "abc123" twice; only edits to the confirmation field re-run this check.
			if (TextUtils.isEmpty(psw) || !psw.equals(rpsw)) {
				ib_delete_rpsw.setBackgroundResource(R.drawable.user_delete);
			} else {
				ib_delete_rpsw.setVisibility(View.VISIBLE);
				ib_delete_rpsw.setBackgroundResource(R.drawable.correct);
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
	public void onAPISuccess(int requestCode, Object codeObj, Object data) {
		switch (requestCode) {
		case API.REGISTER_CHECK_NAME:// 昵称检测
			// A null status ends this step with no feedback.
			if (codeObj == null)
				break;
			String code1 = (String) codeObj;
			// Only "1" moves on to the register call, with the stored values; "2" and "3" turn the
			// nick red, and any other code gives no feedback.
			if ("1".equals(code1)) {// 正确
				ib_delete_nick.setBackgroundResource(R.drawable.correct);
				// 注册
				api.register(nickName, code, mobile, psw, this);
			} else if ("2".equals(code1)) {// 已经被使用
				showToast_Short("昵称已经被使用！");
				et_nick.setTextColor(getResources().getColor(R.color.red));
			} else if ("3".equals(code1)) {// 格式不正确
				et_nick.setTextColor(getResources().getColor(R.color.red));
				showToast_Short("昵称格式不正确！");
			}
			break;
		case API.REGISTER:// 注册
			if (codeObj == null)
				break;
			String code2 = (String) codeObj;
			// "1" starts the login, "6" means the SMS code expired, and any other code gets a
			// generic failure dialog.
			if ("1".equals(code2)) {
				showToast_Short("正在登陆");
				jumpToLogin();
			} else if ("6".equals(code2)) {
				showCommonDialog("提示", "短信验证码过期");
			} else {
				showCommonDialog("提示", "注册失败");
			}
			break;
		case API.LOGIN:// 登录
			// No null check here: a null status fails "1".equals and falls through to the
			// WXEntryActivity branch.
			String codeStr = (String) codeObj;
			if ("1".equals(codeStr)) {
				// If the reply carries no User, nothing further happens and the screen stays open.
				if (data != null && data instanceof User) {
					User user = (User) data;
					unique_key = user.getUnique_key();
					webview.loadUrl(WebUrls.LOGIN_WEB + unique_key);
				}
			} else {
				Intent intent = new Intent(this, WXEntryActivity.class);
				startActivity(intent);
				pageSwitch();
			}
			break;
		}
	}

	private void jumpToLogin() {
		// The view is never added to the layout; it is used only to run the web login and report
		// back through the callback.
		webview = new PullableWebView(this);
		webview.setLoginCallback(this);
		api.login(this, mobile, psw);
	}

	@Override
	public void onLoginSuccess() {
		// Stores the same mobile and password that registered, under "account" and "password",
		// with the login flag and unique key.
		SharedPeferencesUtils.saveString(this, "account",
				mobile);
		SharedPeferencesUtils.saveString(this, "password",
				psw);
		SharedPeferencesUtils.saveBoolean(this, "is_logined",
				true);
		SharedPeferencesUtils.saveString(this, "uniqueKey",
				unique_key);
		Toast.makeText(this, "登录成功", Toast.LENGTH_SHORT).show();
		startActivity(new Intent(this, MainActivity.class));
		pageSwitch();
		// Finishing after starting MainActivity takes this screen off the back stack.
		finish();
	}

	@Override
	public void onLoginFail() {
		// Unlike the success path, this screen is not finished, so it stays underneath.
		Intent intent = new Intent(this, WXEntryActivity.class);
		startActivity(intent);
		pageSwitch();
	}
}
