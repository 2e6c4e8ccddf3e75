package com.norrorix.education.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each key is stored in its own preferences file named after the key, mode 0 (private). With a
 * null context, puts do nothing and gets return the default.
 */
public class PreferenceUtils {
	public static PreferenceUtils instance;
	public static PreferenceUtils getInstance(){
		if (instance == null){
			instance = new PreferenceUtils();
		}
		return instance;
	}
	public void putBoolean(Context paramContext, String paramString,
			boolean paramBoolean) {
		if (paramContext == null){
			return;
		}

		// Reading must use the same key, since the key picks both the file and the entry.
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(paramString, 0).edit();
		localEditor.putBoolean(paramString, paramBoolean);
		// commit writes synchronously on the calling thread, and its result is not checked.
		localEditor.commit();

	}

	public boolean getBoolean2(Context paramContext, String paramString,
			boolean paramBoolean) {

		if (paramContext == null){
			return paramBoolean;
		}
		return paramContext.getSharedPreferences(paramString, 0).getBoolean(paramString,paramBoolean);
	}
	// 存储字符串
	public void putString(Context paramContext, String paramString1,
			String paramString2) {
		if (paramContext == null){
			return;
		}
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(paramString1,0).edit();
		localEditor.putString(paramString1, paramString2);
		localEditor.commit();
	}
	//读取字符串
	public String getString2(Context paramContext, String paramString1,
			String paramString2) {
		if (paramContext == null){
			return paramString2;
		}
		return paramContext.getSharedPreferences(paramString1, 0).getString(paramString1, paramString2);
	}
	/**
	 * 存储int型数据
	 */
	public  void putInt(Context paramContext, String paramString,int paramValue) {
		if (paramContext == null){
			return;
		}
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(paramString,0).edit();
		localEditor.putInt(paramString, paramValue);
		localEditor.commit();
	}
	/**
	 * 读取int型数据
	 */
	public  int getInt2(Context paramContext, String paramString,int paramValue) {
		if (paramContext == null){
			return paramValue;
		}
		return paramContext.getSharedPreferences(paramString, 0).getInt(paramString, paramValue);
	}
	/**
	 * 存储long型数据
	 */
	public  void putLong(Context paramContext, String paramString,long paramValue) {
		if (paramContext == null){
			return;
		}
		SharedPreferences.Editor localEditor = paramContext.getSharedPreferences(paramString,0).edit();
		localEditor.putLong(paramString, paramValue);
		localEditor.commit();
	}
	/**
	 * 读取long型数据
	 */
	public  long getLong2(Context paramContext, String paramString,long paramValue) {
		if (paramContext == null){
			return paramValue;
		}
		return paramContext.getSharedPreferences(paramString, 0).getLong(paramString, paramValue);
	}
}
