/*
 * Full-screen dialog that loads one image from a URL into an ImageView through FinalBitmap, with a
 * close button. Callers must call setImageUrl before show.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Toast;

import com.elretor.jkty.R;
import com.elretor.jkty.utils.PhotoUtils;
import com.elretor.jkty.utils.PromptManager;

import net.tsz.afinal.FinalBitmap;

/** 大图片查看页面 */
public class AlbumDialog extends Dialog implements View.OnClickListener {

    private ImageButton ib_close;
    private ImageView iv_album;
    private Bitmap faultBitmap;
    private String url;

    private Context context;

    private FinalBitmap fb;

    /**
     * The content view is set before initView, because findViewById needs it.
     */
    public AlbumDialog(Context context) {
        super(context, R.style.Dialog);
        this.context = context;
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_album);
        fb = FinalBitmap.create(context);
        initView();
        initData();
        setListener();
    }

    private void initData() {
        // Shown both while the image is loading and when loading fails.
        faultBitmap = PhotoUtils.drawable2Bitmap(context, R.drawable.fault_image);
    }

    public void setImageUrl(String url) {
        this.url = url;
    }

    private void initView() {
        ib_close = (ImageButton) findViewById(R.id.ib_close);
        iv_album = (ImageView) findViewById(R.id.iv_album);
    }

    private void setListener() {
        ib_close.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ib_close:
                dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void show() {
        // With no URL the dialog does nothing; with no network it shows a toast and stays hidden.
        if (!TextUtils.isEmpty(url)) {
            if (!PromptManager.isNetworkAvailable(context)) {
                Toast.makeText(context, "网络未连接", Toast.LENGTH_SHORT).show();
            } else {
                // faultBitmap is passed as both bitmap arguments of display.
                fb.display(iv_album, url, faultBitmap, faultBitmap);
                super.show();
            }
        }
    }

}
