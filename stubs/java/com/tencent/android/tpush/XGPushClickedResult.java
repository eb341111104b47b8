/*
 * Stand-in for the Tencent XG push SDK's XGPushClickedResult, which can't be had here (see
 * XGPushBaseReceiver): the notification the user tapped, read from the broadcast's extras.
 */
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * The SDK's clicked result also gives custom content and the activity name; this one carries only
 * the id, title and content from the broadcast.
 */
public class XGPushClickedResult {

	private final long msgId;
	private final String title;
	private final String content;

	XGPushClickedResult(Intent intent) {
		msgId = intent.getLongExtra(XGPushBaseReceiver.EXTRA_MSG_ID, 0);
		title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
	}

	public long getMsgId() {
		return msgId;
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
