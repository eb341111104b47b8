/*
 * Lists a course's result records for the current user in a CustomListView with load-more paging,
 * kept sorted by time. getData sends the page number and Constants.pageSize. The callback clears
 * listData on page 1, appends and re-sorts, then refreshes the adapter, and it turns off load-more
 * once fewer rows than full pages have arrived. Tapping a row stores its name as the course's
 * achieveLess and opens AchieveDetailAct on that exam. An empty result shows a button that opens
 * My Courses.
 */
package com.talmeren.study.ui.personal.achieve.tab;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.AchieveMain;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.personal.achieve.AchieveDetailAct;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * @Title: AchieveTabAct.java
 * @Package com.talmeren.study.ui.personal.achieve
 * @Description: 我的成绩
 */
public class AchieveTabAct extends BaseActivity implements AdapterView.OnItemClickListener {

	/**
	 * Course from the intent. Its id is sent with each request, and the course is forwarded to the
	 * detail screen.
	 */
	private CourseMain mCourseMain;
	
	private CustomListView mCustomListView;
	private AchieveAdapter mAchieveAdapter;
	
	private TextView tv_empty;
	private Button btn_refresh;
	
	/**
	 * All loaded pages, kept sorted by time; the adapter is built on this same list.
	 */
	private ArrayList<AchieveMain> listData=new ArrayList<AchieveMain>();
	/**
	 * Last requested page. onLoadMore increments it, and a new intent or a refresh resets it to 1.
	 */
	private int currentPage=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 设置布局文件 */
		setContentLayout(R.layout.public_custom_listview);
		/** 隐藏title */
		hideTitleView();

		
		mCourseMain=(CourseMain) getIntentValue();

		initWidget();
		
