/*
 * Collects a mobile number to bind, checks it locally, asks the server to send a verification code
 * to it, and on success opens BindMobileCodeActivity. That screen receives the number, the
 * whichPage value and, for pages 4, 5 and 6, the third-party extras. The overridden setup methods
 * fill the fields: init takes the API singleton and the launching intent, and initView finds the
 * views. setListener wires clicks, the text watcher and the API callback. initData and
 * processLogic read the extras, with processLogic relying on the intent and phone already being
 * set. Server replies arrive through onAPISuccess, told apart by request code.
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

import com.elretor.jkty.R;
import com.elretor.jkty.common.API;
import com.elretor.jkty.ui.dialog.CommonDialog;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.wxapi.WXEntryActivity;

public class BindMobileActivity extends BaseActivity implements View.OnClickListener, API.Listener {

	private Button	btn_back;
	private TextView	tv_title;
	private EditText	et_number;
	private ImageButton	ib_delete;
	private Button		btn_next;

	private API	api;
	private String	mobile;
	/**
	 * Set from the whichPage extra, defaulting to 0. Page 11 selects ModifyInfoActivity as the
	 * back target, and 4, 5 and 6 select WXEntryActivity plus the third-party extras.
	 */
	private int		page;			// 11,4,5,6
	/**
	 * These four hold the third-party extras. They are read only for pages 4, 5 and 6, stay null
	 * otherwise, and are forwarded unchanged to the code screen.
	 */
	private String	onlyKey;
	private String	photoUrl;
	private String	nickName;
	private String	uniqueKey;
	private String	phone;
	private Intent	intent;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_bind_mobile;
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
		et_number.addTextChangedListener(new MobileTextWatcher());
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("绑定手机号");
		// detailInfo carries a number to prefill. BindMobileCodeActivity sends the typed number
		// back under this key when the user goes back from it.
		page = intent.getIntExtra("whichPage", 0);
		phone = intent.getStringExtra("detailInfo");
	}

	@Override
	protected void processLogic() {
		if (page == 4 || page == 5 || page == 6) {
			onlyKey = intent.getStringExtra("onlyKey");
			photoUrl = intent.getStringExtra("thirdPhoto");
			nickName = intent.getStringExtra("thirdNickname");
			uniqueKey = intent.getStringExtra("thirdUniqueKey");
		}
		if (!TextUtils.isEmpty(phone)) {
			et_number.setText(phone);
			// Puts the cursor after the last character of the prefilled number, so an 11-digit
			// number leaves it at position 11.
			et_number.setSelection(phone.length());
		}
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
		// Only pages 11, 4, 5 and 6 have a back target. For any other page value, including the
		// default 0, the back button starts nothing.
		if (page == 11) {
			Intent intent = new Intent(this, ModifyInfoActivity.class);
			startActivity(intent);
			pageSwitch();
		} else if (page == 4 || page == 5 || page == 6) {
			Intent intent = new Intent(this, WXEntryActivity.class);
			startActivity(intent);
			pageSwitch();
		}
	}

	private void next() {
		// Trimmed, so input made only of spaces counts as empty and gets the empty-number dialog
		// rather than the format check.
		mobile = et_number.getText().toString().trim();
		if (TextUtils.isEmpty(mobile)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "手机号码不可以为空");
			dialog.show();
		} else if (PromptManager.isMobile(mobile)) {
			// The reply comes back through onAPISuccess with request code BIND_SEND_CODE. mobile
			// is kept in the field so that callback forwards the exact number checked here.
			api.bindSendCode(mobile, this);
		} else {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "手机号码格式不正确");
			dialog.show();
		}

	}

	@Override
	public void onAPISuccess(int requestCode, Object code, Object obj) {
		// The status code arrives as an Object, and the cast requires it to be a String.
		String num = (String) code;
		switch (requestCode) {
		case API.BIND_SEND_CODE: // result of bindSendCode
			// Status 1 moves on to code entry, 2 means the number is already in use and 5 means
			// the daily SMS limit is reached. Any other value, including null, shows a generic
			// failure toast.
			if ("1".equals(num)) {
				Intent intent = new Intent(this, BindMobileCodeActivity.class);
				intent.putExtra("mobile", mobile);
				intent.putExtra("whichPage", page);
				if (page == 4 || page == 5 || page == 6) {
					intent.putExtra("thirdPhoto", photoUrl);
					intent.putExtra("thirdNickname", nickName);
					intent.putExtra("onlyKey", onlyKey);
					intent.putExtra("thirdUniqueKey", uniqueKey);
				}
				startActivity(intent);
				pageSwitch();
			} else if ("2".equals(num)) {
				showCommonDialog("提示", "手机号码已经被使用");
			} else if ("5".equals(num)) {
				showCommonDialog("提示", ".今日短信发送量到达上线");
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
		public void afterTextChanged(Editable arg0) {
			// Reads the field itself rather than the Editable argument. The clear button shows
			// only when the trimmed text is non-empty, so a field holding only spaces hides it.
			String mobile = et_number.getText().toString().trim();
			if (TextUtils.isEmpty(mobile)) {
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
}
