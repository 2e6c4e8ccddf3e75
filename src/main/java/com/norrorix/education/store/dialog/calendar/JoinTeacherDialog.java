/*
 * Asks a yes/no question in a 311 by 383 dp dialog with a transparent background. It is built in
 * the same order as the student dialog: show first, then swap in the layout and attach both
 * labels. "No" only closes the dialog. "Yes" closes it and then calls MainActivity's
 * start(context, 2, 1) when a TimetablesActivity instance exists, or otherwise CalendarFragment's
 * selectTimeType().
 */
package com.norrorix.education.store.dialog.calendar;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.MainActivity;
import com.norrorix.education.store.a.timetable.TimetablesActivity;
import com.norrorix.education.store.fragment.CalendarFragment;
import com.norrorix.education.store.utils.StoreUtils;

public class JoinTeacherDialog implements View.OnClickListener {

    private Context context;

    private AlertDialog dialog;

    private TextView yesText, noText;

    public JoinTeacherDialog(Context context) {
        this.context = context;

        dialog = new AlertDialog.Builder(context).create();
        // The dialog is shown before initView() so that the custom content set there is not
        // overwritten by the AlertDialog's own layout when it first appears.
        dialog.show();

        initView();
    }

    private void initView() {
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_claendar_join_room_teacher);

        //设置窗口大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = StoreUtils.dpToPx(context, 383);//高度
        lp.width = StoreUtils.dpToPx(context, 311);//宽度
        window.setAttributes(lp);

        //设置窗口背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        yesText = (TextView) window.findViewById(R.id.setyes_text);
        noText = (TextView) window.findViewById(R.id.setno_text);

        yesText.setOnClickListener(this);
        noText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if (StoreUtils.isFastDoubleClick()) return;

        switch (view.getId()) {
            case R.id.setyes_text:
                // dismiss() runs before either branch, so the dialog is gone whatever follows. The
                // branch tests only TimetablesActivity's instance; both paths expect the instance
                // they call through to be non-null.
                dismiss();
                if (TimetablesActivity.getInstance() != null) {
                    MainActivity.getInstance().start(context, 2, 1);
                } else {
                    CalendarFragment.getInstance().selectTimeType();
                }
                break;
            case R.id.setno_text:
                dismiss();
                break;
            default:
                break;
        }

    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Nulling the field turns repeated dismiss() calls into no-ops.
            dialog = null;
        }
    }
}
