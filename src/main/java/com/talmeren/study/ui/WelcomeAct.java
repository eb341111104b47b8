/*
 * Shows the start layout with its start_act_linear block made visible, then after 1000 ms finishes
 * itself and opens LandingAct.
 */
package com.talmeren.study.ui;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.talmeren.study.R;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.ui.landing.LandingAct;

/**
 * 欢迎界面
 */
public class WelcomeAct extends BaseActivity{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.start_act);
		hideTitleView();
		visibleContentView();
		
		((LinearLayout)findViewById(R.id.start_act_linear)).setVisibility(View.VISIBLE);
		// The Handler is created on the UI thread, so run executes there after 1000 ms; finish()
		// only requests the close, so opening LandingAct after it still runs.
		new Handler().postDelayed(new Runnable() {

			@Override
			public void run() {
				finish();
				setIntentClass(LandingAct.class);
			}
		}, 1000);
	}
}
