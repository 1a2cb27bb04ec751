/*
 * Lets a signed-in user change the password through three fields, for the old, the new and the
 * repeated password. complete() checks them before calling api.resetPassword with the old and new
 * values and the stored unique key. onAPISuccess turns the server code into either a toast and
 * closing the screen, or a dialog. The TextWatchers show each field's clear button only while the
 * field has non-blank text, and the new and repeat watchers both work out again whether the two
 * new entries match, shown through the repeat clear button's background.
 */
package com.elretor.jkty.ui.activity;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.common.API;
import com.elretor.jkty.utils.PromptManager;

/**
 * 修改密码
 *
 */
public class ModifyPSWActivity extends BaseActivity implements View.OnClickListener, API.Listener{
	
	/** 返回按钮 */
	private Button btn_back;
	/** 页面标题 */
	private TextView tv_title;
	/** 旧密码数据 */
	private EditText et_old;
	/** 旧密码删除按钮 */
	private ImageButton ib_delete_old;
	/** 新密码数据 */
	private EditText et_psw;
	/** 新密码删除按钮 */
	private ImageButton ib_delete_psw;
	/** 重复密码数据 */
	private EditText et_rpsw;
	/** 重复密码删除按钮 */
	private ImageButton ib_delete_rpsw;
	/** 确认按钮 */
	private Button btn_complete;
	
	private API api;

	@Override
	protected int getContentViewId() {
		return R.layout.activity_modify_psw;
	}

	@Override
	protected void init() {
		api = API.getInstance(this);
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		et_old = (EditText) findViewById(R.id.et_old);
		ib_delete_old = (ImageButton) findViewById(R.id.ib_delete_old);
		et_psw = (EditText) findViewById(R.id.et_psw);
		ib_delete_psw = (ImageButton) findViewById(R.id.ib_delete_psw);
		et_rpsw = (EditText) findViewById(R.id.et_rpsw);
		ib_delete_rpsw = (ImageButton) findViewById(R.id.ib_delete_rpsw);
		btn_complete = (Button) findViewById(R.id.btn_complete);
	}

	@Override
	protected void setListener() {
		// Makes onAPISuccess receive the resetPassword result.
		api.setListener(this);
		
		btn_back.setOnClickListener(this);
		ib_delete_old.setOnClickListener(this);
		ib_delete_psw.setOnClickListener(this);
		ib_delete_rpsw.setOnClickListener(this);
		btn_complete.setOnClickListener(this);
		et_old.addTextChangedListener(new OldTextWatcher());
		et_psw.addTextChangedListener(new NewTextWatcher());
		et_rpsw.addTextChangedListener(new RnewTextWatcher());
	}

	@Override
	protected void initData() {
		tv_title.setText("修改密码");
	}

