/*
 * Counts down on a TextView used as a resend button. Each tick disables clicks and shows the
 * remaining seconds on a grey background. The finish callback turns clicks back on and restores
 * the normal background and text color. The caller starts the timer, and the view and context are
 * used on every callback.
 */
package com.norrorix.education.store.utils.timecount;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import com.norrorix.education.store.R;

public class TimeCount extends CountDownTimer {

    private TextView mBtn;
    private Context mContext;

    public TimeCount(long millisInFuture, long countDownInterval, TextView button, Context context) {
        super(millisInFuture, countDownInterval);
        this.mBtn = button;
        this.mContext = context;
    }

    /**
     * 计时完毕时触发
     */
    @Override
    public void onFinish() {
        mBtn.setText("重新获取验证码");
        mBtn.setClickable(true);
        mBtn.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_fff_stroke_666_btn);
        mBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_tv_normal));
    }

    /**
     * 计时过程显示
     */
    @Override
    public void onTick(long millisUntilFinished) {
        mBtn.setBackgroundResource(R.drawable.bg_rectangle_10px_solid_f2f2f2_btn);
        mBtn.setClickable(false);
        // Integer division truncates, so 59500 ms left shows as 59: the label counts whole
        // seconds, rounded down.
        mBtn.setText("(" + millisUntilFinished / 1000 + ") 秒后可重新发送");
        mBtn.setTextColor(ContextCompat.getColor(mContext, R.color.color_white));
    }
}
