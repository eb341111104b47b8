/*
 * Builds the intro pager from the images array. Each image gets one page and a matching dot
 * indicator, and the start button appears only on the last page. A page-change listener keeps
 * exactly one dot pressed, using mIndicators, which onCreate fills in page order. Tapping the
 * start button closes this screen and opens the login screen.
 */
package com.talmeren.study.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.ViewPagerAdapter;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.landing.LandingAct;

import java.util.ArrayList;

/**
 * 引导界面：首次启动时由StartAct打开，最后一页的按钮进入登录界面
 */
public class SplashAct extends BaseActivity {

	/**
	 * The page count follows this array's length. Adding an image adds a page and a dot, and the
	 * start button moves to the new last page.
	 */
	private int[] images = { R.drawable.start_welcome_bg_1, R.drawable.start_welcome_bg_2, R.drawable.start_welcome_bg_3 };
	private ImageView[] mIndicators;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.splash_act);
		hideTitleView();
		visibleContentView();

		ViewPager mViewPager = (ViewPager) findViewById(R.id.splash_act_viewpager);
		LinearLayout linear_point = (LinearLayout) findViewById(R.id.splash_act_point_linear);
		LayoutInflater inflater = LayoutInflater.from(this);
		ArrayList<View> pageViews = new ArrayList<View>();
		// Sized to match the pages, so a dot's index equals the page position passed to
		// onPageSelected.
		mIndicators = new ImageView[images.length];
		for (int i = 0; i < images.length; i++) {
			// Inflated with a null parent, so the item root's own layout params are dropped and
			// the pager sizes each page.
			View view = inflater.inflate(R.layout.splash_viewpager_item, null);
			ImageView iv = (ImageView) view.findViewById(R.id.splash_viewpager_item_iv);
			iv.setImageResource(images[i]);
			// 最后一页显示进入按钮
			if (i == images.length - 1) {
				Button btn_start = (Button) view.findViewById(R.id.splash_viewpager_item_btn_start);
				btn_start.setVisibility(View.VISIBLE);
				btn_start.setOnClickListener(this);
			}
			pageViews.add(view);

			ImageView point = new ImageView(this);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			// Only dots after the first get a left margin, so the gaps fall between dots. The
			// value is in pixels, not dp.
			if (i != 0)
				params.leftMargin = 10;
			point.setLayoutParams(params);
			// The first dot starts pressed because the pager opens on page 0 and does not report
			// that first page through onPageSelected.
			point.setBackgroundResource(i == 0 ? R.drawable.splash_white_circle_press
					: R.drawable.splash_white_circle_normal);
			mIndicators[i] = point;
			linear_point.addView(point);
		}
		mViewPager.setAdapter(new ViewPagerAdapter(pageViews));
		mViewPager.setOnPageChangeListener(getPageChangeListener());
	}

	private ViewPager.OnPageChangeListener getPageChangeListener() {
		return new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Every dot is reset on each selection instead of tracking the previous one. For
				// example, selecting position 2 of 3 sets dots 0 and 1 to normal and dot 2 to
				// pressed.
				for (int i = 0; i < mIndicators.length; i++) {
					mIndicators[i].setBackgroundResource(i == position ? R.drawable.splash_white_circle_press
							: R.drawable.splash_white_circle_normal);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		};
	}

	@Override
	protected void btnOnClick(View v, boolean left) {
		if (v.getId() == R.id.splash_viewpager_item_btn_start) {
			// Finishing this screen means Back from the login screen does not return to the intro.
			finish();
			setIntentClass(LandingAct.class);
		}
		// The base handler still runs for every click, including the start button.
		super.btnOnClick(v, left);
	}
}
