/*
 * Reports whether external storage is mounted.
 */
package com.talmeren.study.utils;

import android.os.Environment;

/**
 * 判断SD卡是否存在
 * 
 */
public class SdCardUtils {
	/**
	 * Captured once when the class loads, while isSdCardMounted queries the current state on each
	 * call.
	 */
	public static String SD_STATE = Environment.getExternalStorageState();

	public static boolean isSdCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
