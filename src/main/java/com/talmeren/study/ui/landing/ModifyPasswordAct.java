/*
 * Password change screen. It checks three fields locally, then posts the old and new passwords
 * with the stored user id. On success it saves the new password, clears the user id and returns to
 * LandingAct.
 */
package com.talmeren.study.ui.landing;

import android.os.Bundle;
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

public class ModifyPasswordAct extends BaseActivity{
	
	private EditTextWithDel et_old_pass,et_new_pass,et_confirm;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modify_password_act);		//定义内容显示布局
		setBaseTitle(R.string.modify_pass_title);	//设置标题
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);	//设置返回按钮
		visibleContentView();
		
		intiWidget();
	}
	
	/**
	 * 初始化控件
	 * */
	private void intiWidget() {
		et_old_pass = (EditTextWithDel)findViewById(R.id.modify_password_et_oid_password);
		et_new_pass = (EditTextWithDel)findViewById(R.id.modify_password_et_new_pass);
		et_confirm = (EditTextWithDel)findViewById(R.id.modify_password_et_confirm);
		Button btn_modify = (Button)findViewById(R.id.modify_password_btn_modify);
		btn_modify.setOnClickListener(this);
	}
	
	@Override
	protected void btnOnClick(View v ,boolean leftBtn) {
		// Checks run in order. Each failure shows a toast, clears the offending fields and breaks,
		// so later checks and the request are skipped.
		switch (v.getId()) {
		case R.id.modify_password_btn_modify:
			String oldPass = et_old_pass.getText().toString().trim();
			String newPass = et_new_pass.getText().toString().trim();
			String confirmPass = et_confirm.getText().toString().trim();
			if("".equals(oldPass)){
				ToastShortMessage(R.string.forget_pass_old_pass_is_not_empty);
				et_old_pass.setText("");
				break;
			}
			if("".equals(newPass)){
				ToastShortMessage(R.string.forget_pass_new_pass_is_not_empty);
				et_new_pass.setText("");
				break;
			}
			if("".equals(confirmPass)){
				ToastShortMessage(R.string.forget_pass_confirm_pass_is_not_empty);
				et_confirm.setText("");
				break;
			}
			
			// Compares against the password saved after the last successful login.
			if(!oldPass.equals(appvar.GetValue(Constants.KEY_PASSWORD, ""))){
				ToastShortMessage("原始密码不正确");
				et_old_pass.setText("");
				break;
			}
			
			//判断密码长度是否在6到20之间
			if(newPass.length() <= 5){
				ToastShortMessage(R.string.forget_pass_pass_length_less_6);
				et_new_pass.setText("");
				et_confirm.setText("");
				break;
			}else if(newPass.length() > 20){
				ToastShortMessage(R.string.forget_pass_pass_length_more_20);
				et_new_pass.setText("");
				et_confirm.setText("");
				break;
			}
			// After submitPassData the case has no break and falls into default, so
			// super.btnOnClick(v, true) also runs; any other id reaches default directly.
			if(newPass.equals(confirmPass)){
				submitPassData(newPass,oldPass);
			}else{
				ToastShortMessage(R.string.forget_pass_confirm_pass_is_difference);
				et_confirm.setText("");
				break;
			}
		default:
			super.btnOnClick(v, true);
			break;
		}
	}
	/**
	 * 提交密码信息的数据
	 * */
	private void submitPassData(String newPass,String oldPass) {
		RequestParams params = new RequestParams();
		// The id saved at login, or an empty string if none is stored.
		params.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
		params.put("password", oldPass);
		params.put("newPwd", newPass);
		
		submitData(getAddressIp()+UriConfig.modifyPassUri, "",true, params, new OnLoadingDataSuccess() {
			@Override
			public void onSuccess(String content) {
				try {
					JSONObject obj = new JSONObject(content);
					String resultCode = obj.getString("resultCode");
					if("0".equals(resultCode)){
						// Clearing the id makes LandingAct require a new login, and the updated
						// password feeds both the remember option and the next old-password check.
						appvar.saveValue(Constants.KEY_USER_ID, "");
						appvar.saveValue(Constants.KEY_PASSWORD, newPass);
						setIntentClass(LandingAct.class);
						ToastShortMessage("密码修改成功");
					}else{
						ToastShortMessage("密码修改失败");
					}
				} catch (JSONException e) {
					// A malformed response is only printed, and the user sees no message.
					e.printStackTrace();
				}
			}
		});
	}
}
