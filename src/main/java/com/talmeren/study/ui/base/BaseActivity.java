/*
 * Base screen that wraps subclass layouts in a shared frame with a title bar, a content area and
 * three overlays (loading, empty, network error). Only one overlay is visible at a time, or none.
 * Subclasses call setContentLayout and setBaseTitle, then load data with getJSONData or
 * submitData. Every request first checks connectivity, then stamps the parameters through
 * setPublicRequestParams with a timestamp, a nonce and a signature built from the stored token.
 * Responses are handed to an OnLoadingDataSuccess callback. When the server reports a lost login,
 * againLoginDialog can log in again with saved credentials, store the new token and call
 * networkRefreshData.
 */
package com.talmeren.study.ui.base;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.LandingMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.network.NetworkStateReceiver;
import com.talmeren.study.utils.AppSignature;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.utils.MoblieUtils;

import java.security.SecureRandom;
import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseActivity extends BaseParentAct implements View.OnClickListener {

	/**
	 * A single shared SecureRandom supplies the request nonces for every instance.
	 */
	private static final SecureRandom NONCE_RANDOM = new SecureRandom();

	private TextView tv_title;
	private LinearLayout linear_content;
	protected ApplicationVar appvar;
	protected Dialog loadDialog = null;
	/**
	 * Set only through btnOnClick and read in onClick; it decides whether the title's left button
	 * closes the screen.
	 */
	private boolean left = false;
	private DialogConfirm againDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before content is set, so this line
		// must stay ahead of setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.base);

		// 注册网络监测广播
		registerNetworkBroadcast();

		appvar = (ApplicationVar) getApplication();
		tv_title = (TextView) findViewById(R.id.base_title_tv_name);
		linear_content = (LinearLayout) findViewById(R.id.base_linear_content);
		findViewById(R.id.base_title_btn_left).setOnClickListener(this);
		findViewById(R.id.view_empty_btn_refresh).setOnClickListener(this);
		findViewById(R.id.view_network_error_btn_refesh).setOnClickListener(this);
		// Registers the screen with the application's activity manager; onDestroy removes it
		// again.
		getApplicationVar().getAppManager().addActivity(this);

	}

	// 如过设置了公网IP则按租居IP访问，如果没有则按内网IP访问
	protected String getAddressIp() {

		String netWorkIP = UriConfig.IP;

		// Either the saved address or an empty string is returned, and callers prefix it to a path
		// such as UriConfig.landingUri. When UriConfig.IP is non-empty, the result is an empty
		// string, so the URL is just that path.
		String localIP = appvar.GetValue(Constants.KEY_IP, "");

		if (!"".equals(netWorkIP)) {
			localIP = "";
		}

		return localIP;
	}

	public void setContentLayout(int layoutId) {

		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The view is inflated without a parent, so its layout params are set explicitly to fill
		// the content area.
		View contentView = inflater.inflate(layoutId, null);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setBackgroundDrawable(null);
		if (linear_content != null)
			linear_content.addView(contentView);
	}

	protected void setContentLayout(View view) {
		if (linear_content != null)
			linear_content.addView(view);

	}

	protected void setMainBackground(int drawable) {
		if (linear_content != null)
			linear_content.setBackgroundResource(drawable);
	}

	protected void hideTitleView() {

		findViewById(R.id.base_title_ralative).setVisibility(View.GONE);

	}

	/**
	 * The three overlays share the content area; each visible* method shows at most one of them
	 * and hides the other two.
	 */
	protected void visibleContentView() {

		findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}

	protected void visibleLoadingView() {

		findViewById(R.id.base_linear_loading).setVisibility(View.VISIBLE);
		findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	protected void visibleEmptyView() {

		findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		findViewById(R.id.base_linear_empty).setVisibility(View.VISIBLE);
		findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}

	// 显示网络错误
	protected void visibleNetworkView(Object erroMsg) {

		findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		findViewById(R.id.base_linear_network).setVisibility(View.VISIBLE);

		// 显示错误信息
		TextView tv_error = (TextView) findViewById(R.id.view_network_error_tv_error);

		// A String is shown as it is and an Integer is read as a string resource id; any other
		// value leaves the previous text in place.
		if (erroMsg instanceof String) {
			tv_error.setText((String) erroMsg);
		} else if (erroMsg instanceof Integer) {
			tv_error.setText((Integer) erroMsg);
		}
	}

	protected Button getTopBtn_left() {

		return (Button) findViewById(R.id.base_title_btn_left);
	}

	protected Button getTopBtn_right() {
		return (Button) findViewById(R.id.base_title_btn_right);
	}
	
	protected TextView getTopTextView_right() {
		return (TextView) findViewById(R.id.base_title_tv_right_submit);
	}

	protected void setLeftBtn_name(Object btnName) {
		Button btn_left = getTopBtn_left();
		if (btnName instanceof String) {
			btn_left.setText((String) btnName);
		} else if (btnName instanceof Integer) {
			btn_left.setText((Integer) btnName);
		}
	}

	protected void setRightBtn_name(Object btnName) {
		Button btn_right = getTopBtn_right();

		if (btnName instanceof String) {
			btn_right.setText((String) btnName);
		} else if (btnName instanceof Integer) {
			btn_right.setText((Integer) btnName);
		}

	}

	protected void setBaseTitle(Object title) {
		if (tv_title != null) {
			if (title instanceof String) {
				tv_title.setText((String) title);
			} else if (title instanceof Integer) {
				tv_title.setText((Integer) title);
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Resets left to false before the id checks, so the left button finishes only if an
		// override of btnOnClick calls it with true. For example, super.btnOnClick(v, true) makes
		// the next check close the screen after hiding the keyboard.
		btnOnClick(v, false);

		int btnId = v.getId();

		if (R.id.base_title_btn_left == btnId && left) {

			hideSystemKeyBoard(this, v);

			finish();
		}

		if (R.id.view_empty_btn_refresh == btnId) {
			emptyRefreshData();
		}

		if (R.id.view_network_error_btn_refesh == btnId) {
			networkRefreshData();
		}
	}

	protected void btnOnClick(View v, boolean left) {

		this.left = left;
	}

	/**
	 * Hooks run when the refresh button on the empty or network-error overlay is tapped;
	 * networkRefreshData also runs after a successful re-login.
	 */
	protected void emptyRefreshData() {

	}

	protected void networkRefreshData() {

	}

	// 隐藏系统键盘
	public static void hideSystemKeyBoard(Context mcontext, View v) {

		InputMethodManager imm = (InputMethodManager) mcontext.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
	}

	/**
	 * Dialog variant: failures are reported by a dialog or toast instead of the page overlays.
	 * With no network it only toasts and returns, so the callback is never called. An empty
	 * dialogMsg falls back to the default loading text.
	 */
	protected void getJSONData(String uri, final boolean visible, RequestParams params, final OnLoadingDataSuccess onLoadingData,
			final String dialogMsg) {

		// 判断网络是否可用
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(this.getResources().getString(R.string.dialog_network_error));
			return;
		}

		// The same params object is changed in place, so every caller's RequestParams leaves with
		// region, ipAddr, clientType, signature, timestamp and nonce added.
		setPublicRequestParams(params, false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (visible) {
					if (dialogMsg == null || "".equals(dialogMsg)) {
						loadDialog = showLoadingDialog(getString(R.string.text_loading));
					} else {
						loadDialog = showLoadingDialog(dialogMsg);
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {

				// 隐藏加载
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				// A null body skips the callback; the dialog is still dismissed first so the
				// screen never stays blocked.
				if (content != null) {
					onLoadingData.onSuccess(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);

				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				// A failure with no body is shown as a timeout dialog; a failure that carries a
				// body only gets a short toast.
				if (content == null) {
					showMessageDialog(getString(R.string.dialog_network_timeOut));
				} else {
					ToastShortMessage(R.string.dialog_network_message);
				}
			}
		});
	}

	/**
	 * Page variant: progress and errors are shown through the overlays, so the network-error
	 * overlay with its refresh button appears on failure or when offline.
	 */
	protected void getJSONData(String uri, final boolean visible, RequestParams params, final OnLoadingDataSuccess onLoadingData) {

		// 判断网络是否可用
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(this.getResources().getString(R.string.dialog_network_error));

			visibleNetworkView(R.string.dialog_network_message);
			return;
		}

		setPublicRequestParams(params, false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();

				if (visible)
					visibleLoadingView();
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {

				// Overlays are cleared before the callback runs, even when the body is null.
				visibleContentView();

				if (content != null) {
					onLoadingData.onSuccess(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);

				if (content == null) {
					visibleNetworkView(R.string.dialog_network_timeOut);
				} else {
					visibleNetworkView(R.string.dialog_network_message);

				}

			}
		});
	}

	/**
	 * Same flow as the dialog variant of getJSONData, but it uses the submit message as the
	 * default text and accepts a null callback.
	 */
	protected void submitData(String uri, final String dialogMsg, final boolean visible, RequestParams params, final OnLoadingDataSuccess onLoadingData) {

		// 判断网络是否可用
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(this.getResources().getString(R.string.dialog_network_error));
			return;
		}

		setPublicRequestParams(params, false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();
				if (visible) {
					if (dialogMsg == null || "".equals(dialogMsg)) {
						loadDialog = showLoadingDialog(getString(R.string.text_submit_msg));
					} else {
						loadDialog = showLoadingDialog(dialogMsg);
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {

				// 隐藏加载
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (onLoadingData != null && content != null) {
					onLoadingData.onSuccess(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);

				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (content == null) {
					showMessageDialog(getString(R.string.dialog_network_timeOut));
				} else {
					ToastShortMessage(R.string.dialog_network_message);
				}
			}

		});
	}

	protected void setPublicRequestParams(RequestParams params, boolean isLogin) {

		// nextInt(900000) yields 0 to 899999, so the nonce runs from 100000 to 999999. For
		// example, a draw of 42 gives "100042".
		String nonce = String.valueOf(100000 + NONCE_RANDOM.nextInt(900000)); // 六位随机数
		String timestamp = new Date().getTime() + "";
		String token = appvar.GetValue(Constants.KEY_TOKEN, "");
		// The signature depends on the current stored token, so after againLoginService saves a
		// new token, later requests are signed with it.
		String signature = AppSignature.Signature(token, timestamp, nonce);

		params.put("region", "");
		params.put("ipAddr", MoblieUtils.getLocalIpv4Address());
		params.put("clientType", Constants.DEVICE_TYPE);
		// 非登录请求附带签名
		if (!isLogin) {
			params.put("signature", signature);
		}
		params.put("timestamp", timestamp);
		params.put("nonce", nonce);
	}

	/**
	 * Maps a server result code to a message. Null returns early, and "0" and "1" append to the
	 * given action text. For example, "0" with "提交" gives "提交成功", "704" gives "没有权限", and an
	 * unlisted code such as "999" gives "未知错误".
	 */
	protected String respondCodeMsg(String resultCode, String success) {
		String msg = "";
		if (resultCode == null) {
			msg = "状态码为空";
			return msg;
		} else if ("0".equals(resultCode)) {
			msg = success + "成功";
		} else if ("1".equals(resultCode)) {
			msg = success + "未登录";
		} else if ("700".equals(resultCode)) {
			msg = "请求参数为空";
		} else if ("701".equals(resultCode)) {
			msg = "请求参数错误";
		} else if ("702".equals(resultCode)) {
			msg = "系统内部发生错误";
		} else if ("703".equals(resultCode)) {
			msg = "数据返回为空";
		} else if ("704".equals(resultCode)) {
			msg = "没有权限";
		} else if ("705".equals(resultCode)) {
			msg = "数据格式解析错误";
		} else if ("706".equals(resultCode)) {
			msg = "用户观看视频超量";
		} else if ("707".equals(resultCode)) {
			msg = "视频不存在";
		} else if ("708".equals(resultCode)) {
			msg = "笔记不存在";
		} else if ("709".equals(resultCode)) {
			msg = "通知不存在";
		} else {
			msg = "未知错误";
		}
		return msg;
	}

	/**
	 * getString throws JSONException when resultCode is missing, so callers must handle it. On "0"
	 * the success text itself is toasted, and any other code is toasted through respondCodeMsg.
	 * The raw code is returned for further branching.
	 */
	protected String resolveSubmitData(String json, String success) throws JSONException {

		JSONObject myJsonObject = new JSONObject(json);
		String resultCode = myJsonObject.getString("resultCode");

		if ("0".equals(resultCode)) {
			ToastShortMessage(success);
		} else {
			ToastShortMessage(respondCodeMsg(resultCode, success));
		}

		return resultCode;
	}
	
	protected void againLoginDialog(int resMsg){

		// Any earlier dialog is dismissed and dropped so that only one re-login prompt exists at a
		// time.
		if (againDialog != null) {
			againDialog.dismiss();
			againDialog = null;
		}

		try {

			againDialog = new DialogConfirm(this, this.getString(resMsg), false);
			againDialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int button) {

					dialog.dismiss();
					// 读取保存的用户名和密码
					String userName = appvar.GetValue(Constants.KEY_USERNAME, "");
					String pass = appvar.GetValue(Constants.KEY_PASSWORD, "");

					// The re-login request is sent only when both a saved user name and a saved
					// password exist; otherwise the tap just closes the dialog.
					if (!"".equals(userName) && !"".equals(pass)) {
						againLoginService(userName, pass);
					}
				}
			});
			againDialog.show();
			againDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void againLoginService(String userName, String pass) {

		// 判断网络是否可用
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(this.getResources().getString(R.string.dialog_network_error));
			return;
		}

		RequestParams params = new RequestParams();
		params.put("loginName", userName);
		params.put("password", pass);
		// Passing false means this login request also carries a signature built from the token
		// stored before re-login.
		setPublicRequestParams(params, false);

		AsyncHttpClient client = new AsyncHttpClient();
		client.post(getAddressIp() + UriConfig.landingUri, params, new AsyncHttpResponseHandler() {

			@Override
			public void onStart() {
				super.onStart();

				loadDialog = showLoadingDialog(getString(R.string.text_again_login_msg));
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {

				// 隐藏加载
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (content != null) {

					// 解析JSON数据
					Gson gson = new Gson();
					// Gson may return null for a blank body, and that case falls to the failure
					// toast below through the null resultCode.
					LandingMain result = gson.fromJson(content, LandingMain.class);
					String resultCode = result != null ? result.getResultCode() : null;

					if ("0".equals(resultCode)) {
						appvar.saveValue(Constants.KEY_USER_ID, result.getUserId()); // 用户ID
						appvar.saveValue(Constants.KEY_USER_TRUE, result.getUserName()); // 用户名
						appvar.saveValue(Constants.KEY_USER_HEAD, result.getPhoto()); // 头像
						appvar.saveValue(Constants.KEY_SCHOOL_NAME, result.getSchoolName()); // 学校
						// The new token is saved before networkRefreshData runs, so the reload is
						// signed with it.
						appvar.saveValue(Constants.KEY_TOKEN, result.getToken()); // token
						ToastLongMessage("重新登录成功");
						
						networkRefreshData();
					} else {
						ToastLongMessage(R.string.text_account_pass_erroe);
					}

				}
			}

			@Override
			public void onFailure(Throwable error, String content) {

				super.onFailure(error, content);

				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}

				if (content == null) {
					showMessageDialog(getString(R.string.dialog_network_timeOut));
				} else {
					ToastShortMessage(R.string.dialog_network_message);
				}
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		getApplicationVar().getAppManager().finishActivity(this);

		if (netChangeObserver != null) {
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}

		// Dialogs still showing are dismissed here so they are not left attached to a destroyed
		// activity's window.
		if (loadDialog != null && loadDialog.isShowing()) {
			loadDialog.dismiss();
		}

		if (againDialog != null && againDialog.isShowing()) {
			againDialog.dismiss();
		}
	}

	/**
	 * Receives the raw response body as a string, and only when the body is non-null.
	 */
	public interface OnLoadingDataSuccess {

		public void onSuccess(String content);
	}

}
