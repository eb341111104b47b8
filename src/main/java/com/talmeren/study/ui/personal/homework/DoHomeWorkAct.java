/*
 * Runs one homework or exam session: it parses a question set (first from the JSON passed in the
 * intent, later from the server), builds one scrollable page per question in a ViewPager, and
 * either counts down the remaining time or shows a page counter. The response object re, the
 * inherited position, submit count and state fields, and surplusTime are shared by paging, timer,
 * submit and save paths. Progress snapshots and failed submissions are written to two local tables
 * under the same searchId key. Answers are read back from pageView through getAnswerData, sent to
 * the server, and on success the session closes and opens the result screen.
 */
package com.talmeren.study.ui.personal.homework;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.talmeren.study.common.adapter.ViewPagerAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBAnswerHelper;
import com.talmeren.study.db.DBHomeWorkHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.base.BaseActivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 做作业的页面
 * 
 */
public class DoHomeWorkAct extends BaseQuesActivity {

	/** 未做的试题的Activity返回码 **/
	private int NOT_DO_CODE = 22;

	/** 缺省的考试id **/
	public static String defaultExram = "22222";


	private ViewPager mViewPager;
	/**
	 * Course descriptor from the intent; its view type decides homework versus exam in the search
	 * key, request parameters, submit type and every message.
	 */
	private CourseMain mCourseMain;

	/** 显示计时或题目进度 **/
	private TextView tv_time;

	/** 是否计时 **/
	private int isTime;
	/** 试题总个数 **/
	private int total;

	/** 网络数据对象 **/
	private CommonJson4List<?> re;

	/**
	 * One ScrollView per question, in the same order as the question list, so index i in this list
	 * is question i; getAnswerData reads the answers back from these views.
	 */
	private ArrayList<View> pageView;
	/** 数据库操作 **/
	private DBAnswerHelper mDBAnswerHelper;
	/**
	 * Holds progress rows keyed by searchId, while mDBAnswerHelper holds answers whose submission
	 * failed; both are recreated on every getData call.
	 */
	private DBHomeWorkHelper mDBHomeWorkHelper;
	/** 跟随页面传递过来的地址 **/
	private String uri;
	/** 计时器控件 **/
	private MyDownTimer mMyDownTimer;
	/**
	 * Text of the empty-state view, filled with a message derived from a result code when no
	 * question set can be shown.
	 */
	private TextView tv_empty;

	/** 是否运行计时器 **/
	private boolean isRunning = false;
	/** 剩余时间 **/
	private int surplusTime;

	/**
	 * Order matters: uri and exerciseJosn must be stored and the widgets found before getData,
	 * because the first getData parses the JSON synchronously and immediately touches mViewPager,
	 * tv_time and tv_empty; mCourseMain must also be non-null since getData reads its view type.
	 */
	@SuppressWarnings({ "unchecked", "deprecation" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.do_home_work_act);
		setMainBackground(R.color.light_gray);
		getTopBtn_left().setBackgroundResource(R.drawable.title_back_img);

		mCourseMain = (CourseMain) getIntentValue();
		Intent intent = getIntent();
		String title = intent.getStringExtra("title");
		uri = intent.getStringExtra("uri");
		exerciseJosn = intent.getStringExtra("json");
		setBaseTitle(title);

		initWidget();

		// The first load only parses the JSON handed over in the intent; server requests happen
		// only from onNewIntent and networkRefreshData.
		getData(uri, false);

	}

	/**
	 * The four buttons share this activity as listener; their ids are exactly the cases handled in
	 * btnOnClick.
	 */
	private void initWidget() {
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);

		mViewPager = (ViewPager) findViewById(R.id.do_home_work_act_ViewPager);
		TextView tv_front = (TextView) findViewById(R.id.do_home_work_act_tv_front);
		TextView tv_submit = (TextView) findViewById(R.id.do_home_work_act_tv_submit);

		tv_time = (TextView) findViewById(R.id.do_home_work_act_tv_time);

