/*
 * Shows the signed-in user's cached lessons for one course, loaded through CacheLessonHelper, with
 * each row's download progress, a checkbox for deleting several rows at once, and a tap action
 * that plays or re-downloads a lesson. mList and the position-keyed isSelected map are filled
 * together in initWidget and rebuilt together in mHandler. Progress arrives as CACHE_LESSON_ACTION
 * broadcasts, which UpdateReceiver applies to mList before refreshing the adapter. Deletion runs
 * on a worker thread that removes files and database rows, then posts the removed entries to
 * mHandler; when nothing is left, mHandler deletes the course record, broadcasts
 * CACHE_COURSE_ACTION and closes the screen.
 */
package com.talmeren.study.ui.personal.cahce;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.CacheCourseHelper;
import com.talmeren.study.db.CacheLessonHelper;
import com.talmeren.study.entitys.personal.CacheCourseMain;
import com.talmeren.study.entitys.personal.CacheParams;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.DownService;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.base.BaseParentAct;
import com.talmeren.study.utils.SdCardUtils;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CacheLessonListAct extends BaseActivity implements AdapterView.OnItemClickListener{
	private CustomListView mCustomListView;
	private TextView tv_empty,tv_right;
	
	private CacheLessonHelper mCacheLessonHelper;
	private CacheAdapter mCacheAdapter;
	private UpdateReceiver mUpdateReceiver;
	private ArrayList<CacheParams> mList;						//课时缓存信息数据
	/**
	 * Maps a row position to its checkbox state. It needs a key for every index of mList, because
	 * convert and btnOnClick read it by index and unbox the value.
	 */
	private HashMap<Integer, Boolean> isSelected = new HashMap<Integer, Boolean>();
	private CacheCourseMain mCourseMain;
	private String userId;
	private Dialog mDialog;
	/**
	 * Request code for FullScreenPlayerAct, matched again in onActivityResult.
	 */
	private int FULL_SCREEN = 10;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		
		setBaseTitle("缓存课时");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		tv_right = getTopTextView_right();
		tv_right.setVisibility(View.VISIBLE);
		tv_right.setText("删除");
		tv_right.setOnClickListener(this);
		
		// Must be set before initWidget, which reads the course id from it.
		mCourseMain = (CacheCourseMain) getIntentValue();
		// 注册广播
		mUpdateReceiver = new UpdateReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CACHE_LESSON_ACTION);
		registerReceiver(mUpdateReceiver, filter);
		initWidget();
	}
	
	/** 初始化各组件及变量事件相应；*/
	private void initWidget() {
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		
		mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);
		mCustomListView.setOnItemClickListener(this);
		
		mCacheLessonHelper = new CacheLessonHelper(this);
		// The query is scoped to both the user id and this course's id.
		mList = mCacheLessonHelper.queryLesson(userId, mCourseMain.getCourseId());
		if(!mList.isEmpty()){
			visibleContentView();
			// Every row starts unchecked, with one entry per list index.
			for (int i = 0; i < mList.size(); i++) {
				isSelected.put(i, false);
			}
			mCacheAdapter = new CacheAdapter(this, mList, R.layout.cache_list_item);
			mCustomListView.setAdapter(mCacheAdapter);
		}else{
			visibleEmptyView();
			tv_empty.setText("暂无缓存课时");
			// With no lessons there is nothing to delete, so the delete button is hidden.
			tv_right.setVisibility(View.GONE);
		}
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		// Reloads the lessons for the course of the new intent.
		mCourseMain = (CacheCourseMain) getIntentValue();
		// Queries again for the new course and rebuilds the list and adapter; the existing index
		// keys are reset to false.
		initWidget();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null && mList != null) {
			// The player's copy replaces the entry that matches by CacheParams.equals.
			if(FULL_SCREEN == requestCode && RESULT_OK == resultCode){
				CacheParams mCache = (CacheParams) data.getSerializableExtra("cache");
				int pos = mList.indexOf(mCache);
				if(pos != -1){
					mList.set(pos, mCache);
				}
			}
		}
	}
	
	private class CacheAdapter extends CommonAdapter<CacheParams>{
		
		/**
		 * The pattern prints at most two decimals and drops trailing zeros, so 1.50 prints as
		 * "1.5".
		 */
		private DecimalFormat mFormat = new DecimalFormat("##.##");

		public CacheAdapter(Context context, List<CacheParams> mDatas,
				int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, CacheParams item,final int position,ViewGroup parent) {
			CheckBox box = (CheckBox) helper.getView(R.id.cache_list_item_checkBox);
			TextView tv_name = (TextView) helper.getView(R.id.cache_list_item_tv_name);
			LinearLayout linear_progress = helper.getView(R.id.cache_list_item_linear_progress);
			ProgressBar mProgressBar = helper.getView(R.id.cache_list_item_progress);
			TextView tv_current = helper.getView(R.id.cache_list_item_tv_current);
			TextView tv_percent = helper.getView(R.id.cache_list_item_tv_percent);
			
			tv_name.setText(item.getName());
			int progress = item.getProgress();
			
			if(isSelected != null){
				// The state comes from the map, not the view, because list rows are recycled
				// between positions.
				box.setChecked(isSelected.get(position)? true : false);
			}
			
			// Index 0 shows "waiting", index 1 shows "downloading", index 2 hides the progress
			// row, and any other value shows an error label.
			String state = item.getDownState();
			
			// A recycled row may have had the progress area hidden by the finished branch, so it
			// is shown again first.
			linear_progress.setVisibility(View.VISIBLE);
			if (DownService.downStateArr[0].equals(state)) {
				String current = calculateByteCount(item.getDownCurrent());
				tv_current.setText(current);
				tv_percent.setText("/0%  等待中");
			} else if (DownService.downStateArr[1].equals(state)) {
				mProgressBar.setProgress(progress);
				String current = calculateByteCount(item.getDownCurrent());
				tv_current.setText(current);
				tv_percent.setText("/" + progress + "% 下载中");
			} else if (DownService.downStateArr[2].equals(state)) {
				linear_progress.setVisibility(View.GONE);
			} else {
				String current = calculateByteCount(item.getDownCurrent());
				// Html.fromHtml lets only the error words be shown in red after the percentage.
				CharSequence errorStr = Html.fromHtml("/"+ progress+ "% <font size='3' color =#d0051d>下载错误</font>");
				tv_current.setText(current);
				tv_percent.setText(errorStr);
			}
			// Each bind attaches a new listener that captures this row's position.
			box.setOnCheckedChangeListener(getCheckListener(position));
		}
		
		private CompoundButton.OnCheckedChangeListener getCheckListener(final int pos){
			return new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					isSelected.put(pos, isChecked); 
					// Redrawing keeps every visible checkbox in step with the map.
					notifyDataSetChanged();
				}
			};
		}
		
		private String calculateByteCount(long current) {
			// The KB branch divides two longs, so 1536 gives "1KB". The larger branches divide by a
			// double, so 1572864 gives "1.5MB".
			double mByte = 1024 * 1024, gByte = 1024 * 1024 * 1024, tByte = gByte * 1024;
			if (current < 1024) {
				return current + "B";
			} else if (current >= 1024 && current < mByte) {
				return mFormat.format(current / 1024) + "KB";
			} else if (current >= mByte && current < gByte) {
				return mFormat.format(current / mByte) + "MB";
			} else if (current >= gByte && current < tByte) {
				// For example, 1610612736 divided by 1073741824.0 is 1.5, which prints as "1.5GB".
				return mFormat.format(current / gByte) + "GB";
			} else {
				return mFormat.format(current / tByte) + "TB";
			}
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		if (!SdCardUtils.isSdCardMounted()) {
			ToastShortMessage(R.string.toast_close_usb);
		} else {
			final CacheParams params = mList.get(position - 1);// list多出头部空数据
			String state = params.getDownState();
			// A lesson that is waiting or still downloading cannot be opened yet.
			if(DownService.downStateArr[0].equals(state) || DownService.downStateArr[1].equals(state)){
				ToastShortMessage(R.string.cache_list_toast_cache_doing_video);
			}else if(DownService.downStateArr[2].equals(state)){
				String path = params.getPath();
				File file = new File(path);
				// The database can say a lesson is finished while its file is gone from storage.
				if(file.exists()){
					Intent intent = new Intent(this,FullScreenPlayerAct.class);
					intent.putExtra("cache", params);
					startActivityForResult(intent, FULL_SCREEN);
				}else{
					// The first button downloads the lesson again. The second removes the entry
					// from mList and from the database, then sends a message with no obj, so
					// mHandler only rebuilds from the list as it now stands.
					show2ButtonDialog("该文件不存在", "重新缓存", "删除该记录", new BaseParentAct.OnDialogListener() {
						@Override
						public void onSuccessListener(DialogInterface dialog, int id) {
							startDowmLoading(params);
						}
						@Override
						public void onFinishListener(DialogInterface dialog, int id) {
							mList.remove(params);
							mCacheLessonHelper.delete(userId, params.getUniteId());
							mHandler.sendEmptyMessage(0);
						}
					});
				}
			}else{
				// Any state outside the three known values is treated as a failed download, and
				// the user is asked whether to retry.
				String errorMsg = getString(R.string.cache_list_dialog_error_msg);
				DialogConfirm dialog = new DialogConfirm(this, errorMsg, true);
				dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						startDowmLoading(params);
					}
				});
				dialog.show();
			}
		}
	}
	
	/** 再次尝试缓存 */
	private void startDowmLoading(final CacheParams params){
		// With no network the user only sees a toast. On a non-wifi network the user must confirm
		// first, and confirming closes this screen and marks the entry as waiting before starting
		// DownService. On wifi the service starts at once and the state is left as it was.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		} else {
			NetWorkUtil.netType mnetType = NetWorkUtil.getAPNType(this);
			String wifi = NetWorkUtil.netType.wifi.toString();
			// The enum constant's name is compared with the wifi constant's string form.
			if (!mnetType.name().equals(wifi)) {
				DialogConfirm dialog = new DialogConfirm(this, "当前网络为" + mnetType.name()+ ",是否要缓存！", true);
				dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						//注销当前activity
						finish();
						params.setDownState(DownService.downStateArr[0]);
						Intent intent = new Intent(CacheLessonListAct.this, DownService.class);
						intent.putExtra("cache", params);
						startService(intent);
					}
				});
				dialog.show();
			} else {
				Intent intent = new Intent(this, DownService.class);
				intent.putExtra("cache", params);
				startService(intent);
			}
		}
	}
	
	@Override
	protected void btnOnClick(View v,boolean leftBtn) {
		switch (v.getId()) {
		case R.id.base_title_tv_right_submit:
			if (!SdCardUtils.isSdCardMounted()) {
				ToastShortMessage(R.string.toast_close_usb);
				return;
			} else {
				boolean delete = false;
				// The loop stops at the first checked row, since one is enough to show the confirm
				// dialog.
				for (int i = 0; i < mList.size(); i++) {
					boolean select = isSelected.get(i);
					if (select) {
						delete = select;
						break;
					}
				}
				if (delete) {
					DialogConfirm dialog = new DialogConfirm(this, "你确定要删除这些缓存吗？", true);
					dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							// The dialog is kept in mDialog so that mHandler can dismiss it once
							// deletion finishes.
							mDialog = showLoadingDialog("正在删除,请稍后…");
							new Thread() {
								public void run() {
									final ArrayList<CacheParams> removed = new ArrayList<CacheParams>();
									// 从后往前删除，避免删除后下标错位
									for (int i = mList.size() - 1; i >= 0; i--) {
										boolean select = isSelected.get(i);
										if (select) {
											CacheParams mCache = mList.get(i);
											
											File f = new File(mCache.getPath());
											// The file is removed before its database row, and
											// then the entry is collected for removal from mList.
											f.delete();
											
											mCacheLessonHelper.delete(userId,
													mCache.getUniteId());
											removed.add(mCache);
											// Each deleted entry is broadcast on its own, with the
											// entry itself as an extra.
											Intent intent = new Intent(Constants.CACHE_DELETE_ACTION);
											intent.putExtra("cache", mCache);
											sendBroadcast(intent);
										}
									}
									// The list the adapter shows may only change on the main thread,
									// so the removal and the refresh go through mHandler.
									mHandler.obtainMessage(0, removed).sendToTarget();
								}
							}.start();
						}
					});
					dialog.show();

				} else {
					ToastShortMessage("请选择要删除缓存数据");
				}
			} 
			break;
		}
		// The base handler is called with true whichever view was clicked.
		super.btnOnClick(v, true);
	}
	
	//界面更新的handler回调
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Message 0 comes from two places: the missing-file dialog sends it with no obj, and
			// the delete thread sends it with the removed entries.
			if (msg.what == 0) {
				if (mDialog != null) {
					mDialog.dismiss();
				}
				if (msg.obj != null) {
					// Entries are removed by equals, so they match even if the list has replaced
					// them with updated copies.
					mList.removeAll((List<?>) msg.obj);
				}
				if (!mList.isEmpty()) {
					// Positions shift after a removal, so every selection is cleared and rebuilt
					// as false.
					isSelected.clear();
					visibleContentView();
					for (int i = 0; i < mList.size(); i++) {
						isSelected.put(i, false);
					}

					mCacheAdapter.notifyDataSetChangedData(mList);

				} else {
					// Once no lessons remain, the course record goes too, and listeners of
					// CACHE_COURSE_ACTION are told before the screen closes.
					CacheCourseHelper mCacheCourseHelper = new CacheCourseHelper(CacheLessonListAct.this);
					mCacheCourseHelper.delete(userId, mCourseMain.getCourseId());
					sendBroadcast(new Intent(Constants.CACHE_COURSE_ACTION));
					finish();
				}
			}
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// 注销广播
		if (mUpdateReceiver != null) {
			unregisterReceiver(mUpdateReceiver);
		}
	}

	/** 课时界面更新的广播 */
	private class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Broadcasts are ignored until an adapter exists, which never happens for a course
			// that opened with no lessons.
			if (intent != null && mList != null && mCacheAdapter != null) {
				if (Constants.CACHE_LESSON_ACTION.equalsIgnoreCase( intent.getAction())) {
					CacheParams cache = (CacheParams) intent.getSerializableExtra("cache");
					// The entry is matched by equals and replaced with the broadcast copy; the
					// adapter is refreshed even when no entry matched.
					if (mList.contains(cache)) {
						int pos = mList.indexOf(cache);
						mList.set(pos, cache);
					}
					mCacheAdapter.notifyDataSetChangedData(mList);

				}
			}
		}
	}
	
}
