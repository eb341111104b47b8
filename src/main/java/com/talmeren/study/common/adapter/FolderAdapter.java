/*
 * Binds each image folder to a grid cell showing its first picture, its name and its count, and
 * opens ShowAllPhotoAct when that picture is tapped. Cell contents and the click target come from
 * the static AlbumAct.contentList by position, not from the bound item, so that list must line up
 * with this adapter's data. A tap passes the folder's image list through ShowAllPhotoAct's static
 * dataList field and its name through the folderName extra, then shows the cell's choose overlay.
 */
package com.talmeren.study.common.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.ui.personal.picture.AlbumAct;
import com.talmeren.study.ui.personal.picture.ShowAllPhotoAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.utils.picture.ImageBucket;
import com.talmeren.study.utils.picture.ImageItem;

import java.util.ArrayList;
import java.util.List;

public class FolderAdapter extends CommonAdapter<ImageBucket> {

	
	private String TAG = getClass().getSimpleName();
	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	private Intent mIntent;
	private DisplayMetrics dm = new DisplayMetrics();

	public FolderAdapter(Context context, List<ImageBucket> mDatas,
			int itemLayoutId, int width) {
		super(context, mDatas, itemLayoutId);
		// This line and the next cast the context to Activity, so the adapter must be built with
		// an Activity.
		mIntent = ((Activity) mContext).getIntent();

		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(dm);

		mAsynImageLoaderUtils = new AsynImageLoaderUtils(context,
				R.drawable.image_loading_icon);
	}

	@Override
	public void convert(ViewHolder helper, ImageBucket item, int position, ViewGroup parent) {
		
		String path = null;
		ImageView view = helper.getView(R.id.floder_grid_item_iv_back);
		ImageView iv_image = helper.getView(R.id.floder_grid_item_iv_image);
		ImageView iv_choose_back = helper.getView(R.id.floder_grid_item_iv_choose_back);
		TextView tv_num = helper.getView(R.id.floder_grid_item_tv_num);
		TextView tv_name = helper.getView(R.id.floder_grid_item_tv_name);
		
		// A folder with a null imageList gets the default marker path and shows the loading icon.
		// Name and count are cleared then, so a reused cell keeps no other folder's.
		if (AlbumAct.contentList.get(position).imageList != null) {

			// The first image's path stands for the whole folder.
			path = AlbumAct.contentList.get(position).imageList.get(0).imagePath;
			tv_name.setText(AlbumAct.contentList.get(position).bucketName);
			tv_num.setText(AlbumAct.contentList.get(position).count+"");
		} else {
			path = "android_hybrid_camera_default";
			tv_name.setText("");
			tv_num.setText("");
		}

		if (path.contains("android_hybrid_camera_default")) {

			iv_image.setImageResource(R.drawable.image_loading_icon);
		} else {

			// The image shown comes from the bound item, while the branch was chosen from
			// contentList at the same position.
			ImageItem mImageItem = item.imageList.get(0);

			iv_image.setTag(mImageItem.imagePath);
			
			//show failure image
			mAsynImageLoaderUtils.showLoadImage("file:/" + mImageItem.imagePath,
					iv_image, R.drawable.plugin_camera_pic_choose_selector);

		}
	

		iv_image.setOnClickListener(new ImageViewClickListener(position,mIntent, iv_choose_back));
	}
	
	/**
	 * Rounds dip times screen density to the nearest pixel: 10 dip at density 1.5 gives 15.5,
	 * which the cast truncates to 15.
	 */
	public int dipToPx(int dip) {  
	    return (int) (dip * dm.density + 0.5f);  
	} 

	
	private class ImageViewClickListener implements View.OnClickListener {

		private int position;
		private ImageView choose_back;
		private Intent intent;

		public ImageViewClickListener(int position, Intent intent,
				ImageView image_choose_back) {
			this.position = position;
			this.intent = intent;
			this.choose_back = image_choose_back;
		}

		@Override
		public void onClick(View v) {
			// The cast requires the folder's imageList to be an ArrayList, and the list is handed
			// over by reference.
			ShowAllPhotoAct.dataList = (ArrayList<ImageItem>) AlbumAct.contentList
					.get(position).imageList;
			Intent intent = new Intent();
			String folderName = AlbumAct.contentList.get(position).bucketName;
			intent.putExtra("folderName", folderName);
			intent.setClass( mContext, ShowAllPhotoAct.class);
			mContext.startActivity(intent);
			choose_back.setVisibility(View.VISIBLE);

		}
	}
	
	

}
