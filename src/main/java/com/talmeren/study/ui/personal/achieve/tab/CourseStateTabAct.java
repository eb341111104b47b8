/*
 * Shows a learner's score summary for one course. The CourseMain from the launching intent
 * supplies the course id, and getData posts it with the stored user id to the achievement
 * endpoint. The success callback parses the JSON into AchieveMain.CourseAchieve and fills the text
 * views. initWidget must run before getData because the callback writes to the views it looks up.
 * A new intent or a network refresh requests the data again, and tapping the discuss label opens
 * DiscussGroupAct.
 */
package com.talmeren.study.ui.personal.achieve.tab;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.AchieveMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;

public class CourseStateTabAct extends BaseActivity{
	/**
	 * Course whose score is shown. It is read from the intent in onCreate and replaced in
	 * onNewIntent, and getData and the callback use its id and name.
	 */
	private CourseMain mCourseMain;
	
	private TextView tv_title;
	private TextView tv_diploma,tv_cuorseName,tv_total,tv_bk,tv_exam,tv_ps,tv_xf;
	private TextView tv_state,tv_pass,tv_notice;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.course_state_act);
		setMainBackground(R.color.light_gray_bg);
		hideTitleView();
		mCourseMain = (CourseMain) getIntentValue();
		initWidget();
		getData();
	}

	private void initWidget(){
		tv_title = (TextView) findViewById(R.id.course_state_act_tv_title);
		tv_diploma = (TextView) findViewById(R.id.course_state_act_tv_diploma);
		tv_cuorseName = (TextView) findViewById(R.id.course_state_act_tv_cuorseName);
		tv_total = (TextView) findViewById(R.id.course_state_act_tv_total);
		tv_bk = (TextView) findViewById(R.id.course_state_act_tv_bk);
		tv_exam = (TextView) findViewById(R.id.course_state_act_tv_exam);
		tv_ps = (TextView) findViewById(R.id.course_state_act_tv_ps);
		tv_xf = (TextView) findViewById(R.id.course_state_act_tv_xf);
		tv_state = (TextView) findViewById(R.id.course_state_act_tv_state);
		tv_pass = (TextView) findViewById(R.id.course_state_act_tv_pass);
		tv_notice = (TextView) findViewById(R.id.course_state_act_tv_notice);
		TextView tv_discuss = (TextView) findViewById(R.id.course_state_act_tv_discuss);
		tv_discuss.setOnClickListener(this);
		
		tv_title.setText("课程成绩");
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent comes first so that getIntentValue reads the new intent rather than the one
		// that first started the activity.
		setIntent(intent);
		mCourseMain = (CourseMain) getIntentValue();
		getData();
	}
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		getData();
	}
	private void getData(){
		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		// The user id falls back to an empty string when none is stored.
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		getJSONData(getAddressIp()+UriConfig.achieveUri, true, params, getJSONDataSuccess());
		
	}
	private OnLoadingDataSuccess getJSONDataSuccess(){
		return new OnLoadingDataSuccess() {
			
			@Override
			public void onSuccess(String content) {
				Gson gson = new Gson();
				AchieveMain.CourseAchieve mCourse = gson.fromJson(content, AchieveMain.CourseAchieve.class);
				String resultCode = mCourse.getResultCode();
				// Result code "0" fills the score fields. Other codes either ask for a new login,
				// show a toast, or fall back to a minimal display.
				if("0".equals(resultCode)){
					String diploma = mCourse.getCerName();
					if(diploma==null||"".equals(diploma)){
						tv_diploma.setText("所属证书：暂无");
					}else{
						tv_diploma.setText("所属证书："+diploma);
					}
					String course = mCourse.getCouName();
					if(course==null||"".equals(course)){
						// An empty course name from the server falls back to the name held in the
						// CourseMain from the intent.
						tv_cuorseName.setText("所属课程："+mCourseMain.getName());
					}else{
						tv_cuorseName.setText("所属课程："+course);
					}
					String total = mCourse.gettScore();
					if(total==null||"".equals(total)){
						tv_total.setText("暂无");
					}else{
						// Float.valueOf throws NumberFormatException if total is not numeric. The
						// view shows the raw string, not the parsed float.
						float zf = Float.valueOf(total);
						tv_total.setText(total);
						// The test is strictly greater than 60, so "60" parses to 60.0 and takes
						// the not-passed branch.
						if(zf>60){
							tv_state.setText("已获得");
							tv_pass.setText("总评成绩通过");
							tv_notice.setText("恭喜你，完成本次作业");
						}else{
							tv_state.setText("未获得");
							tv_pass.setText("总评成绩未通过");
							tv_notice.setText("一定要多做练习，早点通过考试");
						}
							
					}
						
					String bkScore = mCourse.getaScore();
					if(bkScore==null||"".equals(bkScore)){
						tv_bk.setText("暂无");
					}else{
						tv_bk.setText(bkScore);
					}
					
					// Exam and usual scores are shown as returned, without the empty-value
					// fallback used for total and bk.
					tv_exam.setText(mCourse.geteScore());
					tv_ps.setText(mCourse.getuScore());
					// The credit is wrapped in a red font tag and rendered through Html.fromHtml.
					tv_xf.setText(Html.fromHtml("共<font size='3' color =#d0051d>"+mCourse.getCredit()+"</font>分"));
				}else{
					// Codes 1 and 704 open a re-login dialog, each with its own message, and 703
					// only shows a toast. Any other code leaves the score fields untouched and
					// sets only the course name, the state text and a fixed credit.
					if("1".equals(resultCode)){
						againLoginDialog(R.string.dialog_login_timeOut_again_1);
					}else if("704".equals(resultCode)){
						againLoginDialog(R.string.dialog_login_timeOut_again_704);
					}else if("703".equals(resultCode)){
						ToastShortMessage(R.string.dialog_login_timeOut_again_703);
					}else{
						tv_cuorseName.setText("所属课程："+mCourseMain.getName());
						tv_state.setText("在读");
						tv_xf.setText(Html.fromHtml("共<font size='3' color =#d0051d>"+2+"</font>分"));
					}
				}
			}
		};
	}
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.course_state_act_tv_discuss:
			setIntentClass(DiscussGroupAct.class);
			break;

		default:
			break;
		}
		// leftBtn is always passed to super as true, whatever value arrived.
		super.btnOnClick(v, true);
	}
}
