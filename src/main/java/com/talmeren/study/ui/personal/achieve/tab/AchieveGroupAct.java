/*
 * Hosts two tabs for one course: results query (AchieveTabAct) and course state
 * (CourseStateTabAct). Each tab receives the course read from the intent.
 */
package com.talmeren.study.ui.personal.achieve.tab;

import android.view.View;
import android.widget.Button;

import com.talmeren.study.R;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.ui.MultipleGroupAct;

/**
 * 
 * 注释：成绩中心
 *
 */
public class AchieveGroupAct extends MultipleGroupAct{

	private CourseMain mCourseMain;
	
	/** 重写父类的OnCreate之-0---业务需要 */
	@Override
	protected void initOnCreateFront() 
	{
		// The course read here is passed to whichever tab is opened, so it has to be set before
		// either radio handler runs.
		mCourseMain=(CourseMain) getIntentValue();
	}
	
	/** 重写父类的OnCreate之-1---必须 */
	@Override
	protected void initOnCreate() 
	{

		setBaseTitle(R.string.achieve_center_title_name);
		setOneRadioName(R.string.achieve_center_tab_achieve_query);
		setTwoRadioName(R.string.achieve_center_tab_course_state);
		
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
	}

	@Override
	protected void oneRadionChangeListener() {
		// The keys "query" and "state" name the two tab containers.
		setContainerView("query", AchieveTabAct.class,mCourseMain);
	}

	@Override
	protected void twoRadionChangeListener() {
		setContainerView("state", CourseStateTabAct.class,mCourseMain);
	}

	@Override
	protected void threeRadionChangeListener() {
		
	}

	@Override
	protected void fourRadionChangeListener() {
		
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		super.btnOnClick(v, true);
	}
}