		TextView tv_noDo = (TextView) findViewById(R.id.do_home_work_act_tv_noDo);
		TextView tv_next = (TextView) findViewById(R.id.do_home_work_act_tv_next);

		tv_front.setOnClickListener(this);
		tv_submit.setOnClickListener(this);
		tv_noDo.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// 这个好刷新数据
		setIntent(intent);
		// The uri field and mCourseMain still hold the values read in onCreate; only the stored
		// intent is replaced here.
		getData(uri, true);
	}

	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// A retry after a network error always refetches from the server.
		getData(uri, true);
	}

	/**
	 * 获取数据
	 * 
	 * @param isRequest 为true时从网络请求数据，否则解析传入的json
	 */
	private void getData(String uri, boolean isRequest) {

		mDBAnswerHelper = new DBAnswerHelper(this);
		mDBHomeWorkHelper = new DBHomeWorkHelper(this);

		String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		// The search key combines user id, course id and either the lesson ids (homework) or
		// defaultExram (exam); the same key addresses the progress row and the failed-answer row.
		if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseMain.getViewType())) {
			searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), mCourseMain.getLessonIds());
		} else {
			searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), defaultExram);
		}

		if (isRequest) {

			RequestParams params = new RequestParams();
			params.put("courseId", mCourseMain.getId());
			params.put("userId", userId);
			String lessonId = mCourseMain.getLessonIds();
			/**
			 * 传递课程ID和第几节
			 */
			if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseMain.getViewType())) {
				// lessonId is sent only for homework; exams are requested by course and user
				// alone.
				params.put("lessonId", lessonId);
			}
			getJSONData(uri, true, params, getJSONDataSuccess());
		} else {
			visibleContentView();
			resolveJSONData(exerciseJosn, true);
		}

	}

	private BaseActivity.OnLoadingDataSuccess getJSONDataSuccess() {
		return new BaseActivity.OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				// The raw response is kept in exerciseJosn before parsing so later snapshots can
				// be built from it.
				exerciseJosn = content;
				resolveJSONData(content, true);
			}
		};
	}

	/**
	 * 解析试题数据,设置时间
	 */
	private void resolveJSONData(String content, boolean myIsCache) {

		// A literal empty JSON object is treated as no data and shown with the 703 message rather
		// than parsed.
		if ("{}".equals(content)) {
			visibleEmptyView();
			tv_empty.setText(respondCodeMsg("703", ""));
		} else {

			re = CommonJson4List.fromJson(content, QuesMain.class);

			String resultCode = re.getResultCode();
			// Result code "0" means a usable set; "1" and "704" open re-login dialogs with
			// different texts; any other code is shown in the empty view.
			if ("0".equals(resultCode)) {
				// 成功获取数据

				String title = getString(R.string.dialog_title_notice);

				List<QuesMain> quesList = (List<QuesMain>) re.getList();
				int isLearn = re.getIsLearn();
				int times = re.getTimes();
				int isCache = re.getIsCache();
				isTime = re.getIsTime();

				// A times value of -1 is left as is, so the later zero check never fires for it;
				// otherwise it becomes the remaining submits, e.g. 3 from the server with subCount
				// 1 gives 2, while 1 with subCount 1 gives 0 and triggers the limit dialog.
				if (times != -1) {
					times = times - subCount;
				}

				if (myIsCache) {
					// Both callers pass true, so surplusTime is always reset from the set's
					// duration on each parse.
					surplusTime = stringtoInt(re.getDuration());
				}

				// Checks run in a fixed order: empty list, no permission (isLearn 2), no submits
				// left, then timed with zero time; only when all pass are the pages built.
				if (quesList != null && !quesList.isEmpty()) {

					if (2 == isLearn) {

						String msg = getString(R.string.do_job_you_not_have_power_learn);

						DialogConfirm dialog = new DialogConfirm(this, msg, false, title);
						dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dia, int arg1) {
								dia.dismiss();
								finish();
							}
						});
						dialog.show();
						// Made non-cancelable so back cannot dismiss it; the only way out is the
						// confirm button, which closes the activity.
						dialog.setCancelable(false);

					} else {
						// 提交剩余的次数
						if (times == 0) {

							String msg = getString(R.string.do_job_you_submit_count_limit);
							DialogConfirm dialog = new DialogConfirm(this, msg, false, title);
							dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dia, int arg1) {
									dia.dismiss();
									finish();
								}
							});
							dialog.show();
							dialog.setCancelable(false);

						} else {
							/** 计时且剩余时间为0 **/
							if (1 == isTime && surplusTime == 0) {

								// surplusTime here is the parsed duration, so a timed set whose
								// duration is 0 or unparseable to a positive value ends up in this
								// dialog.
								String msg = getString(R.string.do_job_you_time_zero);
								DialogConfirm dialog = new DialogConfirm(this, msg, false, title);
								dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dia, int arg1) {
										dia.dismiss();
										finish();
									}
								});
								dialog.show();
								dialog.setCancelable(false);

							} else {

								if (1 == isCache && myIsCache) {
									learnState = Constants.learnStateArr[0];
									// When the server marks the set cacheable, a first-state
									// snapshot with the raw content, submit count, position and
									// remaining seconds is stored under searchId.
									mDBHomeWorkHelper.insert(searchId, learnState, content, subCount, currentPos, surplusTime);
								}
								havePowerLearnView(quesList);
							}
						}
					}
				} else {

					DialogConfirm dialog = new DialogConfirm(this, "试题数据不能为空！", false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dia, int arg1) {
							dia.dismiss();
							finish();
						}
					});
					dialog.show();
					dialog.setCancelable(false);
				}

			} else if ("1".equals(resultCode)) {
				// 账号登录超时
				againLoginDialog(R.string.dialog_login_timeOut_again_1);
			} else if ("704".equals(resultCode)) {
				againLoginDialog(R.string.dialog_login_timeOut_again_704);
			} else {
				visibleEmptyView();
				tv_empty.setText(respondCodeMsg(resultCode, ""));
			}
		}

	}

	/**
	 * Builds the pages, installs the adapter and page listener, then starts the timer or the
	 * counter; it depends on currentPos, isTime and surplusTime already being set by
	 * resolveJSONData.
	 */
	private void havePowerLearnView(List<QuesMain> quesList) {
		pageView = new ArrayList<View>();
		if (quesList != null && !quesList.isEmpty()) {
			for (int i = 0; i < quesList.size(); i++) {

				QuesMain mQuesMain = quesList.get(i);

				ScrollView mScrollView = new ScrollView(this);
				LinearLayout linear_item = new LinearLayout(this);
				linear_item.setOrientation(LinearLayout.VERTICAL);
				linear_item.setPadding(10, 10, 10, 10);
				mScrollView.addView(linear_item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

				String type = mQuesMain.getType();
				if ("1".equals(type) || "3".equals(type)) {
					// 单选题、判断题
					createRedioView_13(mQuesMain, linear_item, i, View.GONE);
				} else if ("2".equals(type)) {
					// 多选题
					createMultipleView_2(mQuesMain, linear_item, i, View.INVISIBLE);
				} else if ("4".equals(type) || "5".equals(type)) {
					// 填空、简答
					createShortAnsView_45(mQuesMain, linear_item, i, View.GONE);
				} else if ("6".equals(type) || "7".equals(type)) {
					// 其他题型不生成内容
				} else if ("8".equals(type) || "9".equals(type)) {
				} else if ("10".equals(type)) {
				}
				// Every question gets a page, even types 6 to 10 that receive no content, so page
				// indices stay aligned with question indices.
				pageView.add(mScrollView);
			}

			ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(pageView);
			mViewPager.setAdapter(mPagerAdapter);
			// Resumes at the inherited currentPos, so a restored position lands on the same
			// question.
			mViewPager.setCurrentItem(currentPos);// 断点续做
			mViewPager.setOffscreenPageLimit(1);

			mViewPager.setOnPageChangeListener(getPageChangeListener());

			// total feeds the "n/total" counter in onViewPagerSelected.
			total = quesList.size();

			if (1 == isTime) {
				isRunning = true;
				// Countdown in milliseconds with one-second ticks, e.g. surplusTime 600 gives
				// 600000 ms and 600 ticks.
				mMyDownTimer = new MyDownTimer(surplusTime * 1000, 1000);
				mMyDownTimer.start();
			} else {
				// Untimed sets show "1/total" with the first number highlighted, plus an icon
				// above the text.
				CharSequence countStr = Html.fromHtml("<font size='3' color =#ffbc27>" + (1) + "</font>/" + total);
				tv_time.setText(countStr);

				Drawable drawable = getResources().getDrawable(R.drawable.do_home_work_count_image);
				drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
				tv_time.setCompoundDrawables(null, drawable, null, null); // 设置上方图标
			}

		} else {
			visibleEmptyView();
			tv_empty.setText(respondCodeMsg("703", ""));
		}
	}

	/** 回调页面点击未做试题啊 **/
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (NOT_DO_CODE == requestCode && RESULT_OK == resultCode) {
				// NotDoHomeWorkAct returns the chosen question index in "pos"; the default -1
				// means none was chosen and leaves the page unchanged.
				int pos = data.getIntExtra("pos", -1);
				if (pos != -1) {
					currentPos = pos;
					mViewPager.setCurrentItem(currentPos);
				}
			}
		}
	}

	@Override
	protected void onViewPagerSelected(int pos) {
		super.onViewPagerSelected(pos);

		// The counter is refreshed only when isTime is 2; in timed mode tv_time is owned by the
		// tick callback.
		if (isTime == 2) {
			CharSequence countStr = Html.fromHtml("<font size='3' color =#ffbc27>" + (pos + 1) + "</font>/" + total);
			tv_time.setText(countStr);
		}
	}

	/*** 计时器计时 **/
	@SuppressWarnings("deprecation")
	@Override
	protected void countDownOnTick(String time, long millisUntilFinished) {
		super.countDownOnTick(time, millisUntilFinished);
		// Remaining time is kept in whole seconds, e.g. 125400 ms gives 125; this value is what
		// snapshots store and what the used-time calculation subtracts.
		surplusTime = (int) (millisUntilFinished / 1000);
		tv_time.setText(Html.fromHtml("<font size='3' color =#fffc01>" + time + "</font>"));
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void countDownOnFinish() {
		// Time-up auto-submits whatever is answered, using the time-up text as the loading message
		// instead of the default.
		super.countDownOnFinish();

		tv_time.setText(Html.fromHtml("<font size='3' color =#fffc01>" + "00:00" + "</font>"));

		List<QuesMain> quesList = (List<QuesMain>) re.getList();

		// 有试题时自动提交
		if (quesList != null && !quesList.isEmpty()) {

			ArrayList<QuesMain.QuesAnswer> ansList = getAnswerData(quesList, pageView, false);

			Gson gson = new Gson();
			String ansStr = gson.toJson(ansList);
			// The current state is snapshotted into exerciseJosn before submitting so a successful
			// result can store it.
			exerciseJosn = getSaveJson(re, null);
			submitAnswerData(ansStr, getString(R.string.do_job_quet_time_to));

		} else {
			ToastShortMessage(R.string.do_job_quet_is_empty);
		}
	}

	/**
	 * 页面跳转
	 * 
	 * @param next
	 *            true代表翻到下一页
	 * */
	@Override
	protected void onNextPagerView(boolean next, int ansVisible) {
		// Moves forward unless already on the last page, e.g. with 5 pages and currentPos 4 it
		// only shows a toast; in every case a progress row with the second state, "{}" content and
		// the current position and time is written.
		super.onNextPagerView(next, ansVisible);
		if (next) {
			if ((currentPos + 1) == pageView.size()) {
				ToastShortMessage(R.string.do_job_quet_current_is_last);
			} else {
				++currentPos;
				mViewPager.setCurrentItem(currentPos);
			}
		}
		
		learnState = Constants.learnStateArr[1];
		mDBHomeWorkHelper.insert(searchId, learnState, "{}", subCount, currentPos, surplusTime);
	}

	/**
	 * 页面点击事件
	 */
	@Override
	protected void btnOnClick(View v, boolean isLR) {
		// The title back button leaves only when nothing usable is loaded (no response, a non-zero
		// code or an empty list); while a valid set is open it just shows a toast.
		switch (v.getId()) {
		case R.id.base_title_btn_left: {

			if (re == null) {
				finish();
			} else {

				if (!"0".equals(re.getResultCode())) {
					finish();
				} else {

					if (re.getList() == null || re.getList().isEmpty()) {
						finish();
					} else {

						if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseMain.getViewType())) {
							ToastShortMessage("您正在作业，不能退出");
						} else {
							ToastShortMessage("您正在考试，不能退出");
						}
					}
				}
			}
			break;
		}
		case R.id.do_home_work_act_tv_front: {

			if (currentPos > 0) {
				--currentPos;
				mViewPager.setCurrentItem(currentPos);
			} else {
				ToastShortMessage(R.string.do_job_quet_current_is_first);
			}

			break;
		}
		case R.id.do_home_work_act_tv_submit: {

			if (re == null) {
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}

			// An isSubmit of "2" blocks submission with a homework- or exam-specific message and
			// returns before the base handler runs.
			String isSubmit = re.getIsSubmit();

			if ("2".equals(isSubmit)) {

				if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseMain.getViewType())) {
					ToastShortMessage(R.string.do_job_quet_not_permit_submit);
				} else {
					ToastShortMessage(R.string.do_exam_quet_not_permit_submit);
				}
				return;
			}

			List<QuesMain> quesList = (List<QuesMain>) re.getList();

			if (quesList != null && !quesList.isEmpty()) {

				ArrayList<QuesMain.QuesAnswer> ansList = getAnswerData(quesList, pageView, false);
				// This is the server's raw times value, not the value reduced by subCount in
				// resolveJSONData.
				int time = re.getTimes();

				String noDoStr = noDoQuesSb.toString();
				String title = getString(R.string.dialog_title_notice);

				Gson gson = new Gson();
				// Final so the confirm listener can send exactly the answers captured when the
				// button was pressed.
				final String ansStr = gson.toJson(ansList);

				// Zero shows a dismiss-only dialog; a positive count is quoted in the prompt, e.g.
				// "2 submit chances"; negative values such as -1 get a prompt without a count.
				if (time == 0) {
					// 不能进行提交
					DialogConfirm dialog = new DialogConfirm(this, "对不起，您提交次数已用完，不能提交", false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dia, int arg1) {
							dia.dismiss();
						}
					});
					dialog.show();

				} else {

					String msg;
					if (time > 0) {

						if (!"".equals(noDoStr)) {
							msg = "您还有" + noDoStr + "题未做,且您还有" + time + "次提交机会，你确定要提交吗？";
						} else {
							msg = "您还有" + time + "次提交机会，你确定要提交吗？";
						}

					} else {
						if (!"".equals(noDoStr)) {
							msg = "您还有" + noDoStr + "题未做，你确定要提交吗？";
						} else {
							msg = "您确定要提交吗？";
						}
					}

					DialogConfirm dialog = new DialogConfirm(this, msg, true, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dia, int arg1) {
							dia.dismiss();
							submitAnswerData(ansStr, null);
						}
					});
					dialog.show();
				}
			} else {
				ToastShortMessage(R.string.do_job_quet_is_empty);
			}
			break;
		}
		case R.id.do_home_work_act_tv_noDo: {

			if (re == null) {
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}

			List<QuesMain> quesList = (List<QuesMain>) re.getList();

			if (quesList != null && !quesList.isEmpty()) {

				// Answers are read from the pages before the list is handed over, and the list is
				// sent as a Serializable extra; the result comes back in onActivityResult under
				// NOT_DO_CODE.
				getAnswerData(quesList, pageView, false);

				Intent intent = new Intent(DoHomeWorkAct.this, NotDoHomeWorkAct.class);
				intent.putExtra("quesList", (Serializable) quesList);
				intent.putExtra("course", mCourseMain);
				intent.putExtra("title", getString(R.string.do_job_btn_not_do));
				intent.putExtra("open", false);
				startActivityForResult(intent, NOT_DO_CODE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				ToastShortMessage(R.string.do_job_quet_is_empty);
			}

			break;
		}
		case R.id.do_home_work_act_tv_next: {

			// Same bound check as onNextPagerView, but this path writes no progress row.
			if ((currentPos + 1) == pageView.size()) {
				ToastShortMessage(R.string.do_job_quet_current_is_last);
			} else {
				++currentPos;
				mViewPager.setCurrentItem(currentPos);
			}
			break;
		}
		}

		// Runs after every case except the early returns in the submit and not-done branches.
		super.btnOnClick(v, isLR);
	}

	/**
	 * 提交数据
	 * 
	 * @param diaMsg
	 *            显示提交的信息
	 * @param ansStr
	 *            答案的json
	 */
	protected void submitAnswerData(final String ansStr, final String diaMsg) {

		// Without a network only a toast is shown; nothing is stored locally on this path.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		} else {
			RequestParams params = new RequestParams();
			params.put("courseId", mCourseMain.getId());
			params.put("lessonId", mCourseMain.getLessonIds());
			params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
			params.put("testId", re.getTestId());
			// score is an inherited field, sent as text; type distinguishes homework (2) from exam
			// (1).
			params.put("objScore", "" + score);
			params.put("list", ansStr);

			/** 作业类型为2，考试为1 **/

			if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseMain.getViewType())) {
				params.put("type", "2");
			} else {
				params.put("type", "1");
			}
			setPublicRequestParams(params, false);

			AsyncHttpClient client = new AsyncHttpClient();
			// The submit address is the configured host followed by testSubUri; results arrive on
			// the handler callbacks below.
			client.post(getAddressIp() + UriConfig.testSubUri, params, new AsyncHttpResponseHandler() {

				@Override
				public void onStart() {
					super.onStart();
					// A null or empty message falls back to the default submitting text; the
					// dialog cannot be cancelled while the request runs.
					if (diaMsg == null || "".equals(diaMsg)) {
						loadDialog = showLoadingDialog(getString(R.string.text_submit_msg));
					} else {
						loadDialog = showLoadingDialog(diaMsg);
					}
					loadDialog.setCancelable(false);
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					// A null body on success is ignored, so neither the result screen nor a local
					// save happens.
					if (content != null) {
						resolveAnswer(ansStr, content);
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if (loadDialog != null && loadDialog.isShowing()) {
						loadDialog.dismiss();
					}
					// A null body is reported as a timeout, anything else as a general network
					// message; in both cases the answers are kept locally.
					if (content == null) {
						ToastShortMessage(R.string.dialog_network_timeOut);
					} else {
						ToastShortMessage(R.string.dialog_network_message);
					}

					// 本地存放（提交失败的标示）
					saveSubmitFailAnswerData(ansStr);
				}
			});
		}
	}

	/**
	 * 处理答案json数据
	 */
	private void resolveAnswer(String ansStr, String json) {
		try {
			JSONObject jsonObject = new JSONObject(json);

			String resultCode = jsonObject.getString("resultCode");
			if ("0".equals(resultCode)) {

				// On success any stored failed answers for this key are removed before the submit
				// count is raised and the third state is recorded.
				if (mDBAnswerHelper.exist(searchId)) {
					mDBAnswerHelper.delete(searchId);
				}
				subCount += 1;// 提交次数
				learnState = Constants.learnStateArr[2];
				exerciseJosn = getSaveJson(re, null);

				// Clamped at zero, e.g. noDoIndex 5 becomes 3 and 1 becomes 0.
				noDoIndex = noDoIndex - 2 >= 0 ? noDoIndex - 2 : 0;
				mDBHomeWorkHelper.insert(searchId, learnState, exerciseJosn, subCount, noDoIndex, surplusTime);

				mCourseMain.setLearnStatus(learnState);
				Intent date = new Intent();
				date.putExtra("course", mCourseMain);
				// The caller receives the course with its updated learn status.
				setResult(RESULT_OK, date);

				ToastShortMessage("提交成功");
				// 跳转到结果界面
				Intent intent1 = new Intent(DoHomeWorkAct.this, QuesResultAct.class);

				if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseMain.getViewType())) {
					intent1.putExtra("title", Constants.HOME_WORK_TITLE);
				} else {
					intent1.putExtra("title", Constants.EXAM_TITLE);
				}

				int total = stringtoInt(re.getDuration());
				// Used time is duration minus remaining seconds, e.g. 600 minus 125 gives 475.
				int usedTime = total - surplusTime;
				intent1.putExtra("time", usedTime);
				intent1.putExtra("intentTag", mCourseMain);

				// This screen closes before the result screen starts.
				finish();

				startActivity(intent1);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);

			} else {

				ToastShortMessage("提交失败");
				// A non-zero result code keeps the answers locally, like a network failure.
				saveSubmitFailAnswerData(ansStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 返回的不是JSON：同样按提交失败处理
			ToastShortMessage("提交失败");
			saveSubmitFailAnswerData(ansStr);
		}
		// Runs on every path, including success where finish was already called above.
		finish();
	}

	/**
	 * 提交失败后执行本地保存
	 */
	private void saveSubmitFailAnswerData(String json) {
		String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		// The failed-answer row carries everything a later resubmit needs: key, user, course,
		// lesson, test id, score and the answer JSON.
		mDBAnswerHelper.insert(searchId, userId, mCourseMain.getId(), mCourseMain.getLessonIds(), re.getTestId(), "" + score, json);
	}

	/**
	 * 拦截back键
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back is routed to the title back button, so it follows the same exit rule and is
			// always consumed.
			onClick(findViewById(R.id.base_title_btn_left)); // 等同点击标题栏返回按钮
			handled = true;
			break;
		}
		default: {
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return handled;
	}

	/**
	 * 退出做试题
	 */
	@SuppressWarnings("unused")
	private void closeWindows() {

		if (re == null) {
			finish();
		} else {
			String resultCode = re.getResultCode();
			if (!"0".equals(resultCode)) {
				finish();
			} else {
				List<QuesMain> quesList = (List<QuesMain>) re.getList();
				if (quesList != null && !quesList.isEmpty()) {

					String msg;
					if (Constants.COURSE_JOB_ACTIVITY.equals(mCourseMain.getViewType())) {
						msg = "你正在做题，退出后所有的题目都要重新开始，你确定要退出吗？";
					} else {
						msg = "你正在考试，退出后所有的题目都要重新开始，你确定要退出吗？";
					}

					getAnswerData(quesList, pageView, false);
					exerciseJosn = getSaveJson(re, null);

					DialogConfirm dialog = new DialogConfirm(DoHomeWorkAct.this, msg, true, "温馨提示");
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dia, int arg1) {
							dia.dismiss();
							learnState = Constants.learnStateArr[1];

							noDoIndex = noDoIndex - 2 >= 0 ? noDoIndex - 2 : 0;
							mDBHomeWorkHelper.insert(searchId, learnState, exerciseJosn, subCount, noDoIndex, surplusTime);
							mCourseMain.setLearnStatus(learnState);
							Intent date = new Intent();
							date.putExtra("course", mCourseMain);
							setResult(RESULT_OK, date);
							finish();
						}
					});
					dialog.show();
				} else {
					finish();
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Restarts the countdown from the last saved seconds after onStop; on first launch
		// havePowerLearnView already set isRunning, so no second timer starts.
		if (re != null && !isRunning && 1 == isTime) {
			isRunning = true;
			// 从剩余时间继续计时
			long duration = surplusTime * 1000L;
			mMyDownTimer = new MyDownTimer(duration, 1000);
			mMyDownTimer.start();
		}

	}

	@Override
	protected void onStop() {
		super.onStop();
		// Cancels the countdown and clears isRunning so onResume can restart it from the last
		// tick's surplusTime.
		if (mMyDownTimer != null) {
			isRunning = false;
			mMyDownTimer.cancel();
		}
	}

}
