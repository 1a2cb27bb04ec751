/*
 * Base for a three-button bottom dialog. The constructor inflates the layout and routes every
 * button to onClick, which calls the matching abstract handler and then always dismisses.
 * Subclasses supply the three handlers.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elretor.jkty.R;

/**
 * 底部弹出的选择dialog：左按钮、右按钮、取消
 */
public abstract class BaseBottomDialog extends Dialog implements View.OnClickListener {

	private Button btn_bottom_left, btn_bottom_right, btn_bottom_cancel;

	// 弹出需要Activity作为Context
	public BaseBottomDialog(Context context) {
		super(context, R.style.Dialog);
		// A touch outside cancels the dialog without calling onCancel; only the cancel button
		// reaches that method.
		setCanceledOnTouchOutside(true);
		setContentView(R.layout.dialog_base_bottom);

		btn_bottom_left = (Button) findViewById(R.id.btn_bottom_left);
		btn_bottom_right = (Button) findViewById(R.id.btn_bottom_right);
		btn_bottom_cancel = (Button) findViewById(R.id.btn_bottom_cancel);

		btn_bottom_left.setOnClickListener(this);
		btn_bottom_right.setOnClickListener(this);
		btn_bottom_cancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_bottom_left:
				onConfirmLeft();
				break;
			case R.id.btn_bottom_right:
				onConfirmRight();
				break;
			case R.id.btn_bottom_cancel:
				onCancel();
				break;

			default:
				break;
		}
		// Runs after every handler, so a handler must not expect the dialog to stay open.
		dismiss();
	}

	public abstract void onCancel();

	public abstract void onConfirmLeft();

	public abstract void onConfirmRight();
}
