/*
 * Shows a bottom dialog with two hour-and-minute picker pairs for a start and an end time, and on
 * confirm reports the duration in hours together with text of the form HH:mm-HH:mm. Both ends
 * start at the given default hour and minute, and each picker's onSelect updates its own field.
 * The sure button closes the dialog only when the end is later than the start on the same day;
 * otherwise a toast is shown and the dialog stays open.
 */
package com.norrorix.education.store.dialog2;

import android.app.AlertDialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.TextView;

import com.norrorix.education.store.R;
import com.norrorix.education.store.utils.filter.OnOneIntOneStringListener;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.view.dateview.PickerView;

import java.util.ArrayList;
import java.util.List;

public class TimeRangeDialog implements View.OnClickListener {
    private PickerView startHourPicker;
    private PickerView startMinutePicker;
    private PickerView endHourPicker;
    private PickerView endMinutePicker;
    private TextView cancelButton;
    private TextView sureButton;
    private List<String> hours = new ArrayList<>();
    private List<String> minutes = new ArrayList<>();
    private Context context;
    private OnOneIntOneStringListener listener;
    private AlertDialog dialog;
    /**
     * These are two-digit strings like the picker entries, and the constructor replaces all four
     * with its defaults.
     */
    private String startHour = "00";
    private String startMinute = "00";
    private String endHour = "00";
    private String endMinute = "00";
    /**
     * isValidRange writes this and onClick reads it right after, so it is meaningful only after a
     * validity check.
     */
    private double durationHours;

    public TimeRangeDialog(Context context, OnOneIntOneStringListener onClickListener, String defaultHour, String defaultMinute) {
        this.context = context;
        dialog = new AlertDialog.Builder(context, R.style.popupDialog).create();
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_picker_time);
        LayoutParams lp = window.getAttributes();
        lp.width = LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        window.setAttributes(lp);

        this.listener = onClickListener;
        // Start and end begin equal, so confirming without moving a picker gives a zero duration,
        // which is rejected.
        this.startHour = defaultHour;
        this.startMinute = defaultMinute;
        this.endHour = defaultHour;
        this.endMinute = defaultMinute;

        startHourPicker = (PickerView) window.findViewById(R.id.minute_pv);
        startMinutePicker = (PickerView) window.findViewById(R.id.second_pv);
        endHourPicker = (PickerView) window.findViewById(R.id.minute_pv_e);
        endMinutePicker = (PickerView) window.findViewById(R.id.second_pv_e);
        cancelButton = (TextView) window.findViewById(R.id.cancel_btn);
        sureButton = (TextView) window.findViewById(R.id.sure_btn);

        initPickers();
        initListeners();
    }

    private void initPickers() {
        // Entries are zero-padded: "00".."23" for hours and "00".."59" for minutes.
        for (int i = 0; i < 24; i++) {
            hours.add(i >= 10 ? i + "" : "0" + i);
        }
        for (int i = 0; i < 60; i++) {
            minutes.add(i >= 10 ? i + "" : "0" + i);
        }

        // The same hours list backs both hour pickers, and the same minutes list backs both minute
        // pickers.
        startHourPicker.setData(hours);
        startHourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                startHour = text;
                System.out.print("mStartHour " + startHour + "    " + text);
            }
        });
        startHourPicker.setSelected(startHour);

        startMinutePicker.setData(minutes);
        startMinutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                startMinute = text;
                System.out.print("mStartMin " + startMinute + "    " + text);
            }
        });
        startMinutePicker.setSelected(startMinute);

        endHourPicker.setData(hours);
        endHourPicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                endHour = text;
                System.out.print("mEndHour " + endHour + "    " + text);
            }
        });
        endHourPicker.setSelected(endHour);

        endMinutePicker.setData(minutes);
        endMinutePicker.setOnSelectListener(new PickerView.OnSelectListener() {
            @Override
            public void onSelect(String text) {
                endMinute = text;
                System.out.print("mEndMin " + endMinute + "    " + text);
            }
        });
        endMinutePicker.setSelected(endMinute);
    }

    private void initListeners() {
        cancelButton.setOnClickListener(this);
        sureButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cancel_btn:
                break;
            case R.id.sure_btn:
                // An invalid range returns before dismiss, so the dialog stays open for another
                // try.
                if (isValidRange()) {
                    // For example, 09:30 to 11:00 gives 1.5 and "09:30-11:00".
                    listener.onTimeRangeSelected(durationHours, startHour + ":" + startMinute + "-" + endHour + ":" + endMinute);
                } else {
                    StoreUtils.showToast(context, "选择的时间不符合规范！");
                    return;
                }
                break;
        }
        dismiss();
    }

    /**
     * dialog is set to null after dismissal, so later calls do nothing.
     */
    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * 判断选择的时间开始时间是否小于结束时间
     */
    private boolean isValidRange() {
        int totalMinutes = 0;
        int start_hours = Integer.parseInt(startHour);
        int start_minute = Integer.parseInt(startMinute);
        int end_hours = Integer.parseInt(endHour);
        int end_minute = Integer.parseInt(endMinute);
        // This is the difference in minutes; an end before the start, including one past midnight
        // such as 23:00 to 01:00, gives a negative value (−1320) and is rejected.
        totalMinutes = (end_hours - start_hours) * 60 + (end_minute - start_minute);

        //按时间结果，计算时长
        durationHours = totalMinutes / 60.0;
        // Dividing by 60.0 keeps fractions, so 90 minutes becomes 1.5 rather than 1; only a
        // positive duration counts as valid.
        return durationHours > 0;
    }

}
