/*
 * Shows one course's result records as swipeable pages with a row of dot indicators under them.
 * onCreate and onNewIntent read the course and examId from the intent and call getData. The
 * success callback keeps only the records whose name matches the course's achieveLess value, sorts
 * them by time, then rebuilds the dots and the pager adapter and opens on the record whose examId
 * matches. listData is shared by the callback, initPoint and SamplePagerAdapter, so the dot count
 * and the page count come from the same list.
 */
package com.talmeren.study.ui.personal.achieve;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.AchieveMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.exercise.tab.DiscussGroupAct;
import com.talmeren.study.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * 
 * @Title: AchieveDetailAct.java
 * @Package com.talmeren.study.ui.personal.achieve
 * @Description: 我的成绩详情界面
 */
public class AchieveDetailAct extends BaseActivity{


	/**
	 * Course passed in the intent. Its id is sent with the request, and its achieveLess value
	 * decides which returned records are kept.
	 */
	private CourseMain mCourseMain;
	
	private ViewPager mViewPager;
	private LinearLayout point_linear;
	private ArrayList<ImageView> pointViews;// 图片视图的小圆点的存储数组
	/**
	 * Exam whose record the pager opens on, read from the "examId" extra.
	 */
	private String examId;
	
	private TextView tv_empty;
	
