/*
 * Hosts child activities inside one window. Subclasses build their menu buttons in initMenuBtns
 * and supply a container view, and setContainerView starts a named child through the
 * LocalActivityManager and swaps that child's decor view into the container. A broadcast receiver
 * is registered in onCreate and unregistered in onDestroy; it turns the course-finished action
 * into a call to the finishWindow hook. The navigation helpers attach a Serializable extra under
 * "intentTag", which getIntentValue reads back, and apply slide animations.
 */
package com.talmeren.study.ui.base;

import android.app.ActivityGroup;
import android.app.LocalActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.config.Constants;
import com.talmeren.study.view.CustomToast;

import java.io.Serializable;

public abstract class AbstractActGroup extends ActivityGroup {

	/**
	 * These two are filled lazily on the first setContainerView call and reused afterwards, so
	 * getContainer must return a non-null view by the time a child is first shown.
	 */
	private LocalActivityManager localActivityManager;
	private ViewGroup container;
	private UpdataMainReceiver updataReceiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before the receiver is registered, so the menu setup cannot be interrupted by a
		// course-finished broadcast.
		initMenuBtns();

		updataReceiver = new UpdataMainReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FINISH_COURSE_ACTION);
		registerReceiver(updataReceiver, filter);
	}

	/**
	 * 初始化按钮
	 */
	protected abstract void initMenuBtns();

	/**
	 * container为中间内容实现对象
	 */
	protected abstract ViewGroup getContainer();

	/**
	 * @param activityName 以什么形式加入到Group中
	 * @param activityClassTye 加入的Activity类
	 * @param obj 对象值
	 */
	protected void setContainerView(String activityName, Class<?> activityClassTye, Object obj) {

		if (localActivityManager == null)
			localActivityManager = getLocalActivityManager();

		if (container == null)
			container = getContainer();

		// A non-null obj must implement Serializable, or the cast below throws ClassCastException;
		// a null obj simply skips the extra.
		Intent intent = new Intent(this, activityClassTye);
		if (obj != null)
			intent.putExtra("intentTag", (Serializable) obj);

		// Clearing first leaves only the newly started child's view in the container, so switching
		// tabs never stacks views.
		container.removeAllViews();

		getLocalActivityManager().startActivity(activityName, intent);

		// The child is looked up under the same activityName it was started with, and its decor
		// view is added to fill the container in both directions.
		container.addView(localActivityManager.getActivity(activityName).getWindow().getDecorView(), new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
	}

	protected void setIntentClass(Class<?> cla, Object obj) {

		Intent intent = new Intent();
		intent.setClass(this, cla);
		intent.putExtra("intentTag", (Serializable) obj);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	protected void setIntentClass(Class<?> cla) {

		Intent intent = new Intent();
		intent.setClass(this, cla);
		startActivity(intent);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	public void startActivityForResult(Class<?> cla, int requestCode) {

		Intent intent = new Intent();
		intent.setClass(this, cla);
		startActivityForResult(intent, requestCode);
		overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * Every finish goes through defaultFinish and then plays the right-side exit animation;
	 * defaultFinish is the plain super.finish path.
	 */
	@Override
	public void finish() {
		defaultFinish();
		overridePendingTransition(R.anim.dialog_right_in, R.anim.dialog_right_out);
	}

	protected void defaultFinish() {
		super.finish();
	}

	protected Object getIntentValue() {

		return getIntent().getSerializableExtra("intentTag");
	}

	protected void exitSoftwareDialog() {

		try {
			String msg = getString(R.string.app_name);
			DialogConfirm dialog = new DialogConfirm(this, "您确定要退出" + msg + "?", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {
					dialog.dismiss();
				}
			});
			dialog.show();
			dialog.setCanceledOnTouchOutside(true);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Empty by default; subclasses override it to react when the course-finished broadcast
	 * arrives.
	 */
	protected void finishWindow() {

	}

	// 接受发送课程完成广播处理类
	private class UpdataMainReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			// Calling equalsIgnoreCase on the constant means an intent with a null action is
			// ignored rather than throwing.
			if (Constants.FINISH_COURSE_ACTION.equalsIgnoreCase(intent.getAction())) {

				finishWindow();
			}
		}
	}
	
	/**
	 * A String is shown as it is, and an Integer is treated as a string resource id; any other
	 * type, including null, shows nothing.
	 */
	protected void ToastShortMessage(Object msg) {

		if (msg instanceof String) {
			CustomToast toast = new CustomToast(this, (String) msg);
			toast.show(Toast.LENGTH_SHORT);
		} else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(this, this.getString((Integer) msg));
			toast.show(Toast.LENGTH_SHORT);
		}

	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (updataReceiver != null) {
			unregisterReceiver(updataReceiver);
		}
	}
}