		getData(true, currentPage);
	}
	
	/**
	 * Wires the empty-view button, row clicks and load-more, so it must run before getData.
	 */
	private void initWidget() {

		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		btn_refresh=(Button) findViewById(R.id.view_empty_btn_refresh);
		btn_refresh.setOnClickListener(this);
		
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);

		mCustomListView.setOnItemClickListener(this);
		mCustomListView.setOnLoadListener(new CustomListView.OnLoadMoreListener() {

			@Override
			public void onLoadMore() {
				int total = listData.size();
				// Requests another page only if every earlier page came back full. Example: with
				// page 2 loaded, the list must hold at least 2 × pageSize rows; otherwise
				// load-more is switched off.
				if (total >= currentPage * Constants.pageSize) {
					currentPage++;
					getData(false, currentPage);
				} else {
					mCustomListView.setCanLoadMore(false);
				}
			}
		});
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		mCourseMain=(CourseMain) getIntentValue();
		// Resetting to page 1 makes the callback clear the old rows.
		currentPage=1;
		getData(true, currentPage);

	}
	
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		currentPage=1;
		getData(true, currentPage);
	}
	
	/**
	 * 
	 * @Title: getData
	 * @Description: 请求加载数据
	 */
	private void getData(boolean visible,int pageNum) {

		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", ""+pageNum);
		// This same page size is used in the onLoadMore check and in the end-of-data check in the
		// callback.
		params.put("pageSize", ""+Constants.pageSize);


		getJSONData(
				getAddressIp() + UriConfig.achieveDetailUri,
				visible, params, getJSONDataSuccess());

	}
	
	/** 数据请求成功处理 */
	private OnLoadingDataSuccess getJSONDataSuccess() {
		return new OnLoadingDataSuccess() {

			@Override
			public void onSuccess(String content) {
				
				CommonJson4List<?> response = CommonJson4List.fromJson(content,
						AchieveMain.class);
				String resultCode = response.getResultCode();
				if ("0".equals(resultCode)) {

					/**
					 * 如果是第一页则清空原有数据
					 */
					if (currentPage == 1) {
						// On the first page the callback drops old rows, ends the refresh
						// indicator and adds back the load-more footer, which a short earlier page
						// may have removed.
						listData.clear();
						mCustomListView.onRefreshComplete();
						mCustomListView.addMoreView();
					}
					
					// Ends any load-more indicator, whatever the response contains.
					mCustomListView.onLoadMoreComplete();

					@SuppressWarnings("unchecked")
					List<AchieveMain> list = (List<AchieveMain>) response
							.getList();

					if (list != null && !list.isEmpty()) {

						// The whole list is re-sorted after appending, so rows from a later page
						// are merged into time order instead of landing at the bottom.
						listData.addAll(list);

						//集合按照时间排序
						Collections.sort(listData, new AchieveComparator());
						
						// The adapter is created once; after that it is only told to refresh from
						// listData.
						if (mAchieveAdapter == null) {
							mAchieveAdapter = new AchieveAdapter(AchieveTabAct.this, listData, R.layout.achieve_list_item);
							mCustomListView.setAdapter(mAchieveAdapter);
						} else {
							mAchieveAdapter.notifyDataSetChangedData(listData);
						}
						
					} else {
						if (currentPage == 1) {
							// Refreshes the adapter so the rows cleared above disappear before the
							// empty view shows.
							if (mAchieveAdapter != null) {
								mAchieveAdapter.notifyDataSetChangedData(listData);
							}
							visibleEmptyView();
							btn_refresh.setVisibility(View.VISIBLE);
							tv_empty.setText(R.string.achieve_center_tab_tv_empty);
							btn_refresh.setText(R.string.achieve_center_tab_btn_doHomeWork);
						}
					}

				} else if ("1".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				}else if("703".equals(resultCode)){
					visibleEmptyView();
					btn_refresh.setVisibility(View.VISIBLE);
					tv_empty.setText(R.string.achieve_center_tab_tv_empty);
					btn_refresh.setText(R.string.achieve_center_tab_btn_doHomeWork);
				} else {
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}

				// Runs for every result code. Fewer rows than currentPage full pages means the
				// last page was short, so load-more is disabled and its footer removed. Example:
				// if page 1 returns fewer than pageSize rows, load-more is disabled at once.
				int total = listData.size();
				if (total < currentPage * Constants.pageSize) {
					mCustomListView.onLoadMoreComplete();
					mCustomListView.setCanLoadMore(false);
					mCustomListView.removeMoreView();
				}
				

			}
		};
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Subtracts one from the clicked position to index listData, so row 1 maps to listData[0].
		AchieveMain mAchieve = listData.get(position - 1);
		
		// AchieveDetailAct keeps only records whose name equals achieveLess, so this selects the
		// tapped item's records.
		mCourseMain.setAchieveLess(mAchieve.getName());
		
		Intent intent=new Intent(this, AchieveDetailAct.class);
		intent.putExtra("intentTag", mCourseMain);
		// examId picks which of those records the detail pager opens on.
		intent.putExtra("examId", mAchieve.getExamId());
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {

		
		int id = v.getId();
		switch (id) {
		case R.id.view_empty_btn_refresh:
			//进入"我的课程",默认跳转选项卡
			// The empty-view button opens My Courses on the homework tab, using the first entry of
			// COURSE_ARR.
			CourseParams params = new CourseParams(Constants.COURSE_JOB_ACTIVITY, View.VISIBLE, "作业", Constants.COURSE_ARR[0]);
			setIntentClass(MyCourseAct.class, params);
			break;

		default:
			break;
		}
		// Passes every click on with its original leftBtn value.
		super.btnOnClick(v, leftBtn);
	}
	
	/**
	 * 
	 * 注释：   我的成绩适配器
	 *
	 */
	private class AchieveAdapter extends CommonAdapter<AchieveMain>{

		
		public AchieveAdapter(Context context, List<AchieveMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, AchieveMain item, int position,
				ViewGroup parent) {
			
			TextView tv_name=helper.getView(R.id.achieve_list_item_tv_name);
			TextView tv_type=helper.getView(R.id.achieve_list_item_tv_type);
			TextView tv_score=helper.getView(R.id.achieve_list_item_tv_score); 
			TextView tv_date=helper.getView(R.id.achieve_list_item_tv_date); 
			
			tv_name.setText(item.getName());
			
			String type = item.getType();
			if ("1".equals(type)) {
				//考试
				tv_type.setText("考试");
			}else{
				//作业
				tv_type.setText("作业");
			}
			
			String scoreStr = item.getScore();
			// The score is parsed only when it is non-empty and not the text "null". Above 60 it
			// is shown green, and 60 or below red. Otherwise the raw text is shown with the 分
			// suffix and the colour is left unchanged.
			if (scoreStr!=null&&!"null".equals(scoreStr)&&!"".equals(scoreStr)) {
				
				int score=Integer.valueOf(scoreStr);	
				if (score>60) {
					tv_score.setTextColor(Color.rgb(6, 213, 20));
				}else{
					tv_score.setTextColor(Color.rgb(240, 45, 7));
				}
				
				tv_score.setText(scoreStr+"分");
			}else{
				tv_score.setText(scoreStr+"分");
			}
			
			
			// List rows show the date and the time, unlike the detail page, which shows the date
			// only.
			String timeStr = DateUtils.formatToTimeStr(item.getTime(),"yyyy-MM-dd HH:mm");
			tv_date.setText(timeStr);
			
		}

	}
	
	/**
	 * Ascending by getTime(), the same ordering AchieveDetailAct uses, so list order and page
	 * order agree.
	 */
	private class AchieveComparator implements Comparator<AchieveMain> {

		@Override
		public int compare(AchieveMain lhs, AchieveMain rhs) {

			return lhs.getTime().compareTo(rhs.getTime());
		}

	}

}
