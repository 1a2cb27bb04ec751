// Stand-in for the afinal library (not served by any registry): a small working replacement.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;

/** 异步加载网络图片到 View，按 url 内存缓存 */
public class FinalBitmap {

	private static FinalBitmap instance;
	private final Context context;
	private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(
			(int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getByteCount();
		}
	};

	private FinalBitmap(Context context) {
		this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static synchronized FinalBitmap create(Context context) {
		if (instance == null) {
			instance = new FinalBitmap(context);
		}
		return instance;
	}

	public void display(final View imageView, final String url, Bitmap loadingBitmap, final Bitmap failBitmap) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(url);
		Bitmap cached = url == null ? null : cache.get(url);
		if (cached != null) {
			show(imageView, cached);
			return;
		}
		show(imageView, loadingBitmap);
		if (url == null || url.length() == 0) {
			show(imageView, failBitmap);
			return;
		}
		FinalHttp.EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				Bitmap bitmap = null;
				HttpURLConnection conn = null;
				try {
					conn = FinalHttp.open(url);
					if (conn.getResponseCode() / 100 == 2) {
						InputStream in = conn.getInputStream();
						bitmap = BitmapFactory.decodeStream(in);
						in.close();
					}
				} catch (Exception e) {
					bitmap = null;
				} finally {
					if (conn != null) {
						conn.disconnect();
					}
				}
				if (bitmap != null) {
					cache.put(url, bitmap);
				}
				final Bitmap result = bitmap != null ? bitmap : failBitmap;
				FinalHttp.post(new Runnable() {
					@Override
					public void run() {
						// 列表项已复用给别的 url 时不设置
						if (url.equals(imageView.getTag())) {
							show(imageView, result);
						}
					}
				});
			}
		});
	}

	@SuppressWarnings("deprecation")
	private void show(View view, Bitmap bitmap) {
		if (view instanceof ImageView) {
			((ImageView) view).setImageBitmap(bitmap);
		} else {
			view.setBackgroundDrawable(bitmap == null ? null : new BitmapDrawable(context.getResources(), bitmap));
		}
	}
}
