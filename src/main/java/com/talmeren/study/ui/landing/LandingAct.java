/*
 * Login screen that first fetches a list of server entries, lets the user pick one from a spinner,
 * and posts the typed credentials to the chosen server. onCreate saves device values such as the
 * certificate fingerprint and image widths, sets up the widgets, and then starts the server-list
 * request. setSpinnerData then sets defaultIp and defaultIpName to the first entry, or to
 * whichever entry is later selected. A login click validates the fields and calls loginService,
 * whose response goes to resolveData; that saves the session values in appvar and opens
 * HomeGroupAct. Until the list arrives, the login target stays the initial defaultIp.
 */
package com.talmeren.study.ui.landing;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.common.json.CommonJson4List;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.LandingMain;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.ui.HomeGroupAct;
import com.talmeren.study.ui.base.BaseActivity;
import com.talmeren.study.utils.DensityUtils;
import com.talmeren.study.utils.MoblieUtils;
import com.talmeren.study.view.EditTextWithDel;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;

/**
 * 登录界面
 * */
public class LandingAct extends BaseActivity{
	
	private EditTextWithDel etDel_user,etDel_pass;
	private Spinner spinner;
	/**
	 * Uses the literal address unless the study.server system property is set. It is also the base
	 * for the server-list request, and the first list entry replaces it once loaded.
	 */
	private String defaultIp = System.getProperty("study.server", "http://203.0.113.19:56700/lmp/f/mobile");
	/**
	 * Passed to RegisterAct, and always updated together with defaultIp when a spinner entry is
	 * chosen.
	 */
	private String defaultIpName = "示例机构";
	private Boolean ifExit;
	/**
	 * Starts at 0, so the first back press always falls outside onKeyDown's 3000 ms window.
	 */
	private long firstTime;
	/**
	 * Reassigned on each request; both the list and the login requests store their client here, so
	 * it refers only to the latest one.
	 */
	private AsyncHttpClient client;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.landing_act);
		setBaseTitle(R.string.landing_btn_login);
		visibleContentView();
		String sha1 = MoblieUtils.getCertificateSHA1Fingerprint(this);
		// Saves the fingerprint under APP_SHAI_KEY and marks LANDING_FIRST as false on every
		// creation.
		appvar.saveValue(Constants.APP_SHAI_KEY, sha1);
		appvar.saveValue(Constants.LANDING_FIRST, false);
		// Widgets must exist before getServiceIP runs, because its success callback fills the
		// spinner.
		intiWidget();
		
		//调试信鸽用的
		XGPushConfig.enableDebug(this, true);
		XGPushManager.registerPush(getApplicationContext());
		
		//计算并保存图片显示宽度
		int screenWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		// Both widths come from the same screen width with different arguments and are saved for
		// other screens to size images.
		int albumWidth = DensityUtils.getPartyImageWidth(this, screenWidth, 1, 3);
		appvar.saveValue(Constants.ALBUM_IMAGE_WEIGHT, albumWidth);
		int width = DensityUtils.getPartyImageWidth(this, screenWidth, 6, 3);
		appvar.saveValue(Constants.EDIT_NOTES_IMAGE_WEIGHT, width);
		
		// Runs last, after the spinner field is assigned.
		getServiceIP(); // 获取地址
	}
	
	/**
	 * 初始化控件
	 * */
	private void intiWidget() {
		spinner = (Spinner)findViewById(R.id.landing_act_spinner);
		etDel_user = (EditTextWithDel)findViewById(R.id.landing_act_etDel_user);
		etDel_pass = (EditTextWithDel)findViewById(R.id.landing_act_etDel_pass);
		TextView tv_losePassword = (TextView)findViewById(R.id.landing_act_tv_losePassword);
		TextView tv_rigister = (TextView)findViewById(R.id.landing_act_tv_rigister);
		CheckBox mCheckBox = (CheckBox)findViewById(R.id.landing_act_checkBox);
		Button btn_landing = (Button)findViewById(R.id.landing_act_btn_landing);
		btn_landing.setOnClickListener(this);
		tv_losePassword.setOnClickListener(this);
		tv_rigister.setOnClickListener(this);
		// Restores the saved name and password only when the flag is set. The listener below saves
		// just the flag; the credentials themselves are saved in resolveData after a successful
		// login.
		boolean remember = appvar.GetValue(Constants.KEY_ISREMEMBER, false);
		mCheckBox.setChecked(remember);
		if(remember){
			etDel_user.setText(appvar.GetValue(Constants.KEY_USERNAME, ""));
			etDel_pass.setText(appvar.GetValue(Constants.KEY_PASSWORD, ""));
		}
		mCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				appvar.saveValue(Constants.KEY_ISREMEMBER, isChecked);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Clears the stored user id every time this screen comes to the front, so returning here,
		// such as after a password change, leaves no logged-in id.
		appvar.saveValue(Constants.KEY_USER_ID, "");
	}
	
	@Override
	protected void btnOnClick(View v ,boolean leftBtn) {
		
		//修改ip地址
		appvar.saveValue(Constants.KEY_IP, defaultIp);
		
		// The line above saves the current defaultIp under KEY_IP on every click, before the
		// switch, so each action carries the latest spinner choice.
		switch (v.getId()) {
		case R.id.landing_act_tv_losePassword:
			setIntentClass(ForgetPassAct.class);// 忘记密码
			break;
		case R.id.landing_act_btn_landing:// 登录操作
			String user = etDel_user.getText().toString().trim();
			String pass = etDel_pass.getText().toString().trim();
			// Input is trimmed first, so a field holding only spaces counts as empty and stops
			// before any request.
			if("".equals(user)){
				ToastShortMessage(R.string.landing_et_user_is_empty);
				return;
			}
			if("".equals(pass)){
				ToastShortMessage(R.string.landing_et_password_is_empty);
				return;
			}
			loginService(user,pass);
			break;
		case R.id.landing_act_tv_rigister:
			setIntentClass(RegisterAct.class,defaultIpName);// 注册
			break;
		}
		// Reached for every id, except when an empty field returns early.
		super.btnOnClick(v, leftBtn);
	}
	
	/**
	 * 请求登录
	 * */
	private void loginService(final String userName,final String pass){
		// Without a network connection this only shows a toast and sends no request.
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(
					R.string.dialog_network_error));
		}else{
			RequestParams params = new RequestParams();
			params.put("loginName", userName);
			params.put("password", pass);
			
			setPublicRequestParams(params, true);
			
			client = new AsyncHttpClient();
			// userName and pass are captured here and passed to resolveData only when a non-null
			// body arrives.
			client.post(getAddressIp()+UriConfig.landingUri, params,
					new AsyncHttpResponseHandler(){
				
				@Override
				public void onStart() {
					super.onStart();
					// The dialog shown here is dismissed in both onSuccess and onFailure, each
					// time behind null and isShowing checks.
					loadDialog = showLoadingDialog(getString(R.string.text_login_msg));
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					if(loadDialog != null && loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if(content != null){
						resolveData(content,pass,userName);
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if(loadDialog != null && loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					// A null body on failure shows the timeout dialog; a non-null body shows the
					// shorter network toast.
					if(content == null){
						showMessageDialog(getString(R.string.dialog_network_timeOut));
					}else{
						ToastShortMessage(R.string.dialog_network_message);
					}
				}
				
			});
		}
	}
	
	/**
	 * 获取机构列表
	 * */
	private void getServiceIP(){
		if (!NetWorkUtil.isNetworkAvailable(this)) {
			ToastShortMessage(getResources().getString(
					R.string.dialog_network_error));
		}else{
			RequestParams params = new RequestParams();
			setPublicRequestParams(params, true);
			client = new AsyncHttpClient();
			// Uses defaultIp directly, since at creation no spinner choice has been stored yet.
			client.post(defaultIp+UriConfig.servicesUri, params,
					new AsyncHttpResponseHandler(){
				
				@Override
				public void onStart() {
					super.onStart();
					loadDialog = showLoadingDialog(getString(R.string.text_login_msg));
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers,
						String content) {
					if(loadDialog != null && loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if(content != null){
						CommonJson4List<?> re = CommonJson4List.fromJson(content, LandingMain.ServiceInfo.class);
						String resultCode = re.getResultCode();
						// "0" is the only success code; any other value shows a toast and leaves
						// the spinner without an adapter.
						if("0".equals(resultCode)){
							// The cast is needed because fromJson returns a wildcard list typed by
							// the class passed in.
							List<LandingMain.ServiceInfo> jgList = (List<LandingMain.ServiceInfo>) re.getList();
							setSpinnerData(jgList);
						}else{
							ToastLongMessage("服务器地址获取失败");
						}
					}
				}
				
				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					if(loadDialog != null && loadDialog.isShowing()){
						loadDialog.dismiss();
					}
					if(content == null){
						showMessageDialog(getString(R.string.dialog_network_timeOut));
					}else{
						ToastShortMessage(R.string.dialog_network_message);
					}
				}
				
			});
		}
	}
	
	/**
	 * 设置spinner的数据
	 * */
	private void setSpinnerData(final List<LandingMain.ServiceInfo> list) {
		final ArrayList<HashMap<String, String>> mapList = new ArrayList<HashMap<String, String>>();
		// A null list gives an empty mapList, so no adapter is set and defaultIp keeps its initial
		// value.
		if(list != null){
			for (int i = 0; i < list.size(); i++) {
				LandingMain.ServiceInfo info = list.get(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("ip", info.getServiceUrl());
				map.put("name", info.getServiceName());
				mapList.add(map);
			}
		}
		if(!mapList.isEmpty()){
			// Only the "name" key is displayed; "ip" stays in each map for the selection listener
			// to read.
			SimpleAdapter mAdapter = new SimpleAdapter(this,                
					mapList,android.R.layout.simple_spinner_item,                                 
					new String[] { "name" },new int[] { android.R.id.text1 }); 
			spinner.setAdapter(mAdapter); 
			mAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The first entry is also copied straight into the fields, so they are set even before
			// any selection callback. For example, with entries A and B, defaultIp becomes A's
			// URL, and choosing B later switches it to B's.
			spinner.setSelection(0, true);
			HashMap<String, String> hm = mapList.get(0);
			defaultIp = hm.get("ip");
			defaultIpName = hm.get("name");
			spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(AdapterView<?> parent, View view,
						int position, long id) {
					// position indexes mapList, because the adapter was built from the same list
					// in the same order.
					HashMap<String, String> hm = mapList.get(position);
					defaultIp = hm.get("ip");
					defaultIpName = hm.get("name");
				}
				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			});
		}
	}
	
	/**
	 * 解析数据
	 * */
	private void resolveData(String content,String pass,String userName){
		Gson gson = new Gson();
		LandingMain result = gson.fromJson(content, LandingMain.class);
		String resultCode = result.getResultCode();
		// On "0" every session value is saved before HomeGroupAct starts; on any other code
		// nothing is saved, so the password is stored only after a successful login.
		if("0".equals(resultCode)){
			appvar.saveValue(Constants.KEY_USER_ID, result.getUserId());	//获取userId
			appvar.saveValue(Constants.KEY_USER_TRUE, result.getUserName());	//获取真实名字
			appvar.saveValue(Constants.KEY_USER_HEAD, result.getPhoto());	//获取用户头像
			appvar.saveValue(Constants.KEY_PASSWORD, pass);		//保存用户名和密码
			appvar.saveValue(Constants.KEY_USERNAME, userName);
			appvar.saveValue(Constants.KEY_SCHOOL_NAME, result.getSchoolName()); //返回的schoolName字段
			appvar.saveValue(Constants.KEY_TOKEN, result.getToken());	//保存token
			setIntentClass(HomeGroupAct.class,Constants.HOME_SELECT_HOME);
		}else{
			ToastLongMessage(R.string.text_account_pass_erroe);
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A back press always returns true, marking the key as consumed.
		boolean result = true;
		if(keyCode == KeyEvent.KEYCODE_BACK){
			// Example: a press at 10 000 ms sets firstTime and shows the toast; a press at 11 500
			// ms gives 1 500 < 3 000 and finishes. A press after 3 000 ms restarts the window.
			if(System.currentTimeMillis() - firstTime < 3000){
				ifExit = true;
			}else{
				firstTime = System.currentTimeMillis();
				ifExit = false;
				ToastShortMessage("再按一次退出");
			}
			if(ifExit){
				this.finish();
			}
		}else{
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Calls exitApp(false) whenever this screen is destroyed.
		appvar.exitApp(false);
	}
}
