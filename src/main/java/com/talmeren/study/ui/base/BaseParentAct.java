/*
 * Serves as a base Activity that gives subclasses shared helpers: loading dialogs, custom toasts,
 * slide-animated navigation, intent-extra readers, confirm dialogs and network-change callbacks.
 * The navigation helpers can put a payload under the "intentTag" key, and getIntentValue() reads
 * it back in the started activity. showMessageDialog and showTimeOutDialog share one DialogConfirm
 * field, so opening one replaces the other, while show2ButtonDialog keeps its own DialogReader;
 * onDestroy dismisses whichever is still showing. Subclasses react through empty hook methods:
 * network connect and disconnect after registerNetworkBroadcast, and the OK clicks of the two
 * confirm dialogs.
 */
package com.talmeren.study.ui.base;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talmeren.study.R;
import com.talmeren.study.common.dialogs.DialogConfirm;
import com.talmeren.study.common.dialogs.DialogReader;
import com.talmeren.study.network.NetChangeObserver;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.network.NetworkStateReceiver;
import com.talmeren.study.utils.ApplicationVar;
import com.talmeren.study.view.CustomToast;

import java.io.Serializable;

public class BaseParentAct extends Activity {

	/**
	 * Holds the confirm dialog opened by showMessageDialog or showTimeOutDialog; dismissDialog
	 * sets it back to null.
	 */
	private DialogConfirm dialog = null;
	private DialogReader mDialogReader = null;
	
	/**
	 * Set only by registerNetworkBroadcast, so it stays null until that method is called.
	 */
	protected NetChangeObserver netChangeObserver;
	
	protected ApplicationVar getApplicationVar() {

		return ApplicationVar.getApplication();
	}
	
	/**
	 * 启动加载..的dialog
	 */
	protected Dialog showLoadingDialog() {
		
		Dialog mDialog = new AlertDialog.Builder(this).create();
		// The content view is replaced after show() because an AlertDialog builds its own layout
		// when first shown, and that layout would overwrite a view set earlier. The caller owns
		// the returned dialog and must dismiss it.
		mDialog.show();
		mDialog.setContentView(R.layout.public_loading_progress);
		mDialog.setCanceledOnTouchOutside(false);
		
		return mDialog;
	}
	
	/**
	 * 启动加载..的dialog
	 */
	protected Dialog showLoadingDialog(String msg) {
		
		Dialog mDialog = new AlertDialog.Builder(this).create();
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		
		View mView = LayoutInflater.from(this).inflate(
				R.layout.public_loading_progress, null);
		TextView tv_content = (TextView) mView.findViewById(R.id.public_loading_tv);
		tv_content.setText(msg);
		
		// Set after show() for the same reason as in the no-argument overload; the message appears
		// in public_loading_tv.
		mDialog.setContentView(mView);
		return mDialog;
	}
	
	/**
	 * 注册网络状态监听
	 */
	protected void registerNetworkBroadcast() {
		
		// Each callback runs the NetChangeObserver default first and then forwards to the
		// overridable hook below.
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
		
		NetworkStateReceiver.registerObserver(netChangeObserver);
	}
	
	/**
	 * 当网络连接断开的时候 ， 让子类重写
	 */
	protected  void onNetWorkDisConnect() {}

	/**
	 * 当网络连接上 ，的时候 ，  让子类重写
	 */
	protected  void onNetWorkConnect(NetWorkUtil.netType type) {}
	
