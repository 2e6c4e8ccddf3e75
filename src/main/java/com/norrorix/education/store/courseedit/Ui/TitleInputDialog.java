/*
 * Modal dialog that asks for a courseware title and passes a non-empty title to an
 * OnResultReadyListener. The constructor shows the dialog first, then installs its layout on the
 * window and wires the buttons, so it appears as soon as it is built. It cannot be cancelled by
 * back or outside touch, only through its buttons. The soft keyboard is forced visible when the
 * dialog starts and hidden again on any dismiss.
 */
package com.norrorix.education.store.courseedit.Ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.courseedit.callback.OnResultReadyListener;
import com.norrorix.education.store.utils.StoreUtils;

/**
 * 创建课件时输入标题
 */
public class TitleInputDialog extends AlertDialog implements View.OnClickListener {
    private EditText titleEdit;
    private TextView cancelButton, confirmButton;
    private OnResultReadyListener callback;
    private Activity activity;

    public TitleInputDialog(Activity activity, OnResultReadyListener callback) {
        super(activity);
        // Shown before initViews so that the window content set there replaces the default
        // AlertDialog layout built on show, instead of being replaced by it.
        show();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);// 去除FLAG_ALT_FOCUSABLE_IM，使输入框可弹出软键盘
        this.activity = activity;
        this.callback = callback;
        // initViews must come before setListeners, since the button fields are only assigned
        // there.
        initViews();
        setListeners();
    }

    private void initViews() {
        Window window = getWindow();
        window.setContentView(R.layout.newcourseware_popwindow);
        cancelButton = (TextView) window.findViewById(R.id.btn_cancle);
        confirmButton = (TextView) window.findViewById(R.id.btn_cconfirm);
        titleEdit = (EditText) window.findViewById(R.id.edit_title);
    }

    private void setListeners() {
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Rapid repeat taps are ignored, so one tap cannot trigger the callback twice.
        if (!StoreUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.btn_cancle:
                    dismiss();
                    break;
                case R.id.btn_cconfirm:
                    // Only an empty string is rejected and the dialog stays open; a title made of
                    // spaces is accepted unchanged. Cancel dismisses without calling the callback.
                    if (titleEdit.getText().toString().length() == 0)
                        Toast.makeText(activity, "标题不能为空", Toast.LENGTH_SHORT).show();
                    else {
                        callback.onResultReady(titleEdit.getText().toString());
                        dismiss();
                    }
                    break;
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Requesting an always-visible keyboard here opens it when the dialog appears, pairing
        // with the hide in dismiss.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    @Override
    public void dismiss() {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // hideSoftInputFromWindow hides the keyboard if it is showing and does nothing when it is
        // already hidden.
        imm.hideSoftInputFromWindow(titleEdit.getWindowToken(), 0); // 隐藏软键盘
        super.dismiss();
    }
}
