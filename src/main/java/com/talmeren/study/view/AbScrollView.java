/*
 * A ScrollView subclass whose three constructors only pass their arguments on, so it behaves like
 * a plain ScrollView and can be declared in XML layouts.
 */
package com.talmeren.study.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * AbScrollView：页面的ScrollView，调用方通过触摸监听判断是否滚动到底部
 */
public class AbScrollView extends ScrollView {

	public AbScrollView(Context context) {
		super(context);
	}

	public AbScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public AbScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
