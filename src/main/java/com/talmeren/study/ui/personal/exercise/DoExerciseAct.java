/*
 * Runs one practice exercise: it loads a question list from a local database record or a network
 * request, shows one scrollable page per question in a ViewPager, and lets the user page through,
 * reveal answers, collect questions and finish. getData picks the data source, and both sources
 * end in resolveJSONData, which checks the result code and the access flag, may cache the JSON,
 * and calls havePowerLearnView to build the pages. Progress state shared with the base class
 * (currentPos, learnState, subCount, noDoIndex) is written back through DBExerciseHelper when the
 * user advances, finishes or closes. onCreate must call initWidget before getData, because getData
 * and its callbacks use mCourseMain and the views.
 */
package com.talmeren.study.ui.personal.exercise;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.ViewPagerAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseCollectHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.db.DBExerciseWrongHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.base.BaseParentAct;
import com.talmeren.study.ui.personal.homework.BaseQuesActivity;
import com.talmeren.study.ui.personal.homework.NotDoHomeWorkAct;
import com.talmeren.study.ui.personal.homework.QuesResultAct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**做练习*/
public class DoExerciseAct extends BaseQuesActivity {
	
	/**
	 * Recreated on every getData call, so each reload works with fresh helpers for the same
	 * context.
	 */
	private DBExerciseHelper mDBExerciseHelper;
	private DBExerciseWrongHelper mDBExerciseWrongHelper;
	private DBExerciseCollectHelper mDBExerciseCollectHelper;
	
	/**
	 * Taken from the launching intent; its id and lesson ids form the database search id and the
	 * request parameters.
	 */
	private CourseMain mCourseMain;
	/**
	 * Last parsed response, kept so getSaveJson can rebuild JSON for saving; it stays null until a
	 * response is parsed, and closeWindows then skips the database write.
	 */
	private CommonJson4List<?> re;
	
	private ViewPager mViewPager;
	/**
	 * One ScrollView per question, in the same order as quesList, so the index currentPos
	 * addresses both lists.
	 */
	private ArrayList<View> pageView;
	
	private TextView tv_empty;
	private TextView tv_answer;
	private TextView tv_count;
	private TextView tv_collet;
	
