/*
 * Shows one message passed in the starting intent: its name as the title, and its HTML content in
 * a WebView loaded with the server address as base URL. Opening the screen records the message as
 * read for the current user and broadcasts UPDATE_MSG_COUNT_ACTION. It inserts a row if none
 * exists and updates the existing row otherwise. The two getter methods supply the WebView's
 * chrome client and page client.
 */
package com.talmeren.study.ui.personal;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.config.Constants;
import com.talmeren.study.db.DBMsgHelper;
import com.talmeren.study.entitys.personal.MssageMain;
import com.talmeren.study.ui.base.BaseActivity;

/** 消息详情 */
public class MessageDetailAct extends BaseActivity {
	
	private DBMsgHelper mDBMsgHelper;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.message_detial_act);
		setBaseTitle("消息详情");
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		
		MssageMain message = (MssageMain) getIntentValue();
		
		this.visibleContentView();
		
		this.initWidget(message);
	}

	private void initWidget(MssageMain message) {
		mDBMsgHelper = new DBMsgHelper(this);
		// 更新阅读状态
		String userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		String msgId = message.getId();
		// Either branch leaves the row at READ_ARR[1], so this works whether or not the list
		// screen saved a row first.
		if (!mDBMsgHelper.exist(userId, msgId)) {
			mDBMsgHelper.insert(userId, msgId, DBMsgHelper.READ_ARR[1]);
		} else {
			mDBMsgHelper.updateMsgState(userId, msgId, DBMsgHelper.READ_ARR[1]);
		}
		sendBroadcast(new Intent(Constants.UPDATE_MSG_COUNT_ACTION));
		
		TextView tv_title = (TextView) findViewById(R.id.message_detail_act_tv_title);
		WebView mWebView = (WebView) findViewById(R.id.message_detail_act_webView);
		tv_title.setText(message.getName());
		
		mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);		// webview的滚动条保留一边，并且是覆盖式的
		WebSettings mSetting = mWebView.getSettings();
		mSetting.setSupportMultipleWindows(false);							//不支持多窗口。
		mSetting.setBlockNetworkImage(false);								//网络中的图片可以正常显示
		mSetting.setJavaScriptEnabled(false);								//禁用JS脚本
		mSetting.setAllowFileAccess(true);									//允许WebView使用File协议
		mSetting.setSupportZoom(false);										//不支持页面放大
		mSetting.setBuiltInZoomControls(false);								//不使用内置缩放机制
		mSetting.setUseWideViewPort(false);									//不使用推荐视图
		mWebView.setWebChromeClient(getWebChromeClient());
		mWebView.setWebViewClient(getWebViewClient());
		
		// Relative links and images in the content resolve against getAddressIp(), and the content
		// is read as UTF-8 HTML.
		mWebView.loadDataWithBaseURL(getAddressIp(),message.getContent(), "text/html", "utf-8", null);
	}

	
	public WebChromeClient getWebChromeClient() {

		return new WebChromeClient() {

			public void onProgressChanged(WebView view, int newProgress) {
			}

			/** 页面弹出JS alert时，调用此方法 */
			public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				return super.onJsAlert(view, url, message, result);
			};
			
		};
	}
	
	public WebViewClient getWebViewClient() {

		return new WebViewClient() {
			// Each link followed in the page is loaded into this same WebView, and returning true
			// tells the WebView the load is already handled.
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}

			/** WebView最初加载时，调用此方法 */
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
		};
	}
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		
		// No buttons of its own are handled; each click goes to the base class with leftBtn true.
		super.btnOnClick(v, true);
	}
}
