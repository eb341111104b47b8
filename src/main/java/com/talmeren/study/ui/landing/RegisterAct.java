/*
 * Runs the registration screen: it checks the account, mobile number, SMS code and both password
 * fields, posts them to the register address and reads resultCode from the JSON reply. The mobile
 * field's text listener makes the get-code button clickable only at 11 characters. Pressing that
 * button posts the number to the code address and starts a countdown. mHandler and runnable drive
 * the countdown together, sharing the second counter and relabelling the button once a second.
 * onDestroy empties the handler's queue so no pending tick reaches the views after the screen is
 * gone.
 */
package com.talmeren.study.ui.landing;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.view.EditTextWithDel;

import org.json.JSONException;
import org.json.JSONObject;

/** 注册 */
public class RegisterAct extends BaseActivity {

	private Button btn_getCode;
	private EditTextWithDel etDel_account, etDel_moblie, etDel_provingCode,
			etDel_password, etDel_confirm;
	
	/**
	 * Countdown length in one-second ticks. second counts down from here and is reset to it on
	 * reaching zero, so between countdowns it reads 120.
	 */
	private int	MAXI = 120;	//最大时间
	private int second = MAXI;
	
	/** 倒计时 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// mHandler is created on the UI thread together with the activity, so message 1 is
			// handled there even when runnable is started from a background thread. Trace: the
			// first tick takes second from 120 to 119, shows the again-label with (119) and
			// schedules the next tick in 1000 ms. When a tick brings second to 0, it resets to
			// 120, restores the get-code label and schedules nothing more, which ends the loop.
			switch (msg.what) {
			case 1:
				second--;
				if (second <= 0) {
					second = MAXI;
					btn_getCode.setText(R.string.forget_pass_btn_get_provingCode);
					btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_btn_bg);
				} else {
					postDelayed(runnable, 1000);
					btn_getCode.setText(getString(R.string.forget_pass_btn_again_proving)
							+ "(" + second + ")");
					btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_no_btn_bg);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	/**
	 * Posts one tick to mHandler. The get-code click starts it once per request; after that the
	 * handler re-posts it every second.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			mHandler.sendEmptyMessage(1);
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.rigiseter_act);
		setBaseTitle(R.string.register_title);
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		this.visibleContentView();
		
		// The value passed in the starting intent is cast to String and shown in
		// rigister_act_tv_jg.
		String name = (String) getIntentValue();
		appvar.saveValue(Constants.KEY_TOKEN, "YOUR_TOKEN");// 先定义
		
		intiWidget(name);
	}

	/** 初始化控件 */
	private void intiWidget(String name) {
		TextView tv_jg = (TextView) findViewById(R.id.rigister_act_tv_jg);
		tv_jg.setText(name);
		
		etDel_account = (EditTextWithDel) findViewById(R.id.rigister_act_etDel_account);
		etDel_moblie = (EditTextWithDel) findViewById(R.id.rigister_act_etDel_moblie);
		etDel_provingCode = (EditTextWithDel) findViewById(R.id.rigister_act_etDel_provingCode);
		btn_getCode = (Button) findViewById(R.id.rigister_act_btn_getCode);
		etDel_password = (EditTextWithDel) findViewById(R.id.rigister_act_etDel_password);
		etDel_confirm = (EditTextWithDel) findViewById(R.id.forget_password_modify_act_etDel_confirm);
		Button btn_rigister = (Button) findViewById(R.id.rigister_act_btn_rigister);
		
		btn_getCode.setOnClickListener(this);
		btn_rigister.setOnClickListener(this);
		etDel_moblie.setAfterTextChangedLisener(new EditTextWithDel.AfterTextChangedLisener() {
			
			@Override
			public void afterTextChanged(Editable s, CharSequence temp) {
				// Exactly 11 characters makes the get-code button clickable with the active
				// background. Any other length, or clearing the field, disables it again.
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
				btn_getCode.setClickable(false);
				btn_getCode.setBackgroundResource(R.drawable.forget_yanzhen_no_btn_bg);
			}
		});
	}

