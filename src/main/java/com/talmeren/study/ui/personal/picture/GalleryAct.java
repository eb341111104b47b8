/*
 * Full-screen pager for previewing album images and toggling each one in or out of the shared
 * selection in PublicWay.tempSelectBitmap. onCreate reads the start position and an optional image
 * list from the intent, falling back to a copy of the current selection, then wires the buttons
 * and the pager. The page-change listener keeps location, the "n/total" title and the top-right
 * selection icon in step, and the button handler uses location to know which image to toggle. The
 * left title button broadcasts UPDATE_ALBUM_VIEW before closing; sending broadcasts
 * FINISH_ALBUM_VIEW and returns RESULT_OK.
 */
package com.talmeren.study.ui.personal.picture;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.picture.HackyViewPager;
import com.talmeren.study.common.picture.PhotoView;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.picture.ImageItem;
import com.talmeren.study.utils.picture.PublicWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片预览
 * 
 */
public class GalleryAct extends BaseActivity {

	private RelativeLayout realtive_title, realtive_bottom;
	private Button btn_left, btn_send, btn_topRight;
	private TextView tv_name, tv_photoNum;
	private HackyViewPager pager;
	private Intent intent;
	private ArrayList<ImageItem> mListData;
	private SamplePagerAdapter adapter;
	/**
	 * Index of the image on screen; it starts from the "position" extra and changes on every page
	 * change, so the toggle button always acts on the visible image.
	 */
	private int location = 0;
	public List<Bitmap> bmp = new ArrayList<Bitmap>();
	public List<String> drr = new ArrayList<String>();
	public List<String> del = new ArrayList<String>();
	private int clickCount = 0;

