/*
 * Abstract base for screens with a title bar and up to four top tabs. Subclasses fill in two setup
 * hooks and four tab callbacks, and this class calls the matching callback each time a tab becomes
 * checked. onCreate sets the layout, calls initOnCreateFront, runs the base setup, gets the
 * application object, calls initOnCreate, and registers a network observer that onDestroy removes.
 * Whether the title bar's left button closes the screen depends on a flag that btnOnClick stores.
 */
package com.talmeren.study.ui;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.talmeren.study.R;
import com.talmeren.study.network.NetChangeObserver;
import com.talmeren.study.network.NetWorkUtil;
import com.talmeren.study.network.NetworkStateReceiver;
import com.talmeren.study.ui.base.AbstractActGroup;
import com.talmeren.study.utils.ApplicationVar;

/**通用 三 四 tab
 */
public abstract class MultipleGroupAct extends AbstractActGroup implements OnClickListener{
	
	protected ApplicationVar appvar;
	private TextView tv_title;
	private RadioButton radio_one,radio_two,radio_three,radio_four; // 三个 四个切换按钮
	private ImageView iv_one,iv_two,iv_three; // 三个 四个间隔
	/**
	 * Read in onClick; it becomes true only if a subclass's btnOnClick passes true to this class's
	 * version.
	 */
	private boolean left = false; // true 关闭当前Activity
	
