/*
 * Handles push notifications from the XG push service. When a notification is shown, it may
 * vibrate and play the default notification sound, as the saved preferences allow, and records the
 * message id for the logged-in user in the local database. When a notification is clicked, it
 * opens the home screen if a user id is stored, or the landing screen if none is. The other
 * callbacks are empty or only log.
 */
package com.talmeren.study.ui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Vibrator;
import android.util.Log;

import com.talmeren.study.config.Constants;
import com.talmeren.study.db.DBMsgHelper;
import com.talmeren.study.entitys.personal.MssageMain;
import com.talmeren.study.ui.landing.LandingAct;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushRegisterResult;
import com.tencent.android.tpush.XGPushShowedResult;
import com.tencent.android.tpush.XGPushTextMessage;

import java.io.IOException;
import java.io.Serializable;

/**腾讯 消息推送 专用
 */
public class MessageReceiver extends XGPushBaseReceiver {
	/**
	 * Loaded lazily on click and reloaded on every shown notification; both handlers read the user
	 * id from it.
	 */
	private SharedPreferences preference = null;
	@Override
	public void onDeleteTagResult(Context context, int errorCode, String tagName) {
	}

	/**通知被点击时 跳转指定页面
	 */
	@Override
	public void onNotifactionClickedResult(Context context,
			XGPushClickedResult pushedResult) {
		MssageMain mMssage = new MssageMain();
		mMssage.setContent(pushedResult.getContent());
		mMssage.setId(pushedResult.getMsgId() + "");
		mMssage.setName(pushedResult.getTitle());
		if(preference == null) {
			preference = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,Context.MODE_PRIVATE);
		}
		// The user id decides the target: a non-empty id means a logged-in user, and "" sends the
		// user to LandingAct.
		String userId = preference.getString(Constants.KEY_USER_ID, "");
		if(!"".equals(userId)){
			Intent intent = new Intent(context,HomeGroupAct.class);
			intent.putExtra("intentTag", (Serializable) Constants.HOME_SELECT_HOME); // 跳转到首页
			// NEW_TASK is needed because the activity is started from a receiver context, not from
			// an activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}else{
			Intent intent = new Intent(context,LandingAct.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
	}

	/**通知显示时处理提示音，震动，并记录消息
	 */
	@Override
	public void onNotifactionShowedResult(Context context,
			XGPushShowedResult pushedResult) {
		preference = context.getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,Context.MODE_PRIVATE);
		// The "all" flag gates both vibration and sound; all three default to true when never
		// saved.
		boolean all = preference.getBoolean(Constants.NEW_MSG_ALL, true);
		boolean shake = preference.getBoolean(Constants.NEW_MSG_SHAKE, true);
		boolean voice = preference.getBoolean(Constants.NEW_MSG_VOICE, true);
		if(all){
			if(shake){ 		
				Vibrator mVibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);  
				 // Wait 100 ms, vibrate 400 ms, wait 100 ms, vibrate 400 ms; a repeat index of -1
				 // plays the pattern once.
				 long [] pattern = {100,400,100,400}; // 停止 开启 停止 开启 
				 mVibrator.vibrate(pattern,-1);
			}
			
			if(voice) {
				try {  
					Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
					MediaPlayer mp = new MediaPlayer();
					mp.setDataSource(context, notification); // 装载声音文件
					AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);  
		            // When the notification stream volume is 0, nothing plays and the player is
		            // released at once. Otherwise it is released in onCompletion after one play.
		            if (audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION) != 0) {  
		            	mp.setAudioStreamType(AudioManager.STREAM_NOTIFICATION);   
		            	mp.setLooping(false);// 设置播放一次
		            	mp.prepare();
		            	// 播放完释放播放器
		            	mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
		            		@Override
		            		public void onCompletion(MediaPlayer player) {
		            			player.release();
		            		}
		            	});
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
		 // Recording runs even when alerts are turned off, but only for a stored user id. The
		 // exist check keeps a message id from being inserted twice for the same user.
		 DBMsgHelper  mDBMsgHelper = new DBMsgHelper(context);
		 String userId = preference.getString(Constants.KEY_USER_ID, "");
		 if(!"".equals(userId)){
			 String msg_id = pushedResult.getMsgId()+"";
			 if(!mDBMsgHelper.exist(userId, msg_id)){ // 数据库不存在
				 mDBMsgHelper.insert( userId, msg_id,  DBMsgHelper.READ_ARR[0]);
			 }
		}
	}

	@Override
	public void onRegisterResult(Context context, int errorCode,
			XGPushRegisterResult registerResult) {
	}

	@Override
	public void onSetTagResult(Context context, int errorCode, String tagName) {

	}

	/**获取透传消息
	 */
	@Override
	public void onTextMessage(Context context, XGPushTextMessage message) {
		Log.i("AAA", "收到消息");
	}

	@Override
	public void onUnregisterResult(Context context, int errorCode) {
	}
}
