/*
 * One-button message dialog: the constructor builds the views, setText fills in the title and
 * message, and the button only dismisses. No callback reports the dismissal.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elretor.jkty.R;

/**
 * 公用提示dialog，一个确定按钮
 */
public class CommonDialog extends Dialog {

	private TextView tv_dialog_title, tv_dialog_message;
	private Button btn_dialog_sure;

	public CommonDialog(Context context) {
		super(context, R.style.Dialog);
		setContentView(R.layout.dialog_common);

		tv_dialog_title = (TextView) findViewById(R.id.tv_dialog_title);
		tv_dialog_message = (TextView) findViewById(R.id.tv_dialog_message);
		btn_dialog_sure = (Button) findViewById(R.id.btn_dialog_sure);

		btn_dialog_sure.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}

	/**
	 * The text views exist from the constructor on, so this can be called before or after show().
	 */
	public void setText(String title, String message) {
		tv_dialog_title.setText(title);
		tv_dialog_message.setText(message);
	}
}
