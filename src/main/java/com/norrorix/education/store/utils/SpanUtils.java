/*
 * Builds styled text one piece at a time and then puts it into a TextView. Each append records
 * where its piece starts, so a following setClickSpan covers exactly that piece. create then hands
 * the whole text to the view.
 */
package com.norrorix.education.store.utils;

import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.widget.TextView;

/**
 * 拼接带点击样式的文字：with(textView).append(..).setClickSpan(..).create()
 */
public class SpanUtils {

	private TextView textView;
	private SpannableStringBuilder builder = new SpannableStringBuilder();
	/** 最后一次 append 的文字在 builder 中的起点 */
	private int lastStart = 0;

	private SpanUtils(TextView textView) {
		this.textView = textView;
	}

	public static SpanUtils with(TextView textView) {
		return new SpanUtils(textView);
	}

	public SpanUtils append(CharSequence text) {
		lastStart = builder.length();
		builder.append(text);
		return this;
	}

	/**
	 * 给最后一次 append 的文字加上点击
	 */
	public SpanUtils setClickSpan(ClickableSpan clickSpan) {
		// The span covers lastStart up to the current end. With "Read " then "terms" appended, it
		// covers 5 to 10. Called before any append, it covers 0 to 0.
		builder.setSpan(clickSpan, lastStart, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return this;
	}

	/**
	 * 把拼好的文字设置到 TextView，点击文字才会响应
	 */
	public SpannableStringBuilder create() {
		if (textView != null) {
			textView.setText(builder);
			textView.setMovementMethod(LinkMovementMethod.getInstance());
		}
		return builder;
	}
}