	/**
	 * An Integer is treated as a string resource id and resolved with getString; any other type,
	 * including null, shows nothing.
	 */
	protected void ToastLongMessage(Object msg) {
		if (msg instanceof String) {
			CustomToast toast = new CustomToast(this, (String) msg);
			toast.show(Toast.LENGTH_LONG);
		} else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(this, this
					.getString((Integer) msg));
			toast.show(Toast.LENGTH_LONG);
		}
	}

	protected void ToastShortMessage(Object msg) {
		if (msg instanceof String) {
			CustomToast toast = new CustomToast(this, (String) msg);
			toast.show(Toast.LENGTH_SHORT);
		} else if (msg instanceof Integer) {
			CustomToast toast = new CustomToast(this, this
					.getString((Integer) msg));
			toast.show(Toast.LENGTH_SHORT);
		}
	}

	/**
	 * 跳转activity 默认定义动画
	 * 
	 * @param cla
	 */
	protected void setIntentClass(Class<?> cla) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		this.startActivity(intent);
		// overridePendingTransition must come right after startActivity, so that this switch gets
		// the slide-in-from-right animation.
		this.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}

	/**
	 * 跳转activity 默认定义动画
	 * 
	 * @param cla
	 * @param extra
	 *            以 intentTag 传送的值
	 */
	protected void setIntentClass(Class<?> cla, Object extra) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		// The cast throws ClassCastException when extra is not Serializable, while a null extra
		// passes the cast. The started activity reads the value back with getIntentValue().
		intent.putExtra("intentTag", (Serializable) extra);
		this.startActivity(intent);
		this.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
	/**
	 * 跳转activity   要求返回值
	 * @param cla
	 * @param requestCode
	 */
	protected void startActivityForResult(Class<?> cla,int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		// Because an Intent is passed, this call resolves to the framework method rather than to
		// this overload; the result comes back through this activity's onActivityResult with the
		// given requestCode.
		this.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
	/**
	 * 跳转activity  要求返回值
	 * 
	 * @param cla
	 * @param requestCode
	 */
	protected void startActivityForResult(Class<?> cla,Object extra,int requestCode) {
		Intent intent = new Intent();
		intent.setClass(this, cla);
		intent.putExtra("intentTag", (Serializable) extra);
		this.startActivityForResult(intent, requestCode);
		this.overridePendingTransition(R.anim.in_from_right,
				R.anim.out_to_left);
	}
	
	/**
	 * 销毁Activity 默认定义动画
	 */
	@Override
	public void finish() {
		// Goes through defaultFinish, so an override of defaultFinish also changes finish(). The
		// transition is applied after finishing, as the framework requires.
		defaultFinish();
		this.overridePendingTransition(R.anim.dialog_right_in, R.anim.dialog_right_out);
	}
	
	public void defaultFinish() {
		super.finish();
	}

	/**
	 * 获取传递的布尔值，默认为false
	 * 
	 * @param tag
	 */
	protected boolean getIntentValue(String tag) {
		// Returns false both when the extra is missing and when it was stored as false.
		return this.getIntent().getBooleanExtra(tag, false);
	}
	
	/**
	 * 获取传递的字符串值
	 * 
	 * @param tag
	 */
	protected String getIntentStringValue(String tag) {
		// getStringExtra returns null when tag is absent.
		return this.getIntent().getStringExtra(tag);
	}

	/**
	 * 获取传递参数 intentTag
	 */
	protected Object getIntentValue() {
		return this.getIntent().getSerializableExtra("intentTag");
	}

	protected void showMessageDialog(String message) {

		// Only one confirm dialog is kept: any previous one is dismissed before the new one
		// replaces the field.
		if (dialog != null)
			dismissDialog();
		
		// Any exception while building or showing the dialog is printed and swallowed, so the
		// caller never sees it.
		try {
			dialog = new DialogConfirm(this, message, false);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss(); // Close dialog
					// The subclass hook runs only after the dialog has been closed.
					clickYesWhenExcept();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void dismissDialog() {
		
		if(dialog!=null){
			dialog.dismiss();
			dialog = null;
		}
	}

	protected void showTimeOutDialog() {

		if (dialog != null)
			dismissDialog();
		
		try {
			dialog = new DialogConfirm(this,
					getResources().getString(R.string.dialog_network_timeOut), false);
			dialog.SetOnSuccessListener(new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialogInterface, int which) {
					dialogInterface.dismiss(); // Close dialog
					clickYesWhenTimeOutExcept();
				}
			});
			dialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	protected void clickYesWhenExcept() {}

	protected void clickYesWhenTimeOutExcept() {}

	protected TextView getEmptyTextView() {
		TextView tv_empty = new TextView(this);
		tv_empty.setText(R.string.text_content_empty);
		tv_empty.setTextSize(18);
		tv_empty.setGravity(Gravity.CENTER);
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		tv_empty.setLayoutParams(param);
		return tv_empty;
	}
	
	/**
	 * 当dialog 点击成功时 将返回
	 */
	public interface OnDialogListener {
		public void onSuccessListener(DialogInterface dialog, int which);

		public void onFinishListener(DialogInterface dialog, int which);
	}
	
	/**
	 * listener must be non-null, because both button handlers call it after dismissing the dialog.
	 * Touches outside the dialog do not cancel it.
	 */
	protected void show2ButtonDialog(String msg,String btn_succ,String btn_finish,final OnDialogListener listener) {
		String title = getString(R.string.dialog_title_notice);
		mDialogReader = new DialogReader(this, title, msg,btn_succ,btn_finish);
		mDialogReader.SetOnSuccessListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss(); // Close dialog
				listener.onSuccessListener(dialogInterface, which);
			}
		});
		mDialogReader.SetOnFinishListener(new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialogInterface, int which) {
				dialogInterface.dismiss(); // Close dialog
				listener.onFinishListener(dialogInterface, which);
			}
		});
		mDialogReader.setCanceledOnTouchOutside(false);
		mDialogReader.show();		
	}
	
	//退出应用
	protected void exitApp(Boolean isBackground) {

		getApplicationVar().exitApp(isBackground);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Dismisses dialogs that are still showing, so none of their windows outlives the
		// destroyed activity.
		if ((mDialogReader != null) && mDialogReader.isShowing()) {
			mDialogReader.dismiss();
		}
		if ((dialog != null) && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
	
}
