/*
 * Wheel of fixed minute lengths built on WheelListPopup; the index shown converts to minutes as
 * (index + 1) * 5.
 */
package com.norrorix.education.store.view.popup;

import android.content.Context;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.FilterListener;

import java.util.ArrayList;

/**
 * 上课时长选择: 5 to 240 minutes in steps of 5, starting at the step nearest the current length.
 * Sure sends twoIntFilter(code, minutes).
 */
public class DurationPopupWindow extends WheelListPopup {

    private static final int STEP = 5;
    private static final int MAX_MINUTES = 240;

    private final FilterListener callback;
    private final int code;

    public DurationPopupWindow(Context context, FilterListener callback, int minutes, int code) {
        // Nearest step: 47 minutes gives round(9.4) - 1 = 8, i.e. 45; 0 gives -1 and 300 gives 59,
        // which WheelListPopup clamps to 0 and 47.
        super(context, labels(context), Math.round(minutes / (float) STEP) - 1);
        this.callback = callback;
        this.code = code;
    }

    private static ArrayList<String> labels(Context context) {
        ArrayList<String> labels = new ArrayList<String>();
        String unit = context.getString(R.string.jm_min_str);
        // 48 labels, 5 through 240.
        for (int minutes = STEP; minutes <= MAX_MINUTES; minutes += STEP) {
            labels.add(minutes + unit);
        }
        return labels;
    }

    @Override
    void onSure(int index) {
        callback.twoIntFilter(code, (index + 1) * STEP);
    }
}
