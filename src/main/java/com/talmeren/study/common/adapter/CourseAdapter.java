/*
 * Fills one course list row from a CourseMain with its name, poster, subject, a one-character type
 * label, a count line, a progress bar and a heat star image. Which count line appears depends on
 * the type given at construction; for lesson lists it also depends on whether setExamFlag stored a
 * non-empty flag. Whether the progress row shows depends on setCourseType. Both setters only store
 * a field, so they affect rows bound after the call.
 */
package com.talmeren.study.common.adapter;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.ViewHolder;

import java.util.List;

public class CourseAdapter extends CommonAdapter<CourseMain> {
	
	/**
	 * List kinds numbered 1 to 4 upward from COURSR_LESSON; convert compares the constructor's
	 * type against them.
	 */
	public static int COURSR_LESSON = 1;				//课程
	public static int COURSR_LECTURE = COURSR_LESSON + 1;//讲义
	public static int COURSR_NOTES = COURSR_LESSON + 2;		//笔记
	public static int COURSR_VIDEO = COURSR_LESSON + 3;		//视频
	
	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	
	private int type;        //课程、讲义、笔记、视频
	
	/**
	 * Empty means lesson rows show the lesson count; any other value switches them to exam status.
	 */
	private String examFlag = "";
	private String courseType = Constants.COURSE_ARR[0];
	
	public CourseAdapter(Context context, List<CourseMain> mDatas, int itemLayoutId,int type) {
		super(context, mDatas, itemLayoutId);
		mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, R.drawable.course_load_image);
		this.type = type;
	}
	
	public void setExamFlag(String flag){
		this.examFlag = flag;
	}
	
	public void setCourseType(String courseType){
		this.courseType = courseType;
	}

	@Override
	public void convert(ViewHolder helper, CourseMain item, int position,ViewGroup parent) {
				
		LinearLayout view = helper.getView(R.id.course_list_item_linear_subject);
		
		TextView tv_subject = helper.getView(R.id.course_list_item_tv_subject);
		
		TextView tv_type = helper.getView(R.id.course_list_item_tv_type);
		ImageView image = helper.getView(R.id.course_list_item_iv);
		TextView tv_name = helper.getView(R.id.course_list_item_tv_name);
		ImageView iv_heat = helper.getView(R.id.course_list_item_iv_heat);
		TextView tv_count = helper.getView(R.id.course_list_item_tv_count);
		
		TextView tv_progress = helper.getView(R.id.course_list_item_tv_progress);
		ProgressBar progressBar = helper.getView(R.id.course_list_item_progressBar);
		
		tv_name.setText(item.getName());
		mAsynImageLoaderUtils.showLoadImage(item.getPoster(), image, R.drawable.course_load_image);
		
		tv_subject.setText(item.getSubject());
		
		// A null or unknown type maps to an empty string, which hides the label instead of showing
		// a blank one.
		String typeStr = getCourseType(item.getType());
		if("".equals(typeStr)){
			tv_type.setVisibility(View.GONE);
		}else{
			tv_type.setVisibility(View.VISIBLE);
			tv_type.setText(typeStr);
		}
		
		if(type == COURSR_LESSON ){
			if("".equals(examFlag)){
				tv_count.setText("课时数："+item.getLessonNum());
			}else{
				int isLearn = item.getIsLearn();
				String isExam = item.getIsExam();
				// Exam status reads as available, in red, only when isLearn is 1 and isExam is
				// "1". Learned but not examinable and not learned each get their own text.
				if(isLearn == 1 ){
					if( "1".equals(isExam) ){
						Spanned text = Html.fromHtml("考试状态：<font size='3' color =#ff0000>可考试</font>");
						tv_count.setText(text);
					}else{
						tv_count.setText("考试状态：不可考");
					}
				}else{
					tv_count.setText("考试状态：不可做");
				}
			}
		}else if(type == COURSR_LECTURE){
			 tv_count.setText("讲义数："+item.getLectureNum());
		}else if(type == COURSR_NOTES){
			tv_count.setText("笔记数："+item.getNoteNum());
		}else {
			tv_count.setText("视频数："+item.getVideoNum());
		}
		
		//设置进度条
		if(Constants.COURSE_ARR[0].equals(courseType)){
			tv_progress.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.VISIBLE);
			int pro = item.getProgress();
			// A progress of 100 reads 已学习100%, while 40 reads 已学习40%,继续学习 with the bar at 40.
			if(pro == 100){
				tv_progress.setText("已学习"+pro +"%");
			}else{
				tv_progress.setText("已学习"+pro +"%,继续学习");
			}
			progressBar.setProgress(pro);
		}else{
			tv_progress.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
		}
		
		iv_heat.setImageResource(getHeatImage(item.getHeat()));//根据热度加星
	}
	
	
	/**
	 * 获取课程类型
	 */
	public static String getCourseType(String type) {
		if(type != null){
			if("1".equals(type)){
				return "职";
			}else if("2".equals(type)){
				return "学";
			}else if("3".equals(type)){
				return "社";
			}else if("4".equals(type)){
				return "企";
			}
		}
		// Null and any string other than "1" to "4" end here, and convert treats the result as no
		// label.
		return "";
	}
	
	/**
	 * 根据热度显示星星
	 */
	public static int getHeatImage(int heat){
		// Heat 2 to 5 picks the matching star image; 1, 0, negative values and anything above 5
		// get the one-star image.
		if(2 == heat){
			return  R.drawable.star_larger2;
		}else if(3 == heat){
			return  R.drawable.star_larger3;
		}else if(4 == heat){
			return  R.drawable.star_larger4;
		}else if(5 == heat){
			return  R.drawable.star_larger5;
		}else{
			return R.drawable.star_larger1;
		}
	}

}
