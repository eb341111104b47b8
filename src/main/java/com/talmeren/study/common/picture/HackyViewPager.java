/*
 * ViewPager that survives the errors raised during multi-touch interception by logging them and
 * not intercepting that event.
 */
package com.talmeren.study.common.picture;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * HackyViewPager：放PhotoView的ViewPager。双指缩放时ViewPager的onInterceptTouchEvent
 * 可能因手指索引无效抛出IllegalArgumentException，这里吞掉它，本次不拦截。
 */
public class HackyViewPager extends ViewPager {

	public HackyViewPager(Context context) {
		super(context);
	}

	public HackyViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		try {
			return super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			// Returning false lets the event continue to the child, for example to a PhotoView in
			// the middle of a pinch.
			return false;
		}
	}
}
