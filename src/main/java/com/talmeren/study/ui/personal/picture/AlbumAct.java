/*
 * Shows a grid of every image that AlbumHelper reports, flattened across its buckets, where the
 * user checks images into the static PublicWay.tempSelectBitmap, up to PublicWay.num. After each
 * change, isShowOkBt brings the count badge, preview button and send button in line with the size
 * of the selection. Tapping a cell opens GalleryAct at that position with the full list. Preview
 * opens GalleryAct at 0 without the list, and send finishes with RESULT_OK. Back finishes and
 * opens ImageFileAct. Broadcasts either re-bind the grid (UPDATE_ALBUM_VIEW) or close the screen
 * (FINISH_ALBUM_VIEW).
 */
package com.talmeren.study.ui.personal.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.AlbumGridViewAdapter;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.picture.AlbumHelper;
import com.talmeren.study.utils.picture.ImageBucket;
import com.talmeren.study.utils.picture.ImageItem;
import com.talmeren.study.utils.picture.PublicWay;

import java.util.ArrayList;
import java.util.List;

/**
 * 这个是用于进行图片浏览时的界面
 */
public class AlbumAct extends BaseActivity{
	private GridView gridView;
	private AlbumGridViewAdapter gridImageAdapter;
	private AlbumHelper helper;
	/**
	 * Public and static; refilled from AlbumHelper on each initWidget.
	 */
	public static List<ImageBucket> contentList;
	/**
	 * Public and static placeholder image, decoded in onCreate before the adapter is built.
	 */
	public static Bitmap bitmap;
	private Button okButton, back,preview;
	/**
	 * The launch intent is reused for every outgoing start, so extras put on it stay for later
	 * launches unless they are removed.
	 */
	private Intent intent;
	private TextView tv_photoNum;
	/**
	 * Grid positions index into this list, which holds the buckets' images in bucket order.
	 */
	private ArrayList<ImageItem> dataList;

	/**
	 * Re-binding dataList lets selection changes made on other screens show in the grid.
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() { 		
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent!=null){
				String action = intent.getAction();
				if(action.equals(Constants.UPDATE_ALBUM_VIEW)){
					gridImageAdapter.notifyDataSetChangedData(dataList);
				}else if(action.equals(Constants.FINISH_ALBUM_VIEW)){
					finish();
				}
			}
		}
	};	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.all_bum_act);
		setBaseTitle("相机胶卷");
		visibleContentView();
		PublicWay.activityList.add(this);
		intent = getIntent();
		IntentFilter intentFilter = new IntentFilter(); 
		intentFilter.addAction(Constants.UPDATE_ALBUM_VIEW);
		intentFilter.addAction(Constants.FINISH_ALBUM_VIEW);
		registerReceiver(broadcastReceiver, intentFilter); 
		bitmap = BitmapFactory.decodeResource(getResources(),R.drawable.image_loading_icon);
		initWidget();
		initListener();
		isShowOkBt();
	}
	
	private void initWidget() {
		helper = AlbumHelper.getHelper();
		helper.init(getApplicationContext());
		contentList = helper.getImagesBucketList(false);
		dataList = new ArrayList<ImageItem>();
		// For example, buckets with 3 and 5 images give 8 items, and grid position 4 is the second
		// image of the second bucket.
		for(int i = 0; i < contentList.size(); i++) {
			dataList.addAll(contentList.get(i).imageList);
		}
		back = getTopBtn_left();
		back.setVisibility(View.VISIBLE);
		back.setBackgroundResource(R.drawable.title_back_img);
		back.setOnClickListener(this);
		preview = (Button) findViewById(R.id.all_bum_btn_look);
		preview.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.all_bum_GridView);
		// Cell width comes from a stored preference and is 0 if none was saved.
		int width = appvar.GetValue(Constants.ALBUM_IMAGE_WEIGHT, 0);
		gridImageAdapter = new AlbumGridViewAdapter(AlbumAct.this, dataList, PublicWay.tempSelectBitmap, R.layout.album_grid_item, width);
		gridView.setAdapter(gridImageAdapter);
		TextView tv_empty = (TextView) findViewById(R.id.all_bum_tv_noPhoto);
		gridView.setEmptyView(tv_empty);
		okButton = (Button) findViewById(R.id.all_bum_btn_send);
		okButton.setOnClickListener(this);
		tv_photoNum = (TextView)findViewById(R.id.all_bum_tv_photoNum);
		// The badge starts from any selection kept from an earlier visit, since the list is
		// static.
		int curr = PublicWay.tempSelectBitmap.size();
		if(curr > 0){
			tv_photoNum.setText(new StringBuilder().append(curr).toString());
			tv_photoNum.setVisibility(View.VISIBLE);
		}else{
			tv_photoNum.setVisibility(View.GONE);
		}
	}
	
	private void initListener() {
		gridImageAdapter.setOnSelectClickListener(new AlbumGridViewAdapter.OnSelectClickListener() {
			@Override
			public void onItemClick(ToggleButton toggleButton, int position, boolean isChecked, TextView tv_choosed) {
				// The cap is checked before the tap is applied. When the cap is reached, the
				// toggle is forced off and an already selected item is removed; otherwise a limit
				// toast appears. With num 9 and 9 chosen, tapping a chosen image leaves 8, and
				// tapping an unchosen one only toasts.
				if (PublicWay.tempSelectBitmap.size() >= PublicWay.num) {
					toggleButton.setChecked(false);
					tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
					if (!removeOneData(dataList.get(position))) {
						ToastShortMessage("图片最多选择" + PublicWay.num + "张");
					}
				} else {
					ImageItem item = dataList.get(position);
					if(isChecked){
						tv_choosed.setBackgroundResource(R.drawable.plugin_camera_choosed);
						PublicWay.tempSelectBitmap.add(item);
					}else{
						PublicWay.tempSelectBitmap.remove(item);
						tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
					}
					isShowOkBt();
				}
			}

		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The whole flattened list and the tapped index go to GalleryAct on the reused
				// intent.
				intent.putExtra("position", position);
				intent.putExtra("list", dataList);
				intent.setClass(AlbumAct.this, GalleryAct.class);
				startActivity(intent);
			}
		});
	}

	/**
	 * 移除已选择的图片信息
	 * 
	 * @param imageItem
	 * @return 返回boolean 
	 */
	private boolean removeOneData(ImageItem imageItem) {
		// Returns false when the item was not selected, and the cap branch uses that to decide
		// whether to show the toast.
		if (PublicWay.tempSelectBitmap.contains(imageItem)) {
			PublicWay.tempSelectBitmap.remove(imageItem);
			tv_photoNum.setText(new StringBuilder().append(PublicWay.tempSelectBitmap.size()).toString());
			return true;
		}
		return false;
	}

