/*
 * Shows the images of one album folder in a grid and lets the user pick up to PublicWay.num of
 * them into the shared PublicWay.tempSelectBitmap list. The grid reads the static dataList, which
 * this class never fills itself. A broadcast carrying UPDATE_ALBUM_VIEW redraws the grid from
 * dataList, and one carrying FINISH_ALBUM_VIEW closes the screen. Tapping a cell opens GalleryAct
 * at that cell; preview opens it at index 0; send broadcasts FINISH_ALBUM_VIEW, returns RESULT_OK
 * and finishes. isShowOkBt keeps the count label and both buttons matched to the selection size
 * after each change and on restart.
 */
package com.talmeren.study.ui.personal.picture;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.AlbumGridViewAdapter;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.picture.ImageItem;
import com.talmeren.study.utils.picture.PublicWay;

import java.util.ArrayList;

/**
 * 专辑
 *
 */
public class ShowAllPhotoAct extends BaseActivity {

    private GridView gridView;
    private AlbumGridViewAdapter gridImageAdapter;
    private Button okButton, preview, back;
    private TextView tv_photoNum;
    private ProgressBar progressBar;
    private Intent intent;
    /**
     * Static, so every instance, the adapter and the "list" extra sent to GalleryAct all use this
     * one list; it outlives the activity.
     */
    public static ArrayList<ImageItem> dataList = new ArrayList<ImageItem>();//这个数组装所有的图片的路径


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.all_bum_act);
        visibleContentView();// 显示界面
        PublicWay.activityList.add(this);
        back = getTopBtn_left();
        back.setVisibility(View.VISIBLE);
        back.setBackgroundResource(R.drawable.title_back_img);

        // The receiver acts only on these two actions; anything else it is registered for falls
        // through onReceive without effect.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Constants.UPDATE_ALBUM_VIEW);
        intentFilter.addAction(Constants.FINISH_ALBUM_VIEW);
        registerReceiver(broadcastReceiver, intentFilter);// 注册广播

        tv_photoNum = (TextView) findViewById(R.id.all_bum_tv_photoNum);
        TextView mTextView = (TextView) findViewById(R.id.all_bum_tv_noPhoto);
        mTextView.setVisibility(View.GONE);
        preview = (Button) findViewById(R.id.all_bum_btn_look);
        okButton = (Button) findViewById(R.id.all_bum_btn_send);
        intent = getIntent();
        // The caller must supply the "folderName" extra, because length() is called on it with no
        // null check.
        String folderName = intent.getStringExtra("folderName");
        // Names longer than 8 characters keep their first 9 characters plus "...": a 12-character
        // name shows 9 characters and the dots, while an 8-character name stays whole.
        if (folderName.length() > 8) {
            folderName = folderName.substring(0, 9) + "...";
        }
        setBaseTitle(folderName);
        back.setOnClickListener(this);
        preview.setOnClickListener(this);
        okButton.setOnClickListener(this);
        // init must run before initListener, which sets a listener on the adapter built in init;
        // isShowOkBt needs the views found above.
        init();
        initListener();
        isShowOkBt();
    }

    private  void init() {

        IntentFilter intentFilter = new IntentFilter(
                "data.broadcast.action");
        registerReceiver(broadcastReceiver, intentFilter);// 绑定广播
        progressBar = (ProgressBar) findViewById(R.id.all_bum_ProgressBar);
        progressBar.setVisibility(View.GONE);

        gridView = (GridView) findViewById(R.id.all_bum_GridView);
        // Stored cell width, or 0 when none has been saved, is handed to the adapter.
        int columnWidth = appvar.GetValue(Constants.ALBUM_IMAGE_WEIGHT,0);
        // The adapter receives both shared lists, so adds and removes on tempSelectBitmap here are
        // the state it draws from.
        gridImageAdapter = new AlbumGridViewAdapter(this,dataList, PublicWay.tempSelectBitmap,R.layout.album_grid_item,columnWidth);
        gridView.setAdapter(gridImageAdapter);
    }

    private void initListener() {

        gridImageAdapter
                .setOnSelectClickListener(new AlbumGridViewAdapter
                        .OnSelectClickListener() {
                    @Override
                    public void onItemClick(
                            ToggleButton toggleButton, int position,
                            boolean isChecked, TextView tv_choosed) {
                        // At the limit, a check attempt is undone. removeOneData returns true only
                        // if the item was already selected, in which case it is dropped with no
                        // toast. Otherwise the limit toast shows. Example: num 9, 9 selected,
                        // tapping an unselected cell gives the toast and leaves 9.
                        if (PublicWay.tempSelectBitmap.size() >= PublicWay.num) {
                            if (isChecked) {
                                toggleButton.setChecked(false);
                                tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
                                if (!removeOneData(dataList.get(position)))
                                    ToastShortMessage("图片最多选择" + PublicWay.num + "张");
                                return;
                            }
                        }

                        // Reached below the limit, or when unchecking at the limit; the shared
                        // selection is updated and the mark image follows it.
                        if (isChecked) {
                            tv_choosed
                                    .setBackgroundResource(R.drawable.plugin_camera_choosed);
                            PublicWay.tempSelectBitmap
                                    .add(dataList.get(position));
                        } else {
                            tv_choosed.setBackgroundResource(R.drawable.plugin_camera_cancle_img);
                            PublicWay.tempSelectBitmap
                                    .remove(dataList.get(position));
                        }
                        isShowOkBt();
                    }
                });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Reuses the launch intent, so "folderName" rides along with the tapped index and
                // the whole dataList.
                intent.putExtra("position", position);
                intent.putExtra("list", dataList);
                intent.setClass(ShowAllPhotoAct.this, GalleryAct.class);
                startActivity(intent);
            }
        });
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null) {
                String action = intent.getAction();
                if (action.equals(Constants.UPDATE_ALBUM_VIEW)) {
                    // Re-binds the adapter to dataList after another screen has changed it.
                    gridImageAdapter.notifyDataSetChangedData(dataList);
                } else if(action.equals(Constants.FINISH_ALBUM_VIEW))
                    finish();
            }
        }
    };

    /** 从已选图片中移除并更新数量 */
    private boolean removeOneData(ImageItem imageItem) {
        // Returns true only when the item was in the selection, and refreshes the count only then.
        if (PublicWay.tempSelectBitmap.contains(imageItem)) {
            PublicWay.tempSelectBitmap.remove(imageItem);
            tv_photoNum.setText(PublicWay.tempSelectBitmap.size() + "");

            return true;
        }
        return false;
    }

    /**
     * A selection size above 0 shows the count and enables preview and send; 0 hides the count,
     * disables both and greys the preview text.
     */
    public void isShowOkBt() {
        tv_photoNum.setText(PublicWay.tempSelectBitmap.size() + "");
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
        switch (v.getId()) {
            case R.id.all_bum_btn_look:
                if (PublicWay.tempSelectBitmap.size() > 0) {
                    // Preview opens at index 0 on the selection, so the "list" extra the last grid
                    // tap put on the reused intent is dropped.
                    intent.removeExtra("list");
                    // With "list" removed, only "position" 0 and the earlier "folderName" go to
                    // GalleryAct.
                    intent.putExtra("position", 0);
                    intent.setClass(ShowAllPhotoAct.this, GalleryAct.class);
                    startActivity(intent);
                }
                break;
            case R.id.all_bum_btn_send:
                // Disabled before the size check so a second tap cannot send twice; it becomes
                // clickable again only through isShowOkBt.
                okButton.setClickable(false);
                if(PublicWay.tempSelectBitmap.size()>0) {
                    Intent mIntent = new Intent();
                    mIntent.setAction(Constants.FINISH_ALBUM_VIEW);
                    // This broadcast also reaches this instance's own receiver, which calls finish
                    // as well.
                    sendBroadcast(mIntent);
                    setResult(RESULT_OK);
                    finish();
                } else
                    ToastShortMessage("请选择图片");
                break;
            case R.id.base_title_btn_left:
                finish();
                break;
        }
        // The base handler runs after the switch for every click, whichever case matched.
        super.btnOnClick(v,leftBtn);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes without setResult, so the caller gets the default RESULT_CANCELED.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        } else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onRestart() {
        // tempSelectBitmap is shared, so it can change while another screen is on top; the buttons
        // and count are recomputed on return.
        isShowOkBt();
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The field is set when the object is built, so this check passes and the receiver is
        // unregistered here.
        if (broadcastReceiver != null) unregisterReceiver(broadcastReceiver);
    }
}
