/*
 * Tells whether a click comes less than 300 ms after the last accepted click, using one static
 * timestamp shared by every caller.
 */
package com.norrorix.education.store.courseedit.util;

public class DoubleClickGuard {
	/**
	 * 两次点击按钮之间的指定时间为300毫秒
	 */
	private static final int MIN_CLICK_DELAY_TIME = 300; 

	/**上一次点击的时间*/
	private static long lastClickTime;

	/**
	 * 判定是否为双击
	 * @return true 快速点击， false 非快速点击
	 */
	public static boolean isDoubleClick() {

		//当前系统的毫秒时间
		long currentTime = System.currentTimeMillis();
		boolean isAllowClick = false;
		//与上一次点击时间做对比
		long elapsedTime = currentTime - lastClickTime;

		//判断是否为双击
		if (0 < elapsedTime && elapsedTime < MIN_CLICK_DELAY_TIME) {
			isAllowClick = true;
		} else {
			lastClickTime = currentTime;
		}

		return isAllowClick;
	}

}
