/*
 * Builds WebView clients that share one progress bar, and appends request query parameters. The
 * chrome client advances the bar and hides it at 100, and the view client hides it when a page
 * finishes, so whichever comes first hides it. getUriParams adds the user id, an empty region, the
 * local IPv4 address, the client type, a stored signature, a millisecond timestamp and a nonce.
 */
package com.talmeren.study.utils;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.talmeren.study.config.Constants;

import java.util.Date;

public class WebViewUtils {

	public static WebChromeClient getWebChromeClient(final ProgressBar pBar) {
		return new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				pBar.setProgress(newProgress);
				if (100 == newProgress)
					pBar.setVisibility(View.GONE);
			}
		};
	}

	public static WebViewClient getWebViewClient(final ProgressBar pBar) {
		return new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Loads every link in this same WebView and returns true, so no other app handles
				// it.
				view.loadUrl(url);
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				pBar.setVisibility(View.GONE);
				super.onPageFinished(view, url);
			}
		};
	}

	/**
	 * Appends to the caller's builder and returns its whole text; each pair begins with '&'. The
	 * nonce is (random in [0,1) × 9 + 1) × 100000 cut to an int, so it falls between 100000 and
	 * 999999.
	 */
	public static String getUriParams(StringBuilder sb, ApplicationVar appvar) {
		sb.append('&').append("userId=").append(appvar.GetValue(Constants.KEY_USER_ID, ""))
				.append('&').append("region=").append("")
				.append('&').append("ipAddr=")
				.append(MoblieUtils.getLocalIpv4Address())
				.append('&').append("clientType=").append(Constants.DEVICE_TYPE)
				.append('&').append("signature=")
				.append(appvar.GetValue(Constants.APP_SHAI_KEY, ""))
				.append('&').append("timestamp=")
				.append("" + new Date().getTime())
				.append('&').append("nonce=")
				.append("" + (int) ((Math.random() * 9 + 1) * 100000));
		return sb.toString();
	}
}
