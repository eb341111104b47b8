/*
 * Holds app-wide state: a static reference to the running Application, a private SharedPreferences
 * store and a lazily fetched CommonAppManager. The typed GetValue overloads read settings. When a
 * key is missing, they first persist the supplied default through saveValue, so a default is
 * written once and later reads return it.
 */
package com.talmeren.study.utils;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.SharedPreferences;
import android.util.Base64;

import com.talmeren.study.config.Constants;

/**
 * 所有应用程序的模块都必须集成自Application类； 如果有声明环境变量； 当应用程序载入的时候就可以优先初始化环境变量
 */
public class ApplicationVar extends Application {

	private CommonAppManager mAppManager;
	public static ApplicationVar application;

	private SharedPreferences mPreferences;

	@Override
	public void onCreate() {
		super.onCreate();
		// getApplication() returns whatever is assigned here, and stays null until onCreate runs.
		application = this;
		mPreferences = getSharedPreferences(Constants.SHARED_PREFERENCE_NAME,
				MODE_PRIVATE);
	}

	public String GetValue(String key, String def) {
		if (!mPreferences.contains(key)) {
			saveValue(key, def);
		}
		return mPreferences.getString(key, def);
	}

	public boolean GetValue(String key, Boolean def) {
		if (!mPreferences.contains(key)) {
			saveValue(key, def);
		}
		return mPreferences.getBoolean(key, def);
	}

	public int GetValue(String key, Integer def) {
		if (!mPreferences.contains(key)) {
			saveValue(key, def);
		}
		// saveValue stores Integers as strings, so the value is read with getString and parsed;
		// with default 5 the key holds "5" and this returns 5.
		return Integer.parseInt(mPreferences.getString(key, def.toString()));
	}

	/**
	 * 保存key,value至SharedPreferences
	 * 
	 * @param key
	 * @param value
	 */
	@SuppressLint("NewApi")
	public void saveValue(String key, Object value) {
		// Null or empty keys, null values and a store not yet created are ignored; a value of any
		// other type makes an empty edit that is still committed.
		if (null != key && !key.isEmpty() && null != value
				&& null != mPreferences) {
			SharedPreferences.Editor mEditor = mPreferences.edit();

			if (value instanceof String) {
				mEditor.putString(key, value.toString());
			} else if (value instanceof Boolean) {
				mEditor.putBoolean(key, (Boolean) value);
			} else if (value instanceof Integer) {
				mEditor.putString(key, value.toString());
			}
			// commit() blocks until the write to storage finishes.
			mEditor.commit();
		}
	}

	/**
	 * 3des加密
	 * 
	 * @param str
	 * @return
	 */
	private String encryptData(String str) {
		// Returns the 3DES output of the string's bytes as Base64 text; decipheringData undoes the
		// two steps in reverse order.
		return Base64.encodeToString(
				DES3Utils.encryptMode(str.getBytes()),
				Base64.DEFAULT);
	}

	/**
	 * 3des解密
	 * 
	 * @param str
	 * @return
	 */
	private String decipheringData(String str) {
		byte[] decipherByte = Base64.decode(str.getBytes(), Base64.DEFAULT);
		return new String(DES3Utils.decryptMode(decipherByte));
	}

	public static ApplicationVar getApplication() {
		return application;
	}

	public CommonAppManager getAppManager() {
		if (mAppManager == null) {
			mAppManager = CommonAppManager.getAppManager();
		}
		return mAppManager;
	}

	/** 关闭应用 */
	public void exitApp(Boolean isBackground) {
		// 清空Activity堆栈
		mAppManager.AppExit(this, isBackground);
	}
}
