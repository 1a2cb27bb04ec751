// Stand-in for the afinal library (not served by any registry): a small working replacement.
package net.tsz.afinal;

import android.os.Handler;
import android.os.Looper;

import net.tsz.afinal.http.AjaxCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/** HttpURLConnection 后台请求，回调在主线程 */
public class FinalHttp {

	static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable r) {
			Thread t = new Thread(r, "FinalHttp");
			t.setDaemon(true);
			return t;
		}
	});
	static final Handler MAIN = new Handler(Looper.getMainLooper());

	public FinalHttp() {
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void get(final String url, AjaxCallBack<? extends Object> callBack) {
		final AjaxCallBack cb = callBack;
		post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					conn = open(url);
					int status = conn.getResponseCode();
					if (status / 100 != 2) {
						failure(cb, new IOException("HTTP " + status), status, conn.getResponseMessage());
						return;
					}
					InputStream in = conn.getInputStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					copy(in, out, -1, 0, null);
					in.close();
					final String body = out.toString("UTF-8");
					post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(body);
						}
					});
				} catch (Exception e) {
					failure(cb, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	/** 下载到 target，isResume 时从已有长度续传 */
	public void download(final String url, final String target, final boolean isResume, final AjaxCallBack<File> cb) {
		post(new Runnable() {
			@Override
			public void run() {
				cb.onStart();
			}
		});
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				HttpURLConnection conn = null;
				try {
					final File file = new File(target);
					long have = isResume && file.exists() ? file.length() : 0;
					conn = open(url);
					if (have > 0) {
						conn.setRequestProperty("Range", "bytes=" + have + "-");
					}
					int status = conn.getResponseCode();
					if (status / 100 != 2) {
						failure(cb, new IOException("HTTP " + status), status, conn.getResponseMessage());
						return;
					}
					if (status != 206) {
						have = 0;
					}
					long len = conn.getContentLength();
					long total = len < 0 ? -1 : len + have;
					if (file.getParentFile() != null) {
						file.getParentFile().mkdirs();
					}
					InputStream in = conn.getInputStream();
					OutputStream out = new FileOutputStream(file, have > 0);
					try {
						copy(in, out, total, have, cb);
					} finally {
						out.close();
						in.close();
					}
					post(new Runnable() {
						@Override
						public void run() {
							cb.onSuccess(file);
						}
					});
				} catch (Exception e) {
					failure(cb, e, 0, String.valueOf(e.getMessage()));
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
			}
		});
	}

	static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(10000);
		conn.setReadTimeout(10000);
		return conn;
	}

	/** 复制流；cb 不为空时约每 500ms 报一次进度 */
	private static void copy(InputStream in, OutputStream out, final long total, long current,
			final AjaxCallBack<?> cb) throws IOException {
		byte[] buf = new byte[8192];
		long last = 0;
		int n;
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
			current += n;
			long now = System.currentTimeMillis();
			if (cb != null && (now - last >= 500 || current == total)) {
				last = now;
				final long cur = current;
				post(new Runnable() {
					@Override
					public void run() {
						cb.onLoading(total, cur);
					}
				});
			}
		}
	}

	private static void failure(final AjaxCallBack<?> cb, final Throwable t, final int errorNo, final String msg) {
		post(new Runnable() {
			@Override
			public void run() {
				cb.onFailure(t, errorNo, msg);
			}
		});
	}

	static void post(Runnable r) {
		MAIN.post(r);
	}
}
