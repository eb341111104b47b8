/*
 * Wraps a short Toast whose view is swapped for the inflated public_toast layout, with the message
 * put into its TextView. show sets the duration every time before showing, so one instance can be
 * shown short or long.
 */
package com.talmeren.study.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.study.R;

/**
 * CustomToast：使用public_toast布局显示的提示
 */
public class CustomToast {
	private Toast mToast;

	public CustomToast(Context context, String msg) {
		View view = LayoutInflater.from(context).inflate(R.layout.public_toast, null);
		TextView tv = (TextView) view.findViewById(R.id.public_toast_tv);
		tv.setText(msg);
		mToast = Toast.makeText(context, msg, Toast.LENGTH_SHORT);
		mToast.setView(view);
	}

	/**
	 * @param duration Toast.LENGTH_SHORT或Toast.LENGTH_LONG
	 */
	public void show(int duration) {
		mToast.setDuration(duration);
		mToast.show();
	}
}
