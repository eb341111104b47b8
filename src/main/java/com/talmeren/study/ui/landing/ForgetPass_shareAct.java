/*
 * Final recovery step: it loads an image from the address passed in the intent and offers a login
 * button. A long press on the image opens the same address with ACTION_VIEW. The login button
 * broadcasts CLOASE_FORGET_ACTION so the earlier recovery screens finish, then closes this screen
 * and opens LandingAct. The back key is swallowed, so that button is the only way out.
 */
package com.talmeren.study.ui.landing;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.AsynImageLoaderUtils;

/**
 * 找回密码第三步,微信分享
 *
 */
public class ForgetPass_shareAct extends BaseActivity implements View.OnLongClickListener {
	
	private String path;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.forget_password_share_act);
		setBaseTitle(R.string.forget_pass_title);
		// Read through getIntentValue and cast to String. It serves both as the image address and
		// as the URI viewed on long press.
		path = (String) getIntentValue();
		visibleContentView();
		intiWidget();
	}
	
	private void intiWidget(){
		AsynImageLoaderUtils mAsynImageLoaderUtils = new AsynImageLoaderUtils(this, R.drawable.image_loading_icon);
		ImageView iv_weixin = (ImageView) findViewById(R.id.forget_password_share_act_iv_weixin);
		Button btn_login = (Button) findViewById(R.id.forget_password_share_act_btn_login);
		mAsynImageLoaderUtils.showLoadImage(path, iv_weixin, R.drawable.image_loading_icon);
		btn_login.setOnClickListener(this);
		iv_weixin.setOnLongClickListener(this);
	}

	@Override
	public boolean onLongClick(View v) {
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		Uri content_url = Uri.parse(path);
		intent.setData(content_url);
		startActivity(intent);
		// Returning false leaves the long press not reported as consumed.
		return false;
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		switch (v.getId()) {
		case R.id.forget_password_share_act_btn_login:
			// The broadcast goes out before finishing so the earlier recovery screens registered
			// for it close as well.
			sendBroadcast(new Intent(Constants.CLOASE_FORGET_ACTION));
			finish();
			setIntentClass(LandingAct.class);
			break;
		}
		super.btnOnClick(v, true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Consuming back, with a toast, stops the user from returning to the recovery screens
		// after the password change.
		if (keyCode == KeyEvent.KEYCODE_BACK){
			ToastShortMessage("请重新登录");
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
