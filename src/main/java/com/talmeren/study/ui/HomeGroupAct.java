/*
 * Hosts the app's main screen and swaps the content area between four tab pages (home, my courses,
 * course timetable, my account) as the bottom radio buttons are checked. onCreate reads the tab
 * requested by the launching intent, then initMenuBtns loads the first page and attaches the
 * listener. onCreate also starts a signed update-check POST whose parsed reply is handed to
 * UpdateApp. A network-change observer is registered in onCreate and removed in onDestroy, and any
 * UpdateApp created is stopped in onStop.
 */
package com.talmeren.study.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.personal.CourseParams;
import com.talmeren.study.entitys.personal.FuntionMain;
import com.talmeren.study.network.NetChangeObserver;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.network.NetworkStateReceiver;
import com.talmeren.study.ui.base.AbstractActGroup;
import com.talmeren.study.ui.home.HomeAct;
import com.talmeren.study.ui.personal.MyCourseAct;
import com.talmeren.study.ui.table.CourseTableAct;
import com.talmeren.study.utils.AppSignature;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.utils.MoblieUtils;
import com.talmeren.study.utils.UpdateApp;

import java.util.Date;

import org.apache.http.Header;

/**
 * 主页
 */
public class HomeGroupAct extends AbstractActGroup {
	
	/**
	 * Holds the intent value; only Constants.HOME_SELECT_MY_COURSE changes the start tab, and null
	 * or any other value opens the home tab.
	 */
	private String selectRadio; // 底部tab切换
	
	private UpdateApp mUpdateApp; // app升级
	private ApplicationVar appvar;
	
