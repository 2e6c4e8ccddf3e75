/*
 * Guesses whether the soft keyboard is open by comparing the window's full height with the bottom
 * of its visible frame.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;

/**
 * 软键盘状态
 */
public class SoftKeyboardUtils {

	/**
	 * 软键盘是否显示：窗口可见区域的底部比整个窗口高度少了三分之一以上时认为键盘弹出
	 */
	public static boolean isSoftShowing(Activity activity) {
		View decorView = activity.getWindow().getDecorView();
		int windowHeight = decorView.getHeight();
		Rect rect = new Rect();
		decorView.getWindowVisibleDisplayFrame(rect);
		// Integer math: a 1920 px window gives 1280, so a visible bottom of 1100 counts as
		// showing.
		return windowHeight * 2 / 3 > rect.bottom;
	}
}
