/*
 * Shows the lessons of one course as a paged list. What tapping a lesson does depends on the
 * course's viewType: open practice or homework, open wrong or favourite questions, pick the lesson
 * as a question source, or open course details. Rows are fetched a page at a time. currentPage
 * decides both which page is requested and whether the response replaces or extends listData.
 * Per-row state comes from local databases keyed by getSearchId(user, course, lesson). A receiver
 * reloads page 1 when wrong-question, favourite or practice state changes, and closes the screen
 * when the course is finished.
 */
package com.talmeren.study.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.loopj.android.http.RequestParams;
import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseCollectHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.db.DBExerciseWrongHelper;
import com.talmeren.study.db.DBHomeWorkHelper;
import com.talmeren.study.db.LookLessonDBHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.collect.CollectExerciseAct;
import com.talmeren.study.ui.personal.exercise.DoExerciseAct;
import com.talmeren.study.ui.personal.homework.DoHomeWorkAct;
import com.talmeren.study.ui.personal.wrong.WrongExerciseAct;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程课时：按课程的界面类型打开课时的练习、作业、错题、收藏题、课程详情，或选择课时
 */
public class LessonPeriodAct extends BaseActivity implements AdapterView.OnItemClickListener {
	/** 练习状态，下标为Constants.learnStateArr */
	private static final String[] EXERCISE_STATE = { "未练习", "练习中", "已完成" };
	/** 作业状态，下标为Constants.learnStateArr */
	private static final String[] HOME_WORK_STATE = { "未做", "答题中", "已提交" };
	/** 课时视频看完时的进度 */
	private static final int VIDEO_FINISH_PROGRESS = 100;

	private CustomListView mCustomListView;
	private LessonAdapter mLessonAdapter;
	/**
	 * Holds every loaded page in order. Because the list has a header, list position p maps to
	 * listData.get(p - 1).
	 */
	private ArrayList<CourseMain> listData = new ArrayList<CourseMain>();
	/**
	 * The 1-based page of the latest request. It is reset to 1 before any full reload so the
	 * response clears listData before adding rows.
	 */
	private int currentPage = 1;
	/** 课程，viewType为打开的界面类型 */
	private CourseMain mCourseMain;
	private String userId;
	private TextView tv_empty;
	private Button btn_refresh;
	private LessonReceiver mLessonReceiver;

	/**
	 * Created once per screen; getLessonState queries them again every time a row is bound.
	 */
	private DBExerciseHelper mDBExerciseHelper;
	private DBHomeWorkHelper mDBHomeWorkHelper;
	private DBExerciseWrongHelper mDBExerciseWrongHelper;
	private DBExerciseCollectHelper mDBExerciseCollectHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		setBaseTitle(getIntentStringValue("title"));
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		// Required: getData, the row binder and the click handler all dereference mCourseMain with
		// no null check.
		mCourseMain = (CourseMain) getIntentValue();
		// Falls back to "" when no user is stored, and that value still goes into requests and
		// search ids.
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		mDBExerciseHelper = new DBExerciseHelper(this);
		mDBHomeWorkHelper = new DBHomeWorkHelper(this);
		mDBExerciseWrongHelper = new DBExerciseWrongHelper(this);
		mDBExerciseCollectHelper = new DBExerciseCollectHelper(this);
		initWidget();

