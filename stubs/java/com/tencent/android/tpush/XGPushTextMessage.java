/*
 * Stand-in for the Tencent XG push SDK's XGPushTextMessage, which can't be had here (see
 * XGPushBaseReceiver): a message passed through to the app without a notification, read from the
 * broadcast's extras.
 */
package com.tencent.android.tpush;

import android.content.Intent;

/**
 * The SDK's message also gives custom content; this one carries only the title and content.
 */
public class XGPushTextMessage {

	private final String title;
	private final String content;

	XGPushTextMessage(Intent intent) {
		title = intent.getStringExtra(XGPushBaseReceiver.EXTRA_TITLE);
		content = intent.getStringExtra(XGPushBaseReceiver.EXTRA_CONTENT);
	}

	public String getTitle() {
		return title;
	}

	public String getContent() {
		return content;
	}
}
