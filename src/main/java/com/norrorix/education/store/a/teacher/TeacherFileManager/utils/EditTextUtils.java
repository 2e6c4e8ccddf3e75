/*
 * Switches a file-name EditText between read-only display and editing. Focus and the soft keyboard
 * change together: intoEdit enables focus before showing the keyboard, and outEdit hides the
 * keyboard before disabling focus.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.utils;

import android.app.Activity;
import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

/**
 * 文件名输入框的编辑状态切换
 */
public class EditTextUtils {

	/**
	 * 可编辑时输入框能获得焦点，不可编辑时只作显示
	 */
	public static void setEditorState(EditText editText, boolean editable) {
		// Both flags must change. Without focusable-in-touch-mode the field cannot be focused by a
		// tap even when focusable is true.
		editText.setFocusable(editable);
		editText.setFocusableInTouchMode(editable);
		if (editable) {
			// Focus is requested only when editable; a field made non-focusable loses focus on its
			// own.
			editText.requestFocus();
		}
	}

	/**
	 * 进入编辑：弹出软键盘，输入框可编辑，光标移到文字末尾
	 */
	public static void intoEdit(Activity activity, EditText editText) {
		setEditorState(editText, true);
		// The cursor goes to the end of the existing text so typing extends the name instead of
		// inserting at the start.
		editText.setSelection(editText.getText().length());
		// The keyboard is shown only if SoftKeyboardUtils reports it hidden, which avoids asking
		// for it twice.
		if (!SoftKeyboardUtils.isSoftShowing(activity)) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
		}
	}

	/**
	 * 退出编辑：收起软键盘，输入框不可编辑
	 */
	public static void outEdit(Activity activity, EditText editText) {
		if (SoftKeyboardUtils.isSoftShowing(activity)) {
			InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			// The keyboard is hidden through the field's window token before focus is removed,
			// while the field is still attached and focused.
			imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		}
		setEditorState(editText, false);
	}
}
