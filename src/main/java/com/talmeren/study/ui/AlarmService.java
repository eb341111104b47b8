/*
 * On each start, alerts the user that a class is about to begin and shows a confirmation dialog
 * over other apps. Settings in the application store decide whether it vibrates and plays the
 * default notification sound, and both are gated by the master switch. The intent's name is added
 * to the message. The OK button deletes the stored reminder for the intent's courseId and cancels
 * its pending alarm, using the alarm code saved for that user and course.
 */
package com.talmeren.study.ui;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;
import android.os.Vibrator;
import android.view.WindowManager;

import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.AlarmDBHelper;
import com.talmeren.study.utils.ApplicationVar;

import java.io.IOException;

/**
 * 闹钟提示框
 */
public class AlarmService extends Service {

	private AlarmDBHelper mAlarmDBHelper;// 课程提醒
	private ApplicationVar appvar;
	/**
	 * Read again on every start and used when OK is clicked.
	 */
	private String userId;
	
	/**
	 * Shared by all starts, so OK on any dialog, or onDestroy, stops whichever vibration is
	 * current.
	 */
	private Vibrator vibrator;// 震动
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		appvar = (ApplicationVar) getApplication();
		mAlarmDBHelper = new AlarmDBHelper(this);
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		// 取得配置信息
		boolean newMsgAll = appvar.GetValue(Constants.NEW_MSG_ALL, true);// 新消息总开关
		boolean newMsgVoice = appvar.GetValue(Constants.NEW_MSG_VOICE, true);// 新消息声音
		boolean newMsgShake = appvar.GetValue(Constants.NEW_MSG_SHAKE, true);// 新消息震动
		if (newMsgAll) {
			if (newMsgShake) {
				vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				long pattern[] = { 100, 400, 100, 400 }; // 停止 开启 停止 开启
				// The first entry is the delay before vibrating: wait 100 ms, vibrate 400, pause
				// 100, vibrate 400, about one second in all; repeat index -1 plays it once.
				vibrator.vibrate(pattern, -1);
			}
			if (newMsgVoice) {
				try {
					Uri uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					MediaPlayer mMediaPlayer = new MediaPlayer();
					mMediaPlayer.setDataSource(AlarmService.this, uri);
					final AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
					// With the notification stream muted, the player is released without playing.
					if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {
						mMediaPlayer.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);
						mMediaPlayer.setLooping(false);
						// Prepared synchronously; since looping is off, the completion listener
						// releases the player after one play.
						mMediaPlayer.prepare();
						// 播放完释放播放器
						mMediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
							@Override
							public void onCompletion(MediaPlayer player) {
								player.release();
							}
						});
						mMediaPlayer.start();
					} else {
						mMediaPlayer.release();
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
		String message = "上课时间到了,\n\r请做好上课准备!";
		String name = null;
		// Each start's dialog clears the course it names, though a later start comes before its OK.
		final String courseId = intent != null ? intent.getStringExtra("courseId") : null;
		if (intent != null) {
			name = intent.getStringExtra("name");
			if (name != null && !"".equals(name)) {
				message = "【"+name+"】"+message;
			}
		}
		DialogConfirm dialog = new DialogConfirm(AlarmService.this, message,false, "上课提醒");
		
		dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss();
				if (vibrator != null) {
					vibrator.cancel();
				}
				// 删除 服务唤醒
				if (courseId != null) {
					// The alarm code must be read before delete removes the row that holds it.
					int alarmCode =  mAlarmDBHelper.queryAlarmCode(userId,courseId);
					mAlarmDBHelper.delete(userId,courseId);
					// 取消过去的闹钟
					Intent mIntent = new Intent(AlarmService.this, AlarmService.class);
					// The same request code and an intent for the same class match the
					// PendingIntent that scheduled the alarm; extras are not part of that match,
					// so cancel removes it.
					PendingIntent sender = PendingIntent.getService(AlarmService.this, alarmCode, mIntent, 0);
					AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
					am.cancel(sender);
				}
			}
		});
		// 设置点击按钮区外，对话框显示事件处理---按钮区外点击无效
		dialog.setCanceledOnTouchOutside(false);
		// A system alert window type lets the dialog appear from a service, which has no activity
		// window of its own.
		dialog.getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
		dialog.show();
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops any vibration still running when the service is destroyed.
		if (vibrator != null) {
			vibrator.cancel();
		}
		vibrator = null;
	};
}
