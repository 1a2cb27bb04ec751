/*
 * Dialog with a loading layout that cannot be closed by touching outside.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Dialog;
import android.content.Context;

import com.elretor.jkty.R;

/**
 * 加载数据时候的dialog
 *
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_loading);
    }
}
