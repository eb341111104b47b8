/*
 * Suppresses repeated clicks with one static timestamp shared by all callers.
 */
package com.talmeren.study.utils;

public class CommonUtils {

	private static long lastClickTime;

	/**
	 * 判断是否重复点击
	 * 
	 * @return
	 */
	public static boolean isFastDoubleClick(long interval) {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Rejected clicks keep the old timestamp: with interval 500, clicks at 1000, 1300 and 1600
		// ms give false, true, false.
		if (0 < timeD && timeD < interval) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

}
