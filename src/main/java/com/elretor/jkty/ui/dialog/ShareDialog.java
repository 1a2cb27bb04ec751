/*
 * Bottom share sheet: a grid of eight share targets built by ShopManageAdapter, plus a cancel
 * button. When an item is tapped, the title and URL are fetched again from the ShareDataListener,
 * the URL gets a type parameter through getShareUrl, and the app name is used as the description.
 * The grid position then picks a ThirdShareHelper call, a clipboard copy or a QR code save. The
 * dialog closes after every tap.
 */
package com.elretor.jkty.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.Toast;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.ui.adapter.ShopManageAdapter;
import com.elretor.jkty.ui.share.ThirdShareHelper;
import com.elretor.jkty.utils.PicUtils;
import com.elretor.jkty.utils.PromptManager;

/**
 * 分享的dialog
 */
public class ShareDialog extends Dialog implements View.OnClickListener,
        AdapterView.OnItemClickListener {

    private GridView gv;
    private Button btn_cancel;
    private ShopManageAdapter adapter;
    /**
     * 分享的字
     */
    private String title;
    /**
     * 分享的链接地址
     */
    private String actionUrl;
    /**
     * Built in the constructor from the same activity, which every share call also receives.
     */
    private ThirdShareHelper shareHelper;
    private Activity context;
    /**
     * May be null; then the title and URL from the previous tap, or null on the first tap, are
     * used.
     */
    private ShareDataListener listener;

    /**
     * setContentView must come before initView, which looks up the grid and the button.
     */
    public ShareDialog(Activity context, ShareDataListener listener) {
        super(context, R.style.Dialog);
        setCanceledOnTouchOutside(true);
        setContentView(R.layout.dialog_share);
        this.context = context;
        this.listener = listener;
        shareHelper = new ThirdShareHelper(context);
        initView();
        setListener();
    }

    /**
     * 图片的id和对应的文字的id
     */
    private int[] picIds = new int[]{R.drawable.share_pyq_selector,
            R.drawable.share_wechat_selector, R.drawable.share_qqzone_selector,
            R.drawable.share_qq_selector, R.drawable.share_weibo_selector,
            R.drawable.share_message_selector, R.drawable.share_copy_selector,
            R.drawable.share_ewm_selector};
    /**
     * nameIds[i] labels picIds[i], and the grid position in onItemClick indexes both arrays, so
     * reordering either changes which action a cell starts.
     */
    private int[] nameIds = new int[]{R.string.share_pyq,
            R.string.share_wx, R.string.share_qqzone,
            R.string.share_qq, R.string.share_weibo,
            R.string.share_xinxi, R.string.share_copy,
            R.string.share_ewm};

    private void initView() {
        gv = (GridView) findViewById(R.id.gv);
        btn_cancel = (Button) findViewById(R.id.btn_cancel);

        adapter = new ShopManageAdapter(picIds, nameIds, context);
        gv.setAdapter(adapter);
    }

    private void setListener() {
        btn_cancel.setOnClickListener(this);
        gv.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            // Read at tap time so the share uses the page on screen at that moment; an empty value
            // becomes "".
            title = TextUtils.isEmpty(listener.getTitle()) ? "" : listener.getTitle();
            actionUrl = getShareUrl(TextUtils.isEmpty(listener.getUrl()) ? "" : listener
                    .getUrl());
        }

        // The app name serves as the description for every target.
        String description = AppContext.getInstance().getString(R.string.app_name);
        // Positions 0 to 7 follow the order of picIds; positions 0 to 5 go to ThirdShareHelper, 6
        // copies the link and 7 saves a QR code.
        switch (position) {
            case 0:
                shareHelper.wxPyqShareUrl(context, title, description, actionUrl);
                break;
            case 1:
                shareHelper.wxShareUrl(context, title, description, actionUrl);
                break;
            case 2:
                shareHelper.qqZoneShare(context, actionUrl,
                        "http://www.app.example/app_icon.png", title, description);
                break;
            case 3:
                shareHelper.qqShare(context, actionUrl,
                        "http://www.app.example/app_icon.png", title,
                        description);
                break;
            case 4:
                // The Weibo share gets a null fifth argument and an empty last one.
                shareHelper.weiboShareUrl(context, actionUrl, title,
                        description, null, "");
                break;
            case 5:
                // The SMS body is "分享#", then the app name, then "#", then the link.
                shareHelper.smsShareUrl(context, "分享#"+description+"#"+actionUrl);
                break;
            case 6:
                PromptManager.copy(context, actionUrl);
                Toast.makeText(AppContext.getInstance(), "已复制", Toast.LENGTH_SHORT).show();
                break;
            case 7:
                // The toast reports whether saveEWM succeeded.
                Toast.makeText(AppContext.getInstance(), saveEWM() ? "保存二维码成功" : "保存二维码失败", Toast.LENGTH_SHORT).show();
                break;

            default:
                break;
        }
        // Runs for every position, including unknown ones.
        this.dismiss();
    }

    /**
     * 保存二维码
     */
    private boolean saveEWM() {
        try {
            // Counts as success only when saveQR returns non-null; any exception counts as
            // failure.
            return PicUtils.saveQR(actionUrl) != null;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_cancel:
                this.dismiss();
                break;

            default:
                break;
        }
    }

    @Override
    public void show() {

        // Same window setup as FileChooserDialog: bottom gravity, slide animation and full display
        // width.
        Window window = this.getWindow();
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.slide_dialog);
        WindowManager windowManager = context.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.width = display.getWidth();
        getWindow().setAttributes(lp);
        super.show();
    }

    /**
     * 加上type参数
     *
     * @param url
     * @return
     */
    public static String getShareUrl(String url) {

        // Only one trailing slash is removed. Example: "x/y/" becomes "x/y?type=1", "x?a=1"
        // becomes "x?a=1&type=1", and an empty or null URL is returned unchanged.
        if (!TextUtils.isEmpty(url)) {
            String lastStr = url.substring(url.length() - 1, url.length());
            if (lastStr.equals("/")) {
                url = url.substring(0, url.length() - 1);
            }
            if (url.contains("?")) {
                url += "&type=1";
            } else {
                url += "?type=1";
            }
        }

        return url;
    }

    /**
     * Queried on every item tap, not when the dialog is built.
     */
    public interface ShareDataListener {

        public String getUrl();

        public String getTitle();
    }
}
