/*
 * Shows a fixed-size notice dialog with a transparent background and one confirm label that closes
 * it. The constructor shows the AlertDialog first, then replaces its window content, sizes it to
 * 311 by 356 dp and wires the label. dismiss() drops the dialog reference, so later calls do
 * nothing.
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
import com.norrorix.education.store.utils.StoreUtils;

public class JoinStudentDialog implements View.OnClickListener {

    private Context context;

    private AlertDialog dialog;

    private TextView confirmText;

    public JoinStudentDialog(Context context) {
        this.context = context;

        dialog = new AlertDialog.Builder(context).create();
        // show() must run before initView() because the AlertDialog installs its own layout when
        // first shown; setting the content afterwards keeps the custom layout in place.
        dialog.show();

        initView();

    }

    private void initView() {
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_claendar_join_room_student);

        //设置窗口大小
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.height = StoreUtils.dpToPx(context, 356);//高度
        lp.width = StoreUtils.dpToPx(context, 311);//宽度
        window.setAttributes(lp);

        //设置窗口背景透明
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        confirmText = (TextView) window.findViewById(R.id.set_text);

        confirmText.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Clicks that StoreUtils.isFastDoubleClick() reports as too close to the previous one are
        // ignored, so a double tap cannot run the handler twice.
        if (StoreUtils.isFastDoubleClick()) return;

        switch (view.getId()) {
            case R.id.set_text:
                dismiss();
                break;
            default:
                break;
        }

    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            // Clearing the reference makes any later dismiss() call a no-op, since the null check
            // fails.
            dialog = null;
        }
    }
}
