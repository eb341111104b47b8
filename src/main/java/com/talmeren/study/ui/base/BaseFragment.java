/*
 * A base fragment that wraps each screen in one shared layout. That layout holds a title bar, a
 * content area, and loading, empty and network-error panels. Subclasses fill the content area from
 * baseOnCreateView and switch panels with the visible*View methods. Requests go through
 * getJSONData, submitData and the re-login flow, which post with AsyncHttpClient, show a loading
 * dialog or panel, and pass the response body to an OnLoadingDataSuccess callback. The host
 * activity, the stored values in appvar and the dialog fields are shared by all of these methods,
 * and a network observer registered per view is removed in onDestroy.
 */
package com.talmeren.study.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.talmeren.study.config.Constants;
import com.talmeren.study.config.UriConfig;
import com.talmeren.study.entitys.LandingMain;
import com.talmeren.study.network.NetChangeObserver;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.network.NetworkStateReceiver;
import com.talmeren.study.utils.AppSignature;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.utils.MoblieUtils;
import com.talmeren.study.view.CustomToast;

import java.io.Serializable;
import java.util.Date;

import org.apache.http.Header;

public abstract class BaseFragment extends Fragment implements View.OnClickListener {

	/**
	 * Called once from onCreateView after the base layout is inflated and its views are looked up,
	 * so a subclass can call setContentLayout and the title setters from here.
	 */
	protected abstract void baseOnCreateView(LinearLayout contentLayout);
	
	/**
	 * Set in onAttach, which runs before onCreateView; the cast throws ClassCastException if the
	 * host activity is not a FragmentActivity.
	 */
	protected FragmentActivity mActivity;
	protected ApplicationVar appvar;// ApplicationVar通过引用Application来保存和读取值
	protected String userId;// 用户ID
	private View outView;// 总的View
	private RelativeLayout title_ralative;//标题头
	private LinearLayout linear_content;
	private TextView tv_title;// 顶部标题
	/**
	 * The message or time-out dialog; only one is kept, and each show method dismisses the
	 * previous one before replacing it.
	 */
	private DialogConfirm dialog = null;
	/**
	 * Shared by every request callback and overwritten on each onStart, so with overlapping
	 * requests only the latest dialog is tracked and dismissed.
	 */
	protected Dialog loadDialog=null;
	/**
	 * Kept apart from dialog so a re-login prompt does not close, or get closed by, a message
	 * dialog.
	 */
	private DialogConfirm againDialog;
	/**
	 * Paging state for subclasses; nothing in this class reads or changes currentPage or
	 * isLoadMore.
	 */
	protected int currentPage = 1;
	protected boolean isLoadMore = false;
	
	/**
	 * Held so the same instance can be removed from NetworkStateReceiver on view recreation and in
	 * onDestroy.
	 */
	private NetChangeObserver netChangeObserver;
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// Every later method that uses mActivity depends on this assignment.
		mActivity = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		// The application object must be an ApplicationVar or this cast fails; userId is read once
		// here, and "" means no saved id.
		appvar = (ApplicationVar) mActivity.getApplication();
		userId = appvar.GetValue(Constants.KEY_USER_ID, "");
		// attachToRoot is false because the returned view is handed back to the fragment manager,
		// which adds it to the container.
		outView = inflater.inflate(R.layout.base, container,false);
		
		//网络变化观察者
		registerNetworkBroadcast();
		
		// All clickable views route to this fragment's onClick, which tells them apart by view id.
		outView.findViewById(R.id.base_title_btn_left).setOnClickListener(this);
		
		title_ralative=(RelativeLayout) outView.findViewById(R.id.base_title_ralative);
		linear_content = (LinearLayout) outView.findViewById(R.id.base_linear_content);
		tv_title=(TextView) outView.findViewById(R.id.base_title_tv_name);
		
