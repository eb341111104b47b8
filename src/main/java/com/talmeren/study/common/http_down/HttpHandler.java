/*
 * Each handler runs one download. execute stores the target path and resume flag, then runs
 * doRequest on a shared pool. doRequest posts onStart, adds a Range header when resuming, runs the
 * request, rejects error statuses, and lets FileEntityHandler write the body while reporting
 * progress through callBack, before it posts success or failure. Every callback goes through post,
 * so once stop has set the stopped flag no further callback reaches the caller.
 */
package com.talmeren.study.common.http_down;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import org.apache.http.HttpEntity;
import org.apache.http.StatusLine;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.CloseableHttpClient;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.talmeren.study.common.http_down.entityhandle.EntityCallBack;
import com.talmeren.study.common.http_down.entityhandle.FileEntityHandler;

/**
 * HttpHandler：在后台线程执行一次下载请求，把响应写入文件，回调都发到主线程。
 * stop()之后不再回调。
 */
public class HttpHandler<T> implements EntityCallBack {

	/** 两次进度回调的最小间隔(毫秒)，最后一次进度不受限制 */
	private static final int RATE = 1000;

	/**
	 * A cached pool starts one thread per concurrent download and reuses idle ones; daemon threads
	 * do not keep the process alive.
	 */
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
		private int count = 0;

		@Override
		public synchronized Thread newThread(Runnable r) {
			Thread thread = new Thread(r, "HttpHandler #" + (++count));
			thread.setDaemon(true);
			return thread;
		}
	});

	private final CloseableHttpClient client;
	private final HttpUriRequest request;
	private final AjaxCallBack<T> callback;
	private final FileEntityHandler mFileEntityHandler = new FileEntityHandler();
	/**
	 * Bound to the main looper, whatever thread constructs the handler.
	 */
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private String targetPath;
	private boolean isResume;
	/**
	 * Written by stop on the caller's thread and read on the worker and main threads, so it is
	 * volatile.
	 */
	private volatile boolean stopped = false;
	/**
	 * Time of the last progress callback that was sent; only the worker thread uses it.
	 */
	private long time;

	public HttpHandler(CloseableHttpClient client, HttpUriRequest request, AjaxCallBack<T> callback) {
		this.client = client;
		this.request = request;
		this.callback = callback;
	}

	/**
	 * 开始在后台下载到targetPath
	 */
	void execute(String targetPath, boolean isResume) {
		this.targetPath = targetPath;
		this.isResume = isResume;
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				doRequest();
			}
		});
	}

	/**
	 * 停止下载：文件写入在下一块前停止，请求被中断，之后不再有任何回调
	 */
	public void stop() {
		stopped = true;
		mFileEntityHandler.setStop(true);
		// Aborting makes a blocking connect or read throw IOException on the worker; the resulting
		// failure is then dropped by post because stopped is already set.
		request.abort();
	}

	private void doRequest() {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onStart();
			}
		});
		if (isResume && targetPath != null) {
			// 断点续传：从已有文件的长度开始请求
			File downloadFile = new File(targetPath);
			// A range is requested only for an existing, non-empty file; for a 1024-byte file the
			// header is "bytes=1024-". Otherwise the whole file is fetched.
			if (downloadFile.isFile() && downloadFile.length() > 0) {
				request.setHeader("RANGE", "bytes=" + downloadFile.length() + "-");
			}
		}
		CloseableHttpResponse response = null;
		try {
			response = client.execute(request);
			StatusLine status = response.getStatusLine();
			// Any status of 300 or above is a failure, and its code becomes errorNo. A 416 during
			// a resume means the requested start lies past the end of the resource.
			if (status.getStatusCode() >= 300) {
				String errorMsg = "response status error code:" + status.getStatusCode();
				if (status.getStatusCode() == 416 && isResume) {
					errorMsg += " \n maybe you have download complete.";
				}
				postFailure(new IOException(status.getReasonPhrase()), status.getStatusCode(), errorMsg);
				// Returning here still runs the finally block, which closes the response.
				return;
			}
			HttpEntity entity = response.getEntity();
			Object responseBody = null;
			if (entity != null) {
				// Starting the throttle clock here means the first progress update, other than the
				// final one, comes at least RATE ms after writing begins.
				time = SystemClock.uptimeMillis();
				responseBody = mFileEntityHandler.handleEntity(response, entity, this, targetPath, isResume);
			}
			// A response without a body reports success with a null result.
			postSuccess(responseBody);
		} catch (IOException e) {
			postFailure(e, 0, e.getMessage());
		} finally {
			if (response != null) {
				try {
					// Closing the response releases the connection back to the pool.
					response.close();
				} catch (IOException e) {
					// 连接已不再使用
				}
			}
		}
	}

	@Override
	public void callBack(final long total, final long current, boolean isSuccess) {
		long thisTime = SystemClock.uptimeMillis();
		// For example, if the last update was at 0 ms, a chunk at 400 ms is skipped and one at
		// 1000 ms is sent; the final chunk, with isSuccess true, is always sent.
		if (isSuccess || thisTime - time >= RATE) {
			time = thisTime;
			post(new Runnable() {
				@Override
				public void run() {
					callback.onLoading(total, current);
				}
			});
		}
	}

	private void postSuccess(final Object responseBody) {
		post(new Runnable() {
			@SuppressWarnings("unchecked")
			@Override
			public void run() {
				callback.onSuccess((T) responseBody);
			}
		});
	}

	private void postFailure(final Throwable t, final int errorNo, final String strMsg) {
		post(new Runnable() {
			@Override
			public void run() {
				callback.onFailure(t, errorNo, strMsg);
			}
		});
	}

	// 发到主线程；停止后(包括已排队未执行的)都不再回调
	private void post(final Runnable runnable) {
		// The flag is checked both before posting and again on the main thread, because stop may
		// be called after a runnable is queued but before it runs.
		if (stopped || callback == null) {
			return;
		}
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!stopped) {
					runnable.run();
				}
			}
		});
	}
}
