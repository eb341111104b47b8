/*
 * Lists the courses the current user has cached locally, read through CacheCourseHelper. For each
 * course it counts the lessons stored in CacheLessonHelper and how many of them are in a given
 * download state. setAdapterData derives those counts and either fills the list through
 * CacheCourseAdapter or shows an empty view whose button leads to MyCourseAct. A receiver
 * registered in onCreate and unregistered in onDestroy reloads the list whenever
 * CACHE_COURSE_ACTION is broadcast. Tapping a row opens CacheLessonListAct for that course.
 */
package com.talmeren.study.ui.personal.cahce;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.talmeren.study.common.adapter.CourseAdapter;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.CacheCourseHelper;
import com.talmeren.study.db.CacheLessonHelper;
import com.talmeren.study.entitys.SDCardInfo;
import com.talmeren.study.entitys.personal.CacheCourseMain;
import com.talmeren.study.entitys.personal.CacheParams;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.DownService;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 缓存课程视频列表
 */
public class CacheCourseListAct extends BaseActivity implements AdapterView.OnItemClickListener{
	private CustomListView mCustomListView;
	/**
	 * Cached courses for userId. Each broadcast replaces this list with a fresh query, and the
	 * existing adapter is then given the new list.
	 */
	private ArrayList<CacheCourseMain> listData;
	private CacheCourseAdapter mAdapter;
	private CacheCourseHelper mCacheCourseHelper;
	private TextView tv_empty;
	private Button btn_refresh;
	private String userId;
	private HashMap<String,SDCardInfo> map = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		setBaseTitle("缓存课程");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		initWidget();
		// The receiver is kept in a field so that onDestroy can unregister the same instance.
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CACHE_COURSE_ACTION);
		registerReceiver(mUpdateReceiver, filter);
	}
	
	private void initWidget(){
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		btn_refresh = (Button) findViewById(R.id.view_empty_btn_refresh);
		btn_refresh.setOnClickListener(this);
		mCustomListView.setOnItemClickListener(this);
		
		// userId must be read before the query below, and setAdapterData and the receiver reuse
		// it.
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		mCacheCourseHelper = new CacheCourseHelper(this);
		listData = mCacheCourseHelper.queryCourseData(userId);
		setAdapterData();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Redraws from the current listData without querying the course table again.
		setAdapterData();
	}

	private void setAdapterData(){
		if(!listData.isEmpty()){
			visibleContentView();
			CacheLessonHelper mCacheHelper = new CacheLessonHelper(this);
			// For each course, total becomes the number of cached lessons, and isDwon counts the
			// lessons whose state is not DownService.downStateArr[2]. For example, three lessons
			// with one in that state give total 3 and isDwon 2.
			for(int i=0;i<listData.size();i++){
				CacheCourseMain mCourse = listData.get(i);
				String courseId = mCourse.getCourseId();
				ArrayList<CacheParams> list = mCacheHelper.queryLesson(userId, courseId);
				mCourse.setTotal(list.size());
				// isDwon is reset to 0 because the loop below only increments it, and onNewIntent
				// recounts the same course objects.
				mCourse.setIsDwon(0);
				if(!list.isEmpty()){
					for(int n=0;n<list.size();n++){
						CacheParams params = list.get(n);
						String state = params.getDownState();
						if(!DownService.downStateArr[2].equals(state)){
							int isDown = mCourse.getIsDwon();
							mCourse.setIsDwon(isDown+1);
						}
					}
				}
			}
			// The adapter is created once and later refreshed with the new list, so the list view
			// keeps the same adapter instance.
			if(mAdapter==null){
				mAdapter = new CacheCourseAdapter(this, listData, R.layout.cache_course_list_item);
				mCustomListView.setAdapter(mAdapter);
			}else{
				mAdapter.notifyDataSetChangedData(listData);
			}
		}else{
			visibleEmptyView();
			btn_refresh.setVisibility(View.VISIBLE);
			btn_refresh.setText("观看学习视频");
			tv_empty.setText("您还没有缓存任何视频"+"\n\r"+"快去看看视频吧！");
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is reduced by one before indexing listData, so list row 1 maps to the first
		// cached course.
		CacheCourseMain mCacheCourseMain = listData.get(position-1);
		setIntentClass(CacheLessonListAct.class, mCacheCourseMain);
	}
	@Override
	protected void emptyRefreshData() {
		super.emptyRefreshData();
		// Opens MyCourseAct with its back button shown, the title "我的课程" and the first COURSE_ARR entry.
		CourseParams params = new CourseParams(Constants.COURSE_TAB_COUSE_ACTIVITY, View.VISIBLE, "我的课程", Constants.COURSE_ARR[0]);
		setIntentClass(MyCourseAct.class, params);
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// leftBtn is always passed to super as true, ignoring the incoming value.
		super.btnOnClick(v, true);
	}
	
	private UpdateReceiver mUpdateReceiver;
	private class UpdateReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(Constants.CACHE_COURSE_ACTION.equalsIgnoreCase(intent.getAction())){
				// Recreates the helper only if it is null, then re-queries the cached courses and
				// redraws.
				if(mCacheCourseHelper==null)
					mCacheCourseHelper = new CacheCourseHelper(CacheCourseListAct.this);
				listData = mCacheCourseHelper.queryCourseData(userId);
				setAdapterData();
			}
		}
		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver that onCreate registered, but only when it exists.
		if(mUpdateReceiver!=null)
			unregisterReceiver(mUpdateReceiver);
	}

	/**
	 * Binds each CacheCourseMain to a cache_course_list_item row, using one image loader per
	 * adapter with course_load_image as the placeholder.
	 */
	private class CacheCourseAdapter extends CommonAdapter<CacheCourseMain>{
		private AsynImageLoaderUtils mAsynImageLoaderUtils;
		public CacheCourseAdapter(Context context, List<CacheCourseMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, R.drawable.course_load_image);
		}

		@Override
		public void convert(ViewHolder helper, CacheCourseMain item, int position, ViewGroup parent) {
			TextView tv_type = helper.getView(R.id.cache_course_list_item_tv_type);
			ImageView image = helper.getView(R.id.cache_course_list_item_iv);
			TextView tv_name = helper.getView(R.id.cache_course_list_item_tv_name);
			ImageView iv_heat = helper.getView(R.id.cache_course_list_item_iv_heat);
			TextView tv_count = helper.getView(R.id.cache_course_list_item_tv_count);
			
			String typeStr = CourseAdapter.getCourseType(item.getType());
			// An empty type string from CourseAdapter.getCourseType hides the type label instead
			// of showing a blank one.
			if("".equals(typeStr)){
				tv_type.setVisibility(View.GONE);
			}else{
				tv_type.setVisibility(View.VISIBLE);
				tv_type.setText(typeStr);
			}
			tv_name.setText(item.getCourseName());
			iv_heat.setImageResource(CourseAdapter.getHeatImage(item.getHeat()));
			mAsynImageLoaderUtils.showLoadImage(item.getCourseImage(), image, R.drawable.course_load_image);
			// Shows isDwon in red before the total lesson count. For example, isDwon 2 and total 3
			// render as 下载2/总数3.
			tv_count.setText(Html.fromHtml("缓存 &nbsp;&nbsp;&nbsp;下载<font size='3' color =#ff0000>"+item.getIsDwon()+"</font>/总数"+item.getTotal()));
		}
		
	}
}
