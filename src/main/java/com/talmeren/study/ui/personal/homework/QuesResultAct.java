/*
 * Shows the result screen after an exercise, homework or exam is submitted. The title extra picks
 * one of three sets of texts and buttons; anything other than the exercise or homework title is
 * treated as an exam. The time extra is shown as a count for exercises and as seconds formatted
 * into a duration otherwise. The buttons open the question grid, the course achievement list or
 * the discussion group. Leaving by the top-left button or the back key runs closeResulte, which
 * broadcasts UPDATE_EXERCISE_STATE_ACTION with the course. For exercises it also rewrites the
 * stored exercise record with every answer cleared.
 */
package com.talmeren.study.ui.personal.homework;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.view.round.RoundedImageView;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

public class QuesResultAct extends BaseActivity {
	private String title;
	private CourseMain mCourseMain;
	private List<QuesMain> quesList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.home_work_result_act);
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		// Defaults to 0; the exercise branch treats it as a count, the other branches as seconds.
		int usedTime=intent.getIntExtra("time", 0);
		// closeResulte reads this course's id and lesson ids, so it must be present when the
		// screen closes.
		mCourseMain = (CourseMain) getIntentValue();
		// May be null; the question-list click checks for that before opening the grid.
		quesList = (List<QuesMain>) intent.getSerializableExtra("quesList");
		setBaseTitle(title);
		initWidget(usedTime);
		visibleContentView();
	}

	private void initWidget(int usedTime) {
		RoundedImageView iv_round = (RoundedImageView) findViewById(R.id.home_work_result_act_roundImage_head);
		TextView tv_name = (TextView) findViewById(R.id.home_work_result_act_tv_name);
		TextView tv_submitNotice = (TextView) findViewById(R.id.home_work_result_act_tv_submitNotice);
		TextView tv_queryNotice = (TextView) findViewById(R.id.home_work_result_act_tv_queryNotice);
		TextView tv_moreDo = (TextView) findViewById(R.id.home_work_result_act_tv_moreDo);
		TextView tv_time = (TextView) findViewById(R.id.home_work_result_act_tv_time);
		TextView tv_school = (TextView) findViewById(R.id.home_work_result_act_tv_school);
		TextView tv_ques_list = (TextView) findViewById(R.id.home_work_result_act_tv_ques_list);
		TextView tv_exam_answer = (TextView) findViewById(R.id.home_work_result_act_tv_exam_answer);
		TextView tv_discuss = (TextView) findViewById(R.id.home_work_result_act_tv_discuss);

		// btnOnClick switches on these ids.
		tv_ques_list.setOnClickListener(this);
		tv_exam_answer.setOnClickListener(this);
		tv_discuss.setOnClickListener(this);
		AsynImageLoaderUtils mAsynImageLoaderUtils = new AsynImageLoaderUtils(
				this, R.drawable.personal_head_img);

		// The placeholder default is shown when no user name is stored.
		String userName = appvar.GetValue(Constants.KEY_USER_TRUE, "xxx");
		String headUri = appvar.GetValue(Constants.KEY_USER_HEAD, "");
		String schoolName = appvar.GetValue(Constants.KEY_SCHOOL_NAME, "");

		tv_name.setText(userName + " 同学");

		mAsynImageLoaderUtils.showLoadImage(headUri, iv_round,
				R.drawable.personal_head_img);

		if (Constants.EXERCISE_RESULT_TITLE.equals(title)) {
	        // The count is wrapped in a red font tag, so Html.fromHtml renders only the number in
	        // colour.
	        CharSequence  content=Html.fromHtml("你已完成<font size='3' color =#d0051d>"+usedTime+"</font>"+"次练习");
		    tv_submitNotice.setText(content);
			tv_queryNotice.setTextColor(getResources().getColor(R.color.light_gray_txt));
			tv_queryNotice.setTextSize(12);
			tv_queryNotice.setText("(练习成绩不记入平时成绩)");
			tv_moreDo.setText("一定要多做练习，早点通过考试");
			tv_school.setVisibility(View.GONE);
			tv_time.setText("学校："+schoolName);
			tv_ques_list.setVisibility(View.VISIBLE);
			tv_discuss.setVisibility(View.VISIBLE);
		} else {
			if (Constants.HOME_WORK_TITLE.equals(title)) {
				tv_submitNotice.setText("你的作业已经提交成功");
				tv_queryNotice.setText("请到成绩中心查询作业成绩");
				tv_moreDo.setText("一定要多做练习，早点通过考试");

				// Converts seconds to milliseconds for the formatter; for example, 90 becomes
				// 90000.
				long time = usedTime * 1000;
				String timeStr = DateUtils.formatLongToTimeStr(time);
				tv_time.setText("用时："+timeStr);
				tv_discuss.setVisibility(View.VISIBLE);
				tv_school.setText("学校："+schoolName);
				tv_exam_answer.setVisibility(View.VISIBLE);
				tv_exam_answer.setText("查看作业成绩");
			} else {
				tv_submitNotice.setText("你刚刚的试卷已提交");
				tv_moreDo.setText("请在我的成绩中查询考试成绩");
				long time = usedTime * 1000;
				String timeStr = DateUtils.formatLongToTimeStr(time);
				tv_time.setText("用时："+timeStr);
				tv_exam_answer.setVisibility(View.VISIBLE);
				tv_school.setText("学校："+schoolName);
				tv_exam_answer.setText("查看考试成绩");
			}
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_left:
			// Must run before finish so the broadcast is sent and the stored exercise is reset
			// while the course is still at hand.
			closeResulte();
			finish();
			break;
		case R.id.home_work_result_act_tv_ques_list:
			if(quesList!=null){
				Intent intent = new Intent(QuesResultAct.this,
						NotDoHomeWorkAct.class);
				intent.putExtra("quesList", (Serializable) quesList);
				intent.putExtra("course", mCourseMain);
				// This exact title together with open true makes NotDoHomeWorkAct start
				// DoExerciseAct on a tap instead of returning a result.
				intent.putExtra("title", getString(R.string.do_job_btn_ques_list));
				intent.putExtra("open", true);
				startActivity(intent);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			}else{
				ToastShortMessage("暂无题目数据");
			}
			break;
		case R.id.home_work_result_act_tv_exam_answer:
			setIntentClass(
					MyCourseAct.class,
					new CourseParams(Constants.COURSE_ACHIEVEMENT_ACTIVITY, View.VISIBLE, "成绩", Constants.COURSE_ARR[0]));
			break;
		case R.id.home_work_result_act_tv_discuss:
			setIntentClass(DiscussGroupAct.class);
			break;
		default:
			break;
		}
		// Runs after every case, with leftBtn always false.
		super.btnOnClick(v, false);
	}
	
	private void closeResulte(){
		// Sent for every title, not only exercises.
		Intent intent = new Intent(Constants.UPDATE_EXERCISE_STATE_ACTION);
		intent.putExtra("course", mCourseMain);
		sendBroadcast(intent);
		if(Constants.EXERCISE_RESULT_TITLE.equals(title)){
			//更新数据库 保存状态
			String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
			// The record key combines user id, course id and lesson ids, so the same course with
			// different lessons has separate records.
			String searchId= BaseDBOpenHelper.getSearchId(userId,mCourseMain.getId(), mCourseMain.getLessonIds());
			DBExerciseHelper mDBExerciseHelper=new DBExerciseHelper(this);
			// Without a saved record nothing is written.
			if(mDBExerciseHelper.exist(searchId)){
				HashMap<String, String> map=mDBExerciseHelper.queryExercise(searchId);
				String json=map.get(BaseDBOpenHelper.KEY_JOSN);
				String count=map.get(BaseDBOpenHelper.KEY_SUBMIT_COUNT);
				int subCount=BaseQuesActivity.stringtoInt(count);
				CommonJson4List<?> json4List = CommonJson4List.fromJson(json,
						QuesMain.class);
				List<QuesMain> quesList = (List<QuesMain>) json4List.getList();
				
				// Clears the done flag, mark and answer on every question, so the next attempt
				// starts blank and the grid shows all cells as unanswered.
				for(int i=0;i<quesList.size();i++){
					QuesMain ques=quesList.get(i);
					ques.setDo(false);
					ques.setMyAnsiRght("");
					ques.setMyAnswer("");
				}
				json=BaseQuesActivity.getSaveJson(json4List, quesList);
				// Writes the first learn state and the stored submit count, parsed from its
				// string, back unchanged, with 0 as the last argument.
				mDBExerciseHelper.update(searchId, Constants.learnStateArr[0], json, subCount, 0);
			}
		}
	}

    @Override  
    public boolean onKeyDown(int keyCode, KeyEvent event) {  
        // The back key also resets state; returning super's result still lets the normal back
        // handling close the screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
        	closeResulte();
        }
        return super.onKeyDown(keyCode, event);  
    }  
}
