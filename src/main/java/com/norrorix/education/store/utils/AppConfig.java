package com.norrorix.education.store.utils;

/**
 * 全局配置
 */
public class AppConfig {

	/** 是否显示价格，由服务器返回的 showprice 决定（LessonTypeTask 中设置） */
	public static boolean showPrice = false;

	/** 是否显示划线原价 */
	public static boolean showOldPrice = false;

	/** 免费课程是否显示试听总价（划线价） */
	public static boolean showFreeOldPrice = false;

	/** 调试模式 */
	public static boolean isDebug = false;

	/** 直播数据协议版本 */
	public static final String version = "1";

	/** 星期名称，下标 0 为星期日，与班级周期中的数字一致 */
	public static final String[] weekdayNames = new String[]{"星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六"};
}