	/**
	 * Filtered, time-sorted records. Both the pager pages and the dot indicators are built from
	 * this list.
	 */
	private ArrayList<AchieveMain> listData=new ArrayList<AchieveMain>();
	/**
	 * Page number sent with each request. This class only ever sets it to 1, so each successful
	 * response clears listData before refilling it.
	 */
	private int currentPage=1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 设置布局文件 */
		setContentLayout(R.layout.achieve_detail_act);
		/** 设置title */
		setBaseTitle("成绩详情");
		/** 设置左上角按钮可见 */
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);

		setMainBackground(R.color.light_gray_bg);
		
		// The callback reads mCourseMain, so it must be set before getData runs.
		mCourseMain=(CourseMain) getIntentValue();
		examId=this.getIntent().getStringExtra("examId");
		
		visibleContentView();
		
		initWidget();
		
		getData(true, currentPage);
	}
	
	/**
	 * Looks up the views the callback fills, so it must run before getData. That way tv_empty,
	 * mViewPager and point_linear are set when a response arrives.
	 */
	private void initWidget() {

		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		
		mViewPager=(ViewPager) findViewById(R.id.achieve_act_viewpager);
		point_linear=(LinearLayout) findViewById(R.id.achieve_act_point_linear);

		TextView tv_discuss=(TextView) findViewById(R.id.achieve_act_tv_discuss);
		tv_discuss.setOnClickListener(this);
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the stored intent and re-reads its course and exam, then reloads from the first page.
		setIntent(intent);
		mCourseMain=(CourseMain) getIntentValue();
		examId=intent.getStringExtra("examId");
		currentPage=1;
		getData(true, currentPage);

	}
	
	@Override
	protected void networkRefreshData() {
		super.networkRefreshData();
		// A refresh restarts from page 1, so the callback clears the old records first.
		currentPage=1;
		getData(true, currentPage);
	}
	
	/**
	 * 
	 * @Title: getData
	 * @Description: 请求加载数据
	 */
	private void getData(boolean visible,int pageNum) {

		// Requests this course's results for the logged-in user. The user id comes from appvar and
		// falls back to an empty string.
		RequestParams params = new RequestParams();
		params.put("courseId", mCourseMain.getId());
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("pageNo", ""+pageNum);
		// Sends "-1" as pageSize, unlike AchieveTabAct, which sends Constants.pageSize.
		params.put("pageSize", "-1");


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
				// Code "0" is success, and only this branch changes listData.
				if ("0".equals(resultCode)) {

					/**
					 * 如果是第一页则清空原有数据
					 */
					if (currentPage == 1) {
						listData.clear();
					}

					@SuppressWarnings("unchecked")
					List<AchieveMain> list = (List<AchieveMain>) response
							.getList();

					if (list != null && !list.isEmpty()) {

						// AchieveTabAct.onItemClick sets achieveLess to the tapped record's name,
						// so only records with that same name survive this filter. Example: with
						// names A, B, A and achieveLess A, listData gets the first and third.
						String achieveLessName = mCourseMain.getAchieveLess();
						
						AchieveMain mAchieveMain = null;
						
						for (int i = 0; i < list.size(); i++) {
							mAchieveMain = list.get(i);
							if (achieveLessName.equals(mAchieveMain.getName())) {
								listData.add(mAchieveMain);
							}
						}
						
						// Ascending by getTime(). The page order and the numbered titles in
						// instantiateItem follow this order.
						Collections.sort(listData, new AchieveComparator());
						
						// Starts on the last record whose examId matches, or on page 0 if none
						// match. Example: examIds x, y, x with examId x gives position 2.
						int position = 0;
						for (int i = 0; i < listData.size(); i++) {
							mAchieveMain = listData.get(i);
							if (examId.equals(mAchieveMain.getExamId())) {
								position = i;
							}
						}
						// Dots are rebuilt before the adapter is set, so pointViews holds one dot
						// per page by the time onPageSelected fires.
						initPoint(position);
						// A new adapter is made for each response, so the pages reflect the
						// freshly filtered listData.
						mViewPager.setAdapter(new SamplePagerAdapter());
						mViewPager.setCurrentItem(position);
						// Keeps one page on each side alive; pages further away are removed
						// through destroyItem.
						mViewPager.setOffscreenPageLimit(1);
						mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

							@Override
							public void onPageSelected(int arg0) {

								// Marks only the dot at the selected index as pressed and resets
								// every other dot.
								for (int i = 0; i < pointViews.size(); i++) {
									if (arg0==i) {
										pointViews.get(i).setBackgroundResource(R.drawable.splash_white_circle_press);
									}else{
										pointViews.get(i).setBackgroundResource(R.drawable.splash_white_circle_normal);
									}
								}
								
							}

							@Override
							public void onPageScrolled(int arg0, float arg1,
									int arg2) {
							}

							@Override
							public void onPageScrollStateChanged(int arg0) {
							}
						});
						
					} else {
						// The empty view appears only on the first page; an empty later page would
						// leave the pager unchanged.
						if (currentPage == 1) {
							visibleEmptyView();
							tv_empty.setText("亲,暂无成绩数据 哦！");
						}
					}

				} else if ("1".equals(resultCode)) {
					// Codes "1" and "704" both ask the user to log in again, each with its own
					// message.
					againLoginDialog(R.string.dialog_login_timeOut_again_1);
				} else if ("704".equals(resultCode)) {
					againLoginDialog(R.string.dialog_login_timeOut_again_704);
				}else if("703".equals(resultCode)){
					// Code "703" is handled like an empty result.
					visibleEmptyView();
					tv_empty.setText("亲,暂无成绩数据 哦！");
				} else {
					// Any other code is turned into text by respondCodeMsg and shown as a toast.
					ToastShortMessage(respondCodeMsg(resultCode, ""));
				}


			}
		};
	}
	
	/**
	 * Removes the old dots and adds one 20x20-pixel dot with 10-pixel side margins per record,
	 * then marks the dot at position as selected. It replaces pointViews, which onPageSelected
	 * reads.
	 */
	private void initPoint(int position) {

		point_linear.removeAllViews();
		pointViews = new ArrayList<ImageView>();
		for (int i = 0; i < listData.size(); i++) {
			ImageView imageView = new ImageView(this);
			imageView.setBackgroundResource(R.drawable.splash_white_circle_normal);

			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT,
					android.view.ViewGroup.LayoutParams.WRAP_CONTENT));
			params.leftMargin = 10;
			params.rightMargin = 10;
			params.width = 20;
			params.height = 20;

			point_linear.addView(imageView, params);

			if (position==i) {
				imageView.setBackgroundResource(R.drawable.splash_white_circle_press);
			}
			
			pointViews.add(imageView);
		}

	}
	
	
	/**
	 * 
	 * 注释：成绩详情分页适配器
	 * 
	 */
	private class SamplePagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// The page count equals the listData size, the same count initPoint used for the dots.
			return listData.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {

			// Inflates a new page view on every call; no view is reused.
			View view =LayoutInflater.from(AchieveDetailAct.this).inflate(R.layout.achieve_detail_list_item, null, false);
			
	        TextView tv_title=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_title);
	        TextView tv_cuorseName=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_cuorseName);
	        TextView tv_lessonName=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_lessonName); 
	        TextView tv_date=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_date); 
	        TextView tv_time=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_time); 
	        TextView tv_ansTotal=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_ansTotal); 
	        TextView tv_ansTrue=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_ansTrue);
	        TextView tv_ansWrong=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_ansWrong);
	        TextView tv_rate=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_rate);
	        TextView tv_achieve=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_achieve); 
	        TextView tv_notice=(TextView) view.findViewById(R.id.achieve_detail_list_item_tv_notice); 
	        
	        
	        AchieveMain mAchieve = listData.get(position);
	        
	        String type = mAchieve.getType();
	        
	        // Titles count from 1 in time order. Example: position 0 shows 第1次考试 when the type is
	        // "1", and 第1次作业 otherwise.
	        int pos=position+1;
	        if ("1".equals(type)) {
	        	//考试
	        	tv_title.setText("第"+pos+"次考试");
	        }else{
	        	//作业
	        	tv_title.setText("第"+pos+"次作业");
	        }
	        
	        tv_cuorseName.setText("所属课程："+mAchieve.getcName());
	        tv_lessonName.setText("所属课时："+mAchieve.getName());
	        // Shows the date only, unlike the list row's "yyyy-MM-dd HH:mm" format.
	        String timeStr = DateUtils.formatToTimeStr(mAchieve.getTime(),"yyyy-MM-dd");
	        tv_date.setText(timeStr);
	        // Font tags wrap only the number, so Html.fromHtml colours the count and leaves the
	        // surrounding text plain.
	        tv_ansTotal.setText(Html.fromHtml("共<font size='3' color =#009dd9>"+mAchieve.getTotal()+"</font>题"));
	        tv_ansTrue.setText(Html.fromHtml("共<font size='3' color =#08a39c>"+mAchieve.getCorrect()+"</font>题"));
	        tv_ansWrong.setText(Html.fromHtml("共<font size='3' color =#d0051d>"+mAchieve.getWrong()+"</font>题"));
	        
	        tv_rate.setText(Html.fromHtml("<font size='3' color =#009dd9>"+mAchieve.getRate()+"</font>"));
	        tv_time.setText(mAchieve.getDuration());
	        tv_achieve.setText(mAchieve.getScore());
	        //成绩评定，分数大于60给出祝贺，否则给出建议
	        String score = mAchieve.getScore();
	        // Only a non-empty score that is not the text "null" is parsed; otherwise tv_notice
	        // keeps its layout text. The check is strictly above 60, so a score of exactly 60 gets
	        // the practice advice.
	        if (score!=null&&!"null".equals(score)&&!"".equals(score)) {
	        	if (Float.valueOf(score)>60) {
	        		tv_notice.setText("恭喜你，完成本次作业");
	        	}else{
	        		tv_notice.setText("一定要多做练习，早点通过考试");
	        	}
	        }
	        // The page is added to the container before it is returned, and destroyItem removes
	        // this same view.
	        container.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
	        
	        return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View)object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// instantiateItem returns the page view itself as the key, so comparing identity is
			// enough.
			return view==object;
		}
		
		
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {

		// The discussion link opens DiscussGroupAct. Every click then goes on to the base handler
		// with leftBtn set to true.
		switch (v.getId()) {

		case R.id.achieve_act_tv_discuss:
			/**
			 * 进入讨论群
			 */
			setIntentClass(DiscussGroupAct.class);
			break;

		default:
			break;
		}

		super.btnOnClick(v, true);
	}
	
	/**
	 * Orders records ascending by the natural ordering of getTime().
	 */
	private class AchieveComparator implements Comparator<AchieveMain>{

		@Override
		public int compare(AchieveMain lhs, AchieveMain rhs) {
			return  lhs.getTime().compareTo(rhs.getTime());
		}

	}
	
	
}
