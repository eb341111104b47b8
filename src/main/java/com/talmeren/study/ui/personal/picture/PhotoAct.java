/*
 * Full-screen viewer for a comma-separated list of image addresses from getIntentValue(), opened
 * at the "pos" extra. initWidget splits the string into imageArr, which both the pager adapter and
 * the "n/total" counter read. The page-change listener keeps position and the counter in step as
 * the user swipes.
 */
package com.talmeren.study.ui.personal.picture;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.picture.HackyViewPager;
import com.talmeren.study.common.picture.PhotoView;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.AsynImageLoaderUtils;

/**
 * 照片放大页面
 * 
 */
public class PhotoAct extends BaseActivity {

	private TextView tv_num;
	private int position;
	private String[] imageArr;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.photo_act);
		setMainBackground(R.color.light_gray);
		hideTitleView();
		String photoStr = (String) getIntentValue();
		position = getIntent().getIntExtra("pos", 0);
		initWidget(photoStr);
	}

	private void initWidget(String photoStr) {

		HackyViewPager mHackyViewPager = (HackyViewPager) findViewById(R.id.photo_HackyViewPager);
		tv_num = (TextView) findViewById(R.id.photo_tv_num);
		// E.g. "a.jpg,b.jpg,c.jpg" with pos 1 gives three pages, opens on the second and shows
		// "2/3".
		imageArr = photoStr.split(",");

		if (imageArr != null) {
			tv_num.setText((position + 1) + "/" + imageArr.length);
		}

		// 异步加载图片
		mHackyViewPager.setAdapter(new SamplePagerAdapter(this));
		mHackyViewPager.setCurrentItem(position);
		// Keeps one page built on each side of the current one.
		mHackyViewPager.setOffscreenPageLimit(1);
		mHackyViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {
				position = arg0;
				if (imageArr != null) {
					tv_num.setText((position + 1) + "/" + imageArr.length);
				}
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {

			}

			@Override
			public void onPageScrollStateChanged(int arg0) {

			}
		});
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// Passes true for leftBtn whatever value was received.
		super.btnOnClick(v, true);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * ViewPager适配器
	 */
	class SamplePagerAdapter extends PagerAdapter {

		private AsynImageLoaderUtils mAsynImageLoader;

		public SamplePagerAdapter(Context context) {
			mAsynImageLoader = new AsynImageLoaderUtils(context, R.drawable.image_loading_icon);
		}

		@Override
		public int getCount() {
			// Page count follows the split array, so an empty string still yields one page, since
			// splitting "" gives a single empty entry.
			return imageArr.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			// Each array entry is handed to the loader unchanged as the image address.
			mAsynImageLoader.showLoadImage(imageArr[position], photoView, R.drawable.image_loading_icon);
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
			return photoView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override

		public boolean isViewFromObject(View view, Object object) {

			return view == object;
		}
	}

}
