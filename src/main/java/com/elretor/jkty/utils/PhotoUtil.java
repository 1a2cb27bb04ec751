/*
 * Launches the camera or an image picker for a result, and keeps the camera's output Uri in one
 * shared instance for the caller to read back in onActivityResult. toPhotographAll creates a fresh
 * temporary file, points the capture intent at it and stores its Uri. getUri returns the Uri from
 * the most recent camera launch. toAlbumAll leaves imageUri untouched, because the picked image
 * comes back in the result intent.
 */
package com.elretor.jkty.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

/**
 * 文件名：PhotoUtil.java
 * 功能： 照相或从相册选择照片工具
 */
public class PhotoUtil {
    private static PhotoUtil instance;

    private PhotoUtil() {
    }

    /**
     * Holds the Uri from the last camera launch; it stays null until toPhotographAll has run once.
     */
    public Uri imageUri;
    private File tempFile;

    public static PhotoUtil getInstance(Context context) {
        if (instance == null)
            instance = new PhotoUtil();
        return instance;
    }

    private void initUri() {
        // getTempPicture names the file by the current milliseconds; any existing file at that
        // path is deleted so the camera writes a new one.
        tempFile = PromptManager.getTempPicture();
        if (tempFile.exists()) {
            tempFile.delete();
        }
        imageUri = Uri.fromFile(tempFile);
    }

    /**
     * 因为系统指定 onActivityResult 里面才能获取文件文件，所以提供跟文件路径变量的 get 方法
     */
    public Uri getUri() {
        return imageUri;
    }

    /**
     * 照相获取全尺寸的图片（照相后把全尺寸图片信息保存到指定 Uri）
     *
     * @param act         跳转到 照相 的 Activity
     * @param requestCode 跳转时的 requestCode
     */
    @SuppressLint("NewApi")
    public void toPhotographAll(Activity act, int requestCode) {
        initUri();
        Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
        // EXTRA_OUTPUT makes the camera write the full-size image to this Uri instead of returning
        // a thumbnail in the result.
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        act.startActivityForResult(intent, requestCode);
        // The transition is applied immediately after starting the activity, so it animates that
        // launch.
        AnimationUtils.switchActivity(act);
    }

    /**
     * 从相册获取全尺寸的图片（获取到的是略缩图）
     *
     * @param act         跳转到 相册 的 Activity
     * @param requestCode 跳转时的 requestCode
     */
    public void toAlbumAll(Activity act, int requestCode) {

        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.setType("image/*");
        act.startActivityForResult(intent, requestCode);
        AnimationUtils.switchActivity(act);
    }
}
