/*
 * Loads images for ImageViews off the main thread, from an HTTP URL or a "file:/" path. Decoded
 * bitmaps are kept in one process-wide LruCache and shown on the main thread. showLoadImage either
 * answers from the cache at once or records the URL the view now wants in viewUrls, shows the
 * default image and queues loadBitmap on a three-thread pool. The result is posted to the main
 * looper, cached, and applied only if the view still wants that URL. viewUrls belongs to each
 * loader instance, while the cache and the thread pool are static and shared by all of them.
 */
package com.talmeren.study.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * 图片异步加载：网络地址（http://...）或本地文件（"file:/" + 路径），
 * 在后台线程读取，回到主线程显示，并缓存在内存里（整个应用共用一份缓存）。
 * 加载中显示构造时给的默认图，地址为空或加载失败时显示 showLoadImage 给的图。
 */
public class AsynImageLoaderUtils {

	private static final String FILE_PREFIX = "file:/";
	/** 本地图片解码后的最大边长，超出的按 2 的幂缩小 */
	private static final int MAX_SIDE = 1024;

	/**
	 * The cache budget is one eighth of the VM's maximum heap, counted in bytes because sizeOf
	 * reports row bytes times height; with a 256 MB heap limit that is 32 MB.
	 */
	private static final LruCache<String, Bitmap> memoryCache = new LruCache<String, Bitmap>(
			(int) (Runtime.getRuntime().maxMemory() / 8)) {
		@Override
		protected int sizeOf(String key, Bitmap value) {
			return value.getRowBytes() * value.getHeight();
		}
	};
	/** 后台加载线程（守护线程，不阻止进程退出） */
	private static final ExecutorService executor = Executors.newFixedThreadPool(3,
			new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread thread = new Thread(r, "AsynImageLoader");
					thread.setDaemon(true);
					return thread;
				}
			});

	/** 每个 ImageView 最后一次要显示的地址：列表复用控件时，早先的请求回来后不再覆盖它 */
	private final Map<ImageView, String> viewUrls = new WeakHashMap<ImageView, String>();

	private int defaultResId;
	private Handler handler = new Handler(Looper.getMainLooper());

	public AsynImageLoaderUtils(Context context, int defaultResId) {
		this.defaultResId = defaultResId;
	}

	/**
	 * 显示 url 对应的图片
	 * 
	 * @param url
	 *            网络地址，或 "file:/" 开头的本地路径
	 * @param imageView
	 * @param failResId
	 *            地址为空或加载失败时显示的图
	 */
	public void showLoadImage(final String url, final ImageView imageView,
			final int failResId) {
		// A null or empty URL also forgets any pending request for the view, so a late result
		// cannot overwrite the fail image.
		if (url == null || "".equals(url)) {
			viewUrls.remove(imageView);
			imageView.setImageResource(failResId);
			return;
		}
		// On a cache hit the pending entry is cleared for the same reason, and the bitmap is shown
		// synchronously without any thread hop.
		Bitmap cached = memoryCache.get(url);
		if (cached != null) {
			viewUrls.remove(imageView);
			imageView.setImageBitmap(cached);
			return;
		}
		// The latest wanted URL is recorded before the load starts and the callback compares
		// against it: a view that asked for A and then B keeps B even if A finishes last.
		viewUrls.put(imageView, url);
		imageView.setImageResource(defaultResId);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Runs on a pool thread; null means the read or the decode failed.
				final Bitmap bitmap = loadBitmap(url);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (bitmap != null) {
							// Successful results are cached even when the view has moved on, so a
							// later request for the same URL is a cache hit.
							memoryCache.put(url, bitmap);
						}
						if (!url.equals(viewUrls.get(imageView))) {
							return; // 这个控件已经换了要显示的图片
						}
						viewUrls.remove(imageView);
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						} else {
							imageView.setImageResource(failResId);
						}
					}
				});
			}
		});
	}

	/**
	 * 清空内存中缓存的图片
	 */
	public void clearMemoryCache() {
		memoryCache.evictAll();
	}

	/**
	 * 在后台线程中读取图片，失败返回 null
	 */
	private Bitmap loadBitmap(String url) {
		try {
			if (url.startsWith(FILE_PREFIX)) {
				// "file:/" + "/sdcard/a.jpg" 得到 "file://sdcard/a.jpg"，去掉前缀还原为文件路径
				String path = url.substring(FILE_PREFIX.length());
				if (!path.startsWith("/")) {
					path = "/" + path;
				}
				return decodeFile(path);
			}
			// Anything not starting with the file prefix is opened as a URL; 10 s connect and 20 s
			// read timeouts bound how long a pool thread is held.
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10000);
			conn.setReadTimeout(20000);
			try {
				// A non-200 response yields null, so the fail image is shown.
				if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
					return null;
				}
				InputStream in = conn.getInputStream();
				try {
					return BitmapFactory.decodeStream(in);
				} finally {
					in.close();
				}
			} finally {
				conn.disconnect();
			}
		} catch (Exception e) {
			// Any exception, such as a malformed URL or an I/O error, becomes null.
			e.printStackTrace();
			return null;
		}
	}

	private Bitmap decodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the dimensions, without allocating pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Doubles until both sides fit in MAX_SIDE: a 4000x3000 image gives 1, then 2 (2000x1500),
		// then 4 (1000x750), so sampleSize is 4.
		while (options.outWidth / sampleSize > MAX_SIDE
				|| options.outHeight / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}
