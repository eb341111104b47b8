/*
 * Converts dp to pixels and splits a screen width among equally spaced images.
 */
package com.talmeren.study.utils;

import android.content.Context;

/**
 * 尺寸换算
 */
public class DensityUtils {

	/**
	 * dp 转 px（四舍五入）
	 */
	public static int dip2px(Context context, float dpValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before truncation rounds positive results: 15 dp at density 1.5 is 22.5, plus
		// 0.5 is 23.
		return (int) (dpValue * scale + 0.5f);
	}

	/**
	 * 把屏幕宽度平分给一行中的 num 张图片，图片之间及两侧各留 spaceDp 的间隔，返回每张图片的宽度（px）
	 * 
	 * @param screenWidth
	 *            屏幕宽度，px
	 * @param spaceDp
	 *            间隔，dp
	 * @param num
	 *            一行的图片数
	 */
	public static int getPartyImageWidth(Context context, int screenWidth,
			int spaceDp, int num) {
		int space = dip2px(context, spaceDp);
		// Example: a 1080 px screen and 10 dp at density 3 (30 px) with 3 images gives (1080 -
		// 30*4)/3 = 320; num must not be zero.
		return (screenWidth - space * (num + 1)) / num;
	}
}
