/*
 * Runs the first registration screen: it reads a mobile number, rejects it locally if it is empty
 * or fails PromptManager.isMobile, and otherwise asks the server whether it is already registered.
 * On a "1" answer it requests an SMS code straight away. Only when that send also answers "1" does
 * it open RegisterCodeActivity. Both answers come back through onAPISuccess, told apart by flag.
 * whichPage comes from the starting intent and is passed on both forward and back to
 * WXEntryActivity.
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

public class RegisterMobileActivity extends BaseActivity implements View.OnClickListener, API.Listener {

	private Button btn_back, btn_next;
	private TextView tv_title;
	private EditText et_number;
	private ImageButton ib_delete;
	private API api;
	private int whichPage;
	private Intent intent;
	/**
	 * Set only in next(), so the callbacks and RegisterCodeActivity get the number as it was when
	 * next was last pressed, not later edits.
	 */
	private String mobile;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_register_mobile;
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
		et_number.addTextChangedListener(new PhoneTextWatcher());
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("注册");
		whichPage = intent.getIntExtra("whichPage", 0);
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete:
			// Clearing the field fires PhoneTextWatcher, which hides this delete button because
			// the text is now empty.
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
		Intent intent = new Intent(this, WXEntryActivity.class);
		intent.putExtra("whichPage", whichPage);
		startActivity(intent);
		pageSwitch();
	}

	private void next() {
		mobile = et_number.getText().toString().trim();
		// The empty check runs before the format check, and both run on the trimmed text, so "  "
		// gets the empty-number dialog.
		if (TextUtils.isEmpty(mobile)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "请先输入手机号码！");
			dialog.show();
		} else if (!PromptManager.isMobile(mobile)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "输入的手机号码格式不正确！");
			dialog.show();
		}else{
			// The answer arrives in onAPISuccess as REGISTER_CHECK_MOBILE.
			api.registerCheckMobile(mobile,this);
		}
	}

	@Override
	public void onAPISuccess(int flag, Object result, Object data) {
		// A null result for the mobile check only turns the number red. A null result for the code
		// send does nothing.
		if(null != result){
			switch (flag) {
			case API.REGISTER_CHECK_MOBILE:
				String value = (String) result;
				// On REGISTER_CHECK_MOBILE with "1", the send-code request follows at once; its answer comes back
				// as REGISTER_SEND_CODE.
				if("1".equals(value)){
					// The correct icon marks the number as accepted. The next edit swaps it back
					// to user_delete through PhoneTextWatcher.
					ib_delete.setBackgroundResource(R.drawable.correct);
					api.registerSendCode(mobile,this);
				}else if ("2".equals(value)) {
					showCommonDialog("提示", "手机号码已注册");
					et_number.setTextColor(getResources().getColor(R.color.red));
				}
				break;
			case API.REGISTER_SEND_CODE:
				String value_next = (String)result;
				// "2" is also read here as an already-registered number. Any value other than 1, 5
				// or 2 gives the generic send-failure dialog.
				if("1".equals(value_next)){
					showToast_Short("发送成功");
					Intent intent = new Intent(this, RegisterCodeActivity.class);
					intent.putExtra("registerMobile",mobile);
					intent.putExtra("whichPage",whichPage);
					startActivity(intent);
					pageSwitch();
				}else if ("5".equals(value_next)) {
					showCommonDialog("提示","当日发送量到达上线");
				}else if("2".equals(value_next)){
					showCommonDialog("提示", "手机号码已注册");
				}
				else{
					showCommonDialog("提示", "发送失败");
				}
				break;

			default:
				break;
			}
		}else if(flag == API.REGISTER_CHECK_MOBILE){
			et_number.setTextColor(getResources().getColor(R.color.red));
		}
	}

	private class PhoneTextWatcher implements TextWatcher {
		@Override
		public void afterTextChanged(Editable s) {
			// Every edit restores the delete icon and hides it when the trimmed text is empty, so
			// a field of only spaces hides it. It also clears the red colour set for a rejected
			// number.
			ib_delete.setBackgroundResource(R.drawable.user_delete);
			String phone = et_number.getText().toString().trim();
			if(TextUtils.isEmpty(phone)){
				ib_delete.setVisibility(View.INVISIBLE);
			}else{
				ib_delete.setVisibility(View.VISIBLE);
			}
			et_number.setTextColor(getResources().getColor(R.color.text_black3));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			
		}
	}

}
