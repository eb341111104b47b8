/*
 * Timed attention check. onBuilding shows one random phrase from arr, watches the input field and
 * starts a 15 second countdown shown in the red title. A button click cancels the countdown and
 * notifies the DialogBase listener, and the caller can then ask getInputContent whether the typed
 * text matches. If the countdown ends first, the dialog dismisses itself and reports openTimes
 * through the QuesMonitorDialog listener.
 */
package com.talmeren.study.common.dialogs;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.utils.DateUtils;
import com.talmeren.study.utils.DensityUtils;

public class MonitorDialog extends DialogBase {
	private String arr[] =  {"饱学之士","博学多才","才疏学浅","好学不倦","家学渊源","持之以恒","学贯中西","牙牙学语","学而不厌","学富五车",
			                "勤学好问","品学兼优","全神贯注","学识渊博","好好学习","天天向上","刻苦学习","不耻下问","兢兢业业","水滴石穿","争分夺秒"};
	private TextView tv_content;
	private EditText et_content;
	/**
	 * Result codes returned by getInputContent.
	 */
	public static int EMPTY = 10;
	public static int ERROR = 11;
	public static int SUCCESS = 12;
	private MonitorDownTimer mMonitorDownTimer;
	private QuesMonitorDialog.OnMonitorBtnListener listener;
	
	public CharSequence inputText = "";//监听字符数

	private boolean hasNegative;
	
	private int openTimes = 1;
	/**
	 * Countdown length in seconds. It is multiplied by 1000 for both the timer and the starting
	 * title.
	 */
	private long surplusTime = 15;

	public MonitorDialog(Context context,boolean hasNegative,int openTimes,QuesMonitorDialog.OnMonitorBtnListener listener) {
		super(context);
		this.hasNegative = hasNegative;
		this.listener = listener;
		this.openTimes = openTimes;
	}

	@Override
	protected void onBuilding() {
		super.setTitle(DateUtils.formatLongToTimeSecondStr(Long.valueOf(surplusTime*1000)));
		int width = DensityUtils.dip2px(mainContext, 260);
		super.setWidth(width);
		super.setView(LayoutInflater.from(mainContext).inflate(
				R.layout.dialog_monitor, null));
		super.setNamePositiveButton("确定");
		if (hasNegative)
			super.setNameNegativeButton("取消");
		getTitleTextView().setTextColor(mainContext.getResources().getColor(R.color.red));		
		tv_content = (TextView)getView().findViewById(R.id.dialog_monitor_tv_content);
		et_content = (EditText)getView().findViewById(R.id.dialog_monitor_et_content);
		
		// Math.random() is below 1, so the index spans 0 to 20 for the 21 phrases. For example,
		// 0.5 gives 10.5, which is cast to 10.
		int random = (int) (Math.random()*arr.length);
		tv_content.setText(arr[random]);
		et_content.addTextChangedListener(getEditWatcherListner());
		
		mMonitorDownTimer = new MonitorDownTimer(surplusTime*1000, 1000);
		mMonitorDownTimer.start();
	}
	
	@Override
	protected boolean OnClickPositiveButton() {
		mMonitorDownTimer.cancel();
		if (onSuccessListener != null) {
			onSuccessListener.onClick(this, 1);
		}
		// Returns false, unlike DialogConfirm, DialogDownLoad and DialogReader, after first
		// stopping the countdown.
		return false;
	}
	
	/**
	 * Both texts are trimmed before they are compared. Empty input gives EMPTY, an exact match
	 * such as " 好好学习 " against 好好学习 gives SUCCESS, and anything else gives ERROR. onBuilding must
	 * have run first.
	 */
	public int getInputContent(){
		String et_input = et_content.getText().toString().trim();
		String content = tv_content.getText().toString().trim();
		return "".equals(et_input)?EMPTY:et_input.equals(content)?SUCCESS:ERROR;
	}

	@Override
	protected void OnClickNegativeButton() {
		mMonitorDownTimer.cancel();
		if (onFinishListener != null) {
			onFinishListener.onClick(this, 1);
		}
	}

	@Override
	protected void onDismiss() {
		mMonitorDownTimer.cancel();
	}
	
	private class MonitorDownTimer extends CountDownTimer{

		public MonitorDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String timeStr = DateUtils.formatLongToTimeSecondStr(millisUntilFinished);
			getTitleTextView().setText(timeStr);
		}

		@Override
		public void onFinish() {
			getTitleTextView().setText("00:00");
			// With no listener the dialog stays open showing 00:00. Otherwise it is dismissed
			// before countDown receives openTimes.
			if (listener != null) {
				dismiss();
				listener.countDown(openTimes);
			}
		}
		
	}
	
	private TextWatcher getEditWatcherListner() {// 编辑内容
		return new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				inputText = s;
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		};
	}

}
