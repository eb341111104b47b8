/*
 * A full-width popup that animates in from the bottom and holds a WheelTime picker built from the
 * popu_time layout. The constructor sets the wheels to the current time, and the Date overload of
 * showAtLocation resets them before each showing. Submit parses the wheels' text with
 * WheelTime.dateFormat and passes the Date to the listener. The window stays open unless the
 * listener dismisses it, while cancel dismisses at once.
 */
package com.talmeren.study.view.popu;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.talmeren.study.R;
import com.talmeren.study.view.wheel.WheelTime;

/**
 * TimePopupWindow：从底部弹出的时间选择窗口(popu_time)。
 * 点"确定"把选中的时间交给OnTimeSelectListener，是否关闭由监听者决定；点"取消"关闭。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {

	/** 显示哪些滚轮 */
	public enum Type {
		ALL, YEAR_MONTH_DAY, HOURS_MINS, MONTH_DAY_HOUR_MIN
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	private View rootView;
	private WheelTime wheelTime;
	private View btnSubmit, btnCancel;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// 有背景时点窗口外面才会关闭
		setBackgroundDrawable(new ColorDrawable(0x00000000));
		setOutsideTouchable(true);
		setAnimationStyle(R.style.popWindwow_bottom_in);

		rootView = LayoutInflater.from(context).inflate(R.layout.popu_time, null);
		btnSubmit = rootView.findViewById(R.id.btnSubmit);
		btnSubmit.setOnClickListener(this);
		btnCancel = rootView.findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(this);

		View timepickerview = rootView.findViewById(R.id.timepicker);
		wheelTime = new WheelTime(timepickerview, type);
		// The wheels start at the current time, so a plain showAtLocation without a Date still
		// shows real values.
		setPickerTime(new Date());

		setContentView(rootView);
	}

	private void setPickerTime(Date date) {
		Calendar calendar = Calendar.getInstance();
		if (date != null) {
			calendar.setTime(date);
		}
		// Calendar.MONTH is 0-based, which is the month index setPicker expects.
		wheelTime.setPicker(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.HOUR_OF_DAY),
				calendar.get(Calendar.MINUTE));
	}

	/**
	 * 显示窗口，滚轮停在date(为null时为当前时间)
	 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		setPickerTime(date);
		showAtLocation(parent, gravity, x, y);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener timeSelectListener) {
		this.timeSelectListener = timeSelectListener;
	}

	@Override
	public void onClick(View v) {
		if (v == btnCancel) {
			dismiss();
			return;
		}
		// Any click that is not cancel counts as submit; with no listener set it does nothing and
		// the window stays open.
		if (timeSelectListener != null) {
			try {
				Date date = WheelTime.dateFormat.parse(wheelTime.getTime());
				timeSelectListener.onTimeSelect(date);
			} catch (ParseException e) {
				// A parse failure is only logged, and the listener is not called.
				e.printStackTrace();
			}
		}
	}
}