	private NetChangeObserver netChangeObserver; // 网络状态变化观察者
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multiple_group_act);
		// Runs after the layout is set but before the base onCreate and before appvar is assigned,
		// so the hook must not use appvar.
		initOnCreateFront();
		super.onCreate(savedInstanceState);
		appvar = (ApplicationVar) getApplication();
		// Runs after appvar is available, so subclasses can read application values here.
		initOnCreate();
		registerNetworkBroadcast();
	}
		
	@Override
	protected ViewGroup getContainer() {  
		return (ViewGroup)findViewById(R.id.multiple_group_linear_content);
	}

	@Override
	protected void initMenuBtns() {
		tv_title = (TextView)findViewById(R.id.base_title_tv_name);
		radio_one = (RadioButton)findViewById(R.id.multiple_group_act_radio_one);
		iv_one = (ImageView)findViewById(R.id.multiple_group_act_iv_one);
		radio_two = (RadioButton)findViewById(R.id.multiple_group_act_radio_two);
		iv_two = (ImageView)findViewById(R.id.multiple_group_act_iv_two);
		radio_three = (RadioButton)findViewById(R.id.multiple_group_act_radio_three);
		iv_three = (ImageView)findViewById(R.id.multiple_group_act_iv_three);
		radio_four = (RadioButton)findViewById(R.id.multiple_group_act_radio_four);
		CheckedChangeListener listener = new CheckedChangeListener();
		// Called by hand before the listeners are attached, so the first tab's callback runs once
		// at startup whether or not it is checked in the layout.
		listener.onCheckedChanged(radio_one, true);
		radio_one.setOnCheckedChangeListener(listener);
		radio_two.setOnCheckedChangeListener(listener);
		radio_three.setOnCheckedChangeListener(listener);
		radio_four.setOnCheckedChangeListener(listener);
		findViewById(R.id.base_title_btn_left).setOnClickListener(this);  // 左按钮
	}
	// 左按钮
	protected Button getTopBtn_left() {
		return (Button)findViewById(R.id.base_title_btn_left);
	}
	// 右按钮
	protected Button getTopBtn_right() {
		return (Button)findViewById(R.id.base_title_btn_right);
	}
	
	/**
	 * Takes either text or an Integer string resource id; any other type is ignored. Before
	 * initMenuBtns sets tv_title, the call does nothing.
	 */
	protected void setBaseTitle(Object title) {
		if(null != tv_title) {
			if(title instanceof String) {
				tv_title.setText((String) title);
			} else if(title instanceof Integer) {
				tv_title.setText((int) title);
			}
		}
	}
	
	/**
	 * Unlike setBaseTitle, the tab setters have no null check, so they need initMenuBtns to have
	 * run first.
	 */
	protected void setOneRadioName(Object btnName) {
		if(btnName instanceof String) {
			radio_one.setText((String) btnName);
		} else if(btnName instanceof Integer) {
			radio_one.setText((int) btnName);
		}
		radio_one.setVisibility(View.VISIBLE);
	}
	
	protected void setTwoRadioName(Object btnName) {
		if(btnName instanceof String) {
			radio_two.setText((String) btnName);
		} else if(btnName instanceof Integer) {
			radio_two.setText((int) btnName);
		}
		// Each setter for tabs two to four also shows the divider before its tab. For example,
		// calling the setters for tabs one to three shows three tabs with two dividers.
		iv_one.setVisibility(View.VISIBLE);
		radio_two.setVisibility(View.VISIBLE);
	}
	
	protected void setThreeRadioName(Object btnName) {
		if(btnName instanceof String) {
			radio_three.setText((String) btnName);
		} else if(btnName instanceof Integer) {
			radio_three.setText((int) btnName);
		}
		iv_two.setVisibility(View.VISIBLE);
		radio_three.setVisibility(View.VISIBLE);
	}
	
	protected void setFourRadioName(Object btnName) {
		if(btnName instanceof String) {
			radio_four.setText((String) btnName);
		} else if(btnName instanceof Integer) {
			radio_four.setText((int) btnName);
		}
		iv_three.setVisibility(View.VISIBLE);
		radio_four.setVisibility(View.VISIBLE);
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
	
	/**
	 * 用来处理 初始化View 之前的一些操作
	 */
	protected abstract void initOnCreateFront();
	/**
	 * 用来处理 Activity onCreate 之后的一些操作
	 */
	protected abstract void initOnCreate();
	/**
	 * tab 1 切换时触发的事件
	 */
	protected abstract void oneRadionChangeListener();
	/**
	 * tab 2 切换时触发的事件
	 */
	protected abstract void twoRadionChangeListener();
	/**
	 * tab 3 切换时触发的事件
	 */
	protected abstract void threeRadionChangeListener();
	/**
	 * tab 4 切换时触发的事件
	 */
	protected abstract void fourRadionChangeListener();
	
	/**
	 * Dispatches on the checked button's id; unchecked events are ignored, so each switch runs
	 * exactly one tab callback.
	 */
	private class CheckedChangeListener implements RadioButton.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			if(isChecked) {
				switch (buttonView.getId()) {
				case R.id.multiple_group_act_radio_one: // 第一个 TAB 切换事件
					oneRadionChangeListener();
					break;
				case R.id.multiple_group_act_radio_two: // 第二个 TAB 切换事件
					twoRadionChangeListener();
					break;
				case R.id.multiple_group_act_radio_three: // 第三个 TAB 切换事件
					threeRadionChangeListener();
					break;
				case R.id.multiple_group_act_radio_four: // 第四个 TAB 切换事件
					fourRadionChangeListener();
					break;
				default:
					break;
				}
			}
		}
	}

	@Override
	public void onClick(View v) {
		// Resets the flag to false through btnOnClick before it is read. A subclass that overrides
		// btnOnClick and calls super with true makes the left button finish the activity.
		btnOnClick(v,false);
		switch (v.getId()) {
		case R.id.base_title_btn_left: // 左按钮
			if(left) {
				finish();
			}
			break;

		default:
			break;
		}
	}
	
	/**事件方法
	 * 1.btn左按钮方法
	 * @param v 视图文件
	 * @param left 是否点击时 关闭当前界面
	 */
	protected void btnOnClick(View v,boolean left) {
		this.left = left;
	}
	
	@Override
	protected void onDestroy() { // 注销网络变化观察者
		super.onDestroy();
		// Removes the observer added in registerNetworkBroadcast.
		if(netChangeObserver != null) {
			NetworkStateReceiver.removeRegisterObserver(netChangeObserver);
		}
	}
	
}
