/*
 * Collects feedback text and shows how many of 100 characters remain as the user types. It sends
 * the text together with the stored mobile number through the shared API instance. The result
 * returns through onAPISuccess, which clears the field on success.
 */
package com.elretor.jkty.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.common.API;
import com.elretor.jkty.utils.SharedPeferencesUtils;

/**
 * 反馈
 */
public class FeedBackActivity extends BaseActivity implements View.OnClickListener,API.Listener {
	//view
	private Button btn_back,btn_send ;
	private TextView tv_title ,tv_number;
	private EditText et_content ;
	//tool
	private API api ;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_feedback ;
	}

	@Override
	protected void init() {
		api = API.getInstance(this) ;
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_content = (EditText) findViewById(R.id.et_content);
		btn_send= (Button) findViewById(R.id.btn_send);
		tv_number = (TextView) findViewById(R.id.tv_number);
		
	}

	@Override
	protected void setListener() {
		// Registering this activity as the API listener routes request results to onAPISuccess.
		api.setListener(this) ;
		btn_back.setOnClickListener(this);
		btn_send.setOnClickListener(this);
		et_content.addTextChangedListener(new ContentTextWatcher());
	}

	@Override
	protected void initData() {
		tv_title.setText("反馈");
		
	}

	@Override
	protected void processLogic() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_send:
			send() ;
			break;
		case R.id.btn_back:
			finish();pageSwitch();
			break;
		}
	}

	/**
	 * 发送反馈内容
	 */
	private void send() {
		// The content is trimmed first, so input made only of spaces counts as empty and nothing
		// is sent.
		String content  = et_content.getText().toString().trim() ;
		if (TextUtils.isEmpty(content)) {
			showToast_Short("反馈内容为空");
		}else {
			// The mobile number comes from shared preferences and falls back to an empty string
			// when none is stored.
			String mobile = SharedPeferencesUtils.getString(this, "mobile", "") ;
			api.feedback(mobile,content,this) ;
		}
	}

	@Override
	public void onAPISuccess(int requestCode, Object codeObj, Object data) {
		if (codeObj != null) {
			String num = (String) codeObj;
			switch (requestCode) {
			// API.FEEDBACK is the feedback call. Only "1" counts as success, and any other code
			// shows the failure dialog. A null code is ignored.
			case API.FEEDBACK:
				if ("1".equals(num)) {
					showToast_Short("反馈成功");
					et_content.setText("");
				} else  {
					showCommonDialog("提示", "反馈失败");
				} 
				break;
			default:
				break;
			}
		}
	}
	
	
	private class ContentTextWatcher implements TextWatcher{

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
			// The count uses the trimmed text, so leading and trailing spaces do not use up the
			// allowance. For example, "hello" has length 5, so the label shows 100 - 5 = 95.
			String content = et_content.getText().toString().trim() ;
			if (TextUtils.isEmpty(content)) {
				tv_number.setText("100");
			}else {
				int length = content.length() ;
				// Above 100 characters the label is not updated and keeps its last value.
				if (length <= 100) {
					tv_number.setText(100-length+"");
				}
			}
		}
		
		
	}

}
