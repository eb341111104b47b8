/*
 * Builds and grades the question pages of a quiz screen, with empty hooks that a subclass can
 * override. For each question a create method appends views to a page LinearLayout in a fixed
 * child order: 0 is the title WebView, 1 the input, 2 the result text, then a confirm button
 * and/or resolve panel. The set...Visible methods and getAnswerData later find those views again
 * by index, so that order must not change. In the three course exercise views a confirm checks the
 * input, then stores a result and counts where the type has them, and reveals the answer views;
 * otherwise it only asks the subclass to move on. getAnswerData grades every page in one pass and
 * hands wrong and collected questions to the save hooks, while getSaveJson serializes a response
 * and question list with Gson.
 */
package com.talmeren.study.ui.personal.homework;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CourseAdapter;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.entitys.personal.QuesMain.QuesAnswer;
import com.talmeren.study.entitys.personal.QuseParams;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.DateUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class BaseQuesActivity extends BaseActivity{

	/**
	 * Codes stored in QuesMain's myAnsiRght: index 0 marks a correct answer, 1 a wrong one, and 2
	 * an answered short-answer question that is not graded; an empty value means not judged yet.
	 */
	public static String[] rightArr = { "1", "2", "3" };
	/**
	 * Index of the page shown in the ViewPager, updated by the listener from getPageChangeListener
	 * before onViewPagerSelected runs.
	 */
	protected int currentPos = 0;
	/**
	 * Sum of getScore() over the questions getAnswerData graded correct; reset to 0 at the start
	 * of each non-empty pass.
	 */
	protected int score = 0;
	/**
	 * Once true, create methods run afterwards lock the inputs and show the result and resolve
	 * views.
	 */
	protected boolean finish = false; 
	/**
	 * One-based number of the first unanswered question found by getAnswerData, or 0 when none was
	 * listed.
	 */
	protected int noDoIndex = 0;
	protected int subCount;
	/**
	 * Number of questions getAnswerData found answered.
	 */
	protected int doHomeCount = 0;
	protected int learnState;
	protected String exerciseJosn;
	/**
	 * Compared with the three Constants course exercise values to choose per-question checking on
	 * confirm; any other value leaves grading to getAnswerData.
	 */
	protected String typeView;
	protected String searchId;//查询结果ID
	/**
	 * Comma-separated one-based numbers of unanswered questions, rebuilt by each getAnswerData
	 * call, e.g. "2,5".
	 */
	protected StringBuilder noDoQuesSb;
	
	/**
	 * Called on every timer tick with the remaining time as formatted by
	 * DateUtils.formatLongToTimeStr; does nothing here, so a subclass overrides it to show the
	 * clock.
	 */
	protected void countDownOnTick(String time, long millisUntilFinished) {
	}

	/**
	 * Called when the timer runs out; empty here.
	 */
	protected void countDownOnFinish() {}	
	
	/**
	 * Forwards CountDownTimer callbacks to the two countdown hooks, so a subclass only overrides
	 * the hooks and never the timer itself.
	 */
	protected class MyDownTimer extends CountDownTimer {
		// 倒计时，第一个参数为倒计时总时间，第二个参数为间隔时间
		public MyDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String time = DateUtils.formatLongToTimeStr(millisUntilFinished);
			countDownOnTick(time, millisUntilFinished);
		}

		@Override
		public void onFinish() {
			countDownOnFinish();
		}
	}
	
	protected OnPageChangeListener getPageChangeListener(){
		return new OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageSelected(int arg0) {
				// currentPos is set before the hook so the hook and anything it calls see the new
				// page.
				currentPos = arg0;
				onViewPagerSelected(currentPos);
			}
		};
	}
	
	/**
	 * Turns a decimal string into an int, returning 0 for null or ""; any other non-numeric text
	 * makes Integer.valueOf throw NumberFormatException.
	 */
	protected static int stringtoInt(String str) {
		int num = 0;
		if (str != null && !"".equals(str)) {
			num = Integer.valueOf(str);
		}
		return num;
	}
	
	/**
	 * Page-change hook; empty here.
	 */
	protected void onViewPagerSelected(int pos){
		
	}
	
	/**
	 * Called after a confirm with next true and the visibility chosen for the answer views
	 * (View.GONE outside the exercise views); empty here.
	 */
	protected void onNextPagerView(boolean next,int ansVisible){
		
	}
	/**
	 * Maps type codes "1" to "9" to a bracketed label from resources; any other code, including
	 * null and "10", gets the do_job_quet_type_10 text without brackets.
	 */
	private String getQuesType(String type){
		String typeStr = getString(R.string.do_job_quet_type_10);
		if ("1".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_1) + "]";
		} else if ("2".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_2) + "]";
		} else if ("3".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_3) + "]";
		} else if ("4".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_4) + "]";
		} else if ("5".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_5) + "]";
		} else if ("6".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_6) + "]";
		} else if ("7".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_7) + "]";
		} else if ("8".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_8) + "]";
		} else if ("9".equals(type)) {
			typeStr = "[" + getString(R.string.do_job_quet_type_9) + "]";
		}
		return  typeStr;
	}
	
	/**
	 * Renders the title as HTML in a WebView so question markup displays; it becomes child 0 of
	 * the page.
	 */
	private void createQuesNameView(QuesMain mQuesMain,LinearLayout linear_item,int index){
		// 题目名称
		WebView mWebView = new WebView(this);
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		mWebView.setLayoutParams(mParams);
		mWebView.getSettings().setBuiltInZoomControls(false);
		String type = getQuesType(mQuesMain.getType());
		// For example index 0, type "1", name "X" and score 5 give "1.[label]X" followed by "(5分)"
		// in red.
		String name = (index + 1) + "." + type + mQuesMain.getName();
		name += "<font size='3' color =#ff0000>" +"("+mQuesMain.getScore()+"分)"+ "</font>";
		// Loaded with getAddressIp() as base URL, so relative links and images in the question
		// text resolve against it.
		mWebView.loadDataWithBaseURL(getAddressIp(), name, "text/html", "utf-8", null);
		linear_item.addView(mWebView);
	}
	
	/**
	 * Adds the result TextView as child 2 of the page, hidden or shown by visiAns.
	 */
	private void createQuesResultView(QuesMain mQuesMain,LinearLayout linear_item,int visiAns){
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = 15;
		params.bottomMargin = 15;
		String right = mQuesMain.getMyAnsiRght();
		TextView tv_result = new TextView(this);
		setQuesResultViewColor( tv_result, right ,mQuesMain.getAnswer());
		tv_result.setVisibility(visiAns);
		linear_item.addView(tv_result,params);
	}
	
	/**
	 * Code "1" shows green correct text; code "2" shows red wrong text listing the expected
	 * options, e.g. answer "A,C" lists "[A]" and "[C]" set off by tabs; any other code, such as
	 * "3" or empty, only sets an orange color and leaves the text as it is.
	 */
	private void setQuesResultViewColor(TextView tv_result,String right,String answer){
		if(rightArr[0].equals(right)){
			tv_result.setTextColor(Color.rgb(10, 223, 80));
			tv_result.setText("结果：正确");
		}else if(rightArr[1].equals(right)){
			tv_result.setTextColor(Color.rgb(230, 58, 24));
			String[] ansArr = answer.split(",");
			StringBuilder sb = new StringBuilder();
			for (int i = 0; i < ansArr.length; i++) {
				sb.append("\t[").append(ansArr[i]).append("]").append("\t");
			}
			tv_result.setText("结果：错误,应选"+sb.toString());
		}else{
			tv_result.setTextColor(Color.rgb(247, 147, 4));
		}
	}

	/**ques.Type == "1" || ques.Type == "3"*/
	protected void createRedioView_13(QuesMain mQuesMain ,LinearLayout linear_item,int index,int visiAns){
		// Builds a single-choice or true/false page: title, a RadioGroup as child 1, result text
		// as child 2 and resolve panel as child 3. The group's tag holds the correct answer and
		// each button's tag the value it stands for, so grading later is a plain string compare of
		// the two tags.
		createQuesNameView(mQuesMain,linear_item,index);
		String answer = "";
		if(mQuesMain.getAnswer() != null){
			answer = mQuesMain.getAnswer().trim();
		}
		String[] arr = mQuesMain.getOptions().split("#");
		String type = mQuesMain.getType();
		RadioGroup mRadioGroup = new RadioGroup(this);// 选项
		// For true/false both the key and the buttons are reduced to "true"/"false": "对" becomes
		// "true" and any other text "false".
		if("3".equals(type)){ //判断
			if("对".equals(answer)){
				mRadioGroup.setTag("true");
			}else{
				mRadioGroup.setTag("false");
			}	
		}else{ //单选
			mRadioGroup.setTag(answer);
		}
		mRadioGroup.setOrientation(LinearLayout.VERTICAL);
		for (int i = 0; i < arr.length; i++) {
			String option = arr[i].trim();
			RadioButton radio = new RadioButton(this);
			setChildViewAttri(radio);
			radio.setText(option);
			String select = "";
			// Single choice uses the option's first character as its value, e.g. "A. 北京" gives
			// "A"; an empty option keeps "", as do buttons of any other type.
			if("1".equals(type) && !"".equals(option)){
				select = option.charAt(0)+ "";
			}else if("3".equals(type) ){
				if("对".equals(option)){
					select = "true";
				}else{
					select = "false";
				}	
			}
			radio.setTag(select);
			mRadioGroup.addView(radio);
			radio.setOnClickListener(getRedioViewListener(mQuesMain, linear_item, View.VISIBLE));
			String myAns = mQuesMain.getMyAnswer(); 
			// A saved answer re-checks the matching button; in the exercise views every button is
			// then locked and the answer views shown, since the question was already answered.
			if(myAns!=null && !"".equals(myAns)){
				if(select.equals(myAns)){
					radio.setChecked(true);
				}
				if(Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)
						|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
						|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)){
					radio.setClickable(false);
					radio.setTextColor(getResources().getColor(R.color.light_gray_txt));
					visiAns = View.VISIBLE;
				}
			}else if(finish){
				// With no saved answer, a finished quiz still locks the buttons and shows the
				// answers.
				radio.setClickable(false);
				radio.setTextColor(getResources().getColor(R.color.light_gray_txt));
				visiAns = View.VISIBLE;
			}
		}
		linear_item.addView(mRadioGroup,LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// visiAns may have been raised to VISIBLE in the loop, so the result and resolve views
		// follow the question's state rather than the caller's value.
		createQuesResultView(mQuesMain,linear_item,visiAns);
		createResolveView(mQuesMain, linear_item, visiAns);
	}
	
	private OnClickListener getRedioViewListener(final QuesMain mQuesMain ,final LinearLayout linear_item,final int visible){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Passes View.VISIBLE, so confirming shows the result and the resolve
				// panel. It also asks the subclass to move to the next page.
				setRedioViewVisible(mQuesMain, linear_item, visible, true, false);
			}
		};
	}
	
	/**
	 * Grades a single-choice or true/false page in the exercise views, relying on the child order
	 * from createRedioView_13 (group 1, result 2, resolve 3). Every button is locked; the checked
	 * one adds 1 to doCount and, if its tag differs from the group's tag, 1 to wrongCount, storing
	 * code "1" or "2". If nothing is judged and clickable is true, the buttons are unlocked again.
	 * The result text, count line and resolve panel are then refreshed and shown with visible.
	 */
	protected void setRedioViewVisible(QuesMain mQuesMain ,LinearLayout linear_item,int visible,boolean next,boolean clickable){
		if(Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)){
			RadioGroup group = (RadioGroup) linear_item.getChildAt(1);
			String answer = (String) group.getTag();
			for (int n = 0; n < group.getChildCount(); n++) {
				RadioButton radioBtn = (RadioButton) group.getChildAt(n);
				radioBtn.setClickable(false);
				radioBtn.setTextColor(getResources().getColor(R.color.light_gray_txt));
				if (radioBtn.isChecked()) {
					String select = (String) radioBtn.getTag();
					int doCount = mQuesMain.getDoCount();
					mQuesMain.setDoCount(doCount + 1);
					if (select.equals(answer)) {
						mQuesMain.setMyAnsiRght(rightArr[0]);
					} else {
						int wrong = mQuesMain.getWrongCount();
						mQuesMain.setWrongCount(wrong + 1);
						mQuesMain.setMyAnsiRght(rightArr[1]);
					}
				}
			}
			String right = mQuesMain.getMyAnsiRght();
			// right is read after the loop, so a code stored by an earlier confirm counts as
			// judged even when no button is checked now.
			if((right == null || "".equals(right)) && clickable){
				for (int n = 0; n < group.getChildCount(); n++) {
					RadioButton radioBtn = (RadioButton) group.getChildAt(n);
					radioBtn.setClickable(true);
					radioBtn.setTextColor(Color.rgb(51, 51, 51));
				}
			}
			TextView tv_result = (TextView) linear_item.getChildAt(2);
			setQuesResultViewColor( tv_result, right, mQuesMain.getAnswer());
			LinearLayout linear_resolve = (LinearLayout) linear_item.getChildAt(3);
			TextView tv_count = (TextView) linear_resolve.getChildAt(1);
			setCountTextData(tv_count, mQuesMain);
			tv_result.setVisibility(visible);
			linear_resolve.setVisibility(visible);
			onNextPagerView(next,visible);
		}else{
			// Outside the exercise views nothing is graded here; paging goes on with the answer
			// views hidden.
			onNextPagerView(next,View.GONE);
		}
	}

	// ques.Type == "2"
	protected void createMultipleView_2(QuesMain mQuesMain ,LinearLayout linear_item,int index,int visiAns){
		// Builds a multiple-choice page: title, a vertical box of CheckBoxes as child 1 tagged
		// with each option's first character, result text as child 2, then the confirm button and,
		// in the exercise views, the resolve panel.
		createQuesNameView(mQuesMain,linear_item,index);
		LinearLayout linear_box = new LinearLayout(this);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		linear_box.setOrientation(LinearLayout.VERTICAL);
		linear_item.addView(linear_box, params);
		String[] arr = mQuesMain.getOptions().split("#");
		String myAns = mQuesMain.getMyAnswer(); 
		int selectNum = 0;
		for (int i = 0; i < arr.length; i++) {
			String option = arr[i].trim();
			String select = "";	
			if(!"".equals(option)){
				select = option.charAt(0)+ "";
			}
			CheckBox box = new CheckBox(this);
			setChildViewAttri(box);
			box.setText(option);
			box.setTag(select);
			linear_box.addView(box);
			// A saved answer such as "A,C" is split on commas and each matching box checked;
			// selectNum counts matches across all options seen so far.
			if(myAns!=null && !"".equals(myAns)){
				String[] arrMy = myAns.split(",");
				for (int n = 0; n < arrMy.length; n++) {
					if (select.equals(arrMy[n])) {
						box.setChecked(true);
						selectNum++;
					}
				}
				if(Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)
						|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
						|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)){
					box.setClickable(false);
					// In the exercise views the answer views are revealed only once at least two
					// saved choices have matched, the same two-choice minimum a confirm enforces.
					if( selectNum >= 2)
					visiAns = View.VISIBLE;
				}
			}else if(finish){
				box.setClickable(false);
				box.setTextColor(getResources().getColor(R.color.light_gray_txt));
				visiAns = View.VISIBLE;
			}
			
		}
		createQuesResultView(mQuesMain,linear_item,visiAns);
		visebleSureResolveView(mQuesMain, linear_item, visiAns, getMultipleListener(mQuesMain, linear_item, View.VISIBLE));
	}
	
	/**
	 * Adds the confirm button as child 3, wired to the given listener; in the exercise views it
	 * also adds the resolve panel as child 4, which the set...Visible methods read.
	 */
	private void visebleSureResolveView(QuesMain mQuesMain ,LinearLayout linear_item,int visiAns,OnClickListener btnOnClickListener){
		int height = (int) getResources().getDimension(R.dimen.ques_submit_btn_height);
		int width = (int) getResources().getDimension(R.dimen.ques_submit_btn_width);
		LinearLayout.LayoutParams params_btn = new LinearLayout.LayoutParams(width, height);
		params_btn.gravity = Gravity.CENTER_HORIZONTAL;
		params_btn.topMargin = 100;
		Button btn_submit = new Button(this);
		btn_submit.setGravity(Gravity.CENTER);
	
		btn_submit.setBackgroundResource(R.drawable.btn_round_corner_bg);
		btn_submit.setText(getResources().getString(R.string.text_name_ok));
		linear_item.addView(btn_submit, params_btn);
		btn_submit.setOnClickListener(btnOnClickListener);
		btn_submit.setVisibility(View.VISIBLE);
		if (Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)) {
			createResolveView(mQuesMain, linear_item, visiAns);
		}
	}
	
	private OnClickListener getMultipleListener(final QuesMain mQuesMain ,final LinearLayout linear_item,final int visible){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setMultipleViewVisible(mQuesMain, linear_item, visible,true);
			}
		};
	}
	
	/**
	 * Grades a multiple-choice page in the exercise views using box child 1, result 2 and resolve
	 * 4. Checked tags are joined in box order with a comma after each, e.g. "A,C,".
	 */
	protected void setMultipleViewVisible(QuesMain mQuesMain ,LinearLayout linear_item,int visible,boolean next){
		if(Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)){
			LinearLayout linear_box = (LinearLayout) linear_item.getChildAt(1);
			StringBuilder mySb = new StringBuilder();
			for(int x = 0; x < linear_box.getChildCount();x++){
				CheckBox box = (CheckBox) linear_box.getChildAt(x);
				if(box.isChecked()){
					mySb.append((String)box.getTag()).append(",");
				}
			}
			TextView tv_result = (TextView) linear_item.getChildAt(2);
			LinearLayout linear_resolve = (LinearLayout) linear_item.getChildAt(4);
			// Splitting drops the trailing empty piece, so "A," gives one element and "" gives
			// [""], also one; either way fewer than two choices shows a toast and hides the answer
			// views without grading.
			String[] arrMy = mySb.toString().split(",");
			if(arrMy.length < 2){
				ToastShortMessage("最少选择2项");
				tv_result.setVisibility(View.INVISIBLE);
				linear_resolve.setVisibility(View.GONE);
				return;
			}
			if(mySb.length() > 1){
				for(int x = 0; x < linear_box.getChildCount();x++){
					CheckBox box = (CheckBox) linear_box.getChildAt(x);
					box.setClickable(false);
					box.setTextColor(getResources().getColor(R.color.light_gray_txt));
				}
				// A question already judged is graded again but not counted again.
				String judged = mQuesMain.getMyAnsiRght();
				boolean first = judged == null || "".equals(judged);
				int doCount = mQuesMain.getDoCount();
				mQuesMain.setDoCount(first ? doCount + 1 : doCount);
				// Drops the trailing comma so the string can be compared with the joined key.
				mySb.deleteCharAt(mySb.length()-1);
				// The key is sorted so its own order does not matter: "C,A" becomes "A,C" and
				// equals checked tags "A,C" collected top to bottom. doCount and wrongCount grow
				// only when no code was stored before.
				String[] arr = mQuesMain.getAnswer().split(",");
				if(arr.length > 0){
					Arrays.sort(arr);
					StringBuilder sb = new StringBuilder();
					for (String str : arr) {
						sb.append(str).append(",");
					}
					sb.deleteCharAt(sb.length()-1);
					if(sb.toString().equals(mySb.toString())){
						mQuesMain.setMyAnsiRght(rightArr[0]);
					}else{
						mQuesMain.setMyAnsiRght(rightArr[1]);
						int wrong = mQuesMain.getWrongCount();
						mQuesMain.setWrongCount(first ? wrong + 1 : wrong);
					}
				}
				String right = mQuesMain.getMyAnsiRght();
				setQuesResultViewColor( tv_result, right, mQuesMain.getAnswer());
				tv_result.setVisibility(visible);
				TextView tv_count = (TextView) linear_resolve.getChildAt(1);
				setCountTextData(tv_count, mQuesMain);
				linear_resolve.setVisibility(visible);
				onNextPagerView(next,visible);
			}
		}else{
			onNextPagerView(next,View.GONE);
		}
	}
	
	// ques.Type == "4" || ques.Type == "5"
	@SuppressLint("ResourceAsColor")
	protected void createShortAnsView_45(QuesMain mQuesMain ,LinearLayout linear_item,int index,int visiAns){
		// Builds a short-answer page: title, an EditText as child 1 refilled from a saved answer,
		// result text as child 2, then the confirm button and, in the exercise views, the resolve
		// panel.
		createQuesNameView(mQuesMain,linear_item,index);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.topMargin = 15;
		EditText et = new EditText(this);
		et.setBackgroundResource(R.color.white);
		et.setMinLines(7);
		et.setHint("请回答…");
		et.setGravity(Gravity.LEFT | Gravity.TOP);
		linear_item.addView(et, params);
		if(mQuesMain.getMyAnswer() != null){
			et.setText(mQuesMain.getMyAnswer());
		}
		// In both branches a finished quiz disables the editor and shows the answer views.
		if(Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)){
			if(finish){
				et.setEnabled(false);
				visiAns = View.VISIBLE;
			}
		}else if(finish){
			et.setEnabled(false);
			visiAns = View.VISIBLE;
		}
		
		createQuesResultView(mQuesMain,linear_item,visiAns);
		visebleSureResolveView(mQuesMain, linear_item, visiAns, getShortAnsListener(mQuesMain, linear_item, View.VISIBLE));
	}
	private OnClickListener getShortAnsListener(final QuesMain mQuesMain ,final LinearLayout linear_item,final int visible){
		return new OnClickListener() {
			
			@Override
			public void onClick(View v) {	
				setShortAnsViewVisible(mQuesMain, linear_item, visible,true);
			}
		};
	}
	/**
	 * In the exercise views a confirm needs non-empty text; it then disables the editor, shows the
	 * resolve panel and asks to move on. No code or count is stored and the result text is left as
	 * it is.
	 */
	protected void setShortAnsViewVisible(QuesMain mQuesMain ,LinearLayout linear_item,int visible,boolean next){
        EditText et = (EditText) linear_item.getChildAt(1);
        // Outside the exercise views no child exists at index 4, so getChildAt gives null there;
        // the value is used only inside the exercise branch.
        LinearLayout linear_resolve = (LinearLayout) linear_item.getChildAt(4);
        String content = et.getText().toString();
		if(Constants.COURSE_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY.equals(typeView)
				|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY.equals(typeView)){
			if("".equals(content)){
				ToastShortMessage("您的内容不能为空");
				linear_resolve.setVisibility(View.GONE);
			}else{
				et.setEnabled(false);
				linear_resolve.setVisibility(visible);
				onNextPagerView(next,visible);
			}
		}else{
			onNextPagerView(next,View.GONE);
		}
}
	/**
	 * Grades every question in one pass and returns one QuesAnswer per question, in list order,
	 * holding its id and submitted answer ("" when unanswered). pageView must hold, at the same
	 * index, a ScrollView whose first child is that question's page, so it needs at least as many
	 * entries as quesList. Each question's saved answer, done flag and code are cleared first and
	 * rebuilt only from what the views now show.
	 */
	protected ArrayList<QuesAnswer> getAnswerData(List<QuesMain> quesList,ArrayList<View> pageView,boolean reWrong) {
		ArrayList<QuesAnswer> list = new ArrayList<QuesAnswer>();
		ArrayList<QuesMain> wrongList = new ArrayList<QuesMain>();
		ArrayList<QuesMain> collectList = new ArrayList<QuesMain>();
		noDoQuesSb = new StringBuilder();
		noDoIndex = 0;
		if(quesList != null && !quesList.isEmpty()){
			// Counters reset only for a non-empty list; a null or empty list leaves score and
			// doHomeCount from the last call.
			doHomeCount = 0;
			score = 0;
			for (int i = 0; i < quesList.size(); i++) {
				QuesMain mQuesMain = quesList.get(i);
				if(mQuesMain.isCollect())
					collectList.add(mQuesMain);
				String type = mQuesMain.getType();
				String answer = null;
				if(mQuesMain.getAnswer() != null)
				answer = mQuesMain.getAnswer().trim();
				// The key is normalised like the radio tags so true/false compares "true"/"false";
				// a null key for single choice makes every choice wrong.
				if("3".equals(type)){ //判断
					if("对".equals(answer)){
						answer = "true";
					}else{
						answer = "false";
					}	
				}
				mQuesMain.setDo(false);
				mQuesMain.setMyAnsiRght("");
				mQuesMain.setMyAnswer("");
				QuesAnswer mQuesAnswer = new QuesAnswer();
				mQuesAnswer.setId(mQuesMain.getId());
				mQuesAnswer.setAnswer("");
				list.add(mQuesAnswer);
				ScrollView mScroll = (ScrollView) pageView.get(i);
				LinearLayout linear_item = (LinearLayout) mScroll.getChildAt(0);
				// Only types 1 to 5 are read back; types 6 to 10 stay undone with an empty answer
				// and are not listed as unanswered.
				if("1".equals(type) || "3".equals(type)){
					RadioGroup mGroup = (RadioGroup) linear_item.getChildAt(1);
					boolean done = false;
					for (int x = 0; x < mGroup.getChildCount(); x++) {
						RadioButton radioBtn = (RadioButton) mGroup.getChildAt(x);
						// Only the first checked button is taken; a correct one adds the
						// question's score, a wrong one goes to wrongList.
						if (radioBtn.isChecked()) {
							done = true;
							doHomeCount++;
							String select = (String) radioBtn.getTag();
							mQuesMain.setMyAnswer(select);
							mQuesMain.setDo(true);
							if (select.equals(answer)) {
								mQuesMain.setMyAnsiRght(rightArr[0]);
								score += mQuesMain.getScore();
							} else {
								mQuesMain.setMyAnsiRght(rightArr[1]);
								wrongList.add(mQuesMain);
							}
							mQuesAnswer.setAnswer(select);
							break;
						}
					}
					if(!done){
						noDoQuesSb.append((i+1)).append(",");
					}
				}else if("2".equals(type)){
					LinearLayout linear_box = (LinearLayout) linear_item.getChildAt(1);
					StringBuilder mySb = new StringBuilder();
					for (int x = 0; x < linear_box.getChildCount(); x++) {
						CheckBox box = (CheckBox) linear_box.getChildAt(x);
						if (box.isChecked()) {
							mySb.append((String) box.getTag()).append(",");
						}
					}
					// One checked box is enough here, since "A," already has length 2.
					if (mySb.length() > 1) {
						doHomeCount++;
						mySb.deleteCharAt(mySb.length()-1);
						mQuesMain.setMyAnswer(mySb.toString());
						mQuesMain.setDo(true);
						// Same sorted-key compare as setMultipleViewVisible; a correct answer adds
						// the score and a wrong one goes to wrongList.
						String[] arr = mQuesMain.getAnswer().split(",");
						if (arr.length > 0) {
							Arrays.sort(arr);
							StringBuilder sb = new StringBuilder();
							for (String str : arr) {
								sb.append(str).append(",");
							}
							sb.deleteCharAt(sb.length()-1);
							if (sb.toString().equals(mySb.toString())) {
								mQuesMain.setMyAnsiRght(rightArr[0]);
								score += mQuesMain.getScore();
							} else {
								mQuesMain.setMyAnsiRght(rightArr[1]);
								wrongList.add(mQuesMain);
							}
						}
						mQuesAnswer.setAnswer(mySb.toString());
					}else{
						noDoQuesSb.append((i+1)).append(",");
					}
				}else if("4".equals(type) || "5".equals(type)){
					// Non-empty text is stored with code "3" and adds nothing to score.
					EditText et = (EditText) linear_item.getChildAt(1); //简答题
					String content = et.getText().toString();
					if (!"".equals(content)) {
						doHomeCount++;
						mQuesMain.setMyAnswer(content);
						mQuesMain.setDo(true);
						mQuesMain.setMyAnsiRght(rightArr[2]);
						mQuesAnswer.setAnswer(content);
					}else{
						noDoQuesSb.append((i+1)).append(",");
					}
				}else if("6".equals(type) ||"7".equals(type) || "8".equals(type) || "9".equals(type)){
					
				}else if("10".equals(type)){
					
				}
			}
		}
		// For example "2,5," is trimmed to "2,5" and noDoIndex becomes 2.
		if(noDoQuesSb.length() > 0){
			noDoQuesSb.deleteCharAt(noDoQuesSb.length()-1);
			String[] arr =  noDoQuesSb.toString().split(",");
			if(arr.length > 0 ){
				noDoIndex = stringtoInt(arr[0]);
			}
		}
		// The save hooks run even when quesList was null or empty, receiving empty lists.
		saveWrongData(wrongList,reWrong);
		saveCollectData(collectList);
		return list;
	}
	
	/**
	 * Receives the questions graded wrong and the caller's reWrong flag; empty here.
	 */
	protected void saveWrongData(ArrayList<QuesMain> wrongList,boolean reWrong) {
		
	}
	
	/**
	 * Receives the questions whose isCollect() is true; empty here.
	 */
	protected void saveCollectData(ArrayList<QuesMain> collectList) {
		
	}
	
	/**
	 * Adds the resolve panel to linear_out with children in this order: 0 difficulty row, 1 count
	 * line, 2 explanation block; the set...Visible methods refresh the count line at index 1.
	 */
	protected void createResolveView(QuesMain mQuesMain,LinearLayout linear_out,int visible){
		LinearLayout linear_item = new LinearLayout(this);
		linear_item.setOrientation(LinearLayout.VERTICAL);
		linear_item.setVisibility(visible);
		linear_item.setPadding(0, 10, 0, 10);
		LinearLayout.LayoutParams params_item = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params_item.topMargin = 15;
		linear_out.addView(linear_item, params_item);
		// 难度
		LinearLayout linear_diffi = new LinearLayout(this);
		linear_diffi.setOrientation(LinearLayout.HORIZONTAL);
		TextView tv_diffi = new TextView(this);
		tv_diffi.setText("难度:");
		setChildViewAttri(tv_diffi);
		ImageView iv_diffi = new ImageView(this);
		// The difficulty image is the drawable returned by CourseAdapter.getHeatImage for the
		// question level.
		int resId = CourseAdapter.getHeatImage(mQuesMain.getLevel()); // 热度
		iv_diffi.setImageResource(resId);
		linear_diffi.addView(tv_diffi);
		linear_diffi.addView(iv_diffi);
		linear_item.addView(linear_diffi, params_item);
		
		TextView tv_count = new TextView(this);
		setCountTextData( tv_count,mQuesMain);
		linear_item.addView(tv_count, params_item);
		
		LinearLayout linear_detail = new LinearLayout(this);
		linear_detail.setOrientation(LinearLayout.VERTICAL);
		linear_detail.setBackgroundResource(R.color.light_yellow);
		linear_detail.setPadding(0, 10, 0, 0);
		TextView tv_detail = new TextView(this);
		tv_detail.setText("详解");
		tv_detail.setPadding(20, 5, 20, 5);
		tv_detail.setTextSize(13);
		tv_detail.setGravity(Gravity.CENTER_HORIZONTAL);
		tv_detail.setBackgroundResource(R.color.yellow);
		setChildViewAttri(tv_detail);
		linear_detail.addView(tv_detail);
		TextView tv_comment = new TextView(this);
		tv_comment.setPadding(10, 10, 10, 10);
		setChildViewAttri(tv_comment);
		tv_comment.setText(mQuesMain.getComment());
		linear_detail.addView(tv_comment);
		
		linear_item.addView(linear_detail, params_item);
	}
	
	/**
	 * Shows times done, times wrong and percent correct from the question's counters.
	 */
	private void setCountTextData(TextView tv_count,QuesMain mQuesMain){
		int wrong = mQuesMain.getWrongCount();
		int doCount = mQuesMain.getDoCount();
		CharSequence content = null;
		// With no attempts the rate is written as 0% so nothing is divided by zero.
		if(doCount == 0){
			content = Html.fromHtml("统计:您共做<font size='3' color =#d0051d>0</font>次，做错<font size='3' color =#d0051d>"+wrong+"</font>次，正确<font size='3' color =#d0051d>0%</font>");
		}else{
			// For example doCount 3 and wrongCount 1 give 2/3; times 100 is 66.67, which the "##"
			// pattern rounds to "67", shown as "67%".
			float rate = ((float) (doCount - wrong) / doCount);
			String s = new DecimalFormat("##").format(rate*100) + "";
			String rateStr = s+"%";
			content = Html.fromHtml("统计:您共做<font size='3' color =#d0051d>"+doCount+"</font>次，做错<font size='3' color =#d0051d>"+wrong+"</font>次，正确<font size='3' color =#d0051d>"+rateStr+"</font>");
		}
		tv_count.setText(content);
	}

	/**
	 * Gives wrap-content params and, for any TextView including its RadioButton and CheckBox
	 * subclasses, dark gray text 51,51,51.
	 */
	private void setChildViewAttri(View v){
		LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(mParams);
		if(v instanceof TextView){
			TextView tv = (TextView) v;
			tv.setTextColor(Color.rgb(51, 51, 51));
		}else if(v instanceof CheckBox){
			CheckBox box = (CheckBox) v;
			box.setTextColor(Color.rgb(51, 51, 51));
		}else if(v instanceof EditText){
			EditText et = (EditText) v;
			et.setGravity( Gravity.LEFT | Gravity.TOP);
		}else if(v instanceof RadioButton){
			RadioButton rb = (RadioButton) v;
			rb.setTextColor(Color.rgb(51, 51, 51));
		}
	}
	
	/**
	 * Copies the response header fields into a QuseParams and serializes it with Gson. mList, when
	 * not null, replaces the response's own list; with null the response list is cast to
	 * List<QuesMain> and used as it is.
	 */
	public static String getSaveJson(CommonJson4List<?> re,List<QuesMain> mList){
		QuseParams params = new QuseParams();
		params.setResultCode(re.getResultCode());
		params.setVersion(re.getVersion());
		params.setCount(re.getCount());
		params.setTestId(re.getTestId());
		params.setIsTime(re.getIsTime());
		params.setDuration(re.getDuration());
		
		params.setIsSubmit(re.getIsSubmit());
		params.setIsCache(re.getIsCache());
		params.setIsLearn(re.getIsLearn());
		params.setTimes(re.getTimes());
		if(mList == null)
			params.setList((List<QuesMain>) re.getList());
		else
			params.setList(mList);
		Gson gson = new Gson(); 
		return gson.toJson(params);
	}
}
