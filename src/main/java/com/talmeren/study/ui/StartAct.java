/*
 * Launch router that reads the LANDING_FIRST flag and starts SplashAct when it is true, or still
 * unset since the default is true, and WelcomeAct otherwise, then calls defaultFinish.
 */
package com.talmeren.study.ui;

import android.content.Intent;
import android.os.Bundle;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.ui.base.BaseActivity;

/**
 * 开始界面
 */
public class StartAct extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.start_act);
		hideTitleView();
		visibleContentView();
		boolean first = appvar.GetValue(Constants.LANDING_FIRST, true);
		Intent intent = new Intent();
		if (first) {
			intent.setClass(this, SplashAct.class);
		} else {
			intent.setClass(this, WelcomeAct.class);
		}
		startActivity(intent);
		defaultFinish();

	}
}
