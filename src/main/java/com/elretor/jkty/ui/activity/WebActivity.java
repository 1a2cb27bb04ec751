/*
 * Shows a web page whose address comes from the "loadUrl" intent extra in a PullableWebView, with
 * a title bar, a loading bar and a share button. Page events reach MyWVCallBack, which keeps
 * currentUrl and currentTitl up to date, shows or hides the share button and hands payment URLs to
 * PayActivity. The ShareDialog reads those two fields when an item is picked, so it always shares
 * the page currently shown. The back button and the back key both go through goBack, which walks
 * the WebView history before it closes the activity. File picks from the camera or album come back
 * through onActivityResult and are delivered once to the static mUploadMessage. Weibo share
 * results arrive in onResponse and are shown as toasts.
 */
package com.elretor.jkty.ui.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebBackForwardList;
import android.webkit.WebHistoryItem;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elretor.jkty.R;
import com.elretor.jkty.common.WebUrls;
import com.elretor.jkty.ui.dialog.FileChooserDialog;
import com.elretor.jkty.ui.dialog.ShareDialog;
import com.elretor.jkty.utils.LogUtils;
import com.elretor.jkty.utils.PhotoUtil;
import com.elretor.jkty.utils.PicUtil;
import com.elretor.jkty.widget.PullableWebView;
import com.sina.weibo.sdk.api.share.BaseResponse;
import com.sina.weibo.sdk.api.share.IWeiboHandler;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

/**
 * web页面加载
 */

@SuppressLint("NewApi")
public class WebActivity extends BaseActivity implements View.OnClickListener, IWeiboHandler.Response {

    private Button btn_back;
    private TextView tv_title;
    private ProgressBar pb_loading;
    private PullableWebView webview;
    private LinearLayout titleLayout;
    private PullableWebView.WVCallBack callBack;
    /**
     * Start address from the intent; when it is empty or missing, initData loads nothing.
     */
    private String urlStart;
    private ImageButton ib_right;

    /**
     * 微博分享接口
     */
    private IWeiboShareAPI mWeiboShareAPI = null;
    /**
     * 开立分享
     */
    public static final String SHARE_2 = WebUrls.WebHost + "/thread";
    /**
     * Set on every page start and trimmed; the share dialog reads it through getUrl.
     */
    private String currentUrl;
    private RelativeLayout rl;
    private Handler mHandler = new Handler();
    private ShareDialog shareDialg;
    /**
     * Raw page title, which may hold a "^#^" separator between the displayed part and the shared
     * part.
     */
    private String currentTitl;

    @Override
    protected int getContentViewId() {
        return R.layout.activity_web;
    }

    @Override
    protected void init() {
        urlStart = getIntent().getStringExtra("loadUrl");

        // setListener and onNewIntent both call handleWeiboResponse on this object, so it must be
        // created here first.
        mWeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");

        // 注册到微博
        mWeiboShareAPI.registerApp();
    }

    @Override
    protected void initView() {
        rl = (RelativeLayout) findViewById(R.id.rl);
        btn_back = (Button) findViewById(R.id.btn_back);

        ib_right = (ImageButton) findViewById(R.id.ib_right);
        tv_title = (TextView) findViewById(R.id.tv_title);
        pb_loading = (ProgressBar) findViewById(R.id.pb_loading);
        webview = (PullableWebView) findViewById(R.id.content_view);
        titleLayout = (LinearLayout) findViewById(R.id.titleLayout);
    }

