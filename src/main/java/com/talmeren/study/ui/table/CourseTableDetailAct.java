/*
 * Shows the details of one course, which arrives through the launching intent, and lets the user
 * set or cancel a one-shot reminder for it. Each reminder is stored through AlarmDBHelper under
 * the user id and course id, together with a random request code. The same code goes into the
 * PendingIntent given to AlarmManager, so cancelling reads the code back from the database to
 * rebuild a matching PendingIntent. The remind button's label also serves as the state: it decides
 * whether a click opens the time picker or cancels.
 */
package com.talmeren.study.ui.table;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.AlarmDBHelper;
import com.talmeren.study.entitys.CourseTableMain;
import com.talmeren.study.ui.AlarmService;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.view.popu.TimePopupWindow;
import com.talmeren.study.view.wheel.WheelTime;

import java.util.Date;

public class CourseTableDetailAct extends BaseActivity {

	private TextView tv_courseName;
	private TextView tv_classroom;
	private TextView tv_teacher;
	private TextView tv_pitch_number;
	private TextView tv_weeeks;
	private TextView tv_remind;
	private Button btn_remind;
	// 数据库帮助类
	private AlarmDBHelper mAlarmDBHelper;

	private CourseTableMain course;
	private TimePopupWindow popuTime;
	/**
	 * Read from preferences in initWidget and passed to every alarm record call, so records are
	 * kept apart per user.
	 */
	private String userId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.coursre_table_detail_act);
		setBaseTitle("课程表详细");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);

		visibleContentView();

		// Must run before initWidget, which fills the views only when this course is non-null.
		course = (CourseTableMain) getIntentValue();
		initWidget();

	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		mAlarmDBHelper = new AlarmDBHelper(this);
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");

		tv_courseName = (TextView) findViewById(R.id.course_table_detail_act_tv_courseName);
		tv_classroom = (TextView) findViewById(R.id.course_table_detail_act_tv_classroom);
		tv_teacher = (TextView) findViewById(R.id.course_table_detail_act_tv_teacher);
		tv_pitch_number = (TextView) findViewById(R.id.course_table_detail_act_tv_pitch_number);
		tv_weeeks = (TextView) findViewById(R.id.course_table_detail_act_tv_weeeks);
		tv_remind = (TextView) findViewById(R.id.course_table_detail_act_tv_remind);
		btn_remind = (Button) findViewById(R.id.course_table_detail_act_btn_remind);
		Button btn_good = (Button) findViewById(R.id.course_table_detail_act_btn_good);
		Button btn_negative = (Button) findViewById(R.id.course_table_detail_act_btn_negative);

		btn_remind.setOnClickListener(this);
		btn_good.setOnClickListener(this);
		btn_negative.setOnClickListener(this);

		if (null != course) {
			tv_courseName.setText(course.getcName());
			tv_classroom.setText(course.getsName());
			tv_teacher.setText(course.gettName());
			tv_pitch_number.setText(DateUtils.getWeekTime(course.getdWeek()) + course.getSection()
					+ "节");
			tv_weeeks.setText(course.getWeek() + "周");

			// An existing alarm record sets the starting labels, so reopening the screen shows the
			// cancel state and the saved time.
			if (mAlarmDBHelper.exist(userId, course.getId())) {
				String date = mAlarmDBHelper.queryAlarmDate(userId, course.getId());
				tv_remind.setText("(" + date + ")");
				btn_remind.setText(R.string.course_table_detail_btn_cancle);
			} else {
				tv_remind.setText(R.string.course_table_detail_tv_alarm_clock);
				btn_remind.setText(R.string.course_table_detail_btn_set);
			}
		}
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {

		switch (v.getId()) {
		case R.id.base_title_btn_left:
			if (null != popuTime && popuTime.isShowing()) {
				popuTime.dismiss();
			} else {
				finish();
			}
			break;
		case R.id.course_table_detail_act_btn_remind:
			// The label, not a flag, picks the branch: text equal to the set string opens the
			// picker, and any other text cancels.
			String name = btn_remind.getText().toString();
			if (name.equals(getString(R.string.course_table_detail_btn_set))) {
				popuTime = new TimePopupWindow(this, TimePopupWindow.Type.HOURS_MINS);
				popuTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
				// 时间选择后回调
				popuTime.setOnTimeSelectListener(new TimePopupWindow.OnTimeSelectListener() {
					@Override
					public void onTimeSelect(Date date) {

						String dt = WheelTime.dateFormat.format(date);
						String curr = WheelTime.dateFormat.format(new Date());

						// Both times pass through the same formatter and are compared as strings,
						// so a pick that formats to the current value or earlier is rejected with
						// a toast and the popup stays open.
						if (curr.compareTo(dt) < 0) {
							course.setAlarmDate(dt);
							tv_remind.setText("(" + dt + ")");
							btn_remind.setText(R.string.course_table_detail_btn_cancle);

							// 生成9位随机数
							int code = (int) ((Math.random() * 9 + 1) * 100000000);

							// The code is saved with the record so the cancel branch can rebuild
							// the same PendingIntent.
							mAlarmDBHelper.insert(userId, course, code);

							Intent intent = new Intent(CourseTableDetailAct.this,
									AlarmService.class);
							intent.putExtra("name", course.getcName());
							intent.putExtra("courseId", course.getId());
							// 创建PendingIntent对象
							PendingIntent sender = PendingIntent.getService(CourseTableDetailAct.this, code,
									intent, 0);
							AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
							// RTC_WAKEUP fires at the picked wall-clock time even while the device
							// sleeps.
							am.set(AlarmManager.RTC_WAKEUP, date.getTime(), sender);

							popuTime.dismiss();
						} else {
							ToastShortMessage("不能小于当前时间");
						}
					}
				});
			} else { // 取消
				btn_remind.setText(R.string.course_table_detail_btn_set);
				tv_remind.setText(R.string.course_table_detail_tv_alarm_clock);
				// The code must be read before delete, since delete removes the record that holds
				// it.
				int code = mAlarmDBHelper.queryAlarmCode(userId, course.getId());
				mAlarmDBHelper.delete(userId, course.getId());

				Intent intent = new Intent(this, AlarmService.class);

				// 创建PendingIntent对象
				PendingIntent sender = PendingIntent.getService(CourseTableDetailAct.this, code, intent, 0);
				AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
				am.cancel(sender);
			}
			break;
		case R.id.course_table_detail_act_btn_good:
			ToastShortMessage("开发中");
			break;
		case R.id.course_table_detail_act_btn_negative:
			ToastShortMessage("开发中");
			break;
		}
		// The base handler runs after every case, including after finish().
		super.btnOnClick(v, leftBtn);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key, not only back, closes an open time picker and is consumed; otherwise the base
		// handling applies.
		if (null != popuTime && popuTime.isShowing()) {
			popuTime.dismiss();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

}
