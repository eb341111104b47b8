/*
 * Finds the year, month, day, hour and minute WheelViews inside a given view and moves values
 * between them and calendar fields. Each wheel's index is an offset: year index 0 is START_YEAR,
 * month and day indexes are one less than the number shown, and hour and minute indexes equal it.
 * The day count follows the chosen year and month. setPicker rebuilds the day wheel after setting
 * the month, and wheel changes to year or month rebuild it again.
 */
package com.talmeren.study.view.wheel;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.view.View;

import com.talmeren.study.R;
import com.talmeren.study.view.popu.TimePopupWindow;

/**
 * WheelTime：年、月、日、时、分五个滚轮组成的时间选择，按Type只显示其中几个。
 * 隐藏的滚轮仍保留setPicker给的值，getTime总是返回完整的"yyyy-MM-dd HH:mm"。
 */
public class WheelTime {
	/**
	 * Its pattern matches the string getTime builds, so that string can be parsed back into a
	 * Date.
	 */
	public static DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
	private static final int START_YEAR = 1990;
	private static final int END_YEAR = 2100;

	private View view;
	private WheelView wv_year;
	private WheelView wv_month;
	private WheelView wv_day;
	private WheelView wv_hours;
	private WheelView wv_mins;
	private TimePopupWindow.Type type;

	public WheelTime(View view, TimePopupWindow.Type type) {
		this.view = view;
		this.type = type;
		wv_year = (WheelView) view.findViewById(R.id.wheel_year);
		wv_month = (WheelView) view.findViewById(R.id.wheel_month);
		wv_day = (WheelView) view.findViewById(R.id.wheel_day);
		wv_hours = (WheelView) view.findViewById(R.id.wheel_hour);
		wv_mins = (WheelView) view.findViewById(R.id.wheel_min);

		// The year wheel shows plain numbers and does not wrap; the other wheels use two digits
		// and wrap.
		wv_year.setAdapter(new NumericWheelAdapter(START_YEAR, END_YEAR, null));
		wv_year.setLabel("年");
		wv_month.setAdapter(new NumericWheelAdapter(1, 12, "%02d"));
		wv_month.setLabel("月");
		wv_month.setCyclic(true);
		// The day wheel gets its adapter later in updateDays, once year and month are known.
		wv_day.setLabel("日");
		wv_day.setCyclic(true);
		wv_hours.setAdapter(new NumericWheelAdapter(0, 23, "%02d"));
		wv_hours.setLabel("时");
		wv_hours.setCyclic(true);
		wv_mins.setAdapter(new NumericWheelAdapter(0, 59, "%02d"));
		wv_mins.setLabel("分");
		wv_mins.setCyclic(true);

		// 年或月改变时，日的天数跟着改变
		OnWheelChangedListener dayCountListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
				updateDays();
			}
		};
		wv_year.addChangingListener(dayCountListener);
		wv_month.addChangingListener(dayCountListener);

		switch (type) {
		case ALL:
			break;
		case YEAR_MONTH_DAY:
			wv_hours.setVisibility(View.GONE);
			wv_mins.setVisibility(View.GONE);
			break;
		case HOURS_MINS:
			wv_year.setVisibility(View.GONE);
			wv_month.setVisibility(View.GONE);
			wv_day.setVisibility(View.GONE);
			break;
		case MONTH_DAY_HOUR_MIN:
			wv_year.setVisibility(View.GONE);
			break;
		}
	}

	/**
	 * @param month
	 *            0-11，与Calendar.MONTH相同
	 */
	public void setPicker(int year, int month, int day, int h, int m) {
		wv_year.setCurrentItem(year - START_YEAR);
		wv_month.setCurrentItem(month);
		// Must come after the month and before the day; otherwise the day index would be fitted to
		// the previous month's range.
		updateDays();
		wv_day.setCurrentItem(day - 1);
		wv_hours.setCurrentItem(h);
		wv_mins.setCurrentItem(m);
	}

	private void updateDays() {
		Calendar c = Calendar.getInstance();
		// clear() drops the current time fields, so only year, month and day 1 are set before the
		// month's largest day is read; February of a leap year gives 29 items.
		c.clear();
		c.set(START_YEAR + wv_year.getCurrentItem(), wv_month.getCurrentItem(), 1);
		wv_day.setAdapter(new NumericWheelAdapter(1, c.getActualMaximum(Calendar.DAY_OF_MONTH), "%02d"));
	}

	/**
	 * @return "yyyy-MM-dd HH:mm"，可用dateFormat解析
	 */
	public String getTime() {
		// Indexes convert back by adding START_YEAR to the year and 1 to month and day, while hour
		// index 9 and minute index 5 give 09:05.
		return String.format("%d-%02d-%02d %02d:%02d", START_YEAR + wv_year.getCurrentItem(),
				wv_month.getCurrentItem() + 1, wv_day.getCurrentItem() + 1, wv_hours.getCurrentItem(),
				wv_mins.getCurrentItem());
	}
}
