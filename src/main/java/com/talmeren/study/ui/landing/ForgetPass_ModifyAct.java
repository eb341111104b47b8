/*
 * Second step of password recovery: it shows the user name passed from ForgetPassAct and takes a
 * new password twice. The modify button checks that the password is 6 to 20 characters and matches
 * its confirmation. It then posts the password with the userId from the intent to the reset
 * address. On resultCode "0" it opens ForgetPass_shareAct with the returned weiXinUrl, and codes 1
 * and 704 show a login-again dialog. Like the first step, it finishes when the
 * CLOASE_FORGET_ACTION broadcast arrives.
 */
package com.talmeren.study.ui.landing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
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

/**
 * 修改密码界面
 *
 */
public class ForgetPass_ModifyAct extends BaseActivity {
	
	private CloseReceiver mCloseReceiver;
	private EditTextWithDel etDel_newPass,etDel_confirm;
	/**
	 * Read from the userId extra in onCreate and sent unchanged with the new password.
	 */
	private String userId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.forget_password_modify_act);
		setBaseTitle(R.string.forget_pass_title);
		Button btn_left = getTopBtn_left();		// 找到左按钮
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		visibleContentView();
		// Both extras are set by ForgetPassAct from the ID check reply.
		userId = getIntent().getStringExtra("userId");
		String userName = getIntent().getStringExtra("userName");
		intiWidget(userName);
		
		mCloseReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Constants.CLOASE_FORGET_ACTION);
		// Registered so that the broadcast from ForgetPass_shareAct closes this screen along with
		// ForgetPassAct.
		registerReceiver(mCloseReceiver, filter);
	}
	
	private void intiWidget(String userName){
		TextView tv_user = (TextView) findViewById(R.id.forget_password_modify_act_tv_user);
		etDel_newPass = (EditTextWithDel) findViewById(R.id.foget_password_modify_act_etDel_newPass);
		etDel_confirm = (EditTextWithDel) findViewById(R.id.forget_password_modify_act_etDel_confirm);
		Button btn_modify = (Button) findViewById(R.id.forget_password_modify_act_btn_modify);
		tv_user.setText(userName);
		btn_modify.setOnClickListener(this);
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.forget_password_modify_act_btn_modify:
			String newPss = etDel_newPass.getText().toString().trim();
			String confirmPass = etDel_confirm.getText().toString().trim();
			if("".equals(newPss)){
				ToastShortMessage(R.string.forget_pass_new_pass_is_not_empty);
				return;
			}
			// Lengths are counted after trim, so "abc12" (5 characters) is rejected. A password
			// that is too short or too long clears both fields, so the user has to type a new
			// pair.
			if(newPss.length()<6){
				ToastShortMessage(R.string.forget_pass_pass_length_less_6);
				etDel_newPass.setText("");
				etDel_confirm.setText("");
				return;
			}
			if(newPss.length()>20){
				ToastShortMessage(R.string.forget_pass_pass_length_more_20);
				etDel_newPass.setText("");
				etDel_confirm.setText("");
				return;
			}
			if("".equals(confirmPass)){
				ToastShortMessage(R.string.forget_pass_confirm_pass_is_not_empty);
				return;
			}
			// A mismatch clears only the confirmation field, keeping the new password that already
			// passed the length checks.
			if(!newPss.equals(confirmPass)){
				ToastShortMessage(R.string.forget_pass_confirm_pass_is_difference);
				etDel_confirm.setText("");
				return;
			}
			
			// 和服务器交互
			
			RequestParams params = new RequestParams();
			params.put("newPwd", newPss);
			params.put("userId", userId);
			submitData(getAddressIp()+UriConfig.resetPassUri, "正在修改，请稍后…", true, 
					params, new OnLoadingDataSuccess() {
						@Override
						public void onSuccess(String content) {
							try {
								JSONObject mObj = new JSONObject(content);
								String resultCode = mObj.getString("resultCode");
								// weiXinUrl is read only on success. If it is absent,
								// JSONException is thrown and only printed, so no screen opens.
								if("0".equals(resultCode)){
									String weixinurl = mObj.getString("weiXinUrl");
									setIntentClass(ForgetPass_shareAct.class,weixinurl);
								}else if("1".equals(resultCode)){
									// Codes 1 and 704 both open the login-again dialog, each with
									// its own message.
									againLoginDialog(R.string.dialog_login_timeOut_again_1);
								}else if("704".equals(resultCode)){
									againLoginDialog(R.string.dialog_login_timeOut_again_704);
								}else{
									ToastShortMessage("密码修改失败！");
								}
								
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					});
		default:
			super.btnOnClick(v, true);
			break;
		}
	}
	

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
		// Releases the receiver registered in onCreate.
		if (mCloseReceiver != null) {
			unregisterReceiver(mCloseReceiver);
		}
	}
	
}
