/*
 * Detects the soft keyboard by watching the window's visible height on every global layout pass. A
 * drop of more than 200px from the last recorded height reports the keyboard shown, and a rise of
 * more than 200px reports it hidden. The recorded height is updated only when one of these fires.
 * The first pass only records a baseline.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.utils;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * 监听软键盘的弹出和收起：窗口可见高度变化超过 200 像素时回调
 */
public class SoftKeyBoardListener {

	private static final int MIN_KEYBOARD_HEIGHT = 200;

	private View rootView;
	/** 上一次的窗口可见高度 */
	private int visibleHeight;
	private OnSoftKeyBoardChangeListener listener;

	private SoftKeyBoardListener(Activity activity) {
		// The listener watches the decor view, so any layout change in the window triggers a
		// height check.
		rootView = activity.getWindow().getDecorView();
		rootView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				Rect rect = new Rect();
				rootView.getWindowVisibleDisplayFrame(rect);
				int height = rect.height();
				// A stored height of 0 means no layout has been seen yet, so the first height
				// becomes the baseline without a callback.
				if (visibleHeight == 0) {
					visibleHeight = height;
					return;
				}
				// Changes of 200px or less, such as small layout shifts, leave visibleHeight
				// unchanged. Several small shrinks can therefore add up to one report later.
				if (visibleHeight - height > MIN_KEYBOARD_HEIGHT) {
					if (listener != null) {
						listener.keyBoardShow(visibleHeight - height);
					}
					// The baseline moves to the new height after each report, so the next show or
					// hide is measured from here.
					visibleHeight = height;
				} else if (height - visibleHeight > MIN_KEYBOARD_HEIGHT) {
					if (listener != null) {
						listener.keyBoardHide(height - visibleHeight);
					}
					visibleHeight = height;
				}
			}
		});
	}

	/**
	 * The instance is kept only by the layout listener it registers. Callers keep nothing and
	 * cannot unregister it.
	 */
	public static void setListener(Activity activity, OnSoftKeyBoardChangeListener listener) {
		SoftKeyBoardListener keyBoardListener = new SoftKeyBoardListener(activity);
		// The listener is set right after construction. Early layout passes only record a
		// baseline, and the null checks cover any pass that reports a change first.
		keyBoardListener.listener = listener;
	}

	public interface OnSoftKeyBoardChangeListener {
		/** @param height 键盘高度 */
		void keyBoardShow(int height);

		/** @param height 键盘高度 */
		void keyBoardHide(int height);
	}
}
