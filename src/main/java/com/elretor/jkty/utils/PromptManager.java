/*
 * Static helpers for network and storage checks, saving bitmaps as JPEG files, version comparison,
 * input validation, MD5 hex digests, string masking, dialogs, screen metrics, the clipboard and dp
 * conversion. Several helpers read app-wide state from AppContext: its instance supplies system
 * services, and navInfos is searched by id. bitmap2File builds on getFileName, which in turn
 * relies on isExistSDCard and DateUtils for its directory and timestamp.
 */
package com.elretor.jkty.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Display;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.R;
import com.elretor.jkty.bean.MouldNavInfo;
import com.elretor.jkty.ui.dialog.BottomDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class PromptManager {


    /**
     * Returns true as soon as any network reported by getAllNetworkInfo is CONNECTED, printing
     * each network's state and type along the way. Returns false when the service is absent or no
     * network is connected.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(context.CONNECTIVITY_SERVICE);
        if (cm != null) {
            NetworkInfo[] info = cm.getAllNetworkInfo();
            if (info != null && info.length > 0) {
                for (int i = 0; i < info.length; i++) {
                    System.out.println(i + "===状态===" + info[i].getState());
                    System.out.println(i + "===类型===" + info[i].getTypeName());
                    if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                        return true;
                    }

                }
            }
        }
        return false;
    }


    /**
     * Only MEDIA_MOUNTED counts; a read-only mount reports a different state and is treated as
     * absent.
     */
    public static boolean isExistSDCard() {
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            return true;
        } else
            return false;
    }


    /**
     * Builds a path in a myImage directory, under external storage when it is mounted and
     * otherwise under the data directory. The directory is created if missing, and the file is
     * named with the 14-digit second timestamp plus ".jpg".
     */
    public static String getFileName() {
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        String phonePath = Environment.getDataDirectory().getPath();
        File f;
        if (isExistSDCard())
            f = new File(sdCardPath + "/myImage/");
        else
            f = new File(phonePath + "/myImage/");
        f.mkdirs();
        String time = DateUtils.getExportCurrentTime();
        String name = "";
        if (isExistSDCard()) {
            name = sdCardPath + "/myImage/" + time + ".jpg";
        } else
            name = phonePath + "/myImage/" + time + ".jpg";
        return name;
    }

    /**
     * 描述：当前版本
     *
     * @return：String
     */
    public static String getCurrentVersion(Context context) {
        // Stays empty if the package lookup fails.
        String versionName = "";
        try {
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(
                    context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return versionName;

    }


    /**
     * bitmap转图片，存储到SD卡和手机里面，返回文件地址
     */
    public static File bitmap2File(Bitmap bm) {
        // Returns null for a null bitmap, or when creating or writing the file throws. Otherwise
        // the bitmap is written as JPEG at quality 100 to the path from getFileName.
        File file = null;
        if (bm == null)
            return file;
        try {
            file = new File(getFileName());
            FileOutputStream out = new FileOutputStream(
                    file);
            bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            e.printStackTrace();
            file = null;
        }
        return file;
    }

    /**
     * Uses the application-wide context's window service, so no Activity is needed.
     */
    public static int getScreenWidth() {
        WindowManager wm = (WindowManager) AppContext.getInstance().getSystemService(
                Context.WINDOW_SERVICE);
        return wm.getDefaultDisplay().getWidth();
    }

    /**
     * @param currentVersion
     * @param httpVersion
     * @Description：判断当前版本号大小
     * @return: boolean
     */
    public static boolean whichBig(String currentVersion, String httpVersion) {
        // An empty string on either side gives false.
        if (TextUtils.isEmpty(currentVersion) || TextUtils.isEmpty(httpVersion))
            return false;
        String[] currentStr, httpStr;
        // A string without a dot is treated as a single part.
        if (currentVersion.contains(".")) {
            currentStr = currentVersion.split("\\.");
        } else {
            currentStr = new String[1];
            currentStr[0] = currentVersion;
        }
        if (httpVersion.contains(".")) {
            httpStr = httpVersion.split("\\.");
        } else {
            httpStr = new String[1];
            httpStr[0] = httpVersion;
        }
        // Returns true when currentVersion is at least httpVersion, comparing dot-separated parts
        // as integers from left to right. Example: "1.2.3" against "1.3" compares 1 with 1, then 2
        // with 3, and returns false. Non-numeric parts make parseInt throw.
        if (currentStr.length >= httpStr.length) {
            for (int i = 0; i < httpStr.length; i++) {
                if (Integer.parseInt(httpStr[i]) > Integer
                        .parseInt(currentStr[i])) {
                    return false;
                } else if (Integer.parseInt(httpStr[i]) < Integer
                        .parseInt(currentStr[i])) {
                    return true;
                }
            }
            // All of httpVersion's parts matched. Extra parts in currentVersion are ignored, so
            // "1.2.5" against "1.2" gives true.
            return true;
        } else {
            for (int i = 0; i < currentStr.length; i++) {
                if (Integer.parseInt(currentStr[i]) > Integer
                        .parseInt(httpStr[i])) {
                    return true;
                } else if (Integer.parseInt(currentStr[i]) < Integer
                        .parseInt(httpStr[i])) {
                    return false;
                }
            }
            if (currentStr.length == httpStr.length)
                return true;
            // Here currentVersion matched a shorter prefix of httpVersion, and the first extra
            // part decides. "1.2" against "1.2.0" gives true, while "1.2" against "1.2.1" gives
            // false.
            return httpStr.length <= currentStr.length
                    || Integer.parseInt(httpStr[currentStr.length]) <= 0;
        }
    }

    public static MouldNavInfo.NavInfo getNavInfo(String id) {
        // Linear search that returns the first entry whose id equals the argument, or null if none
        // matches.
        for (int i = 0; i < AppContext.navInfos.size(); i++) {
            if (AppContext.navInfos.get(i).id.equals(id)) {
                return AppContext.navInfos.get(i);
            }
        }
        return null;
    }

    /**
     * 描述：是否手机号码. <br>
     *
     * @return：boolean
     */
    public static boolean isMobile(String mobiles) {
        // Eleven digits, starting with 1 followed by 3, 5, 7 or 8. matches() needs the whole
        // string to fit, so spaces or a country prefix fail.
        String telRegex = "[1][3578]\\d{9}";
        if (TextUtils.isEmpty(mobiles))
            return false;
        else
            return mobiles.matches(telRegex);
    }

    /**
     * 描述：校验密码长度：6-20位. <br>
     *
     * @return：boolean
     */
    public static boolean isPSW(String psw) {
        // Counts chars, and lengths 6 and 20 both pass. A null argument throws here.
        int pswLenght = psw.length();
        if (pswLenght >= 6 && pswLenght <= 20)
            return true;
        else
            return false;
    }

    /**
     * MD5 算法. <br>
     *
     * @return：String
     */
    public static String md5(String string) {
        byte[] hash;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            // getBytes uses the platform default charset, so the digest of non-ASCII text depends
            // on it.
            md.update(string.getBytes());
            hash = md.digest();
            int len = hash.length;
            StringBuilder stringBuilder = new StringBuilder(len << 1);

            // Each byte becomes two lowercase hex digits, high nibble first, so leading zeros are
            // kept and the result is always 32 characters long.
            for (int i = 0; i < len; i++) {
                stringBuilder.append(Character.forDigit(
                        (hash[i] & 0xf0) >> 4, 16));
                stringBuilder.append(Character.forDigit((hash[i] & 0xf), 16));
            }

            return stringBuilder.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        // Reached only if the MD5 algorithm is unavailable.
        return "";
    }

    /**
     * 获取应用程序名称
     */
    public static String getApplicationName(Context mContext) {
        // Reads the label the package manager holds for the calling package.
        PackageManager packageManager = null;
        ApplicationInfo applicationInfo = null;
        try {
            packageManager = mContext.getApplicationContext()
                    .getPackageManager();
            applicationInfo = packageManager.getApplicationInfo(
                    mContext.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        String applicationName = (String) packageManager
                .getApplicationLabel(applicationInfo);
        return applicationName;
    }


    /**
     * Passes the activity, listener and attestNum to BottomDialog and the two strings to setText.
     * It then anchors the window at the bottom with the slide_dialog animation before showing it.
     */
    public static void showBottomDialog(final Activity act, int attestNum, BottomDialog.BottomDialogListener listener
            , String firstBt, String secondBt) {
        BottomDialog dialog = new BottomDialog(act, listener, attestNum);
        dialog.setText(firstBt, secondBt);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.BOTTOM);
        dialogWindow.setWindowAnimations(R.style.slide_dialog);
        WindowManager windowManager = act.getWindowManager();
        Display display = windowManager.getDefaultDisplay();
        // The attributes are read, widened to the display width and written back, because changing
        // the returned copy alone would not resize the window.
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.width = display.getWidth(); // 设置宽度
        dialog.getWindow().setAttributes(lp);
        dialog.show();
    }

    /**
     * 描述：Bitmap转Drawable
     *
     * @param bitmap
     * @return：Drawable
     */
    public static Drawable bitmap2Drawable(Context context, Bitmap bitmap) {
        Resources res = context.getResources();
        Drawable drawable = new BitmapDrawable(res, bitmap);
        return drawable;
    }


    /**
     * The context must be an Activity, since its decor view supplies the window token.
     * HIDE_NOT_ALWAYS does not hide a keyboard that was shown with SHOW_FORCED.
     */
    public static void hideInput(Context context) {
        InputMethodManager inputMethodManager = (InputMethodManager) context
                .getSystemService(context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                ((Activity) context).getWindow().getDecorView().getWindowToken(),
                InputMethodManager.HIDE_NOT_ALWAYS);
    }

    /**
     * 描述：获取屏幕高宽
     * int [0] ：宽度
     * int [1] ：高度
     *
     * @return：int
     */
    public static int[] getScreenSize(Activity act) {
        // Returns the default display's size as {width, height}.
        WindowManager wm = act.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        int height = wm.getDefaultDisplay().getHeight();
        return new int[]{width, height};
    }

    /**
     * 描述：获取性别
     *
     * @return：String
     */
    public static String getGender(String gender) {
        // Maps both ways: the codes "1", "2" and "0" become 男, 女 and 保密, and those labels map back
        // to their codes. Any other value, including null, gives null.
        if ("1".equals(gender))
            return "男";
        else if ("2".equals(gender))
            return "女";
        else if ("0".equals(gender))
            return "保密";
        else if ("男".equals(gender))
            return "1";
        else if ("女".equals(gender))
            return "2";
        else if ("保密".equals(gender))
            return "0";
        return null;
    }

    /**
     * 描述：加密字符串(保留前两位数，后两位数)
     *
     * @return：String
     */
    public static String encryptionStr(String string) {
        // Masks the middle of the string. "abcd" becomes "a**d", while any string of six or more
        // characters keeps its first two and last two around exactly five stars, so "abcdefgh"
        // becomes "ab*****gh". Null or empty input gives "".
        if (!TextUtils.isEmpty(string)) {
            int strLenght = string.length();
            if (strLenght == 1)
                return "*";
            else if (strLenght == 2)
                return string.substring(0, 1) + "*";
            else if (strLenght == 3)
                return string.substring(0, 1) + "*"
                        + string.substring(2, 3);
            else if (strLenght == 4)
                return string.substring(0, 1) + "**"
                        + string.substring(3, 4);
            else if (strLenght == 5)
                return string.substring(0, 1) + "***"
                        + string.substring(4, 5);
            else if (strLenght >= 6)
                return string.substring(0, 2) + "*****"
                        + string.substring(strLenght - 2, strLenght);
        }
        return "";
    }

    /**
     * Uses android.content.ClipboardManager.setText, which needs API 11; any exception is only
     * printed.
     */
    @TargetApi(11)
    public static void copy(Activity act, String copy) {

        try {
            // 得到剪贴板管理器
            ClipboardManager mClipboard = (ClipboardManager) act
                    .getSystemService(Context.CLIPBOARD_SERVICE);
            mClipboard.setText(copy);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncation rounds positive results to the nearest integer: 3 dp at
        // density 1.5 gives 4.5 + 0.5, which is 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Reads the DATA column for the given content Uri and returns null when the query yields no
     * rows.
     */
    public static String getRealPathFromURI(Activity act, Uri contentUri) {
        String res = null;
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = act.getContentResolver().query(contentUri, proj, null, null, null);
        if (cursor.moveToFirst()) {
            int column_index = cursor
                    .getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            res = cursor.getString(column_index);
        }
        cursor.close();
        return res;
    }

    /**
     * 获取sd临时文件存放路径,格式：jpg
     */
    public static File getTempPicture() {
        // Names the file by the current milliseconds, directly in the external storage root when
        // mounted and otherwise in the data directory root. Nothing is created on disk here.
        String sdCardPath = Environment.getExternalStorageDirectory().getPath();
        String phonePath = Environment.getDataDirectory().getPath();
        File f;
        if (isExistSDCard())
            f = new File(sdCardPath,
                    String.valueOf(System.currentTimeMillis())
                            + ".jpg");
        else
            f = new File(phonePath,
                    String.valueOf(System.currentTimeMillis())
                            + ".jpg");
        return f;
    }


}
