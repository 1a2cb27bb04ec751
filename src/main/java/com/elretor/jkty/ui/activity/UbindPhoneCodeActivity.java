/*
 * Verifies the phone number that is already bound with an SMS code before the user may bind a new
 * one. initData reads the number and the caller's whichPage value from the launching Intent, and
 * the code button runs a 60-second countdown through the handler. getCode requests a code and next
 * sends the typed code for checking. onAPISuccess maps each reply's result string to a toast or
 * dialog, or, once the check passes, opens BindMobileActivity with the page and number.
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

import com.elretor.jkty.R;
import com.elretor.jkty.common.API;

/*
 * 修改绑定手机验证页面
 */
public class UbindPhoneCodeActivity extends BaseActivity implements View.OnClickListener, API.Listener {

	private Button btn_back;
	private TextView tv_title;

	// 发送验证码
	private EditText et_code;
	private Button btn_code;
	private Button btn_next;

	private Intent intent;
	private String mobile;
	private int page;
	private String currentCode;// 当前输入的验证码

	private API api;
	// 验证码倒计时操作
	private int count = 60;
	/**
	 * The handler is created on the main thread, so each countdown tick updates btn_code on the UI
	 * thread even though countDown posts from a worker thread.
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick shows count and then decrements it: a fresh start shows 60, 59, … down
				// to 1, then the message after 1 finds count at 0 and restores the button.
				if (count > 0) {
					btn_code.setText(new StringBuilder(String.valueOf(count--))
							.toString());
					// 点击后按钮不可点击
					btn_code.setClickable(false);
					// Each tick schedules the next one a second later, so the countdown runs until
					// count reaches 0 or onDestroy drops the pending message.
					countDown(1, 1000);
				} else if (count == 0) {
					// 如果倒数为0 ，计时按钮可以点击状态，按钮背景样式改变，count还原为60；
					btn_code.setClickable(true);
					btn_code.setBackgroundResource(R.drawable.bghuoqu);
					btn_code.setText("重新获取");
					// Resetting to 60 lets the next getCode start a full countdown; while count is
					// above 0 the button is unclickable, so a second countdown cannot overlap.
					count = 60;
				}
				break;
			default:
				break;
			}
		}
	};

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
		api.setListener(this);

	}

	@Override
	protected void initData() {
		tv_title.setText("修改绑定手机");
		mobile = intent.getStringExtra("mobile");
		page = intent.getIntExtra("whichPage", 0);
	}

	@Override
	protected void processLogic() {
		// The countdown starts as soon as the page opens, with no delay; here the button is only
		// restyled and no code is requested.
		countDown(1, 0);
		btn_code.setBackgroundResource(R.drawable.bgdjs);
	}

	// 定义一个倒计时的函数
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
		case R.id.btn_back:
			goBack();
			break;
		case R.id.btn_code:
			getCode();
			break;
		case R.id.btn_next:
			next();
			break;

		default:
			break;
		}
	}

	private void goBack() {
		Intent intent = new Intent(this, ModifyInfoActivity.class);
		startActivity(intent);
		pageSwitch();
	}

	private void next() {
		currentCode = et_code.getText().toString().trim();
		// The code is trimmed first, so input made only of spaces counts as empty and never
		// reaches the server.
		if (TextUtils.isEmpty(currentCode)) {
			showCommonDialog("提示", "验证码输入为空");
		} else {
			api.ubindCheckCode(mobile, currentCode, this);
		}
	}

	private void getCode() {
		countDown(1, 0);
		btn_code.setBackgroundResource(R.drawable.bgdjs);// 点击获取验证码后，倒计时按钮变为不可点击状态：
		api.ubindSendCode(mobile, this);// 获取短信验证码(手机号已绑定)
	}

	@Override
	public void onAPISuccess(int requestCode, Object code, Object data) {
		// A null result code is ignored, and the code object is expected to be a String for both
		// request types.
		if (code != null) {
			String result = (String) code;
			switch (requestCode) {
			case API.SEND_CODE_UBIND:
				if ("1".equals(result)) {
					showToast_Lang("发送成功");
				} else if ("2".equals(result)) {
					showCommonDialog("提示", "手机号码已经被使用");
				} else if ("5".equals(result)) {
					showCommonDialog("提示", "今日短信发送量到达上线");
				} else {
					showToast_Lang("发送验证码失败");
				}
				break;
			case API.CHECK_CODE_UBIND:
				// Only "1" moves on to BindMobileActivity; "2" and "3" show dialogs, and any other
				// result shows nothing.
				if ("1".equals(result)) {
					Intent intent = new Intent(this, BindMobileActivity.class);
					intent.putExtra("whichPage", page);
					intent.putExtra("detailInfo", mobile);
					startActivity(intent);
					pageSwitch();
				} else if ("2".equals(result)) {
					showCommonDialog("提示", "验证码错误");
				} else if ("3".equals(result)) {
					showCommonDialog("提示", "验证码失效");
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// 倒计时的消息随页面一起清除
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
