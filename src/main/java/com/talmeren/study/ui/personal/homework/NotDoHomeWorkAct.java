/*
 * Shows a grid of numbered question cells built from a question list passed in the intent, and
 * reports or opens the question the user taps. Each cell's background shows whether the question
 * was answered. For exercise-type course views it also shows whether the stored mark equals one of
 * the two values in BaseQuesActivity.rightArr. The course object from the intent is read by the
 * adapter for every cell. A tap either starts DoExerciseAct at that position or hands the position
 * back to the caller and closes.
 */
package com.talmeren.study.ui.personal.homework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.talmeren.study.config.Constants;
import com.talmeren.study.entitys.home.CourseMain;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.personal.exercise.DoExerciseAct;
import com.talmeren.study.utils.ViewHolder;

import java.util.List;

public class NotDoHomeWorkAct extends BaseActivity implements AdapterView.OnItemClickListener {
	private String title;
	/**
	 * Read by NotDoAdapter on every cell bind and forwarded to DoExerciseAct, so it must be set
	 * before the adapter is created.
	 */
	private CourseMain mCourseMain;
	private boolean open;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_gridview);
		setMainBackground(R.color.light_gray);

		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);

		Intent mIntent = getIntent();
		// Unchecked cast; a null or empty list makes initWidget show the empty view instead of the
		// grid.
		List<QuesMain> quesList = (List<QuesMain>) mIntent
				.getSerializableExtra("quesList");
		mCourseMain = (CourseMain) mIntent.getSerializableExtra("course");
		title = mIntent.getStringExtra("title");
		// Defaults to false, so callers that omit it always get the return-result branch in
		// onItemClick.
		open = mIntent.getBooleanExtra("open", false);
		setBaseTitle(title);
		initWidget(quesList);

	}

	private void initWidget(List<QuesMain> quesList) {
		GridView mGridView = (GridView) findViewById(R.id.public_gridView);
		mGridView.setOnItemClickListener(this);
		if (quesList != null && !quesList.isEmpty()) {
			visibleContentView();
			NotDoAdapter mNotDoAdapter = new NotDoAdapter(this, quesList,
					R.layout.not_do_home_work_grid_item);
			mGridView.setAdapter(mNotDoAdapter);
		} else {
			visibleEmptyView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Both conditions must hold. QuesResultAct sends exactly this title with open true, so
		// tapping the third cell starts DoExerciseAct with pos 2; any other caller gets pos back
		// through its activity result.
		if (getString(R.string.do_job_btn_ques_list).equals(title) && open) {
			Intent intent = new Intent(this, DoExerciseAct.class);
			intent.putExtra("intentTag", mCourseMain);
			intent.putExtra("finish", true);
			intent.putExtra("pos", position);
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
		} else {
			Intent intent = new Intent();
			intent.putExtra("pos", position);
			// The position is zero-based, matching the adapter's list index.
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// Forwards true as leftBtn whatever value arrives.
		super.btnOnClick(v, true);
	}

	private class NotDoAdapter extends CommonAdapter<QuesMain> {

		public NotDoAdapter(Context context, List<QuesMain> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, QuesMain item, int position,
				ViewGroup parent) {
			TextView tv_name = (TextView) helper.getView(R.id.notDo_homeWork_grid_item_tv_name);
			View view=helper.getConvertView();
			boolean isDo=item.isDo();
			// Labels are one-based: position 0 shows "1".
			tv_name.setText((position + 1) + "");
			// Exercise views colour answered items by right/wrong; others only by done state
			if (Constants.COURSE_EXERCISE_ACTIVITY.equals(mCourseMain
					.getViewType())
					|| Constants.COURSE_WRONG_EXERCISE_ACTIVITY
							.equals(mCourseMain.getViewType())
					|| Constants.COURSE_COLLECT_EXERCISE_ACTIVITY
							.equals(mCourseMain.getViewType())) {
				String right = item.getMyAnsiRght();
				// An empty mark means the question is not marked yet, so only the done flag picks
				// the background.
				if ("".equals(right)) {
					if (isDo) {
						view.setBackgroundResource(R.drawable.my_list_center_bg);
					} else {
						view.setBackgroundResource(R.drawable.gray_rect_bg);
					}
				} else {
					if(BaseQuesActivity.rightArr[0].equals(right)){
						view.setBackgroundResource( R.drawable.green_rect_bg);
					}else if(BaseQuesActivity.rightArr[1].equals(right)){
						view.setBackgroundResource(R.drawable.red_rect_bg);
					}else{
						// Any other mark, including null, gets the same background as an answered
						// question.
						view.setBackgroundResource(R.drawable.my_list_center_bg);
					}
				}
			}else{
				// Non-exercise view types ignore the mark and colour only by done state.
				if (isDo) {
					view.setBackgroundResource(R.drawable.my_list_center_bg);
				} else {
					view.setBackgroundResource(R.drawable.gray_rect_bg);
				}
			}
		}

	}
}
