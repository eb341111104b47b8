/*
 * Builds a file name from the current time to the millisecond plus a random suffix.
 */
package com.talmeren.study.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Random;

/**
 * 生成唯一的名称
 */
public class UniqueUtils {

	private static final Random RANDOM = new Random();

	/**
	 * 图片文件名（不含扩展名）：当前时间到毫秒，再加 4 位随机数，如 20240305142501123_4821
	 */
	public static String getImageViewUnique() {
		String time = new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date());
		// 1000 + nextInt(9000) always falls in 1000..9999, so the suffix is always four digits.
		return time + "_" + (1000 + RANDOM.nextInt(9000));
	}
}
