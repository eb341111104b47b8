/*
 * Shows the user's collected questions for one course in a swipeable pager, read from a local
 * database. getData reads the collect record and the ordinary exercise record, both keyed by a
 * search id. resolveCollectJSONData parses the collected list and either blocks the user with a
 * dialog or has havePowerLearnView build one scrolling page per question. Clicks move between
 * pages, show or hide answers, open a question list to jump to a page, or remove a question, which
 * rewrites both records and sends a broadcast. The methods share currentPos, quesList, pageView
 * and re, and closeWindows returns the course with its learn state.
 */
package com.talmeren.study.ui.personal.collect;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
import android.text.Spanned;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.ViewPagerAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.BaseDBOpenHelper;
import com.talmeren.study.db.DBExerciseCollectHelper;
import com.talmeren.study.db.DBExerciseHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.personal.homework.BaseQuesActivity;
import com.talmeren.study.ui.personal.homework.NotDoHomeWorkAct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 收藏练习
 * @ClassName: CollectExerciseAct
 * 
 */
public class CollectExerciseAct extends BaseQuesActivity {

	/** 空显示  */
	private TextView tv_empty;
	/** 答案 */
	private TextView tv_answer;
	/** 题数目 */
	private TextView tv_count;
	
	/**
	 * Read from app settings in getData, with an empty string when nothing is stored, and passed
	 * to every collect-record insert.
	 */
	private String userId;
	
	private ViewPager mViewPager;
	
	/**
	 * Both helpers are created again on each getData call, so onNewIntent gets fresh ones.
	 */
	private DBExerciseHelper mDBExerciseHelper;
	private DBExerciseCollectHelper mDBExerciseCollectHelper;
	
	/**
	 * Taken from the intent and used without a null check in initWidget and getData. It supplies
	 * the view type and the ids for the search key, and carries the learn state back in
	 * closeWindows.
	 */
	private CourseMain mCourseMain;
	
	/** 收藏过来 的数据 */
	private CommonJson4List<?> re;
	
	/**
	 * The collected questions on screen; index i here always matches page i in pageView, so both
	 * must change together.
	 */
	private List<QuesMain> quesList;
	
	/**
	 * One ScrollView per entry of quesList, built again on each havePowerLearnView call.
	 */
	private ArrayList<View> pageView;
	
	/**
	 * Questions from the ordinary exercise record, used only to clear a question's collect flag
	 * when it is removed here.
	 */
	private List<QuesMain> exerQuesList;
	
	/**
	 * Read from the exercise record's not-done column and written back unchanged when that record
	 * is updated.
	 */
	private int exercisePos;
	
	/** 未做试题跳转标记  */
	private int NOT_DO_CODE = 22;
	
