/*
 * Bottom sheet that offers a camera or album choice for a web file upload. The left action starts
 * a capture and the right action opens the album through PhotoUtil, each with a request code that
 * WebActivity's onActivityResult compares with these constants. A cancel is forwarded to the
 * optional callback.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Activity;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.elretor.jkty.R;
import com.elretor.jkty.utils.PhotoUtil;

/**
 * 用于拍照相册等选择的dialog
 *
 */
public class FileChooserDialog extends BaseBottomDialog {

    private Activity activity;
    private IFileChooserCallBack callback;
    private PhotoUtil photoUtil;
    /**
     * WebActivity matches results against these two values, so changing one changes which branch
     * handles the result.
     */
    public static int FILECHOOSER_RESULTCODE_PHOTO = 66;
    public static int FILECHOOSER_RESULTCODE_ALBUM = 67;

    public FileChooserDialog(Activity activity, IFileChooserCallBack callback) {
        super(activity);
        this.activity = activity;
        this.callback = callback;
        photoUtil = PhotoUtil.getInstance(activity);
    }

    @Override
    public void onCancel() {
        if (callback != null) {
            callback.onCancel();
        }
    }

    @Override
    public void onConfirmLeft() {
        photoUtil.toPhotographAll(activity, FILECHOOSER_RESULTCODE_PHOTO);
    }

    @Override
    public void onConfirmRight() {
        photoUtil.toAlbumAll(activity, FILECHOOSER_RESULTCODE_ALBUM);
    }

    public interface IFileChooserCallBack {
        public void onCancel();
    }

    /**
     * Pins the window to the bottom, adds the slide animation and stretches it to the full display
     * width before showing.
     */
    @Override
    public void show() {

        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.slide_dialog);
        WindowManager windowManager = activity.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        super.show();
    }

}
