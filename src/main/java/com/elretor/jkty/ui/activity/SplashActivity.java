/*
 * Runs the launch screen. It loads the column navigation list from a cached JSON string or,
 * failing that, from the bundled conf.json asset, puts it into AppContext.navInfos, and also
 * requests a fresh list from the API, whose success reply replaces it. A background thread clears
 * web view databases and cache folders, then sends a message that the handler receives 2000 ms
 * later. The handler opens the user guide when the stored app version differs from the current one
 * and saves the new version; otherwise it opens MainActivity on page 0. Both paths finish this
 * screen with a fade.
 */
package com.elretor.jkty.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.MouldNavInfo;
import com.elretor.jkty.common.API;
import com.elretor.jkty.utils.AnimationUtils;
import com.elretor.jkty.utils.IOUtils;
import com.elretor.jkty.utils.LogUtils;
import com.elretor.jkty.utils.PromptManager;
import com.elretor.jkty.utils.SharedPeferencesUtils;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 启动activty
 */
public class SplashActivity extends BaseActivity implements API.Listener {

    private API api;

    @Override
    public void onAPISuccess(int requestCode, Object codeObj, Object data) {
        String code;
        if (null != codeObj) {
            code = (String) codeObj;
            switch (requestCode) {
                case API.APP_MOULD_NAV_INFO:// 栏目信息
                    if ("1".equals(code)) {
                        if (null != data) {
                            if (data instanceof List<?>) {
                                // Sorting uses NavInfo's natural order. A new list is assigned
                                // rather than the old one cleared, so the static field ends up
                                // holding only this reply.
                                List<MouldNavInfo.NavInfo> result = (List<MouldNavInfo.NavInfo>) data;
                                Collections.sort(result);

                                AppContext.navInfos = null;
                                AppContext.navInfos = new ArrayList<MouldNavInfo.NavInfo>();

                                AppContext.navInfos.addAll(result);
                            }
                        }
                    } else {
                        // A non-"1" code with no data is reported as a network problem; a non-"1"
                        // code that carries data is ignored.
                        if (null == data) {
                            Toast.makeText(getApplicationContext(), "请检查网络连接", Toast.LENGTH_SHORT)
                                    .show();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Created without a looper argument while the activity is built, so it is bound to the main
     * thread and handleMessage runs there even though the message is sent from a background
     * thread.
     */
    Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            String currentVersion = PromptManager.getCurrentVersion(SplashActivity.this);
            String savedVersion = SharedPeferencesUtils.getString(SplashActivity.this, "version", "");
            // Any version change, including a first run with nothing saved yet, goes to the guide
            // once, because the current version is saved right after.
            if (!currentVersion.equals(savedVersion)) {
                Intent intent = new Intent(SplashActivity.this, UserGuideActivity.class);
                startActivity(intent);
                // 保存当前版本
                SharedPeferencesUtils.saveString(SplashActivity.this, "version",
                        currentVersion);
                finish();
                AnimationUtils.switchActivityFade(SplashActivity.this);
            } else {
                Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                intent.putExtra("whichPage", 0);
                startActivity(intent);
                finish();
                AnimationUtils.switchActivityFade(SplashActivity.this);
            }
        }
    };

    /**
     * 发送广播，登录信息校验
     */
    private void checkLogin() {
        // Only sends the broadcast; the login check itself runs in whatever receiver handles this
        // action.
        Intent intent = new Intent("android.intent.action.MY_BROADCAST");
        sendBroadcast(intent);
    }

    /**
     * 清除缓存
     */
    public void clearWebViewCache() {

        Context context = AppContext.getInstance();

        // 清空webview的数据库
        try {
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Both folders are removed together with their contents through deleteFile, and a folder
        // that doesn't exist is skipped.
        File appCacheDir = new File(context.getFilesDir().getAbsolutePath()
                + "/webcache");
        File webviewCacheDir = new File(context.getCacheDir()
                .getAbsolutePath() + "/webviewCache");

        if (webviewCacheDir.exists()) {
            deleteFile(webviewCacheDir);
        }
        // 删除webcache目录
        if (appCacheDir.exists()) {
            deleteFile(appCacheDir);
        }
    }

    /**
     * 递归删除Cache文件信息
     *
     * @param file
     */
    public void deleteFile(File file) {
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                // Children are deleted first because a directory can only be removed once it is
                // empty; the delete after the branch then removes the directory itself.
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            file.delete();
        }
    }

    @Override
    protected int getContentViewId() {
        return R.layout.activity_splash;
    }

    @Override
    protected void init() {
        api = API.getInstance(this);

        MouldNavInfo navInfo = null;
        String navInfosStr = SharedPeferencesUtils.getString(this, "navInfos", "");
        try {
            // 检查cache是不是json
            new JSONObject(navInfosStr);
            if (!TextUtils.isEmpty(navInfosStr)) {
                LogUtils.e("SplashActivity", "头部信息本地缓存：" + navInfosStr);
                navInfo = api.getNavInfo(navInfosStr, MouldNavInfo.class);
            }

        } catch (JSONException e1) {
            e1.printStackTrace();
            navInfosStr = null;
        }

        // Reached when the cache is missing or invalid. Errors while reading or parsing the asset
        // are only printed, which leaves navInfo null and the list unchanged.
        if (TextUtils.isEmpty(navInfosStr)) {
            try {
                InputStream conf = getAssets().open("conf.json");
                navInfo = api.getNavInfo(IOUtils.toString(conf),
                        MouldNavInfo.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (navInfo != null) {
            List<MouldNavInfo.NavInfo> result = navInfo.getResult();
            Collections.sort(result);
            // The list is cleared and refilled in place here; the API reply later swaps in a new
            // list object.
            AppContext.navInfos.clear();
            AppContext.navInfos.addAll(result);
        }

        // 从接口取数据
        api.setListener(this);
        // The reply arrives in onAPISuccess and may replace the list loaded above.
        api.getMouldNavInfo(this);

        new Thread(new Runnable() {

            @Override
            public void run() {
                clearWebViewCache();
                // The 2000 ms delay starts only after the cache cleanup finishes, so the splash
                // lasts at least that long.
                handler.sendEmptyMessageDelayed(1, 2000);
            }
        }).start();

        // 获取手机屏幕宽度和高度
        AppContext.SCREEN_WIDTH = PromptManager.getScreenSize(this)[0];
        // Index 1 of the returned array is stored as the height, paired with the width taken from
        // index 0 above.
        AppContext.SCREEN_HEIGHT = PromptManager.getScreenSize(this)[1];
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void setListener() {

    }

    @Override
    protected void initData() {
        // 检查登录信息的有效性
        checkLogin();
    }

    @Override
    protected void processLogic() {

    }

}