	@Override
	protected void btnOnClick(View v, boolean leftBtn) {

		switch (v.getId()) {
		case R.id.rigister_act_btn_getCode:
			String btnName = btn_getCode.getText().toString().trim();
			// Acts only while the button shows the get-code label. Taps during a countdown, when
			// the label carries the remaining seconds, fall through and do nothing.
			if (getString(R.string.forget_pass_btn_get_provingCode).equals(btnName)) {
				String mobile = etDel_moblie.getText().toString().trim();
				if ("".equals(mobile)) {
					ToastShortMessage(R.string.forget_pass_moblie_is_not_empty);
					return;
				}
				if (mobile.length() != 11) {
					ToastShortMessage(R.string.forget_pass_toast_mobibe_error);
					return;
				}
				// A new countdown and SMS request start only when second is at its resting value.
				// The request is sent with no success callback, so its reply is not inspected
				// here.
				if (second == MAXI || second == 0) {
					new Thread(runnable).start();
					RequestParams params = new RequestParams();
					params.put("phoneNo", mobile);
					submitData(getAddressIp()+UriConfig.rigisterCodeUri,"",false, params, null);
				} else {
					ToastShortMessage(R.string.forget_pass_toast_is_process_get_code);
				}
			}
			break;
		case R.id.rigister_act_btn_rigister:
			String account = etDel_account.getText().toString().trim();
			String moblie = etDel_moblie.getText().toString().trim();
			String yzCode = etDel_provingCode.getText().toString().trim();
			String password = etDel_password.getText().toString().trim();
			String confirm_pass = etDel_confirm.getText().toString().trim();
			
			// Checks run in field order and stop at the first failure, and each return also skips
			// the super.btnOnClick call at the end.
			if ("".equals(account)) {
				ToastShortMessage(R.string.register_toast_account_is_empty);
				return;
			} else if (!account.matches("[0-9a-zA-Z]*")) {
				ToastShortMessage(R.string.register_toast_account_is_wrong);
				return;
			}
			if ("".equals(moblie)) {
				ToastShortMessage(R.string.forget_pass_moblie_is_not_empty);
				return;
			}
			if (moblie.length() != 11) {
				ToastShortMessage(R.string.forget_pass_toast_mobibe_error);
				return;
			}
			if ("".equals(yzCode)) {
				ToastShortMessage(R.string.forget_pass_toast_proving_code_empty);
				return;
			}
			if ("".equals(password)) {
				ToastShortMessage(R.string.landing_et_password_is_empty);
				return;
			} else if (password.length() < 6) {
				etDel_password.setText("");
				etDel_confirm.setText("");
				ToastShortMessage(R.string.forget_pass_pass_length_less_6);
				return;
			}
			if ("".equals(confirm_pass)) {
				ToastShortMessage(R.string.forget_pass_confirm_pass_is_not_empty);
				return;
			} else if (!password.equals(confirm_pass)) {
				etDel_confirm.setText("");
				ToastShortMessage(
						R.string.register_toast_pass_confirm_pass_is_difference);
				return;
			}
			
			RequestParams params = new RequestParams();
			params.put("loginName", account);
			params.put("phoneNo", moblie);
			params.put("password", password);
			params.put("verifyCode", yzCode);
			submitData(getAddressIp()+UriConfig.rigisterUri, "正在注册，请稍后…", true, params,
					new OnLoadingDataSuccess() {
				
				@Override
				public void onSuccess(String content) {
					try {
						JSONObject json = new JSONObject(content);
						String resultCode = json.getString("resultCode");
						// resultCode 0 closes this screen and opens LandingAct. Codes 2, 704 and
						// 710 each get their own message, and any other code gets a generic
						// failure toast. A reply that is not JSON or lacks resultCode is only
						// logged.
						if ("0".equals(resultCode)) {
							ToastLongMessage("注册成功！");
							finish();
							setIntentClass(LandingAct.class);
						} else if ("2".equals(resultCode)) {
							ToastLongMessage("用户名已存在!");
						} else 	if ("704".equals(resultCode)) {
							ToastLongMessage("signature验证错误");
						} else 	if ("710".equals(resultCode)) {
							showMessageDialog("验证码错误！");
						} else {
							ToastLongMessage("注册失败，请重新注册!");
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
			break;
		default:
			break;
		}
		// Reached after both branches unless a check returned early, and it passes true for
		// leftBtn whatever button was pressed.
		super.btnOnClick(v, true);
	}

	@Override
	protected void onDestroy() {
		// After the base cleanup, the handler's whole queue is emptied, so a pending countdown
		// tick never updates btn_getCode on a destroyed screen.
		super.onDestroy();
		// 停止倒计时
		mHandler.removeCallbacksAndMessages(null);
	}
}
