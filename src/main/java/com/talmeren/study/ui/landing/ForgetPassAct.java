/*
 * Runs the first step of password recovery, where the user enters a mobile number, an 18-character
 * ID card number and a verification code. The get-code button sends the number and ID card to the
 * server and starts a 120-tick countdown driven by mHandler and runnable. While the countdown
 * runs, the button text changes, so repeated requests are refused. The confirm button validates
 * all three fields, posts them to the ID check address, and on resultCode "0" opens
 * ForgetPass_ModifyAct with the returned loginName and userId. A CloseReceiver registered in
 * onCreate finishes the screen when the close broadcast arrives, and onDestroy unregisters it and
 * cancels pending countdown ticks.
 */
package com.talmeren.study.ui.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;

import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.view.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 找回密码界面
 *
 */
public class ForgetPassAct extends BaseActivity {
	
	/**
	 * Listens for CLOASE_FORGET_ACTION; it is registered in onCreate and unregistered in
	 * onDestroy.
	 */
	private CloseReceiver mCloseReceiver;
	
	private EditTextWithDel etDel_moblie,etDel_provingCode,etDel_idCard;
	private Button btn_getCode;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.forget_password_act);
		setBaseTitle(R.string.forget_pass_title);
		Button btn_left = getTopBtn_left();		// 找到左按钮
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		visibleContentView();
		intiWidget();
		
		mCloseReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CLOASE_FORGET_ACTION);
		// A later screen in the flow can close this one by broadcasting CLOASE_FORGET_ACTION.
		registerReceiver(mCloseReceiver, filter);
		
		// Stores an empty string under KEY_USER_ID as the recovery flow begins.
		appvar.saveValue(Constants.KEY_USER_ID, "");
		
	}
	
	private void intiWidget(){
		etDel_moblie = (EditTextWithDel) findViewById(R.id.forget_password_etDel_moblie);
		etDel_provingCode = (EditTextWithDel) findViewById(R.id.foget_password_etDel_provingCode);
		btn_getCode = (Button) findViewById(R.id.forget_password_btn_getCode);
		etDel_idCard  = (EditTextWithDel) findViewById(R.id.forget_password_etDel_idCard);
		Button btn_sure = (Button) findViewById(R.id.forget_password_btn_sure);
		// 事件监听
		btn_getCode.setOnClickListener(this);
		btn_sure.setOnClickListener(this);
		// 移动电话号码监听
		etDel_moblie.setAfterTextChangedLisener(new EditTextWithDel.AfterTextChangedLisener() {
					@Override
					public void afterTextChanged(Editable s, CharSequence temp) {
						// Only an exact 11-character number makes the code button clickable and
						// switches it to the active background, so 10 or 12 characters leave it
						// disabled.
						if (temp.length() == 11) {
							btn_getCode.setClickable(true);
							btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_btn_bg);
						} else {
							btn_getCode.setClickable(false);
							btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_no_btn_bg);
						}
					}

					@Override
					public void clearContent() {
						// Clearing the field through the delete control disables the button in the
						// same way as a wrong length.
						btn_getCode.setClickable(false);
						btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_no_btn_bg);
					}
				});
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.forget_password_btn_getCode:
			// 获取验证码
			String idCard = etDel_idCard.getText().toString().trim();
			if("".equals(idCard)){
				ToastShortMessage(R.string.forget_pass_toast_idCard_code_empty);
				return;
			}
			// The ID card checks run before the button-text check, so they apply even while a
			// countdown is shown.
			if(idCard.length()!=18){
				ToastShortMessage(R.string.forget_pass_toast_idCard_code_18);
				return;
			}
			String btnName = btn_getCode.getText().toString().trim();
			// During a countdown the button shows the again-proving text with the remaining
			// seconds, so this comparison fails and the click does nothing. The original text
			// returns only when the countdown ends.
			if(getString(R.string.forget_pass_btn_get_provingCode).equals(btnName)){
				// 重新获取验证码
				String mobile = etDel_moblie.getText().toString().trim();
				// The length is checked again here rather than relying only on the button's
				// clickable state.
				if(mobile.length()!=11){
					ToastShortMessage(R.string.forget_pass_toast_mobibe_error);
					return;
				}
				// 如果用秒不是初始值或者是0就不操作
				if(second!=MAXI&&second!=0){
					ToastShortMessage(R.string.forget_pass_toast_is_process_get_code);
					break;
				}
				// The thread only sends message 1 to mHandler, which was created with the activity
				// on the main thread, so every tick and button update runs on the UI thread.
				new Thread(runnable).start(); // 开启新的线程
				RequestParams params = new RequestParams();
				params.put("phoneNo", mobile);
				params.put("cardNo", idCard);
				// No success callback is given, so the code response is not read here. The
				// countdown starts whether or not this request succeeds.
				submitData(
						getAddressIp()+UriConfig.yzCodeUri,
						"", false, params, null);
			}
			break;
		case R.id.forget_password_btn_sure:
			// 如果控件被点击的，在这里进行功能实现
			String moblie = etDel_moblie.getText().toString().trim();
			String yzCode = etDel_provingCode.getText().toString().trim();
			idCard = etDel_idCard.getText().toString().trim();
			
			// 判断输入框的状态
			if("".equals(moblie)){
				ToastShortMessage(R.string.forget_pass_moblie_is_not_empty);
				return;
			}
			if(moblie.length()!=11){
				ToastShortMessage(R.string.forget_pass_toast_mobibe_error);
				return;
			}
			if("".equals(yzCode)){
				ToastShortMessage(R.string.forget_pass_toast_proving_code_empty);
				return;
			}
			if("".equals(idCard)){
				ToastShortMessage(R.string.forget_pass_toast_idCard_code_empty);
				return;
			}
			if(idCard.length()!=18){
				ToastShortMessage(R.string.forget_pass_toast_idCard_code_18);
				return;
			}
			// 访问网络数据
			RequestParams params = new RequestParams();
			params.put("phoneNo", moblie);
			params.put("cardNo", idCard);
			params.put("verifyCode", yzCode);
			// All three values go to the ID check together; the code is not verified on its own
			// beforehand.
			submitData(getAddressIp()+UriConfig.yzCardIdUri, "身份验证中，请稍后…", true, params, new OnLoadingDataSuccess() {
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject mObj = new JSONObject(content);
						String resultCode = mObj.getString("resultCode");
						// Any other resultCode shows the retry toast. A reply missing resultCode,
						// loginName or userId throws JSONException, which is only printed, so
						// nothing changes on screen.
						if("0".equals(resultCode)){
							// The userId passed here is the one ForgetPass_ModifyAct sends back
							// with the new password.
							Intent intent = new Intent(ForgetPassAct.this, ForgetPass_ModifyAct.class);
							intent.putExtra("userName", mObj.getString("loginName"));
							intent.putExtra("userId", mObj.getString("userId"));
							startActivity(intent);
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}else{
							ToastLongMessage("输入有误，请重新验证!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		}
		// Reached after either case breaks, including the busy-countdown toast, but skipped by
		// every validation return.
		super.btnOnClick(v, true);
	}
	
	
	// 获取随机验证码计时
	private int MAXI = 120;
	/**
	 * Countdown state shared by btnOnClick, mHandler and runnable. With MAXI 120, the first tick
	 * shows 119. The 120th tick, about 119 seconds after the start, brings second to 0 and resets
	 * it to 120.
	 */
	private int second = MAXI;
		// handler
		private Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Each message 1 is one tick. The next tick is scheduled only while second stays
				// positive, so the reset branch ends the chain.
				switch(msg.what){
				case 1:
					second--;
					if(second<=0){
						// 恢复状态
						second=MAXI;
						btn_getCode.setText(R.string.forget_pass_btn_get_provingCode);
						btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_btn_bg);
					}else{
						// Posting runnable to this same handler after 1000 ms makes it send the
						// next message 1, giving one tick per second.
						postDelayed(runnable, 1000);
						btn_getCode.setText(getString(R.string.forget_pass_btn_again_proving)+"("+second+")");
						btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_no_btn_bg);
					}
					break;
				}
			}
		};
		// Runnable
		Runnable runnable = new Runnable() {
			@Override
			public void run() {
				// Used by both the starting thread and the delayed posts; it only enqueues message
				// 1 and never touches views itself.
				mHandler.sendEmptyMessage(1);
			}
		};
	
	/**
	 * 广播接受者，收到关闭找回密码的广播时关闭本界面
	 */
	private class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (Constants.CLOASE_FORGET_ACTION.equalsIgnoreCase(intent
					.getAction())) {
				finish();
			}
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregistering pairs with registerReceiver in onCreate. Removing all handler callbacks
		// afterwards stops any pending tick from updating btn_getCode once the screen is gone.
		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
		}
		// 停止倒计时
		mHandler.removeCallbacksAndMessages(null);
	}
	
}
