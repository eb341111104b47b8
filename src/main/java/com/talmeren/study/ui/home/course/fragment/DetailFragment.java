/*
 * Shows a course's introduction as HTML, taken from the course object passed in the arguments
 * bundle, with no network request.
 */
package com.talmeren.study.ui.home.course.fragment;

import android.os.Bundle;
import android.text.Html;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.ui.base.BaseFragment;

/**
 * 课程详情
 */
public class DetailFragment extends BaseFragment{

	/**
	 * Each call makes a new instance holding the given course, so each course screen has its own.
	 */
	public static final DetailFragment getInstance(CourseMain mCourseMain) {
		DetailFragment mDetailFragment = new DetailFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", mCourseMain);
		mDetailFragment.setArguments(bundle);
		return mDetailFragment;
	}

	@Override
	protected void baseOnCreateView(LinearLayout mView) {
		setContentLayout(R.layout.detail_fragment);
		hideTitleView();
		// The content view is shown first; initWidget may then switch to the empty view when there
		// is no introduction.
		visibleContentView();	
		initWidget(mView);
	}

	private void initWidget(LinearLayout mView) {
		CourseMain mCourseMain = (CourseMain) getArguments().getSerializable("course");
		TextView tv_content = (TextView) mView.findViewById(R.id.detail_fragment_tv_content);
		TextView tv_empty = (TextView) mView.findViewById(R.id.view_empty_tv_empty);
		String content = mCourseMain.getIntro();
		// A null intro and an empty intro both lead to the empty view with the no-details message.
		if(content != null && !"".equals(content)){
			tv_content.setText(Html.fromHtml(content));
		}else{
			visibleEmptyView();
			tv_empty.setText("该课程暂无详情");
		}
		
	}
}
