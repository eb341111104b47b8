/*
 * Stand-in for the Tencent XG push SDK's XGPushConfig, which can't be had here (see
 * XGPushBaseReceiver). Debug mode makes the receiver log every push it is handed.
 */
package com.tencent.android.tpush;

import android.content.Context;

public class XGPushConfig {

	static boolean debug;

	public static void enableDebug(Context context, boolean debug) {
		XGPushConfig.debug = debug;
	}
}
