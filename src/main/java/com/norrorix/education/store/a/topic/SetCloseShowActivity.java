/*
 * Shows a fixed screen with a title and a bottom button. Tapping the button returns RESULT_OK with
 * an empty intent and closes the screen. The back view or back key closes it without setting a
 * result. Nothing is read from the starting intent.
 */
package com.norrorix.education.store.a.topic;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.BaseActivity;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 设置收园
 */
public class SetCloseShowActivity extends BaseActivity implements View.OnClickListener {

    private RelativeLayout backView;
    private TextView bottomText, titleText;
    /**
     * Set in getIntentData and cleared in onDestroy.
     */
    public static SetCloseShowActivity instance;

    @Override
    protected int layoutView() {
        return R.layout.activity_set_close_show;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        instance = null;
    }

    @Override
    public void getIntentData() {
        instance = this;
    }

    @Override
    public void initUI() {
        backView = (RelativeLayout) findViewById(R.id.back_view);
        bottomText = (TextView) findViewById(R.id.bottom_text);
        titleText = (TextView) findViewById(R.id.title_text);
        titleText.setText(R.string.jm_close_show_str);
    }

    @Override
    public void addEventListener() {
        backView.setOnClickListener(this);
        bottomText.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Taps reported as a fast double click are ignored, so one tap cannot confirm twice.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.back_view:
                    onBackPressed();
                    break;
                case R.id.bottom_text:
                    confirm();
                    break;
            }
        }
    }

    /**
     * 保存
     */
    private void confirm() {
        // The result carries no extras, so the caller learns only that the user confirmed.
        setResult(RESULT_OK, new Intent());
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        // The keyboard is hidden before finishing; confirm also exits through this method.
        StoreUtils.hideSoftInput(this);
        StoreUtils.finishWithRightTransition(this);
    }
}