	/* (non Javadoc) 
	 * <p>Title: onCreate</p> 
	 * <p>Description: </p> 
	 * @param savedInstanceState 
	 * @see com.talmeren.study.ui.personal.homework.BaseQuesActivity#onCreate(android.os.Bundle) 
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentLayout(R.layout.do_exercise_act);
		
		setBaseTitle("收藏练习");
		
		this.setMainBackground(R.color.light_gray);
		
		Button btn_left = this.getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		
		// Must come before initWidget and getData, which both read the course.
		mCourseMain = (CourseMain) getIntentValue();
		
		// Widgets are bound before getData because resolving the data writes to tv_empty and
		// mViewPager.
		initWidget();
		
		getData();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		
		// typeView is an inherited field, set here from the course before any page is built.
		typeView = mCourseMain.getViewType(); 
		
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		
		mViewPager = (ViewPager) findViewById(R.id.do_exercise_act_ViewPager);
		
		TextView tv_front = (TextView) findViewById(R.id.do_exercise_act_tv_front);
		tv_answer = (TextView) findViewById(R.id.do_exercise_act_tv_answer);
		tv_count = (TextView) findViewById(R.id.do_exercise_act_tv_count);
		TextView tv_remove = (TextView) findViewById(R.id.do_exercise_act_tv_collet);
		TextView tv_next = (TextView) findViewById(R.id.do_exercise_act_tv_next);
		
		Drawable drawable = getResources().getDrawable(R.drawable.do_home_work_wrong_image);
		// setCompoundDrawables draws with the bounds already set on the drawable, so they are set
		// to its natural size first.
		drawable.setBounds(0, 0,drawable.getMinimumWidth(), drawable.getMinimumHeight());
		tv_remove.setCompoundDrawables(null, drawable, null, null);
		
		tv_remove.setText("移除此题");
		
		// Each of the five views reports clicks to this activity, and btnOnClick tells them apart
		// by id.
		tv_front.setOnClickListener(this);
		tv_answer.setOnClickListener(this);
		tv_count.setOnClickListener(this);
		tv_remove.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}
	
	/* (non Javadoc) 
	 * <p>Title: onNewIntent</p> 
	 * <p>Description: </p> 
	 * @param intent 
	 * @see android.app.Activity#onNewIntent(android.content.Intent) 
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Replaces the intent so later getIntent calls see the new one, re-reads its course, then
		// reloads both records.
		this.setIntent(intent);
		mCourseMain = (CourseMain) getIntentValue();
		getData();
	}

	/**
	 * 获取数据
	 */
	private void getData() {
		
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		
		// Builds the key shared by both database helpers and the removal broadcast from the user,
		// course id and lesson ids.
		searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), mCourseMain.getLessonIds());
		
		mDBExerciseHelper = new DBExerciseHelper(this);
		
		mDBExerciseCollectHelper = new DBExerciseCollectHelper(this);
		
		/** 收藏数据 */
		if (mDBExerciseCollectHelper.exist(searchId)) {
		
			HashMap<String, String> map = mDBExerciseCollectHelper.queryCollectExercise(searchId);
			
			exerciseJosn = map.get(BaseDBOpenHelper.KEY_JOSN);
			
			resolveCollectJSONData(exerciseJosn);
			
			visibleContentView();
		}
		
		/** 一般练习数据 */
		if (mDBExerciseHelper.exist(searchId)) {

			HashMap<String, String> map = mDBExerciseHelper.queryExercise(searchId);
			
			String json = map.get(BaseDBOpenHelper.KEY_JOSN);
			
			// Both "{}" and an empty string mean no stored exercise list, and all of these fields
			// keep their previous values.
			if (!"{}".equals(json) && !"".equals(json)) {

				CommonJson4List<?> re = CommonJson4List.fromJson(json,QuesMain.class);
				
				String resultCode = re.getResultCode();
				
				/** 数据请求成功 */
				if ("0".equals(resultCode)) {
					
					String count = map.get(BaseDBOpenHelper.KEY_SUBMIT_COUNT);
					String mState = map.get(BaseDBOpenHelper.KEY_LEARN_STATE);
					String notDo = map.get(BaseDBOpenHelper.KEY_NOT_DO);
					
					// Kept only so that the update after a removal can write them back unchanged.
					subCount 	= stringtoInt(count);
					learnState  = stringtoInt(mState);
					exercisePos = stringtoInt(notDo);
					
					exerQuesList = (List<QuesMain>) re.getList();
				}
			
			}
		
		}
		
	}
	
	private void resolveCollectJSONData(String json) {
		
		// The collect record stores "{}" when it holds no list, and the empty view then shows the
		// message for code "703".
		if ("{}".equals(json)) {
			
			visibleEmptyView();
			
			tv_empty.setText(respondCodeMsg("703",""));
			
		} else {
			
			re = CommonJson4List.fromJson(json,QuesMain.class);
			
			String resultCode = re.getResultCode();
			
			/** 数据请求成功 */
			if ("0".equals(resultCode)) {
					
				String title = getString(R.string.dialog_title_notice);
				
				// An isLearn of 2 shows a dialog that cannot be cancelled and closes the screen on
				// confirm, without building any page.
				int isLearn = re.getIsLearn();
				
				re.getTimes();
				
				re.getIsCache();
				
				quesList = (List<QuesMain>) re.getList();
				
				if (2 == isLearn) {
					String msg  = getString(R.string.do_job_you_not_have_power_learn);
					final DialogConfirm dialog = new DialogConfirm(this, msg,false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					dialog.show();
					dialog.setCancelable(false);
				} else {
					havePowerLearnView();
				}
				
			} else {
				
				// Any result code other than "0" is shown through its own message in the empty
				// view.
				visibleEmptyView();
				
				tv_empty.setText(respondCodeMsg(resultCode,""));
				
			}
			
		}
		
	}
	
	/**
	 * Rebuilds every page from quesList and keeps currentPos, so after a removal the pager opens
	 * at the adjusted position.
	 */
	private void havePowerLearnView() {
		
		pageView = new ArrayList<View>();
		
		if (null != quesList && !quesList.isEmpty()) {
			
			for (int i=0; i<quesList.size(); i++) {
				
				QuesMain mQuesMain = quesList.get(i);
				
				// Clears the done flag, the answer and its correctness on every question, so each
				// page starts unanswered.
				mQuesMain.setDo(false);
				
				mQuesMain.setMyAnsiRght("");
				
				mQuesMain.setMyAnswer("");
				
				ScrollView mScrollView = new ScrollView(this);
				
				LinearLayout linear_item = new LinearLayout(this);
				linear_item.setOrientation(LinearLayout.VERTICAL);
				linear_item.setPadding(10, 10, 10, 10);
				
				// Each page is a ScrollView holding one vertical LinearLayout; the answer toggle
				// and onViewPagerSelected reach it through getChildAt(0), so this nesting must
				// stay.
				mScrollView.addView(linear_item,LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.MATCH_PARENT);
				
				String type = mQuesMain.getType();
				
				/** 单选、判断  */
				if ("1".equals(type) || "3".equals(type)) {
					
					createRedioView_13(mQuesMain,linear_item,i,View.GONE);
					
				} 
				/** 多选 */
				else if ("2".equals(type)) {
					
					createMultipleView_2(mQuesMain,linear_item,i,View.INVISIBLE); 
					
				} 
				/** 填空  */
				else if ("4".equals(type) || "5".equals(type)) {  
					
					createShortAnsView_45(mQuesMain,linear_item,i,View.GONE);
					
				} else if ("6".equals(type)) {  /** 问答  */
					
					
				} else if ("7".equals(type)) {  /** 材料题  */
					
					
				} else if ("8".equals(type)) {  /** 匹配题 */
					
					
				} else if ("9".equals(type)) {  /** 事务题 */
					
					
				} else if ("10".equals(type)) {  /** 排序题 */
					
					
				}
				
				pageView.add(mScrollView);
				
			}
			
			ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(pageView);
			mViewPager.setAdapter(mPagerAdapter);
			mViewPager.setCurrentItem(currentPos);
			// Keeps one page on each side of the current page alive.
			mViewPager.setOffscreenPageLimit(1);
			mViewPager.setOnPageChangeListener(getPageChangeListener());
			
			// The counter is 1-based, so currentPos 0 shows as 1.
			setTextCountNum(currentPos+1);
			
		} else {
			
			// A missing or empty list shows the same "703" message as an empty record.
			visibleEmptyView();
			
			tv_empty.setText(respondCodeMsg("703",""));
			
		}
	}
	
	/**
	 * 显示题数
	 * @param pos
	 */
	private void setTextCountNum(int pos) {
		// For example, pos 3 with 10 questions shows "3/10", with the 3 in a larger colored font.
		Spanned countStr = Html.fromHtml("<font size='3' color =#ffbc27>"+pos+"</font>/"+quesList.size());
		tv_count.setText(countStr);
	}
	
	
	/* (non Javadoc) 
	 * <p>Title: onViewPagerSelected</p> 
	 * <p>Description: </p> 
	 * @param pos 
	 * @see com.talmeren.study.ui.personal.homework.BaseQuesActivity#onViewPagerSelected(int) 
	 */
	@Override
	protected void onViewPagerSelected(int pos) {
		// The question is looked up by currentPos, not by pos, so this relies on currentPos
		// already matching the shown page.
		super.onViewPagerSelected(pos);
		
		setTextCountNum(pos+1);
		
		if (null != quesList) {

			QuesMain mQuesMain = quesList.get(currentPos);
			
			String type = mQuesMain.getType();
			
			// The result text at child 2 and the resolve layout at child 4 depend on the order in
			// which the page builders add children.
			LinearLayout linear_item = (LinearLayout) ((ScrollView) pageView.get(currentPos)).getChildAt(0);
			
			// Types without an answer view keep GONE, so the label offers to show the answer.
			int visible = View.GONE;
			
			/** 单选、多选、判断 */
			if ("1".equals(type) || "3".equals(type) || "2".equals(type)) { 
				
				TextView tv_result = (TextView) linear_item.getChildAt(2);
				
				visible = tv_result.getVisibility();
				
			} 
			else if ("4".equals(type) || "5".equals(type)) { /** 填空 */
				
				LinearLayout linear_resolve = (LinearLayout) linear_item.getChildAt(4);
				
				visible = linear_resolve.getVisibility();
				
			} 
			
			if (visible  == View.VISIBLE) {
				tv_answer.setText(getString(R.string.do_job_btn_gone_answe));
			} else {
				
				tv_answer.setText(getString(R.string.do_job_btn_look_answe));
			}
		}
	}
	
	
	/* (non Javadoc) 
	 * <p>Title: onNextPagerView</p> 
	 * <p>Description: </p> 
	 * @param next 
	 * @param ansVisible 
	 * @see com.talmeren.study.ui.personal.homework.BaseQuesActivity#onNextPagerView(boolean, int) 
	 */
	@Override
	protected void onNextPagerView(boolean next, int ansVisible) {
		super.onNextPagerView(next, ansVisible); 
		
		// The label text itself records whether the answer is shown; the answer button reads it
		// back as its state.
		if (ansVisible  == View.VISIBLE) {
			tv_answer.setText(getString(R.string.do_job_btn_gone_answe));
		} else {
			
			tv_answer.setText(getString(R.string.do_job_btn_look_answe));
		}
		
		// When next is set, this advances one page unless already on the last one.
		if (next && (currentPos+1) != pageView.size()) {
			currentPos++;
			mViewPager.setCurrentItem(currentPos);
		} 
	}

	/* (non Javadoc) 
	 * <p>Title: saveCollectData</p> 
	 * <p>Description: </p> 
	 * @param collectList 
	 * @see com.talmeren.study.ui.personal.homework.BaseQuesActivity#saveCollectData(java.util.ArrayList) 
	 */
	@Override
	protected void saveCollectData(ArrayList<QuesMain> collectList) {
		super.saveCollectData(collectList);
		
		// Saves re's wrapper with the given list as the collect record, using the list size as its
		// count.
		String collectJson = getSaveJson(re, collectList);
		
		mDBExerciseCollectHelper.insert(searchId, collectList.size(), userId, collectJson);
	}
	
	/* (non Javadoc) 
	 * <p>Title: onActivityResult</p> 
	 * <p>Description: </p> 
	 * @param requestCode
	 * @param resultCode
	 * @param data 
	 * @see com.talmeren.study.ui.personal.homework.BaseQuesActivity#onActivityResult(int, int, android.content.Intent) 
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (null != data) {
			
			if (NOT_DO_CODE == requestCode) {
				
				if (RESULT_OK == resultCode) {
					// A default of -1 means no position was chosen, and the current page is left
					// as it is.
					int pos = data.getIntExtra("pos", -1);
					if (pos != -1) {
						currentPos = pos;
						mViewPager.setCurrentItem(currentPos);
					}
				}
				
			}
		}
	}

	/* (non Javadoc) 
	 * <p>Title: btnOnClick</p> 
	 * <p>Description: </p> 
	 * @param v 
	 * @param leftBtn 
	 */
	@Override
	protected void btnOnClick(View v,boolean leftBtn) {
		
		switch (v.getId()) {
		case R.id.base_title_btn_left: // 返回按钮
			
			closeWindows();
			break;
		case R.id.do_exercise_act_tv_front: // 上一题
			
			// Steps back one page, or shows a toast on the first one.
			if (currentPos > 0) {
				currentPos--;
				mViewPager.setCurrentItem(currentPos);
			} else {
				ToastShortMessage(R.string.do_job_quet_current_is_first);
			}
			break;
		case R.id.do_exercise_act_tv_answer: // 显示/隐藏答案
			
			if (null == quesList || quesList.isEmpty()) {
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}
			
			// The toggle's state is the label: if it reads "look answer", the answer is shown,
			// otherwise it is hidden. The text must match the string resource exactly.
			String ans = tv_answer.getText().toString();
			
			String visibAns = getString(R.string.do_job_btn_look_answe);
			
			int visible = View.GONE;
			
			if (ans.equals(visibAns)) {
				visible = View.VISIBLE;
			}
			
			QuesMain mQuesMain = quesList.get(currentPos);
			
			String type = mQuesMain.getType();
			
			LinearLayout linear_item = (LinearLayout) ((ScrollView) pageView.get(currentPos)).getChildAt(0);
			
			/** 单选、判断  */
			if ("1".equals(type) || "3".equals(type)) {
				
				setRedioViewVisible(mQuesMain,linear_item,visible,false,true);
				
			} else if ("2".equals(type)) { /** 多选 */
				
				setMultipleViewVisible(mQuesMain, linear_item, visible,false);
				
			} else if ("4".equals(type) || "5".equals(type)) { /** 填空  */
				
				setShortAnsViewVisible(mQuesMain,linear_item,visible,false);
				
			} 
			
			break;
		case R.id.do_exercise_act_tv_count: // 选择题目 
			
			if (null == quesList || quesList.isEmpty()) {
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}
			
			// Runs on quesList before the list is serialized into the intent; the chosen position
			// comes back as the "pos" extra under NOT_DO_CODE.
			getAnswerData(quesList,pageView,false);
			
			/** 跳转到未完成试题Activity  */
			Intent intent = new Intent(CollectExerciseAct.this,NotDoHomeWorkAct.class);
			intent.putExtra("quesList", (Serializable) quesList);
			intent.putExtra("course", mCourseMain);
			intent.putExtra("title", getString(R.string.do_job_btn_ques_list));
			intent.putExtra("open", false);
			startActivityForResult(intent, NOT_DO_CODE);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			
			break;
		case R.id.do_exercise_act_tv_collet: 	// 移除收藏
			
				// With nothing left to remove, the click goes straight to the back action.
				int size = null == quesList ? 0 : quesList.size();
				if (0 != size) {
					// With a single question, currentPos is forced to 0 so the removal below takes
					// that one.
					if (1 == size) {
						currentPos = 0;
					} 
				
					DialogConfirm dialog = new DialogConfirm(this,"你是否要把该题移除收藏？",true);
					
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							
							/** 移除收藏 */
							QuesMain ques = quesList.get(currentPos);
							// Looked up with contains and indexOf, which use QuesMain's equals,
							// and only clears the collect flag in the ordinary record with its
							// state, count and position unchanged.
							if (exerQuesList != null && exerQuesList.contains(ques)) {
								int pos = exerQuesList.indexOf(ques);
								if (pos > -1) {
									ques.setCollect(false);
									exerQuesList.set(pos, ques);
									String json = getSaveJson(re, exerQuesList);
									mDBExerciseHelper.update(searchId, learnState, json, subCount, exercisePos);
								}
							}
							
							// For example, with 5 questions and currentPos 2, index 2 is removed
							// and the pager then shows the old fourth question at index 2.
							quesList.remove(currentPos);
							// 移除的是最后一题时，停在它前面的一题
							if (currentPos > 0 && currentPos == quesList.size()) {
								currentPos--;
							}
							
							exerciseJosn = getSaveJson(re, quesList);
							
							// Stores the shorter list with its new count, then parses that same
							// text again so the pages are rebuilt around the adjusted currentPos.
							mDBExerciseCollectHelper.insert(searchId, quesList.size(),userId,exerciseJosn);
							
							resolveCollectJSONData(exerciseJosn);
							
							// Sends the collect-update action with the search id as an extra.
							Intent intent = new Intent(Constants.UPDATE_LESSON_COLLECT_ACTION);
							intent.putExtra("searchId", searchId);
							sendBroadcast(intent);
							
							// Once the last question is removed, the screen closes the same way as
							// the back button.
							if (0 == quesList.size()) {
								CollectExerciseAct.this.onClick(findViewById(R.id.base_title_btn_left));
							}
							
						}
					});
				
					dialog.show();
				} else {
					onClick(findViewById(R.id.base_title_btn_left));
				}
			break;
		case R.id.do_exercise_act_tv_next:// 下一题
			
			// pageView has one page per question, so currentPos+1 equal to its size means the last
			// question. Without stored questions there are no pages.
			if (null == pageView) {
				ToastShortMessage(R.string.do_job_quet_is_empty);
			} else if ((currentPos+1) == pageView.size()) {
				ToastShortMessage(R.string.do_job_quet_current_is_last);
			} else {
				currentPos++;
				mViewPager.setCurrentItem(currentPos);
			}
			break;
		}
		// Runs after every case except the two early returns on an empty list.
		super.btnOnClick(v,leftBtn);
	}
	
	/* (non Javadoc) 
			 * <p>Title: onKeyDown</p> 
			 * <p>Description: </p> 
			 * @param keyCode
			 * @param event
			 * @return 
			 * @see android.app.Activity#onKeyDown(int, android.view.KeyEvent) 
			 */
			@Override
			public boolean onKeyDown(int keyCode, KeyEvent event) {
				boolean flag = false;
				
				// The back key is consumed here and goes through closeWindows so the course result
				// is set. Other keys go to the default handling.
				if (KeyEvent.KEYCODE_BACK == keyCode) {
					closeWindows();
					flag = true;
				} else {
					flag = super.onKeyDown(keyCode, event);
				}
				return flag;
			}
			
	private void closeWindows() {
		
		// learnState comes from the exercise record, or keeps its inherited value when there is
		// none.
		mCourseMain.setLearnStatus(learnState);
		
		Intent intent = new Intent();
		intent.putExtra("course", mCourseMain);
		setResult(RESULT_OK, intent);
		
		// finish does not stop this method, so the saving below still runs.
		this.finish();
		
		if (null != re) {
			
			String resultCode = re.getResultCode();
			
			/** 数据请求成功  */
			if ("0".equals(resultCode)) {
				int isCache = re.getIsCache();
				
				// Only when the parsed data's cache flag is 1 are the current page answers saved
				// back to the collect record; otherwise nothing is written on close.
				if (1 == isCache) {
					
					getAnswerData(quesList,pageView,true);
					
					exerciseJosn = getSaveJson(re, quesList);
					
					mDBExerciseCollectHelper.insert(searchId, quesList.size(), userId, exerciseJosn);
				}
			}
		}
		
	}
	
}
