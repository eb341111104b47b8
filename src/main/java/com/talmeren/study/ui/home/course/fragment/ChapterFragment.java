/*
 * Shows the lecture notes for whichever lesson is currently selected on a course screen. On
 * creation it registers a broadcast receiver with the host activity. When a chapter broadcast
 * names a course and lesson pair different from the last one, the receiver stores the pair and
 * requests that lesson's notes. The success callback renders the first returned chapter, or routes
 * error codes to the empty view or a re-login dialog. The receiver is unregistered in onDestroy,
 * so creation and destruction must stay paired.
 */
package com.talmeren.study.ui.home.course.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.home.ChapterMain;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.base.BaseFragment;

import java.util.List;

/**
 * 课程详情
 */
public class ChapterFragment extends BaseFragment{

	private TextView tv_title;
	private TextView tv_content;
	private TextView tv_empty;
	private CourseMain mCourseMain;
	/**
	 * Together with playcourseId this holds the last lesson loaded; the receiver uses the pair to
	 * skip repeat broadcasts, and networkRefreshData reloads with it.
	 */
	private String playLessonId = "";//播放视频的id
	private String playcourseId ="";
	private ChapterReceiver mChapterReceiver;
	/**
	 * Every call makes a new instance holding the given course, so each course screen has its own.
	 */
	public static final ChapterFragment getInstance(CourseMain mCourseMain) {
		ChapterFragment mChapterFragment = new ChapterFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", mCourseMain);
		mChapterFragment.setArguments(bundle);
		return mChapterFragment;
	}

	@Override
	protected void baseOnCreateView(LinearLayout mView) {
		setContentLayout(R.layout.detail_fragment);
		mCourseMain = (CourseMain) getArguments().getSerializable("course");
		hideTitleView();
		initWidget(mView);
		// Clearing both ids means the first broadcast after the view is rebuilt always triggers a
		// load, even for the lesson shown before.
		playLessonId = "";
		playcourseId = "";
		mChapterReceiver = new ChapterReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CHAPTER_ACTION);
		// Registered on the activity rather than the fragment, so onDestroy must unregister it or
		// the activity keeps a receiver pointing at a dead fragment.
		mActivity.registerReceiver(mChapterReceiver, filter);
	}

	private void initWidget(LinearLayout mView) {
		tv_title = (TextView) mView.findViewById(R.id.detail_fragment_tv_title);
		tv_content = (TextView) mView.findViewById(R.id.detail_fragment_tv_content);
		tv_empty = (TextView) mView.findViewById(R.id.view_empty_tv_empty);
		tv_empty.setText("暂无讲义");
	}

	/**
	 * 加载所选课时的讲义
	 * @param visible
	 * @param pageNum
	 * @param lessonId
	 */
	private void getData(boolean visible,int pageNum,String lessonId){
		// The page size is fixed at 1, so each page carries exactly one chapter and pageNo selects
		// which one.
		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		params.put("lessonId", lessonId);
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID,""));
		params.put("pageNo", ""+pageNum);
		params.put("pageSize", ""+1);
		getJSONData(getAddressIp() + UriConfig.courseDetailUri, visible, params, getJSONDataSuccess());
	}
	
	@SuppressWarnings("unchecked")
	private BaseActivity.OnLoadingDataSuccess getJSONDataSuccess() {
		return new BaseActivity.OnLoadingDataSuccess(){

			@Override
			public void onSuccess(String content) {
				CommonJson4List<?> result = CommonJson4List.fromJson(content, ChapterMain.class);
				String resultCode = result.getResultCode();
				if("0".equals(resultCode)){
					List<ChapterMain> list = (List<ChapterMain>) result.getList();
					// A success code with no chapters still goes to the empty view;
					// setvisibleEmptyView then takes its else branch and shows respondCodeMsg for
					// "0".
					if(list != null && !list.isEmpty()){
						ChapterMain chapter = list.get(0);
						int isLearn = chapter.getIsLearn();
						// Only isLearn == 1 shows the title and the HTML-rendered content; any
						// other value replaces the content with the not-study text, centred.
						if(1 == isLearn){
							tv_title.setVisibility(View.VISIBLE);
							tv_title.setText(chapter.getName());
							tv_content.setText(Html.fromHtml(chapter.getContent()));
						}else{
							tv_content.setText(R.string.home_btn_not_study);
							tv_content.setGravity(Gravity.CENTER_HORIZONTAL);
						}
					}else{
						setvisibleEmptyView(resultCode);
					}
				}else if("703".equals(resultCode)){
					setvisibleEmptyView(resultCode);
				}else if("1".equals(resultCode)){
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				}else if("704".equals(resultCode)){
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				}else{
					visibleEmptyView();
					tv_empty.setText(respondCodeMsg(resultCode, ""));
				}
			}
			
		};
	}
	
	
	/**
	 * Code 703 gets a fixed no-notes message; every other code is turned into text by
	 * respondCodeMsg.
	 */
	private void setvisibleEmptyView(String resultCode){
		visibleEmptyView();
		if("703".equals(resultCode)){
			tv_empty.setText("暂无讲义");
		}else{
			tv_empty.setText(respondCodeMsg(resultCode, ""));
		}
		
		
	}
	
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// Until a chapter broadcast arrives, playLessonId is empty, so a refresh sends an empty
		// lessonId.
		getData(true,currentPage,playLessonId);
	}
	private class ChapterReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if(Constants.CHAPTER_ACTION.equalsIgnoreCase(intent.getAction())){
					String lessonId = intent.getStringExtra("lessonId");
					String courseId = intent.getStringExtra("courseId");
					// Loads only when the course or the lesson differs from the stored pair,
					// because the lesson list resends the same pair each time it redraws the
					// selected row.
					if(!(playcourseId.equals(courseId) && playLessonId.equals(lessonId))){
						playLessonId = lessonId;
						playcourseId = courseId;
						getData(true,currentPage,lessonId);
					}
				}
			}
			
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mChapterReceiver != null){
			mActivity.unregisterReceiver(mChapterReceiver);
		}
	}
}
