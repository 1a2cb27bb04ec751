/*
 * Collects a mobile number for password recovery, checks it locally, then asks the API to send an
 * SMS code. The API's answer comes back through onAPISuccess, which opens the code-entry screen on
 * success or explains the failure otherwise. The whichPage value received on entry is carried
 * forward unchanged, both to the next screen and back to WXEntryActivity. The text watcher only
 * controls whether the clear button is shown.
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
import com.elretor.jkty.ui.dialog.CommonDialog;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.wxapi.WXEntryActivity;

/**
 * 忘记密码页面 : 找回密码
 */
public class FindPSWMobileActivity extends BaseActivity implements View.OnClickListener, API.Listener {

	private Button btn_back;
	private Intent intent;
	private API api;
	private TextView tv_title;
	private EditText et_number;
	private ImageButton ib_delete;
	private Button btn_next;
	/**
	 * Read from the launching intent, defaulting to 0, and passed on unchanged to whichever screen
	 * opens next.
	 */
	private int whichPage;
	/**
	 * Captured by next() when the request is sent; onAPISuccess forwards this field rather than
	 * re-reading the edit box, so edits made while the request is pending are not passed on.
	 */
	private String mobile;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_find_psw_mobile;
	}

	// 初始化一些数据或者在跳转页面之前的一些设置
	@Override
	protected void init() {
		api = API.getInstance(this);
		intent = getIntent();
	}

	// 初始化页面中的控件
	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_number = (EditText) findViewById(R.id.et_number);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		btn_next = (Button) findViewById(R.id.btn_next);
		et_number.addTextChangedListener(new MobileTextWatcher());
	}

	// 控件监听
	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		// Routes API responses to onAPISuccess; next() also passes this activity to
		// findpwdSendCode.
		api.setListener(this);
	}

	// 初始化控件的子标题等
	@Override
	protected void initData() {
		tv_title.setText("找回密码");
		whichPage = intent.getIntExtra("whichPage", 0);
	}

	// 其他逻辑的处理
	@Override
	protected void processLogic() {
	}

	// 处理监听控件的事件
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

	/**
	 * Opens WXEntryActivity explicitly with whichPage instead of just finishing this screen.
	 */
	private void goBack() {
		 Intent intent = new Intent(FindPSWMobileActivity.this,WXEntryActivity.class);
		 intent.putExtra("whichPage", whichPage);
		 startActivity(intent);
		 pageSwitch();
	}

	private void next() {
		// Trimming makes an input of only spaces count as empty, so it fails the first check.
		mobile = et_number.getText().toString().trim();
		
		if (TextUtils.isEmpty(mobile)) {
			CommonDialog dialog = new CommonDialog(FindPSWMobileActivity.this);
			dialog.setText("提示", "请先输入手机号码！");
			dialog.show();
			return;
		}

		// The format check is reached only when the number is non-empty, and the SMS request is
		// sent only when both checks pass.
		if (!PromptManager.isMobile(mobile)) {
			CommonDialog dialog = new CommonDialog(FindPSWMobileActivity.this);
			dialog.setText("提示", "输入的手机号码格式不正确！");
			dialog.show();
			return;
		}
		// 请求发送短信验证码
		api.findpwdSendCode(mobile, this);
	}

	@Override
	public void onAPISuccess(int flag, Object result, Object data) {
		// A null result is dropped without any dialog or toast.
		if (result == null) {
			return;
		}

		switch (flag) {
		case API.FINDPWD_SEND_CODE:
			// For FINDPWD_SEND_CODE the result must be a String, or this cast throws.
			String returnCode = (String) result;
			// Codes "1", "2", "5" and "7" have dedicated handling; any other string, including an
			// empty one, falls through to the failure toast.
			if ("1".equals(returnCode)) {
				Toast.makeText(this, "发送成功", Toast.LENGTH_SHORT).show();
				Intent intent = new Intent(FindPSWMobileActivity.this,FindPSWCodeActivity.class);
				intent.putExtra("mobile",mobile);
				intent.putExtra("whichPage",whichPage);
				startActivity(intent);
				pageSwitch();
			} else if ("2".equals(returnCode)) {
				// 手机号码被使用
				showCommonDialog("提示", "手机号码已经被使用");
			} else if ("5".equals(returnCode)) {
				// 短信发送量到达最上限
				showCommonDialog("提示", "今日短信发送量到达上线");
			} else if ("7".equals(returnCode)) {
				// 手机号码未注册
				showCommonDialog("提示", "手机号码未注册");
			} else {
				showToast_Lang("发送验证码失败");
			}
			break;
		default:
			break;
		}
	}

	private class MobileTextWatcher implements TextWatcher {

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			// The clear button hides whenever the trimmed text is empty, so typing "   " keeps it
			// hidden.
			String mobile = et_number.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
				ib_delete.setVisibility(View.GONE);
			} else {
				ib_delete.setVisibility(View.VISIBLE);
			}
		}
	}
}
