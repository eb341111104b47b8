/*
 * Album folder screen that shows AlbumAct.contentList in a two-column grid through FolderAdapter,
 * with items sized by a width stored under ALBUM_IMAGE_WEIGHT. It listens for the
 * FINISH_ALBUM_VIEW broadcast so that sending from the gallery closes it, and stops listening in
 * onDestroy. Backing out broadcasts the same action, finishes, and clears the shared selection in
 * PublicWay.tempSelectBitmap.
 */
package com.talmeren.study.ui.personal.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.FolderAdapter;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.picture.PublicWay;

/**
 * 图片选择文件夹页面
 * 
 */
public class ImageFileAct extends BaseActivity {
	
	private Button bt_cancel;
	private FolderAdapter folderAdapter;
	
	/**
	 * 接收关闭相册广播
	 */
	BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent != null) {
				String action = intent.getAction();
				// Only FINISH_ALBUM_VIEW is registered, and the action is checked against it
				// before closing.
				if (action.equals(Constants.FINISH_ALBUM_VIEW)) {
					finish();
				}
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.all_bum_act);
		visibleContentView();
		setBaseTitle("相册");
        PublicWay.activityList.add(this);
		bt_cancel = getTopBtn_left();
		bt_cancel.setVisibility(View.VISIBLE);
		bt_cancel.setBackgroundResource(R.drawable.title_back_img);
		bt_cancel.setOnClickListener(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.FINISH_ALBUM_VIEW);
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this activity.
		registerReceiver(broadcastReceiver, filter);
		GridView gridView = (GridView) findViewById(R.id.all_bum_GridView);
		gridView.setNumColumns(2);
		TextView tv_noPhoto = (TextView) findViewById(R.id.all_bum_tv_noPhoto);
		tv_noPhoto.setVisibility(View.GONE);
		LinearLayout linear_bottom = (LinearLayout) findViewById(R.id.all_bum_linear_bottom);
		linear_bottom.setVisibility(View.GONE);
        // Stored item width, or 0 when none has been saved.
        int width = appvar.GetValue(Constants.ALBUM_IMAGE_WEIGHT, 0);
        folderAdapter=new FolderAdapter(this,AlbumAct.contentList,R.layout.floder_grid_item,width);
        gridView.setAdapter(folderAdapter);

	}
	
	/**
	 * 返回按钮监听(手机按钮)
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Routes the hardware back key through the same click handling as the left title
			// button.
			onClick(bt_cancel);
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_btn_left:
			// Broadcasting FINISH_ALBUM_VIEW closes the other album screens registered for it, and
			// clearing tempSelectBitmap drops the current pick so a later visit starts with an
			// empty selection.
			Intent mIntent = new Intent();
			mIntent.setAction(Constants.FINISH_ALBUM_VIEW);
			sendBroadcast(mIntent);
			finish();
			PublicWay.tempSelectBitmap.clear();
			break;

		default:
			break;
		}
		super.btnOnClick(v, leftBtn);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (broadcastReceiver != null) {
			unregisterReceiver(broadcastReceiver);
		}
	}

}
