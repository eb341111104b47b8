/*
 * Shows a learner's saved wrong questions for one course as swipeable pages, where the learner can
 * reveal answers, move between questions and remove questions from the saved set. getData builds a
 * search key from the user id, course id and lesson ids and loads the stored JSON from the
 * wrong-exercise database. resolveJSONData parses that JSON, and when the result code is "0" and
 * learning is allowed, havePowerLearnView builds one ScrollView page per question. quesList and
 * pageView are kept index-aligned, and the inherited currentPos picks the question for the answer
 * toggle, removal and navigation. Removals and cached answers are written back under the same
 * search key.
 */
package com.talmeren.study.ui.personal.wrong;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.Html;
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
import com.talmeren.study.db.DBExerciseWrongHelper;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.personal.homework.BaseQuesActivity;
import com.talmeren.study.ui.personal.homework.NotDoHomeWorkAct;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 错题练习
 */
public class WrongExerciseAct extends BaseQuesActivity {

	/**
	 * Created in getData, so it stays null until getData runs; every later save writes through it
	 * under searchId.
	 */
	private DBExerciseWrongHelper mDBExerciseWrongHelper;
	/**
	 * Request code for the question-list screen; onActivityResult acts only on results that carry
	 * this code.
	 */
	private int NOT_DO_CODE = 22;
	/** USER ID */
	private String userId;
	/** view pager */
	private ViewPager mViewPager;
	/** view pager 视图集合 */
	private ArrayList<View> pageView;
	/** 题目列表 */
	private List<QuesMain> quesList;
	/** 显示或隐藏答案按钮 */
	private TextView tv_answer;
	/** 题目计数 */
	private TextView tv_count;
	/** 空数据或者状态码信息显示 */
	private TextView tv_empty;
	/** JSON 数据结构类 */
	private CommonJson4List<?> responseJson;
	/**
	 * Course read from the launching intent: it supplies the view type and the id parts of the
	 * search key, and goes back to the caller with the updated learn status on close.
	 */
	private CourseMain mCourseMain;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.do_exercise_act);
		setBaseTitle("错题练习");
		setMainBackground(R.color.light_gray);
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		
		
		// Must be read before initWidget and getData, because both use it.
		mCourseMain = (CourseMain) getIntentValue();
		
		initWidget();
		getData();
	}

	private void initWidget() {
		// typeView is inherited state taken from the course, and it is set before any page is
		// built.
		typeView = mCourseMain.getViewType();
		
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		mViewPager = (ViewPager) findViewById(R.id.do_exercise_act_ViewPager);
		
		TextView tv_front = (TextView) findViewById(R.id.do_exercise_act_tv_front);
		tv_answer = (TextView) findViewById(R.id.do_exercise_act_tv_answer);
		tv_count = (TextView) findViewById(R.id.do_exercise_act_tv_count);
		TextView tv_remove = (TextView) findViewById(R.id.do_exercise_act_tv_collet);
		TextView tv_next = (TextView) findViewById(R.id.do_exercise_act_tv_next);
		
		// Bounds must be set here because setCompoundDrawables needs a drawable whose bounds are
		// already set.
		Drawable drawable = getResources().getDrawable(R.drawable.do_home_work_wrong_image);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        tv_remove.setCompoundDrawables(null, drawable, null, null);
		// The layout's collect button is reused as the remove-question button, with its own icon
		// and label.
		tv_remove.setText("移除此题");
		
		// All five controls use this activity as their listener, and btnOnClick below handles each
		// of their ids.
		tv_front.setOnClickListener(this);
		tv_answer.setOnClickListener(this);
		tv_count.setOnClickListener(this);
		tv_remove.setOnClickListener(this);
		tv_next.setOnClickListener(this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Storing the new intent means later getIntent calls see its extras; the reload itself
		// still uses the existing mCourseMain.
		setIntent(intent);
		getData();
	}
	
	/**
	 * 获取数据
	 */
	private void getData() {
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		// The key combines user, course and lessons, so another user or another lesson set reads a
		// different record.
		searchId = BaseDBOpenHelper.getSearchId(userId, mCourseMain.getId(), mCourseMain.getLessonIds());
		
		mDBExerciseWrongHelper = new DBExerciseWrongHelper(this);
		// When no record exists, nothing is parsed, and neither pages nor the empty view are set
		// up here.
		if (mDBExerciseWrongHelper.exist(searchId)) {
			HashMap<String, String> map = mDBExerciseWrongHelper.queryWrongExercise(searchId);
			exerciseJosn = map.get(BaseDBOpenHelper.KEY_JOSN);
			resolveJSONData(exerciseJosn);
			visibleContentView();
		}
	}
	
	/**
	 * 解析Json数据
	 */
	private void resolveJSONData(String json) {
		// A bare empty object is treated as having no questions and is shown with the message for
		// code "703".
		if ("{}".equals(json)) {
			visibleEmptyView();
			tv_empty.setText(respondCodeMsg("703", ""));
		} else {
			responseJson = CommonJson4List.fromJson(json, QuesMain.class);

			String resultCode = responseJson.getResultCode();
			// Only result code "0" carries usable questions; any other code is shown on the empty
			// view through its own message.
			if ("0".equals(resultCode)) {
				String title = getString(R.string.dialog_title_notice);
				int isLearn = responseJson.getIsLearn();
				responseJson.getTimes();
				responseJson.getIsCache();
				quesList = (List<QuesMain>) responseJson.getList();

				// 2 表示没有学习权限
				if (2 == isLearn) {
					String msg = getString(R.string.do_job_you_not_have_power_learn);
					// The dialog is made non-cancelable, so the only way out is its confirm
					// button, which closes this screen.
					DialogConfirm dialog = new DialogConfirm(this, msg, false, title);
					dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialogInterface, int which) {
							dialogInterface.dismiss();
							finish();
						}
					});
					dialog.show();
					dialog.setCancelable(false);
				} else {
					havePowerLearnView();
				}
			} else {
				visibleEmptyView();
				tv_empty.setText(respondCodeMsg(resultCode, ""));
			}
		}
	}
	
	/**
	 * 有权限做作业
	 */
	private void havePowerLearnView() {
		// Rebuilt on every call, so a reload after a removal drops the old pages; when the list is
		// empty it stays empty rather than null.
		pageView = new ArrayList<View>();
		if (quesList == null || quesList.isEmpty()) {
			visibleEmptyView();
			tv_empty.setText(respondCodeMsg("703", ""));
			return;
		}

		for (int i = 0; i < quesList.size(); i++) {
			QuesMain mQuesMain = quesList.get(i);
			// Earlier answers are cleared so each question starts unanswered whenever the pages
			// are rebuilt.
			mQuesMain.setDo(false);
			mQuesMain.setMyAnsiRght("");
			mQuesMain.setMyAnswer("");
			ScrollView mScrollView = new ScrollView(this);

			LinearLayout linear_item = new LinearLayout(this);
			linear_item.setOrientation(LinearLayout.VERTICAL);
			linear_item.setPadding(10, 10, 10, 10);
			mScrollView.addView(linear_item, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

			
			// Types 6 to 10 get no content but still add a blank page, which keeps pageView index
			// i matched to quesList index i.
			String type = mQuesMain.getType();
			if ("1".equals(type) || "3".equals(type)) {
				createRedioView_13(mQuesMain, linear_item, i, View.GONE);
			} else if ("2".equals(type)) {
				createMultipleView_2(mQuesMain, linear_item, i, View.INVISIBLE);
			} else if ("4".equals(type) || "5".equals(type)) {
				createShortAnsView_45(mQuesMain, linear_item, i, View.GONE);
			} else if ("6".equals(type)) {

			} else if ("7".equals(type)) {

			} else if ("8".equals(type)) {

			} else if ("9".equals(type)) {

			} else if ("10".equals(type)) {

			}

			pageView.add(mScrollView);
		}

		ViewPagerAdapter mPagerAdapter = new ViewPagerAdapter(pageView);
		mViewPager.setAdapter(mPagerAdapter);
		// Restores the page at currentPos, which keeps a rebuild after a removal on the adjusted
		// question.
		mViewPager.setCurrentItem(currentPos);
		mViewPager.setOffscreenPageLimit(1);
		mViewPager.setOnPageChangeListener(getPageChangeListener());
		// The counter is one-based: with currentPos 0 and five questions it shows 1/5.
		setTextCountNum(currentPos + 1);
	}
	
	/**
	 * 设置当前页面数
	 * @param pos
	 */
	private void setTextCountNum(int pos) {
		// Only the current number is wrapped in the colored font tag; pos 3 with ten questions
		// reads 3/10 with the 3 highlighted.
		CharSequence countStr = Html.fromHtml("<font size='3' color =#ffbc27>" + pos + "</font>/" + quesList.size());
		tv_count.setText(countStr);
	}
	
	@Override
	protected void onViewPagerSelected(int pos) {
		super.onViewPagerSelected(pos);
		setTextCountNum(pos+1);
		
		if (quesList != null) {
			// Uses currentPos, not the pos argument, to pick both the question and its page.
			QuesMain mQuesMain = quesList.get(currentPos);

			String type = mQuesMain.getType();
			LinearLayout linear_item = (LinearLayout) ((ScrollView) pageView.get(currentPos)).getChildAt(0);
			int visible = View.GONE;
			if ("1".equals(type) || "3".equals(type)) {
				// Child 2 here and child 4 below depend on the order of the views that the create
				// methods add; if that order changes, these casts break.
				TextView tv_result = (TextView) linear_item.getChildAt(2);
				visible = tv_result.getVisibility();
			} else if ("2".equals(type)) {
				TextView tv_result = (TextView) linear_item.getChildAt(2);
				visible = tv_result.getVisibility();
			} else if ("4".equals(type) || "5".equals(type)) {
				LinearLayout linear_resolve = (LinearLayout) linear_item.getChildAt(4);
				visible = linear_resolve.getVisibility();
			}
			
			// Other question types keep GONE, so the button offers to show the answer.
			if (visible == View.VISIBLE) {
				tv_answer.setText(getString(R.string.do_job_btn_gone_answe));
			} else {
				tv_answer.setText(getString(R.string.do_job_btn_look_answe));
			}
		}
	}
	
	@Override
	protected void onNextPagerView(boolean next, int ansVisible) {
		super.onNextPagerView(next, ansVisible);
		if (ansVisible == View.VISIBLE) {
			tv_answer.setText(getString(R.string.do_job_btn_gone_answe));
		}else {
			tv_answer.setText(getString(R.string.do_job_btn_look_answe));
		}
		if (next) {
			// On the last page a forward request is ignored, so currentPos never goes past
			// pageView.size() - 1.
			if (currentPos + 1 != pageView.size()) {
				currentPos++;
				mViewPager.setCurrentItem(currentPos);
			}
		}
	}
	
	@Override
	protected void saveWrongData(ArrayList<QuesMain> wrongList, boolean reWrong) {
		super.saveWrongData(wrongList, reWrong);
		// Only when reWrong is set is the given list wrapped in the stored response and saved with
		// its count under searchId.
		if (reWrong) {
			String wrongJson = getSaveJson(responseJson, wrongList);
			mDBExerciseWrongHelper.insert(searchId, wrongList.size(), userId, wrongJson);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			if (NOT_DO_CODE == requestCode && Activity.RESULT_OK == resultCode) {
				// -1 marks a missing pos extra, and in that case the page stays where it is.
				int pos = data.getIntExtra("pos", -1);
				if (pos != -1) {
					currentPos = pos;
					mViewPager.setCurrentItem(currentPos);
				}
			}
		}
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// Each early return below, taken on an empty list, also skips the super.btnOnClick call at
		// the end.
		switch (v.getId()) {
		case R.id.base_title_btn_left:
			closeWindows();
			break;
			
		case R.id.do_exercise_act_tv_front: // 上一题
			if (currentPos > 0) {
                currentPos--;
                mViewPager.setCurrentItem(currentPos);
            } else {
            	ToastShortMessage(R.string.do_job_quet_current_is_first);
            }
			break;
			
		case R.id.do_exercise_act_tv_answer: // 显示 或者隐藏答案
			if (quesList != null && !quesList.isEmpty()) {
				String ans = tv_answer.getText().toString();
				String visibAns = getString(R.string.do_job_btn_look_answe);
				int visible = View.GONE;
				// The button text doubles as state: while it reads the look-answer label a click
				// shows the answer, otherwise a click hides it.
				if (ans.equals(visibAns)) {
					visible = View.VISIBLE;
				} else {
					visible = View.GONE;
				}

				QuesMain mQuesMain = quesList.get(currentPos);
				String type = mQuesMain.getType();
				LinearLayout linear_item = (LinearLayout) ((ScrollView) pageView.get(currentPos)).getChildAt(0);
				if ("1".equals(type) || "3".equals(type)) {
                    setRedioViewVisible(mQuesMain, linear_item, visible, false, true);
				} else if ("2".equals(type)) {
                    setMultipleViewVisible(mQuesMain, linear_item, visible, false);
				} else if ("4".equals(type) || "5".equals(type)) {
                    setShortAnsViewVisible(mQuesMain, linear_item, visible, false);
				} else if ("6".equals(type)) {

				} else if ("7".equals(type)) {

				} else if ("8".equals(type)) {

				} else if ("9".equals(type)) {

				} else if ("10".equals(type)) {

				}
			} else {
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}
			break;
			
		case R.id.do_exercise_act_tv_count:
			if (quesList != null && !quesList.isEmpty()) {
				// Runs over the built pages before quesList is put into the intent, so any change
				// it makes reaches the list screen.
				getAnswerData(quesList, pageView, false);
				Intent intent = new Intent(this, NotDoHomeWorkAct.class);
				intent.putExtra("quesList", (Serializable) quesList);
				intent.putExtra("course", mCourseMain);
				intent.putExtra("title", getString(R.string.do_job_btn_ques_list));
				intent.putExtra("open", false);
				// The position chosen on the list screen comes back in onActivityResult under
				// NOT_DO_CODE.
				startActivityForResult(intent, NOT_DO_CODE);
				overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			} else {
				ToastShortMessage(R.string.do_job_quet_is_empty);
				return;
			}
			break;
		
		case R.id.do_exercise_act_tv_collet: // 移除此题
			int size = quesList == null ? 0 : quesList.size();
			if (size == 0) {
				((TextView) findViewById(R.id.view_empty_tv_empty)).setText("暂无数据");
				visibleEmptyView();
			} else {
				// With a single question, the index is pinned to 0 so the removal targets that
				// question.
				if (size == 1) {
					currentPos = 0;
				}
				DialogConfirm dialog = new DialogConfirm(this, "你是否要移除该错题？", true);
				dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialogInterface, int pos) {
						dialogInterface.dismiss();
						String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
						quesList.remove(currentPos);
						// 移除的是最后一题时，停在它前面的一题
						if (currentPos > 0 && currentPos == quesList.size()) {
							// For example, with five questions and currentPos 4, size becomes 4
							// after removal, so currentPos moves to 3.
							currentPos--;
						}
						// The saved record and the rebuilt pages both come from this same JSON.
						exerciseJosn = getSaveJson(responseJson,quesList);
						mDBExerciseWrongHelper.insert(searchId, quesList.size(), userId, exerciseJosn);
						// Re-parsing rebuilds every page from the shortened list and returns to
						// the adjusted currentPos.
						resolveJSONData(exerciseJosn);
						// The broadcast carries searchId so receivers can tell which
						// wrong-question record changed.
						Intent intent = new Intent(Constants.UPDATE_LESSON_WRONG_ACTION);
						intent.putExtra("searchId", searchId);
						sendBroadcast(intent);
					}
				});
				dialog.show();
			}
			break;
			
		case R.id.do_exercise_act_tv_next:
			// pageView stays null until a list with result code "0" and learning allowed has been
			// parsed.
			if (pageView == null) {
				ToastShortMessage(R.string.do_job_quet_is_empty);
			} else if (currentPos + 1 == pageView.size()) {
                ToastShortMessage(R.string.do_job_quet_current_is_last);
            } else {
                currentPos++;
                mViewPager.setCurrentItem(currentPos);
            }
			break;
		default:
			break;
		}
		super.btnOnClick(v, leftBtn);
	}
	
	// 返回键关闭页面
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled;
		// Back is consumed here so the course result is always set through closeWindows.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeWindows();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	private void closeWindows() {
		// learnState is inherited progress copied onto the course that goes back to the caller.
		mCourseMain.setLearnStatus(learnState);
		Intent intent = new Intent();
		intent.putExtra("course", mCourseMain);
		setResult(Activity.RESULT_OK, intent);
		// finish only schedules the close, so the caching below still runs in this call.
		finish();

		if (responseJson != null) {
			String resultCode = responseJson.getResultCode();
			if ("0".equals(resultCode)) {
				int isCache = responseJson.getIsCache();
				// Only a response flagged with isCache 1 has its answers collected and saved on
				// close, under the searchId the screen loaded from.
				if (1 == isCache) {
					getAnswerData(quesList, pageView,true);
					exerciseJosn = getSaveJson(responseJson, quesList);
					String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
					mDBExerciseWrongHelper.insert(searchId, quesList.size(), userId, exerciseJosn);
				}
			}
		}
	}
}
