/*
 * Handles the last step of password recovery. It takes the mobile number and the verified code
 * from the intent, checks the new password and its confirmation, and submits all three through
 * API.findPassword. Two text watchers show each clear button only while its field has text. The
 * confirmation's button also turns into a check mark once both entries match. The result arrives
 * in onAPISuccess. Back navigation returns to FindPSWCodeActivity with goback 8 so that screen
 * does not restart its countdown, and whichPage is passed to every screen opened from here.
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

/**
 * 找回密码页面
 */
public class FindPSWActivity extends BaseActivity implements View.OnClickListener,API.Listener {
	//view
	private Button btn_back ,btn_complete ;
	private TextView tv_title ;
	private EditText et_psw,et_rpsw ;
	private ImageButton ib_delete_psw,ib_delete_rpsw ;
	// tool
	private API api ;
	//varible
	private String mobile,code ,psw;
	private Intent intent ;
	private int whichPage;
	
	@Override
	protected int getContentViewId() {
		return R.layout.activity_find_psw ;
	}

	@Override
	protected void init() {
		api = API.getInstance(this) ;
		// The intent is kept in a field because initData later reads mobile and code from it, so
		// init has to run before initData.
		intent = getIntent();
		whichPage = intent.getIntExtra("whichPage", 0);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_psw = (EditText) findViewById(R.id.et_psw);
		ib_delete_psw = (ImageButton) findViewById(R.id.ib_delete_psw);
		et_rpsw = (EditText) findViewById(R.id.et_rpsw);
		ib_delete_rpsw = (ImageButton) findViewById(R.id.ib_delete_rpsw);
		btn_complete  = (Button) findViewById(R.id.btn_complete);

	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		ib_delete_psw.setOnClickListener(this);
		ib_delete_rpsw.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		et_psw.addTextChangedListener(new PTextWatcher());
		et_rpsw.addTextChangedListener(new RTextWatcher());
		api.setListener(this) ;
	}

	@Override
	protected void initData() {
		tv_title.setText("找回密码");
		mobile = intent.getStringExtra("mobile") ;
		code = intent.getStringExtra("code") ;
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
		case R.id.btn_complete:
			complete() ;
			break;
		case R.id.btn_back:
			goBack() ;
			break;
		}
		
	}
	
	/**
	 * 完成按钮提交密码
	 */
	private void complete() {
		psw = et_psw.getText().toString().trim() ;
		String rpsw = et_rpsw.getText().toString().trim() ;
		// The checks run in a fixed order and stop at the first failure, each with its own dialog:
		// empty password, empty confirmation, format via PromptManager.isPSW, then mismatch. The
		// request is sent only when all of them pass.
		if (TextUtils.isEmpty(psw)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "密码不可以为空");
			dialog.show();
		}else if (TextUtils.isEmpty(rpsw)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "确认密码不可以为空");
			dialog.show();
		}else if (!PromptManager.isPSW(psw)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "密码格式不正确");
			dialog.show();
		}else if (!psw.equals(rpsw)) {
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "两次密码不一致");
			dialog.show();
		}else {
			// mobile and code are the values handed over by FindPSWCodeActivity after its code
			// check succeeded.
			api.findPassword(this, mobile, code, psw) ;
		}
	}
	
	
	/**
	 * 返回界面
	 */
	private void goBack() {
		Intent intent = new Intent(this,FindPSWCodeActivity.class) ;
		// goback 8 makes FindPSWCodeActivity.processLogic skip its automatic countdown.
		intent.putExtra("goback", 8) ;
		intent.putExtra("whichPage", whichPage);
		startActivity(intent);pageSwitch();
		
	}

	@Override
	public void onAPISuccess(int requestCode, Object codeObj, Object data) {
		if (codeObj != null) {
			String num = (String) codeObj;
			switch (requestCode) {
			// API.FIND_PASSWORD is the password reset. "1" goes on to WXEntryActivity with whichPage, and
			// "2" to "4" show a dialog. Any other code does nothing.
			case API.FIND_PASSWORD:
				if ("1".equals(num)) {
					showToast_Short("修改成功");
					Intent intent = new Intent(this,WXEntryActivity.class) ;
					intent.putExtra("whichPage", whichPage);
					startActivity(intent);pageSwitch();
				} else if ("2".equals(num)) {
					showCommonDialog("提示", "修改失败") ;
				} else if ("3".equals(num)) {
					showCommonDialog("提示", "参数错误") ;
				} else if ("4".equals(num)) {
					showCommonDialog("提示", "验证码过期");
				} 
				break;
			default:
				break;
			}
		}
		
	}

	private class PTextWatcher implements TextWatcher{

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
			// The button is hidden when the trimmed text is empty, so a field holding only spaces
			// shows no clear button.
			String psw = et_psw.getText().toString().trim() ;
			if (TextUtils.isEmpty(psw)) {
				ib_delete_psw.setVisibility(View.GONE);
			}else {
				ib_delete_psw.setVisibility(View.VISIBLE);
			}
		}
		
	}
	
	private class RTextWatcher implements TextWatcher{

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
			String rpsw  = et_rpsw.getText().toString().trim() ;
			String psw = et_psw.getText().toString().trim() ;
			if (TextUtils.isEmpty(rpsw)) {
				ib_delete_rpsw.setVisibility(View.GONE);
			}else {
				ib_delete_rpsw.setVisibility(View.VISIBLE);
			}
			
			// This check overrides the one above. When both trimmed passwords are non-empty and
			// equal, the button is forced visible with the check mark; otherwise it shows the
			// delete icon. For example, "abc123" in both fields gives the check mark, while
			// "abc12" as the confirmation gives the delete icon. A tap still clears the
			// confirmation field whichever icon is showing.
			if (!TextUtils.isEmpty(psw) && psw.equals(rpsw)) {
				ib_delete_rpsw.setVisibility(View.VISIBLE);
				ib_delete_rpsw.setBackgroundResource(R.drawable.correct);
			}else {
				ib_delete_rpsw.setBackgroundResource(R.drawable.user_delete);
			}
		}
		
	}

}
