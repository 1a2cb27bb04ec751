/*
 * Lets the user edit one profile value (name, age, phone number or ID number) and hands the
 * trimmed text back to the calling screen. The caller picks the field with the "whichPage" extra
 * (111 to 114) and may prefill it with "detailInfo". processLogic uses that page code to set the
 * title, hint and keyboard type. complete() returns the text under "detailInfo" with a result code
 * equal to the page code. A text watcher shows the clear button only while the field has non-blank
 * text.
 */
package com.elretor.jkty.ui.activity;

import android.content.Intent;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.ui.dialog.CommonDialog;

/*
 * 信息填写页面
 */
public class MyDetailInfoActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Captured in init so initData can read the extras; initData depends on init having run first.
	 */
	private Intent intent;

	/**
	 * Holds the "whichPage" extra, which is also reused as the result code; any value outside 111
	 * to 114, including the default 0, leaves the layout's default title and hint and returns no
	 * result.
	 */
	private int page;

	private EditText et_detail;

	private TextView tv_title;

	private Button btn_back;

	private Button btn_right;

	private ImageButton ib_delete;

	/**
	 * Prefill value only; complete() reads the field again and does not update this.
	 */
	private String detailInfo; // 信息内容，如昵称、手机号等

	@Override
	protected int getContentViewId() {
		return R.layout.activity_detail_info;
	}

	@Override
	protected void init() {
		intent = getIntent();
	}

	@Override
	protected void initView() {
		btn_back = (Button) findViewById(R.id.btn_back);
		tv_title = (TextView) findViewById(R.id.tv_title);
		btn_right = (Button) findViewById(R.id.btn_right);
		ib_delete = (ImageButton) findViewById(R.id.ib_delete);
		et_detail = (EditText) findViewById(R.id.et_detail);
		btn_right.setVisibility(View.VISIBLE);
		btn_right.setText(getString(R.string.sure));
	}

	@Override
	protected void setListener() {
		btn_back.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		ib_delete.setOnClickListener(this);
		et_detail.addTextChangedListener(new DetailInfoTextWatcher());
	}

	@Override
	protected void initData() {
		page = intent.getIntExtra("whichPage", 0);// 哪个页面
		detailInfo = intent.getStringExtra("detailInfo");// 信息内容，如昵称、手机号等
	}

	@Override
	protected void processLogic() {
		if (!TextUtils.isEmpty(detailInfo)) {
			et_detail.setText(detailInfo);
			// Puts the cursor after the prefilled text, e.g. "Tom" places it at index 3.
			et_detail.setSelection(detailInfo.length());
		}
		switch (page) {
		case 111:// 昵称入口
			tv_title.setText("姓名");
			et_detail.setHint("请设置您的姓名");
			break;
		case 112:// 年龄入口
			tv_title.setText("年龄");
			et_detail.setHint("请设置您的年龄");
			et_detail.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 113:// 手机号入口
			tv_title.setText("手机号");
			et_detail.setHint("请设置您的手机号");
			et_detail.setInputType(InputType.TYPE_CLASS_NUMBER);
			break;
		case 114:// 身份证号入口
			tv_title.setText("证件号");
			et_detail.setHint("请设置您的证件号");
			// Keeps a general text keyboard, unlike the numeric keyboard used for age and phone
			// number.
			et_detail.setInputType(InputType.TYPE_CLASS_TEXT);
			break;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ib_delete:
			et_detail.setText("");
			break;
		case R.id.btn_back:
			// Leaves without calling setResult, so the caller gets the default cancelled result
			// and no data.
			finish();
			pageSwitch();
			break;
		case R.id.btn_right:
			complete();
			break;
		}
	}

	/**
	 * 完成
	 */
	private void complete() {
		// Trimmed, so input of only spaces counts as empty and shows the dialog instead of
		// returning.
		String detailInfo = et_detail.getText().toString().trim();
		if (!TextUtils.isEmpty(detailInfo)) {
			Intent intent = new Intent();
			// The result code equals the page code, e.g. the age screen returns 112 with the text
			// in "detailInfo"; an unmatched page still finishes but sets no result.
			switch (page) {
			case 111:// 昵称入口
				tv_title.setText("姓名");
				intent.putExtra("detailInfo", detailInfo);
				setResult(111, intent);
				break;
			case 112:// 年龄入口
				tv_title.setText("年龄");
				intent.putExtra("detailInfo", detailInfo);
				setResult(112, intent);
				break;
			case 113:// 手机号入口
				tv_title.setText("手机号");
				intent.putExtra("detailInfo", detailInfo);
				setResult(113, intent);
				break;
			case 114:// 身份证号入口
				tv_title.setText("证件号");
				intent.putExtra("detailInfo", detailInfo);
				setResult(114, intent);
				break;
			}
			finish();
			pageSwitch();
		} else {
			// On empty input the screen stays open so the user can keep typing.
			CommonDialog dialog = new CommonDialog(this);
			dialog.setText("提示", "输入内容为空");
			dialog.show();
		}
	}

	/**
	 * 填写信息的TextWatcher
	 * 
	 */
	private class DetailInfoTextWatcher implements TextWatcher {

		/**
		 * Uses the trimmed text, so "  " hides the button; GONE also frees its layout space.
		 */
		@Override
		public void afterTextChanged(Editable arg0) {
			String detailInfo = et_detail.getText().toString().trim();
			if (TextUtils.isEmpty(detailInfo)) {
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
