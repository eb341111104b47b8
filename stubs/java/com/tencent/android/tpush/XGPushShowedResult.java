/*
 * Stand-in for the Tencent XG push SDK's XGPushShowedResult, which can't be had here (see
 * XGPushBaseReceiver): a notification now on screen, read from the broadcast's extras.
 */
package com.tencent.android.tpush;

import android.content.Intent;

public class XGPushShowedResult {

	private final long msgId;

	XGPushShowedResult(Intent intent) {
		msgId = intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0);
	}

	public long getMsgId() {
		return msgId;
	}
}
