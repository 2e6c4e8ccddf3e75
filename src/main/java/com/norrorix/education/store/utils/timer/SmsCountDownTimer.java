/*
 * Drives a send-code button through a countdown. It locks the click view and shows remaining
 * seconds on each tick, then unlocks it with a resend label when done.
 */
package com.norrorix.education.store.utils.timer;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

/**
 * 获取短信验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复可点。
 * 背景和文字颜色的资源 id 为 0 时不改动。
 */
public class SmsCountDownTimer extends CountDownTimer {

	private Context context;
	private TextView textView;
	private View clickView;
	private int normalBackground, countingBackground;
	private int normalTextColor, countingTextColor;

	public SmsCountDownTimer(long millisInFuture, long countDownInterval, TextView textView, View clickView,
			Context context) {
		// The zero resource ids mean the background and text colour are never changed.
		this(context, millisInFuture, countDownInterval, textView, clickView, 0, 0, 0, 0);
	}

	public SmsCountDownTimer(Context context, long millisInFuture, long countDownInterval, TextView textView,
			View clickView, int normalBackground, int countingBackground, int normalTextColor, int countingTextColor) {
		super(millisInFuture, countDownInterval);
		this.context = context;
		this.textView = textView;
		this.clickView = clickView;
		this.normalBackground = normalBackground;
		this.countingBackground = countingBackground;
		this.normalTextColor = normalTextColor;
		this.countingTextColor = countingTextColor;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Set on every tick, not once at start, so the view stays unclickable even if something
		// re-enables it mid-count.
		clickView.setClickable(false);
		// Whole seconds by integer division, so 59500 ms shows 59; the last tick before finishing
		// may show 0.
		textView.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
		// With no styles given, only the text and clickability change.
		setStyle(countingBackground, countingTextColor);
	}

	@Override
	public void onFinish() {
		clickView.setClickable(true);
		textView.setText("重新获取验证码");
		setStyle(normalBackground, normalTextColor);
	}

	private void setStyle(int background, int textColor) {
		// A zero id is skipped, so each of the four colours and backgrounds can be left out on its
		// own.
		if (background != 0) {
			clickView.setBackgroundResource(background);
		}
		if (textColor != 0) {
			textView.setTextColor(ContextCompat.getColor(context, textColor));
		}
	}
}
