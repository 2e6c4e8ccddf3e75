/*
 * Caps an EditText's length and shows a toast whenever typed or pasted text gets cut off.
 */
package com.norrorix.education.store.a.teacher.TeacherFileManager.utils;

import android.content.Context;
import android.text.InputFilter;
import android.text.Spanned;
import android.widget.EditText;
import android.widget.Toast;

/**
 * 输入文字的限制
 */
public class StringUtils {

	/**
	 * 限制输入框最多 maxLength 个字符，超出的部分不输入并提示 message
	 */
	public static void lengthFilter(final Context context, EditText editText, final int maxLength, final String message) {
		// This replaces any filters the field already had.
		editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(maxLength) {
			@Override
			public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
				// Room left once the replaced range is freed: with max 10, 8 chars present and
				// nothing selected, keep is 2, so pasting 5 chars shows the toast and the parent
				// filter keeps the first 2.
				int keep = maxLength - (dest.length() - (dend - dstart));
				if (keep < end - start) {
					Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
				}
				return super.filter(source, start, end, dest, dstart, dend);
			}
		}});
	}
}
