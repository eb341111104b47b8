/*
 * Stand-in for the Tencent XG push SDK (com.tencent.android.tpush, 2.x), which can't be had here:
 * it is a closed SDK that talks to Tencent's push service. Only what the app calls or overrides.
 *
 * The SDK hands everything to the app as a broadcast to this receiver, and so does the stand-in:
 * a push is delivered by broadcasting one of these intents to the app's package.
 *
 * Action ACTION_PUSH_MESSAGE ("com.tencent.android.tpush.action.PUSH_MESSAGE"), a message:
 *   extra "type": "showed"  -> onNotifactionShowedResult (the notification is on screen)
 *                 "clicked" -> onNotifactionClickedResult (the user tapped it)
 *                 "text"    -> onTextMessage (a message passed through without a notification)
 *   extras "msgId" (long), "title" (String), "content" (String).
 * Action ACTION_FEEDBACK ("com.tencent.android.tpush.action.FEEDBACK"), the answer to a call the
 * app made:
 *   extra "type": "register" -> onRegisterResult, "unregister" -> onUnregisterResult,
 *                 "setTag" -> onSetTagResult, "deleteTag" -> onDeleteTagResult;
 *   extras "errorCode" (int, 0 = success), "tagName" (String, for the tag answers).
 */
package com.tencent.android.tpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public abstract class XGPushBaseReceiver extends BroadcastReceiver {

	public static final String ACTION_PUSH_MESSAGE = "com.tencent.android.tpush.action.PUSH_MESSAGE";
	public static final String ACTION_FEEDBACK = "com.tencent.android.tpush.action.FEEDBACK";

	public static final String EXTRA_TYPE = "type";
	public static final String EXTRA_MSG_ID = "msgId";
	public static final String EXTRA_TITLE = "title";
	public static final String EXTRA_CONTENT = "content";
	public static final String EXTRA_ERROR_CODE = "errorCode";
	public static final String EXTRA_TAG_NAME = "tagName";

	public static final String TYPE_SHOWED = "showed";
	public static final String TYPE_CLICKED = "clicked";
	public static final String TYPE_TEXT = "text";
	public static final String TYPE_REGISTER = "register";
	public static final String TYPE_UNREGISTER = "unregister";
	public static final String TYPE_SET_TAG = "setTag";
	public static final String TYPE_DELETE_TAG = "deleteTag";

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		String type = intent.getStringExtra(EXTRA_TYPE);
		if (XGPushConfig.debug) {
			Log.d("XGPush", action + " type=" + type + " msgId=" + intent.getLongExtra(EXTRA_MSG_ID, 0));
		}
		if (ACTION_PUSH_MESSAGE.equals(action)) {
			if (TYPE_SHOWED.equals(type)) {
				onNotifactionShowedResult(context, new XGPushShowedResult(intent));
			} else if (TYPE_CLICKED.equals(type)) {
				onNotifactionClickedResult(context, new XGPushClickedResult(intent));
			} else if (TYPE_TEXT.equals(type)) {
				onTextMessage(context, new XGPushTextMessage(intent));
			}
		} else if (ACTION_FEEDBACK.equals(action)) {
			int errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, 0);
			String tagName = intent.getStringExtra(EXTRA_TAG_NAME);
			if (TYPE_REGISTER.equals(type)) {
				onRegisterResult(context, errorCode, new XGPushRegisterResult());
			} else if (TYPE_UNREGISTER.equals(type)) {
				onUnregisterResult(context, errorCode);
			} else if (TYPE_SET_TAG.equals(type)) {
				onSetTagResult(context, errorCode, tagName);
			} else if (TYPE_DELETE_TAG.equals(type)) {
				onDeleteTagResult(context, errorCode, tagName);
			}
		}
	}

	public abstract void onRegisterResult(Context context, int errorCode, XGPushRegisterResult registerResult);

	public abstract void onUnregisterResult(Context context, int errorCode);

	public abstract void onSetTagResult(Context context, int errorCode, String tagName);

	public abstract void onDeleteTagResult(Context context, int errorCode, String tagName);

	public abstract void onTextMessage(Context context, XGPushTextMessage message);

	public abstract void onNotifactionClickedResult(Context context, XGPushClickedResult clickedResult);

	public abstract void onNotifactionShowedResult(Context context, XGPushShowedResult showedResult);
}
