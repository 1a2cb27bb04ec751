/*
 * Handles the code step of password recovery. It sends an SMS code to the mobile number, checks
 * the code the user types, and on success opens FindPSWActivity with the mobile number, the code
 * and whichPage. A 60-second countdown on the code button is driven by repeated delayed messages
 * to a main-thread Handler. The countdown starts by itself unless the screen was opened with
 * goback 8. Send and check results both come back through onAPISuccess and are told apart by
 * request code.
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

/**
 * 修改密码验证码界面（验证码界面公用）
 */
@SuppressLint("ResourceAsColor")
public class FindPSWCodeActivity extends BaseActivity implements View.OnClickListener,API.Listener {
	
	private Button btn_back , btn_code,btn_next ;
	private TextView tv_title ;
	private EditText et_code ;
	//varible
	private String currentCode,mobile ;
	private int goback ;
	private Intent intent ;
	private API api ;
	private int whichPage;
	@Override
	protected int getContentViewId() {
		return R.layout.activity_bind_mobile_code ;
	}

	@Override
	protected void init() {
		intent = getIntent() ;
		api = API.getInstance(this) ;
		whichPage = intent.getIntExtra("whichPage", 0);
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
		api.setListener(this) ;
	}

	@Override
	protected void initData() {
		tv_title.setText("找回密码");
		goback = intent.getIntExtra("goback", 0);
		mobile = intent.getStringExtra("mobile") ;
	}

	@Override
	protected void processLogic() {
		// goback is 8 when FindPSWActivity sends the user back. In that case no countdown starts
		// and the code button keeps its normal state.
		if (8 != goback) {
			countDown(1,0);
			btn_code.setBackgroundResource(R.drawable.bgdjs);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_next:
			next() ;
			break;
		case R.id.btn_code:
			getCode() ;
			break;
		case R.id.btn_back:
			goBack() ;
			break;
		}
		
	}
	
	/**
	 * 点击获取验证码
	 */
	private void getCode() {
		// The countdown starts before the request is made, so the button becomes unclickable on
		// the first tick even if the send later fails.
		countDown(1, 0);
		btn_code.setBackgroundResource(R.drawable.bgdjs);
		api.findpwdSendCode(mobile,this) ;
	}
	
	private void goBack() {
		Intent intent = new Intent(this,FindPSWMobileActivity.class) ;
		intent.putExtra("whichPage", whichPage);
		startActivity(intent);pageSwitch();
		
	}

	/**
	 * 下一界面
	 */
	private void next() {
		// The checked code is kept so the FINDPWD_CHECK_CODE callback can forward exactly this value.
		currentCode =  et_code.getText().toString().trim() ;
		if (!TextUtils.isEmpty(currentCode)) {
			api.findpwdCheckCode(mobile,currentCode,this) ;
		}else {
			showCommonDialog("提示", "验证码不可以为空");
		}
	}

	@Override
	public void onAPISuccess(int requestCode, Object codeObj, Object data) {
		if (codeObj != null) {
			String num = (String) codeObj;
			switch (requestCode) {
			// FINDPWD_SEND_CODE sends the code. "2" means the number is already in use and "5" means the
			// daily SMS limit was reached. Other codes show a generic failure.
			case API.FINDPWD_SEND_CODE:
				if ("1".equals(num)) {
					showToast_Short("发送成功");
				} else if ("2".equals(num)) {
					showCommonDialog("提示", "手机号码已经被使用") ;
				}else if ("5".equals(num)) {
					showCommonDialog("提示", "今日短信发送量到达上线") ;
				} else {
					showCommonDialog("提示", "发送验证码失败") ;
				} 
				break;
			// Any code other than "1" only shows a toast and leaves the user on this screen to try
			// again.
			case API.FINDPWD_CHECK_CODE:
				if ("1".equals(num)) {
					showToast_Short("验证成功");
					Intent intent = new Intent(this,FindPSWActivity.class) ;
					intent.putExtra("mobile", mobile) ;
					intent.putExtra("code", currentCode) ;
					intent.putExtra("whichPage", whichPage);
					startActivity(intent) ;
					pageSwitch() ;
				} else {
					showToast_Short("验证失败");
				} 
				break;
			}
		}
	}
	
	//handler 计数器
	
	private int count = 60 ;
	
	/**
	 * The Handler is created along with the activity on the main thread, so handleMessage runs
	 * there and can update the button even though messages are posted from a worker thread.
	 */
	Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				// Each tick shows the current value and then decrements it, so 60, 59 ... 1 appear
				// one second apart. The tick after 1 sees count 0, makes the button clickable
				// again and resets count to 60 for the next run.
				if (count > 0) {
					btn_code.setText(String.valueOf(count--)+"");
					btn_code.setClickable(false) ;
					countDown(1, 1000);
				} else if (count == 0) {
					btn_code.setClickable(true) ;
					btn_code.setBackgroundResource(R.drawable.bghuoqu);
					btn_code.setText("重新获取");
					count = 60 ;
				}
				
				break;
			}
		}
		
	};
	private void countDown(final int what, final int delayMillis) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// The new thread only queues the delayed message; the wait and the handling both
				// happen on the Handler's thread.
				handler.sendEmptyMessageDelayed(what, delayMillis);
			}
		}).start();
	}

	@Override
	protected void onDestroy() {
		// 倒计时的消息随页面一起清除
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}
}