	/**
	 * At size zero the badge is hidden, and preview and send become non-clickable, with preview's
	 * text drawn in the grey color.
	 */
	public void isShowOkBt() {
		tv_photoNum.setText("" + PublicWay.tempSelectBitmap.size());
		if (PublicWay.tempSelectBitmap.size() > 0) {
			tv_photoNum.setVisibility(View.VISIBLE);
			preview.setPressed(true);
			okButton.setPressed(true);
			preview.setClickable(true);
			okButton.setClickable(true);
			preview.setTextColor(Color.RED);
		} else {
			tv_photoNum.setVisibility(View.GONE);
			preview.setPressed(false);
			preview.setClickable(false);
			okButton.setPressed(false);
			okButton.setClickable(false);
			preview.setTextColor(Color.parseColor("#939598"));
		}
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch(v.getId()){
   		case R.id.all_bum_btn_look:
   			if(PublicWay.tempSelectBitmap.size() > 0){
   				// Preview always starts at index 0 and shows the selection, so the "list" an
   				// earlier grid tap left on the reused launch intent is dropped.
   				intent.removeExtra("list");
   				intent.putExtra("position", 0);
   				intent.setClass(this, GalleryAct.class);
   				startActivity(intent);
   			}
   			break;
   		case R.id.all_bum_btn_send:
   			if(PublicWay.tempSelectBitmap.size() > 0){
   				// No data is attached; the chosen images stay in the static
   				// PublicWay.tempSelectBitmap.
   				setResult(RESULT_OK);
   				finish();
   			}else{
   				ToastShortMessage("请选择图片");
   			}
   			break;
   		// The title back button closes this grid and opens ImageFileAct with the reused intent,
   		// carrying whatever extras it still holds.
   		case R.id.base_title_btn_left:
   			this.finish();
   			intent.setClass(this, ImageFileAct.class);
   			startActivity(intent);
   			break;
   	}
	super.btnOnClick(v, leftBtn);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The hardware back key is routed through the same path as the title back button.
			onClick(back);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	@Override
	protected void onRestart() {
		// Refreshes the badge and buttons on return, because the static selection is shared with
		// other screens and may have changed.
		isShowOkBt();
		super.onRestart();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(broadcastReceiver!=null)
			unregisterReceiver(broadcastReceiver);
		
	}
}
