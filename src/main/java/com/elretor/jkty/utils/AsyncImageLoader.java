/*
 * Fetches bitmaps by URL for views, first delivering any copy already held and then downloading a
 * fresh one on a pool of five worker threads. loadBitmep checks the soft-reference map, or else a
 * file path stored in shared preferences under the URL key. It calls the callback at once with
 * what it finds, and in every case it then submits a download. The worker decodes the stream and
 * posts it through the handler. The handler updates the map, saves the bitmap as a new JPEG,
 * deletes the previously recorded file, records the new path and then calls the callback. A single
 * request can therefore reach the callback twice: once from cache and once after the download.
 */
package com.elretor.jkty.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.elretor.jkty.AppContext;
import com.elretor.jkty.bean.ImageBundleInfo;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class AsyncImageLoader {

    /**
     * Keyed by image URL. The garbage collector may clear a soft referent under memory pressure,
     * so a key can remain with a null bitmap; loadBitmep then delivers nothing from cache and does
     * not fall back to the disk path.
     */
    public HashMap<String, SoftReference<Bitmap>> imageCache;
    /**
     * Requests beyond the five running downloads wait in the pool's queue.
     */
    private ExecutorService executorService = Executors.newFixedThreadPool(5);    //固定五个线程来执行任务
    private static AsyncImageLoader instance;

    private AsyncImageLoader() {
        imageCache = new HashMap<String, SoftReference<Bitmap>>();
    }


    /**
     * The loader is created on the first call, and the handler field is created with it, so that
     * first call's thread decides which looper delivers download results.
     */
    public static AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    public void loadBitmep(final View iv, final String imageUrl, final ImageCallback imageCallback) {
        if (imageCache.containsKey(imageUrl)) {
            SoftReference<Bitmap> softReference = imageCache.get(imageUrl);
            if (softReference.get() != null) {
                if (imageCallback != null) {
                    imageCallback.imageLoaded(iv, softReference.get());
                }
            }
        } else {
            // The preferences key is the URL itself, and the value is the absolute path the
            // handler saved after an earlier download.
            String filePath = SharedPeferencesUtils.getString(AppContext.getInstance(), imageUrl, "");
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.isFile() && imageCallback != null) {
                    imageCallback.imageLoaded(iv, BitmapFactory.decodeFile(filePath));
                }
            }
        }
        // The download is submitted even after a cache or disk hit, so the view receives the
        // network copy as well when it arrives.
        executorService.submit(new Runnable() {
            @Override
            public void run() {
                loadImageFromUrl(iv, imageUrl, imageCallback);
            }
        });
    }

    /**
     * Drops only the in-memory entry; the saved file and its stored path remain, so the next
     * loadBitmep still finds the disk copy.
     */
    public void clearCacheBitmap(String imageUrl) {
        if (imageCache.containsKey(imageUrl)) {
            imageCache.remove(imageUrl);
        }
    }


    /**
     * Handler() binds to the looper of the thread that constructs the loader, so the map, file and
     * callback work below runs there and not on a pool thread.
     */
    private final Handler handler = new Handler() {
        public void handleMessage(Message message) {
            Bundle data = message.getData();
            ImageCallback imageCallback = (ImageCallback) message.obj;

            ImageBundleInfo imageBundleInfo = (ImageBundleInfo) data.get("result");
            Bitmap bitmap = imageBundleInfo.getBitmap();
            View iv = imageBundleInfo.getIv();
            String imageUrl = imageBundleInfo.getImageUrl();
            SoftReference<Bitmap> bitmapcache = new SoftReference<Bitmap>(bitmap);
            // Replaces any earlier entry for the same URL.
            imageCache.put(imageUrl, bitmapcache);
            // bitmap2File writes a new second-stamped JPEG; it returns null for a null bitmap or
            // when writing fails.
            File path = PromptManager.bitmap2File(bitmap);
            // The file from the previous download is removed before its path is overwritten, so at
            // most the newest saved copy per URL is kept.
            String filePath = SharedPeferencesUtils.getString(AppContext.getInstance(), imageUrl, "");
            if (!TextUtils.isEmpty(filePath)) {
                File file = new File(filePath);
                if (file.isFile()) {
                    file.delete();
                }
            }
            if (path != null) {
                SharedPeferencesUtils.saveString(AppContext.getInstance(), imageUrl,
                        path.getAbsolutePath());
            }
            if (imageCallback != null) {
                imageCallback.imageLoaded(iv, bitmap);
            }
        }
    };


    /**
     * Runs on a pool thread; the result reaches the handler as a message rather than through a
     * direct callback.
     */
    protected void loadImageFromUrl(View iv, final String imageUrl, ImageCallback imageCallback) {
        URL myFileUrl = null;
        try {
            myFileUrl = new URL(imageUrl);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        try {
            HttpURLConnection conn = (HttpURLConnection) myFileUrl.openConnection();
            conn.setDoInput(true);
            conn.setConnectTimeout(5000);
            conn.setUseCaches(false);
            conn.connect();
            InputStream is = conn.getInputStream();
			// decodeStream returns null if the data is not a decodable image, and that null is
			// still posted to the handler.
			Bitmap bitmap = BitmapFactory.decodeStream(is);
            is.close();
            Message message = Message.obtain();
            Bundle data = new Bundle();
            ImageBundleInfo imageBundleInfo = new ImageBundleInfo();
            imageBundleInfo.bitmap = bitmap;
            imageBundleInfo.iv = iv;
            imageBundleInfo.imageUrl = imageUrl;
            data.putSerializable("result", imageBundleInfo);
            message.setData(data);
            // The callback travels in message.obj, while the view, URL and bitmap travel in the
            // bundle under "result".
            message.obj = imageCallback;
            handler.sendMessage(message);
        } catch (IOException e) {
            // On an I/O failure nothing is posted, so the callback receives no network copy for
            // this request.
            e.printStackTrace();
        }
    }

    /**
     * For cache or disk hits it is called on the thread that called loadBitmep, and for downloads
     * on the handler's thread.
     */
    public interface ImageCallback {
        public void imageLoaded(View iv, Bitmap bitmap);
    }
}
