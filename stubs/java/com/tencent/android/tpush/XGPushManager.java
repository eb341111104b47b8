/*
 * Stand-in for the Tencent XG push SDK's XGPushManager, which can't be had here (see
 * XGPushBaseReceiver). There is no Tencent push service to register with: registering always
 * succeeds, and its answer reaches the app's receiver as the SDK's would, a FEEDBACK broadcast.
 */
package com.tencent.android.tpush;

import android.content.Context;
import android.content.Intent;

public class XGPushManager {

	public static void registerPush(Context context) {
		Intent intent = new Intent(XGPushBaseReceiver.ACTION_FEEDBACK);
		intent.setPackage(context.getPackageName());
		intent.putExtra(XGPushBaseReceiver.EXTRA_TYPE, XGPushBaseReceiver.TYPE_REGISTER);
		intent.putExtra(XGPushBaseReceiver.EXTRA_ERROR_CODE, 0);
		context.sendBroadcast(intent);
	}
}
