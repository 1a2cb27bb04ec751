/*
 * Two-button confirmation dialog. setText fills in the title, the message and both button labels,
 * and setOnSelectedListener registers the receiver. onClick reports which button was pressed and
 * then dismisses. The listener is optional; without one, both buttons just close the dialog.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.jkty.R;

/**
 * 公用确认dialog，取消/确定两个按钮
 */
public class CommonDialog_2 extends Dialog implements View.OnClickListener {

	private TextView tv_dialog_title, tv_dialog_message;
	private Button btn_dialog_cancel, btn_dialog_sure;
	/**
	 * Null until setOnSelectedListener is called. A later call replaces the earlier listener.
	 */
	private IDialogSelected listener;

	public CommonDialog_2(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_common_2);

		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_dialog_message = (TextView) findViewById(R.id.tv_dialog_message);
		btn_dialog_cancel = (Button) findViewById(R.id.btn_dialog_cancel);
		btn_dialog_sure = (Button) findViewById(R.id.btn_dialog_sure);

		btn_dialog_cancel.setOnClickListener(this);
		btn_dialog_sure.setOnClickListener(this);
	}

	public void setText(String title, String message, String cancelText, String sureText) {
		tv_dialog_title.setText(title);
		tv_dialog_message.setText(message);
		btn_dialog_cancel.setText(cancelText);
		btn_dialog_sure.setText(sureText);
	}

	public void setOnSelectedListener(IDialogSelected listener) {
		this.listener = listener;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_dialog_sure:
				if (listener != null) {
					listener.onSure();
				}
				break;
			case R.id.btn_dialog_cancel:
				if (listener != null) {
					listener.onCancel();
				}
				break;

			default:
				break;
		}
		// Dismiss comes after the callback, so the listener runs while the dialog is still
		// showing.
		dismiss();
	}

	/**
	 * onCancel fires only for the cancel button. Closing the dialog any other way, such as with
	 * the back key, calls neither method.
	 */
	public interface IDialogSelected {
		void onSure();

		void onCancel();
	}
}
