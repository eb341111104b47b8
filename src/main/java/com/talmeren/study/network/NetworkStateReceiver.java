/*
 * Forwards each connectivity broadcast to a list of observers. Each observer gets onConnect with
 * the current network type, or onDisConnect. The list is static and shared by every receiver
 * instance. An observer therefore stays registered across broadcasts until it is removed
 * explicitly.
 */
package com.talmeren.study.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;

/**
 * 网络状态广播接收器（在 AndroidManifest 中注册 android.net.conn.CONNECTIVITY_CHANGE），
 * 网络连上或断开时通知所有注册的 NetChangeObserver
 */
public class NetworkStateReceiver extends BroadcastReceiver {

	public static final String ANDROID_NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

	/**
	 * Touched by registerObserver, removeRegisterObserver and onReceive; nothing here synchronizes
	 * access.
	 */
	private static ArrayList<NetChangeObserver> netChangeObserverArrayList = new ArrayList<NetChangeObserver>();

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any other action delivered to this receiver is ignored.
		if (!ANDROID_NET_CHANGE_ACTION.equals(intent.getAction())) {
			return;
		}
		// Availability and type are read once before the loop, so every observer sees the same
		// snapshot.
		boolean available = NetWorkUtil.isNetworkAvailable(context);
		NetWorkUtil.netType type = NetWorkUtil.getAPNType(context);
		// 观察者在回调里可能注销自己，所以遍历一份副本
		for (NetChangeObserver observer : new ArrayList<NetChangeObserver>(
				netChangeObserverArrayList)) {
			if (available) {
				observer.onConnect(type);
			} else {
				observer.onDisConnect();
			}
		}
	}

	/**
	 * 注册网络连接观察者
	 */
	public static void registerObserver(NetChangeObserver observer) {
		// Duplicates are detected by equals, so an observer registered twice is still called only
		// once per broadcast.
		if (!netChangeObserverArrayList.contains(observer)) {
			netChangeObserverArrayList.add(observer);
		}
	}

	/**
	 * 注销网络连接观察者
	 */
	public static void removeRegisterObserver(NetChangeObserver observer) {
		// Removing an observer that was never registered does nothing.
		netChangeObserverArrayList.remove(observer);
	}
}
