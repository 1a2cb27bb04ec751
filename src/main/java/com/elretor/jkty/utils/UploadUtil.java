/*
 * Uploads one file per call as a multipart POST on a new thread and reports the outcome on the
 * main thread. uploadFile captures the current callback, post sends the request and returns the
 * body, the JSON code decides success or failure, and postResult hands the result to the captured
 * callback through a main-looper Handler. The singleton has one callback field, so setCallback
 * must come before the upload it is meant for. requestCode and number pass through unchanged so
 * callers can tell calls apart.
 */
package com.elretor.jkty.utils;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.UUID;

/**
 * 文件上传：multipart/form-data POST，一个文件字段"file"
 * 返回{"code":"1","result":...}，code为"1"时回调onUploadSuccess(result)，否则onUploadFail；回调在主线程
 */
public class UploadUtil {

	private static final String TAG = "UploadUtil";
	private static final String LINE_END = "\r\n";
	private static final String PREFIX = "--";

	private static UploadUtil instance;
	private UploadPhotoCallBack callback;
	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread posts them.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private UploadUtil() {
	}

	/**
	 * The context is not used, and all callers share one instance.
	 */
	public static UploadUtil getInstance(Context context) {
		if (instance == null) {
			instance = new UploadUtil();
		}
		return instance;
	}

	public void setCallback(UploadPhotoCallBack callback) {
		this.callback = callback;
	}

	public void uploadFile(File file, String url, int requestCode) {
		// File overload that passes number 0.
		uploadFile(file, url, requestCode, 0);
	}

	public void uploadFile(String filePath, String url, int requestCode, int number) {
		// A null path becomes a null File, which the worker reports as a failure.
		uploadFile(filePath == null ? null : new File(filePath), url, requestCode, number);
	}

	private void uploadFile(final File file, final String url, final int requestCode, final int number) {
		// 回调在开始上传时确定，之后再setCallback不影响本次上传
		final UploadPhotoCallBack cb = callback;
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// A missing or non-regular file fails through the catch block, with a message
					// that names the file.
					if (file == null || !file.isFile()) {
						throw new Exception("文件不存在：" + file);
					}
					String body = post(file, url);
					LogUtils.i(TAG, "upload result:" + body);
					JSONObject json = new JSONObject(body);
					String code = json.getString("code");
					// On success only the "result" value is passed, as a string. Any other code
					// passes the whole body to onUploadFail. A response without "code" or "result"
					// throws JSONException and fails with that exception's message.
					if ("1".equals(code)) {
						postResult(cb, true, requestCode, json.getString("result"), number);
					} else {
						postResult(cb, false, requestCode, body, number);
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Every error, including network timeouts and a non-200 status, ends up here,
					// and its message may be null.
					postResult(cb, false, requestCode, e.getMessage(), number);
				}
			}
		}).start();
	}

	private void postResult(final UploadPhotoCallBack cb, final boolean success, final int requestCode,
			final String result, final int number) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				// Without a callback the result is dropped.
				if (cb == null) {
					return;
				}
				if (success) {
					cb.onUploadSuccess(requestCode, result, number);
				} else {
					cb.onUploadFail(requestCode, result, number);
				}
			}
		});
	}

	/**
	 * 发送文件，返回服务器响应内容
	 */
	private String post(File file, String url) throws Exception {
		// A random boundary makes it unlikely the file bytes contain it.
		String boundary = UUID.randomUUID().toString();
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Allows 10 s to connect and 30 s per read before a timeout exception.
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(30000);
		conn.setDoInput(true);
		conn.setDoOutput(true);
		conn.setUseCaches(false);
		conn.setRequestMethod("POST");
		conn.setRequestProperty("Charset", "UTF-8");
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);

		// Guessed from the file extension: "a.jpg" gives image/jpeg, and unknown types fall back
		// to application/octet-stream.
		String contentType = URLConnection.guessContentTypeFromName(file.getName());
		if (contentType == null) {
			contentType = "application/octet-stream";
		}
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		StringBuilder head = new StringBuilder();
		// Part header: "--boundary", the disposition naming the form field "file" and the file
		// name, then the content type and a blank line before the raw bytes.
		head.append(PREFIX).append(boundary).append(LINE_END);
		head.append("Content-Disposition: form-data; name=\"file\"; filename=\"")
				.append(file.getName()).append("\"").append(LINE_END);
		head.append("Content-Type: ").append(contentType).append(LINE_END);
		head.append(LINE_END);
		out.write(head.toString().getBytes("UTF-8"));

		InputStream is = new FileInputStream(file);
		byte[] buffer = new byte[4096];
		int len;
		while ((len = is.read(buffer)) != -1) {
			out.write(buffer, 0, len);
		}
		is.close();
		// Closing delimiter of CRLF, "--boundary--" and CRLF, which ends the single part.
		out.write((LINE_END + PREFIX + boundary + PREFIX + LINE_END).getBytes("UTF-8"));
		out.flush();
		out.close();

		// Only 200 counts as success. Any other status disconnects and throws "HTTP <status>".
		int status = conn.getResponseCode();
		if (status != HttpURLConnection.HTTP_OK) {
			conn.disconnect();
			throw new Exception("HTTP " + status);
		}
		// IOUtils.toString reads the response as UTF-8 and closes the stream.
		String result = IOUtils.toString(conn.getInputStream());
		conn.disconnect();
		return result;
	}

	public interface UploadPhotoCallBack {
		void onUploadSuccess(int requestCode, Object obj, int number);

		void onUploadFail(int requestCode, Object obj, int number);
	}
}