	/**
	 * 渐变显示/隐藏标题栏与底栏
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			Animation inAnima = new AlphaAnimation(0.1f, 1.0f);
			inAnima.setDuration(1000);
			Animation outAnima = new AlphaAnimation(1.0f, 0.1f);
			outAnima.setDuration(1000);
			// msg.what carries the target View visibility: VISIBLE fades both bars in from 0.1 to
			// full alpha over one second, INVISIBLE fades them out the same way, and any other
			// value is ignored.
			switch (msg.what) {
			case View.VISIBLE:
				realtive_title.setAnimation(inAnima);
				realtive_bottom.setAnimation(inAnima);
				realtive_title.setVisibility(View.VISIBLE);
				realtive_bottom.setVisibility(View.VISIBLE);
				break;
			case View.INVISIBLE:
				realtive_title.setAnimation(outAnima);
				realtive_bottom.setAnimation(outAnima);
				realtive_title.setVisibility(View.INVISIBLE);
				realtive_bottom.setVisibility(View.INVISIBLE);
				break;
			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.gallery_act);
		PublicWay.activityList.add(this);
		hideTitleView();
		visibleContentView();
		intent = getIntent();
		location = intent.getIntExtra("position", 0);
		// The list extra may be absent; initData then fills mListData from the current selection.
		mListData = (ArrayList<ImageItem>) intent.getSerializableExtra("list");
		initWidget();
		initData();
	}

	private void initWidget() {
		realtive_title = (RelativeLayout) findViewById(R.id.gallety_act_title_realtive_title);
		btn_left = (Button) findViewById(R.id.gallety_act_title_btn_left);
		tv_name = (TextView) findViewById(R.id.gallety_act_title_tv_name);
		btn_topRight = (Button) findViewById(R.id.gallety_act_title_btn_right);
		realtive_bottom = (RelativeLayout) findViewById(R.id.gallety_act_bottom_realtive_bottom);
		btn_send = (Button) findViewById(R.id.gallety_act_bottom_btn_send);
		tv_photoNum = (TextView) findViewById(R.id.gallety_act_bottom_tv_num);
		pager = (HackyViewPager) findViewById(R.id.gallery_act_HackyViewPager);
		btn_topRight
				.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
		
		btn_left.setOnClickListener(GalleryAct.this);
		btn_topRight.setOnClickListener(GalleryAct.this);
		btn_send.setOnClickListener(GalleryAct.this);

		isShowOkBt();
	}

	private void initData() {
		// Without a list extra the pager shows a copy of the selection, so later removals from
		// tempSelectBitmap do not remove pages.
		if (mListData == null) {
			mListData = new ArrayList<ImageItem>();
			mListData.addAll(PublicWay.tempSelectBitmap);
		}
		tv_photoNum.setText("" + PublicWay.tempSelectBitmap.size());
		// Title shows a 1-based index, e.g. location 2 of 5 images gives "3/5".
		tv_name.setText((location + 1) + "/" + mListData.size());
		adapter = new SamplePagerAdapter(GalleryAct.this);
		pager.setAdapter(adapter);
		// The listener is attached only after the start page is set, so the start page's chosen
		// icon comes from instantiateItem rather than onPageSelected.
		pager.setCurrentItem(location);
		pager.setOnPageChangeListener(pageChangeListener);
	}

	/**
	 * Shows the count badge and makes the send button clickable only while at least one image is
	 * selected; otherwise it hides the badge and makes the button unclickable.
	 */
	public void isShowOkBt() {
		if (PublicWay.tempSelectBitmap.size() > 0) {
			tv_photoNum.setVisibility(View.VISIBLE);
			tv_photoNum.setText(PublicWay.tempSelectBitmap.size() + "");
			btn_send.setPressed(true);
			btn_send.setClickable(true);
		} else {
			tv_photoNum.setVisibility(View.GONE);
			btn_send.setPressed(false);
			btn_send.setClickable(false);
		}
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.gallety_act_title_btn_left:
			//	通知相册页面刷新
			Intent mIntent = new Intent();
			mIntent.setAction(Constants.UPDATE_ALBUM_VIEW);
			sendBroadcast(mIntent);
			finish();
			break;
		case R.id.gallety_act_title_btn_right:
			// At or above the PublicWay.num limit nothing can be added: the current image is
			// removed if it is selected, otherwise a toast reports the maximum. E.g. with num 9
			// and 9 selected, tapping an unselected image leaves the count at 9.
			if (PublicWay.tempSelectBitmap.size() >= PublicWay.num) {
				btn_topRight.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
				if (!removeOneData(mListData.get(location))) {
					ToastShortMessage("图片最多选择" + PublicWay.num + "张");
				}
				setRedNumCount();
				return;

			}
			// Below the limit the button toggles: a selected image is removed and the icon shows
			// unselected, otherwise the image is added and the icon shows chosen.
			ImageItem item = mListData.get(location);
			if (PublicWay.tempSelectBitmap.contains(item)) {
				btn_topRight.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
				PublicWay.tempSelectBitmap.remove(item);
			} else {
				btn_topRight.setBackgroundResource(R.drawable.plugin_camera_choosed);
				PublicWay.tempSelectBitmap.add(item);
			}
			setRedNumCount();
			break;

		case R.id.gallety_act_bottom_btn_send:
			// Sending needs a non-empty selection; FINISH_ALBUM_VIEW lets the album screens that
			// listen for it close before this one returns RESULT_OK.
			if (PublicWay.tempSelectBitmap.size() > 0)
			{
				Intent m_Intent = new Intent();
				m_Intent.setAction(Constants.FINISH_ALBUM_VIEW);
				sendBroadcast(m_Intent);
				if (PublicWay.tempSelectBitmap.size() > 0) {
					tv_photoNum.setText("" + PublicWay.tempSelectBitmap.size());
					tv_photoNum.setVisibility(View.VISIBLE);
				} else {
					tv_photoNum.setVisibility(View.GONE);
				}
				setResult(RESULT_OK);
				finish();
			}
			else {
				ToastShortMessage("请选择图片");
			}
			break;
			
		default:
			break;
		}
		// Reached for every button after the specific handling, including after finish() has been
		// called.
		super.btnOnClick(v, leftBtn);
	}
	
	/**
	 * 内部类 ViewPager适配器
	 */
	private class SamplePagerAdapter extends PagerAdapter {

		private AsynImageLoaderUtils mAsynImageLoaderUtils;

		public SamplePagerAdapter(Context context) {
			// One loader per adapter, with image_loading_icon as the placeholder while an image
			// loads.
			mAsynImageLoaderUtils = new AsynImageLoaderUtils(context, R.drawable.image_loading_icon);
		}

		@Override
		public int getCount() {
			return mListData.size();
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			PhotoView photoView = new PhotoView(container.getContext());
			ImageItem item = mListData.get(position);
			// The pager also builds neighbouring pages, so the chosen icon is set only when the
			// page being built is the one at location; otherwise a neighbour could change the icon
			// of the visible page.
			if (PublicWay.tempSelectBitmap.contains(item)) {
				if (location == position) {
					btn_topRight
							.setBackgroundResource(R.drawable.plugin_camera_choosed);
				}
			}
			photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			photoView.setBackgroundColor(Color.BLACK);
			// Item paths are local files, loaded through a file:/ prefixed address.
			mAsynImageLoaderUtils.showLoadImage("file:/" + item.imagePath, photoView, R.drawable.image_loading_icon);
			container.addView(photoView, ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.FILL_PARENT);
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

	/**
	 * 监听 手势左右滑动
	 */
	private ViewPager.OnPageChangeListener pageChangeListener = new ViewPager.OnPageChangeListener() {

		@Override
		public void onPageSelected(int arg0) {
			// Sets the toggle icon from the selection state of the newly shown image, then updates
			// the title and location.
			ImageItem item = mListData.get(arg0);
			if (PublicWay.tempSelectBitmap.contains(item)) {
				btn_topRight.setBackgroundResource(R.drawable.plugin_camera_choosed);
			} else {
				btn_topRight.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
			}
			if (tv_photoNum != null) {
				tv_name.setText((arg0 + 1) + "/" + mListData.size());
			}
			location = arg0;
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {

		}

		@Override
		public void onPageScrollStateChanged(int arg0) {

		}
	};

	/**
	 * 返回按钮监听(手机按钮)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Hands the left title button to onClick so the hardware back key takes the same path
			// as tapping it.
			onClick(btn_left);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	/**
	 * Returns true only when the item was selected and has now been removed; the at-limit branch
	 * uses false to show the limit toast.
	 */
	private boolean removeOneData(ImageItem imageItem) {
		if (PublicWay.tempSelectBitmap.contains(imageItem)) {
			PublicWay.tempSelectBitmap.remove(imageItem);
			return true;
		}
		return false;
	}
	
	/**
	 * Refreshes the badge after a toggle; with a non-empty selection it also makes the send button
	 * clickable, and with an empty one it only hides the badge.
	 */
	private void setRedNumCount() {
		if (PublicWay.tempSelectBitmap.size() > 0) {
			tv_photoNum.setText("" + PublicWay.tempSelectBitmap.size());
			tv_photoNum.setVisibility(View.VISIBLE);
			btn_send.setPressed(true);
			btn_send.setClickable(true);
		} else {
			tv_photoNum.setVisibility(View.GONE);
		}
	}

}
