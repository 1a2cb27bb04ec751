/*
 * Runs the second registration screen: it takes the mobile number passed in as registerMobile,
 * lets the user request an SMS code, and sends the typed code to the server for checking. The
 * resend button shows a 60-second countdown. The handler reposts message 1 to itself every second
 * until count reaches zero, then re-enables the button and resets count. Server answers come back
 * through onAPISuccess, told apart by flag. A "1" from the code check opens RegisterActivity,
 * carrying the mobile, the code and whichPage.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.common.API;
import com.elretor.jkty.ui.dialog.CommonDialog;

public class RegisterCodeActivity extends BaseActivity implements View.OnClickListener, API.Listener {

	private Button btn_back, btn_code, btn_next;
	private TextView tv_title;
	private EditText et_code;
	private Intent intent;
	private String mobile, code;
	private int goback, whichPage;
	private API api;
	/**
	 * Seconds left on the resend countdown. The handler shows it on btn_code and decrements it,
	 * and resets it to 60 once it reaches zero.
	 */
	private int count = 60;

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
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_code.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		et_code.addTextChangedListener(new CodeTextWatcher());
		api.setListener(this);
	}

	@Override
	protected void initData() {
		tv_title.setText("注册");
		mobile = intent.getStringExtra("registerMobile");
		goback = intent.getIntExtra("goback", 0);
		whichPage = intent.getIntExtra("whichPage", 0);
	}

	@Override
	protected void processLogic() {
		// When goback is 7, no countdown starts on entry. RegisterMobileActivity sends no goback
		// extra, so 0 is read and the countdown starts at once, because that screen has just sent
		// the code.
		if (7 != goback) {
			countDown(1, 0);
			btn_code.setBackgroundResource(R.drawable.bgdjs);
		}
	}

	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				if (count > 0) {
					// Trace: with count 60 the button shows "60" and count becomes 59. Each pass
					// reposts after 1000 ms, so the text runs from 60 down to 1, and the 61st
					// message finds count at 0 and restores the button.
					btn_code.setText(new StringBuilder(String.valueOf(count--)).toString());
					btn_code.setClickable(false);
					countDown(1, 1000);
				} else if (count == 0) {
					btn_code.setClickable(true);
					btn_code.setBackgroundResource(R.drawable.bghuoqu);
					btn_code.setText("重新发送");
					// Resetting here lets the next getCode run a full 60-second countdown.
					count = 60;
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * 
	 * @param what
	 *            消息标识符
	 * @param delayMillis
	 *            延时时间
	 */
	private void countDown(final int what, final int delayMillis) {
		// The thread only queues a delayed message. The handler was created with the activity's
		// thread Looper, so handleMessage and the button updates run on the UI thread.
		new Thread(new Runnable() {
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
		Intent intent = new Intent(this, RegisterMobileActivity.class);
		intent.putExtra("whichPage", whichPage);
		startActivity(intent);
		pageSwitch();
	}

	private void getCode() {
		// The countdown starts before the request is made, so the button stays locked whatever the
		// server answers.
		countDown(1, 0);//开启倒计时
		btn_code.setBackgroundResource(R.drawable.bgdjs);//设置背景
		api.registerSendCode(mobile, this);//发送短信
	}

	private void next() {
		// Trimming makes input of only spaces count as empty, which shows the dialog instead of
		// calling the server.
		code = et_code.getText().toString().trim();
		if (TextUtils.isEmpty(code)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "验证码为空");
			dialog.show();
		} else {
			// The server answer comes back through onAPISuccess with REGISTER_CHECK_CODE.
			api.registerCheckCode(mobile, code, this);
		}
	}

	@Override
	public void onAPISuccess(int flag, Object result, Object data) {
		// A null result is dropped for every flag, so the user sees nothing.
		if (null != result) {
			switch (flag) {
			case API.REGISTER_SEND_CODE:
				 //1表示发送成功；5表示当日发送量到达上线
				String value = (String) result;
				// The countdown keeps running whichever of these branches is taken.
				if ("1".equals(value)) {
					showToast_Lang("发送成功");
				} else if ("5".equals(value)) {
					showCommonDialog("提示", "当日发送量到达上线");
				} else {
					showCommonDialog("提示", "发送失败");
				}
				break;
			case API.REGISTER_CHECK_CODE:
				//1：成功，2：发送 失败，3：验证码过期
				String register = (String) result;
				// Any value other than 1, 2 or 3 shows nothing and keeps the user on this screen.
				if ("1".equals(register)) {
					showToast_Short("验证码正确");
					Intent intent = new Intent(this, RegisterActivity.class);
					intent.putExtra("registerMobile", mobile);
					intent.putExtra("registerCode", code);
					intent.putExtra("whichPage", whichPage);
					startActivity(intent);
					pageSwitch();
				} else if("2".equals(register)){
					showCommonDialog("提示", "发送失败");
				}else if ("3".equals(register)) {
					showCommonDialog("提示", "验证码过期");
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * Each edit resets the code field to the normal text_black3 colour. The other two callbacks do
	 * nothing.
	 */
	private class CodeTextWatcher implements TextWatcher {

		@Override
		public void afterTextChanged(Editable s) {
			et_code.setTextColor(getResources().getColor(R.color.text_black3));
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

	}

	@Override
	protected void onDestroy() {
		// 倒计时的消息随页面一起清除
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
