package com.talmeren.study.utils.picture;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 选图界面之间共用的数据
 */
public class PublicWay {

	/** 最多可选的图片张数 */
	public static int num = 9;

	/** 已选中的图片 */
	public static ArrayList<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();

	/** 打开过的选图界面 */
	public static List<Activity> activityList = new ArrayList<Activity>();
}
