/*
 * Binds each ImageItem to a square grid cell showing the photo, a toggle and a chosen or
 * not-chosen marker, and reports toggle taps to one registered OnSelectClickListener. convert sets
 * each cell's checked state from the caller's selection list, while ToggleClickListener passes the
 * cell's position and marker view to the callback. The adapter never changes the selection list
 * itself, so the listener must update it for later rebinds to match.
 */
package com.talmeren.study.common.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmeren.study.R;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.utils.picture.ImageItem;

import java.util.List;

/**
 * 相册gridView 适配器
 * 
 */
public class AlbumGridViewAdapter extends CommonAdapter<ImageItem> {
	final String TAG = getClass().getSimpleName();

	/**
	 * The caller's own list, kept by reference, so rebinding reads whatever the listener has put
	 * into it.
	 */
	private List<ImageItem> selectedDataList;
	private RelativeLayout.LayoutParams params;
	private AsynImageLoaderUtils mAsynImageLoaderUtils;//图片异步加载工具类
	private OnSelectClickListener mOnItemClickListener;

	public AlbumGridViewAdapter(Context context, List<ImageItem> mDatas,
			List<ImageItem> selectDatas, int itemLayoutId, int width) {
		super(context, mDatas, itemLayoutId);
		this.selectedDataList = selectDatas;
		// One LayoutParams object is shared by every image at width by width, so a width of 240
		// gives 240x240 square cells.
		params = new RelativeLayout.LayoutParams(width, width);
		mAsynImageLoaderUtils = new AsynImageLoaderUtils(context,
				R.drawable.image_loading_icon);
	}

	@Override
	public void convert(ViewHolder helper, ImageItem item, int position, ViewGroup parent) {
		
		ImageView imageView = helper.getView(R.id.album_grid_item_iv);
		ToggleButton btn_toggle = helper.getView(R.id.album_grid_item_btn_toggle);
		TextView tv_choosed = helper.getView(R.id.album_grid_item_tv_choosed);
		imageView.setTag(item.imagePath);
		imageView.setLayoutParams(params);
		// Set on every bind so the click listener reads the position this view now shows.
		btn_toggle.setTag(position);
		tv_choosed.setTag(position);
		
		//show load failure image
		mAsynImageLoaderUtils.showLoadImage("file:/" + item.imagePath,
				imageView, R.drawable.image_loading_icon);
		
		btn_toggle.setOnClickListener(new ToggleClickListener(tv_choosed));
		// Membership uses List.contains, so it follows ImageItem's equals; both branches set the
		// toggle and the marker so no earlier state is left behind.
		if (selectedDataList.contains(mDatas.get(position))) {//判断是否选中
			btn_toggle.setChecked(true);
			tv_choosed.setBackgroundResource(R.drawable.plugin_camera_choosed);
		} else {
			btn_toggle.setChecked(false);
			tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
		}
		
	}

	private class ToggleClickListener implements View.OnClickListener {
		TextView tv_choosed;

		public ToggleClickListener(TextView choosebt) {
			this.tv_choosed = choosebt;
		}

		@Override
		public void onClick(View view) {
			if (view instanceof ToggleButton) {
				ToggleButton v = (ToggleButton) view;
				int position = (Integer) v.getTag();
				// The tap is dropped when no listener is set, the data list is null, or the tagged
				// position is past the end of the list.
				if (mDatas != null && mOnItemClickListener != null && position < mDatas.size()) {
					// isChecked already holds the state after the tap, since a ToggleButton flips
					// before its click listener runs.
					mOnItemClickListener.onItemClick(v, position,v.isChecked(), tv_choosed);
				}
			}
		}

	}

	public void setOnSelectClickListener(OnSelectClickListener l) {
		mOnItemClickListener = l;
	}

	public interface OnSelectClickListener {
		public abstract void onItemClick(ToggleButton view, int postion,
				boolean isChecked, TextView choosebt);
	}

}