    @Override
    protected void setListener() {
        btn_back.setOnClickListener(this);
        // 接收微客户端博请求的数据
        mWeiboShareAPI.handleWeiboResponse(getIntent(), this);

        // Returning true consumes the long press, so the WebView's default long-press handling
        // never runs.
        webview.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                return true;
            }
        });

        ib_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Depends on shareDialg having been built in initData.
                shareDialg.show();
            }
        });
    }

    @Override
    protected void initData() {
        callBack = new MyWVCallBack();
        // The callback is attached before loadUrl so that events from the first page also reach
        // it.
        webview.setCallBack(callBack);
        if (!TextUtils.isEmpty(urlStart)) {
            webview.loadUrl(urlStart);
        }

        shareDialg = new ShareDialog(this, new ShareDialog.ShareDataListener() {

            @Override
            public String getUrl() {
                return currentUrl;
            }

            @Override
            public String getTitle() {
                // Example: "a^#^b" splits to ["a","b"] and "b" is shared; "a^#^" splits to ["a"]
                // because split drops trailing empty strings, so "a" is shared; "^#^" alone gives
                // an empty array and falls through to the default.
                if (!TextUtils.isEmpty(currentTitl)) {
                    String[] strs = currentTitl.split("\\^#\\^");
                    if (strs.length > 1) {
                        return strs[1];
                    } else if (strs.length == 1) {
                        return strs[0];
                    }
                }

                return "示例应用";
            }
        });
    }

    @Override
    protected void processLogic() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_back:
                goBack();
                break;
            default:
                break;
        }
    }

    /**
     * 返回
     */
    private void goBack() {
        // With no history the activity closes; otherwise the current history URL decides between
        // closing and stepping back.
        boolean canGoBack = webview.canGoBack();
        if (!canGoBack) {
            finish();
            pageSwitch();
        } else {
            WebBackForwardList backForwardList = webview
                    .copyBackForwardList();
            WebHistoryItem currentItem = backForwardList.getCurrentItem();
            String currentURL = "";
            if (currentItem != null) {
                currentURL = currentItem.getUrl();
            }
            if (WebUrls.isFinish(currentURL)) {
                finish();
                pageSwitch();
            }
            LogUtils.e("WebActivity", "返回时的url-->" + currentURL);
            // goBackOrForward takes a signed offset, where negative values move back; WebUrls
            // computes the offset from the current URL.
            webview.goBackOrForward(WebUrls.getGobackNumber(webview, currentURL));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebBackForwardList backForwardList = webview.copyBackForwardList();
        // A forum list page is reloaded on every resume, and pull-down refresh is switched back on
        // for it.
        if (backForwardList != null && backForwardList.getSize() > 0) {
            WebHistoryItem currentItem = backForwardList.getCurrentItem();
            String currentURL = "";
            if (currentItem != null) {
                currentURL = currentItem.getUrl();
            }
            if (!TextUtils.isEmpty(currentURL) && currentURL.contains(WebUrls.WebHost + "/forum.php?mod=forumdisplay&fid=")) {
                webview.reload();
                webview.isNeedPullDownToRefresh = true;
            }
        }
        // The activity is attached to both clients again on every resume.
        webview.myWebViewClient.setActivity(this);
        webview.myChromeClient.setActivity(this);
    }

    /**
     * 是否显示分享
     * @param url
     */
    private boolean isShareShow(String url) {
        // Lowercasing lets "SHARE=1" match as well as "share=1".
        url = url.toLowerCase().trim();
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        if (url.contains("share=1") || url.contains(SHARE_2)) {
            return true;
        }
        return false;
    }

    class MyWVCallBack implements PullableWebView.WVCallBack {

        @Override
        public boolean onLoadUrl(String url) {
            // Each new navigation turns pull-down refresh off; onResume turns it on again for
            // forum list pages.
            webview.isNeedPullDownToRefresh = false;
            // A payment URL opens PayActivity with the same URL and closes this screen.
            if (WebUrls.toPay(url)) {
                Intent intent = new Intent(WebActivity.this, PayActivity.class);
                intent.putExtra("loadUrl", url);
                startActivity(intent);
                pageSwitch();
                finish();
            }
            return true;
        }

        @Override
        public void onPageStarted(String url) {
            pb_loading.setVisibility(View.VISIBLE);
            currentUrl = url.trim();
        }

        @Override
        public void onPageFinished(String url) {
            pb_loading.setVisibility(View.GONE);
            if (isShareShow(url)) {
                ib_right.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the button's space in the title bar, so the
                // layout does not shift between pages.
                ib_right.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onGetTitle(String title) {
            currentTitl = title;

            if (!TextUtils.isEmpty(title)) {
                // With limit -1, "a^#^b" shows "a", and "^#^b" shows an empty title; index 0
                // exists for any non-empty title.
                title = title.split("\\^#\\^", -1)[0];
            }
            tv_title.setText(title);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        refreshFileChooser(requestCode, resultCode, data);
    }

    private void refreshFileChooser(final int requestCode, int resultCode, Intent data) {
        try {
            // Nothing happens unless a page is waiting for a file.
            if (mUploadMessage != null) {
                // On cancel, null is delivered and the callback is cleared, so the page's pending
                // chooser ends and a later request can start again.
                if (resultCode != RESULT_OK) {//如果用户取消选择了
                    if (null != mUploadMessage) {
                        mUploadMessage.onReceiveValue(null);
                        mUploadMessage = null;
                    }
                    return;
                }

                Uri temp = null;
                // A camera result is read from the URI PhotoUtil prepared when the capture
                // started, not from the returned intent.
                if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_PHOTO) {
                    //如果是相机，创建的时候已经存到指定目录了，
                    // 需要得到Uri IE会返回一个小图，所以使用自定义的Uri
                    temp = PhotoUtil.getInstance(this).getUri();
                    if (null != mUploadMessage) {
                        mUploadMessage.onReceiveValue(temp);
                        mUploadMessage = null;
                    }
                } else if (requestCode == FileChooserDialog.FILECHOOSER_RESULTCODE_ALBUM && data != null) {
                    // From Lollipop on, the album URI is passed through as is; older versions
                    // resolve a file path through PicUtil and parse it as a URI.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        temp = data.getData();
                    } else {
                        String picPath = PicUtil.getAlbumPath(this, data);
                        temp = Uri.parse(picPath);
                    }

                    if (null != mUploadMessage) {
                        mUploadMessage.onReceiveValue(temp);
                        mUploadMessage = null;
                    }
                }

            }

        } catch (Exception e) {
            // Any exception is only printed.
            e.printStackTrace();
        }
    }

    public static int FILECHOOSER_RESULTCODE_PHOTO = 66;
    public static int FILECHOOSER_RESULTCODE_ALBUM = 67;
    /**
     * Static, so it outlives any single activity instance; it is set to null after each delivery,
     * so a result is delivered at most once.
     */
    public static ValueCallback<Uri> mUploadMessage;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is handled and auto-repeats are ignored; returning true stops
        // the default back action.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing history on pause leaves only the current entry, so a back press after returning
        // closes the activity unless new pages have loaded since.
        webview.clearHistory();
        webview.clearCache(true);
    }

    @Override
    public void onResponse(BaseResponse baseResp) {
        // 微博返回码：0 成功，1 取消，2 失败
        switch (baseResp.errCode) {
            case 0:
                showToastShort("分享成功");
                break;
            case 1:
                showToastShort("取消分享");
                break;
            case 2:
                showToastShort("分享失败");
                break;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // The new intent is passed directly because getIntent() keeps returning the original
        // intent unless setIntent is called.
        super.onNewIntent(intent);
        // 在Activity中重写onNewIntent方法，该方法保证Activity始终处在Top时，
        // 微博客户端回调能够成功。
        mWeiboShareAPI.handleWeiboResponse(intent, this);
    }

}
