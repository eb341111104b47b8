/*
 * Downloads cached lessons one at a time from a queue. Each start may add a CacheParams to the
 * queue and, if no download is running, begin one. The transfer callbacks record progress and
 * state on the CacheParams and post it to a Handler, which saves progress to the database,
 * broadcasts the item and, on success or failure, starts the next queued item. A broadcast
 * receiver removes items from the queue and stops the active transfer when the deleted item is the
 * running one. The shared string downState decides whether a new start may begin a download.
 */
package com.talmeren.study.ui;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import com.talmeren.study.common.http_down.AjaxCallBack;
import com.talmeren.study.common.http_down.FinalHttp;
import com.talmeren.study.common.http_down.HttpHandler;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.CacheLessonHelper;
import com.talmeren.study.entitys.personal.CacheParams;
import com.talmeren.study.utils.ApplicationVar;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;

/**
 * 缓存课程下载service
 * 
 */
public class DownService extends Service {
	/**
	 * Formats a percentage with no decimals, so 24.68 becomes "25".
	 */
	private DecimalFormat df = new DecimalFormat("##");
	private HttpHandler<File> mHttpHandler;
	private FinalHttp mFinalHttp;

	private DeleteReceiver mDeleteReceiver;
	private ArrayList<CacheParams> listData;
	/**
	 * State codes: index 1 is downloading, 2 finished, 3 failed or stopped; downState is empty
	 * before any download.
	 */
	public static String[] downStateArr = { "1", "2", "3", "4" };

	private final int PROGRESS = 0X01;// 下载中
	private final int ERROR_MSG = 0X02;// 下载错误信息
	private final int SUCCESS_MSG = 0X03;// 完成信息
	
