/*
 * Lists one course's lessons page by page and drives which lesson is played. The selected position
 * is restored from a local database. Binding the selected row, when it is learnable, saves the
 * course and lesson in app values and records the position. It also broadcasts a play action and a
 * chapter action so the player and ChapterFragment load that lesson. Item clicks check the
 * network, ask for confirmation when not on wifi, then move the selection; an update broadcast
 * reloads from page 1.
 */
package com.talmeren.study.ui.home.course.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.db.LookLessonDBHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.base.BaseFragment;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 课时界面
 *
 */
public class LessonPeriodFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	private LessonAdapter mLessonAdapter;
	/**
	 * Accumulates every loaded page in order; it is cleared only when a page-1 response succeeds.
	 */
	private ArrayList<CourseMain> listData = new ArrayList<CourseMain>();
	private CustomListView mCustomListView;
	private CourseMain mCourseMain;
	/**
	 * Index into listData, not a list view position; playVideo converts between the two.
	 */
	private int selectPos = 0;
	private LookLessonDBHelper mLookLessonDBHelper;
	private TextView tv_empty;
	private UpdateReceiver mUpdateReceiver;
	/**
	 * Each call makes a new instance holding the given course, so each course screen has its own.
	 */
	public static final LessonPeriodFragment getInstance(CourseMain mCourseMain) {
		LessonPeriodFragment mLessonPeriodFragment = new LessonPeriodFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("course", mCourseMain);
		mLessonPeriodFragment.setArguments(bundle);
		return mLessonPeriodFragment;
	}

	@Override
	protected void baseOnCreateView(LinearLayout mView) {
		setContentLayout(R.layout.public_custom_listview);
		mCourseMain = (CourseMain) getArguments().getSerializable("course");
		hideTitleView();
		// Forces the first successful load to build a new adapter for the newly created list view
		// instead of reusing one bound to an old view.
		mLessonAdapter = null;
		initWidget(mView);
		getData(true,currentPage);
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.UPDATE_LESSON_ACTION);
		mActivity.registerReceiver(mUpdateReceiver, filter);	
	}

	private void initWidget(LinearLayout mView) {
		mLookLessonDBHelper = new LookLessonDBHelper(getActivity());
		// Returns the position last stored by insert in the adapter for this user and course, so
		// the screen reopens on the previously selected lesson.
		selectPos = mLookLessonDBHelper.query(userId,mCourseMain.getId());
		mCustomListView = (CustomListView) mView.findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) mView.findViewById(R.id.view_empty_tv_empty);
		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {
			@Override
			public void onLoadMore() {
				int total = listData.size();
				// A full current page suggests more data; for example, with a page size of 10,
				// after page 1 a total of 10 requests page 2, while a total of 7 turns loading
				// off.
				if(total >= currentPage * Constants.pageSize){//当前页已满，继续加载下一页
					currentPage = currentPage + 1;
					getData(false,currentPage);
				}else{
					mCustomListView.setCanLoadMore(false);
				}
			}
		});
	}
	
	private void getData(boolean visible,int pageNum){
		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID,""));
		params.put("pageNo", ""+pageNum);
		params.put("pageSize", ""+Constants.pageSize);
		getJSONData(getAddressIp() + UriConfig.lessonPeriodUri, visible, params, getJSONDataSuccess());
	}
	
	@SuppressWarnings("unchecked")
	private BaseActivity.OnLoadingDataSuccess getJSONDataSuccess() {
		return new BaseActivity.OnLoadingDataSuccess(){

			@Override
			public void onSuccess(String content) {
				CommonJson4List<?> result = CommonJson4List.fromJson(content, CourseMain.class);
				String resultCode = result.getResultCode();
				if("0".equals(resultCode)){
					// A page-1 result replaces the data, ends any pull-to-refresh and adds the
					// load-more footer back.
					if(currentPage == 1){
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
					}
					mCustomListView.onLoadMoreComplete();
					List<CourseMain> list = (List<CourseMain>) result.getList();
					if(list!=null && !list.isEmpty()){
						listData.addAll(list);
						// The check runs against the rows loaded so far; for example, a stored
						// position of 15 with only 10 rows from page 1 falls back to the first
						// lesson.
						if(selectPos > listData.size()){
							selectPos = 0;
						}
						if(mLessonAdapter == null){
							mLessonAdapter = new LessonAdapter(mActivity, listData, R.layout.lesson_period_fragment_list_item);
							mCustomListView.setAdapter(mLessonAdapter);
						}else{
							mLessonAdapter.notifyDataSetChangedData(listData);
						}
					}else{
						// An empty later page shows nothing new; the size check below then turns
						// off further loading.
						if(currentPage == 1){
							visibleEmptyView();
							tv_empty.setText("暂无讲义");
						}
					}
				}else if("1".equals(resultCode)){
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				}else if("704".equals(resultCode)){
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				}else if("703".equals(resultCode)){
					visibleEmptyView();
					tv_empty.setText("暂无讲义");
				}else{
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}
				// Runs after every response, errors included; for example, with a page size of 10,
				// page 2 and 17 rows, 17 < 20 ends paging and removes the footer.
				int total = listData.size();
				if(total < currentPage * Constants.pageSize){
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}
			}
			
		};
	}
	
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// Restarting at page 1 makes the success callback clear the old rows before adding new
		// ones.
		currentPage = 1;
		getData(true,currentPage);
	}
	
	private class LessonAdapter extends CommonAdapter<CourseMain>{

		public LessonAdapter(Context context, List<CourseMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, CourseMain item, int position,ViewGroup parent) {
			TextView tv_name = (TextView) helper.getView(R.id.lesson_period_frag_list_item_tv_name);
			TextView tv_time = (TextView) helper.getView(R.id.lesson_period_frag_list_item_tv_time);
			tv_name.setText(item.getName());
			// The duration arrives as seconds in a string and is converted to milliseconds for the
			// formatter; a null or empty value is shown as is.
			String timeStr = item.getVideoDur();
			if(timeStr != null && !"".equals(timeStr)){
				long time = Long.valueOf(timeStr);
				timeStr = DateUtils.formatLongToTimeStr(time*1000);
			}
			tv_time.setText(timeStr);
			int isLearn = item.getIsLearn();
			// The play and chapter broadcasts fire from binding, so every redraw of the selected
			// learnable row resends them; ChapterFragment drops repeats of the same pair.
			if(selectPos == position){
				if(1 == isLearn){
					tv_name.setTextColor(getResources().getColor(R.color.red));
					tv_time.setTextColor(getResources().getColor(R.color.red));
					appvar.saveValue(Constants.COURSE_ID, mCourseMain.getId());
					appvar.saveValue(Constants.COURSE_LESSON_ID, item.getId());
					appvar.saveValue(Constants.COURSE_LESSON_NAME, item.getName());
					// Stores the position that initWidget reads back through query the next time
					// this course's lessons open.
					mLookLessonDBHelper.insert(userId, mCourseMain.getId(),selectPos);
					Intent playIntent = new Intent(Constants.PLAY_VIDEO_ACTION);
					playIntent.putExtra("lessonId", item.getId());
					playIntent.putExtra("courseId", mCourseMain.getId());
					playIntent.putExtra("lessonName", item.getName());
					mContext.sendBroadcast(playIntent);
					Intent chaperIntent = new Intent(Constants.CHAPTER_ACTION);
					chaperIntent.putExtra("lessonId", item.getId());
					chaperIntent.putExtra("courseId", mCourseMain.getId());
					mContext.sendBroadcast(chaperIntent);
				}else{
					// The toast appears only when the locked row is the first one, which is the
					// default or restored selection.
					if(selectPos == 0){//第一节课不可学习
						ToastShortMessage(R.string.home_btn_not_study);
					}
					tv_name.setTextColor(getResources().getColor(R.color.dark_grey));
					tv_time.setTextColor(getResources().getColor(R.color.dark_grey));
				}
			}else{
				tv_name.setTextColor(getResources().getColor(R.color.dark_grey));
				tv_time.setTextColor(getResources().getColor(R.color.dark_grey));
			}
		}
		
		
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, final View view,final int position, long id) {
		// Without a network the click only shows a toast and the selection stays unchanged.
		if (!NetWorkUtil.isNetworkAvailable(mActivity)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		NetWorkUtil.netType mnetType = NetWorkUtil.getAPNType(mActivity);
		String wifi = NetWorkUtil.netType.wifi.toString();
		// On any network other than wifi, playback waits for the user to confirm a dialog that
		// names the network type.
		if(!mnetType.name().equals(wifi)){
			DialogConfirm dialog = new DialogConfirm(mActivity, "当前网络为"+mnetType.name() + ",是否要播放！", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				
				@Override
				public void onClick(DialogInterface dialogInterface, int i) {
					dialogInterface.dismiss();
					playVideo(position);
				}
			});
			dialog.show();
		}else{
			playVideo(position);
		}
	}
	
	private void playVideo(int position){
		// The code treats list position 1 as the first lesson, so subtracting 1 gives the listData
		// index.
		int pos = position - 1;
		CourseMain item = listData.get(pos);
		if(item.getIsLearn() == 1){
			// Redrawing the list reruns convert, which performs the save and the broadcasts for
			// the new selection.
			selectPos = pos;
			mLessonAdapter.notifyDataSetChanged();
		}else{
			ToastShortMessage(R.string.home_btn_not_study);
		}
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		if(mUpdateReceiver != null){
			mActivity.unregisterReceiver(mUpdateReceiver);
		}
	}
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent != null){
				if(Constants.UPDATE_LESSON_ACTION.equalsIgnoreCase(intent.getAction())){
					// Reloads from page 1 without the loading view; the page-1 success path clears
					// the old rows first.
					currentPage = 1;
					getData(false,currentPage);
				}
			}
			
		}
	}
}
