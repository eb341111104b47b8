/*
 * Loads either the feature intro or the help HTML into a WebView, choosing by the title passed in
 * the launch intent. The same request, userId posted to aboutOurUri, is sent on create, on a new
 * intent and on network refresh. Each reply is parsed with Gson into FuntionMain. Result code "0"
 * loads the intro or help text according to the title; any other code shows the empty view with a
 * message for that code.
 */
package com.talmeren.study.ui.personal.set;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.personal.FuntionMain;
import com.talmeren.study.ui.base.BaseActivity;

/**
 * 功能介绍与帮助
 *
 */
public class FunctionAct extends BaseActivity {

    private WebView mWebView;
    private TextView tv_empty;
    private String title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.message_detial_act);
        Button btn_left = getTopBtn_left();
        btn_left.setBackgroundResource(R.drawable.title_back_img);
        btn_left.setVisibility(View.VISIBLE);
        // The intent value must be a non-null String, since it is cast here and later compared
        // with equals.
        title = (String) getIntentValue();
        setBaseTitle(title);
        initWidget();

        RequestParams p = new RequestParams();
        p.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
        getJSONData(getAddressIp() + UriConfig.aboutOurUri
                , true
                , p
                , getJSONDataSuccess());
    }

    private void initWidget() {
        tv_empty = (TextView) findViewById(R.id.view_empty_tv_empty);

        TextView tv_title = (TextView) findViewById(R.id.message_detail_act_tv_title);
        mWebView = (WebView) findViewById(R.id.message_detail_act_webView);
        // The in-page title line is hidden because the title is already shown in the bar.
        tv_title.setVisibility(View.GONE);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        WebSettings mSetting = mWebView.getSettings();
        mSetting.setSupportMultipleWindows(false);
        mSetting.setBlockNetworkImage(false);
        // With JavaScript off, the returned HTML is shown as static content.
        mSetting.setJavaScriptEnabled(false);// 是否可用JavaScript
        // 启用允许文件访问
        mSetting.setAllowFileAccess(true);
        mSetting.setSupportZoom(false);// 不支持缩放
        mSetting.setBuiltInZoomControls(false);// 不显示放大缩小控件
        mSetting.setUseWideViewPort(false);// 不使用宽视口

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls see this newer intent instead of the original one.
        setIntent(intent);

        RequestParams p = new RequestParams();
        p.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
        getJSONData(getAddressIp() + UriConfig.aboutOurUri
                , true
                , p
                , getJSONDataSuccess());
    }

    /**
     * Builds a new callback on each call; the request paths above each make one.
     */
    private OnLoadingDataSuccess getJSONDataSuccess() {
        return new OnLoadingDataSuccess() {

            @Override
            public void onSuccess(String content) {
                Gson gson = new Gson();
                FuntionMain result = gson.fromJson(content, FuntionMain.class);
                String resultCode = result.getResultCode();
                if("0".equals(resultCode)) {
                    // A title matching neither constant loads nothing, so the WebView stays blank
                    // even on code "0".
                    if(title.equals(Constants.ABOUT_OUR_FUNTION_TITLE))
                        mWebView.loadDataWithBaseURL("about:blank", result.getIntro(), "text/html", "utf-8", null);
                    else if(title.equals(Constants.ABOUT_OUR_HELP_TITLE))
                        mWebView.loadDataWithBaseURL("about:blank", result.getHelp(), "text/html", "utf-8", null);
                } else {
                    visibleEmptyView();
                    // respondCodeMsg turns the code into display text, with "" passed as the
                    // second argument.
                    tv_empty.setText(respondCodeMsg(resultCode, ""));
                }
            }

        };
    }

    @Override
    protected void networkRefreshData() {
        super.networkRefreshData();
        RequestParams p = new RequestParams();
        p.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
        getJSONData(getAddressIp() + UriConfig.aboutOurUri
                , true
                , p
                , getJSONDataSuccess());
    }

    @Override
    protected void btnOnClick(View v, boolean leftBtn) {

        // Only the base click handling applies here.
        super.btnOnClick(v, true);
    }

}