	@Override
	protected void processLogic() {

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 删除新密码
		case R.id.ib_delete_psw:
			et_psw.setText("");
			break;
		// 删除重复密码
		case R.id.ib_delete_rpsw:
			et_rpsw.setText("");
			break;
		// 确定按钮修改密码
		case R.id.btn_complete:
			complete();
			break;
		// 删除旧密码
		case R.id.ib_delete_old:
			et_old.setText("");
			break;
		// 返回
		case R.id.btn_back:
			goBack();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Closes the screen without sending anything; pageSwitch runs after finish.
	 */
	private void goBack(){
		finish();
		pageSwitch();
	}
	
	/** 修改密码 **/
	private void complete(){
		// All three inputs are trimmed, so leading or trailing spaces are neither checked nor
		// sent.
		String oldPSW = et_old.getText().toString().trim();
		String newPSW = et_psw.getText().toString().trim();
		String newRPSW = et_rpsw.getText().toString().trim();
		
		// The checks run in order and only the first failure is shown; for example old "abc" with
		// new and repeat both empty gives the new-password-empty dialog, not the repeat one.
		if (TextUtils.isEmpty(oldPSW)) {
			showCommonDialog("提示", "旧密码输入为空");
		}else if(TextUtils.isEmpty(newPSW)){
			showCommonDialog("提示", "新密码输入为空");
		}else if(TextUtils.isEmpty(newRPSW)){
			showCommonDialog("提示", "确认密码输入为空");
		}else if(!PromptManager.isPSW(newPSW)){
			showCommonDialog("提示", "密码格式不正确");
		}else if(!newPSW.equals(newRPSW)){
			showCommonDialog("提示", "两次密码输入不一致");
		}else if(!PromptManager.isPSW(newRPSW)){
			showCommonDialog("提示", "确认密码格式不正确");
		}else{
			// With no stored unique key the request is skipped and no message appears.
			String uniqueKey = AppContext.getUniqueKey();
			if(!TextUtils.isEmpty(uniqueKey)){
				api.resetPassword(this, oldPSW, newPSW, uniqueKey);
			}	
		}
	}

	@Override
	public void onAPISuccess(int requestCode, Object num, Object data) {
		String code = (String) num;
		if (code != null) {
			switch (requestCode) {
			case API.RESET_PASSWORD:
				// Code 1 closes the screen. Codes 3, 4 and 5 each get their own dialog, and any
				// other code gets a general failure dialog, which leaves the form open for another
				// try.
				if ("1".equals(code)) {
					showToast_Short("密码修改成功！");
					finish();
					pageSwitch();
				} else if("3".equals(code)){
					showCommonDialog("提示", "登陆信息错误");
				} else if("4".equals(code)){
					showCommonDialog("提示", "原密码错误");
				} else if("5".equals(code)){
					showCommonDialog("提示", "新密码错误");
				} else {
					showCommonDialog("提示", "修改失败");
				}
				break;
			}
		}
	}
	
	/**
	 * Shows the old-password clear button only while the trimmed text is non-empty, so spaces
	 * alone keep it hidden.
	 */
	private class OldTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String oldPSW = et_old.getText().toString().trim();
			if (TextUtils.isEmpty(oldPSW)) {
				ib_delete_old.setVisibility(View.GONE);
			} else {
				ib_delete_old.setVisibility(View.VISIBLE);
			}
		}

	}
	
	/**
	 * Runs when the new password changes. It toggles its own clear button and marks the repeat
	 * field again, since a match depends on both fields.
	 */
	private class NewTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String newPSW = et_psw.getText().toString().trim();
			String newRPSW = et_rpsw.getText().toString().trim();
			if (TextUtils.isEmpty(newPSW)) {
				ib_delete_psw.setVisibility(View.GONE);
			} else {
				ib_delete_psw.setVisibility(View.VISIBLE);
			}

			// ib_delete_rpsw also serves as the match indicator through its background. On a
			// mismatch only the background changes, so the button stays hidden if the repeat field
			// is empty.
			if (TextUtils.isEmpty(newRPSW) || !newPSW.equals(newRPSW)) {
				ib_delete_rpsw.setBackgroundResource(R.drawable.error);
			} else {
				ib_delete_rpsw.setVisibility(View.VISIBLE);
				ib_delete_rpsw.setBackgroundResource(R.drawable.correct);
			}
		}

	}
	
	/**
	 * Mirrors NewTextWatcher for the repeat field: visibility follows the repeat text, and the
	 * background shows error unless the new password is non-empty and equal to the repeat.
	 */
	private class RnewTextWatcher implements TextWatcher{
		@Override
		public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
				int arg3) {

		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {

		}

		@Override
		public void afterTextChanged(Editable s) {
			String newPSW = et_psw.getText().toString().trim();
			String newRPSW = et_rpsw.getText().toString().trim();
			if (TextUtils.isEmpty(newRPSW)) {
				ib_delete_rpsw.setVisibility(View.GONE);
			} else {
				ib_delete_rpsw.setVisibility(View.VISIBLE);
			}

			if (TextUtils.isEmpty(newPSW) || !newPSW.equals(newRPSW)) {
				ib_delete_rpsw.setBackgroundResource(R.drawable.error);
			} else {
				ib_delete_rpsw.setVisibility(View.VISIBLE);
				ib_delete_rpsw.setBackgroundResource(R.drawable.correct);
			}
		}

	}

}
