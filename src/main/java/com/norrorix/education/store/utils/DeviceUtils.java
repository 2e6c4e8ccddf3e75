/*
 * Returns the device model, brand and Android release string directly from Build, with nothing
 * cached.
 */
package com.norrorix.education.store.utils;

import android.os.Build;

public class DeviceUtils {
	/**
	 * 型号
	 */
	public static String getModel(){
		return Build.MODEL;
	}
	/**
	 * 品牌
	 */
	public static String getBrand() {
		return Build.BRAND;
	}
	/**
	 * 系统版本
	 */
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
