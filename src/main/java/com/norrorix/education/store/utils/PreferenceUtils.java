/*
 * Stores and reads single typed values in SharedPreferences through one lazily created instance.
 * Each key gets its own private preferences file named after the key, and the value is stored
 * there under that same key. A value must therefore be read with the getter of the same type and
 * the same key. Writes use commit(), which saves synchronously on the calling thread. With a null
 * Context, writes do nothing and reads return the default.
 */
package com.norrorix.education.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferenceUtils {
	public static PreferenceUtils instance;
	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static PreferenceUtils getInstance(){
		if (instance == null){
			instance = new PreferenceUtils();
		}
		return instance;
	}
	public void putBoolean(Context paramContext, String key,
			boolean value) {
		if (paramContext == null){
			return;
		}

		SharedPreferences.Editor editor = paramContext.getSharedPreferences(key, Context.MODE_PRIVATE).edit();
		editor.putBoolean(key, value);
		editor.commit();

	}

	public boolean getBoolean2(Context paramContext, String key,
			boolean defValue) {

		if (paramContext == null){
			return defValue;
		}
		// SharedPreferences throws ClassCastException if the key holds a value of another type,
		// for example one written with putString.
		return paramContext.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key,defValue);
	}
	// 存储字符串
	public void putString(Context paramContext, String key,
			String value) {
		if (paramContext == null){
			return;
		}
		SharedPreferences.Editor editor = paramContext.getSharedPreferences(key,Context.MODE_PRIVATE).edit();
		editor.putString(key, value);
		editor.commit();
	}
	//读取字符串
	public String getString2(Context paramContext, String key,
			String defValue) {
		if (paramContext == null){
			return defValue;
		}
		// Returns defValue when nothing has been stored under this key.
		return paramContext.getSharedPreferences(key, Context.MODE_PRIVATE).getString(key, defValue);
	}
	/**
	 * 存储int型数据
	 */
	public  void putInt(Context paramContext, String key,int value) {
		if (paramContext == null){
			return;
		}
		SharedPreferences.Editor editor = paramContext.getSharedPreferences(key,Context.MODE_PRIVATE).edit();
		editor.putInt(key, value);
		editor.commit();
	}
	/**
	 * 读取int型数据
	 */
	public  int getInt2(Context paramContext, String key,int defValue) {
		if (paramContext == null){
			return defValue;
		}
		return paramContext.getSharedPreferences(key, Context.MODE_PRIVATE).getInt(key, defValue);
	}
	/**
	 * 存储long型数据
	 */
	public  void putLong(Context paramContext, String key,long value) {
		if (paramContext == null){
			return;
		}
		SharedPreferences.Editor editor = paramContext.getSharedPreferences(key,Context.MODE_PRIVATE).edit();
		editor.putLong(key, value);
		editor.commit();
	}
	/**
	 * 读取long型数据
	 */
	public  long getLong2(Context paramContext, String key,long defValue) {
		if (paramContext == null){
			return defValue;
		}
		return paramContext.getSharedPreferences(key, Context.MODE_PRIVATE).getLong(key, defValue);
	}
}
