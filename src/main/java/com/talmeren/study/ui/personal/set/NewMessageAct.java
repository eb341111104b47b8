/*
 * Lets the user choose how new messages alert them: a master switch plus separate ringtone and
 * vibration switches, each saved through appvar under its own Constants key. initWidget restores
 * the three saved states, all defaulting to on, then attaches listeners that save each change. The
 * master switch overwrites both sub-switches and their saved values, while each sub-switch
 * recomputes the master from the two current button states via setAllToggleButtonState. Turning a
 * sub-switch on also gives a preview, playing the system notification sound once or vibrating
 * once; onStop cancels a vibration still running.
 */
package com.talmeren.study.ui.personal.set;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.view.toggleBtn.ToggleButton;

import java.io.IOException;

public class NewMessageAct extends BaseActivity {
	private ToggleButton ToggleBtn_all; // 消息提醒总开关
	private ToggleButton voice_ToggleBtn; // 铃声提醒开关
	private ToggleButton shake_ToggleBtn; // 震动提醒开关

	/**
	 * Kept as a field rather than a local so onStop can cancel a vibration started by the shake
	 * switch; it stays null until that switch is first turned on.
	 */
	private Vibrator vibrator; // 震动声明
	private Ringtone ring; // 铃声声明

	 @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.new_message_act);
		setBaseTitle(R.string.my_text_new_message_tv_notice);
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		setMainBackground(R.color.light_gray);
		visibleContentView();
		// initWidget looks up the toggle views by id, so it runs only after the content layout
		// above has been set.
		initWidget();
	}

	/**
	 * 初始化控件
	 */
	private void initWidget() {
		boolean open_all = appvar.GetValue(Constants.NEW_MSG_ALL, true);
		boolean open_voice = appvar.GetValue(Constants.NEW_MSG_VOICE, true);
		boolean open_shake = appvar.GetValue(Constants.NEW_MSG_SHAKE, true);

		ToggleBtn_all = (ToggleButton) findViewById(R.id.new_message_act_ToggleBtn_all);
		voice_ToggleBtn = (ToggleButton) findViewById(R.id.new_message_act_ToggleBtn_voice);
		shake_ToggleBtn = (ToggleButton) findViewById(R.id.new_message_act_ToggleBtn_shake);

		// 设置开关图标状态
		setToggleButton(open_all, ToggleBtn_all);
		// The listeners are attached only after these calls, so restoring the saved states cannot
		// reach them and neither saves values nor plays a preview.
		setToggleButton(open_voice, voice_ToggleBtn);
		setToggleButton(open_shake, shake_ToggleBtn);

		// 消息提醒总开关
		ToggleBtn_all.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				// All three keys get the same value, so turning the master off also records
				// ringtone and vibration as off, and turning it on enables both again whatever
				// they were before.
				appvar.saveValue(Constants.NEW_MSG_ALL, on);
				appvar.saveValue(Constants.NEW_MSG_VOICE, on);
				appvar.saveValue(Constants.NEW_MSG_SHAKE, on);
				if (on) { // on等于true是开启状态，反之关闭状态
					voice_ToggleBtn.setToggleOn();
					shake_ToggleBtn.setToggleOn();
				} else {
					voice_ToggleBtn.setToggleOff();
					shake_ToggleBtn.setToggleOff();
				}
			}
		});
		// 铃声提醒开关监听
		voice_ToggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {
			@Override
			public void onToggle(boolean on) {
				appvar.saveValue(Constants.NEW_MSG_VOICE, on);
				// Runs after saving so the master reflects the new combination; for example,
				// ringtone off while vibration is on still leaves the master on.
				setAllToggleButtonState(); // 设置总开关状态
				if (on) {
					try {
						// 播放系统通知音
						Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION); // 获得系统默认通知音的Uri
						// The player is released either by the completion listener once playback
						// ends or right away in the zero-volume branch below.
						MediaPlayer mp = new MediaPlayer();

						mp.setDataSource(NewMessageAct.this, notification);

						// 创建一个管理声音的对象AudioManager
						AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);// 获得音频服务
						// Plays only when the notification stream volume is above zero, and is
						// released when done; at zero it is released without being started.
						if (mAudioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) { // 非静音模式，正常播放
							mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION); // 设置流媒体类型
							mp.setLooping(false); // 不循环播放
							mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
								@Override
								public void onCompletion(MediaPlayer player) {
									player.release();
								}
							});
							// prepare loads the source synchronously and has to come before start.
							mp.prepare();
							mp.start();
						} else {
							mp.release();
						}
					} catch (IllegalArgumentException e) {
						e.printStackTrace();
					} catch (SecurityException e) {
						e.printStackTrace();
					} catch (IllegalStateException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
		// 震动提醒开关监听
		shake_ToggleBtn.setOnToggleChanged(new ToggleButton.OnToggleChanged() {

			@Override
			public void onToggle(boolean on) {
				appvar.saveValue(Constants.NEW_MSG_SHAKE, on);
				setAllToggleButtonState(); // 设置总开关状态
				if (on) {
					vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE); // 获取震动服务
					// Android reads the pattern as alternating off and on durations in
					// milliseconds: wait 100, vibrate 400, pause 100, vibrate 400, about one
					// second in all.
					long[] pattern = { 100, 400, 100, 400 }; // 自定义震动模式
					vibrator.vibrate(pattern, -1);// 按模式震动，不重复
				}
			}
		});
	}

	/**
	 * 设置开关图标状态
	 * 
	 * @param open_onOff
	 *            true亮状态false暗状态
	 * @param mToggleButton
	 *            开关控件
	 */
	private void setToggleButton(boolean open_onOff, ToggleButton mToggleButton) {
		if (open_onOff) {
			mToggleButton.setToggleOn();
		} else {
			mToggleButton.setToggleOff();
		}
	}

	/**
	 * 设置总开关图标状态
	 */
	private void setAllToggleButtonState() {
		// Reads the buttons' current states rather than the saved values, and writes NEW_MSG_ALL
		// together with the master button so the stored value and the screen stay in step.
		boolean voiceOn = voice_ToggleBtn.getToggleState();
		boolean shakeOn = shake_ToggleBtn.getToggleState();
		if (!voiceOn && !shakeOn) { // 如果铃声开关和震动开关 都是关闭状态
			ToggleBtn_all.setToggleOff();
			appvar.saveValue(Constants.NEW_MSG_ALL, false);
		} else { // 只要铃声开关 或者震动开关 其中一个开启 设置总开关为开启状态
			ToggleBtn_all.setToggleOn();
			appvar.saveValue(Constants.NEW_MSG_ALL, true);
		}
	}

	/** 当Activity不可见的时候停止震动和铃声 */
	@Override
	protected void onStop() {
		super.onStop();
		// Null until the vibration switch has been turned on in this screen, so the check avoids
		// calling cancel when nothing was started.
		if (vibrator != null)
			vibrator.cancel();
		if (ring != null)
			ring.stop();
	}

	/** 标题栏按钮点击，统一按左侧返回按钮处理 */
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		super.btnOnClick(v, true);
	}
}