	// CODE
	private int NOT_DO_CODE = 22;
	private String userId;
	/**
	 * Questions from the last parsed response; null until data arrives, which the click handlers
	 * check before use.
	 */
	private List<QuesMain> quesList;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.do_exercise_act);
		setBaseTitle("做练习");
		setMainBackground(R.color.light_gray);
		Button btn_left =  getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		// When the intent flag "finish" is true, the end-of-list completion paths are skipped and
		// getData jumps to the page given by "pos".
		mCourseMain = (CourseMain) getIntentValue();
		finish = getIntent().getBooleanExtra("finish", false);
		initWidget();
		getData();
	}
	
	private void initWidget(){
		// typeView is read from the course before any page is built, since the base-class page
		// builders run later.
		typeView = mCourseMain.getViewType();
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		mViewPager = (ViewPager) findViewById(R.id.do_exercise_act_ViewPager);
		TextView tv_front = (TextView) findViewById(R.id.do_exercise_act_tv_front);
		tv_answer = (TextView) findViewById(R.id.do_exercise_act_tv_answer);
		tv_count = (TextView) findViewById(R.id.do_exercise_act_tv_count);
		tv_collet = (TextView) findViewById(R.id.do_exercise_act_tv_collet);
		TextView tv_next = (TextView) findViewById(R.id.do_exercise_act_tv_next);

		tv_front.setOnClickListener(this);
		tv_answer.setOnClickListener(this);
		tv_count.setOnClickListener(this);
		tv_collet.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent is needed so getData reads the "pos" extra from the new intent, not the
		// original one.
		setIntent(intent);
		getData();
	}
	
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		getData();
	}

	/**
	 * A stored record for the search id is used in place of the network; otherwise the request is
	 * sent and its callback continues with resolveJSONData.
	 */
	private void getData(){
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		// The search id combines user, course and lesson ids, so the same course gets a separate
		// record for each user.
		searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), mCourseMain.getLessonIds());
		mDBExerciseHelper = new DBExerciseHelper(this);
		mDBExerciseWrongHelper = new DBExerciseWrongHelper(this);
		mDBExerciseCollectHelper = new DBExerciseCollectHelper(this);

		// The stored count, state and not-do position are strings parsed with stringtoInt; the
		// not-do value becomes the page to resume on, and false stops the cached JSON from being
		// inserted again.
		if(mDBExerciseHelper.exist(searchId)){
			HashMap<String, String> map = mDBExerciseHelper.queryExercise(searchId);
			exerciseJosn = map.get(BaseDBOpenHelper.KEY_JOSN);
			String count = map.get(BaseDBOpenHelper.KEY_SUBMIT_COUNT);
			String mState = map.get(BaseDBOpenHelper.KEY_LEARN_STATE);
			String notDo = map.get(BaseDBOpenHelper.KEY_NOT_DO);
			subCount = stringtoInt(count);
			learnState = stringtoInt(mState);
			currentPos = stringtoInt(notDo);
			resolveJSONData(exerciseJosn, false);
			visibleContentView();
		} else {
			RequestParams params = new RequestParams();
			params.put("courseId", mCourseMain.getId());
			params.put("lessonId", mCourseMain.getLessonIds());
			params.put("userId", userId);
			getJSONData(getAddressIp() + UriConfig.exerciseUri, true, params, getJSONDataSuccess());
		}
		
		// On the network path this runs before the response arrives; havePowerLearnView later
		// reads the same currentPos, so the requested page still applies once the pages are built.
		if(finish){
			currentPos = getIntent().getIntExtra("pos", 0);
			mViewPager.setCurrentItem(currentPos);
		}	
	}
	
	private BaseActivity.OnLoadingDataSuccess getJSONDataSuccess() {
		return new BaseActivity.OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				exerciseJosn = content;
				resolveJSONData(content, true);
			}
		};
	}
	
	/**
	 * The literal "{}" counts as no data and shows the 703 message; any other string is parsed as
	 * a question list.
	 */
	private void resolveJSONData(final String json, final boolean myIsCache){
		if("{}".equals(json)){
			visibleEmptyView();
			tv_empty.setText(respondCodeMsg("703", ""));
		}else{
			re = CommonJson4List.fromJson(json, QuesMain.class);
			final String resultCode = re.getResultCode();
			// Result code "0" is success, "1" and "704" each open a re-login dialog, and any other
			// code shows its message in the empty view.
			if("0".equals(resultCode)){
				String title = getString(R.string.dialog_title_notice);
				int isLearn = re.getIsLearn(); // 1有权限，2无权限
				re.getTimes(); //该内容已学习次数
				int isCache = re.getIsCache(); //是否需要本地化：1是，0否
				quesList = (List<QuesMain>)re.getList();
				// isLearn 2 opens a non-cancelable dialog whose confirm button closes this screen,
				// so no pages are built.
				if(2 == isLearn){
					String msg = getString(R.string.do_job_you_not_have_power_learn);
					DialogConfirm dialog = new DialogConfirm(DoExerciseAct.this, msg, false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							DoExerciseAct.this.finish();
						}
					});
					dialog.show();
					dialog.setCancelable(false);
				}else {
					// The record is inserted only when the server asks for caching (isCache 1) and
					// the data came from the network, with learnState set to the first state
					// entry.
					if(1 == isCache && myIsCache){
						learnState = Constants.learnStateArr[0];
						mDBExerciseHelper.insert(searchId, learnState, exerciseJosn, subCount, 0);
					}
					havePowerLearnView();
				}
			}else if("1".equals(resultCode)){
				againLoginDialog(R.string.dialog_login_timeOut_again_1);
			}else if("704".equals(resultCode)){
				againLoginDialog(R.string.dialog_login_timeOut_again_704);
			}else{
				visibleEmptyView();
				tv_empty.setText(respondCodeMsg(resultCode, ""));
			}
		}	
	}
	
	/**
	 * Builds a page for every question; types 6 to 10 get an empty page that is still added, which
	 * keeps the pageView indices matched to quesList.
	 */
	private void havePowerLearnView(){
		pageView = new ArrayList<View>();
		
		if(quesList != null && !quesList.isEmpty()){
			for (int i = 0; i < quesList.size(); i++) {
				QuesMain mQuesMain = quesList.get(i);
				ScrollView mScrollView = new ScrollView(this);
				LinearLayout linear_item = new LinearLayout(this);
				linear_item.setOrientation(LinearLayout.VERTICAL);
				linear_item.setPadding(10, 10, 10, 10);
				mScrollView.addView(linear_item, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
				String type = mQuesMain.getType();
				// The collect button is styled only for the page that opens first; later pages
				// update it in onViewPagerSelected.
				if(i == currentPos){
					boolean collect = mQuesMain.isCollect();
					setCollectState(collect);
				}
				
				if ("1".equals(type) || "3".equals(type)) { // 单、判选择题
					createRedioView_13(mQuesMain, linear_item, i, View.GONE);
				} else if ("2".equals(type)) { // 多选择题
					createMultipleView_2(mQuesMain, linear_item, i, View.INVISIBLE);
				} else if ("4".equals(type) || "5".equals(type)) { // 填空、简答
					createShortAnsView_45(mQuesMain, linear_item, i, View.GONE);
				} else if ("6".equals(type) || "7".equals(type)
						|| "8".equals(type) || "9".equals(type)) {
				} else if ("10".equals(type)) {
				}
				
				pageView.add(mScrollView);
			}
			
			ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(pageView);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(currentPos);
			// Keeps one page on each side of the current one alive, so answers on nearby pages
			// keep their views while paging.
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setOnPageChangeListener(getPageChangeListener());
			// The counter is 1-based, so currentPos 0 displays as 1.
			setTextCountNum(currentPos + 1);
		} else {
			visibleEmptyView();
			tv_empty.setText(respondCodeMsg("703", ""));
		}
	}
	
	/**
	 * For example, pos 3 with 10 questions shows "3/10", with the 3 in highlighted color.
	 */
	private void setTextCountNum(int pos){
		 CharSequence countStr = Html.fromHtml("<font size='3' color =#ffbc27>" + pos
					+ "</font>"+"/"+quesList.size());
		 tv_count.setText(countStr);
	}
	
	@Override
	protected void onViewPagerSelected(int pos) {
		super.onViewPagerSelected(pos);
		setTextCountNum(pos+1);
		// 判断收藏的样式
		if(quesList != null){
			QuesMain mQuesMain = quesList.get(currentPos);
			String type = mQuesMain.getType();
			LinearLayout linear_item = (LinearLayout) ((ScrollView) pageView.get(currentPos)).getChildAt(0);

			int visible = View.GONE;
			if ("1".equals(type) || "3".equals(type) || "2".equals(type)) { // 单、判和多选择题
				TextView tv_result = (TextView) linear_item.getChildAt(2);
				visible = tv_result.getVisibility();
			} else if ("4".equals(type) || "5".equals(type)) { // 填空、简答
				LinearLayout linear_resolve = (LinearLayout) linear_item.getChildAt(4);
				visible = linear_resolve.getVisibility();
			} 
			
			if(visible == View.VISIBLE){
				tv_answer.setText(getString(R.string.do_job_btn_gone_answe));
			}else{
				tv_answer.setText(getString(R.string.do_job_btn_look_answe));
			}
			boolean collect = mQuesMain.isCollect();
			setCollectState(collect);
		}	
	}
	
	/**
	 * A collected question shows the cancel text with the wrong-answer image. setBounds is needed
	 * because setCompoundDrawables draws using the bounds the drawable already has.
	 */
	private void setCollectState(boolean collect){
		if(collect){
			tv_collet.setText(getString(R.string.do_job_btn_cancle_collet_ques));
			Drawable drawable = getResources().getDrawable(R.drawable.do_home_work_wrong_image);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_collet.setCompoundDrawables(null, drawable, null, null);
		}else{
			tv_collet.setText(getString(R.string.do_job_btn_collet_ques));
			Drawable drawable = getResources().getDrawable(R.drawable.do_home_work_collect_image);
			drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
			tv_collet.setCompoundDrawables(null, drawable, null, null);
		}
	}
	
	@Override
	protected void onNextPagerView(boolean next,int ansVisible) {
		super.onNextPagerView(next,ansVisible);
		// 0：显示，否则隐藏
		if(ansVisible == View.VISIBLE){
			tv_answer.setText(getString(R.string.do_job_btn_gone_answe));
		}else{
			tv_answer.setText(getString(R.string.do_job_btn_look_answe));
		}
		if(next){
			if(!finish){
				if(currentPos + 1 == pageView.size()){
					// 数据保存
					getAnswerData(quesList, pageView, true);
					if(doHomeCount != 0){
						// 提示完成作业
						finishExerciseDialog();
					} else {
						// 一题未做：重新开始或完成
						String msg = getString(R.string.do_job_you_again_start);
						show2ButtonDialog(msg, "重新开始", "完成", new BaseParentAct.OnDialogListener(){
							@Override
							public void onSuccessListener(
									DialogInterface dialogInterface, int which) {
								// 重新开始做练习
								for (int i = 0; i < quesList.size(); i++) {
									QuesMain ques = quesList.get(i);
									ques.setDo(false);
									ques.setMyAnsiRght("");
									ques.setMyAnswer("");
								}
								currentPos = 0;
								final String json = getSaveJson(re, null);
								resolveJSONData(json, true);
							}

							@Override
							public void onFinishListener(
									DialogInterface dialogInterface, int which) {
								// 完成练习
								finishExercise(quesList);
							}
						});
					}
				} else {
					currentPos++;
					mViewPager.setCurrentItem(currentPos);
					
					learnState = Constants.learnStateArr[1];
					// Moving forward marks the exercise with the second state entry and stores the
					// new position as the not-do value.
					mDBExerciseHelper.update(searchId, learnState, "{}", subCount, currentPos);
				}
			}
		}
	}
	
	private void finishExerciseDialog(){
		// For example, 10 questions with doHomeCount 7 produce a message saying 3 are still
		// unanswered.
		String msg = "您还有" + (quesList.size() - doHomeCount) + "题未做,确认完成练习？";
		DialogConfirm dialog = new DialogConfirm(DoExerciseAct.this, msg, true);
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				// 完成练习
				finishExercise(quesList);
			}
		});
		dialog.show();
	}

	// 点击重做做错的，保存做错
	@Override
	protected void saveWrongData(ArrayList<QuesMain> wrongList, boolean reWrong) {
		super.saveWrongData(wrongList, reWrong);
		if(reWrong){
			final String wrongJson = getSaveJson(re, wrongList);
			mDBExerciseWrongHelper.insert(searchId, wrongList.size(), userId, wrongJson);
		}
	}
	
	// 保存收藏的题目 
	@Override 
	protected void saveCollectData(ArrayList<QuesMain> collectList) {
		super.saveCollectData(collectList);
		final String collectJson = getSaveJson(re, collectList);
		mDBExerciseCollectHelper.insert(searchId, collectList.size(), userId, collectJson);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(data != null && NOT_DO_CODE == requestCode && RESULT_OK == resultCode){
			int pos = data.getIntExtra("pos", -1);
			if(pos != -1){
				currentPos = pos;
				mViewPager.setCurrentItem(currentPos);
			}
		}
	}
	
	// 完成作业
	private void finishExercise(List<QuesMain> quesList){
		learnState = Constants.learnStateArr[2];
		exerciseJosn = getSaveJson(re, null);
		subCount += 1;
		noDoIndex = noDoIndex - 1 >= 0 ? noDoIndex - 1 : 0;
		mDBExerciseHelper.update(searchId, learnState, exerciseJosn, subCount, noDoIndex);
		mCourseMain.setLearnStatus(learnState);
		Intent intent = new Intent(DoExerciseAct.this, QuesResultAct.class);
		intent.putExtra("quesList", (Serializable) quesList);
		intent.putExtra("intentTag", mCourseMain);
		intent.putExtra("title",Constants.EXERCISE_RESULT_TITLE);
		intent.putExtra("time", subCount);
		this.finish();
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
	    switch (v.getId()) {
	    case R.id.base_title_btn_left:
	    	closeWindows();
			break;
	    case R.id.do_exercise_act_tv_front: // 前一个
			if(currentPos > 0){
				currentPos--;
				mViewPager.setCurrentItem(currentPos);
			}else{
				ToastShortMessage(R.string.do_job_quet_current_is_first);
			}
			break;
		// The direction comes from the current label: if it reads look-answer the answer is shown,
		// otherwise hidden, so every place that sets this label must keep it in step with the
		// view.
		case R.id.do_exercise_act_tv_answer: // 显示答案
			if(quesList != null && !quesList.isEmpty()){
				final String ans = tv_answer.getText().toString();
				String visibAns = getString(R.string.do_job_btn_look_answe);
				int visible = ans.equals(visibAns) ? View.VISIBLE : View.GONE;
				
				final QuesMain mQuesMain = quesList.get(currentPos);
				final String type = mQuesMain.getType();
				LinearLayout linear_item = (LinearLayout) ((ScrollView) pageView.get(currentPos)).getChildAt(0);
	
				if ("1".equals(type) || "3".equals(type)) { // 单、判选择题
					setRedioViewVisible(mQuesMain, linear_item, visible, false, true);
				} else if ("2".equals(type)) { // 多选择题
					setMultipleViewVisible(mQuesMain, linear_item, visible, false);
				} else if ("4".equals(type) || "5".equals(type)) { // 填空、简答
					setShortAnsViewVisible(mQuesMain, linear_item, visible, false);
				} 
			}else{
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}
			break;
		// Saves the answers in progress (false) before opening the list screen, which returns a
		// chosen position through onActivityResult.
		case R.id.do_exercise_act_tv_count: // 跳转到题目列表界面
			if(quesList != null && !quesList.isEmpty()){
				// 数据保存
				getAnswerData(quesList, pageView, false); //保存正在做的数据
				final Intent intent = new Intent(this, NotDoHomeWorkAct.class);
				intent.putExtra("quesList", (Serializable) quesList);
				intent.putExtra("course", mCourseMain);
				intent.putExtra("title", getString(R.string.do_job_btn_ques_list));
				intent.putExtra("open", false);
				startActivityForResult(intent, NOT_DO_CODE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else{
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}
			break;
		// The collect flag changes only after the user confirms, and the button is restyled the
		// same way as in setCollectState.
		case R.id.do_exercise_act_tv_collet: // 收藏题目
			if(quesList != null && !quesList.isEmpty()){
				final boolean collect = quesList.get(currentPos).isCollect();
				if(collect){
					final DialogConfirm dialog = new DialogConfirm(this, "您是否要把此题移除收藏？", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							quesList.get(currentPos).setCollect(false);
							tv_collet.setText(getString(R.string.do_job_btn_collet_ques));
							Drawable drawable = getResources().getDrawable(R.drawable.do_home_work_collect_image);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tv_collet.setCompoundDrawables(null, drawable, null, null);
						}
					});
					dialog.show();
				}else{
					final DialogConfirm dialog = new DialogConfirm(this, "您是否要收藏该题？", true);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							quesList.get(currentPos).setCollect(true);
							tv_collet.setText(getString(R.string.do_job_btn_cancle_collet_ques));
							Drawable drawable = getResources().getDrawable(R.drawable.do_home_work_wrong_image);
							drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
							tv_collet.setCompoundDrawables(null, drawable, null, null);
						}
					});
					dialog.show();
				}
			}else{
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}
			break;
		// On the last page this button never offers a restart: with no answers it only shows a
		// toast, and with the finish flag on it does nothing.
		case R.id.do_exercise_act_tv_next: // 下一个
			if(currentPos + 1 == pageView.size()){
				// 数据保存
				getAnswerData(quesList, pageView, false);
				if(doHomeCount != 0){
					// 提示完成作业
					if(!finish){
						finishExerciseDialog();
					}
				} else {
					ToastShortMessage(R.string.do_job_quet_not_do_exercise);
				}
			}else {
				currentPos++;
				mViewPager.setCurrentItem(currentPos);
			}
			break;
		default:
			break;
		}
		super.btnOnClick(v, leftBtn);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is routed through closeWindows, so the course status is returned and progress saved
		// the same way as with the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWindows();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * The result intent carries the course with the current learnState. The database write after
	 * finish() still runs, because finish only schedules the close, and it happens only for a
	 * successful, cacheable response.
	 */
	private void closeWindows(){
		mCourseMain.setLearnStatus(learnState);
		final Intent intent = new Intent();
		intent.putExtra("course", mCourseMain);
		setResult(RESULT_OK, intent);
		this.finish();
		if(re == null){
			return;
		}
		final String resultCode = re.getResultCode();
		if("0".equals(resultCode)){
			final int isCache = re.getIsCache();
			if(1 == isCache){
				getAnswerData(quesList, pageView, true);
				exerciseJosn = getSaveJson(re, null);
				noDoIndex = noDoIndex - 1 >= 0 ? noDoIndex - 1 : 0;
				mDBExerciseHelper.update(searchId, learnState, exerciseJosn, subCount, noDoIndex);
			}
		}
	}
}