	private NetChangeObserver netChangeObserver; // 网络状态变化观察者
			
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.home_group);
		// Set ahead of super.onCreate because initMenuBtns reads it to choose the first page.
		selectRadio = (String) getIntentValue();
		super.onCreate(savedInstanceState);
		initOtherView();
		// Must be assigned before updateApp, which reads the token, user id and server address
		// from it.
		appvar = (ApplicationVar) getApplication();
		registerNetworkBroadcast();
		updateApp();
	}
	
	@Override
	protected void initMenuBtns() {
		RadioButton radioBtn_home = (RadioButton) findViewById(R.id.home_radioBtn_home);
		RadioButton radioBtn_course = (RadioButton) findViewById(R.id.home_radioBtn_course);
		RadioButton radioBtn_table = (RadioButton) findViewById(R.id.home_radioBtn_course_table);
		RadioButton radioBtn_my = (RadioButton) findViewById(R.id.home_radioBtn_my);
		// The listener is called by hand before it is attached, so the first page loads exactly
		// once. setChecked on the course button fires nothing here because no listener is attached
		// yet.
		CheckedChangeListener listener = new CheckedChangeListener();
		if(null != selectRadio && Constants.HOME_SELECT_MY_COURSE.equals(selectRadio)) { // 跳转到首页我的课程
			radioBtn_course.setChecked(true);
			listener.onCheckedChanged(radioBtn_course, true);
		} else {
			listener.onCheckedChanged(radioBtn_home, true);
		}
		radioBtn_home.setOnCheckedChangeListener(listener);
		radioBtn_course.setOnCheckedChangeListener(listener);
		radioBtn_table.setOnCheckedChangeListener(listener);
		radioBtn_my.setOnCheckedChangeListener(listener);
	}

	@Override
	protected ViewGroup getContainer() {
		return (ViewGroup) findViewById(R.id.home_linear_content);
	}
	
	/**
	 * Only the isChecked == true event acts, so the tab being unchecked causes no page change.
	 * Each page is keyed by a fixed string ("home", "course", "table", "my") in setContainerView.
	 */
	private class CheckedChangeListener implements RadioButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				switch (buttonView.getId()) {
				case R.id.home_radioBtn_home: // 首页
					setContainerView("home", HomeAct.class, null);
					break;
				case R.id.home_radioBtn_course://我的课程
					// The course page is opened with a CourseParams built from a fixed tab
					// constant, View.GONE, the title "我的课程" and the second COURSE_ARR entry.
					CourseParams courseParams = new CourseParams(Constants.COURSE_TAB_COUSE_ACTIVITY, View.GONE, "我的课程", Constants.COURSE_ARR[1]);
					setContainerView("course", MyCourseAct.class, courseParams);
					break;
				case R.id.home_radioBtn_course_table://课程表
					setContainerView("table", CourseTableAct.class, null);
					break;
				case R.id.home_radioBtn_my://我的
					setContainerView("my", MyAct.class, null);
					break;
				default:
					break;
				}
			}
		}
	}
	
	private void initOtherView() {
		
	}
	
	// 取得网络状态变化的通知
	private void registerNetworkBroadcast() {
		netChangeObserver = new NetChangeObserver() {

			@Override
			public void onConnect(NetWorkUtil.netType type) {
				super.onConnect(type);
			}

			@Override
			public void onDisConnect() {
				super.onDisConnect();
			}
		};
		NetworkStateReceiver.registerObserver(netChangeObserver);
	}
		
	// 更新app
	private void updateApp() {
		// With no network only a toast is shown, mUpdateApp stays null, and no request is sent.
		if(!NetWorkUtil.isNetworkAvailable(this)) { // 判断是否有网络
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		} else {
			mUpdateApp = new UpdateApp(this);
			RequestParams paras = new RequestParams();// 请求参数
			// Gives a six-digit number from 100000 to 999999; for example, random 0.5 gives (4.5 +
			// 1) * 100000 = 550000.
			String nonce = String.valueOf(((int) ((Math.random() * 9 + 1) * 100000))); // 随机数
			String timeStamp = new Date().getTime() + "";
			// An empty string is used when no token is stored, and the signature is still computed
			// from it.
			String token = appvar.GetValue(Constants.KEY_TOKEN, "");
			String signature = AppSignature.Signature(token, timeStamp, nonce); // 签名
			
			paras.put("userId", appvar.GetValue(Constants.KEY_USER_ID, ""));
			paras.put("region", "");
			paras.put("ipAddr", MoblieUtils.getLocalIpv4Address()); // 记录IP
			paras.put("clientType", Constants.DEVICE_TYPE); // 参数：手机类型
			paras.put("signature", signature); // 参数：签名
			paras.put("timestamp", timeStamp); // 参数：时间戳
			paras.put("nonce", nonce); // 参数：随机数
			AsyncHttpClient client = new AsyncHttpClient();
			// The endpoint is getAddressIp() followed by UriConfig.appUpdateUri, so it is the bare
			// URI whenever getAddressIp returns "".
			client.post(getAddressIp() + UriConfig.appUpdateUri, paras, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers, String response) {
					if (response != null) {
						Gson gson = new Gson();
						FuntionMain result = gson.fromJson(response, FuntionMain.class);
						String resultCode = result.getResultCode();
						// Only result code "0" reaches the version check, with false as its second
						// argument; any other code does nothing.
						if ("0".equals(resultCode)) { // 调接口成功
							mUpdateApp.judgeAppVersion(result, false);
						}
					} 
				}
			});
		}
	}
	
	/**
	 * 取得服务器IP地址
	 */
	protected String getAddressIp() {
		// Returns the stored KEY_IP value, or "" when UriConfig.IP is non-empty. For example, a
		// non-empty UriConfig.IP gives "" whatever is stored.
		String addressIp = appvar.GetValue(Constants.KEY_IP, ""); // 服务器IP接口地址
		if(! "".equals(UriConfig.IP)) { // UriConfig中有IP地址
			addressIp = "";
		}
		return addressIp;
	}
		
	@Override
	protected void onStop() {
		super.onStop();
		// The null check covers the no-network case, where updateApp never created the helper.
		if(null != mUpdateApp) {
			mUpdateApp.stop();
		}
	}

	@Override
	protected void finishWindow() {
		super.finishWindow();
		defaultFinish();
	}
	
	@Override
	protected void onDestroy() { // 注销网络变化观察者
		super.onDestroy();
		// Removes the same instance registered in registerNetworkBroadcast.
		if(netChangeObserver != null) {
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
	}
		
}
