/*
 * Background service that logs in again with the saved account and password and stores the
 * returned credentials. Each start reads the saved name and password. When both are non-empty it
 * checks connectivity and posts them with IP, client type, signature, timestamp and a random
 * nonce. On a result code of "0" it writes user id, name, photo, school name and token back to the
 * application store. Progress and outcome are reported only through long custom toasts.
 */
package com.talmeren.study.ui;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.LandingMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.utils.MoblieUtils;
import com.talmeren.study.view.CustomToast;

import java.util.Date;

import org.apache.http.Header;

/**
 * 后台重新登陆（恢复登陆凭证）
 *
 */
public class AgainLoginService extends Service{

	private ApplicationVar appvar;
	private AsyncHttpClient client;
	
	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service is only started.
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);
		appvar = (ApplicationVar) getApplication();
		// 如果账号密码为空
		String userName = appvar.GetValue(Constants.KEY_USERNAME, "");
		String pass = appvar.GetValue(Constants.KEY_PASSWORD, "");
		// Both must be non-empty; otherwise the start does nothing and no toast appears.
		if (!"".equals(userName) && !"".equals(pass)) {
			// 登陆接口
			loginService(userName, pass);
		}
	}
	
	// 登录接口
	@SuppressWarnings("deprecation")
	private void loginService(String userName,String pass) {
		if (!NetWorkUtil.isNetworkAvailable(AgainLoginService.this)) {
			// With no network the request is skipped and only an error toast is shown.
			ToastLongMessage(""+ getResources().getString(R.string.dialog_network_error));
		} else {
			// The nonce put below is a number from 100000 to 999999; a random value of 0.5 gives
			// (0.5*9+1)*100000 = 550000.
			RequestParams params = new RequestParams();
			// 账号
			params.put("loginName", userName);
			// 密码
			params.put("password", pass);
			params.put("region", "");
			// Ip地址
			params.put("ipAddr", MoblieUtils.getLocalIpv4Address());
			// 终端类型(如 :IOS)
			params.put("clientType", Constants.DEVICE_TYPE);
			// 签名
			params.put("signature", appvar.GetValue(Constants.APP_SHAI_KEY, ""));
			// 时间戳
			params.put("timestamp", "" + new Date().getTime());
			// 随机数
			params.put("nonce", String.valueOf((int) ((Math.random() * 9 + 1) * 100000)));

			// A new client is created for each login attempt and kept in a field.
			client = new AsyncHttpClient();
			// The URL is the prefix from getAddressIp() followed by UriConfig.landingUri.
			client.post(getAddressIp()+ UriConfig.landingUri, params,
					new AsyncHttpResponseHandler() {
						
						@Override
						public void onStart() {
							super.onStart();
							// Shown as soon as the request starts, before any result arrives.
							ToastLongMessage(R.string.text_again_login_msg);
						}
						
						@Override
						public void onSuccess(int statusCode, Header[] headers, String content) {
							// A null body is ignored with no message. Result code "0" means
							// success, and any other code, or an empty body, is reported as a
							// wrong account or password.
							if (content != null) {
								Gson gson = new Gson();
								LandingMain result = gson.fromJson(content, LandingMain.class);
								String resultCode = result != null ? result.getResultCode() : null;
								if ("0".equals(resultCode)) {
									// The refreshed token and profile values overwrite the old
									// ones under their keys in the application store.
									appvar.saveValue(Constants.KEY_USER_ID, result.getUserId());
									appvar.saveValue(Constants.KEY_USER_TRUE, result.getUserName());
									appvar.saveValue(Constants.KEY_USER_HEAD, result.getPhoto());
									appvar.saveValue(Constants.KEY_SCHOOL_NAME, result.getSchoolName());
									appvar.saveValue(Constants.KEY_TOKEN, result.getToken());
									ToastLongMessage("重新登录成功");
								} else{
									ToastLongMessage(R.string.text_account_pass_erroe);
								}
							}
						}
						@Override
						public void onFailure(Throwable error, String content) {
							super.onFailure(error, content);
							// A null body is treated as a timeout; a failure that carries a body
							// gets the general network message.
							if (content == null) {
								ToastLongMessage(R.string.dialog_network_timeOut);
							}else {
								ToastLongMessage(R.string.dialog_network_message);
							}
						}
					});
		}
	}
	
	
	protected String getAddressIp() {
		String ip = appvar.GetValue(Constants.KEY_IP, "");
		// When UriConfig.IP is non-empty the saved address is dropped and an empty prefix is
		// returned, so the URL is just UriConfig.landingUri; otherwise the KEY_IP value, default
		// empty, is used.
		if (!"".equals(UriConfig.IP)) {
			ip = "";
		}
		return ip;
	}

	protected void ToastLongMessage(Object msg) {
		// A String is shown as is and an Integer is looked up as a string resource; any other
		// type, including null, shows nothing.
		if (msg instanceof String) {
			CustomToast toast = new CustomToast(AgainLoginService.this, (String) msg);
			toast.show(Toast.LENGTH_LONG);
		}else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(AgainLoginService.this, getString((Integer) msg));
			toast.show(Toast.LENGTH_LONG);
		}
	}
}
