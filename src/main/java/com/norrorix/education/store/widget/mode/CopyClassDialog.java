/*
 * Copies a class with a new start date and time range. The dialog opens prefilled from the given
 * ClassInfo and lets the user change the start date through DateDialog and the time range through
 * TimeRangeDialog. On confirm it writes the texts back into that ClassInfo and sends a
 * CopyClassRequest with the class position. Only its buttons can close it, and each close resets
 * ClassManagerActivity's busy flag when that screen exists.
 */
package com.norrorix.education.store.widget.mode;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.norrorix.education.store.R;
import com.norrorix.education.store.a.classess.ClassManagerActivity;
import com.norrorix.education.store.bean.ClassInfo;
import com.norrorix.education.store.dialog2.DateDialog;
import com.norrorix.education.store.dialog2.TimeRangeDialog;
import com.norrorix.education.store.thread.classes.CopyClassRequest;
import com.norrorix.education.store.utils.DateUtil;
import com.norrorix.education.store.utils.StoreUtils;
import com.norrorix.education.store.utils.filter.OnOneIntOneStringListener;

import java.util.Calendar;
import java.util.TimeZone;

public class CopyClassDialog implements View.OnClickListener, OnOneIntOneStringListener {

    private Activity activity;

    private AlertDialog dialog;

    private TextView sureButton;

    private TextView cancelButton;

    private TextView startDateText;

    private TextView startTimeText;

    private TextView endTimeText;

    private RelativeLayout rootLayout;

    /**
     * Replaced in the constructor by the caller's object, so submitClass() changes the caller's
     * ClassInfo in place.
     */
    private ClassInfo classInfo = new ClassInfo();

    private int classPosition;

    public CopyClassDialog(Activity activity, RelativeLayout relativeLayout, ClassInfo classInfo, int classPosition) {
        dialog = new AlertDialog.Builder(activity).create();
        dialog.show();

        // Back presses and outside touches cannot cancel the dialog, so every close goes through
        // dismiss() and its busy-flag reset.
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Clearing FLAG_ALT_FOCUSABLE_IM lets input fields in the dialog bring up the soft
        // keyboard.
        dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM);

        this.activity = activity;
        this.rootLayout = relativeLayout;
        this.classInfo = classInfo;
        this.classPosition = classPosition;
        initView();
        setListeners();
    }

    private void initView() {
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog_copy_class);

        sureButton = (TextView) window.findViewById(R.id.sure_btn);
        cancelButton = (TextView) window.findViewById(R.id.cancel_btn);

        startDateText = (TextView) window.findViewById(R.id.startdate_text);
        startTimeText = (TextView) window.findViewById(R.id.starttime_text);
        endTimeText = (TextView) window.findViewById(R.id.endtime_text);
    }

    private void setListeners() {
        sureButton.setOnClickListener(this);
        cancelButton.setOnClickListener(this);

        // Only the start date and start time are clickable; the end time changes only through the
        // range picker.
        startDateText.setOnClickListener(this);
        startTimeText.setOnClickListener(this);

        showInfo();
    }

    private void showInfo() {
        startDateText.setText(classInfo.mStartDate);
        startTimeText.setText(classInfo.mStartTime);
        endTimeText.setText(classInfo.mEndTime);
    }

    public void dismiss() {
        // The reset runs before the visibility check, so it happens even when the dialog is
        // already gone.
        if (ClassManagerActivity.getInstance() != null) {
            ClassManagerActivity.getInstance().resetBusyFlag();
        }
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    private void showStartDatePicker() {
        // The picker starts on today's date in GMT+08:00. Calendar.MONTH is zero-based, hence the
        // +1, so March is passed as "3".
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH) + 1;
        int day = calendar.get(Calendar.DATE);

        final String[] time = new String[10];
        final DateDialog dateDialog = new DateDialog(activity);
        dateDialog.setDate(String.valueOf(year), String.valueOf(month), String.valueOf(day));

        dateDialog.setDateSelectListener(new DateDialog.OnDateSelectListener() {
            @Override
            public void onClick(String year, String month, String day) {
                Toast.makeText(activity, year + "-" + month + "-" + day, Toast.LENGTH_LONG).show();
                // drop the unit suffix from each part
                StringBuilder formatDate = new StringBuilder();
                formatDate.append(year.substring(0, year.length() - 1));
                formatDate.append("-");
                formatDate.append(month.substring(0, month.length() - 1));
                formatDate.append("-");
                formatDate.append(day.substring(0, day.length() - 1));

                // Only time[1] reaches the view. Each part loses exactly one trailing character,
                // so a one-character part becomes empty.
                time[0] = year + "-" + month + "-" + day;
                time[1] = formatDate.toString();

                startDateText.setText(time[1]);
            }
        });

    }

    private void showStartTimePicker() {

        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+08:00"));

        String hour = String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
        String minuteStr;
        int minute = calendar.get(Calendar.MINUTE);

        // Minutes are zero-padded to two digits (5 becomes "05"), while the hour is passed
        // unpadded (8 stays "8").
        if (minute > 9) {
            minuteStr = minute + "";
        } else {
            minuteStr = "0" + minute;
        }
        // This dialog is passed as the listener, so the chosen range arrives in
        // onTimeRangeSelected().
        new TimeRangeDialog(activity, this, hour, minuteStr);

    }

    @Override
    public void onTimeRangeSelected(double value, String range) {
        // range is "start-end"
        String time[] = range.trim().split("-");
        // For a range such as "08:30-10:00", the split gives "08:30" as the start and "10:00" as
        // the end.
        startTimeText.setText(time[0]);
        endTimeText.setText(time[1]);
    }

    private void submitClass() {
        classInfo.mStartDate = startDateText.getText().toString().trim();
        // The end date is the start date plus mTotalNumber times mClassPeriodId days; for example,
        // 10 and 7 pass 70 to DateUtil.addDays.
        classInfo.mEndDate = DateUtil.addDays(startDateText.getText().toString().trim(), classInfo.mTotalNumber * classInfo.mClassPeriodId);

        classInfo.mStartTime = startTimeText.getText().toString();
        classInfo.mEndTime = endTimeText.getText().toString();

        // The request is built from the updated ClassInfo. onClick calls dismiss() right after
        // copyClass() returns, so the dialog does not stay open for the result.
        new CopyClassRequest(activity, classInfo, classPosition).copyClass();
    }

    @Override
    public void onClick(View view) {
        if (StoreUtils.isFastDoubleClick()) return;

        switch (view.getId()) {
            case R.id.sure_btn:
                submitClass();
                dismiss();
                break;
            case R.id.cancel_btn:
                dismiss();
                break;
            case R.id.startdate_text:
                showStartDatePicker();
                break;
            case R.id.starttime_text:
                showStartTimePicker();
                break;

            default:
                break;
        }
    }
}
