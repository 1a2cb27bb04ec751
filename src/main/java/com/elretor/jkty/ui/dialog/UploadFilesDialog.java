/*
 * Shows a modal dialog that uploads the chosen images one by one to an album upload address, with
 * a progress bar and two status texts. The constructor builds the views, sets the progress maximum
 * to the image count and starts with image 1. Each success or failure callback then asks for the
 * next number, so uploads run strictly in sequence, and the callback for the last image dismisses
 * the dialog. Upload numbers are 1-based and read the list at index number - 1. Each success is
 * also passed to the caller's listener along with the server's result string.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.utils.ImageItem;
import com.elretor.jkty.utils.UploadUtil;

import java.util.ArrayList;

public class UploadFilesDialog extends Dialog
{
    private TextView tv;
    private TextView tv_result;
    private ProgressBar pb;
    private Activity context;
    private ArrayList<ImageItem> tempSelectBitmap;
    private String albumId;
    private UploadFileResultListener listener;
    /**
     * Image count, taken once in initView. Callbacks compare the 1-based number against it to
     * decide whether to start the next upload or dismiss.
     */
    private int size;

    public UploadFilesDialog(Activity context
            , ArrayList<ImageItem> tempSelectBitmap
            , String albumId
            , UploadFileResultListener listener)
    {
        super(context, R.style.Dialog);
        this.context = context;
        this.tempSelectBitmap = tempSelectBitmap;
        this.albumId = albumId;
        this.listener = listener;

        // Outside touches are ignored, so the dialog stays up while the uploads run.
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.dialog_upload_file);

        initView();
        uploadFile(1);
    }

    private void initView()
    {
        tv = (TextView) findViewById(R.id.tv);
        tv_result = (TextView) findViewById(R.id.tv_result);
        pb = (ProgressBar) findViewById(R.id.pb);

        size = tempSelectBitmap.size();
        // With an empty list the progress maximum stays at its default and uploadFile sends
        // nothing.
        if(size > 0)
        {
            pb.setMax(size);
        }
    }

    private void uploadFile(final int number)
    {
        String unique_key = AppContext.getUniqueKey();
        // No request is built or sent when no unique key is stored.
        if(!TextUtils.isEmpty(unique_key))
        {

            String request_url = new StringBuilder()
                    .append(WebUrls.ALBUM_UPLOAD_1)
                    .append(albumId)
                    .append("&unique_key=")
                    .append(unique_key)
                    .append("&safe_uniq_key_c=YOUR_SAFE_UNIQ_KEY").toString();
            UploadUtil uploadutil = UploadUtil.getInstance(context);
            uploadutil.setCallback(new UploadCallBack());
            // This fixed request code is passed through unchanged to UploadUtil and comes back in
            // the callbacks.
            int requestCode = 1000100;
            int size = tempSelectBitmap.size();
            // Numbers past the end are ignored. With 3 images, number 3 uploads index 2 and number
            // 4 would send nothing.
            if(size > 0 && number <= size)
            {
                tv.setText("正在上传" + number + "/" + size);
                // The callback is set on the shared UploadUtil instance just before each upload,
                // so the results for this number arrive in this dialog's UploadCallBack.
                uploadutil.uploadFile(tempSelectBitmap.get(number - 1).imagePath, request_url, requestCode, number);
            }
        }
    }

    private class UploadCallBack implements UploadUtil.UploadPhotoCallBack
    {

        @Override
        public void onUploadSuccess(int requestCode, Object info, int number)
        {
            pb.setProgress(number);
            tv_result.setText("第" + number + "张上传成功");

            String result = (String) info;
            if(listener != null)
            {
                listener.onSuccess(result, number);
            }
            // With 3 images, callbacks 1 and 2 start uploads 2 and 3, and callback 3 dismisses the
            // dialog.
            if(number < size)
            {
                uploadFile(number + 1);
            }
            if(number == size)
            {
                UploadFilesDialog.this.dismiss();
            }
        }

        @Override
        public void onUploadFail(int requestCode, Object info, int number)
        {
            pb.setProgress(number);
            tv_result.setText("第" + number + "张上传失败");

            // A failed image does not stop the sequence. The next number is still uploaded, and
            // the listener is simply not told about the failure.
            if(number < size)
            {
                uploadFile(number + 1);
            }
            if(number == size)
            {
                UploadFilesDialog.this.dismiss();
            }
        }
    }

    public interface UploadFileResultListener
    {
        void onSuccess(String url, int number);
    }
}
