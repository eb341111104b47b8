/*
 * Reads the system's active network to answer two questions: is it connected, and what kind is it.
 * Both go through getActiveNetworkInfo, which yields null when the connectivity service or an
 * active network is missing. Both treat null as no network.
 */
package com.talmeren.study.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态工具
 */
public class NetWorkUtil {

	/** 网络类型：wifi、移动网络的 net 与 wap 接入点、无网络 */
	public static enum netType {
		wifi, CMNET, CMWAP, noneNet
	}

	/**
	 * 是否有可用的网络连接
	 */
	public static boolean isNetworkAvailable(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		// Having an active network is not enough; isConnected is false while the network is still
		// connecting.
		return info != null && info.isConnected();
	}

	/**
	 * 当前网络的类型
	 */
	public static netType getAPNType(Context context) {
		NetworkInfo info = getActiveNetworkInfo(context);
		if (info == null) {
			return netType.noneNet;
		}
		int type = info.getType();
		if (type == ConnectivityManager.TYPE_WIFI) {
			return netType.wifi;
		} else if (type == ConnectivityManager.TYPE_MOBILE) {
			String extra = info.getExtraInfo();
			// Mobile networks are split by the access point's extra info. Any text containing
			// "wap" in any letter case, such as "cmwap" or "3GWAP", gives CMWAP. Null or any other
			// text gives CMNET.
			if (extra != null && extra.toLowerCase().contains("wap")) {
				return netType.CMWAP;
			}
			return netType.CMNET;
		}
		// Any other type, such as ethernet or bluetooth, is reported as noneNet even when
		// connected.
		return netType.noneNet;
	}

	private static NetworkInfo getActiveNetworkInfo(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		return manager == null ? null : manager.getActiveNetworkInfo();
	}
}
