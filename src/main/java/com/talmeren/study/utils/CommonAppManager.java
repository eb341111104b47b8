/*
 * Keeps a process-wide stack of activities so the app can finish them all at once and optionally
 * end its process. The singleton and its stack are created together on the first getAppManager
 * call, so every instance method depends on that call having happened.
 */
package com.talmeren.study.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Process;

import java.util.Stack;

/**
 * 应用程序 Activity 管理类：记录打开的 Activity，用于退出应用
 */
public class CommonAppManager {

	private static Stack<Activity> activityStack;
	private static CommonAppManager instance;

	private CommonAppManager() {
	}

	/**
	 * 单一实例
	 */
	public static CommonAppManager getAppManager() {
		if (instance == null) {
			instance = new CommonAppManager();
			activityStack = new Stack<Activity>();
		}
		return instance;
	}

	/**
	 * 添加 Activity 到堆栈
	 */
	public void addActivity(Activity activity) {
		activityStack.add(activity);
	}

	/**
	 * 从堆栈移除指定的 Activity，并在它还没结束时结束它（因配置变化重建时不结束）
	 */
	public void finishActivity(Activity activity) {
		if (activity != null) {
			activityStack.remove(activity);
			// isFinishing avoids a second finish, and isChangingConfigurations is true while the
			// activity is being recreated, for example on rotation, rather than closed.
			if (!activity.isFinishing() && !activity.isChangingConfigurations()) {
				activity.finish();
			}
		}
	}

	/**
	 * 结束所有 Activity
	 */
	private void finishAllActivity() {
		while (!activityStack.isEmpty()) {
			Activity activity = activityStack.pop();
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
	}

	/**
	 * 退出应用程序：结束所有 Activity；isBackground 为 false 时还结束本进程
	 * （有后台服务要继续运行时传 true）
	 */
	public void AppExit(Context context, Boolean isBackground) {
		finishAllActivity();
		if (!isBackground) {
			Process.killProcess(Process.myPid());
		}
	}
}
