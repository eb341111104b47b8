/*
 * Shows the settings screen as a six-row list and routes each tapped row to its action: checking
 * for an app update, clearing the image memory cache, opening the notification, about or
 * change-password screens, or logging out after confirmation. Row labels are built in initWidget
 * and drawn by the inner SetAdapter with alternating backgrounds. The update check posts the user
 * id to the update endpoint and hands a response with result code "0" to UpdateApp, which onStop
 * stops when the screen is hidden. Logging out notifies the server, broadcasts
 * FINISH_COURSE_ACTION, closes this screen and clears the stored user id.
 */
package com.talmeren.study.ui.personal.set;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.talmeren.study.common.adapter.CommonAdapter;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.personal.FuntionMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.landing.ModifyPasswordAct;
import com.talmeren.study.utils.AsynImageLoaderUtils;
import com.talmeren.study.utils.UpdateApp;
import com.talmeren.study.utils.ViewHolder;
import com.talmeren.study.view.CustomListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;

public class SetAct extends BaseActivity implements AdapterView.OnItemClickListener{
	/**
	 * Used here only to clear its memory cache from the second row; created in initWidget with the
	 * default head image.
	 */
	private AsynImageLoaderUtils mAsynImageLoaderUtils;
	/**
	 * Null until the first update check made with a network connection; onStop checks for that
	 * before stopping it.
	 */
	private UpdateApp mUpdateApp;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_custom_listview);
		setBaseTitle("设置");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		visibleContentView();
		initWidget();
	}

	/** 初始化控件 */
	private void initWidget(){
		mAsynImageLoaderUtils = new AsynImageLoaderUtils(SetAct.this, R.drawable.personal_head_img);
		CustomListView mCustomListView = (CustomListView) findViewById(R.id.public_custom_listView);
		mCustomListView.setOnItemClickListener(this);
		// The order of this list fixes the row indexes that onItemClick switches on, so adding or
		// moving a label needs the cases there changed to match.
		ArrayList<String> listData = new ArrayList<String>();
		listData.add("软件更新");
		listData.add("清理缓存");
		listData.add("新消息通知");
		listData.add("关于我们");
		listData.add("修改密码");
		listData.add("退出登录");
		SetAdapter mMyAdapter = new SetAdapter(SetAct.this, listData, R.layout.my_list_item);
		mCustomListView.setAdapter(mMyAdapter);

	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The position is shifted down by one before matching, so position 1 selects the first
		// label, 软件更新, and position 6 the last, 退出登录; position 0 or anything above 6 matches no
		// case and is ignored.
		switch (position-1) {
		case 0:
			updateApp();
			break;
		case 1:
			mAsynImageLoaderUtils.clearMemoryCache();
			ToastShortMessage(R.string.toast_cache_clear_success);
			break;
		case 2:
			setIntentClass(NewMessageAct.class);
			break;
		case 3:
			setIntentClass(AboutOurAct.class);
			break;
		case 4:
			setIntentClass(ModifyPasswordAct.class);
			break;
		case 5: // 退出登录
			DialogConfirm dialog = new DialogConfirm(SetAct.this, "您确定要退出登录吗？", true);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					RequestParams params = new RequestParams();
					// The user id is read into the request before it is cleared at the end of this
					// handler, so the logout call still carries the current id.
					params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
					// The logout request is sent and the screen closes right after, without this
					// code looking at the response.
					submitData(getAddressIp() + UriConfig.logoutUri, "", false, params, null);
					sendBroadcast(new Intent(Constants.FINISH_COURSE_ACTION)); // 发送广播，结束相关页面
					finish();
					appvar.saveValue(Constants.KEY_USER_ID, ""); // 清空用户ID
				}
			});
			dialog.show();
			break;
		}
	}
	/** 版本更新 */
	private void updateApp(){
		// Without a network only a toast is shown and no UpdateApp is created, so mUpdateApp keeps
		// any earlier instance or stays null.
		boolean isNet = NetWorkUtil.isNetworkAvailable(SetAct.this);
		if (!isNet) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		} else {
			// Created before the request so the response handler and onStop refer to the same
			// instance; each check replaces the previous one.
			mUpdateApp = new UpdateApp(SetAct.this); 
			RequestParams params = new RequestParams();
			params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
			setPublicRequestParams(params, false);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(getAddressIp() + UriConfig.appUpdateUri, params, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode,
								Header[] headers, String content) {
							// Only a non-null body is parsed, and any result code other than "0"
							// is dropped without feedback to the user.
							if (content != null) {
								Gson gson = new Gson();
								FuntionMain result = gson.fromJson(content, FuntionMain.class);
								String resultCode = result.getResultCode();
								if ("0".equals(resultCode)) {
									mUpdateApp.judgeAppVersion(result,true); // 版本升级
								}
							}								
						}
				         
			});
			
		}
	}
	// 当Activity不可见的时候停止版本更新
	@Override
	protected void onStop() {
		super.onStop();
		if (mUpdateApp != null) {
			mUpdateApp.stop();
		}
	}

	/** 标题栏按钮点击，统一按左侧返回按钮处理 */
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		super.btnOnClick(v, true);
	}

	/**
	 * Binds each label to the item layout's text view and colours rows by index: rows 0, 2 and 4
	 * get the white background, rows 1, 3 and 5 the light gray one.
	 */
	private class SetAdapter extends CommonAdapter<String> {

		public SetAdapter(Context context, List<String> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}

		@Override
		public void convert(ViewHolder helper, String item, int position, ViewGroup parent) {
			LinearLayout linear = helper.getView(R.id.my_list_item_liner);
			TextView tv_name = helper.getView(R.id.my_list_item_tv_name);

			tv_name.setText(item);
			if (position % 2 == 0) { // 偶数行白色背景，奇数行浅灰背景
				linear.setBackgroundResource(R.drawable.list_item_white_bg);
			} else {
				linear.setBackgroundResource(R.drawable.list_item_light_gray_bg);
			}
		}

	}
}