		// 错题、收藏题、练习状态变化时刷新列表，完成课程时关闭
		mLessonReceiver = new LessonReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_LESSON_WRONG_ACTION);
		filter.addAction(Constants.UPDATE_LESSON_COLLECT_ACTION);
		filter.addAction(Constants.UPDATE_EXERCISE_STATE_ACTION);
		filter.addAction(Constants.FINISH_COURSE_ACTION);
		// Registered before the first fetch and unregistered in onDestroy. Any broadcast in
		// between reloads page 1 without the loading view.
		registerReceiver(mLessonReceiver, filter);

		getData(true, currentPage);
	}

	private void initWidget() {
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		btn_refresh = (Button) findViewById(R.id.view_empty_btn_refresh);
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				// A full page means more rows may exist. With a pageSize of 10 on page 2, 20 rows
				// request page 3, while 17 rows turn paging off.
				int total = listData.size();
				// 当前页已满，继续加载下一页
				if (total >= currentPage * Constants.pageSize) {
					currentPage++;
					getData(false, currentPage);
				} else {
					mCustomListView.setCanLoadMore(false);
				}
			}
		});
	}

	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// Recovery starts again from page 1, so the response replaces the list instead of
		// appending to it.
		currentPage = 1;
		getData(true, currentPage);
	}

	/**
	 * visible only controls the loading indicator, and pageNum goes into the request. The response
	 * handler reads currentPage, not pageNum, so currentPage must already be set before this is
	 * called.
	 */
	private void getData(boolean visible, int pageNum) {
		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		params.put("userId", userId);
		params.put("pageNo", "" + pageNum);
		params.put("pageSize", "" + Constants.pageSize);
		getJSONData(getAddressIp() + UriConfig.lessonPeriodUri, visible, params, getJSONDataSuccess());
	}

	@SuppressWarnings("unchecked")
	private OnLoadingDataSuccess getJSONDataSuccess() {
		return new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				// Result code "0" is success. "1" and "704" ask the user to log in again, "703"
				// shows the no-lessons view, and any other code becomes a toast.
				CommonJson4List<?> re = CommonJson4List.fromJson(content, CourseMain.class);
				String resultCode = re.getResultCode();
				if ("0".equals(resultCode)) {
					// Page 1 drops the old rows and ends the pull-to-refresh state; later pages
					// only append.
					if (currentPage == 1) {
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
					}
					mCustomListView.onLoadMoreComplete();
					List<CourseMain> list = (List<CourseMain>) re.getList();
					if (list != null && !list.isEmpty()) {
						listData.addAll(list);
						// The adapter is created with the first non-empty page and reused
						// afterwards, always given the same listData.
						if (mLessonAdapter == null) {
							mLessonAdapter = new LessonAdapter(LessonPeriodAct.this, listData, R.layout.lesson_period_list_item);
							mCustomListView.setAdapter(mLessonAdapter);
						} else {
							mLessonAdapter.notifyDataSetChangedData(listData);
						}
					} else if (currentPage == 1) {
						isEmptyData();
					}
				} else if ("1".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				} else if ("703".equals(resultCode)) {
					isEmptyData();
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}
				// 已加载到最后一页，不能再上拉加载
				int total = listData.size();
				if (total < currentPage * Constants.pageSize) {
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}
			}
		};
	}

	/**
	 * Hides the refresh button so only the no-lessons message shows.
	 */
	private void isEmptyData() {
		visibleEmptyView();
		btn_refresh.setVisibility(View.GONE);
		tv_empty.setText("暂无课时");
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// 列表有头部，位置比下标大1
		final CourseMain item = listData.get(position - 1);
		// The course lock is checked before the lesson lock, so a locked course shows its own
		// message even on an open lesson.
		if (1 != mCourseMain.getIsLearn()) {
			ToastShortMessage(R.string.course_lesson_toast_not_cousrse_ku_lock);
			return;
		}
		if (1 != item.getIsLearn()) {
			ToastShortMessage(R.string.course_lesson_toast_not_look_video);
			return;
		}
		// Writes the tapped lesson into the shared mCourseMain. That object is passed to the next
		// screen and read by getHomeWorkData.
		mCourseMain.setLessonIds(item.getId());
		String typeView = mCourseMain.getViewType();
		// Built the same way as in getLessonState, so the counts checked here match the numbers
		// the row shows.
		String searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), item.getId());
		if (Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)) {
			// 看完课时视频才能做练习
			if (item.getProgress() < VIDEO_FINISH_PROGRESS) {
				ToastShortMessage(R.string.do_exercise_you_video_not_finish);
			} else {
				// mCourseMain now carries this lesson's id as the extra.
				setIntentClass(DoExerciseAct.class, mCourseMain);
			}
		} else if (Constants.COURSE_JOB_ACTIVITY.equals(typeView)) {
			// 看完课时视频才能做作业
			if (item.getProgress() < VIDEO_FINISH_PROGRESS) {
				ToastShortMessage(R.string.do_job_you_video_not_finish);
			} else {
				getHomeWorkData();
			}
		} else if (Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_WRONG_HOMEWORK_ACTIVITY.equals(typeView)) {
			// Both wrong-question view types share one count and one screen. A count of zero stops
			// navigation with a toast.
			if (mDBExerciseWrongHelper.queryWrongCount(searchId) == 0) {
				ToastShortMessage(R.string.course_lesson_toast_not_wrong_ques);
			} else {
				setIntentClass(WrongExerciseAct.class, mCourseMain);
			}
		} else if (Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)) {
			if (mDBExerciseCollectHelper.queryCollectCount(searchId) == 0) {
				ToastShortMessage(R.string.course_lesson_toast_not_collect_ques);
			} else {
				setIntentClass(CollectExerciseAct.class, mCourseMain);
			}
		} else if (Constants.COURSE_SELECT_COUSE_ACTIVITY.equals(typeView)) {
			// 选择课时：把课程来源交给编辑答疑界面
			Intent intent = new Intent(Constants.ADD_COURSE_RES_ACTION);
			intent.putExtra("courseId", mCourseMain.getId());
			intent.putExtra("lessonId", item.getId());
			intent.putExtra("name", item.getName());
			// Sent as a broadcast rather than an activity result, so any registered receiver gets
			// the course id, lesson id and lesson name. The screen then closes.
			sendBroadcast(intent);
			finish();
		} else if (Constants.COURSE_TAB_COUSE_ACTIVITY.equals(typeView)) {
			// 课程详情从记录的课时位置开始播放
			new LookLessonDBHelper(this).insert(userId, mCourseMain.getId(), position - 1);
			// Before opening details, the lesson's index in listData is stored for this user and
			// course. That index counts only the pages loaded so far.
			setIntentClass(CourseDetailFragmentAct.class, mCourseMain);
		}
	}

	// 网络请求课时作业
	private void getHomeWorkData() {
		// Reads lessonIds, which onItemClick sets just before calling this, so this must run after
		// that assignment.
		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		params.put("lessonId", mCourseMain.getLessonIds());
		params.put("userId", userId);
		getJSONData(getAddressIp() + UriConfig.homeworkUri, true, params, new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				resolveHomeWorkJSONData(content);
			}
		}, "");
	}

	// 有作业题时提示开始作业；作业的权限、次数、时间由作业界面判断
	private void resolveHomeWorkJSONData(final String json) {
		// Only checks whether homework questions exist. The raw json is passed on, so
		// DoHomeWorkAct receives the same response.
		CommonJson4List<?> re = CommonJson4List.fromJson(json, QuesMain.class);
		String resultCode = re.getResultCode();
		String title = getString(R.string.dialog_title_notice);
		// Success with at least one question asks for confirmation. Success with an empty list,
		// and code 703, both lead to the no-homework dialog.
		if ("0".equals(resultCode) && re.getList() != null && !re.getList().isEmpty()) {
			DialogConfirm dialog = new DialogConfirm(LessonPeriodAct.this, getString(R.string.do_job_you_home_work_start), false, title);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					Intent intent = new Intent(LessonPeriodAct.this, DoHomeWorkAct.class);
					intent.putExtra("intentTag", mCourseMain);
					intent.putExtra("title", getString(R.string.job_list_tv_title));
					intent.putExtra("uri", getAddressIp() + UriConfig.homeworkUri);
					intent.putExtra("json", json);
					startActivity(intent);
					overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
				}
			});
			dialog.show();
			// Touching outside cannot close the dialog; only its button does.
			dialog.setCanceledOnTouchOutside(false);
		} else if ("0".equals(resultCode) || "703".equals(resultCode)) {
			// 暂无作业题
			DialogConfirm dialog = new DialogConfirm(LessonPeriodAct.this, "暂无作业", false, title);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		} else if ("1".equals(resultCode)) {
			againLoginDialog(R.string.dialog_login_timeOut_again_1);
		} else if ("704".equals(resultCode)) {
			againLoginDialog(R.string.dialog_login_timeOut_again_704);
		} else {
			ToastLongMessage(respondCodeMsg(resultCode, ""));
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// Always passes true as the left flag whatever was clicked, so the base class treats every
		// click as a left-button press.
		super.btnOnClick(v, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The null check covers an onCreate that never reached registration.
		if (mLessonReceiver != null) {
			unregisterReceiver(mLessonReceiver);
		}
	}

	/**
	 * Binds each row: the lesson name, a state text from getLessonState, and a lock icon.
	 */
	private class LessonAdapter extends CommonAdapter<CourseMain> {

		public LessonAdapter(Context context, List<CourseMain> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, CourseMain item, int position, ViewGroup parent) {
			TextView tv_name = (TextView) helper.getView(R.id.lesson_period_list_item_tv_name);
			TextView tv_state = (TextView) helper.getView(R.id.lesson_period_list_item_tv_state);
			ImageView iv_lock = (ImageView) helper.getView(R.id.lesson_period_list_item_iv_lock);
			tv_name.setText(item.getName());
			tv_state.setText(getLessonState(item));
			// 课程未开通或课时不能学习时加锁
			if (1 == mCourseMain.getIsLearn() && 1 == item.getIsLearn()) {
				// A row is unlocked only when both the course and the lesson have isLearn 1, the
				// same two tests onItemClick applies.
				iv_lock.setVisibility(View.GONE);
			} else {
				iv_lock.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 课时在本界面类型下的状态：练习、作业的进度与错题、收藏题数量取自本地数据库，其他显示视频时长
	 */
	private String getLessonState(CourseMain item) {
		String typeView = mCourseMain.getViewType();
		String searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), item.getId());
		if (Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)) {
			// The stored state indexes the array directly, so queryLearnState must return 0, 1 or
			// 2. Any other value throws ArrayIndexOutOfBoundsException.
			return EXERCISE_STATE[mDBExerciseHelper.queryLearnState(searchId)];
		} else if (Constants.COURSE_JOB_ACTIVITY.equals(typeView)) {
			return HOME_WORK_STATE[mDBHomeWorkHelper.queryLearnState(searchId)];
		} else if (Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_WRONG_HOMEWORK_ACTIVITY.equals(typeView)) {
			return "错题" + mDBExerciseWrongHelper.queryWrongCount(searchId) + "道";
		} else if (Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)) {
			return "收藏" + mDBExerciseCollectHelper.queryCollectCount(searchId) + "道";
		}
		// Any other view type shows the video duration; a null or empty value is returned
		// unchanged.
		String timeStr = item.getVideoDur();
		if (timeStr != null && !"".equals(timeStr)) {
			// videoDur为秒数
			timeStr = DateUtils.formatLongToTimeStr(Long.valueOf(timeStr) * 1000);
		}
		// For example, videoDur "125" becomes 125000 ms before formatting. Non-numeric text makes
		// Long.valueOf throw.
		return timeStr;
	}

	private class LessonReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action is compared ignoring case. Every other filtered action reloads page 1
			// without the loading view.
			if (Constants.FINISH_COURSE_ACTION.equalsIgnoreCase(intent.getAction())) {
				defaultFinish();
			} else {
				// Resetting the page first makes the response clear and replace the list rather
				// than append to it.
				currentPage = 1;
				getData(false, currentPage);
			}
		}
	}
}