	/**
	 * Empty, finished or stopped lets onStart begin a download; downloading makes new items wait
	 * in the queue.
	 */
	private String downState = "";
	private String userId;
	private CacheLessonHelper mCacheHelper;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		if (intent != null) {
			
			ApplicationVar appvar = (ApplicationVar) getApplication();
			userId = appvar.GetValue(Constants.KEY_USER_ID, "");
			
			// 只注册一次，避免重复注册造成泄漏
			if (mDeleteReceiver == null) {
				mDeleteReceiver = new DeleteReceiver();
				IntentFilter filter=new IntentFilter();
		        filter.addAction(Constants.CACHE_DELETE_ACTION);
				registerReceiver(mDeleteReceiver, filter);
			}

			mCacheHelper = new CacheLessonHelper(this);
			CacheParams cache =  (CacheParams) intent.getSerializableExtra("cache");
			// The queue persists across starts; it is created on the first start that has an
			// intent.
			if (listData == null) {
				listData = new ArrayList<CacheParams>();
			}
			if (cache != null) {
				// 防止下载队列中反复添加
				if (!listData.contains(cache)) {
					// Membership is decided by CacheParams.equals.
					listData.add(cache);
				}
				// 点击下载按钮的时候，外加service被kill的情况
				if ("".equals(downState) || downStateArr[2].equals(downState) || downStateArr[3].equals(downState)) {
					// Example: with downState "2" the item only joins the queue and starts later,
					// when the Handler takes it from the head.
					startDownFile(cache);
				}
			}
		}
		super.onStart(intent, startId);
	}

	/**
	 * Runs on the thread that created the service, so queue changes and the next download start
	 * happen there. Every message, whatever its kind, saves the item's progress and state and
	 * broadcasts it with CACHE_LESSON_ACTION.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			CacheParams cache = (CacheParams) msg.obj;
			if (cache != null) {
				Log.i("DownService", "进度="+cache.getProgress());
				mCacheHelper.updateProgressState(userId,cache);
				Intent dataIntent = new Intent(Constants.CACHE_LESSON_ACTION);
				dataIntent.putExtra("cache", cache);
				sendBroadcast(dataIntent);
			}
			switch (msg.what) {
			case PROGRESS:
				break;
			case ERROR_MSG:
				// onFailure or the delete receiver has already removed the failed item, so the
				// head is the next one to try.
				if (listData.size() > 0) {
					Log.i("DownService", "错误-开始下载");
					startDownFile(listData.get(0));
				}
				break;
			case SUCCESS_MSG:
				// Removing the finished item first keeps it from being started again as the head.
				listData.remove(cache);
				// 该任务已经完成，并从列表移出,然后下载下一个
				if (listData.size() > 0) {
					startDownFile(listData.get(0));
				}
				break;
			default:
				break;
			}
		}
	};

	private void startDownFile(final CacheParams cache) {
		// 下载地址
		String downPath = cache.getDowmArr();
		// Trimmed, then each inner space becomes %20, so " a b.mp4 " becomes "a%20b.mp4".
		downPath = downPath.trim();
		// 如果地址中有空格
		if (downPath.contains(" ")) {
			// 消除那里的空格
			downPath = downPath.replaceAll(" ", "%20");
		}
		// 正在下载：之后到来的课时在队列中等待
		downState = downStateArr[1];
		// downState was just set to downloading, so later starts only enqueue. A fresh client is
		// built for each download, and its handler is kept so onDestroy or a delete can stop it.
		mFinalHttp = new FinalHttp();
		mHttpHandler = mFinalHttp.download(downPath, cache.getPath(), false, new AjaxCallBack<File>() {
			@Override
			public void onLoading(long count, long current) {
				super.onLoading(count, current);
				downState = downStateArr[1];
				// Example: 512 of 2048 bytes gives 0.25, formatted as "25", so percent is 25.
				float num = (float) current / count;
				// 百分比
				int percent = Integer.valueOf(df.format(num * 100));
				// 进度
				cache.setProgress(percent);
				// 下载状态
				cache.setDownState(downState);
				cache.setDownCurrent(current);// 当前下载字节数

				Message msg = mHandler.obtainMessage(PROGRESS, cache);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onSuccess(File t) {
				super.onSuccess(t);
				Log.i("DownService", "下载完成");
				downState = downStateArr[2];
				cache.setProgress(100);
				cache.setDownState(downState);
				// CACHE_COURSE_ACTION is sent only on completion, apart from the per-item
				// broadcast the Handler sends.
				sendBroadcast(new Intent(Constants.CACHE_COURSE_ACTION));
				// 成功后移除本条操作
				Message msg = mHandler.obtainMessage(SUCCESS_MSG, cache);
				mHandler.sendMessage(msg);
			}

			@Override
			public void onFailure(Throwable t, int errorNo, String strMsg) {
				super.onFailure(t, errorNo, strMsg);
				// 出错后移除本条操作
				Log.i("DownService", "下载错误");
				// Failure uses the stopped code so the next start can begin a new download; the
				// item leaves the queue before the Handler picks the next head.
				downState = downStateArr[3];
				cache.setDownState(downState);
				listData.remove(cache);

				Message msg = mHandler.obtainMessage(ERROR_MSG, cache);
				mHandler.sendMessage(msg);
			}

		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any active transfer and unregisters the receiver registered once in onStart.
		if (mHttpHandler != null) {
			mHttpHandler.stop();
		}
		if (mDeleteReceiver != null) {
			unregisterReceiver(mDeleteReceiver);
		}
	}

	private class DeleteReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null && Constants.CACHE_DELETE_ACTION.equalsIgnoreCase(intent.getAction())) {
				CacheParams cache = (CacheParams) intent.getSerializableExtra("cache");
				// 去掉下载队列中
				if (listData.contains(cache)) {
					// The state comes from the CacheParams in the broadcast; only an item marked
					// downloading stops the transfer, and the ERROR_MSG then records it and starts
					// the next queued item.
					if (downStateArr[1].equals(cache.getDownState())) {
						if (mHttpHandler != null) {
							mHttpHandler.stop();
							mHttpHandler = null;
						}
						// 已停止：之后缓存的课时不再等待
						downState = downStateArr[3];
						listData.remove(cache);
						Message msg = mHandler.obtainMessage(ERROR_MSG, cache);
						mHandler.sendMessage(msg);
					}else {
						// A waiting item is only dropped from the queue; the running download
						// continues.
						listData.remove(cache);
					}
				}
			}
		}
	}

}
