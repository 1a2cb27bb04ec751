/*
 * Bottom dialog with two action buttons and a cancel button. Each click reports the matching
 * choice, together with the caller's marker, to a BottomDialogListener. A button click closes the
 * dialog through the parent class, while other dismissals go through the overridden dismiss, which
 * also notifies the listener.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;

import com.elretor.jkty.R;

/**
 * 用于拍照相册等选择的dialog
 */
public class BottomDialog extends Dialog implements View.OnClickListener {

    private Context context;
    private BottomDialogListener listener;
    private Button btn_cancel, btn_two, btn_one;
    /**
     * Passed back unchanged in every callback so one listener can tell dialogs apart.
     */
    private int marker;

    /**
     * @param context
     * @param listener
     * @param marker   当前选择的类型的标识
     */
    public BottomDialog(Context context, BottomDialogListener listener, int marker) {
        super(context, R.style.Dialog);
        this.context = context;
        this.listener = listener;
        this.marker = marker;

        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_bottom);


        btn_cancel = (Button) findViewById(R.id.btn_cancle);
        btn_one = (Button) findViewById(R.id.btn_one);
        btn_two = (Button) findViewById(R.id.btn_two);

        btn_cancel.setOnClickListener(this);
        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
    }

    /**
     * Sets the labels of the two action buttons; the cancel button keeps its layout text.
     */
    public void setText(String one, String two) {
        btn_one.setText(one);
        btn_two.setText(two);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancle:
                if (listener != null) {
                    listener.onCancle(marker);
                }
                break;
            case R.id.btn_one:
                if (listener != null) {
                    listener.onConfirm_one(marker);
                }
                break;
            case R.id.btn_two:
                if (listener != null) {
                    listener.onConfirm_two(marker);
                }
                break;

            default:
                break;
        }
        // super.dismiss() skips the override below, so listener.dismiss() is not called after a
        // button click.
        super.dismiss();
    }

    @Override
    public void dismiss() {
        // Reached from direct dismiss calls and from other closing paths, such as a touch outside,
        // which cancels and dismisses the dialog.
        super.dismiss();
        if (listener != null) {
            listener.dismiss();
        }
    }

    public interface BottomDialogListener {
        void dismiss();

        void onCancle(int type);

        void onConfirm_one(int type);

        void onConfirm_two(int type);
    }
}
