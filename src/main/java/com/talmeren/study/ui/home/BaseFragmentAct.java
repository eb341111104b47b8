/*
 * Serves as a FragmentActivity base for course screens: a three-tab pager adapter, offline caching
 * of a lesson video, and signed POST requests for a lesson's videos, playback progress,
 * interactive answers and exercises. Each request first checks connectivity, then adds the shared
 * signed parameters from setPublicRequestParams and posts to the stored server address plus a
 * UriConfig path. The field videoLessonId holds the lesson last requested by getJSONData, and
 * video and exercise responses for any other lesson are dropped before they reach the
 * resolveVideoData and resolveExerciseData hooks. Subclasses fill in those hooks and
 * onPageSelectedView, which the page-change listener calls. The toast, navigation and
 * loading-dialog helpers copy those in BaseParentAct.
 */
package com.talmeren.study.ui.home;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.CacheCourseHelper;
import com.talmeren.study.db.CacheLessonHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.home.VideoMain;
import com.talmeren.study.entitys.personal.CacheParams;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.DownService;
import com.talmeren.study.ui.home.course.fragment.ChapterFragment;
import com.talmeren.study.ui.home.course.fragment.DetailFragment;
import com.talmeren.study.ui.home.course.fragment.LessonPeriodFragment;
import com.talmeren.study.utils.AppSignature;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.utils.MoblieUtils;
import com.talmeren.study.view.CustomToast;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseFragmentAct extends FragmentActivity {

	/**
	 * The three tab fragments are cached on the activity rather than on the adapter, so each is
	 * created once per activity instance.
	 */
	private LessonPeriodFragment mLessonPeriodFragment = null;
	private ChapterFragment mChapterFragment = null;
	private DetailFragment mDetailFragment = null;
	/**
	 * Also gates exercise responses, so exercise data is accepted only for the lesson most
	 * recently passed to getJSONData.
	 */
	private String videoLessonId;// 最后请求视频的课时
	
	public class FragmentAdapter extends FragmentPagerAdapter  {

		public static final int TAB_COUNT = 3;
		private CourseMain mCourse ;
		
		public FragmentAdapter(FragmentManager fm,CourseMain mCourseMain) {
			super(fm);
			this.mCourse = mCourseMain;
		}

		@Override
		public Fragment getItem(int id) {
			// Positions 0, 1 and 2 map to the lesson-period, chapter and detail fragments, and any
			// other position returns null; getCount's limit of 3 keeps the pager within that
			// range. Once built, a fragment keeps the course it was created with, even if a later
			// adapter is given a different CourseMain.
			Fragment fragment = null;
			switch (id) {
			case 0:
				if(mLessonPeriodFragment==null){
					mLessonPeriodFragment = LessonPeriodFragment.getInstance(mCourse);
				}
				fragment = mLessonPeriodFragment;
				break;
			case 1:
				if(mChapterFragment==null){
					  mChapterFragment = ChapterFragment.getInstance(mCourse);
				}
				fragment = mChapterFragment;
				break;
			case 2:
				if(mDetailFragment==null){
					  mDetailFragment = DetailFragment.getInstance(mCourse);
				}
				fragment = mDetailFragment;
				break;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			return TAB_COUNT;
		}

	}

	protected ViewPager.OnPageChangeListener getOnPageChangeListener() {
		// Only page selection is forwarded, to onPageSelectedView; scroll events are ignored.
		return new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {}
			@Override
			public void onPageScrolled(int position, float positionOffset,
					int positionOffsetPixels) {}
			@Override
			public void onPageSelected(int position) {
				onPageSelectedView(position);
			}
		};
	}
	
	protected void onPageSelectedView(int position) {}
	
	
	/**
	 * 点击 下载
	 */
	protected void startCacheFile(final CourseMain mCourseMain,final VideoMain mVideoMain,final String courseId,final String lessonId,final String userId,String videoPath) {
			// Builds a fresh download record, then either reports the state of an existing record
			// or stores the course and lesson rows and starts DownService. The broadcast sent just
			// below goes out before the path check, so it is sent even when caching is refused.
			final CacheLessonHelper mCacheLessonHelper = new CacheLessonHelper(this);
			
			//发送广播
			sendBroadcast(new Intent(Constants.CACHE_COURSE_ACTION));
			final String uniteId = mCacheLessonHelper.getUniqueId(courseId,
					lessonId, mVideoMain.getId());
			final CacheParams cache = new CacheParams();
			cache.setCourseId(courseId);
			cache.setLessonId(lessonId);
			cache.setUniteId(uniteId);
			cache.setName(mVideoMain.getName());
			cache.setImage(mVideoMain.getPoster());
			cache.setVideoType(mVideoMain.getVideoType());
			// Example: videoPath "/sdcard/v", id "7", name "a" and type "mp4" give
			// "/sdcard/v/7a.mp4". A name that resolves to a place outside videoPath fails
			// isInsideFolder, and the method then returns without saving anything or starting the
			// service.
			String savePath = videoPath + "/" + mVideoMain.getId()
					+ mVideoMain.getName() + "." + mVideoMain.getVideoType();
			if (!isInsideFolder(videoPath, savePath)) {
				return;
			}
			cache.setPath(savePath);

			cache.setDowmArr(mVideoMain.getVideoAddr());
			// A new record always starts in the first state with zero bytes done, and the restart
			// path below sends exactly this record.
			cache.setDownState(DownService.downStateArr[0]);
			cache.setDownCurrent(0L);

			boolean exist = mCacheLessonHelper.exist(userId,uniteId);
			// Looks up the record by user and uniteId. States 0, 1 and 2 of
			// DownService.downStateArr each only show their own toast, and any other state offers
			// a restart.
			if (exist) {
				CacheParams saveCache = mCacheLessonHelper.queryDownState(userId,uniteId);
				String downState = saveCache.getDownState();
				if (DownService.downStateArr[0].equals(downState)) {
					ToastShortMessage(R.string.cache_list_toast_cache_wait);
				} else if (DownService.downStateArr[1].equals(downState)) {

					ToastShortMessage(R.string.cache_list_toast_cache_doing);

				} else if (DownService.downStateArr[2].equals(downState)) {
					ToastShortMessage(R.string.cache_list_toast_cache_finish);

				} else {
					// 重置下载
					String errorMsg = getString(R.string.cache_list_dialog_error_msg);
					DialogConfirm dialog = new DialogConfirm(this, errorMsg, true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							// On confirmation the service receives the freshly built record, so
							// the download restarts from zero; the stored row is not rewritten
							// here.
							dialogInterface.dismiss(); // Close dialog
							
							ToastShortMessage(R.string.cache_list_toast_cache_start);
							// 启动下载服务
							Intent intent = new Intent(BaseFragmentAct.this,DownService.class);
							intent.putExtra("cache", cache);
							startService(intent);
						}
					});
					dialog.show();
				}

			} else { // 如果没下载，则启动下载服务
				
				CacheCourseHelper mCacheCourseHelper = new CacheCourseHelper(this);
				// The course row is inserted before the lesson row, and both are written before
				// the service starts.
				mCacheCourseHelper.insert(userId, mCourseMain);
				mCacheLessonHelper.insert(userId, cache);
				
				ToastShortMessage(R.string.cache_list_toast_cache_start);
				// 启动下载服务
				Intent intent = new Intent(this, DownService.class);
				intent.putExtra("cache", cache);
				startService(intent);
			}
	}
	/**
	 * 获取视频列表数据
	 */
	protected void getJSONData(String lessonId,String courseId,String uesrid,String shal,final LinearLayout linear_pd) {
		
		// Set before the connectivity check, so even a call made while offline turns earlier
		// in-flight video and exercise responses stale.
		videoLessonId = lessonId;
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		}else{
			RequestParams params = new RequestParams();
			params.put("courseId", courseId);
			params.put("lessonId", lessonId);
			params.put("userId", uesrid);
			
			// Only the first page is requested, with its size taken from Constants.pageSize.
			params.put("pageNo", "1");
			params.put("pageSize", Constants.pageSize+"");
			
			//公共请求数据
			setPublicRequestParams(params,shal);
			
			// A new AsyncHttpClient is created for each request, and results arrive only through
			// the handler callbacks.
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(getAddressIp() + UriConfig.videoUri,
					params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					// Only a failure hides linear_pd in this method; on success it stays visible
					// for resolveVideoData to handle. Null content on success is skipped, and so is the
					// answer for a lesson that another lesson's request has since replaced.
					linear_pd.setVisibility(View.VISIBLE);
				}
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					if (content != null && lessonId.equals(videoLessonId)) {
						resolveVideoData(content);
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					linear_pd.setVisibility(View.GONE);
					if (content == null) {
						ToastShortMessage(R.string.dialog_network_timeOut);
					} else {
						ToastShortMessage(R.string.dialog_network_message);
					}
				}
			});
		}	
	}
	/**
	 * Compares canonical forms, which resolve "." and ".." and symbolic links, so
	 * "/sdcard/v/../x.mp4" does not count as inside "/sdcard/v". The trailing separator stops a
	 * sibling such as "/sdcard/v2/a.mp4" from matching the prefix "/sdcard/v". Any IOException
	 * counts as outside.
	 */
	private boolean isInsideFolder(String folder, String path) {
		try {
			String base = new File(folder + "/").getCanonicalPath();
			if (!base.endsWith(File.separator)) {
				base += File.separator;
			}
			return new File(path).getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			return false;
		}
	}
	protected void resolveVideoData(String json) { }
	/**
	 * 提交视频播放进度
	 */
	protected void videoPlayerProgress(String lessonId,String courseId,
			String uesrid,String shal,String videoId,String playTime) {
		
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		}else{
			RequestParams params = new RequestParams();
			params.put("courseId", courseId);
			params.put("lessonId", lessonId);
			params.put("userId", uesrid);
			params.put("videoId", videoId);
			params.put("nowTime",playTime);
			params.put("content","");
			
			//公共请求数据
			setPublicRequestParams(params,shal);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(getAddressIp() + UriConfig.videoProgressUri,
					params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					// resultCode "0" is treated as success and shows nothing. "1", "704" and "703"
					// each have their own string, and any other code shows a generic failure
					// toast. A body that lacks resultCode or is not valid JSON throws
					// JSONException, which is only printed.
					if (content != null) {
						try {
							JSONObject messageO = new JSONObject(content);
							String resultCode = messageO.getString("resultCode");
							if(!"0".equals(resultCode)){
								if("1".equals(resultCode)){//重新登录
									ToastShortMessage(R.string.dialog_login_timeOut_again_1);
								}else if("704".equals(resultCode)){
									ToastShortMessage(R.string.dialog_login_timeOut_again_704);
								}else if("703".equals(resultCode)){
									ToastShortMessage(R.string.dialog_login_timeOut_again_703);
								}else{
									ToastShortMessage("观看时间提交失败");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// A null body is reported as a timeout, while a failure that carries a body
					// gets the general network message.
					if (content == null) {
						ToastShortMessage(R.string.dialog_network_timeOut);
					} else {
						ToastShortMessage(R.string.dialog_network_message);
					}
				}
			});
		}
	} 
	/**
	 * 交互答案提交
	 */
	protected void submitMonitorAnswer(String lessonId,String courseId,
			String uesrid,String shal,String answer) {
		
		if(!NetWorkUtil.isNetworkAvailable(this)){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		}else{
			RequestParams params = new RequestParams();
			params.put("courseId", courseId);
			params.put("lessonId", lessonId);
			params.put("answerState", answer);
			params.put("userId", uesrid);
			//公共请求数据
			setPublicRequestParams(params,shal);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(getAddressIp() + UriConfig.videoAnsSubUri,
					params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					// Handles resultCode the same way as videoPlayerProgress and differs only in
					// the fallback text.
					if (content != null) {
						try {
							JSONObject messageO = new JSONObject(content);
							String resultCode = messageO.getString("resultCode");
							if(!"0".equals(resultCode)){
								if("1".equals(resultCode)){//重新登录
									ToastShortMessage(R.string.dialog_login_timeOut_again_1);
								}else if("704".equals(resultCode)){
									ToastShortMessage(R.string.dialog_login_timeOut_again_704);
								}else if("703".equals(resultCode)){
									ToastShortMessage(R.string.dialog_login_timeOut_again_703);
								}else{
									ToastShortMessage("答案提交失败");
								}
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (content == null) {
						ToastShortMessage(R.string.dialog_network_timeOut);
					} else {
						ToastShortMessage(R.string.dialog_network_message);
					}
				}
			});	
		}
		
	} 
	
	
	/**
	 * 获取练习数据，无网络时不请求
	 */
	protected void getExerciseJSONData(String lessonId,String courseId,String uesrid,String shal) {
		
		// Returns silently when offline, and with no onFailure override a failed request also
		// shows nothing.
		if(NetWorkUtil.isNetworkAvailable(this)){
			RequestParams params = new RequestParams();
			params.put("courseId", courseId);
			params.put("lessonId", lessonId);
			params.put("userId", uesrid);
			//公共请求数据
			setPublicRequestParams(params,shal);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(getAddressIp() + UriConfig.exerciseUri,
					params, new AsyncHttpResponseHandler() {
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					// Accepted only while this lesson is still the last one getJSONData asked for.
					if (content != null && lessonId.equals(videoLessonId)) {
						resolveExerciseData(content);
					}
				}
			});
		}
		
	}
	protected void resolveExerciseData(String json) { }
	
	/**
	 * 获取IP，UriConfig.IP 非空时返回空串
	 */
	protected String getAddressIp(){
		String ip = "";
		ApplicationVar appvar = (ApplicationVar) getApplication();
		// The stored address defaults to empty and becomes the prefix of every request URL built
		// in this class.
		ip = appvar.GetValue(Constants.KEY_IP,"");
		if(!"".equals(UriConfig.IP)) ip = "";
		return ip;
	}
	
	/**
	 * 设置公共的请求数据
	 * @param params
	 */
	private void setPublicRequestParams(RequestParams params,String shal){
		ApplicationVar appvar = (ApplicationVar) getApplication();
		// Yields a six-digit number from 100000 to 999999; for example, a random value of 0.5
		// gives (0.5*9+1)*100000 = 550000.
		String nonce = (int)((Math.random()*9+1)*100000)+"";
		// Milliseconds since the epoch. The same timestamp and nonce strings that went into the
		// signature are sent with it.
		String timestamp = (new Date()).getTime() + "";
		String token = appvar.GetValue(Constants.KEY_TOKEN,"");
		// The signature depends on the token stored in ApplicationVar, which defaults to empty
		// when none is saved.
		String signature = AppSignature.Signature(token, timestamp, nonce);
		params.put("region", "");
		params.put("ipAddr", MoblieUtils.getLocalIpv4Address());
		params.put("clientType", Constants.DEVICE_TYPE);
		params.put("signature", signature);
		params.put("timestamp", timestamp);
		params.put("nonce", nonce);
	}
	
	protected  int stringtoInt(String value){
		int num = 0;
		// Null or empty gives 0. Any other text must parse as an int, so "12" gives 12, while
		// "12a" or " 5" throws NumberFormatException.
		if(value!=null&&!"".equals(value)){
			num = Integer.valueOf(value);
		}
		return num;
	}
	 
	/**
	 * Copies BaseParentAct.setIntentClass(cla, extra), since this class extends FragmentActivity
	 * and not BaseParentAct; extra must be Serializable or null.
	 */
	protected void setIntentClass(Class<?> cla,Object extra) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		intent.putExtra("intentTag", (Serializable) extra);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
	
	/**
	 * An Integer message is a string resource id; any other type shows nothing.
	 */
	protected void ToastShortMessage(Object msg) {
		if (msg instanceof String) {
			CustomToast toast = new CustomToast(this, (String) msg);
			toast.show(Toast.LENGTH_SHORT);
		} else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(this, this
					.getString((Integer) msg));
			toast.show(Toast.LENGTH_SHORT);
		}
	}
	
	/**
	 * 启动加载..的dialog
	 */
	protected Dialog showLoadingDialog(String msg) {
		
		Dialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		
		View mView = LayoutInflater.from(this).inflate(
				R.layout.public_loading_progress, null);
		TextView tv_content = (TextView) mView.findViewById(R.id.public_loading_tv);
		tv_content.setText(msg);
		
		// Set after show() so the AlertDialog's own layout does not replace it. The caller must
		// dismiss the returned dialog.
		mDialog.setContentView(mView);
		return mDialog;
	}
	
}
