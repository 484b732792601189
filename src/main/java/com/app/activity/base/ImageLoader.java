/*
 * Loads network images into ImageViews through a process-wide bitmap cache and a pool of two
 * background threads. Each view is tagged with the URL it should show; the download result is
 * posted back to the main thread and applied only if the tag still holds that URL, so a view
 * reused for another URL keeps its new image.
 */
package com.app.activity.base;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片加载: 先显示默认图, 后台线程下载并缓存, 回到主线程时图片仍属于同一地址才显示。
 */
public class ImageLoader {
	/**
	 * Static, so all loader instances share it; it is locked on itself because pool threads write
	 * to it while the main thread reads.
	 */
	private static final Map<String, Bitmap> cache = new HashMap<String, Bitmap>();
	private static final ExecutorService executor = Executors.newFixedThreadPool(2);
	private static final Handler handler = new Handler(Looper.getMainLooper());
	private int defaultResId;
	private ListView listView;

	public ImageLoader(int defaultResId) {
		this.defaultResId = defaultResId;
	}

	/** 绑定列表后, 列表不显示时下载的图片只进缓存, 行重新显示时再取 */
	public void bindListView(ListView listView) {
		this.listView = listView;
	}

	public void displayImage(final String url, final ImageView view) {
		// The default resource id doubles as the tag key, and the tag is set before any early
		// return so that older downloads for this view are ignored.
		view.setTag(defaultResId, url);
		if (TextUtils.isEmpty(url)) {
			view.setImageResource(defaultResId);
			return;
		}
		synchronized (cache) {
			if (cache.containsKey(url)) {
				view.setImageBitmap(cache.get(url));
				return;
			}
		}
		view.setImageResource(defaultResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = download(url);
				// A failed download or decode is not cached, so the next display of this URL tries
				// again.
				if (bitmap == null) {
					return;
				}
				synchronized (cache) {
					cache.put(url, bitmap);
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						// If a bound list is not shown, the bitmap stays only in the cache and the
						// view keeps the default image until it is displayed again.
						if (url.equals(view.getTag(defaultResId)) && (listView == null || listView.isShown())) {
							view.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap download(String url) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Connect gives up after 5 seconds and read after 10; any exception, timeouts
			// included, gives null.
			conn.setConnectTimeout(5000);
			conn.setReadTimeout(10000);
			InputStream in = conn.getInputStream();
			try {
				return BitmapFactory.decodeStream(in);
			} finally {
				in.close();
				conn.disconnect();
			}
		} catch (Exception e) {
			return null;
		}
	}
}
