/*
 * Reads and writes single boolean, string, int and long values in SharedPreferences. Each call
 * opens a private preferences file named after the key and stores the value under that same key,
 * so every key has its own file. With a null context, writes do nothing and reads return the given
 * default. A single shared instance is created on the first getIntance call.
 */
package com.norrorix.education.store.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 保存用户sharepre信息
 */
public class SharedPreferenceUtil {

	public static SharedPreferenceUtil mIntance;

	public static SharedPreferenceUtil getIntance() {
		if (mIntance == null)
			mIntance = new SharedPreferenceUtil();
		return mIntance;
	}

	/**
	 * 保存布尔值
	 * 
	 * @param mContext
	 * @param mKeyValue 用户信息key
	 * @param mValue 存入布尔值
	 */
	public void insertBooleanData(Context mContext, String mKeyValue, boolean mValue) {
		if (mContext != null) {
			// The key also names the file, so a read must pass the same key to find the value.
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putBoolean(mKeyValue, mValue);
			// commit writes synchronously on the calling thread; its boolean result is ignored.
			mEditor.commit();
		}

	}

	/**
	 * 获取布尔值
	 * 
	 * @param mContext
	 * @param mKeyValue
	 * @param mResultValue
	 * @return
	 */
	public boolean getBooleanData(Context mContext, String mKeyValue, boolean mResultValue) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			// Returns the default when the key is absent; SharedPreferences throws
			// ClassCastException if the key holds another type.
			boolean mReaultBoolean = mSharedPreferences.getBoolean(mKeyValue, mResultValue);
			return mReaultBoolean;
		} else {
			return mResultValue;
		}
	}

	/**
	 * 保存字符值
	 * 
	 * @param mContext
	 * @param mKeyValue
	 * @param mValue
	 */
	public void insertStringData(Context mContext, String mKeyValue, String mValue) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putString(mKeyValue, mValue);
			mEditor.commit();
		}
	}

	/**
	 * 获取字符值
	 * 
	 * @param mContext
	 * @param mKeyValue
	 * @param mResultValue
	 * @return
	 */
	public String getStringData(Context mContext, String mKeyValue, String mResultValue) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			// PathControlUtil passes "" here, so an unset parent path gives paths relative to no
			// base.
			String strResult = mSharedPreferences.getString(mKeyValue, mResultValue);
			return strResult;
		} else {
			return mResultValue;
		}

	}

	/**
	 * 保存整型值
	 * 
	 * @param mContext
	 * @param mKeyValue
	 * @param nValue
	 */
	public void insertIntegerData(Context mContext, String mKeyValue, int nValue) {
		
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// Stored as int; reading it with getLongData would throw, since types are not
			// converted.
			mEditor.putInt(mKeyValue, nValue);
			mEditor.commit();
		}

	}

	/**
	 * 获取整型值
	 * 
	 * @param mContext
	 * @param mKeyValue
	 * @param nResultValue
	 * @return
	 */
	public int getIntegerData(Context mContext, String mKeyValue, int nResultValue) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			int nResult = mSharedPreferences.getInt(mKeyValue, nResultValue);
			return nResult;
		} else {
			return nResultValue;
		}

	}

	/**
	 * 保存长整形值
	 * 
	 * @param mContext
	 * @param mKeyValue
	 * @param nLValue
	 */
	public void insertLongData(Context mContext, String mKeyValue, long nLValue) {
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.putLong(mKeyValue, nLValue);
			mEditor.commit();
		}
	}

	/**
	 * 获取长整型值
	 * 
	 * @param mContext
	 * @param mKeyValue
	 * @param nResultValue
	 * @return
	 */
	public long getLongData(Context mContext, String mKeyValue, long nResultValue) {
		// Same pattern as the other readers: file and key share one name, and the default covers a
		// null context or a missing key.
		if (mContext != null) {
			SharedPreferences mSharedPreferences = mContext.getSharedPreferences(mKeyValue,
					Context.MODE_PRIVATE);
			long nResult = mSharedPreferences.getLong(mKeyValue, nResultValue);
			return nResult;
		} else {
			return nResultValue;
		}
	}
}
