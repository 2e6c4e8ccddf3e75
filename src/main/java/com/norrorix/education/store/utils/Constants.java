package com.norrorix.education.store.utils;

/**
 * 常量
 */
public class Constants {

	/** 学堂管理中所选学堂的下标（SharedPreferences 键） */
	public static final String mChooseSchoolPosition = "mChooseSchoolPosition";
}
