/*
 * Settings "about" screen with four tappable rows: rate the app in a store app, open the feature
 * intro or about page in WebViewAct, or open HelpAct. Clicks reach the btnOnClick override through
 * the listener the base class provides, and each case is followed by the base handling.
 */
package com.talmeren.study.ui.personal.set;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.ui.WebViewAct;
import com.talmeren.study.ui.base.BaseActivity;

/**
 * 关于我们
 *
 */
public class AboutOurAct extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.about_our_act);
        setBaseTitle(R.string.my_text_about_our);
        Button btn_left = getTopBtn_left();
        btn_left.setBackgroundResource(R.drawable.title_back_img);
        btn_left.setVisibility(View.VISIBLE);
        // Background colour is applied before the content view is made visible.
        setMainBackground(R.color.light_gray_bg);
        visibleContentView();
        initWidget();
    }

    private void initWidget() {
        TextView tv_grade = (TextView) findViewById(R.id.about_our_act_tv_grade);// 给个好评
        TextView tv_function = (TextView) findViewById(R.id.about_our_act_tv_function);// 功能介绍
        TextView tv_help = (TextView) findViewById(R.id.about_our_act_tv_help);// 帮助与反馈
        TextView tv_about_my = (TextView) findViewById(R.id.about_our_act_tv_about_my);// 关于嘿知
        tv_grade.setOnClickListener(this);
        tv_function.setOnClickListener(this);
        tv_help.setOnClickListener(this);
        tv_about_my.setOnClickListener(this);
    }

    @Override
    protected void btnOnClick(View v, boolean leftBtn) {
        switch (v.getId()) {
            case R.id.about_our_act_tv_grade:// 给个好评
                gotoRate();
                break;
            case R.id.about_our_act_tv_function:// 功能介绍
                // The page URL is the server base from getAddressIp followed by a path from
                // UriConfig.
                setIntentClass(WebViewAct.class
                        , getString(R.string.my_text_about_our_function)
                        , getAddressIp() + UriConfig.functionUri);
                break;
            case R.id.about_our_act_tv_help:// 帮助与反馈
                setIntentClass(HelpAct.class);
                break;
            case R.id.about_our_act_tv_about_my:// 关于嘿知
                setIntentClass(WebViewAct.class
                        , getString(R.string.my_text_about_our)
                        , getAddressIp() + UriConfig.aboutOurUri);
                break;
        }
        // Passes true as leftBtn whatever value arrived.
        super.btnOnClick(v, true);
    }

    /**
     * The target screen reads the "title" and "uri" extras; the transition slides the new screen
     * in from the right.
     */
    private void setIntentClass(Class<?>cla, String title, String uri){
        Intent intent = new Intent();
        intent.setClass(this, cla);
        intent.putExtra("title", title);
        intent.putExtra("uri", uri);
        startActivity(intent);
        overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
    }

    /**
     * 给个好评
     */
    private void gotoRate() {
        // The market: scheme is handled by an installed store app, and the package name selects
        // this app's page.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        // NEW_TASK opens the store in its own task, not on top of this screen.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            ToastShortMessage("尚未安装应用市场，无法评分");
        }
    }

}
