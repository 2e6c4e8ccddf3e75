/*
 * Builds in code a full-screen dimmed popup with two 50dp white rows stacked at the bottom. Every
 * click, on a row or on the empty area, goes through one onClick that always dismisses the popup
 * and, only for the amend row, first calls the filter callback.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.FilterListener;

/**
 * Bottom menu for the saved payout account: "修改" sends twoIntFilter(code, 0) so the screen opens
 * the account editor; "取消" or a touch on the dimmed area closes it.
 */
public class SaveAccountPopupWindow extends PopupWindow implements View.OnClickListener {

    private final FilterListener callback;
    private final int code;
    private final TextView amendButton;

    public SaveAccountPopupWindow(Context context, FilterListener callback, int code) {
        super(context);
        this.callback = callback;
        this.code = code;
        float density = context.getResources().getDisplayMetrics().density;

        // The root fills the screen and takes clicks itself, so a tap above the rows lands in
        // onClick as a plain close; the rows have their own listener and so consume taps on them.
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setGravity(Gravity.BOTTOM);
        root.setOnClickListener(this);
        amendButton = addRow(context, root, R.string.jm_refactor_str, R.color.color_tv_blue, 0);
        // The cancel row sits 8dp below the amend row; the rest of the root has no colour, so the
        // popup's dark background shows through it.
        addRow(context, root, R.string.jm_cancel_str, R.color.color_tv_normal, (int) (8 * density));

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        setFocusable(true);
        setBackgroundDrawable(new ColorDrawable(0xb0000000));
    }

    /**
     * Adds a centered 16sp row on white and returns it, so the caller can compare clicked views
     * against it.
     */
    private TextView addRow(Context context, LinearLayout root, int textRes, int colorRes, int topMargin) {
        TextView row = new TextView(context);
        row.setText(textRes);
        row.setTextColor(ContextCompat.getColor(context, colorRes));
        row.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        row.setGravity(Gravity.CENTER);
        row.setBackgroundColor(Color.WHITE);
        row.setOnClickListener(this);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (50 * context.getResources().getDisplayMetrics().density));
        params.topMargin = topMargin;
        root.addView(row, params);
        return row;
    }

    @Override
    public void onClick(View v) {
        if (v == amendButton) {
            callback.twoIntFilter(code, 0);
        }
        dismiss();
    }
}
