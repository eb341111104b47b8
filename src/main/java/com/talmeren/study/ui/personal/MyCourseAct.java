/*
 * Shows the signed-in user's courses as a paged list whose behaviour depends on the view type and
 * course type carried in the CourseParams from the launching intent. onCreate registers a
 * broadcast receiver, initWidget sets up the bottom bar, tabs and paging for the view type, and
 * getData requests a page whose success callback appends to listData and creates or refreshes the
 * adapter. currentPage and listData together decide when load-more stops. A row click routes by
 * the course's learn flag and the view type. In exam mode the click fetches the exam paper and
 * chooses between notice dialogs, local caching and starting the exam.
 */
package com.talmeren.study.ui.personal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CourseAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseCollectHelper;
import com.talmeren.study.db.DBExerciseWrongHelper;
import com.talmeren.study.db.DBHomeWorkHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.home.course.CourseDetailFragmentAct;
import com.talmeren.study.ui.personal.achieve.tab.AchieveGroupAct;
import com.talmeren.study.ui.personal.homework.DoHomeWorkAct;
import com.talmeren.study.ui.personal.notes.NotesAct;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

public class MyCourseAct extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Read once in onCreate. The tab listener changes its view type later, and most branches in
	 * this class compare against that view type.
	 */
	private CourseParams mCourseParams;
	private CustomListView mCustomListView;
	/**
	 * 1-based number of the page last requested. It is reset to 1 before every full reload, and
	 * the success callback uses it to decide whether to clear the list.
	 */
	private int currentPage = 1;
	private String userId;

	private TextView tv_empty;
	private Button btn_course;
	/**
	 * Adapter mode chosen once in initWidget: the notes layout for the note view type and the
	 * lesson layout for every other type.
	 */
	private int courseNum;
	private CourseReceiver mCourseReceiver;

	/**
	 * Rows from all pages loaded so far. The adapter is built on this same list, so clearing or
	 * appending here changes what the adapter holds.
	 */
	private ArrayList<CourseMain> listData = new ArrayList<CourseMain>();
	/**
	 * Created lazily by the first non-empty page and reused after that.
	 */
	private CourseAdapter mCourseAdapter;
	// 练习
	private Button btn_delete;
	private TextView tv_notice;
	// 列表底部留白高度
	private int size;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.my_course_act);
		// Everything the activity does depends on these parameters, so this cast must succeed
		// before any other step runs.
		mCourseParams = (CourseParams) getIntentValue();
		setBaseTitle(mCourseParams.getTitle());
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(mCourseParams.getVisible());
		// The receiver is registered before any data is requested. onDestroy unregisters it.
		mCourseReceiver = new CourseReceiver();
		IntentFilter filter = new IntentFilter();
		// 完成课程Action
		filter.addAction(Constants.FINISH_COURSE_ACTION);
		// 删除笔记Action
		filter.addAction(Constants.NOTE_DELETE_ACTION);
		// 选择课程：选好课时后回到编辑答疑界面
		if (Constants.COURSE_SELECT_COUSE_ACTIVITY.equals(mCourseParams.getTypeView()))
			filter.addAction(Constants.ADD_COURSE_RES_ACTION);
		// The extra action that finishes the screen is only listened for in course-select mode.
		registerReceiver(mCourseReceiver, filter);
		initWidget();
		// 请求网络数据
		getData(true, currentPage);
	}

	private void initWidget() {
		// Falls back to an empty string when no user id is stored. Requests then carry an empty
		// userId.
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		RadioGroup mRadioGroup = (RadioGroup) findViewById(R.id.my_course_act_radio_RadioGroup);
		tv_notice = (TextView) findViewById(R.id.my_course_act_tv_notice);
		btn_delete = (Button) findViewById(R.id.my_course_act_btn_delete);
		// Clicks reach btnOnClick in this class through the base activity's listener.
		btn_delete.setOnClickListener(this);
		// getDimension returns pixels as a float, and the cast truncates it. The same value is
		// reused as bottom padding so the last rows are not hidden behind the notice and delete
		// bar.
		size = (int) getResources().getDimension(R.dimen.wrong_margin_bottom_size);
		// Only the wrong-exercise mode gets the tab listener. In every other mode the radio group
		// never changes the view type.
		if (Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView())) {
			mRadioGroup.setOnCheckedChangeListener(getTabOnCheckedChangeListener());
			tv_notice.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
			tv_notice.setText(R.string.course_bottom_tv_exercise_wrong);
			btn_delete.setText(R.string.course_bottom_btn_clear_wrong);
			mCustomListView.setPadding(0, 0, 0, size);
		} else if (Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView())) {
			tv_notice.setVisibility(View.VISIBLE);
			btn_delete.setVisibility(View.VISIBLE);
			tv_notice.setText(R.string.course_bottom_tv_exercise_collect);
			btn_delete.setText(R.string.course_bottom_btn_clear_collect);
			mCustomListView.setPadding(0, 0, 0, size);
		}
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		btn_course = (Button) findViewById(R.id.view_empty_btn_refresh);
		if (Constants.COURSE_NOTE_ACTIVITY.equals(mCourseParams.getTypeView())) {
			courseNum = CourseAdapter.COURSR_NOTES;
		} else {
			courseNum = CourseAdapter.COURSR_LESSON;
		}
		mCustomListView.setOnItemClickListener(this);
		// Load more only when the last page came back full. For example, with a page size of 10,
		// on page 2 with 20 rows, 20 >= 20 requests page 3. With 15 rows, 15 < 20 turns load-more
		// off instead.
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			public void onLoadMore() {
				int total = listData.size();
				if (total >= (currentPage * Constants.pageSize)) {
					currentPage++;
					getData(false, currentPage);
				} else {
					// 设置不能上拉加载
					mCustomListView.setCanLoadMore(false);
				}
			}

		});
	}

	/**
	 * Switching tabs only rewrites the view type and toggles the bottom bar and padding. No
	 * request is made, because the course request depends on the course type, not the view type.
	 * The new type takes effect on the next row click.
	 */
	private RadioGroup.OnCheckedChangeListener getTabOnCheckedChangeListener() {
		return new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// The exercise tab is the only one that shows the clear button. The homework and
				// exam tabs hide it and drop the padding to zero.
				if (checkedId == R.id.my_course_act_radio_exercise) {
					mCourseParams.setTypeView(Constants.COURSE_WRONG_EXERCISE_ACTIVITY);
					tv_notice.setVisibility(View.VISIBLE);
					btn_delete.setVisibility(View.VISIBLE);
					mCustomListView.setPadding(0, 0, 0, size);
				} else if (checkedId == R.id.my_course_act_radio_homework) {
					mCourseParams.setTypeView(Constants.COURSE_WRONG_HOMEWORK_ACTIVITY);
					tv_notice.setVisibility(View.GONE);
					btn_delete.setVisibility(View.GONE);
					mCustomListView.setPadding(0, 0, 0, 0);
				} else if (checkedId == R.id.my_course_act_radio_exam) {
					mCourseParams.setTypeView(Constants.COURSE_WRONG_EXAM_ACTIVITY);
					tv_notice.setVisibility(View.GONE);
					btn_delete.setVisibility(View.GONE);
					mCustomListView.setPadding(0, 0, 0, 0);
				}
			}
		};
	}

	// 网络获取刷新数据
	private void getData(boolean visible, int pageNum) {
		// The server pages by pageNo and pageSize, and type is the course type from the intent.
		// The visible argument does not enter the request.
		RequestParams params = new RequestParams();
		params.put("userId", userId);
		params.put("pageNo", "" + pageNum);
		// 每页显示条数
		params.put("pageSize", "" + Constants.pageSize);
		// 课程类型
		params.put("type", mCourseParams.getCourseType());
		// The response is handled by the callback from getJSONDataSuccess, which reads currentPage
		// when it runs. currentPage must therefore be set before this call.
		getJSONData(getAddressIp() + UriConfig.myCourseUri, true, params, getJSONDataSuccess());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 请求网络数据
		setIntent(intent);
		currentPage = 1;
		getData(true, currentPage);
	}

	@Override
	protected void networkRefreshData() {
		// Called for a network refresh. It restarts paging at page 1, so the success callback
		// clears the old rows before adding new ones.
		super.networkRefreshData();
		// 请求网络数据
		currentPage = 1;
		getData(true, currentPage);
	}

	/**
	 * 获取网络数据成功 接口回调 将Json数据解析成相应的映射对象
	 */
	private OnLoadingDataSuccess getJSONDataSuccess() {
		// Result code 0 merges the page into the list. Codes 1 and 704 ask the user to log in
		// again, 703 shows the empty view, and any other code shows a short toast. The footer
		// check at the end runs for every code.
		return new OnLoadingDataSuccess() {
			public void onSuccess(String content) {
				CommonJson4List<?> re = CommonJson4List.fromJson(content, CourseMain.class);
				// 返回数据错误code
				String resultCode = re.getResultCode();
				if ("0".equals(resultCode)) {
					// 如果当前是第一页
					if (currentPage == 1) {
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
					}
					mCustomListView.onLoadMoreComplete();
					List<CourseMain> list = (List<CourseMain>) re.getList();
					// An empty or null list on page 1 shows the empty view. On later pages it only
					// leaves the existing rows in place.
					if (null != list && !list.isEmpty()) {
						listData.addAll(list);
						// 设置适配器属性
						if (mCourseAdapter == null) {
							// The exam flag and course type are given to the adapter only here, at
							// creation. A later change of view type does not reach an existing
							// adapter.
							mCourseAdapter = new CourseAdapter(MyCourseAct.this, listData, R.layout.course_list_item, courseNum);
							if (Constants.COURSE_EXAM_ACTIVITY.equals(mCourseParams.getTypeView())) {
								mCourseAdapter.setExamFlag(mCourseParams.getTypeView());
							}
							mCourseAdapter.setCourseType(mCourseParams.getCourseType());
							mCustomListView.setAdapter(mCourseAdapter);
						} else {
							mCourseAdapter.notifyDataSetChangedData(listData);
						}
					} else {
						if (currentPage == 1) {
							isEmptyData();
						}
					}
				} else if ("1".equals(resultCode)) {
					// 提示重新登录
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {
					// 提示重新登录
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				} else if ("703".equals(resultCode)) {
					// Unlike an empty page-1 list, code 703 shows the empty view whatever page was
					// requested.
					isEmptyData();
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}
				int total = listData.size();
				// This closes paging whenever the list is short of full pages. For example, with a
				// page size of 10 and an error on page 1, 0 < 10 disables load-more and removes
				// the footer.
				if (total < (currentPage * Constants.pageSize)) {
					// 表示数据已经加载完毕
					mCustomListView.onLoadMoreComplete();
					// 设置不能上拉加载
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}
			}
		};
	}

	// 按界面类型显示空数据提示
	private void isEmptyData() {
		// Defaults to the general course message and buy button. The branches below only refine
		// these for specific view types, and unlisted types keep the defaults.
		visibleEmptyView();
		tv_empty.setText(R.string.home_text_course_empty_msg);
		btn_course.setText(R.string.home_btn_buy_course);
		if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseParams.getTypeView()) || Constants.COURSE_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView())) {
			tv_empty.setText(R.string.home_text_course_job_empty_msg);
			btn_course.setText(R.string.home_btn_buy_course_job);
		} else if (Constants.COURSE_EXAM_ACTIVITY.equals(mCourseParams.getTypeView())) {
			tv_empty.setText(R.string.home_text_course_exam_empty_msg);
			btn_course.setText(R.string.home_btn_buy_course_exam);
		} else if (Constants.COURSE_HOME_COUSE_ACTIVITY.equals(mCourseParams.getTypeView()) || Constants.COURSE_NOTE_ACTIVITY.equals(mCourseParams.getTypeView())
				|| Constants.COURSE_SELECT_COUSE_ACTIVITY.equals(mCourseParams.getTypeView()) || Constants.COURSE_ACHIEVEMENT_ACTIVITY.equals(mCourseParams.getTypeView())) {
			tv_empty.setText(R.string.home_text_course_empty_msg);
			btn_course.setText(R.string.home_btn_buy_course);
		} else if (Constants.COURSE_TAB_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())) {
			tv_empty.setText(R.string.home_text_course_ku_empty_msg);
			btn_course.setText(R.string.home_btn_buy_course);
		}
	}

	/**
	 * Remaining exam time in seconds, set from each cached exam response's duration (0 when it has
	 * none), so one exam's time does not carry into the next check.
	 */
	private int surplusTime = 0;

	// 点击ListView的Item事件
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Row positions are offset by one, so position 1 maps to the first entry of listData.
		final CourseMain mCourseMain = listData.get(position - 1);
		int isLearn = mCourseMain.getIsLearn();
		// The clicked course is stamped with the current view type and course type before it is
		// handed to the next screen.
		mCourseMain.setViewType(mCourseParams.getTypeView());
		mCourseMain.setCourseType(mCourseParams.getCourseType());
		// Only courses with an isLearn of 1 route by view type. Any other value opens the lesson
		// list only for the course type COURSE_ARR[1], and shows a not-studied toast otherwise.
		if (1 == isLearn) {
			// 课程笔记
			if (Constants.COURSE_NOTE_ACTIVITY.equals(mCourseParams.getTypeView())) {
				setIntentClass(NotesAct.class, mCourseMain);
			} else if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseParams.getTypeView()) || Constants.COURSE_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView())
					|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView()) || Constants.COURSE_WRONG_HOMEWORK_ACTIVITY.equals(mCourseParams.getTypeView())
					|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView()) || Constants.COURSE_SELECT_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())) {
				// 课程作业与练习、错题、收藏题、选择课时
				Intent intent = new Intent(MyCourseAct.this, LessonPeriodAct.class);
				// Each mode that lists lessons opens LessonPeriodAct. Only the title differs, with
				// select mode getting its own title.
				intent.putExtra("intentTag", mCourseMain);
				if (Constants.COURSE_SELECT_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())) {
					intent.putExtra("title", "选择课时");
				} else {
					intent.putExtra("title", "课程课时");
				}
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (Constants.COURSE_EXAM_ACTIVITY.equals(mCourseParams.getTypeView())) {
				// 课程考试 根据IsExam字段判断
				String isExam = mCourseMain.getIsExam();
				// 对话框标题--提示
				String title = getString(R.string.dialog_title_notice);
				// isExam 1 fetches the exam paper. Values 2, 3 and 4 show a dismiss-only notice
				// with the matching message, and any other value does nothing.
				if ("1".equals(isExam)) {
					// 课程考试
					getHomeWorkData(mCourseMain, true);
				} else if ("2".equals(isExam)) {
					DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, getString(R.string.do_job_you_course_not_finish), false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else if ("3".equals(isExam)) {
					DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, getString(R.string.do_job_you_course_appoint_time), false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				} else if ("4".equals(isExam)) {
					DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, getString(R.string.do_job_you_course_exam_finish), false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					dialog.setCanceledOnTouchOutside(false);
					dialog.show();
				}
			} else if (Constants.COURSE_HOME_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())) {
				// 首页课程
				setIntentClass(CourseDetailFragmentAct.class, mCourseMain);
			} else if (Constants.COURSE_TAB_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())) {
				// 课程库-我的课程
				Intent intent = new Intent(MyCourseAct.this, LessonPeriodAct.class);
				// Same lesson-list screen as above, always with the course-lessons title.
				intent.putExtra("intentTag", mCourseMain);
				intent.putExtra("title", "课程课时");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else if (Constants.COURSE_ACHIEVEMENT_ACTIVITY.equals(mCourseParams.getTypeView())) {
				setIntentClass(AchieveGroupAct.class, mCourseMain);
			} else if (Constants.COURSE_WRONG_EXAM_ACTIVITY.equals(mCourseParams.getTypeView())) {
				ToastShortMessage("开发中");
			}
		} else {
			if (Constants.COURSE_ARR[1].equals(mCourseParams.getCourseType())) {
				Intent intent = new Intent(MyCourseAct.this, LessonPeriodAct.class);
				intent.putExtra("intentTag", mCourseMain);
				intent.putExtra("title", "课程课时");
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				ToastShortMessage(R.string.home_btn_not_study);
			}

		}
	}

	// 网络请求试卷
	private void getHomeWorkData(final CourseMain mCourseMain, final boolean myIsCache) {
		// Requests the exam paper for this course and user. The JSON is parsed in
		// resolveHomewWorkJSONData, and the raw string is kept for the exam screen.
		RequestParams params = new RequestParams();
		// 课程id
		params.put("courseId", mCourseMain.getId());
		// 用户id
		params.put("userId", userId);
		getJSONData(getAddressIp() + UriConfig.examUri, true, params, new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				resolveHomewWorkJSONData(content, mCourseMain, myIsCache);
			}
		}, "");
	}

	// 将考试的Json数据解析
	private void resolveHomewWorkJSONData(final String json, final CourseMain mCourseMain, final boolean myIsCache) {
		// The checks run in this order: result code, then a non-empty question list, then
		// permission, then submit count, then remaining time, and only then the start dialog.
		CommonJson4List<?> re = CommonJson4List.fromJson(json, QuesMain.class);
		// 返回数据错误code
		String resultCode = re.getResultCode();
		// 对话框标题--提示
		final String title = getString(R.string.dialog_title_notice);
		if ("0".equals(resultCode)) {
			// 是否在课程里学习 2:不是
			int isLearn = re.getIsLearn();
			// 最大提交次数,-1为无限提交
			int times = re.getTimes();
			// 0不缓存,1缓存
			int isCache = re.getIsCache();
			// 0不计时，1计时
			int isTime = re.getIsTime();
			List<QuesMain> quesList = (List<QuesMain>) re.getList();
			if (null != quesList && !quesList.isEmpty()) {
				// 没有权限在课程学习
				if (2 == isLearn) {
					String msg = getString(R.string.do_job_you_not_have_power_learn);
					DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, msg, false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
						}
					});
					dialog.show();
					dialog.setCanceledOnTouchOutside(false);
				} else {
					// 如果不是无限次提交
					if (times != -1) {
						times += 0;
					}
					// 如果使用缓存，读取剩余时间
					if (myIsCache) {
						// The duration is parsed as an integer. A non-numeric string throws
						// NumberFormatException, while a null or empty duration gives 0.
						String duration = re.getDuration();
						if (null != duration && !"".equals(duration)) {
							surplusTime = Integer.valueOf(duration);
						} else {
							surplusTime = 0;
						}
					}
					if (times == 0) {
						// 提交次数已中止
						String msg = getString(R.string.do_exam_you_submit_count_limit);
						DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, msg, false, title);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
					} else if (1 == isTime && surplusTime == 0) {// 表示当前的剩余时间为0
						String msg = getString(R.string.do_job_you_time_zero);
						DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, msg, false, title);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
					} else {
						// 判断是否开启本地缓存，开启则存放到数据库
						if (1 == isCache && myIsCache) {
							// 获取查询Id
							String searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), DoHomeWorkAct.defaultExram);
							// 获取数据库操作对象并处理数据库操作
							DBHomeWorkHelper mDBHomeWorkHelper = new DBHomeWorkHelper(MyCourseAct.this);
							mDBHomeWorkHelper.insert(searchId, Constants.learnStateArr[0], json, 0, 0, surplusTime);
						}
						// 有考试题--开始考试
						String msg = getString(R.string.do_job_you_exam_start);
						// The exam screen opens only after the user confirms. It receives the
						// course, the exam title, the exam URI and the raw JSON.
						DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, msg, false, title);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialogInterface, int which) {
								dialogInterface.dismiss();
								Intent intent = new Intent(MyCourseAct.this, DoHomeWorkAct.class);
								intent.putExtra("intentTag", mCourseMain);
								intent.putExtra("title", getString(R.string.job_list_tv_title_exam));
								intent.putExtra("uri", getAddressIp() + UriConfig.examUri);
								intent.putExtra("json", json);
								startActivity(intent);
								overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
							}
						});
						dialog.show();
						dialog.setCanceledOnTouchOutside(false);
					}
				}
			} else {
				// 暂无考试题
				DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, "无", false, title);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
					}
				});
				dialog.show();
				dialog.setCanceledOnTouchOutside(false);
			}
		} else if ("703".equals(resultCode)) {
			// 暂无考试题
			DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, "无", false, title);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
				}
			});
			dialog.show();
			dialog.setCanceledOnTouchOutside(false);
		} else if ("1".equals(resultCode)) {
			// 提示重新登录
			againLoginDialog(R.string.dialog_login_timeOut_again_1);
		} else if ("704".equals(resultCode)) {
			// 提示重新登录
			againLoginDialog(R.string.dialog_login_timeOut_again_704);
		} else {
			// Unhandled codes here use a long toast, while the course list uses a short one.
			ToastLongMessage(respondCodeMsg(resultCode, ""));
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		// 清除按钮点击事件
		case R.id.my_course_act_btn_delete:
			if (Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView())) {
				// After confirmation, deletes every locally stored wrong exercise for this user.
				// The course list on screen is not reloaded.
				DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, "你确定要清除所有的错题吗？", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						DBExerciseWrongHelper mDBExerciseWrongHelper = new DBExerciseWrongHelper(MyCourseAct.this);
						mDBExerciseWrongHelper.deleteUserAll(userId);
					}
				});
				dialog.show();
			} else if (Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView())) {
				// Same flow for the local collected-exercise store.
				DialogConfirm dialog = new DialogConfirm(MyCourseAct.this, "你确定要清除所有的收藏题吗？", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int which) {
						dialogInterface.dismiss();
						DBExerciseCollectHelper mDBExerciseCollectHelper = new DBExerciseCollectHelper(MyCourseAct.this);
						mDBExerciseCollectHelper.deleteUserAll(userId);
					}
				});
				dialog.show();
			}
			break;
		}
		// The base handler runs after the switch for every click, the delete button included,
		// always with leftBtn passed as true.
		super.btnOnClick(v, true);
	}

	@Override
	protected void emptyRefreshData() {
		super.emptyRefreshData();
		if (!Constants.COURSE_JOB_ACTIVITY.equals(mCourseParams.getTypeView())
				&& !Constants.COURSE_EXERCISE_ACTIVITY.equals(mCourseParams.getTypeView())
				&& !Constants.COURSE_EXAM_ACTIVITY.equals(mCourseParams.getTypeView())
				&& !Constants.COURSE_HOME_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())
				&& !Constants.COURSE_TAB_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())
				&& !Constants.COURSE_NOTE_ACTIVITY.equals(mCourseParams.getTypeView())
				&& !Constants.COURSE_SELECT_COUSE_ACTIVITY.equals(mCourseParams.getTypeView())) {
			Constants.COURSE_ACHIEVEMENT_ACTIVITY.equals(mCourseParams.getTypeView());
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCourseReceiver != null) {
			// Pairs with the registerReceiver call in onCreate.
			unregisterReceiver(mCourseReceiver);
		}
	}

	// 广播接收者
	private class CourseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action match ignores case. Finishing a course or choosing a lesson in select mode
			// closes this screen, and deleting a note reloads from page 1.
			if (Constants.FINISH_COURSE_ACTION.equalsIgnoreCase(intent.getAction())
					|| Constants.ADD_COURSE_RES_ACTION.equalsIgnoreCase(intent.getAction())) {
				// defaultFinish closes this activity.
				defaultFinish();
			} else if (Constants.NOTE_DELETE_ACTION.equalsIgnoreCase(intent.getAction())) {
				// Reloads from page 1 so the success callback replaces the list, reflecting a note
				// deleted on another screen.
				currentPage = 1;
				getData(true, currentPage);
			}
		}
	}
}