		outView.findViewById(R.id.base_title_btn_left).setOnClickListener(this);
		outView.findViewById(R.id.view_empty_btn_refresh).setOnClickListener(this);
		outView.findViewById(R.id.view_network_error_btn_refesh).setOnClickListener(this);
		
		// linear_content is assigned before this call, so content added by the subclass lands in
		// the base layout.
		baseOnCreateView(linear_content);
		
		return outView;
	}
	
	/**
	 * 获取IP地址
	 * 
	 * @return
	 */
	protected String getAddressIp() {

		// With no saved address the default "" is returned.
		String API_SERVER = appvar.GetValue(Constants.KEY_IP, "");
		// UriConfig.IP已配置时不使用保存的地址
		if (!"".equals(UriConfig.IP)) {
			// When UriConfig.IP is non-empty this returns "", so a caller writing getAddressIp() +
			// path posts to the path alone.
			API_SERVER = "";
		}

		return API_SERVER;
	}
	
	/**
	 * 设置视图界面
	 * 
	 * @param layoutId
	 */
	public void setContentLayout(int layoutId) {
		LayoutInflater inflater = (LayoutInflater) mActivity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflating with a null parent drops the root's XML layout params, so explicit FILL_PARENT
		// params are set on the next lines.
		View contentView = inflater.inflate(layoutId, null);

		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				android.view.ViewGroup.LayoutParams.FILL_PARENT,
				android.view.ViewGroup.LayoutParams.FILL_PARENT);
		contentView.setLayoutParams(layoutParams);
		contentView.setBackgroundDrawable(null);
		// linear_content is null until onCreateView runs, so a call made earlier is dropped
		// without error.
		if (linear_content != null)
			linear_content.addView(contentView);
	}
	
	public void setContentLayout(View view) {
		if (linear_content != null)
			linear_content.addView(view);
	}
	/**
	 * 设置背景
	 * 
	 * @param drawable
	 */
	public void setMainBackground(int drawable) {
		if (linear_content != null)
			linear_content.setBackgroundResource(drawable);
	}

	/**
	 * 获取内容布局
	 * 
	 * @return
	 */
	protected LinearLayout getMainLinearLayout() {
		// Same as returning the field; null before onCreateView.
		return  (linear_content != null)?linear_content:null;
	}
	
	/**
	 * 隐藏标题栏
	 */
	public void hideTitleView(){
		if(title_ralative !=null){
			title_ralative.setVisibility(View.GONE);
		}
	}

	
	/*****************************************
	 * 可视View状态
	 **************************************************/

	
	/**
	 * 可视状态【数据视图设置主界面视图】
	 */
	protected void visibleContentView() {
		// Hides all three overlay panels so the content added through setContentLayout shows; the
		// title bar is left as it is.
		outView.findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		outView.findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		outView.findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	/**
	 * 可视状态【数据加载状态】
	 */
	protected void visibleLoadingView(){
		outView.findViewById(R.id.base_linear_loading).setVisibility(View.VISIBLE);
		outView.findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		outView.findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	/**
	 * 可视状态【数据为空状态】
	 */
	protected void visibleEmptyView(){
		outView.findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		outView.findViewById(R.id.base_linear_empty).setVisibility(View.VISIBLE);
		outView.findViewById(R.id.base_linear_network).setVisibility(View.GONE);
	}
	
	/**
	 * 可视状态【连接状态】
	 * 
	 * @param erroMsg
	 *            String or int
	 */
	protected void visibleNetworkView(Object erroMsg) {
		outView.findViewById(R.id.base_linear_loading).setVisibility(View.GONE);
		outView.findViewById(R.id.base_linear_empty).setVisibility(View.GONE);
		outView.findViewById(R.id.base_linear_network).setVisibility(View.VISIBLE);
		// An Integer is treated as a string resource id through setText(int); a null or any other
		// type leaves the previous error text in place.
		TextView tv_error = (TextView) outView.findViewById(R.id.view_network_error_tv_error);
		if (erroMsg instanceof String) {
			tv_error.setText((String) erroMsg);
		} else if (erroMsg instanceof Integer) {
			tv_error.setText((Integer) erroMsg);
		}
	}
	
	/**
	 * 公共方法【获取左边的按钮】
	 * 
	 * @return Button
	 */
	protected Button getTopBtn_left() {
		// Reads from outView, so these getters throw NullPointerException if called before
		// onCreateView.
		return (Button) outView.findViewById(R.id.base_title_btn_left);
	}	
	
	/**
	 * 公共方法【获取右边的按钮】
	 * 
	 * @return Button
	 */
	protected Button getTopBtn_right() {
		return (Button) outView.findViewById(R.id.base_title_btn_right);
	}
	
	/**
	 * 获取右边的TextView按钮
	 * @return
	 */
	protected TextView getTopTextView_right() {
		return (TextView) outView.findViewById(R.id.base_title_tv_right_submit);
	}

	/**
	 * 设置TopTitle【主标题】
	 * 
	 * @param title String或资源ID
	 */
	public void setBaseTitle(Object title) {
		if (tv_title != null) {
			// Same String or resource-id dispatch as visibleNetworkView; a null tv_title makes the
			// call do nothing.
			if (title instanceof String) {
				tv_title.setText((String) title);
			} else if (title instanceof Integer) {
				tv_title.setText((Integer) title);
			}
		}
	}
	
	/**
	 * 公共方法【设置左边按钮】
	 * 
	 * @param btnName String或资源ID
	 */
	protected void setLeftBtn_name(Object btnName) {
		Button btn_left = getTopBtn_left();
		if (btnName instanceof String) {
			btn_left.setText((String) btnName);
		} else if (btnName instanceof Integer) {
			btn_left.setText((Integer) btnName);
		}
	}
	
	/**
	 * 公共方法【设置右边按钮】
	 * 
	 * @param btnName String或资源ID
	 */
	protected void setRightBtn_name(Object btnName) {
		Button btn_right = getTopBtn_right();
		if (btnName instanceof String) {
			btn_right.setText((String) btnName);
		} else if (btnName instanceof Integer) {
			btn_right.setText((Integer) btnName);
		}
	}	
	
	/*****************************************
	 * 打开新的Activity方法
	 ********************************************************/
	/**
	 * 默认不返回数据打开一个新Activity
	 * 
	 * @param cla要打开的类
	 */
	public void setIntentClass(Class<?> cla) {
		Intent intent = new Intent();
		// Explicit intent resolved against the host activity, so cla must be a declared activity
		// class.
		intent.setClass(mActivity, cla);
		startActivity(intent);
		// Applied to the host activity right after the start, so the new screen slides in from the
		// right.
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	/**
	 * 默认不返回数据打开一个新Activity
	 * 
	 * @param cla要打开的类
	 * @param object传递值，用在打开的Activity中进行获取，并进行强制类型转换即可
	 */
	public void setIntentClass(Class<?> cla, Object obj) {
		Intent intent = new Intent();
		intent.setClass(mActivity, cla);
		// The cast throws ClassCastException for a non-Serializable object; the key "intentTag" is
		// the one getIntentValue() reads back.
		intent.putExtra("intentTag", (Serializable) obj);
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 默认不返回数据打开一个新Activity
	 * 
	 * @param intent要打开的Intent
	 */
	public void setIntentClass(Intent intent) {
		// The caller builds the whole intent; only the slide transition is added.
		startActivity(intent);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}

	
	/**
	 * 返回数据打开Activity
	 * 
	 * @param cla
	 *            class
	 * @param requestCode 请求码
	 */
	public void startActivityForResult(Class<?> cla, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(mActivity, cla);
		// Uses the fragment's startActivityForResult, so the result comes back to this fragment's
		// onActivityResult with requestCode.
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/**
	 * 返回数据打开Activity
	 * 
	 * @param cla
	 *            class
	 * @param requestCode 请求码
	 */
	public void startActivityForResult(Class<?> cla,Object obj, int requestCode) {
		Intent intent = new Intent();
		intent.setClass(mActivity, cla);
		intent.putExtra("intentTag", (Serializable) obj);
		startActivityForResult(intent, requestCode);
		mActivity.overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
	}
	
	/*****************************************
	 * 关闭Activity ********************************************************/
	/**
	 * 关闭当前的Activity
	 */
	public void finish() {
		mActivity.finish();
		// Finishes the whole host activity, not just this fragment, using a different transition
		// pair from the one used on open.
		mActivity.overridePendingTransition(R.anim.dialog_right_in, R.anim.dialog_right_out);
	}
	
	/**
	 * (boolean)获取Intent附带的值
	 * 
	 * @return boolean
	 */
	public boolean getIntentValue(String tag) {
		// Reads the host activity's intent, not fragment arguments; a missing key yields false,
		// and getIntentStringValue yields null.
		return mActivity.getIntent().getBooleanExtra(tag, false);
	}
	/**
	 * (String)获取Intent附带的值
	 * 
	 * @return String
	 */
	public String getIntentStringValue(String tag) {
		return mActivity.getIntent().getStringExtra(tag);
	}

	/**
	 * 【默认Key】获取Intent附带的Serializable值
	 * 
	 * @return Object
	 */
	public Object getIntentValue() {
		// Returns null when no "intentTag" extra was passed; the caller casts the result to the
		// type it expects.
		return mActivity.getIntent().getSerializableExtra("intentTag");
	}

	/*****************************************
	 * Public/通用自定义DlogAlert
	 ********************************************************/
	
	/**
	 * 提示对话框，点击确定后关闭当前页面
	 * @param message只是显示的一个对话框声明
	 */
	public void showMessageDialog(String message) {
		// The null check is repeated inside dismissDialog, so this guard only skips the call.
		if (dialog != null) {
			dismissDialog();
		}
		try {
			// Any exception while building or showing the dialog is caught and printed, so the
			// dialog may simply not appear.
			dialog = new DialogConfirm(mActivity, message,false);
			// 当点一次后，需要关闭的逻辑
			dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					// The confirm button closes the dialog, closes the host activity, and only
					// then runs the subclass hook, so the hook runs while the activity is
					// finishing.
					dialogInterface.dismiss();
					finish();//父类关闭本页面
					clickYesWhenExcept();//实现类覆盖对应的逻辑代码
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	/**
	 * 关闭提示对话框
	 */
	private void dismissDialog() {
		// Clearing the reference lets the next show method create a fresh dialog.
		if (dialog != null) {
			dialog.dismiss();
			dialog = null;
		}
	}
	
	/**
	 * 提交http数据TimeOut提示
	 */
	public void showTimeOutDialog() {
		if (dialog != null) {
			dismissDialog();
		}
		try {
			// Same flow as showMessageDialog, but with the fixed time-out string and the
			// clickYesWhenTimeOutExcept hook.
			dialog = new DialogConfirm(mActivity, getResources().getString(R.string.dialog_network_timeOut),false);
			// 当点一次后，需要关闭的逻辑
			dialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					finish();//父类关闭本页面
					clickYesWhenTimeOutExcept();//实现类覆盖对应的逻辑代码
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 提示对话框点击确定后的处理，子类可覆盖
	 */
	protected void clickYesWhenExcept(){
		
	}
	
	/**
	 * TimeOut对话框点击确定后的处理，子类可覆盖
	 */
	protected void clickYesWhenTimeOutExcept() {
		
	}

	/**
	 * 数据为空时的提示TextView
	 * 
	 * @return
	 */
	protected TextView getEmptyTextView() {
		// Builds a new centred view on every call; the caller must add it to a layout itself.
		TextView tv = new TextView(mActivity);
		tv.setText(R.string.text_content_empty);
		tv.setTextSize((float) 18.0);
		tv.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		tv.setLayoutParams(param);
		return tv;
	}

	/**
	 * 加载进度层
	 * 
	 * @return
	 */
	public Dialog showLoadingDialog() {
		// The caller owns the returned dialog and must dismiss it; the request methods keep it in
		// loadDialog for that.
		Dialog mDialog = new AlertDialog.Builder(mActivity).create();
		mDialog.show();
		// Set after show(): show() lets the AlertDialog build its own layout first, and this call
		// then replaces it.
		mDialog.setContentView(R.layout.public_loading_progress);
		mDialog.setCanceledOnTouchOutside(false);
		return mDialog;
	}

	/**
	 * 加载进度弹出层，带提示信息
	 * 
	 * @param msg
	 * @return
	 */
	public Dialog showLoadingDialog(String msg) {
		// The layout is inflated separately so its text view can be filled with msg before it
		// becomes the dialog content.
		Dialog mDialog = new AlertDialog.Builder(mActivity).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		View mView = LayoutInflater.from(mActivity).inflate(R.layout.public_loading_progress, null);
		TextView tv_content = (TextView) mView.findViewById(R.id.public_loading_tv);
		tv_content.setText(msg);
		mDialog.setContentView(mView);
		return mDialog;
	}
	/**************************************************************
	 * 网络变化观察者
	 */
	private void registerNetworkBroadcast() {
		// A recreated view replaces the observer of the view before it
		if(netChangeObserver != null){
			// NetworkStateReceiver is held outside this fragment, so an observer left registered
			// would keep calling a fragment whose view is gone.
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
		// Each callback calls super before passing the event to the overridable hooks below.
		netChangeObserver = new NetChangeObserver() {
			@Override
			public void onConnect(NetWorkUtil.netType type) {
				super.onConnect(type);
				onNetWorkConnect(type);
			}
			@Override
			public void onDisConnect() {
				super.onDisConnect();
				onNetWorkDisConnect();
			}
		};
		// From here until onDestroy, network changes reach onNetWorkConnect and
		// onNetWorkDisConnect.
		NetworkStateReceiver.registerObserver(netChangeObserver);
	}
	/**
	 * 当网络没有链接时，执行操作什么操作,可以为空
	 */
	protected void onNetWorkDisConnect(){
		
	}
	
	/**
	 * 当网络链接时，执行操作什么操作，可以为空
	 */
	protected void onNetWorkConnect(NetWorkUtil.netType type){
		
	}
	
	/**
	 * 长提示信息
	 */
	protected void ToastLongMessage(Object msg){
		// An Integer is resolved with getString, so it must be a valid string resource id; any
		// other type, or null, shows nothing.
		if (msg instanceof String) {
			CustomToast toast = new CustomToast(mActivity,(String) msg);
			toast.show(Toast.LENGTH_LONG);
		} else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(mActivity,getString((Integer) msg));
			toast.show(Toast.LENGTH_LONG);
		}
	}
	
	/**
	 * 短提示信息
	 */
	protected void ToastShortMessage(Object msg){
		if (msg instanceof String) {
			CustomToast toast = new CustomToast(mActivity,(String) msg);
			toast.show(Toast.LENGTH_SHORT);
		} else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(mActivity,getString((Integer) msg));
			toast.show(Toast.LENGTH_SHORT);
		}
	}
	
	/**************************************************************
	* 按钮点击事件
	*/
	
	@Override
	public void onClick(View v) {
		// The hook runs first with false; the back button finishes the activity only if a subclass
		// override calls super.btnOnClick(v, true) during this click, since that is the only way
		// left becomes true.
		btnOnClick(v, false);
		int btnId = v.getId();
		// 返回按钮
		if (R.id.base_title_btn_left == btnId && left) {
			finish();
		}
		//空视图的刷新按钮
		if(R.id.view_empty_btn_refresh == btnId){
			emptyRefreshData();
		}
		//网络错误的刷新按钮
		if(R.id.view_network_error_btn_refesh == btnId){
			networkRefreshData();
		}
	}
	/**
	 * Reset to false on every click by btnOnClick, so a true value never carries over to a later
	 * click.
	 */
	private boolean left =false;
	/**
	 * 点击事件，可以被子类覆盖处理的点击事件
	 */
	protected void btnOnClick(View v,boolean leftBtn){
		left = leftBtn;
	}
	/**
	 * 数据为空的点击刷新数据，可以被覆盖的点击事件
	 */
	protected void emptyRefreshData(){
		
	}
	/**
	 * 网络错误点击刷新数据，可以被覆盖的点击事件
	 */
	protected void networkRefreshData(){
		
	}
	
	

	/*************************************************************
	 * Http网络访问
	 */
	/**
	 * 获取JSON数据【加载时显示提示对话框】
	 * 
	 * @param uri 请求地址
	 * @param visible 是否显示加载对话框
	 * @param params Http Post的参数
	 * @param onLoadingData 数据加载成功后的逻辑
	 * @param dialogMsg 提示信息对话框内容
	 */
	protected void getJSONData(String uri, final boolean visible,RequestParams params, 
			final BaseActivity.OnLoadingDataSuccess onLoadingData,final String dialogMsg) {

		// With no network a toast is shown and no request is made, so onStart never runs and no
		// loading view or callback fires.
		if (!NetWorkUtil.isNetworkAvailable(mActivity)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		// Adds signature, timestamp, nonce and device fields to the caller's params object, which
		// changes that object.
		setPublicRequestParams(params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				// A null or empty dialogMsg falls back to the generic loading text.
				if(visible){
					if (dialogMsg != null && !"".equals(dialogMsg)) {
						loadDialog = showLoadingDialog(dialogMsg);
					} else {
						loadDialog = showLoadingDialog(getString(R.string.text_loading));
					}
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String content) {
				// Only the latest dialog stored in loadDialog is dismissed here.
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
				// The success callback gets the raw body string and does its own parsing; a null
				// body calls nothing.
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
				// A null failure body is shown as a time-out and a non-null body as a server
				// message; both appear in the network-error panel, not a dialog.
				if (content == null) {
					visibleNetworkView(R.string.dialog_network_timeOut);
				}else{
					visibleNetworkView(R.string.dialog_network_message);
				}
			}
		});
	}
	
	/**
	 * 获取JSON数据【展示加载视图、内容视图、网络错误视图】
	 * 
	 * @param uri 请求地址
	 * @param visible 是否显示加载视图
	 * @param params Http Post的参数
	 * @param onLoadingData 数据加载成功后的逻辑
	 */
	protected void getJSONData(String uri, final boolean visible,RequestParams params, 
			final BaseActivity.OnLoadingDataSuccess onLoadingData) {

		if (!NetWorkUtil.isNetworkAvailable(mActivity)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		
		setPublicRequestParams(params);
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if(visible){
					// Uses the inline loading panel instead of a dialog; with visible false the
					// current panel stays up until the response arrives.
					visibleLoadingView();
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String content) {
				// The content is shown before the callback runs, so the callback can switch to the
				// empty panel afterwards if it finds no data.
				visibleContentView();
				if (content != null) {
					onLoadingData.onSuccess(content);
				}
			}

			@Override
			public void onFailure(Throwable error, String content) {
				super.onFailure(error, content);
				// Same time-out versus message split as above, shown in the network-error panel.
				if (content == null) {
					visibleNetworkView(R.string.dialog_network_timeOut);
				}else{
					visibleNetworkView(R.string.dialog_network_message);
				}
			}
		});
	}

	/**
	 * 提交数据【提交表单】
	 * 
	 * @param uri 请求地址
	 * @param dialogMsg 提示信息对话框内容
	 * @param visible 是否显示加载对话框
	 * @param params Http Post的参数
	 * @param onLoadingData 数据加载成功后的逻辑
	 */
	protected void submitData(String uri, final String dialogMsg, final boolean visible,
			RequestParams params,final BaseActivity.OnLoadingDataSuccess onLoadingData) {

		if (!NetWorkUtil.isNetworkAvailable(mActivity)) {
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
			return;
		}
		
		// params are posted as given; setPublicRequestParams is not called here.
		AsyncHttpClient client = new AsyncHttpClient();
		client.post(uri, params, new AsyncHttpResponseHandler() {
			@Override
			public void onStart() {
				super.onStart();
				if (visible) {
					// dialogMsg is passed straight through, with no fallback text.
					loadDialog = showLoadingDialog(dialogMsg);
				}
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers,String content) {
				if (loadDialog != null && loadDialog.isShowing()) {
					loadDialog.dismiss();
				}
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
				// A null body opens the message dialog, whose confirm button closes the host
				// activity; a non-null body only shows a toast.
				if (content == null) {
					showMessageDialog(getString(R.string.dialog_network_timeOut));
				}else{
					ToastShortMessage(R.string.dialog_network_message);
				}
			}
		});
	}
	
	/**
	 * Http连接公共部分设置
	 * 
	 * @param params
	 */
	protected void setPublicRequestParams(RequestParams params) {
		// Math.random() is in [0, 1), so the value is in [100000, 1000000) and the int is six
		// digits; for example 0.5 gives (4.5 + 1) * 100000 = 550000.
		int nonce = (int) ((Math.random() * 9 + 1) * 100000);
		// Milliseconds since the epoch, sent as a decimal string.
		String timestamp = new Date().getTime() + "";

		String token = appvar.GetValue(Constants.KEY_TOKEN, "");
		// The signature is computed from the saved token together with this timestamp and nonce,
		// so all three values must be sent unchanged; an empty token is used when none is saved.
		String signature = AppSignature.Signature(token, timestamp,nonce + "");

		// RequestParams.put replaces any earlier value for the same key, so these fields override
		// any the caller set.
		params.put("region", "");
		params.put("ipAddr", MoblieUtils.getLocalIpv4Address());
		params.put("clientType", Constants.DEVICE_TYPE);

		params.put("signature", signature);
		params.put("timestamp", timestamp);
		params.put("nonce", nonce + "");
	}
	
	/**
	 * 自定义的HTTP状态码
	 */
	protected String respondCodeMsg(String resultCode,String success){
		// Maps the server's resultCode string to a message; only "0" uses the success argument,
		// for example "0" with success "登录" returns "登录成功", and any code not listed falls to the
		// last branch.
		if(resultCode == null){
			return "状态码为空";
		}else if("0".equals(resultCode)){
			return success + "成功";
		}else if("700".equals(resultCode)){
			return "请求参数为空";
		}else if("701".equals(resultCode)){
			return "请求参数错误";
		}else if("702".equals(resultCode)){
			return "系统内部发生错误";
		}else if("703".equals(resultCode)){
			return "数据返回为空";
		}else if("704".equals(resultCode)){
			return "没有权限";
		}else if("705".equals(resultCode)){
			return "数据格式解析错误";
		}else if("706".equals(resultCode)){
			return "用户观看视频超量";
		}else if("707".equals(resultCode)){
			return "视频不存在";
		}else if("708".equals(resultCode)){
			return "笔记不存在";
		}else if("709".equals(resultCode)){
			return "通知不存在";
		}else{
			return "未知错误";
		}
	}
	
	/********重新登录********/
	/**
	 * 再次登录
	 * @param resMsg
	 */
	protected void againLoginDialog(int resMsg){
		// A previous prompt is dismissed and replaced, so at most one re-login prompt is open.
		if (againDialog != null) {
			againDialog.dismiss();
			againDialog = null;
		}
		try {
			againDialog = new DialogConfirm(getActivity(), getString(resMsg),false);
			// 当点一次后，需要关闭的逻辑
			againDialog.SetOnSuccessListener(new android.content.DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss();
					// Credentials come from appvar; if either one is empty, confirming only closes
					// the prompt and no login is attempted.
					String userName = appvar.GetValue(Constants.KEY_USERNAME, "");
					String pass = appvar.GetValue(Constants.KEY_PASSWORD, "");
					if(!"".equals(userName) && !"".equals(pass)){
						againLoginService(userName,pass);//再次登录服务
					}
				}
			});
			againDialog.show();
			// Set after show() so that tapping outside does not cancel the prompt without running
			// the confirm path.
			againDialog.setCanceledOnTouchOutside(false);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 再次登录服务
	 * @param userName 用户名
	 * @param pass 密码
	 */
	private void againLoginService(String userName,String pass){
		// Uses getActivity() rather than mActivity; it returns null once the fragment is detached.
		if(!NetWorkUtil.isNetworkAvailable(getActivity())){
			ToastShortMessage(getResources().getString(R.string.dialog_network_error));
		}else{
			RequestParams params = new RequestParams();
			params.put("loginName", userName);// 用户名
			params.put("password", pass);// 密码
			setPublicRequestParams(params);
			AsyncHttpClient client = new AsyncHttpClient();
			// The login post is signed like the other requests, and the path is prefixed with
			// getAddressIp().
			client.post(getAddressIp() + UriConfig.landingUri, params, new AsyncHttpResponseHandler() {
				@Override
				public void onStart() {
					super.onStart();
					loadDialog = showLoadingDialog(getString(R.string.text_again_login_msg));
				}

				@Override
				public void onSuccess(int statusCode, Header[] headers, String content) {
					if (loadDialog != null && loadDialog.isShowing()) 
						loadDialog.dismiss();
					if (content != null) {
						Gson gson = new Gson();
						// Gson may return null for a body such as an empty string, which the next
						// line handles before any getter is called.
						LandingMain result = gson.fromJson(content, LandingMain.class);
						// A null result or null code fails the "0" test, so it is reported as a
						// wrong account or password.
						String resultCode = result != null ? result.getResultCode() : null;
						// On success the new token is saved, so requests signed after this point
						// use it.
						if ("0".equals(resultCode)) {// 登录成功
							appvar.saveValue(Constants.KEY_USER_ID,result.getUserId());
							appvar.saveValue(Constants.KEY_USER_TRUE,result.getUserName());
							appvar.saveValue(Constants.KEY_USER_HEAD,result.getPhoto());
							appvar.saveValue(Constants.KEY_SCHOOL_NAME,result.getSchoolName());
							appvar.saveValue(Constants.KEY_TOKEN, result.getToken());
							ToastLongMessage("重新登录成功");
							// After a successful re-login, the network-error refresh hook is
							// called so the subclass can reload its data.
							networkRefreshData();
						} else {
							ToastLongMessage(R.string.text_account_pass_erroe); // 账号或密码错误
						}
					}
				}

				@Override
				public void onFailure(Throwable error, String content) {
					super.onFailure(error, content);
					// Same failure handling as submitData: a null body gives the time-out dialog,
					// which closes the activity on confirm.
					if(loadDialog != null && loadDialog.isShowing()) 
						loadDialog.dismiss();
					if (content == null) 
						showMessageDialog(getString(R.string.dialog_network_timeOut));
					else 
						ToastShortMessage(R.string.dialog_network_message);
				}
			});
		}
	}
	
	@Override
	public void onDestroy() {
		// Runs after the view is gone; the observer and all three dialog fields are cleaned up
		// here.
		super.onDestroy();
		// The reference is not cleared after removal.
		if(netChangeObserver != null){
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
		// Each dialog is dismissed only if still showing, so the host window is not left with an
		// open dialog when the fragment is destroyed.
		if(dialog != null && dialog.isShowing()){
			dialog.dismiss();
		}
		if(loadDialog != null && loadDialog.isShowing())
			loadDialog.dismiss();
		if(againDialog != null && againDialog.isShowing()){
			againDialog.dismiss();
		}
	}
}
