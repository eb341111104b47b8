/*
 * Shows the page named by the "uri" extra in a WebView under the "title" extra, with JavaScript
 * off and file access on. A loading dialog kept in mDialog is shown before the first load and
 * before each link followed, and is dismissed when progress reaches 100 or the page finishes. A
 * page titled with the not-found text, or a host lookup error, switches to the network error view
 * with its refresh button hidden; every load error also replaces the page with empty HTML.
 */
package com.talmeren.study.ui;

import android.app.Dialog;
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

import com.talmeren.study.R;
import com.talmeren.study.ui.base.BaseActivity;

/**
 * 网页浏览界面
 */
public class WebViewAct extends BaseActivity{
	private String uri;
	private Dialog mDialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.public_webview);
		visibleContentView();
		
		Button btn_left = getTopBtn_left();
		btn_left.setBackgroundResource(R.drawable.title_back_img);
		btn_left.setVisibility(View.VISIBLE);
		
		Intent intent = getIntent();
		uri=intent.getStringExtra("uri");
		setBaseTitle(intent.getStringExtra("title"));
		visibleContentView();
		initWidget();
	}

	private void initWidget() {
		WebView mWebView = (WebView) findViewById(R.id.public_WebView);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		// 不启用javascript
		WebSettings mSetting = mWebView.getSettings();
		mSetting.setJavaScriptEnabled(false);
		mSetting.setSupportMultipleWindows(false);
		// 不阻塞网络图片加载
		mSetting.setBlockNetworkImage(false);
		mSetting.setAllowFileAccess(true); // 设置可以访问文件
		mSetting.setSupportZoom(false);
		// 不显示内置缩放控件
		mSetting.setBuiltInZoomControls(false);
		mSetting.setUseWideViewPort(false);
		mSetting.setDefaultTextEncodingName("UTF-8"); // 设置编码格式
		// Shown before loadUrl; whichever comes first, progress 100 or onPageFinished, dismisses
		// it, and the isShowing checks make the other call a no-op.
		mDialog = showLoadingDialog(getString(R.string.text_loading));
		mWebView.setWebChromeClient(getWebChromeClient());
		mWebView.setWebViewClient(getWebViewClient());
		// 执行加载URL
		mWebView.loadUrl(uri);
	}

	/**
	 * 获取WebChromeClient对象
	 * 
	 * @return WebChromeClient对象
	 */
	public WebChromeClient getWebChromeClient() {
		return new WebChromeClient() {

			// 加载完成时关闭加载对话框
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Only exactly 100 closes the dialog; intermediate progress values are ignored.
				if (100 == newProgress && mDialog != null
						&& mDialog.isShowing()) {
					mDialog.dismiss();
				}
			}

			@Override
			public boolean onJsAlert(WebView view, String url, String message,
					JsResult result) {
				return super.onJsAlert(view, url, message, result);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				// A page whose title equals this string is treated as not found; any other title
				// restores the content view.
				if ("找不到网页".equals(title)) {
					visibleNetworkView("");
					findViewById(R.id.view_network_error_btn_refesh)
							.setVisibility(View.GONE);
				} else
					visibleContentView();
			}
		};
	}

	/**
	 * 获取WebViewClient对象
	 * 
	 * @return WebViewClient对象
	 */
	public WebViewClient getWebViewClient() {
		return new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each navigation shows a fresh loading dialog and keeps it in mDialog, so the
				// finish handlers close this one; one still showing is closed first.
				if (mDialog != null && mDialog.isShowing())
					mDialog.dismiss();
				mDialog = showLoadingDialog(getString(R.string.text_loading));
				view.loadUrl(url);
				// Returning true stops the WebView's own handling, so the URL is loaded only by
				// the call above and stays inside this WebView.
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);

			}

			@Override
			public void onPageFinished(WebView view, String url) {
				if (mDialog != null && mDialog.isShowing()) {
					mDialog.dismiss();
				}
				super.onPageFinished(view, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {

				// Only a host lookup failure shows the error view; other error codes keep the
				// content view showing the blank page.
				if (errorCode == WebViewClient.ERROR_HOST_LOOKUP) {
					visibleNetworkView("");
					findViewById(R.id.view_network_error_btn_refesh)
							.setVisibility(View.GONE);
				} else
					visibleContentView();

				String errorHtml = "<html><body></body></html>";
				// Empty HTML replaces whatever the WebView would show for the failed load.
				view.loadData(errorHtml, "text/html", "UTF-8");

				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		};
	}
	
	
	@Override
	protected void btnOnClick(View v, boolean leftBtn) {
		// Every click is forwarded with leftBtn true, whichever button was pressed.
		super.btnOnClick(v, true);
	}
}
