/*
 * Pager adapter whose pages are prebuilt views taken from a fixed list. instantiateItem adds the
 * view at that position to the container and returns the view itself as the page key, which
 * isViewFromObject compares by identity and destroyItem removes again.
 */
package com.talmeren.study.common.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * ViewPager 适配器：每一页就是列表里现成的一个 View
 */
public class ViewPagerAdapter extends PagerAdapter {

	private ArrayList<View> pageViews;

	public ViewPagerAdapter(ArrayList<View> pageViews) {
		this.pageViews = pageViews;
	}

	@Override
	public int getCount() {
		return pageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = pageViews.get(position);
		// A view can have only one parent, so the pager must destroy this page before it
		// instantiates the same position again.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

}
