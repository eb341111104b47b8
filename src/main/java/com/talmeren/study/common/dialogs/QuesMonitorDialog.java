/*
 * Timed quiz dialog. onCreate picks a random question from list, shows its name as HTML, lists its
 * '#'-separated options and adds one equal-width button per option, then starts a 15 second
 * countdown in the title. Tapping any button cancels the countdown, dismisses the dialog and
 * passes the view and the trimmed stored answer to the listener, which decides the result. If time
 * runs out first, the listener's countDown gets openTimes instead.
 */
package com.talmeren.study.common.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.entitys.personal.QuesMain;
import com.talmeren.study.utils.DateUtils;

import java.util.List;

public class QuesMonitorDialog extends Dialog {

	private List<QuesMain> list;
	private Context mContext;
	private TextView tv_title;
	private String answer;
	private MonitorDownTimer mMonitorDownTimer;
	
	private OnMonitorBtnListener listener;
	
	private int openTimes = 1;
	private long surplusTime = 15;

	/**
	 * Callback shared with MonitorDialog, which uses only countDown.
	 */
	public interface OnMonitorBtnListener {
		public void onClick(View v, String answer);
		
		public void countDown(int openTimes);
	}

	public QuesMonitorDialog(Context context, List<QuesMain> list,int openTimes,
			OnMonitorBtnListener listener) {
		super(context, R.style.alert);
		this.list = list;
		this.mContext = context;
		this.listener = listener;
		this.openTimes = openTimes;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ques_monitor_dialog);

		tv_title = (TextView) findViewById(R.id.ques_monitor_dialog_tv_title);
		TextView tv_ques = (TextView) findViewById(R.id.ques_monitor_dialog_tv_ques);
		TextView tv_content = (TextView) findViewById(R.id.ques_monitor_dialog_tv_content);
		LinearLayout linear_bottom = (LinearLayout) findViewById(R.id.ques_monitor_dialog_linear_bottom);

		// list must hold at least one question, because an empty list still asks for index 0.
		int random = (int) (Math.random() * list.size());
		final QuesMain mQuesMain = list.get(random);
		Spanned quesName = Html.fromHtml(mQuesMain.getName());
		tv_ques.setText(quesName);

		String options = mQuesMain.getOptions();
		// For options "A. one#B. two" the loop below builds buttons labelled A and B, tagged "A#"
		// and "B#" followed by the question id. It also builds a content text that puts each
		// option on its own line.
		String[] arr = options.split("#");
		
		String ans = mQuesMain.getAnswer();
		answer = null != ans?ans.trim():"";
		
		String content = "";
		for (int i = 0; i < arr.length; i++) {
			LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(
					0, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
			String option = arr[i].trim();
			content += option+"\n\r";
			
			String select = "";
			if (!"".equals(option)) {
				// An empty option yields a button with no label.
				select = "" + option.charAt(0);
			}

			Button btn = new Button(mContext);
			btn.setGravity(android.view.Gravity.CENTER);
			btn.setText(select);
			btn.setTag(select + "#" + mQuesMain.getId());
			btn.setTextColor(Color.RED);
			btn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					mMonitorDownTimer.cancel();
					if (listener != null) {
						QuesMonitorDialog.this.dismiss();
						// The listener gets the question's stored answer, not the tapped option;
						// the tapped option is only available through v.
						listener.onClick(v, answer);
					}
				}
			});

			// A single option takes the first branch and gets the left-button background. Only the
			// last of several buttons has no right margin.
			if (i == 0) {
				mParams.rightMargin = 1;
				btn.setBackgroundResource(R.drawable.base_dialog_left_btn);
			} else if (i == arr.length - 1) {
				btn.setBackgroundResource(R.drawable.base_dialog_right_btn);
			} else {
				mParams.rightMargin = 1;
				btn.setBackgroundResource(R.drawable.base_dialog_middle_btn);
			}
			linear_bottom.addView(btn, mParams);
		}

		tv_content.setText(content);
		tv_title.setText(DateUtils.formatLongToTimeSecondStr(Long.valueOf(surplusTime*1000)));
		mMonitorDownTimer = new MonitorDownTimer(surplusTime*1000, 1000);
		mMonitorDownTimer.start();
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		// 对话框关闭（包括返回键取消）时停止倒计时，关闭后不再回调countDown
		mMonitorDownTimer.cancel();
	}
	
	private class MonitorDownTimer extends CountDownTimer{

		public MonitorDownTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			String timeStr = DateUtils.formatLongToTimeSecondStr(millisUntilFinished);
			tv_title.setText(timeStr);
		}

		@Override
		public void onFinish() {
			tv_title.setText("00:00");
			if (QuesMonitorDialog.this.listener != null) {
				QuesMonitorDialog.this.dismiss();
				QuesMonitorDialog.this.listener.countDown(openTimes);
			}
		}
		
	}

}
